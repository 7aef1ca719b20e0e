/*
 * Checks the timer service's rules, both called directly and through the pages. Run state is kept
 * in the "timer" preferences file: tests seed a run there before the service starts, then check
 * the service resumes, finishes or discards it and leaves the file empty. Events logs listener
 * callbacks as strings in order, so one assertion checks a whole sequence of starts, cancels,
 * finishes and error messages. The remaining tests cover challenge target selection and swipe
 * limits, the 7-hour count-up limit, a challenge that expired while the app was closed, and the
 * result tip for each grade band.
 */
package cn.bratania.sports.plank.timer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.ShareActivity;
import cn.bratania.sports.plank.fragment.CountDownTimerFragment;
import cn.bratania.sports.plank.fragment.CountTimerFragment;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.listener.CountDownTimerLinstener;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static cn.bratania.sports.plank.timer.TimerHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {

    private final TimerHost host = new TimerHost();

    @Before
    public void setUp() throws Exception {
        fresh();
        // Sound tips are turned off before every test.
        SettingHelper.getInstance(getApplication()).setSoundTip(false);
    }

    /**
     * onTick only keeps the latest value, so ticks never appear in the log and log assertions see
     * only state changes and error messages.
     */
    static class Events implements CountDownTimerLinstener {
        final List<String> log = new ArrayList<>();
        long last;

        public void start(long max) {
            log.add("start " + max);
        }

        public void onTick(long ms) {
            last = ms;
        }

        public void onFinish() {
            log.add("finish");
        }

        public void onCancel() {
            log.add("cancel");
        }

        public void error(String msg) {
            log.add(msg);
        }
    }

    private static SharedPreferences timer() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplication().getSharedPreferences("timer", 0);
    }

    @Test
    public void serviceStartStopAndResumeRules() throws Exception {
        Events up = new Events(), down = new Events();
        long now = System.currentTimeMillis();
        // Seeds a count-up run that started 5 s ago.
        timer().edit().putBoolean("count_start", true).putLong("count_start_time", now - 5000).commit();
        CountTimerService.initCountDownTime(down);
        CountTimerService.initCountTime(up);
        host.deliver();
        assertEquals("[]", down.log.toString());
        // With nothing seeded, the count-down init logs nothing; the count-up resumes and reports
        // its limit, 25200000 ms = 7 × 3600 × 1000, which is 7 hours.
        assertEquals("[start 25200000]", up.log.toString());
        idle(1000);
        // 5000 ms from the seeded start plus 1000 ms of idle gives a tick near 6000.
        assertTrue(up.last >= 6000 && up.last < 6100);
        // Initialising the running count-up again logs a second start and keeps it running;
        // stopping the idle count-down logs the first not-started message to down.
        CountTimerService.initCountTime(up);
        CountTimerService.stopCountDownTime();
        host.deliver();
        assertTrue(CountTimerService.getInstance().countIsRunning());
        // Both starts come while the count-up is running, so each listener gets an error string
        // instead of a new start.
        CountTimerService.startCountTime();
        CountTimerService.startCountDownTime(30000);
        host.deliver();
        assertEquals("挑战模式已经启动", up.log.get(2));
        assertEquals("计时模式已经启动", down.log.get(1));
        // The first stop logs cancel; the second finds the timer already stopped and logs the
        // not-started message.
        CountTimerService.stopCountTime();
        CountTimerService.stopCountTime();
        CountTimerService.stopCountDownTime();
        host.deliver();
        assertEquals("[start 25200000, start 25200000, 挑战模式已经启动, cancel, 尚未启动]", up.log.toString());
        assertEquals("[尚未启动, 计时模式已经启动, 尚未启动]", down.log.toString());
        // Stopping removes every key from the preferences file.
        assertTrue(timer().getAll().isEmpty());
        assertFalse(CountTimerService.getInstance().isRunning());
        long stoppedAt = up.last;
        idle(1000);
        // No ticks arrive after the stop.
        assertEquals(stoppedAt, up.last);

        // Seeds a start 1 ms past the 7-hour limit; init adds no log entry and clears the file, so
        // the stale run is dropped.
        timer().edit().putBoolean("count_start", true).putLong("count_start_time", now - 25200001L).commit();
        CountTimerService.initCountTime(up);
        host.deliver();
        assertEquals(5, up.log.size());
        assertTrue(timer().getAll().isEmpty());
        // A 60000 ms challenge started 20 s ago leaves 40000 ms to run.
        timer().edit().putBoolean("count_down_start", true).putLong("count_down_start_time", System.currentTimeMillis() - 20000)
                .putLong("count_down_max_time", 60000).commit();
        CountTimerService.initCountDownTime(down);
        host.deliver();
        CountTimerService.initCountDownTime(down);
        host.deliver();
        // The two inits add entries 3 and 4, and the second reports the saved 60000 target.
        assertEquals("start 60000", down.log.get(4));
        assertTrue(CountTimerService.getInstance().countDownIsRunning());
        idle(40000);
        // Idling the remaining 40000 ms adds only finish and empties the file.
        assertEquals("[finish]", down.log.subList(5, down.log.size()).toString());
        assertTrue(timer().getAll().isEmpty());
    }

    @Test
    public void challengeTargetSwipeAndStopRules() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        host.deliver();
        View page = CountDownTimerFragment.getInstance().getView();
        // With no records the challenge target is 15 s.
        assertEquals("00:15.00", shown(page, "timeTextChart"));
        // Neither a 10-pixel upward nor a 30-pixel downward swipe moves the 15 s target.
        swipe(page, 300, 290);
        swipe(page, 300, 330);
        assertEquals("00:15.00", shown(page, "timeTextChart"));
        DataHelper.saveRecord(52000);
        idle(0);
        // After a 52000 ms record is saved and the looper runs, the target becomes 45 s.
        assertEquals("00:45.00", shown(page, "timeTextChart"));
        ExerciseIntensityUtil.getInstance().save("majiaxian", System.currentTimeMillis());
        UIEvent.getInstance().notifications(7);
        idle(0);
        // A saved plan entry and event 7 make the target 60 s.
        assertEquals("01:00.00", shown(page, "timeTextChart"));
        getApplication().getSharedPreferences("user_plan", 0).edit()
                .putInt("user_plan_maxcount", 2).putLong("user_plan_maxtime", 50000).commit();
        UIEvent.getInstance().notifications(7);
        idle(0);
        assertEquals("00:50.00", shown(page, "timeTextChart"));
        CountDownTimerFragment.getInstance().planReload(25200000L);
        swipe(page, 300, 270);
        // 25200000 ms shows as 420 minutes, with no hours field.
        assertEquals("420:00.00", shown(page, "timeTextChart"));

        CountDownTimerFragment.getInstance().planReload(60000);
        click(page.findViewById(R.id.btn));
        host.deliver();
        idle(12000);
        Thread.sleep(600);
        click(page.findViewById(R.id.btn));
        host.deliver();
        Intent share = shadowOf(main).getNextStartedActivity();
        long grade = share.getLongExtra("grade", 0);
        // A 12 s run stopped by hand gives about 12000 ms; the band allows for timing slack.
        assertTrue(grade >= 11900 && grade <= 12100);
        assertEquals(60000, share.getLongExtra("max_time", 0));
        // The 52000 record and this run both fall on today, and this run is the list's first
        // entry.
        assertEquals(2, DataHelper.getOneDayScore(System.currentTimeMillis()).size());
        assertEquals(grade, DataHelper.getOneDayScore(System.currentTimeMillis()).get(0).getScore());

        click(page.findViewById(R.id.img_pk_friend));
        // While logged out, the friend-challenge button opens login.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // A count-up run that reaches the service's 7-hour limit ends like a stopped one: idle button, no wake lock.
    @Test
    public void countUpEndsAtItsLimit() throws Exception {
        // The seeded run is 1 s short of the 7-hour limit, so the 1100 ms idle below crosses it.
        timer().edit().putBoolean("count_start", true).putLong("count_start_time", System.currentTimeMillis() - 25199000L).commit();
        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        host.deliver();
        View btn = CountTimerFragment.getInstance().getView().findViewById(R.id.btn);
        assertTrue(btn.isSelected());
        idle(1100);
        // The limit is reached during the idle, and the run reports its grade as a stopped run
        // would.
        assertTrue(shadowOf(main).getNextStartedActivity().getLongExtra("grade", 0) >= 25198000L);
        assertFalse(btn.isSelected());
        assertFalse(((PowerManager.WakeLock) get(CountTimerFragment.getInstance(), "mWakeLock")).isHeld());
    }

    @Test
    public void challengeExpiredWhileClosedReportsItsEnd() throws Exception {
        // A 60000 ms challenge started 100 s ago has already passed its target when the app
        // launches.
        timer().edit().putBoolean("count_down_start", true).putLong("count_down_start_time", System.currentTimeMillis() - 100000)
                .putLong("count_down_max_time", 60000).commit();
        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        host.deliver();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The result is capped at the target, not the 100 s since the start, and it is stored as
        // the best score.
        assertEquals(60000, share.getLongExtra("grade", 0));
        assertEquals(60000, DataHelper.getMaxScore());
    }

    /**
     * Builds a result screen from the three extras and returns its tip text; max -1 is used for
     * runs that are not challenges.
     */
    private static String tip(long grade, boolean challenge, long max) {
        Intent i = new Intent(getApplication(), ShareActivity.class)
                .putExtra("grade", grade).putExtra("challage", challenge).putExtra("max_time", max);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
        return ((TextView) a.findViewById(R.id.tip)).getText().toString();
    }

    @Test
    public void resultGradeLevels() {
        long[] grades = {29999, 30000, 60000, 90000, 120000, 150000};
        String[] plain = {"刚刚热身，坚持才有效果。", "不错的开始，继续加油！", "核心力量正在变强！", "很厉害，已经超过大多数人了！", "太强了，腰腹如铁！", "平板支撑达人，无人能敌！"};
        for (int i = 0; i < grades.length; i++) {
            assertEquals(plain[i], tip(grades[i], false, -1));
            // A challenge that meets its target gets a success prefix with the formatted time,
            // then the band text with index at least 1: the 29999 run uses the second text here
            // but the first when plain.
            assertEquals("挑战" + cn.bratania.sports.plank.utils.DateUtil.longToTimeString(grades[i]) + "成功！" + plain[Math.max(i, 1)],
                    tip(grades[i], true, grades[i]));
        }
        // Two failed challenges: 20000 of 30000 and 40000 of 45000 each get their own failure
        // text.
        assertEquals("就差一点点，再坚持一下就成功了！", tip(20000, true, 30000));
        assertEquals("挑战失败，休息一下再来！", tip(40000, true, 45000));
    }
}
