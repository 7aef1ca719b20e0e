/*
 * Hosts the main screen's three fragment tabs, which a radio group switches between by child
 * position. onCreate registers a receiver that re-requests push registration, passes any push
 * payload from the launching intent to XGPushHelper, builds the tabs, starts the sync service and
 * asks for an upgrade check. onNewIntent handles later push intents and returns to the first tab
 * when coming back from the plan page. The receiver and the application's main-activity flag are
 * set in onCreate and undone in onDestroy. Pressing back twice within two seconds ends the
 * process.
 */
package cn.bratania.sports.plank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTabHost;

import cn.bratania.sports.plank.activitys.BaseFragmentActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.fragment.HomeCountTimeFragment;
import cn.bratania.sports.plank.fragment.MyRecordsFragment;
import cn.bratania.sports.plank.fragment.UserCenterFragment;
import cn.bratania.sports.plank.helper.PushHelper;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.score.XGPushHelper;
import cn.bratania.sports.plank.service.AyncDataService;
import cn.bratania.sports.plank.utils.NetworkUtils;
import cn.bratania.sports.plank.utils.ToastEx;

import com.tencent.bugly.beta.Beta;

public class MainTabActivity extends BaseFragmentActivity implements
        RadioGroup.OnCheckedChangeListener {


    /**
     * Any broadcast with this action makes the activity request push registration again.
     */
    public static final String BroadcastPushStyle = "PushClickBroadcast";

    private Bundle bundle;
    public Intent pushIntent;
    final String MAOPAO_DETAIL = "http://community.example/clans/api/tweet/%s/detail";

    private boolean isMaoPao = false;

    private FragmentTabHost mTabHost;
    private RadioGroup group;
    /**
     * onCheckedChanged uses a radio button's child index as the tab index, so the buttons must
     * stay in this order.
     */
    private Class fragmentArray[] = {HomeCountTimeFragment.class,
            MyRecordsFragment.class, UserCenterFragment.class};
    public MainApplication mainApplication;
    public SharedPreferences userPlanShared;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tab_layout);
        MainApplication.setMainActivityState(true);

        IntentFilter intentFilter = new IntentFilter(BroadcastPushStyle);
        // Paired with unregisterReceiver in onDestroy; removing either side breaks the pairing,
        // and unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(mUpdatePushReceiver, intentFilter);
        updateNotifyService();

        bundle = getIntent().getExtras();

        // Parse exceptions are caught and printed so that a malformed payload does not stop the
        // screen from being built.
        if (getIntent().getStringExtra("messageCustomContent") != null) {//来自推送
            String customContent = getIntent().getStringExtra("messageCustomContent");
            Log.e("MainTab", "messageCustomContent = " + customContent);

            if (customContent == null || customContent.length() == 0) {
                // 收到的消息为空内容时直接继续
            } else
                try {
                    // A push with nothing of its own to open (a null parse result) still starts
                    // the tabs.
                    XGPushHelper.parseXGPush(customContent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

        }

        initView();

        mainApplication = (MainApplication) getApplication();
        userPlanShared = getSharedPreferences("user_plan", Context.MODE_PRIVATE);

        initUserPlanInfo();

        AyncDataService.startService();
        Beta.checkAppUpgrade(false, false);
    }

    public void initUserPlanInfo() {

        if (NetworkUtils.isNetworkAvailable(this)) {

            if (LoginManager.getInstance().getCurUserInfo() != null) {
                String uid = LoginManager.getInstance().getCurUserInfo().uid;

            }
        }
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        group = (RadioGroup) this.findViewById(R.id.main_radioGroup);
        group.setOnCheckedChangeListener(this);

        int count = fragmentArray.length;

        for (int i = 0; i < count; i++) {
            TabHost.TabSpec spec;
            // Each tab's tag and indicator is its index as a string.
            spec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
            mTabHost.addTab(spec, fragmentArray[i], null);
        }

        mTabHost.setCurrentTab(0);
        // Selecting the first button keeps the radio group in step with tab 0.
        group.check(R.id.first);
        startPushService(this);
    }


    /**
     * @param context
     * @Description: 开启推送服务
     */
    public static void startPushService(Context context) {
        PushHelper.registerPushIfNeed(context);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A showtype of 0, or a missing one, means the intent is not a push. A payload that parses
        // to null returns early and skips the plan-page handling below.
        int showtype = intent.getIntExtra("showtype", 0);

        if (showtype != 0) {
            String customContent = intent.getStringExtra("messageCustomContent");

            if (customContent == null || customContent.length() == 0) {
                //收到的消息为空内容时直接继续
            } else
                try {
                    if (XGPushHelper.parseXGPush(customContent) == null) {
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

        }

        // Shows the first tab and merges the new extras into the stored intent, so later getIntent
        // calls see them.
        if (MainApplication.fromPlanWebView) {//从计划子详情页面返回，刷新的时候选中第一个计时
            group.check(R.id.first);
            mTabHost.setCurrentTab(0);
            getIntent().putExtras(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mUpdatePushReceiver);

        super.onDestroy();
        MainApplication.setMainActivityState(false);
    }


    /**
     * 按需注册推送
     */
    void updateNotifyService() {
        PushHelper.registerPushIfNeed(this);
    }

    BroadcastReceiver mUpdatePushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotifyService();
        }

    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (checkedId == group.getChildAt(i).getId()) {
                mTabHost.setCurrentTab(i);
                break;
            }
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first press shows a toast and records the time; a second press within 2000 ms
            // finishes the activity and exits the process. With exitTime starting at 0, the first
            // press always shows the toast, and a press at t + 1500 exits while one at t + 2500
            // shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastEx.showShort(this, "再按一次返回键退出程序");
                exitTime = System.currentTimeMillis();
            } else {

                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
