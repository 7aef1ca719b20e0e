/*
 * Application entry point. onCreate sets the static instance, starts the image loader and loads
 * the saved account. It also sizes the screen and emoji and begins tracking the plan time
 * preference. The analytics and crash SDKs wait for sdkInit, which needs onCreate to have run
 * because it uses the instance.
 */
package cn.bratania.sports.plank.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;

import cn.bratania.sports.plank.BuildConfig;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.UserObject;
import cn.bratania.sports.plank.utils.DeviceUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;

public class MainApplication extends Application {

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_CHANNEL = "default";
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    /**
     * Null until onCreate; singletons built from getInstance rely on it having been set.
     */
    private static MainApplication instance;
    private static boolean sInited = false;
    private static boolean sMainActivityState = false;

    /**
     * The saved account; an empty one when none is saved, never null.
     */
    public static UserObject sUserObject = new UserObject();
    public static boolean fromPlanWebView = false;
    /**
     * 1 on a large screen.
     */
    public static int isPad = 0;
    /**
     * sEmojiMonkey is 30 dp and sEmojiNormal is 20 dp, both converted to pixels in onCreate.
     */
    public static int sEmojiMonkey;
    public static int sEmojiNormal;

    /**
     * True until AyncDataService's first full pull of the records.
     */
    public boolean isTheFristOpenApplication = true;
    public Handler refreshHandler;
    /**
     * The plan's hold time, kept in step with "user_plan_maxtime" of the "user_plan" preferences.
     */
    public long user_plan_maxtime;

    /**
     * Kept in a field along with the listener, because SharedPreferences holds change listeners
     * only weakly and a listener with no other reference could stop firing.
     */
    private SharedPreferences userPlanShared;
    private SharedPreferences.OnSharedPreferenceChangeListener userPlanListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Fires for any key in the file and rereads the value, with the same 20000 default
            // that onCreate uses.
            user_plan_maxtime = sp.getLong("user_plan_maxtime", 20000);
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before any displayImage call elsewhere in the app.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        sUserObject = AccountInfo.loadAccount(this);

        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge layouts count as a pad; small and normal layouts give 0.
        isPad = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
        sEmojiNormal = DeviceUtils.dip2px(this, 20);
        sEmojiMonkey = DeviceUtils.dip2px(this, 30);

        userPlanShared = getSharedPreferences("user_plan", MODE_PRIVATE);
        user_plan_maxtime = userPlanShared.getLong("user_plan_maxtime", 20000);
        userPlanShared.registerOnSharedPreferenceChangeListener(userPlanListener);
    }

    /**
     * Runs after the privacy consent: starts Umeng and Bugly once.
     */
    public static void sdkInit() {
        if (sInited) {
            return;
        }
        UMConfigure.init(instance, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
        Bugly.init(instance, BUGLY_APP_ID, BuildConfig.DEBUG);
        // Set only after both calls return, so an exception leaves the flag false and a later call
        // tries again.
        sInited = true;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static void setMainActivityState(boolean state) {
        sMainActivityState = state;
    }
}
