/*
 * Drives the splash EntranceActivity under Robolectric through the first-run privacy dialog, the
 * storage-permission ask, the two-day re-ask rule and the account-refresh failure dialog. Each
 * test builds the activity, then advances the main looper with idle or idleFor so posted dialogs
 * and delayed starts run. Results are read from shadows and from the "privacy" SharedPreferences.
 * The dialog and click helpers both drain the looper, so a dialog shown or a button handled by a
 * posted task is in place before the next assertion.
 */
package cn.bratania.sports.plank.launch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.bratania.sports.plank.EntranceActivity;
import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.Pages;
import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.activitys.LocalWebView;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.UserObject;
import cn.bratania.sports.plank.service.AyncDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    /**
     * Robolectric gives each test a new application, so these preferences start empty unless the
     * test writes them first.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences privacy = app.getSharedPreferences("privacy", Context.MODE_PRIVATE);

    /**
     * Runs every task queued on the main looper before reading ShadowAlertDialog's latest dialog,
     * because the activity may post its show call; the result is null when no dialog has been
     * shown.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks the given DialogInterface button, then drains the main looper so any dialog, activity
     * start or preference write posted by the handler is done before the caller checks.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 1: privacy dialog (link, 取消, 同意), permission ask and denial, no ad after the 3 s fetch, MainTabActivity 1.5 s later.
    @Test
    public void freshInstallAgreesAndReachesMainTabs() throws Exception {
        // First launch with nothing stored: the message's link opens LocalWebView on the privacy
        // page, and the negative button finishes the activity.
        EntranceActivity first = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        AlertDialog d = dialog();
        assertEquals("隐私协议", shadowOf(d).getTitle());
        TextView msg = d.findViewById(android.R.id.message);
        Spanned text = (Spanned) msg.getText();
        // Invokes the first ClickableSpan in the message text directly on the message view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(msg);
        Intent page = shadowOf(first).getNextStartedActivity();
        assertEquals(LocalWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私协议", Pages.title(page.getStringExtra("url")));
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        // A second launch keeps its controller so the activity can be paused and resumed later.
        // Accepting stores key_privacy_agreed, starts AyncDataService and asks for
        // WRITE_EXTERNAL_STORAGE.
        ActivityController<EntranceActivity> c = Robolectric.buildActivity(EntranceActivity.class).setup();
        EntranceActivity a = c.get();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(privacy.getBoolean("key_privacy_agreed", false));
        assertEquals(AyncDataService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // Empties the started-activity queue so the later null check sees only starts made after
        // the denial.
        shadowOf(a).clearNextStartedActivities();
        // Both result entries are denials; the activity answers with a dialog whose positive
        // button reads 去打开 and stores the rejection time.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("去打开", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(privacy.getLong("key_las_reject_permission_time", 0) > 0);

        // Pausing and resuming must not ask again, so the last request is still the same object.
        c.pause().resume();
        assertSame(ask, shadowOf(a).getLastRequestedPermission());
        // Timing: the 3 s fetch plus the 1.5 s delay puts the start at 4500 ms. After 4000 ms
        // nothing has started; after 600 ms more (4600 ms) MainTabActivity has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // A fresh install that already holds the storage permission goes on from 同意 to the main tabs.
    @Test
    public void agreeWithPermissionHeldReachesMainTabs() {
        // With the permission granted up front, agreeing triggers no ask, and 4600 ms again passes
        // the 3000 + 1500 ms point where the main tabs open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EntranceActivity a = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // A denial pauses the permission ask for two days; past that it asks again. Later starts call sdkInit.
    @Test
    public void permissionAskWaitsTwoDaysAfterDenial() {
        // One day is 86,400,000 ms. With privacy agreed and a denial one day ago, there is no
        // dialog, the application is inited, no ask is made and the main tabs still open. With the
        // denial moved back to two days and one second ago, a new launch asks again.
        long day = 24 * 60 * 60 * 1000L;
        privacy.edit().putBoolean("key_privacy_agreed", true).putLong("key_las_reject_permission_time", System.currentTimeMillis() - day).commit();
        EntranceActivity a = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(MainApplication.isInited());
        assertNull(shadowOf(a).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        privacy.edit().putLong("key_las_reject_permission_time", System.currentTimeMillis() - 2 * day - 1000).commit();
        EntranceActivity b = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        assertNotNull(shadowOf(b).getLastRequestedPermission());
    }

    // A saved account without global_key whose refresh fails shows 更新 (重试 asks again, 关闭程序 closes).
    @Test
    public void accountRefreshFailureOffersRetryAndClose() throws Exception {
        backend.Backend.start();
        privacy.edit().putBoolean("key_privacy_agreed", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saves an account with an empty global_key and loads it into MainApplication.sUserObject
        // before the splash starts, so the splash's refresh runs against it.
        AccountInfo.saveAccount(app, new UserObject("40001", "n", ""));
        MainApplication.sUserObject = AccountInfo.loadAccount(app);
        EntranceActivity a = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // The refresh reply comes off the main thread, so the test waits until any dialog exists
        // before draining the looper and reading it.
        Waits.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog d = dialog();
        assertEquals("更新", shadowOf(d).getTitle());
        assertEquals("关闭程序", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button (重试) retries. The wait for a dialog other than d shows the retry
        // failed again, and global_key stays empty. The negative button (关闭程序) then finishes the
        // activity.
        click(d, DialogInterface.BUTTON_POSITIVE);
        Waits.until(() -> ShadowAlertDialog.getLatestDialog() != d);
        assertEquals("", MainApplication.sUserObject.global_key);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }
}
