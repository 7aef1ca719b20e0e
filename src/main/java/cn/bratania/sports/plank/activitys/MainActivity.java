/*
 * Runs the app's main screen: a four-page ViewPager with a tab strip, holding the timer,
 * countdown, records and community fragments, plus a tip banner and header buttons. onCreate wires
 * the pages and starts the timer service. It also registers mHandler with UIEvent, so other code
 * can post messages that re-run the plan checks or move to the countdown page. The plan tip begins
 * in firstInJuage, which saves the user's plan from the server when online and logged in. Every
 * path of firstInJuage then ends in firstInJuageLocal, which builds the tip from the saved
 * ExerciseIntensityUtil result. The back key goes through a two-press exit that sends the task to
 * the background instead of quitting while the timer service runs.
 */
package cn.bratania.sports.plank.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.ViewPagerAdapter;
import cn.bratania.sports.plank.apis.GetExerciseApi;
import cn.bratania.sports.plank.controllers.PlanConfig;
import cn.bratania.sports.plank.controllers.SharedPreferencesHelper;
import cn.bratania.sports.plank.controllers.TipConfigHelper;
import cn.bratania.sports.plank.dao.ResultExercise;
import cn.bratania.sports.plank.fragment.BBSFragment;
import cn.bratania.sports.plank.fragment.CountDownTimerFragment;
import cn.bratania.sports.plank.fragment.CountTimerFragment;
import cn.bratania.sports.plank.fragment.MyRecordsFragment;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.ExerciseInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.AyncDataService;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.DialogHelper;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.UIEvent;
import cn.bratania.sports.plank.view.PagerSlidingTabStrip;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.bugly.beta.Beta;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private List<String> title;
    private List<Fragment> fragments;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private ViewPagerAdapter adapter;
    private Dialog popupDialog;

    private View tipViewLy;
    private TextView tipView;

    /**
     * Set by the first back press and cleared by a timer 2 seconds later. Being static, it is
     * shared by every instance of this activity.
     */
    private static Boolean isExit = false;
    /**
     * Page index that onCreate passes to setCurrentItem. It defaults to 0, and message 6 sets it
     * to 1 when the pager cannot be switched yet.
     */
    private int item = 0;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity. It gets messages only between the register call in onCreate and the remove
     * call in onDestroy.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 7:
                    firstInJuageLocal();
                    break;
                case 5:
                    juageHasStart();
                    break;
                case 6:
                    // Switches to page 1 only once the pager and adapter exist and hold pages;
                    // otherwise the choice is stored in item.
                    if(pager != null && adapter != null && adapter.getCount() > 0){
                        toCountDownFragment();
                    }else{
                        item = 1;
                    }
                    break;
            }
        }
    };


    private void toCountDownFragment(){
        pager.setCurrentItem(1);
    }

    /**
     * Shows a progress tip only while today's sets are unfinished. For example, with 1 set done of
     * 3 it reports 1 done, 3 - 1 = 2 left, each of the formatted daily time. A null result or a
     * finished day shows nothing.
     */
    private void juageHasStart(){
        ExerciseResult result = ExerciseIntensityUtil.getInstance().getExerciseResult();
        if(result != null){
            if(result.getHasCount() >= result.getToDayCount()){
                return;
            }else{
                showTip("您已经完成" + result.getHasCount() + "组任务，还剩" + (result.getToDayCount() - result.getHasCount()) + "组各" + DateUtil.longToTimeString(result.getToDayTime()));
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        pager = (ViewPager)findViewById(R.id.pager);
        // Tab titles must stay in the same order as the fragments list, because the adapter pairs
        // them by position.
        title = new ArrayList<>();
        title.add("计时");
        title.add("挑战");
        title.add("统计");
        title.add("社区");

        fragments = new LinkedList<>();
        fragments.add(CountTimerFragment.getInstance());
        fragments.add(CountDownTimerFragment.getInstance());
        fragments.add(MyRecordsFragment.getInstance());
        fragments.add(BBSFragment.newInstance());

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), title, fragments);

        pager.setAdapter(adapter);
        // With four pages, a limit of 4 covers every other page, so no fragment is torn down when
        // the user switches tabs.
        pager.setOffscreenPageLimit(4);
        tabs.setViewPager(pager);
        LogUtils.d("设置item");
        pager.setCurrentItem(item);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.rank).setOnClickListener(this);
        tipViewLy = findViewById(R.id.tip_view_ly);
        tipView = (TextView)findViewById(R.id.tip_view);
        // Checks for an app upgrade, passing false for both flags.
        Beta.checkAppUpgrade(false, false);

        // Runs before the handler is registered, so the first plan tip comes from this call rather
        // than from a posted message.
        firstInJuage();
        UIEvent.getInstance().register(mHandler);
        // The rating dialog appears only when the stored preference asks for it.
        if(SharedPreferencesHelper.getInstance().showScoreCount()){
            DialogHelper.showGradeDialog(this);
        }
        CountTimerService.startService();
    }

    /**
     * Toggles the overflow dialog: a second call while it is showing cancels it.
     */
    private void showPop() {
        initDialog();
        if (popupDialog.isShowing()) {
            popupDialog.cancel();
        } else {
            popupDialog.show();
        }
    }

    /**
     * Builds the dialog and its click handlers only on the first call. The login/logout label is
     * refreshed on every call, so it follows the current login state.
     */
    private Dialog initDialog() {
        if (popupDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.dialog_overflow, null);
            contentView.findViewById(R.id.fq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.cancel();
                    FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
                    agent.sync(); // 强制同步数据到服务器
                    agent.startFeedbackActivity();
                }
            });
            contentView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.cancel();
                    // Help opens a web page, so it stops with a toast when there is no network.
                    if(!DeviceUtils.isNetworkConnected(MainActivity.this)){
                        showToast("网络连接不正常，请检查网络");
                        return;
                    }
                    Intent intent = new Intent(MainActivity.this, LocalWebView.class);
                    intent.putExtra("url","http://docs.example/");
                    startActivity(intent);
                }
            });
            contentView.findViewById(R.id.plan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.cancel();
                    if (!DeviceUtils.isNetworkConnected(MainActivity.this)) {
                        showToast("网络连接不正常，请检查网络");
                        return;
                    }
                    String url = "";
                    // A logged-out user is sent with an openid of "0" instead of a real id.
                    if (LoginManager.getInstance().isLogin()) {
                        url = "http://community.example/index.php?m=plank&c=read&tid=2&fid=2&openid=" +
                                LoginManager.getInstance().getCurUserInfo().getOpenId();
                    } else {
                        url = "http://community.example/index.php?m=plank&c=read&tid=2&fid=2&openid=" + "0";
                    }
                    startActivity(new Intent(MainActivity.this, PlanWebView.class).putExtra("url", url));
                }
            });
            contentView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.cancel();
                    if (LoginManager.getInstance().isLogin()) {
                        LoginManager.getInstance().logout();
                        // Local data is cleared after logout so the next user does not see the
                        // previous user's records.
                        DataHelper.clearAll();
                        Toast.makeText(MainActivity.this, "成功退出登录", Toast.LENGTH_SHORT).show();

                    } else {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                }
            });

            popupDialog = new Dialog(this);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.WHITE));  // 设置背景
            // Clears the dim flag so the screen behind the dialog stays undimmed, which makes it
            // look like a dropdown menu.
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // dialog设置内容
            popupDialog.setContentView(contentView);

            // Anchors the dialog at the top right, then offsets it by the header dimensions so it
            // drops just below the header.
            WindowManager.LayoutParams wl = popupDialog.getWindow().getAttributes();
            wl.gravity = Gravity.RIGHT | Gravity.TOP;
            wl.x += getResources().getDimension(R.dimen.header_menu_gap);
            wl.y += getResources().getDimension(R.dimen.header_height);
            popupDialog.getWindow().setAttributes(wl);

        }
        TextView textView = (TextView) popupDialog.findViewById(R.id.logout);
        if (LoginManager.getInstance().isLogin()) {
            textView.setText("注销");
        } else {
            textView.setText("登录");
        }
        return popupDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown; the overflow dialog takes its place.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                startActivity(new Intent(this, UserCenter.class));
                break;
            case R.id.rank:
                // The ranking screen needs the network first, then a login; a logged-out user is
                // sent to the login screen instead.
                if(!DeviceUtils.isNetworkConnected(this)){
                    showToast("网络连接不正常，请检查网络");
                    return;
                }
                if(LoginManager.getInstance().isLogin()){
                    startActivity(new Intent(this, RankActivity.class));
                }else{
                    startActivity(new Intent(this, LoginActivity.class));
                }

                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the data sync service on every resume, not just the first.
        AyncDataService.startService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false here and super is never called; only the back key does anything.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitBy2Click();
        }
        return false;
    }
    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // The first press arms isExit and shows a hint that depends on which timer mode runs. A
        // second press within 2000 ms either moves the task to the back, when the service reports
        // it is running, or finishes and kills the process.
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            // Each check first tests getInstance for null, so a service that has not started falls
            // through to the plain exit hint.
            if(CountTimerService.getInstance() != null && CountTimerService.getInstance().countIsRunning()){
                showToast("计时模式已启动，再按一次隐藏到后台");
            }else if(CountTimerService.getInstance() != null && CountTimerService.getInstance().countDownIsRunning()){
                showToast("倒计时模式已启动，再按一次隐藏到后台");
            }else{
                showToast("再按一次退出程序");
            }
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            if(CountTimerService.getInstance() != null && CountTimerService.getInstance().isRunning()){
                moveTaskToBack(true);
            }else{
                finish();
                // System.exit runs after finish, so the whole process ends, not just this
                // activity.
                System.exit(0);
            }

        }
    }

    /**
     *  第一次进来判断
     */
    private void firstInJuageLocal(){
        // With no saved plan, a first-run user is pointed to plan setup. Otherwise a reminder
        // shows only while today's tip count is below 3, so counts 0, 1 and 2 show it. This method
        // does not raise that count.
        ExerciseResult result = ExerciseIntensityUtil.getInstance().getExerciseResult();
        if(result == null){
            if(SharedPreferencesHelper.getInstance().tipIsFirst()){
                showTip("快去右上角定制plank训练计划");
            }else if(TipConfigHelper.getInstance().toDayTipCount() < 3){
                showTip("您还没加入Plank训练计划，快来试试!");
            }
            return;
        }
        // With a plan, the day's task tip shows only while sets remain and PlanConfig does not
        // report the plan as finished.
        if(result.getHasCount() < result.getToDayCount()){
            if(!PlanConfig.getInstance(this).hasFinish()) {
                showTip("第" + result.getTheDay() + "天任务:" + result.getToDayCount() + "组各" + DateUtil.longToTimeString(result.getToDayTime()));
            }
        }
    }

    /**
     * 获取个人配置计划
     */
    private void firstInJuage(){
        // Offline or logged-out users skip the server and use the plan already saved locally.
        if(!DeviceUtils.isNetworkConnected(this)){
            firstInJuageLocal();
            return;
        }
        if(!LoginManager.getInstance().isLogin()){
            firstInJuageLocal();
            return;
        }
        new GetExerciseApi(new OnTaskListener() {
            @Override
            public void success(Object o) {
                if(o instanceof ResultExercise) {
                    ResultExercise result = (ResultExercise)o;
                    ExerciseInfo info = result.getExerciseInfo();
                    // The server's start time is multiplied by 1000, so 1,500,000,000 becomes
                    // 1,500,000,000,000 before it is saved.
                    long start = info.getStartTime() * 1000;
                    String type = info.getType();
                    ExerciseIntensityUtil.getInstance().save(type, start);
                }
                // The local check runs even when the payload is not a ResultExercise, so a tip can
                // still appear from older saved data.
                firstInJuageLocal();
            }

            @Override
            public void error(Object o) {
                firstInJuageLocal();
            }
        }).httpGet("http://community.example/index.php?m=plank&c=21days&a=getplan&openid="+LoginManager.getInstance().getCurUserInfo().getOpenId());
    }


    /**
     * Fades the banner in, then hides it 4000 ms later.
     */
    private void showTip(String tip){
        tipView.setText(tip);
        tipViewLy.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tip_alpha_show);
        tipViewLy.startAnimation(animation);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the view changes are
                // posted back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.tip_alpha_hide);
                        tipViewLy.startAnimation(animation);
                        tipViewLy.setVisibility(View.GONE);
                    }
                });
            }
        }, 4000);
    }
    protected void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops UIEvent from delivering messages to a destroyed activity's handler.
        UIEvent.getInstance().remove(mHandler);
    }
}
