/*
 * Collects a comment for the thread whose id arrives as the "tid" extra and posts it through
 * BBSSendCommentApi under the current user's open id and account type. On success the screen
 * closes and UI events 1 and 0 are raised; on error a toast shows the server's tip and the text
 * stays for another try.
 */
package cn.bratania.sports.plank.activitys.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.apis.BBSSendCommentApi;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.utils.StringUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class BBSSendCommentActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtComment;
    /**
     * Thread id from the launching intent, sent with the comment as its tid parameter.
     */
    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_send_comment);

        findViewById(R.id.returnBtn).setOnClickListener(this);

        mEtComment = (EditText) findViewById(R.id.bbs_comment);

        findViewById(R.id.right_btn).setOnClickListener(this);
        tid = getIntent().getStringExtra("tid");
        LogUtils.d("tid  " + tid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.returnBtn:
                finish();
                break;

            case R.id.right_btn://发布评论
                send();
                break;
        }
    }

    /**
     * 发布内容
     */
    private void send() {
        String content = mEtComment.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            showToast("请输入评论内容");
            return;
        }
        // Applies to the trimmed text: "abc" with 3 characters is rejected, "abcd" with 4 is
        // accepted.
        if(content.length() < 4) {
            showToast("请输入3个字以上的评论");
            return;
        }
        PlankUser user = LoginManager.getInstance().getCurUserInfo();

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", user.getOpenId());//用户唯一标识
        // Same mapping as the post screen: type 2 is sent as "qq", every other type as "weibo".
        params.put("type", user.getType() == 2 ? "qq" : "weibo");
        params.put("atc_content", content);
        params.put("tid", tid);

        showProgressDialog("发布中");
        new BBSSendCommentApi(new OnTaskListener() {

            @Override
            public void success(Object t) {
                dismissProgressDialog();
                LogUtils.d("success");
                finish();
                // finish() only schedules the close, so both notifications still run, event 1
                // before event 0.
                UIEvent.getInstance().notifications(1);
                UIEvent.getInstance().notifications(0);
            }

            @Override
            public void error(Object t) {
                dismissProgressDialog();
                showToast(((ResultError) t).getTip());
            }
        }).httpPost(params);
    }

}
