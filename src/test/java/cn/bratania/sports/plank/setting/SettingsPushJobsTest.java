/*
 * Tests the Setting screen's switches, pages and logout, PushHelper's register and unregister
 * branches, how a pushed text message becomes a notification, and XGPushHelper.parseXGPush. Users
 * are saved only in LoginManager, with no backend. Push state is read back from the "registered"
 * and "account" keys of the xg preferences. setUp logs out before each test.
 */
package cn.bratania.sports.plank.setting;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.Pages;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.Setting;
import cn.bratania.sports.plank.helper.PushHelper;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.XGPushHelper;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPushJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The tests read push registration ("registered") and the bound uid ("account") from these
     * preferences.
     */
    private final SharedPreferences xg = app.getSharedPreferences("xg_push_standin", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        LoginManager.getInstance().logout();
    }

    /**
     * Runs the main looper's queued tasks so posted push work completes before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a local login with name "N" + uid; nothing is sent to a server.
     */
    private static void login(String uid) {
        PlankUser u = new PlankUser();
        u.setUid(uid);
        u.setName("N" + uid);
        LoginManager.getInstance().saveLoginStatus(u);
    }

    // Job 7: version, sound and push switches persist (push on registers), about and privacy pages, logout clears and unregisters.
    @Test
    public void settingsSwitchesPagesAndLogout() throws Exception {
        login("40071");
        DataHelper.clearAll();
        Setting s = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals("V3.3.11", ((TextView) s.findViewById(R.id.setting_version)).getText().toString());
        // Clicking each switch turns it off, and the change persists in SettingHelper.
        s.findViewById(R.id.setting_sound_tip).performClick();
        s.findViewById(R.id.setting_push_tip).performClick();
        assertFalse(SettingHelper.getInstance(app).hasSoundTip());
        assertFalse(SettingHelper.getInstance(app).hasPush());
        // A new Setting screen reads the saved state back, so the sound box starts unchecked.
        Setting again = Robolectric.buildActivity(Setting.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.setting_sound_tip)).isChecked());
        // Turning push on registers after the looper runs and binds the logged-in uid.
        again.findViewById(R.id.setting_push_tip).performClick();
        idle();
        assertTrue(xg.getBoolean("registered", false));
        assertEquals("40071", xg.getString("account", null));
        // The new-version check is only clicked; nothing is asserted about it.
        again.findViewById(R.id.setting_check_new_version).performClick();
        again.findViewById(R.id.setting_aboutus).performClick();
        String aboutUs = shadowOf(again).getNextStartedActivity().getStringExtra("url");
        assertEquals("https://api.sportsapp.example/Plank/About/aboutUs", aboutUs);
        // Pages.title maps the about-us URL to its page title.
        assertEquals("关于我们", Pages.title(aboutUs));
        again.findViewById(R.id.rlPrivacy).performClick();
        assertEquals("隐私协议", shadowOf(again).getNextStartedActivity().getStringExtra("title"));

        RecordInfo synced = new RecordInfo();
        synced.setStatus(DataHelper.STATUS_YES);
        synced.setAction(DataHelper.ACTION_UPLOAD);
        synced.setScore(9000);
        // One synced row (9000) and one unsynced row (8000), plus a stored plan, test what logout
        // clears.
        DataHelper.saveRecord(synced);
        DataHelper.saveRecord(8000);
        app.getSharedPreferences("user_plan", 0).edit().putLong("user_plan_maxtime", 60000).commit();
        again.findViewById(R.id.setting_logout).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确定要退出登录吗?", shadowOf(ask).getMessage().toString());
        // In this dialog the negative button confirms the logout.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(LoginManager.getInstance().isLogin());
        // Logout drops the synced 9000 row and keeps the unsynced 8000 run as the best.
        assertEquals(8000, DataHelper.getMaxScore());
        assertTrue(app.getSharedPreferences("user_plan", 0).getAll().isEmpty());
        assertFalse(xg.getBoolean("registered", true));
        assertEquals("成功退出登录", ShadowToast.getTextOfLatestToast());
        // Logout also clears the plan preferences, unregisters push, shows a toast and finishes
        // the screen.
        assertTrue(again.isFinishing());
    }

    // Job 8: a text message becomes a notification whose tap opens MainTabActivity with showtype and the custom content.
    @Test
    public void textMessageBecomesNotificationOpeningMainTabs() {
        String custom = "{\"showtype\":1,\"tweetid\":\"12\",\"index\":3}";
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", "新评论")
                .putExtra("content", "有人回复了你").putExtra("custom_content", custom));
        idle();
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("新评论", shadowOf(all.get(0)).getContentTitle().toString());
        // The notification's content intent holds the Intent that a tap would start.
        Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("showtype", 0));
        assertEquals(custom, tap.getStringExtra("messageCustomContent"));
        // The tap intent must build a working MainTabActivity.
        assertNotNull(Robolectric.buildActivity(MainTabActivity.class, tap).setup().get().findViewById(R.id.main_radioGroup));

        // With need_push false, a second message leaves the notification count at one.
        app.getSharedPreferences("account", 0).edit().putBoolean("need_push", false).commit();
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", "t").putExtra("content", "c").putExtra("custom_content", custom));
        idle();
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    // PushHelper: setting off does nothing; on registers and binds only a logged-in uid; need_push off unregisters.
    @Test
    public void pushHelperBranches() {
        SettingHelper.getInstance(app).setPush(false);
        PushHelper.registerPushIfNeed(app);
        idle();
        // With the setting off, registerPushIfNeed leaves push unregistered.
        assertFalse(xg.getBoolean("registered", false));
        SettingHelper.getInstance(app).setPush(true);
        // Turning the setting on registers once the looper runs, without a call to
        // registerPushIfNeed. No uid is bound while logged out.
        idle();
        assertTrue(xg.getBoolean("registered", false));
        assertNull(xg.getString("account", null));
        login("40081");
        PushHelper.registerPushIfNeed(app);
        idle();
        assertEquals("40081", xg.getString("account", null));
        app.getSharedPreferences("account", 0).edit().putBoolean("need_push", false).commit();
        PushHelper.registerPushIfNeed(app);
        // need_push false unregisters at once; no looper pass happens before this check.
        assertFalse(xg.getBoolean("registered", true));
    }

    // XGPushHelper: showtype 1 gives tweetid and index; other types and bad JSON give null.
    @Test
    public void xgPushParse() {
        Map<String, Object> m = XGPushHelper.parseXGPush("{\"showtype\":1,\"tweetid\":\"12\",\"index\":3}");
        // showtype and index come back as Integer values and tweetid as a String.
        assertEquals(1, m.get("showtype"));
        assertEquals("12", m.get("tweetid"));
        assertEquals(3, m.get("index"));
        assertNull(XGPushHelper.parseXGPush("{\"showtype\":2}"));
        assertNull(XGPushHelper.parseXGPush("not json"));
        // showtype 1 without the other fields gives an empty map, not null.
        assertTrue(XGPushHelper.parseXGPush("{\"showtype\":1}").isEmpty());
    }
}
