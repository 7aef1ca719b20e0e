/*
 * Runs the launch screen: it shows a cached background, requires agreement to a privacy notice,
 * asks for storage and phone-state permissions, shows a splash ad and then opens MainTabActivity.
 * onCreate and init prepare the views and the privacy preferences, and start an account refresh
 * for a logged-in user without a global_key. onResume gates everything on the stored privacy flag.
 * requestPermissionIfNeed then chooses between asking for permissions, jumping on and requesting
 * the ad, and the ad callbacks, the handler and parseJson all lead into next. The canJump flag,
 * cleared in onPause, makes a next call that arrives at the wrong moment only arm the jump, and
 * mNeedUpdateUser holds back the no-ad jump until the account reply arrives.
 */
package cn.bratania.sports.plank;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.activitys.LocalWebView;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.common.LoginBackground;
import cn.bratania.sports.plank.common.UnreadNotify;
import cn.bratania.sports.plank.debug.DevEntranceManager;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.UserObject;
import cn.bratania.sports.plank.service.AyncDataService;
import cn.bratania.sports.plank.utils.UmengUtils;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for its own splash ad, so the ad code calls back into onADPresent,
 * onADTick, onNoAD and onADDismissed below.
 */
public class EntranceActivity extends BaseActivity implements SplashADListener {

    Animation entrance;
    ViewGroup splash_group;
    TextView exit_ad;
    /**
     * Holds the Uri of the cached login photo; it stays null when no cache file exists.
     */
    Uri background = null;
    ImageView plank_bg_icon, plank_bg_360;
    public MainApplication mainApplication;
    TextView title;
    ImageView image;

    private static final String AD_APP_ID = "YOUR_AD_APP_ID";
    private static final String AD_POS_ID = "YOUR_AD_POS_ID";

    /**
     * Passed to the ad as its timeout in milliseconds, so 3000 is three seconds.
     */
    private static final int AD_FETCH_DELAY = 3000;
    /**
     * The same string is passed to getNetwork as both url and tag, and parseJson recognises the
     * reply by comparing url with it.
     */
    static final String HOST_CURRENT = Global.HOST 
    + "/api/current_user";

    public static final String URL_360 = "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box";

    /**
     * True from the moment init starts the account request until parseJson handles a reply for it,
     * whether that reply succeeds or fails.
     */
    boolean mNeedUpdateUser = false;
    // Set when onNoAD held its jump back for the account refresh; the reply then takes it.
    boolean mNoAdWhileUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance);
        splash_group = (ViewGroup) findViewById(R.id.splash_group);
        exit_ad = (TextView) findViewById(R.id.exit_ad);
        plank_bg_icon = (ImageView) findViewById(R.id.plank_bg_icon);
        plank_bg_360 = (ImageView) findViewById(R.id.plank_bg_360);
        title = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        entrance = AnimationUtils.loadAnimation(this, R.anim.welcome);
        init();
    }

    public Handler toMainActivityHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                // What 1 is the delayed jump posted by onNoAD or parseJson; if onADPresent made
                // the skip view visible, the jump goes through a tap on that view instead of
                // calling next directly.
                if(exit_ad.getVisibility() == View.VISIBLE)
                    exit_ad.performClick();
                else
                    next();
            }
        }
    };

    void init(){

        mainApplication = (MainApplication) this.getApplication();
        // The photo is used only when its cache file is already on disk; otherwise the layout's
        // default image and title stay.
        final LoginBackground.PhotoItem p = new LoginBackground(this).getPhoto();
        File f = p.getCacheFile(this);
        if (f.exists()) {
            background = Uri.fromFile(f);
            image.setImageURI(background);
            title.setText(p.getTitle());
        }

        entrance.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        splash_group.startAnimation(entrance);
        plank_bg_360.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_360)));
            }
        });
        // A logged-in user whose global_key is empty has stale account data, so it is refetched.
        // mNeedUpdateUser stays true until parseJson sees the reply; an onNoAD meanwhile leaves its
        // delayed jump to the reply.
        if (MainApplication.sUserObject.global_key.isEmpty() && AccountInfo.isLogin(this)) {
            getNetwork(HOST_CURRENT, HOST_CURRENT);
            mNeedUpdateUser = true;
        }

        // privacySp must be set here, during onCreate, because onResume reads it right after and
        // would fail on a null field.
        privacySp = getSharedPreferences("privacy", Context.MODE_PRIVATE);
    }

    private void showSplashAD(Activity activity, ViewGroup group, View exit_ad,
                              String appId, String posId, SplashADListener listener, int timeout) {
        // exit_ad is handed to the ad as its skip control, and timeout is AD_FETCH_DELAY.
        SplashAD splashAD = new SplashAD(activity, exit_ad, posId, listener, timeout);
        splashAD.fetchAndShowIn(group);
        reportAdEvent("request");
    }

    /**
     * Sends one analytics event named "ad" whose single "event" entry names the ad step that
     * happened.
     */
    private void reportAdEvent(String eventName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("event", eventName);
        UmengUtils.onEvent(this, "ad", map);
    }

    /**
     * The failure code and message go under "no_ad", and the failure is also counted as an
     * "onNoAD" step in the common "ad" event.
     */
    private void reportNoAdEvent(String code, String msg){
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        map.put("msg", msg);
        UmengUtils.onEvent(this, "no_ad", map);
        reportAdEvent("onNoAD");
    }

    @Override
    public void parseJson(int stateCode, JSONObject json, String url, int offset, Object extra) throws JSONException {
        if (url.equals(HOST_CURRENT)) {
            // Cleared before stateCode is checked, so a failed reply also ends the wait; a retry
            // from the dialog below runs with the flag already false.
            mNeedUpdateUser = false;
            if (mNoAdWhileUpdating) {
                mNoAdWhileUpdating = false;
                // Posts the 1500 ms jump that onNoAD deferred, whether or not the refresh
                // succeeded.
                toMainActivityHandler.sendEmptyMessageDelayed(1, 1500);
            }
            if (stateCode == 0) {
                // On success the "data" object becomes the current user: it is saved to the
                // account store, set as the shared sUserObject and kept for relogin with its email
                // and global_key.
                UserObject user = new UserObject(json.getJSONObject("data"));

                AccountInfo.saveAccount(this, user);
                MainApplication.sUserObject = user;
                AccountInfo.saveReloginInfo(EntranceActivity.this, user.email, user.global_key);
            } else {
                // On failure the user can resend the same request or close the app; this dialog
                // does not call next itself.
                dialogTitleLineColor(new AlertDialog.Builder(this)
                        .setTitle("更新")
                        .setMessage("刷新账户信息失败")
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getNetwork(HOST_CURRENT, HOST_CURRENT);
                            }
                        }).setNegativeButton("关闭程序", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show());
            }
        }
    }

    void next() {
        // When canJump is false the call only sets it and returns. For example, if the ad is
        // dismissed after onPause cleared the flag, next arms it; the following onResume then
        // reaches requestPermissionIfNeed with canJump true and navigates.
        if (canJump) {
            Intent intent = new Intent(EntranceActivity.this, MainTabActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            UnreadNotify.update(this);

            // 添加悬浮入口
            DevEntranceManager.INSTANCE.addFloatEntrance();
            // Finishing removes the launch screen, so going back from the main screen does not
            // return here.
            finish();
        } else {
            canJump = true;
        }

    }

    /**
     * False at start and after onPause; set true at the end of onResume, by the privacy agree
     * button, or by next itself.
     */
    boolean canJump = false;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // 检查是否同意隐私协议
        if (!privacySp.getBoolean(KEY_PRIVACY_AGREED, false)) {
            showPrivacyDialogIfNeed();
            return;
        }

        MainApplication.sdkInit();

        // Called before canJump is set, so on the first resume canJump is still false and the ad
        // is requested rather than the jump.
        requestPermissionIfNeed();
        canJump = true;
    }

    private AlertDialog privacyDialog;

    private void showPrivacyDialogIfNeed() {
        // onResume runs on every return to the screen, so a dialog that is already open is not
        // stacked again.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        SpannableStringBuilder privacyBuilder = new SpannableStringBuilder();
        privacyBuilder.append(getString(R.string.privacy_message_before))
                .append("《隐私协议》", new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(EntranceActivity.this, LocalWebView.class);
                        intent.putExtra("url", "https://api.vendor.example/Plank/protocol/privacy");
                        startActivity(intent);
                    }
                }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(getString(R.string.privacy_message_after));

        privacyDialog = new AlertDialog.Builder(EntranceActivity.this, R.style.ThemeHoloLightDialogAlert)
                .setTitle("隐私协议")
                .setMessage(privacyBuilder)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        privacySp.edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
                        // As in onResume, which returned early while the dialog was up.
                        MainApplication.sdkInit();
                        requestPermissionIfNeed();
                        canJump = true;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the screen without storing the flag, so the dialog
                        // appears again on the next launch.
                        finish();
                    }
                })
                .create();
        privacyDialog.show();
        ((TextView) privacyDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }


    private AlertDialog alertDialog;
    /**
     * 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms, two days; the int product fits in int range
     * before it widens to long.
     */
    private static final long PERMISSION_INTERVAL_LIMIT = 2 * 24 * 60 * 60 * 1000;

    private void requestPermissionIfNeed() {
        // The service is started on every branch, before any permission or ad decision.
        AyncDataService.startService();
        // Only PERMS[0] is checked, but the request asks for every entry; no request is made while
        // the denial dialog is showing.
        if (canRequestPermission() && ContextCompat.checkSelfPermission(this, PERMS[0]) != PackageManager.PERMISSION_GRANTED) {
            if (alertDialog == null || !alertDialog.isShowing()) {
                ActivityCompat.requestPermissions(this, PERMS, RC_PERMS);
            }
        } else if (canJump) {
            Log.d(TAG, "requestPermissionIfNeed go next");
            next();
        } else {
            Log.d(TAG, "requestPermissionIfNeed go request ad");
            showSplashAD(this, splash_group, exit_ad, AD_APP_ID, AD_POS_ID, EntranceActivity.this, AD_FETCH_DELAY);
        }
    }

    private boolean canRequestPermission() {
        // With a rejection stored one day ago the difference is 86,400,000, below 172,800,000, so
        // the user is not asked again; with nothing stored the default 0 makes the difference
        // large and the request is allowed.
        return System.currentTimeMillis() - privacySp.getLong(KEY_LAST_REJECT_PERMISSION_TIME, 0) >= PERMISSION_INTERVAL_LIMIT;
    }

    @Override
    public void onPause() {
        super.onPause();
        canJump = false;
        Log.d(TAG, "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMS) {
            // An empty result array is treated the same as a denial.
            if (grantResults.length <= 0 || !hasAllPermissionsGranted(grantResults)) {
                // The dialog is built once and reused; its dismiss listener clears the field, so
                // the next denial builds a fresh one.
                if (alertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeHoloLightDialogAlert);
                    builder.setMessage("未取得您的设备存储权限，请前往应用权限设置打开权限");
                    builder.setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(settingsIntent);
                        }
                    });
                    // Not cancelable, so the only way out of the dialog is the button to the app
                    // settings.
                    builder.setCancelable(false);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            alertDialog = null;
                        }
                    });
                    alertDialog = builder.create();
                }
                if (alertDialog.isShowing()) {
                    return;
                }
                alertDialog.show();
                // Stores the denial time, which makes canRequestPermission block new requests for
                // the next two days.
                privacySp.edit().putLong(KEY_LAST_REJECT_PERMISSION_TIME, System.currentTimeMillis()).apply();
            }
        }
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty array gives true, so callers check its length first.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onADDismissed() {
        Log.d(TAG, "onADDismissed");
        next();
        reportAdEvent("onADDismissed");
    }

    @Override
    public void onNoAD(AdError error) {
        Log.e(TAG, "onNoAD code: " + error.getErrorCode() + " msg: " + error.getErrorMsg());
        // While the account refresh is pending, the jump is left to parseJson instead of being
        // posted here.
        if (!mNeedUpdateUser)
            toMainActivityHandler.sendEmptyMessageDelayed(1, 1500);
        else
            mNoAdWhileUpdating = true;
        reportNoAdEvent(String.valueOf(error.getErrorCode()), error.getErrorMsg());
    }

    @Override
    public void onADPresent() {
        Log.d(TAG, "onADPresent");
        exit_ad.setVisibility(View.VISIBLE);
        plank_bg_icon.setVisibility(View.GONE);
        reportAdEvent("onADPresent");
    }

    @Override
    public void onADClicked() {
        Log.d(TAG, "onADClicked");
        reportAdEvent("onADClicked");
    }

    @Override
    public void onADTick(long time) {
        // time is in milliseconds and the division truncates: 2500 shows "跳过(2)".
        exit_ad.setText(String.format("跳过(%d)", time / 1000));
        Log.d(TAG, "onADTick time :" + time);
    }

    @Override
    public void onADExposure() {
        Log.d(TAG, "onADExposure");
        reportAdEvent("onADExposure");
    }

    @Override
    public void onADLoaded(long expireTime) {
        Log.d(TAG, "onADLoaded");
        reportAdEvent("onADLoaded");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed jump, so the handler does not call next after the activity is
        // gone.
        toMainActivityHandler.removeMessages(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed by returning true; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    private static final String[] PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * 读写存储权限请求码
     */
    private static final int RC_PERMS = 124;
    /**
     * Both keys live in the "privacy" preferences file: one holds the agreement flag, the other
     * the last permission denial time.
     */
    private static String KEY_PRIVACY_AGREED = "key_privacy_agreed";
    private static String KEY_LAST_REJECT_PERMISSION_TIME = "key_las_reject_permission_time";
    private SharedPreferences privacySp;
    private static final String TAG = EntranceActivity.class.getSimpleName();
}
