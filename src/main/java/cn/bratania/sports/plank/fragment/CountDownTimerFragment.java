/*
 * Runs the plank countdown screen. The user drags vertically to set a target time in 15-second
 * steps and taps the flip button to start or stop a countdown run by CountTimerService.
 * initCountDownTime hands this fragment to that service, which calls back through start, onTick,
 * onFinish, onCancel and error. reload derives the default target from the saved plan, the
 * exercise-intensity result or the best score, and handler messages 3, 4 and 7 rerun it. finish
 * records runs of at least 10 seconds, shows a share screen or sends a broadcast, and resets the
 * dial. A screen wake lock is held while a countdown runs.
 */
package cn.bratania.sports.plank.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.bratania.graphics.timer.CountTimerCanvas;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.PKListWebView;
import cn.bratania.sports.plank.activitys.ShareActivity;
import cn.bratania.sports.plank.activitys.WxBindActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.PrizeControl;
import cn.bratania.sports.plank.helper.MediaPlayerHelper;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.listener.CountDownTimerLinstener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.receiver.FinishBroadcastReceiver;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.UmengUtils;

import com.lidroid.xutils.util.LogUtils;

import fr.castorflex.android.flipimageview.library.FlipImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimerFragment extends BaseFragment implements
        CountDownTimerLinstener, View.OnTouchListener, View.OnClickListener {

    /**
     * Shared instance returned by getInstance; being static, it keeps one fragment, and through
     * mView one cached view, for every caller.
     */
    private static CountDownTimerFragment countDownTimerFragment;

    private CountTimerCanvas canvas;

    private View mNewView;

    /**
     * Inflated once in onCreateView and reused for later view creations, which keeps the dial and
     * button state between them.
     */
    private View mView;

    private FlipImageView mFlipImageView = null;

    /**
     * Milliseconds elapsed in the current countdown, updated on each tick; onCancel reports it as
     * the achieved time.
     */
    private long curCount = 0;

    /**
     * Set in onPause and cleared in onResume; finish reads it to choose between a broadcast and
     * starting the share screen.
     */
    private boolean hasPasue = false;
    /**
     * Default target computed by reload; finish puts countTime back to it after every run.
     */
    private long maxScore = 15000;

    /**
     * Full target of the current run, set when a countdown starts. onFinish reports it as the
     * achieved time because the count reached zero.
     */
    public long totalDownTime = 0;
    private View animView;
    private Animation animation;

    /**
     * Messages 3, 4 and 7 all recompute the target. They reach this handler because initHandler
     * returns it for BaseFragment's UIEvent registration.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    reload();
                    break;
                case 4:
                    reload();
                    break;
                case 7:
                    reload();
                    break;
            }
        }
    };

    private boolean down = false;
    private float my, dy;
    /**
     * The "user_plan" preferences, opened in onCreateView; reload reads the plan count and time
     * from them and falls back to 0 and 20000 ms while they are null.
     */
    public SharedPreferences userPlanShared;
    public MainApplication mainApplication;

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    private void reload() {
        int full_count = 0;
        Long full_time = 20000L;
        // mainApplication must already be set, so onCreateView assigns it before its first reload
        // call.
        int today_count = (int) DataHelper.getTodayExceedRecord(mainApplication.user_plan_maxtime);
        if (userPlanShared != null) {
            full_count = userPlanShared.getInt("user_plan_maxcount", 0);
            full_time = userPlanShared.getLong("user_plan_maxtime", 20000);
        }
        // While today's count is below the planned count, the plan time is the target, and the
        // 15000 floor below is not applied.
        if (today_count < full_count) {
            maxScore = full_time;
        } else {
            ExerciseResult result = ExerciseIntensityUtil.getInstance().getExerciseResult();
            // Otherwise, if the intensity result has runs left for today, its time is the target;
            // else the best score is rounded with integer division. A best of 52000 gives 59500 /
            // 15000 = 3, so 45000; a best of 5000 gives 0, which the floor raises to 15000.
            if (result != null && result.getHasCount() < result.getToDayCount()) {
                maxScore = result.getToDayTime();
            } else {
                // round the best score to the nearest 15 seconds
                maxScore = (DataHelper.getMaxScore() + 7500) / 15000 * 15000;
            }

            if (maxScore < 15000) {
                maxScore = 15000;
            }
        }
        countTime = maxScore;

        // The target is updated even when no view exists yet, so a handler message that arrives
        // early still takes effect once the dial is drawn.
        if (canvas == null)
            return;
        canvas.setCurrentText(DateUtil.longToTimeMSs(countTime));
        canvas.invalidate();
    }

    /**
     * Sets the target directly, skipping reload's rules and its 15000 floor.
     */
    public void planReload(long time) {
        countTime = time;
        if (canvas == null)
            return;
        canvas.setCurrentText(DateUtil.longToTimeMSs(countTime));
        canvas.invalidate();
    }

    public static CountDownTimerFragment getInstance() {
        if (countDownTimerFragment == null) {
            countDownTimerFragment = new CountDownTimerFragment();
        }
        return countDownTimerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super registers mHandler with UIEvent here, which is how reload messages arrive.
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built only once, so this setup, including the first reload, runs on the
        // first call alone.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_count_down_timer, null);
            canvas = (CountTimerCanvas) mView.findViewById(R.id.canvas);
            canvas.setInWitchTimer(CountTimerCanvas.COUNT_DOWN_TIMER);

            userPlanShared = getActivity().getSharedPreferences("user_plan", Context.MODE_PRIVATE);
            mFlipImageView = (FlipImageView) mView.findViewById(R.id.btn);
            mFlipImageView.setOnClickListener(this);

            mView.setOnTouchListener(this);
            powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed, and ON_AFTER_RELEASE makes a
            // release restart the screen timeout, so the screen stays on a little longer.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Lock");
            // One release ends the hold, however often start, onResume and finish acquired it.
            mWakeLock.setReferenceCounted(false);
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.start_button);
            animView = mView.findViewById(R.id.img_start);
            animView.startAnimation(animation);
            if (mainApplication == null) {
                mainApplication = (MainApplication) getActivity().getApplication();
            }
            reload();
            // Registers this fragment as the service's listener after all views exist, since the
            // callbacks touch canvas, mFlipImageView and animView.
            CountTimerService.initCountDownTime(this);
            mView.findViewById(R.id.img_pk_friend).setOnClickListener(this);
            mNewView = mView.findViewById(R.id.has_new);
        }

        // A reused view may still sit in its previous container, and Android will not add a view
        // that already has a parent.
        ViewGroup group = (ViewGroup) mView.getParent();
        if (group != null) {
            group.removeView(mView);
        }

        mainApplication = (MainApplication) getActivity().getApplication();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        hasPasue = false;
        // The lock is held only while a countdown runs. Otherwise it is acquired and released at
        // once, so nothing stays held.
        if (CountTimerService.getInstance() != null
                && CountTimerService.getInstance().countDownIsRunning()) {
            mWakeLock.acquire();
        } else {
            mWakeLock.acquire();
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Static tap guard set by pressed and cleared by its timer; it is shared by every instance.
     */
    private static Boolean hasPressed = false;// 已经按过了
    private PowerManager powerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Target in milliseconds for the next or running countdown. Dragging keeps it between 15000
     * and 25200000, which is seven hours.
     */
    private long countTime = 15000;

    @Override
    public void onTick(long millisUntilFinished) {
        curCount = countTime - millisUntilFinished;
        // Shows the challenge text once elapsed whole seconds equal five sixths of the target. For
        // a 60000 ms target, 60000 * 5 / 6 / 1000 = 50, so this happens during the tick between
        // 50000 and 50999 ms elapsed.
        if (curCount / 1000 == (int) (countTime * 5 / 6 / 1000)) {
            canvas.setChallengeTextVisibility(true);
        }
        // The remaining share of a full circle: 15000 ms left of 60000 gives 90 degrees.
        float degree = millisUntilFinished * 360.0f / countTime;
        canvas.setCurrentChange(degree, DateUtil.longToTimeMSs(millisUntilFinished));
        canvas.invalidate();

    }

    @Override
    public void onFinish() {
        finish(totalDownTime);
    }

    private void finish(long totalDownTime) {

        // Every run is passed to PrizeControl, however short it was.
        PrizeControl.check(totalDownTime);

        // Runs under 10 seconds are neither saved nor shared; the user gets a dialog instead.
        if (totalDownTime >= 10000) {
            DataHelper.saveRecord(totalDownTime);
            // When the fragment was paused, the result goes out as a broadcast instead of an
            // activity started from here.
            if (hasPasue) {
                FinishBroadcastReceiver.sendBroadcast(getActivity(), totalDownTime, true, countTime);
            } else {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("grade", totalDownTime);
                intent.putExtra("challage", true);
                intent.putExtra("max_time", countTime);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_translate_top, R.anim.out_translate_top);
            }
        } else {
            new AlertDialog.Builder(getActivity()).setMessage("亲，还能再虚点儿吗？来条士力架吧！").setPositiveButton("再撑一次", null).show();
        }

        // start flipped the button at the beginning, so this flip restores it for the next run.
        mFlipImageView.toggleFlip();
        if (SettingHelper.getInstance(getActivity()).hasSoundTip()) {
            MediaPlayerHelper.playOnce(getActivity(), R.raw.end);
        }
        // Resets the dial to maxScore, which discards any target the user dragged to before the
        // run.
        canvas.setCurrentChange(0, DateUtil.longToTimeMSs(maxScore));
        countTime = maxScore;
        canvas.resetPaint();
        canvas.setBeginTextVisibility(true);
        canvas.setChallengeTextVisibility(false);
        canvas.invalidate();
        animView.setVisibility(View.VISIBLE);
        animView.startAnimation(animation);
        // Acquiring and then releasing leaves no hold, so the screen can time out after a run.
        mWakeLock.acquire();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onCancel() {
        // A stopped run counts only the time elapsed so far.
        finish(curCount);
    }

    @Override
    public void onPause() {
        super.onPause();
        hasPasue = true;
        // The lock is dropped while the screen is away; onResume takes it again only if a
        // countdown is still running.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CountTimerService.getInstance();
    }

    //滑屏部分
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the service runs, touches are consumed without changing the target.
        if (CountTimerService.getInstance() != null && CountTimerService.getInstance().isRunning()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dy = event.getY();
                down = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (down) {
                    my = event.getY();
                    // Each move of more than 20 px is one 15-second step, and dy moves to the
                    // current y. A single 45 px move event therefore gives one step, while a slow
                    // drag gives one step per 20 px; dragging down lowers the target and dragging
                    // up raises it.
                    if (my - dy > 20) {
                        maxTimeDec();
                        dy = my;
                    } else if (my - dy < -20) {
                        maxTimeAdd();
                        dy = my;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                down = false;
                break;
        }
        return true;
    }

    private void maxTimeAdd() {
        // The cap is checked before adding, so from 25185000 one step reaches 25200000 exactly and
        // further steps are ignored.
        if (countTime < 25200000L) {
            countTime += 15000;
            canvas.setCurrentChange(-1, DateUtil.longToTimeMSs(countTime));
            canvas.invalidate();
        }
    }

    private void maxTimeDec() {
        // The floor is 15000: from 30000 one step gives 15000, and further steps do nothing.
        if (countTime > 15000) {
            countTime -= 15000;
            canvas.setCurrentChange(-1, DateUtil.longToTimeMSs(countTime));
            canvas.invalidate();
        }
    }

    /**
     * Blocks further button taps for 500 ms. The flag is static, and a Timer thread clears it and
     * then ends.
     */
    private void pressed() {
        if (!hasPressed) {
            hasPressed = true;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    hasPressed = false;
                    timer.cancel();
                }
            }, 500);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn: {
                // Taps within 500 ms of the last accepted one are ignored.
                if (hasPressed) {
                    return;
                }
                pressed();
                // The same button stops a running countdown or starts a new one. The full target
                // is copied into totalDownTime before the start.
                if (CountTimerService.getInstance() != null && CountTimerService.getInstance().countDownIsRunning()) {
                    CountTimerService.stopCountDownTime();
                } else {
                    totalDownTime = countTime;
                    CountTimerService.startCountDownTime(totalDownTime);
                }
                break;
            }
            case R.id.img_pk_friend: {
                // PK needs login first and then a bound account per hasWxBing. Only then does it
                // open PKListWebView with a page address carrying the bound uid.
                if (!LoginManager.getInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (!LoginManager.getInstance().hasWxBing()) {
                    LogUtils.d("绑定用户信息");
                    startActivity(new Intent(getActivity(), WxBindActivity.class));
                } else {
                    String url = "http://forum.sample-host.example/plugin.php?id=plank_wechat:friendPk&uid="
                            + LoginManager.getInstance().getWxBingInfo().uid;
                    startActivity(new Intent(getActivity(), PKListWebView.class)
                            .putExtra("url", url));
                    LogUtils.d("已经绑定");
                }
            }
        }
    }

    @Override
    public void error(String tip) {
        // Errors reported by the service are shown as a toast.
        showToast(tip);
    }

    @Override
    public void start(long countTime) {
        // Keeps the running target in step with what the service is counting down, which onTick
        // and finish rely on.
        this.countTime = countTime;
        // A countdown resumed by TYPE_INIT_COUNT_DOWN was not started by onClick here.
        totalDownTime = countTime;
        // The lock stays held for the run until finish or onPause releases it.
        mWakeLock.acquire();
        mFlipImageView.toggleFlip();
        animView.clearAnimation();
        animView.setVisibility(View.GONE);
        if (SettingHelper.getInstance(getActivity()).hasSoundTip()) {
            MediaPlayerHelper.playOnce(getActivity(), R.raw.start);
        }
        canvas.showPaint();
        canvas.setBeginTextVisibility(false);
        UmengUtils.onEvent(getActivity(), "countdown");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
