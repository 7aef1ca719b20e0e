/*
 * Starts a binding through LoginManager.bingWx, passing itself as the OnTaskListener, and shows a
 * progress dialog until success or error arrives. On success the screen closes and opens
 * PKListWebView with a URL built from the uid that getWxBingInfo returns.
 */
package cn.bratania.sports.plank.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;

public class WxBindActivity extends BaseActivity implements View.OnClickListener, OnTaskListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_bind);

        findViewById(R.id.returnBtn).setOnClickListener(this);
        findViewById(R.id.bind_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.returnBtn:
                finish();
                break;
            case R.id.bind_wx:
                // The progress dialog is shown after the call starts, and both callbacks dismiss
                // it.
                LoginManager.getInstance().bingWx(this, this);
                showProgressDialog("正在绑定...");
                break;
        }
    }

    @Override
    public void success(Object data) {
        dismissProgressDialog();
        showToast("授权成功");
        finish();

        // Read only after a successful bind, from LoginManager.getWxBingInfo.
        String url = "http://forum.app.example/plugin.php?id=plank_wechat:friendPk&uid=" + LoginManager.getInstance().getWxBingInfo().uid;
        startActivity(new Intent(this, PKListWebView.class).putExtra("url", url));
    }

    @Override
    public void error(Object data) {
        dismissProgressDialog();
        showToast("失败123 :" + data);
    }
}
