/*
 * Exercises the older MainActivity screen, its plan tips, the older UserCenter and the feedback
 * conversation under Robolectric, in four tests. Several app singletons keep static state across
 * launches, so tests clear those fields by reflection through fresh and log out at the start and
 * end. launch builds a MainActivity and drains the main looper. tip, next and find then read what
 * a launch produced, and http calls the backend directly to seed a plan or fetch a page.
 */
package cn.bratania.sports.plank.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.Global;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.activitys.FeedBackActivity;
import cn.bratania.sports.plank.activitys.LocalWebView;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.activitys.PlanWebView;
import cn.bratania.sports.plank.activitys.RankActivity;
import cn.bratania.sports.plank.activitys.Setting;
import cn.bratania.sports.plank.activitys.UserCenter;
import cn.bratania.sports.plank.activitys.UserPostsList;
import cn.bratania.sports.plank.controllers.SharedPreferencesHelper;
import cn.bratania.sports.plank.controllers.TipConfigHelper;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.AvosHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import com.umeng.fb.ConversationActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderMainScreenTest {

    /** Job 4: the older main screen's pages, rank, more, the grade dialog on the fifth launch and back while a timer runs. */
    @Test
    public void mainScreenPagesRankMoreGradeAndBack() throws Exception {
        // Clears SharedPreferencesHelper's static single field so nothing is left over from an
        // earlier test.
        fresh(SharedPreferencesHelper.class, "single");
        LoginManager.getInstance().logout();
        // Launches one to four each end in destroy with no dialog; ShadowDialog.reset beforehand
        // keeps an earlier dialog from counting. The fifth launch shows the grade dialog, and its
        // item 1 (不好，我要吐槽) opens ConversationActivity.
        for (int i = 1; i < 5; i++) {
            ShadowDialog.reset();
            launch().destroy();
            assertTrue(ShadowDialog.getLatestDialog() == null);
        }
        MainActivity main = launch().get();
        AlertDialog grade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(grade.isShowing());
        assertEquals("不好，我要吐槽", grade.getListView().getAdapter().getItem(1));
        shadowOf(grade).clickOnItem(1);
        assertEquals(ConversationActivity.class.getName(), next(main));

        ViewPager pager = main.findViewById(R.id.pager);
        String[] titles = {"计时", "挑战", "统计", "社区"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        // Rank needs a login: signed out it opens LoginActivity, and after saveLoginStatus it
        // opens RankActivity.
        main.findViewById(R.id.rank).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
        LoginManager.getInstance().saveLoginStatus(user());
        main.findViewById(R.id.rank).performClick();
        assertEquals(RankActivity.class.getName(), next(main));
        main.findViewById(R.id.more).performClick();
        assertEquals(UserCenter.class.getName(), next(main));

        // Sound tips are turned off and a counting CountTimerService is started, so back is
        // pressed while a timer runs. The first press only toasts; the second moves the task to
        // the back.
        SettingHelper.getInstance(main).setSoundTip(false);
        Robolectric.buildService(CountTimerService.class, new Intent().putExtra("type", CountTimerService.TYPE_COUNT)).create().startCommand(0, 1);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("计时模式已启动，再按一次隐藏到后台", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // Clears MainActivity's static isExit and logs out so later tests don't start from the
        // state this test left.
        fresh(MainActivity.class, "isExit");
        LoginManager.getInstance().logout();
    }

    /** MainActivity's plan tips: first hint, three reminders a day, the server's plan when logged in, once a day, and the progress after a share. */
    @Test
    public void planTipBranches() throws Exception {
        backend.Backend.start();
        // Resets the three singletons that hold tip and plan state, then signs out. Signed out,
        // the first launch shows the first hint, the next three show the reminder, and the fifth
        // shows none, which tip reports as null.
        fresh(SharedPreferencesHelper.class, "single");
        fresh(TipConfigHelper.class, "single");
        fresh(ExerciseIntensityUtil.class, "mUtil");
        LoginManager.getInstance().logout();
        assertEquals("快去右上角定制plank训练计划", tip(launch()));
        for (int i = 0; i < 3; i++) {
            assertEquals("您还没加入Plank训练计划，快来试试!", tip(launch()));
        }
        assertEquals(null, tip(launch()));

        PlankUser user = user();
        // Registers a random QQ user through AvosHelper and waits until LoginManager reports a
        // login.
        AvosHelper.putUserInfo(user, new android.os.Handler(Looper.getMainLooper()));
        Waits.until(() -> LoginManager.getInstance().isLogin());
        // start is seconds since the epoch minus 17 days (ONE_DAY divided by 1000 to match
        // seconds), so the majiaxian plan began 17 days ago and the tip names day 18:
        // 第18天任务:5组各4分钟. A second launch the same day shows no tip.
        long day = DateUtil.ONE_DAY, start = System.currentTimeMillis() / 1000 - 17 * day / 1000;
        http("http://forum.sportsapp.example/index.php?m=plank&c=21days&a=setplan", "openid=" + user.getOpenId() + "&start=" + start + "&type=majiaxian");
        ActivityController<MainActivity> planned = launch();
        // The server plan arrives asynchronously, so the tip is read only once
        // ExerciseIntensityUtil holds the majiaxian type.
        Waits.until(() -> ExerciseIntensityUtil.TYPE_MAJIAXIAN.equals(ExerciseIntensityUtil.getInstance().getType()));
        assertEquals("第18天任务:5组各4分钟", tip(planned));
        assertEquals(null, tip(launch()));

        // After notifications(5) and a drained looper, the still-open planned screen shows the
        // sets done and 5 minus done left. For example, done 1 gives 您已经完成1组任务，还剩4组各4分钟.
        UIEvent.getInstance().notifications(5);
        shadowOf(Looper.getMainLooper()).idle();
        int done = ExerciseIntensityUtil.getInstance().getExerciseResult().getHasCount();
        assertEquals("您已经完成" + done + "组任务，还剩" + (5 - done) + "组各4分钟", tip(planned));
        planned.destroy();
        LoginManager.getInstance().logout();
    }

    /** Job 5: the older user centre's header, login, pages, prize page with its share extras, feedback and settings. */
    @Test
    public void userCenterEntries() throws Exception {
        backend.Backend.start();
        // Signed out, the header, posts and prize entries each open LoginActivity.
        LoginManager.getInstance().logout();
        UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
        for (int id : new int[]{R.id.user_center_head_layout, R.id.user_center_menu_posts, R.id.user_center_menu_prize}) {
            center.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), next(center));
        }
        PlankUser user = user();
        LoginManager.getInstance().saveLoginStatus(user);
        // A new UserCenter is built after saving the login, so its header shows the user's name.
        center = Robolectric.buildActivity(UserCenter.class).setup().get();
        assertEquals(user.getName(), ((TextView) center.findViewById(R.id.user_center_nickname)).getText().toString());
        center.findViewById(R.id.user_center_menu_posts).performClick();
        assertEquals(UserPostsList.class.getName(), next(center));
        // The video and about entries pass their page address as the url extra.
        center.findViewById(R.id.user_center_menu_video).performClick();
        assertEquals("https://api.app.example/Plank/About/video", shadowOf(center).getNextStartedActivity().getStringExtra("url"));
        center.findViewById(R.id.user_center_menu_about).performClick();
        assertEquals("https://api.app.example/Plank/About/about", shadowOf(center).getNextStartedActivity().getStringExtra("url"));
        // The plan entry opens PlanWebView with the user's openid at the end of its url.
        center.findViewById(R.id.user_center_menu_plan).performClick();
        Intent plan = shadowOf(center).getNextStartedActivity();
        assertEquals(PlanWebView.class.getName(), plan.getComponent().getClassName());
        assertTrue(plan.getStringExtra("url").endsWith("openid=" + user.getOpenId()));

        // The prize entry opens LocalWebView on the getRecord page for this openid and carries a
        // separate shareUrl for the weixin action. Fetching the page for a new user shows 已完成 0 次,
        // and a LocalWebView built from that intent shows its share button.
        center.findViewById(R.id.user_center_menu_prize).performClick();
        Intent prize = shadowOf(center).getNextStartedActivity();
        assertEquals(LocalWebView.class.getName(), prize.getComponent().getClassName());
        assertTrue(prize.getStringExtra("url").startsWith(Global.PRIZE_HOST + "/index.php?m=PlankApi&a=getRecord&uid=" + user.getOpenId()));
        assertTrue(http(prize.getStringExtra("url"), null).contains("已完成 0 次"));
        assertEquals(Global.PRIZE_HOST + "/index.php?m=PlankApi&a=weixin&uid=" + user.getOpenId(), prize.getStringExtra("shareUrl"));
        LocalWebView page = Robolectric.buildActivity(LocalWebView.class, prize).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_btn).getVisibility());

        center.findViewById(R.id.user_center_menu_suggest).performClick();
        assertEquals(ConversationActivity.class.getName(), next(center));
        center.findViewById(R.id.user_center_menu_setting).performClick();
        assertEquals(Setting.class.getName(), next(center));
        // The return button finishes the centre; logout leaves no signed-in user for later tests.
        center.findViewById(R.id.returnBtn).performClick();
        assertTrue(center.isFinishing());
        LoginManager.getInstance().logout();
    }

    /** Job 6: the feedback entries open the stand-in conversation, where a typed message is kept and shown again. */
    @Test
    public void feedbackKeepsTypedMessage() {
        // FeedBackActivity finishes at once and forwards to ConversationActivity. The first
        // EditText and first Button found depth-first are the input and the send button. Sending
        // clears the input, and a new conversation built from the same intent shows the message in
        // its first TextView.
        Activity entry = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        Intent open = shadowOf(entry).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        Activity talk = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        android.widget.EditText input = find(talk.getWindow().getDecorView(), android.widget.EditText.class);
        input.setText("计时太短了");
        find(talk.getWindow().getDecorView(), android.widget.Button.class).performClick();
        assertEquals("", input.getText().toString());
        Activity again = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        assertTrue(find(again.getWindow().getDecorView(), TextView.class).getText().toString().contains("计时太短了"));
    }

    /**
     * Builds and sets up a MainActivity, then drains the main looper so work it posts, such as the
     * tip or the grade dialog, is done before the caller checks.
     */
    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Returns the tip text when the tip container is visible and null otherwise, so a hidden tip
     * is told apart from an empty one.
     */
    private static String tip(ActivityController<MainActivity> c) {
        View box = c.get().findViewById(R.id.tip_view_ly);
        return box.getVisibility() == View.VISIBLE ? ((TextView) c.get().findViewById(R.id.tip_view)).getText().toString() : null;
    }

    /**
     * Class name of the next started activity. getNextStartedActivity gives null when none was
     * started, so this then throws NullPointerException.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a QQ user whose openId is a random 32-character hex string from a UUID without
     * dashes. The uid and head are empty, and the name is 测试 plus the openId's first four
     * characters, so each call gets a new identity.
     */
    private static PlankUser user() {
        PlankUser u = new PlankUser();
        String id = UUID.randomUUID().toString().replace("-", "");
        u.setType(PlankUser.USER_TYPE_QQ);
        u.setOpenId(id);
        u.setUid("");
        u.setName("测试" + id.substring(0, 4));
        u.setHeadUrl("");
        return u;
    }

    /**
     * Sets a static field, private or not, to FALSE when its declared type is the Boolean wrapper
     * and to null otherwise. set(null, ...) works only on static fields.
     */
    private static void fresh(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == Boolean.class ? Boolean.FALSE : null);
    }

    /**
     * Depth-first, pre-order search starting at v itself: returns v when it is a T, otherwise the
     * first match among its children in index order, or null when the tree has none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends form as a UTF-8 body when given (setDoOutput makes HttpURLConnection use POST) and a
     * plain GET otherwise, then reads the whole reply, since the \A delimiter makes one token of
     * the stream. An empty body makes Scanner.next throw NoSuchElementException, and an error
     * status makes getInputStream throw IOException.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
