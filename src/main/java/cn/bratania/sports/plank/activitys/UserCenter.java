/*
 * Shows the user center: a header with avatar and nickname, and a menu of entries. setLogin runs
 * in onCreate and again in every onResume. It fills the header for a logged-in user, or makes the
 * header open LoginActivity. Menu clicks are bound through the xUtils @OnClick annotation when
 * ViewUtils.inject runs. Entries that load web pages first check the network through
 * checkNetConnect, and entries that need an account send a logged-out user to LoginActivity.
 */
package cn.bratania.sports.plank.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bratania.sports.plank.Global;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.utils.DeviceUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.fb.FeedbackAgent;

public class UserCenter extends BaseActivity {

    /**
     * This activity, kept for building intents and for the network check.
     */
    private Context context;

    private LoginManager lm;
    private ImageLoader imageLoader;
    private PlankUser user;
    public MainApplication mainApplication;


    @ViewInject(R.id.user_center_head_layout)
    private RelativeLayout layout;

    @ViewInject(R.id.user_center_head)
    private ImageView head;

    @ViewInject(R.id.user_center_nickname)
    private TextView nickname;

    /**
     * Attached to the header only while no user is logged in.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserCenter.this, LoginActivity.class);
            startActivity(intent);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // Injection fills the @ViewInject fields and binds the @OnClick handler; setLogin needs
        // layout, head and nickname to be set.
        ViewUtils.inject(this);
        context = this;
        ViewUtils.inject(this);
        this.lm = LoginManager.getInstance();
        imageLoader = ImageLoader.getInstance();
        mainApplication = (MainApplication) getApplication();
        setLogin();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every resume, so returning from LoginActivity shows the new user's header.
        setLogin();

    }

    /**
     * When logged in, the header's click listener is cleared so it no longer opens login, the
     * avatar loads with the user-center options, and the nickname is set; when logged out, only
     * the listener is attached.
     */
    private void setLogin() {
        if (LoginManager.getInstance().isLogin()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    layout.setOnClickListener(null);

                    user = LoginManager.getInstance().getCurUserInfo();
                    imageLoader.displayImage(user.getHeadUrl(), head,
                            ImageLoaderOptions.getUserCenterOptions(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }
                            });
                    nickname.setText(user.getName());

                }
            });
        } else {
            layout.setOnClickListener(listener);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user is still logged out on restart, onCreate runs again, which resets the
        // layout, the injected views and the header state.
        if (!lm.isLogin()) {
            this.onCreate(null);
        }
    }

    /**
     * One handler covers every menu entry and the return button; the view id selects the action.
     */
    @OnClick(value = { R.id.user_center_menu_posts,R.id.user_center_menu_video,R.id.user_center_menu_prize,
            R.id.user_center_menu_plan,R.id.user_center_menu_suggest,R.id.user_center_menu_about ,R.id.returnBtn,
            R.id.user_center_menu_setting})
    public void onClickListener(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_center_menu_posts:
                // Posts need an account; logged-out users get LoginActivity instead.
                if (lm.isLogin()) {
                    startActivity(new Intent(this, UserPostsList.class));

                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.user_center_menu_video:
                if(checkNetConnect()) {
                    intent = new Intent(context, LocalWebView.class);
                    intent.putExtra("url", "https://api.app.example/Plank/About/video");
                    startActivity(intent);
                }
                break;
            case R.id.user_center_menu_prize :
                if (lm.isLogin()) {
                    if (checkNetConnect()) {
                        PlankUser curUserInfo = LoginManager.getInstance().getCurUserInfo();
                        // The record URL carries the user's openId and head URL; LocalWebView also
                        // gets a share title and a share URL built from the same openId.
                        String url_prize = String.format(Global.PRIZE_HOST + "/index.php?m=PlankApi&a=getRecord&uid=%s&imgUrl=%s", curUserInfo.getOpenId(), curUserInfo.getHeadUrl());
                        startActivity(new Intent(context, LocalWebView.class).putExtra("url", url_prize)
                                .putExtra("shareTitle", "你运动，我给钱，快来挑战plank赢取前金所奖金吧")
                                .putExtra("shareUrl", Global.PRIZE_HOST + "/index.php?m=PlankApi&a=weixin&uid=" + curUserInfo.getOpenId()));
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.user_center_menu_plan:
                if(checkNetConnect()) {
                    String url;
                    // Logged-out users still get the plan page, with openid "0".
                    if (LoginManager.getInstance().isLogin()){
                        url = "http://forum.app.example/index.php?m=plank&c=read&tid=2&fid=2&openid=" + LoginManager.getInstance().getCurUserInfo().getOpenId();
                    } else {
                        url = "http://forum.app.example/index.php?m=plank&c=read&tid=2&fid=2&openid=" + "0";
                    }

                    startActivity(new Intent(context, PlanWebView.class).putExtra("url", url));
                }
                break;
            case R.id.user_center_menu_about:
                if(checkNetConnect()) {
                    intent = new Intent(context, LocalWebView.class);
                    intent.putExtra("url", "https://api.app.example/Plank/About/about");
                    startActivity(intent);
                }
                break;
            case R.id.user_center_menu_suggest:
                FeedbackAgent agent = new FeedbackAgent(context);
                // Feedback is synced before the feedback screen opens.
                agent.sync();
                agent.startFeedbackActivity();
                break;
            case R.id.user_center_menu_setting:
                startActivity(new Intent(this, Setting.class));
                break;
            case R.id.returnBtn:
                this.finish();
                break;
            }
    }

    /**
     * Shows a toast and returns false when there is no network; callers skip their navigation in
     * that case.
     */
    private Boolean checkNetConnect(){
        if (!DeviceUtils.isNetworkConnected(context)) {
            showToast("网络连接不正常，请检查网络");
            return false;
        }
        return true;

    }
}
