/*
 * End-to-end runs of the timer pages under Robolectric. Each test resets the app's static
 * instances, builds MainTabActivity or ShareActivity, and drives the timer service through
 * TimerHost: deliver after each press or call that may start it, and idle to move the looper
 * clock. The tests cover a recorded and shared count-up run, a too-short run that is rejected
 * followed by a run stopped while paused, a challenge run to its target, a plan tip surviving app
 * close, and the result screen's texts, sharing and closing.
 */
package cn.bratania.sports.plank.timer;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.RankActivity;
import cn.bratania.sports.plank.activitys.ShareActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.fragment.CountDownTimerFragment;
import cn.bratania.sports.plank.fragment.CountTimerFragment;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static cn.bratania.sports.plank.timer.TimerHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerJobsTest {

    /**
     * JUnit makes a new test object for each test method, so the service controller is never
     * shared between tests.
     */
    private final TimerHost host = new TimerHost();

    @Before
    public void setUp() throws Exception {
        // Static instances left by an earlier test would otherwise be reused.
        fresh();
    }

    @Test
    public void countUpTimerRunsShowsAndStores() throws Exception {
        SettingHelper.getInstance(getApplication()).setSoundTip(false);
        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Runs any service starts queued while the activity was set up.
        host.deliver();
        click(main.findViewById(R.id.rank));
        assertEquals(RankActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View page = CountTimerFragment.getInstance().getView();
        click(page.findViewById(R.id.btn));
        host.deliver();
        idle(12340);
        // After 12340 ms of looper time the clock reads 00:12 and some hundredths.
        assertTrue(shown(page, "timeTextChart").startsWith("00:12."));
        assertEquals("正在创造新纪录", shown(page, "recordTextChart"));
        // The run has now idled 72340 ms in total, and the calorie label and the second coke icon
        // follow that duration.
        idle(60000);
        assertEquals("10大卡", ((TextView) page.findViewById(R.id.cur_coke_count)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.coke2).getVisibility());
        Thread.sleep(600);
        click(page.findViewById(R.id.btn));
        host.deliver();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // A lower bound only: 72340 is the sum of the two idles, and the sleeps and the test's own
        // time may add to it.
        assertTrue(share.getLongExtra("grade", 0) >= 72340);
        assertEquals(share.getLongExtra("grade", 0), DataHelper.getMaxScore());
        // Stopping the run must release the wake lock the page took.
        assertFalse(((PowerManager.WakeLock) get(CountTimerFragment.getInstance(), "mWakeLock")).isHeld());
    }

    @Test
    public void countUpShortRunAndPausedRun() throws Exception {
        SettingHelper.getInstance(getApplication()).setSoundTip(false);
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        host.deliver();
        View btn = CountTimerFragment.getInstance().getView().findViewById(R.id.btn);
        click(btn);
        host.deliver();
        idle(5000);
        Thread.sleep(600);
        click(btn);
        host.deliver();
        // Stopping after 5 s gives this dialog, stores no score and starts no result screen.
        assertEquals("亲，还能再虚点儿吗？来条士力架吧！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(0, DataHelper.getMaxScore());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        Thread.sleep(600);
        // Starts again and, after 11 s, pauses the activity before stopping the service directly,
        // so the result arrives while the page is paused.
        click(btn);
        host.deliver();
        idle(11000);
        c.pause();
        CountTimerService.stopCountTime();
        host.deliver();
        idle(0);
        // While paused, the result screen is started from the application, not from the main
        // activity.
        Intent share = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(DataHelper.getMaxScore(), share.getLongExtra("grade", 0));
        KeyguardManager km = (KeyguardManager) getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(shadowOf(km.newKeyguardLock("check")).isEnabled());
        // The result screen built from that intent adds FLAG_SHOW_WHEN_LOCKED to its window.
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertTrue((shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }

    @Test
    public void challengeRunsToItsTarget() throws Exception {
        SettingHelper.getInstance(getApplication()).setSoundTip(false);
        DataHelper.saveRecord(37000);
        MainApplication.fromPlanWebView = true;
        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        host.deliver();
        ViewPager pager = main.findViewById(R.id.pager);
        // With fromPlanWebView set, the main pager opens on page 1.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Event 6 brings the pager back to page 1 after it was moved to page 0.
        UIEvent.getInstance().notifications(6);
        idle(0);
        assertEquals(1, pager.getCurrentItem());
        View page = CountDownTimerFragment.getInstance().getView();
        assertEquals("00:30.00", shown(page, "timeTextChart"));
        // A 30-pixel upward swipe raises the target from 30 s to 45 s.
        swipe(page, 300, 270);
        assertEquals("00:45.00", shown(page, "timeTextChart"));
        click(page.findViewById(R.id.btn));
        host.deliver();
        idle(20000);
        // This second swipe happens during the run; the final grade and max_time of 45000 show it
        // left the target unchanged.
        swipe(page, 300, 270);
        // 20000 + 26000 = 46000 ms passes the 45000 target, so the run has ended and the result
        // screen has opened.
        idle(26000);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // "challage" is the extra's key exactly as spelled.
        assertTrue(share.getBooleanExtra("challage", false));
        assertEquals(45000, share.getLongExtra("grade", 0));
        assertEquals(45000, share.getLongExtra("max_time", 0));
        assertEquals(45000, DataHelper.getMaxScore());
        assertFalse(((PowerManager.WakeLock) get(CountDownTimerFragment.getInstance(), "mWakeLock")).isHeld());
    }

    // Closing the result screen shows the day's plan tip on the timer page; closing the app before it hides is no crash.
    @Test
    public void planTipAfterAResultOutlivesTheApp() throws Exception {
        ExerciseIntensityUtil.getInstance().save(ExerciseIntensityUtil.TYPE_SHOUSHEN, System.currentTimeMillis());
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        host.deliver();
        // Event 5 shows the plan tip, since a plan entry was saved for today.
        UIEvent.getInstance().notifications(5);
        idle(0);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.tip_view_ly).getVisibility());
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler catches exceptions on any thread without a handler of its own; the
        // old one is restored in finally so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            c.pause().stop().destroy();
            // 4.5 s of real time lets delayed work on other threads run after the activity is
            // destroyed.
            Thread.sleep(4500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void resultScreenShowsSharesAndCloses() throws Exception {
        ExerciseIntensityUtil.getInstance().save(ExerciseIntensityUtil.TYPE_SHOUSHEN, System.currentTimeMillis());
        DataHelper.saveRecord(21000);
        DataHelper.saveRecord(25000);
        // The 75000 ms record is the best of the three and equals the grade shown, so the
        // high-score line reads 01:15.00.
        DataHelper.saveRecord(75000);
        final List<Integer> events = new ArrayList<>();
        // Records every message code UIEvent sends, so the assertion at the end can see event 5.
        UIEvent.getInstance().register(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what);
            }
        });
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
                new Intent(getApplication(), ShareActivity.class).putExtra("grade", 75000L)).setup().get();
        assertEquals("01:15.00", ((TextView) a.findViewById(R.id.timer)).getText().toString());
        assertEquals("哇哦，今天的训练计划完成了。", ((TextView) a.findViewById(R.id.tip)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.star).getVisibility());
        assertEquals("消耗热量12大卡 ≈ 0.08罐可乐", ((TextView) a.findViewById(R.id.calorie_tip)).getText().toString());
        assertEquals("最好成绩 01:15.00", ((TextView) a.findViewById(R.id.high_score)).getText().toString());
        click(a.findViewById(R.id.share_btn));
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("分享到", shadowOf(board).getTitle().toString());
        // Picks the first share target; the toast and the controller's target URL, which carries
        // the 75000 grade, follow from it.
        shadowOf(board).clickOnItem(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("https://api.app.example/Plank/share/0/75000?from=android", ShareControl.getInstance().getController().targetUrl);
        click(a.findViewById(R.id.cancel_btn));
        // Closing finishes the activity and sends event 5, the event that shows the plan tip on
        // the timer page.
        assertTrue(a.isFinishing());
        assertTrue(events.contains(5));
    }
}
