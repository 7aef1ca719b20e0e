/*
 * Shows the user center screen: a header with the logged-in user's avatar and name, or a login
 * prompt, and a menu whose rows open settings, feedback, web pages or login, or copy a group
 * number to the clipboard. The header is redrawn on each resume and whenever a message with code 7
 * reaches the handler stored in MainApplication.refreshHandler. That handler lives on a background
 * looper thread. On that message it also pulls all of the user's records from the server, replaces
 * the local copies and saves the pull time in the userinfo preferences.
 */
package cn.bratania.sports.plank.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.FeedBackActivity;
import cn.bratania.sports.plank.activitys.LocalWebView;
import cn.bratania.sports.plank.activitys.PhoneLoginActivity;
import cn.bratania.sports.plank.activitys.PlanWebView;
import cn.bratania.sports.plank.activitys.Setting;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.flutter.MFlutterActivity;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.user.UserMaopaoActivity;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.StringUtil;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    /**
     * Preference key for the time of the last successful record pull, written only after a pull
     * returns a List.
     */
    private static final String KEY_USER_LAST_PULL = "lastpull";
    private RelativeLayout layout;
    private LoginManager lm;
    private PlankUser user;
    private ImageView head;
    private TextView nickname;
    /**
     * Static, so it holds whichever activity last created a view for this fragment;
     * checkNetConnect and the click handlers use it as their context.
     */
    private static Activity mActivity;
    private ImageLoader imageLoader;
    private Thread refresh;
    /**
     * Bound to the current refresh thread's looper; it is null until the first refresh thread runs
     * and is only read or replaced inside the synchronized take-over and quit methods.
     */
    private Handler refreshHandler;
    /**
     * Must be assigned before any refresh thread runs, because takeOverRefresh writes the new
     * handler into it.
     */
    public MainApplication mainApplication;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be set before the getView calls below, which look up children inside it.
        mView = inflater.inflate(R.layout.activity_user_center, null);
        mActivity = getActivity();
        head = (ImageView) getView(R.id.user_center_head);
        nickname = (TextView) getView(R.id.user_center_nickname);
        layout = (RelativeLayout) getView(R.id.user_center_head_layout);
        lm = LoginManager.getInstance();

        mView.findViewById(R.id.user_center_menu_about).setOnClickListener(this);
        mView.findViewById(R.id.user_center_menu_plan).setOnClickListener(this);
        mView.findViewById(R.id.user_center_menu_posts).setOnClickListener(this);
        mView.findViewById(R.id.user_center_menu_setting).setOnClickListener(this);
        mView.findViewById(R.id.user_center_menu_suggest).setOnClickListener(this);
        mView.findViewById(R.id.user_center_menu_video).setOnClickListener(this);

        mView.findViewById(R.id.user_center_menu_prize).setOnClickListener(this);

        // These rows keep their listeners but start hidden, so their onClick branches run only if
        // a row is made visible again.
        mView.findViewById(R.id.user_center_menu_posts).setVisibility(View.GONE);
        mView.findViewById(R.id.user_center_menu_prize).setVisibility(View.GONE);
        mView.findViewById(R.id.user_center_menu_plan).setVisibility(View.GONE);

        mView.findViewById(R.id.qqun_click).setOnClickListener(this);

        // Fills the header right away from the current login state.
        setLogin();

        share = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor = share.edit();
        imageLoader = ImageLoader.getInstance();

        refresh = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must come before takeOverRefresh, because the no-argument Handler
                // constructor binds to the calling thread's looper and fails if there is none;
                // Looper.loop then blocks, serving messages, until quitRefresh stops this looper.
                Looper.prepare();
                takeOverRefresh();
                Looper.loop();
            }
        });
        refresh.start();
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApplication = (MainApplication) getActivity().getApplication();

        imageLoader = ImageLoader.getInstance();

        // Also starts a looper thread. Whichever thread runs last leaves its handler in
        // mainApplication.refreshHandler and quits the one before it.
        refresh = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                takeOverRefresh();
                Looper.loop();
            }
        });
        refresh.start();

    }

    /**
     * Runs on a new refresh thread: the thread started before it ends, so one refresh thread is
     * left, and this thread's handler is the one the application posts to.
     */
    private synchronized void takeOverRefresh() {
        // The previous looper is quit before the field is replaced, since after the assignment the
        // old handler could no longer be reached.
        quitRefresh();
        refreshHandler = new RefreshHandler();
        mainApplication.refreshHandler = refreshHandler;
    }

    private synchronized void quitRefresh() {
        if (refreshHandler != null) {
            // Quitting makes the old thread's Looper.loop return so its run method finishes;
            // messages still queued on that looper are dropped.
            refreshHandler.getLooper().quit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last refresh thread ends with the fragment.
        quitRefresh();
    }

    /**
     * Looks up a child of mView, so it is valid only after onCreateView has inflated it.
     */
    private View getView(int id) {
        return mView.findViewById(id);
    }

    @Override
    public void onResume() {
        // Re-reads login state each time the fragment returns, for example after coming back from
        // PhoneLoginActivity.
        setLogin();
        super.onResume();
    }

    private void setLogin() {
        // Posted to the UI thread because RefreshHandler calls this from the refresh thread, and
        // views may only be changed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lm.isLogin()) {
                    // When logged in, a tap on the header opens the Flutter profile page; in the
                    // other branch the tap goes to phone login.
                    layout.setOnClickListener(userListener);
                    user = lm.getCurUserInfo();
                    imageLoader.displayImage(user.getHeadUrl(), head, ImageLoaderOptions.getUserCenterOptions(), new SimpleImageLoadingListener() {
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        };
                    });
                    nickname.setText(user.getName());
                } else {
                    head.setImageResource(R.drawable.ic_user_center_default_head);
                    nickname.setText("登录");
                    layout.setOnClickListener(listener);
                }
            }
        });
    }

    /**
     * 检查网络
     */
    private Boolean checkNetConnect() {
        // Shows a toast and returns false when offline, and callers then skip opening the page.
        if (!DeviceUtils.isNetworkConnected(mActivity)) {
            showToast("网络连接不正常，请检查网络");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; an id with no case here is ignored.
        switch (v.getId()) {
            case R.id.user_center_menu_setting:
                startActivity(new Intent(mActivity, Setting.class));
                break;

            case R.id.user_center_menu_posts:
                // Posts and plan check login first and send a logged-out user to phone login
                // instead.
                if (lm.isLogin()) {
                    Intent postsIntent = new Intent(mActivity, UserMaopaoActivity.class);
                    postsIntent.putExtra("id", LoginManager.getInstance().getCurUserInfo().uid);
                    startActivity(postsIntent);
                } else {
                    startActivity(new Intent(mActivity, PhoneLoginActivity.class));
                }
                break;
            case R.id.user_center_menu_prize:
                LocalWebView.startWebView(getActivity(), "https://api2.sample.example/alert/plank_to_mjx", "最新活动");
                break;
            case R.id.user_center_menu_about:
                if (checkNetConnect()) {
                    Intent aboutIntent = new Intent(mActivity, LocalWebView.class);
                    aboutIntent.putExtra("url", "https://api.sample.example/Plank/About/about");
                    startActivity(aboutIntent);
                }
                break;
            case R.id.user_center_menu_video:
                if (checkNetConnect()) {
                    Intent videoIntent = new Intent(mActivity, LocalWebView.class);
                    videoIntent.putExtra("url", "https://api.sample.example/Plank/About/video");
                    startActivity(videoIntent);
                }
                break;
            case R.id.user_center_menu_suggest:
                startActivity(new Intent(mActivity, FeedBackActivity.class));
                break;
            case R.id.user_center_menu_plan:
                if (checkNetConnect()) {
                    if (LoginManager.getInstance().isLogin() == true) {
                        // The uid fills the %s slot, e.g. uid 42 gives a path ending in
                        // plan/42.html.
                        String planUrl = String.format("http://api1.sample.example/app_api/Plank/plan/%s.html", LoginManager.getInstance().getCurUserInfo().uid);
                        startActivity(new Intent(mActivity, PlanWebView.class).putExtra("url", planUrl));
                    } else {
                        startActivity(new Intent(mActivity, PhoneLoginActivity.class));
                    }

                }
                break;
            case R.id.qqun_click:
                Toast.makeText(getActivity(), "QQ群号已复制", Toast.LENGTH_SHORT).show();
                ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The group number comes from a string resource, and the toast above is shown
                // before the copy is made.
                ClipData cd = ClipData.newPlainText(null, getString(R.string.qq_group_value));
                clip.setPrimaryClip(cd);
                break;
        }
    }


    /**
     * Header click handler used while no user is logged in.
     */
    private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(mActivity, PhoneLoginActivity.class));
        }
    };


    private android.view.View.OnClickListener userListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Values are encoded into the route, e.g. name "Tom" and headUrl "h" give
            // "/userInfo?name=Tom&headUrl=h".
            MFlutterActivity.Companion.open(getActivity(),
                "/userInfo?name="+ Uri.encode(LoginManager.getInstance().getCurUserInfo().name)+"&headUrl="+Uri.encode(LoginManager.getInstance().getCurUserInfo().headUrl));
        }
    };

    /**
     * Built on the refresh thread with that thread's looper, so handleMessage runs there and
     * starts the network load and the preference writes from that thread.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            Log.i("CaMnter", "UserCenterFragment RefreshHandler");
            // Only message code 7 is handled; any other code is ignored.
            if(msg.what == 7) {
                setLogin();

                String loginUid = LoginManager.getInstance().getCurUserInfo().uid;
                // With an empty uid the header is still updated, but no records are requested.
                if(StringUtil.isEmpty(loginUid)) {
                    return;
                }

                PlankApiHelper.loadAllRecord(getActivity(), loginUid, new OnTaskListener() {
                    @Override
                    public void success(Object result) {
                        if (result instanceof List) {
                            // Local records are cleared before the new list is saved; the pull
                            // time is stored only in this branch, so a result that is not a List
                            // leaves both the cache and the timestamp as they were.
                            DataHelper.clearAllHasLoad();
                            DataHelper.saveAllRecords((List) result);
                            editor.putLong(KEY_USER_LAST_PULL, DateUtil.getCurDate());
                            editor.commit();
                        }
                    }

                    @Override
                    public void error(Object result) {
                        // The error result is cast to ResultError and its tip is only logged, so
                        // the screen shows nothing on failure.
                        LogUtils.w(((ResultError)result).getTip());
                    }
                });

            }
        }

    }

}
