/*
 * Composes a forum post from a title, a text body and pictures picked through
 * SendCasePictureController. On send, the input is checked, every picture gets an upload key and
 * an [img] tag in the body, and the pictures are uploaded one after another through handler
 * messages. When the queue is empty, sendPictures posts the title and body through BBSSendApi and
 * closes the screen. fileInfos and content are shared state set by send and consumed later by the
 * handler and sendPictures.
 */
package cn.bratania.sports.plank.activitys.bbs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.apis.BBSSendApi;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.SendCasePictureController;
import cn.bratania.sports.plank.controllers.UpLoadImageHelper;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.FileInfo;
import cn.bratania.sports.plank.model.PictureInfo;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.StringUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BBSSendActivity extends BaseActivity implements View.OnClickListener {

    private SendCasePictureController mSendCasePictureController;

    private EditText mEtTitle;
    private EditText mEtDescription;

    /**
     * Upload queue filled by send and drained head-first by mHandler; send replaces it with a new
     * list each time.
     */
    private List<FileInfo> fileInfos;

    /**
     * Post body: the trimmed description followed by one [img] tag per picture; built in send and
     * read by sendPictures.
     */
    private StringBuffer content;

    private final int MESSAGE_POST = 1;

    /**
     * Uploads one picture per MESSAGE_POST and posts the next message only from the upload's
     * success callback, so uploads run one at a time in picture order and the post goes out only
     * after the last one succeeds.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_POST:
                    FileInfo info = fileInfos.remove(0);
                    UpLoadImageHelper.getInstance().exec(info.getKey(), info.getFilename(), new OnTaskListener() {

                        @Override
                        public void success(Object t) {
                            if (fileInfos.size() > 0) {
                                mHandler.obtainMessage(MESSAGE_POST).sendToTarget();
                            } else {
                                sendPictures();
                            }
                        }

                        @Override
                        public void error(Object t) {
                            showToast(((ResultError)t).getTip());
                            dismissProgressDialog();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    private View tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_send);

        findViewById(R.id.returnBtn).setOnClickListener(this);

        mSendCasePictureController = new SendCasePictureController(this, findViewById(R.id.parent));
        mEtTitle = (EditText) findViewById(R.id.bbs_title);
        mEtDescription = (EditText) findViewById(R.id.bbs_content);
        findViewById(R.id.right_btn).setOnClickListener(this);

        tip = findViewById(R.id.img_add_tip);
        // On a pad the picture grid gets 8 columns and the add-picture tip stays hidden.
        if(MainApplication.isPad == 1) {
            tip.setVisibility(View.GONE);
            mSendCasePictureController.setNumColumns(8);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result hides the tip; cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            if(tip.getVisibility() == View.VISIBLE) {
                tip.setVisibility(View.GONE);
            }

            switch (requestCode) {
                case SendCasePictureController.REQUEST_CODE_PHOTO_GRAPH:
                    // Camera and gallery results both go on to the crop step, the camera one from
                    // the controller's file and the gallery one from the returned URI; only the
                    // crop result adds the picture.
                    mSendCasePictureController.startPhotoZoom(Uri.fromFile(mSendCasePictureController.file));
                    break;
                case SendCasePictureController.REQUEST_CODE_PHOTO_SELECT:
                    mSendCasePictureController.startPhotoZoom(data.getData());
                    break;
                // 取得裁剪后的图片
                case SendCasePictureController.REQUEST_CODE_PHOTO_ZOOM:
                    mSendCasePictureController.updatePicture(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.returnBtn:
                finish();
                break;

            case R.id.right_btn://发布，图片上传七牛，文字发布到论坛
                send();
                break;
        }
    }

    /**
     * 发布内容
     */
    private void send() {
        if (StringUtil.isEmpty(mEtTitle.getText().toString().trim())) {
            showToast("请输入帖子标题");
            return;
        }
        String description = mEtDescription.getText().toString().trim();
        if (StringUtil.isEmpty(description)) {
            showToast("请输入帖子内容");
            return;
        }

        fileInfos = new LinkedList<FileInfo>();//待上传图片
        // Each key is this date path plus "/" and a random UUID, so keys stay unique even within
        // one day's folder.
        String date = DateUtil.dateToString(System.currentTimeMillis(), "yyyy/MM/dd");//同一天的图片放在同一文件夹下

        content = new StringBuffer(description);

        for (PictureInfo info : mSendCasePictureController.mPicInfos) {
            FileInfo fileinfo = new FileInfo();
            String key = date + "/" + UUID.randomUUID();
            fileinfo.setFilename(info.getFile());
            fileinfo.setKey(key);
            // The image URL is written into the body before any upload runs, using the same key
            // later passed to the upload helper.
            content.append("[img]");
            content.append("http://img.example/");
            content.append(key);
            content.append("[/img]");

            fileInfos.add(fileinfo);
        }

        showProgressDialog("正在发布");
        // With no pictures the upload step is skipped and the text is posted at once.
        if (fileInfos.size() > 0) {
            mHandler.obtainMessage(MESSAGE_POST).sendToTarget();
        } else {
            sendPictures();
        }
    }

    /**
     * Posts the title and the assembled body through BBSSendApi as the current user; it runs
     * either straight from send or after the last upload succeeds.
     */
    private void sendPictures() {
        String title = mEtTitle.getText().toString().trim();

        PlankUser user = LoginManager.getInstance().getCurUserInfo();

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", user.getOpenId());//何种用户唯一标识
        // User type 2 is sent as "qq"; every other type is sent as "weibo".
        params.put("type", user.getType() == 2 ? "qq" : "weibo");//用户类型
        params.put("atc_title", title);
        params.put("atc_content", content.toString());

        showProgressDialog("发布中");

        new BBSSendApi(new OnTaskListener() {

            @Override
            public void success(Object t) {
                dismissProgressDialog();
                LogUtils.d("success");
                // Raises UI event 0 before closing; on error the screen stays open with its text
                // so the user can send again.
                UIEvent.getInstance().notifications(0);
                finish();
            }

            @Override
            public void error(Object t) {
                dismissProgressDialog();
                showToast(((ResultError) t).getTip());
            }
        }).httpPost(params);
    }

}
