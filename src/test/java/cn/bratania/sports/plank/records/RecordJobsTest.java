/*
 * Robolectric tests of the records tab and app launch. Each test seeds local records through
 * DataHelper or the backend, opens MainTabActivity and checks what the screen shows: best and
 * total time, the daily list, the delete flow, chart switching, the share dialog and a chart tap.
 * Other tests cover the server's best and total after a phone login, a prize post after a run of
 * over a minute, and the grade dialog on the fifth launch. The record() and phoneLogin() helpers
 * are static so RecordRulesTest can reuse them.
 */
package cn.bratania.sports.plank.records;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.fragment.CountTimerFragment;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.timer.TimerHost;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DialogHelper;
import com.umeng.fb.ConversationActivity;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static cn.bratania.sports.plank.timer.TimerHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    @Before
    public void setUp() throws Exception {
        // fresh() comes from the TimerHost static import and runs before each test, so every test
        // starts from the state it sets up.
        fresh();
    }

    /**
     * Stores one record and returns that same instance, so a caller can later pass it to
     * DataHelper.removeRecord. The date comes from DateUtil.getDate(time), so the record falls on
     * the day that contains time.
     */
    static RecordInfo record(long time, long score, int status) {
        RecordInfo r = new RecordInfo();
        r.setDate(DateUtil.getDate(time));
        r.setTime(time);
        r.setScore(score);
        r.setStatus(status);
        // Every seeded row carries ACTION_UPLOAD; the status argument alone decides whether it
        // counts as synced (STATUS_YES) or pending (STATUS_NO).
        r.setAction(DataHelper.ACTION_UPLOAD);
        DataHelper.saveRecord(r);
        return r;
    }

    @Test
    public void recordsScreenChartsListsDeletesAndShares() throws Exception {
        // Seeds one record from yesterday and three from today at +1, +2 and +3 seconds, so
        // today's list holds three rows and the yesterday row only shows in the overall best and
        // total.
        long day = DateUtil.getCurDate();
        record(day - DateUtil.ONE_DAY, 50000, DataHelper.STATUS_YES);
        record(day + 1000, 20000, DataHelper.STATUS_NO);
        record(day + 2000, 90000, DataHelper.STATUS_YES);
        record(day + 3000, 30000, DataHelper.STATUS_NO);
        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Switches to the records tab; click, frame, idle and get all come from the TimerHost
        // static import.
        click(main.findViewById(R.id.second));
        // Best time is the largest score: 90000 ms prints as 01:30.00.
        assertEquals("01:30.00", ((TextView) main.findViewById(R.id.high_score)).getText().toString());
        // Total is the sum of all four records: 50000 + 20000 + 90000 + 30000 = 190000 ms, which
        // prints as 3 minutes 10 seconds.
        assertEquals("03分10秒", ((TextView) main.findViewById(R.id.total_time)).getText().toString());
        final ListView list = main.findViewById(R.id.daily_record_list);
        // The list fills after frames run, so the test advances frames until it holds today's
        // three rows.
        Waits.until(() -> { frame(main); return list.getAdapter().getCount() == 3; });
        ListAdapter a = list.getAdapter();
        // Rows run latest first: row 0 is the +3000 record (30000 ms), row 1 is the +2000 record
        // (90000 ms).
        assertEquals("00:30.00", ((TextView) a.getView(0, null, list).findViewById(R.id.daily_record_item_grade)).getText().toString());
        assertEquals("01:30.00", ((TextView) a.getView(1, null, list).findViewById(R.id.daily_record_item_grade)).getText().toString());
        // The overall best (row 1) carries the new-record icon.
        assertEquals(R.drawable.icon_timer_new_record, shadowOf(((android.widget.ImageView) a.getView(1, null, list)
                .findViewById(R.id.daily_record_item_icon)).getDrawable()).getCreatedFromResId());
        // Today's total is 20000 + 90000 + 30000 = 140000 ms, which prints as 02:20.00.
        assertEquals("02:20.00", ((TextView) main.findViewById(R.id.daily_record_time)).getText().toString());
        // Tapping a row reveals its delete button; the row view is then fetched again to read the
        // updated state.
        click(a.getView(1, null, list).findViewById(R.id.daily_record_item));
        View row = a.getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.daily_record_item_delete).getVisibility());
        click(row.findViewById(R.id.daily_record_item_delete));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除吗?", shadowOf(ask).getMessage().toString());
        // Confirming the dialog removes the 90000 row, which leaves two rows and makes yesterday's
        // 50000 the overall best.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, a.getCount());
        assertEquals(50000, DataHelper.getMaxScore());
        // The tab fragment registered under tag "1" owns the two chart child fragments.
        Fragment records = main.getSupportFragmentManager().findFragmentByTag("1");
        main.findViewById(R.id.per_day_max_score_text).performClick();
        // Runs the child show/hide from the click now, so the hidden flags read below are up to
        // date.
        records.getChildFragmentManager().executePendingTransactions();
        frame(main);
        List<Fragment> charts = records.getChildFragmentManager().getFragments();
        assertEquals(2, charts.size());
        assertTrue(charts.get(0).isHidden());
        assertFalse(charts.get(1).isHidden());
        // The share button opens a dialog titled "分享到".
        click(main.findViewById(R.id.share_btn));
        assertEquals("分享到", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        View chart = charts.get(1).getView().findViewById(R.id.scoreChatView);
        // The chart must have built its "pcs" field before a touch can be mapped to a day.
        Waits.until(() -> get(chart, "pcs") != null);
        // Touches the chart at 28.5 times its "hd" field across and half its "bottom" field down;
        // the assertions below show this picks yesterday.
        float x = (Float) get(chart, "hd") * 28.5f, y = (Float) get(chart, "bottom") / 2;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // idle(0) runs the queued work from the touch before the list is read.
        idle(0);
        // The list now shows yesterday's single record, and the day total reads 50000 ms as
        // 00:50.00.
        assertEquals(1, a.getCount());
        assertEquals("00:50.00", ((TextView) main.findViewById(R.id.daily_record_time)).getText().toString());
    }

    /**
     * Logs in through the backend's verify-code flow. It polls until the backend holds a code for
     * the phone, then polls until LoginManager reports a login, and returns the server-side uid.
     */
    static String phoneLogin(String phone) throws Exception {
        backend.Backend.start();
        Context c = getApplication();
        PlankApiHelper.sendVerifyCode(c, phone, new Done<String>());
        Waits.until(() -> backend.Backend.lastCode(phone) != null);
        PlankApiHelper.login(c, phone, backend.Backend.lastCode(phone), new Done<String>());
        Waits.until(() -> LoginManager.getInstance().isLogin());
        return LoginManager.getInstance().getCurUserInfo().uid;
    }

    /**
     * Test listener: success sets done, and the test polls on that flag.
     */
    static class Done<T> implements OnTaskListener<T> {
        boolean done;

        public void success(T t) {
            done = true;
        }

        /**
         * Any API error becomes an AssertionError that carries the error object.
         */
        public void error(Object o) {
            throw new AssertionError(o);
        }
    }

    @Test
    public void recordsShowServerBestAndTotalWhenLoggedIn() throws Exception {
        // Stores a 123000 ms run on the server, then keeps a 5000 ms run only locally with status
        // 0.
        String uid = phoneLogin("13900000301");
        Done<Integer> up = new Done<>();
        RecordInfo onServer = new RecordInfo();
        onServer.setTime(System.currentTimeMillis());
        onServer.setScore(123000);
        PlankApiHelper.upLoadRecord(getApplication(), onServer, uid, up);
        Waits.until(() -> up.done);
        record(System.currentTimeMillis(), 5000, 0);
        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(main.findViewById(R.id.second));
        TextView best = main.findViewById(R.id.high_score), total = main.findViewById(R.id.total_time);
        // The screen shows the server's figures: 123000 ms is 02:03.00 as best and 123 seconds as
        // the total. The local 5000 ms run is not added in.
        Waits.until(() -> best.getText().toString().equals("02:03.00") && total.getText().toString().equals("02分03秒"));
    }

    @Test
    public void minuteRunPostsPrizeRecord() throws Exception {
        backend.Backend.start();
        PlankUser user = new PlankUser();
        user.setUid("30501");
        user.setOpenId("prize-openid-305");
        LoginManager.getInstance().saveLoginStatus(user);
        // Sound tips are switched off before the timer runs.
        SettingHelper.getInstance(getApplication()).setSoundTip(false);
        TimerHost host = new TimerHost();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        host.deliver();
        View btn = CountTimerFragment.getInstance().getView().findViewById(R.id.btn);
        click(btn);
        host.deliver();
        // Advances the clock 61 seconds, past one minute, and gives background work 600 ms before
        // the second click stops the run.
        idle(61000);
        Thread.sleep(600);
        click(btn);
        host.deliver();
        // Exactly one prize record must reach the backend for the user's openid.
        Waits.until(() -> backend.Backend.prizeCount("prize-openid-305") == 1);
    }

    @Test
    public void gradeDialogOnFifthLaunch() throws Exception {
        Application app = getApplication();
        // A stored launch_count of 4 makes this setup the fifth launch, the one that shows the
        // grade dialog.
        app.getSharedPreferences("app_config", 0).edit().putInt("launch_count", 4).commit();
        // With activity checking on, starting an intent that no activity resolves throws. Item 0
        // (rating in a market) then ends in the "no market" toast.
        shadowOf(app).checkActivities(true);
        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AlertDialog grade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("我要评分", shadowOf(grade).getTitle().toString());
        shadowOf(grade).clickOnItem(0);
        assertEquals("手机没有应用市场，没办法给好评。", ShadowToast.getTextOfLatestToast());
        DialogHelper.showGradeDialog(main);
        // Item 1 of the grade dialog opens ConversationActivity.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(ConversationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A further launch must not show the grade dialog again.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
