/*
 * Sign-in runs in three asynchronous steps. First comes the platform's OAuth check, then a fetch
 * of the user's profile on that platform. Last, AvosHelper.putUserInfo gets a PlankUser built from
 * the profile, the platform and the auth bundle. AvosHelper reports back through mHandler's
 * message codes, which either close the screen or show a network error.
 */
package cn.bratania.sports.plank.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.AvosHelper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Map;

/**
 * QQ, Weibo and WeChat sign-in; the user is then registered with the account server.
 * Ends with RESULT_OK once logged in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private UMSocialService mController = new UMSocialService();

    /**
     * Built with the activity on the main thread, so its messages are handled on the UI thread.
     * Only AvosHelper gets it, not UIEvent, since initHandler is not overridden here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0 is success and 2 is failure; any other what value is ignored.
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 2:
                    showToast("登录失败，请检查网络");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.returnBtn).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_sina).setOnClickListener(this);
        findViewById(R.id.login_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.returnBtn:
                finish();
                break;
            case R.id.login_qq:
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_sina:
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.login_wx:
                login(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    private void login(SHARE_MEDIA media) {
        mController.doOauthVerify(this, media, new UMSocialService.UMAuthListener() {
            @Override
            public void onComplete(final Bundle value, final SHARE_MEDIA platform) {
                mController.getPlatformInfo(LoginActivity.this, platform, new UMSocialService.UMDataListener() {
                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // The auth bundle from the first step, kept in value, is passed along with
                        // the profile and the platform.
                        AvosHelper.putUserInfo(PlankUser.parseUser(info, platform, value), mHandler);
                    }
                });
            }
        });
    }
}
