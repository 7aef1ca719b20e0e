/*
 * Robolectric tests of the main tab activity, the user centre and the developer tools. Each test
 * starts the backend and begins logged out. The helpers drain the looper and return the fragment
 * in the tab container, count threads running user-centre inner classes, click a view and report
 * the activity it started, store a logged-in user, and open a Flutter intent to read the route it
 * shows. Tests walk a screen, click its views and compare the started intents, toasts, clipboard
 * text and fragments with fixed values.
 */
package cn.bratania.sports.plank.user;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.Pages;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.activitys.Setting;
import cn.bratania.sports.plank.debug.DevEntranceManager;
import cn.bratania.sports.plank.debug.DevUtilsActivity;
import cn.bratania.sports.plank.flutter.MFlutterActivity;
import cn.bratania.sports.plank.fragment.HomeCountTimeFragment;
import cn.bratania.sports.plank.fragment.MyRecordsFragment;
import cn.bratania.sports.plank.fragment.UserCenterFragment;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainUserDevJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.Backend.start();
        LoginManager.getInstance().logout();
    }

    private static Fragment current(MainTabActivity a) {
        // Pending fragment transactions commit only when the looper runs, so the lookup would
        // otherwise see the previous tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    // Live threads running the user centre's refresh looper.
    private static long refreshThreads() {
        // A snapshot of all live threads: a thread counts if any frame's class name starts with
        // UserCenterFragment's name plus "$", which covers its nested and anonymous classes.
        return Thread.getAllStackTraces().values().stream().filter(s -> java.util.Arrays.stream(s)
                .anyMatch(f -> f.getClassName().startsWith(UserCenterFragment.class.getName() + "$"))).count();
    }

    private static String opened(Activity a, View v) {
        v.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The short class name is relative to the package, as in ".activitys.Setting", and a
        // missing url extra prints as "null"; if no activity was started, i is null and this
        // throws.
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("url");
    }

    private static void login(String uid, String name, String head) {
        PlankUser u = new PlankUser();
        u.setUid(uid);
        u.setName(name);
        u.setHeadUrl(head);
        LoginManager.getInstance().saveLoginStatus(u);
    }

    private static String route(Intent open) {
        assertEquals(MFlutterActivity.class.getName(), open.getComponent().getClassName());
        Activity f = Robolectric.buildActivity(MFlutterActivity.class, open).setup().get();
        // The route is read from the first child of the content view, which must be a TextView.
        return ((TextView) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    // Job 2: the radio buttons switch the tabs, push is registered, a push intent is parsed, back twice quits.
    @Test
    public void mainTabsSwitchRegisterPushAndQuitOnSecondBack() {
        // A push payload with showtype 1; the second activity below gets showtype 2, and both open
        // on the home tab.
        Intent push = new Intent(app, MainTabActivity.class).putExtra("messageCustomContent", "{\"showtype\":1,\"tweetid\":\"7\",\"index\":0}");
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class, push).setup().get();
        assertTrue(current(a) instanceof HomeCountTimeFragment);
        Intent other = new Intent(push).putExtra("messageCustomContent", "{\"showtype\":2}");
        assertTrue(current(Robolectric.buildActivity(MainTabActivity.class, other).setup().get()) instanceof HomeCountTimeFragment);
        a.findViewById(R.id.second).performClick();
        assertTrue(current(a) instanceof MyRecordsFragment);
        a.findViewById(R.id.third).performClick();
        assertTrue(current(a) instanceof UserCenterFragment);
        assertTrue(app.getSharedPreferences("xg_push_standin", 0).getBoolean("registered", false));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, shows the exit toast and leaves the activity running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        SecurityManager keep = System.getSecurityManager();
        // checkExit turns the exit call into a SecurityException the test can catch; the empty
        // checkPermission lets the manager be installed and later restored.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) { throw new SecurityException("exit"); }
            public void checkPermission(java.security.Permission p) { }
        });
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            // The activity is already finishing when the exit call is made.
            assertTrue(a.isFinishing());
        } finally {
            System.setSecurityManager(keep);
        }
    }

    // Job 6: header 登录 opens phone login, or when logged in the Flutter profile; the menu rows and the QQ group row.
    @Test
    public void userCenterHeaderAndMenu() throws Exception {
        long before = refreshThreads();
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity a = c.get();
        a.findViewById(R.id.third).performClick();
        current(a);
        a.findViewById(R.id.first).performClick();
        a.findViewById(R.id.third).performClick();
        current(a);
        Thread.sleep(300);
        // Leaving the user centre and returning adds exactly one refresh thread, not two; the 300
        // ms sleep gives it time to start.
        assertEquals(before + 1, refreshThreads());
        TextView name = a.findViewById(R.id.user_center_nickname);
        assertEquals("登录", name.getText().toString());
        assertEquals(".activitys.PhoneLoginActivity null", opened(a, a.findViewById(R.id.user_center_head_layout)));
        assertEquals(".activitys.Setting null", opened(a, a.findViewById(R.id.user_center_menu_setting)));
        assertEquals(".activitys.LocalWebView https://api.sample.example/Plank/About/about", opened(a, a.findViewById(R.id.user_center_menu_about)));
        assertEquals(".activitys.LocalWebView https://api.sample.example/Plank/About/video", opened(a, a.findViewById(R.id.user_center_menu_video)));
        assertEquals("关于Plank", Pages.title("https://api.sample.example/Plank/About/about"));
        assertEquals("Plank教学视频", Pages.title("https://api.sample.example/Plank/About/video"));
        assertEquals(".activitys.FeedBackActivity null", opened(a, a.findViewById(R.id.user_center_menu_suggest)));
        a.findViewById(R.id.qqun_click).performClick();
        assertEquals("QQ群号已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The group row copies the group number as plain text.
        assertEquals("100000001", clip.getPrimaryClip().getItemAt(0).getText().toString());

        login("40006", "Tom", "h");
        // Pausing and resuming makes the page pick up the new login; Waits.until polls until the
        // name appears.
        c.pause().resume();
        Waits.until(() -> "Tom".equals(name.getText().toString()));
        a.findViewById(R.id.user_center_head_layout).performClick();
        // When logged in, the header opens the Flutter profile with the user's name and head URL
        // in the query.
        assertEquals("/userInfo?name=Tom&headUrl=h", route(shadowOf(a).getNextStartedActivity()));
    }

    // Job 9: the dev list's three rows open the Flutter stand-in on their routes; this release build adds no floating entrance.
    @Test
    public void devToolsOpenFlutterRoutes() {
        login("40009", "Ann", "hd");
        DevUtilsActivity d = Robolectric.buildActivity(DevUtilsActivity.class).setup().get();
        RecyclerView list = d.findViewById(R.id.recyclerView);
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000x2000 layout gives the list room to
        // create its rows as children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String[] routes = {"/lake", "/randomWords", "/userInfo?name=Ann&headUrl=hd"};
        String[] titles = {"flutter lake", "randomWords", "userInfo"};
        for (int i = 0; i < 3; i++) {
            TextView row = (TextView) list.getChildAt(i);
            assertEquals(titles[i], row.getText().toString());
            row.performClick();
            // Each row opens its own route; the third carries the logged-in user's name and head
            // URL.
            assertEquals(routes[i], route(shadowOf(d).getNextStartedActivity()));
        }
        DevEntranceManager.INSTANCE.addFloatEntrance();
        Activity later = Robolectric.buildActivity(Setting.class).setup().get();
        // After addFloatEntrance, an activity created later has no view tagged dev_entrance.
        assertNull(later.findViewById(android.R.id.content).findViewWithTag("dev_entrance"));
    }
}
