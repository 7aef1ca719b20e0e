package cn.bratania.sports.plank.web;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.PlanWebView;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.UIEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanPageTest {

    /**
     * Forum page base; callers append the controller and query, e.g. "read&tid=2&fid=2&openid=0"
     * for the plan page with no user.
     */
    private static final String HOST = "http://forum.sportsapp.example/index.php?m=plank&c=";

    /** Job 2: from the plan page a user logs in, picks a plan on the forum page and lands on the running main tabs' challenge tab with its target. */
    @Test
    public void userLogsInPicksPlanAndReturnsToChallenge() throws Exception {
        // The backend must be running before http() is called; logout clears any user, so the plan
        // page's link leads to a login request.
        backend.Backend.start();
        LoginManager.getInstance().logout();
        // The tabs are built first and kept alive so the singleTask intent at the end can be
        // delivered with newIntent; checking R.id.third first moves them to another tab, so ending
        // on tab 0 shows a switch made by the returning intent.
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        ((RadioButton) tabs.get().findViewById(R.id.third)).setChecked(true);
        String page = HOST + "read&tid=2&fid=2&openid=0";
        PlanWebView plan = Robolectric.buildActivity(PlanWebView.class, new Intent().putExtra("url", page)).setup().get();
        WebView web = plan.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(web, link(http(page, null))));
        ShadowActivity.IntentForResult forLogin = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        // QQ login is clicked on a LoginActivity built from that very intent; Waits.until idles
        // the main looper until the HTTP callbacks finish it with RESULT_OK.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        Waits.until(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Handing the result back makes PlanWebView load the page again with the logged-in user's
        // openid at the end of the url.
        shadowOf(plan).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        String openid = LoginManager.getInstance().getCurUserInfo().getOpenId();
        String mine = shadowOf(web).getLastLoadedUrl();
        assertTrue(mine, mine.endsWith("openid=" + openid));

        // The reloaded page carries a start value in an input named "start"; posting it with type
        // fubu to the setplan action returns HTML whose bratania link PlanWebView then acts on.
        Matcher start = Pattern.compile("name=\"start\" value=\"(\\d+)\"").matcher(http(mine, null));
        assertTrue(start.find());
        String chosen = http(HOST + "21days&a=setplan", "openid=" + openid + "&start=" + start.group(1) + "&type=fubu");
        final List<Integer> events = new ArrayList<>();
        // Collects UIEvent codes on the main looper; it is registered only around this one link,
        // and idle() is needed because sendEmptyMessage only queues the messages.
        Handler listener = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what);
            }
        };
        UIEvent.getInstance().register(listener);
        assertTrue(client.shouldOverrideUrlLoading(web, link(chosen)));
        shadowOf(Looper.getMainLooper()).idle();
        UIEvent.getInstance().remove(listener);

        // Code 6 opens the challenge tab and 7 means the plan changed. Style "0" is fubu, whose
        // day 1 is 3 sets of 20000 ms, as planDayByStartDate shows; the hold time is also copied
        // into MainApplication.
        assertTrue(events.contains(6) && events.contains(7));
        SharedPreferences prefs = plan.getSharedPreferences("user_plan", 0);
        assertEquals("0", prefs.getString("user_plan_style", null));
        assertEquals(3, prefs.getInt("user_plan_maxcount", 0));
        assertEquals(20000L, prefs.getLong("user_plan_maxtime", 0));
        assertEquals(20000L, MainApplication.getInstance().user_plan_maxtime);
        // The plan page finishes itself and starts MainTabActivity, whose manifest launch mode is
        // singleTask.
        assertTrue(plan.isFinishing());
        Intent back = shadowOf(plan).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, plan.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        tabs.newIntent(back); // singleTask: the running tabs get the intent, as on a device
        shadowOf(Looper.getMainLooper()).idle();
        // After the new intent, tab 0 is current with pager item 1, and
        // MainApplication.fromPlanWebView is false again.
        assertEquals(0, ((TabHost) tabs.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        ViewPager pager = tabs.get().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(MainApplication.fromPlanWebView);
    }

    /** PlanWebView's protocol: each type, a bad link, the plan-list page and other plain links. */
    @Test
    public void protocolPerTypeAndPlainLinks() {
        // Built with the plan page url but with no backend or login; every link here goes straight
        // to the client.
        PlanWebView plan = Robolectric.buildActivity(PlanWebView.class, new Intent().putExtra("url", HOST + "read&tid=2&fid=2&openid=0")).setup().get();
        WebView web = plan.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        TextView title = plan.findViewById(R.id.title);
        View share = plan.findViewById(R.id.button_right);
        SharedPreferences prefs = plan.getSharedPreferences("user_plan", 0);
        // A style is stored first so that later checks can tell whether a link keeps it or clears
        // it.
        prefs.edit().putString("user_plan_style", "1").commit();

        // show_titlebar with "hide" hides head_ly; with "show" and a title from "local", the
        // URL-encoded text is decoded into the title, here 我的计划.
        assertTrue(client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"show_titlebar\",\"params\":{\"titlebar_visible\":\"hide\"}}"));
        assertEquals(View.GONE, plan.findViewById(R.id.head_ly).getVisibility());
        client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"show_titlebar\",\"params\":{\"titlebar_visible\":\"show\","
                + "\"title\":{\"visible\":\"show\",\"from\":\"local\",\"text\":\"%E6%88%91%E7%9A%84%E8%AE%A1%E5%88%92\"}}}");
        assertEquals(View.VISIBLE, plan.findViewById(R.id.head_ly).getVisibility());
        assertEquals("我的计划", title.getText().toString());
        // A title from "net" shows the WebView's own title instead of text; a title with visible
        // "hide" hides only the title view.
        client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"show_titlebar\",\"params\":{\"title\":{\"visible\":\"show\",\"from\":\"net\",\"text\":\"\"}}}");
        assertEquals(web.getTitle(), title.getText().toString());
        client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"show_titlebar\",\"params\":{\"title\":{\"visible\":\"hide\",\"from\":\"net\",\"text\":\"\"}}}");
        assertEquals(View.GONE, title.getVisibility());

        // jump opens its url in a new PlanWebView through the "url" extra; login starts
        // LoginActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"jump\",\"url\":\"" + HOST + "read&tid=1&fid=2\"}"));
        Intent jump = shadowOf(plan).getNextStartedActivity();
        assertEquals(PlanWebView.class.getName(), jump.getComponent().getClassName());
        assertEquals(HOST + "read&tid=1&fid=2", jump.getStringExtra("url"));
        assertTrue(client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"login\"}"));
        assertEquals(LoginActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
        // A cut-off JSON link and a startplan with no params are still taken (true), but they
        // start nothing, do not finish the page and leave the stored style at "1".
        assertTrue(client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"startplan\",\"params\":{\"style\":"));
        assertTrue(client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"startplan\"}"));
        assertNull(shadowOf(plan).getNextStartedActivity());
        assertFalse(plan.isFinishing());
        assertEquals("1", prefs.getString("user_plan_style", null));

        // Plain http links are left to the WebView (false). The read&tid=1 page shows the share
        // button and keeps the style; read&tid=5 hides share and removes user_plan_style.
        assertFalse(client.shouldOverrideUrlLoading(web, HOST + "read&tid=1&fid=2&openid=0"));
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals("1", prefs.getString("user_plan_style", null));
        assertFalse(client.shouldOverrideUrlLoading(web, HOST + "read&tid=5&fid=2"));
        assertEquals(View.GONE, share.getVisibility());
        assertNull(prefs.getString("user_plan_style", null));

        // frame_finish closes the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "bratania://{\"type\":\"frame_finish\"}"));
        assertTrue(plan.isFinishing());
    }

    /** ExerciseIntensityUtil: the day's sets and hold time for a plan started N days ago, in both tables and past day 21. */
    @Test
    public void planDayByStartDate() {
        // One day in ms. The day number is the days since the start plus one: now gives day 1, 4
        // days back gives day 5, 20 days back gives day 21. Past day 21, count and time are 0 but
        // the type stays ("fubu" for "0", "" for "1").
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        ExerciseIntensityUtil util = new ExerciseIntensityUtil(true);
        expect(util.getExerciseResult("0", now), 1, 3, 20000, "fubu");
        expect(util.getExerciseResult("0", now - 4 * day), 5, 4, 45000, "fubu");
        expect(util.getExerciseResult("0", now - 20 * day), 21, 4, 180000, "fubu");
        expect(util.getExerciseResult("1", now - 4 * day), 5, 3, 90000, "");
        expect(util.getExerciseResult("1", now - 20 * day), 21, 5, 240000, "");
        expect(util.getExerciseResult("1", now - 21 * day), 22, 0, 0, "");
        expect(util.getExerciseResult("0", now - 30 * day), 31, 0, 0, "fubu");

        // The shared instance reads the saved plan. majiaxian started 20 days back is on day 21,
        // with 5 sets of 240000 ms. Saving a 250000 ms record raises getHasCount by one, and
        // saving with start 0 makes getExerciseResult return null.
        ExerciseIntensityUtil stored = ExerciseIntensityUtil.getInstance();
        stored.save(ExerciseIntensityUtil.TYPE_MAJIAXIAN, now - 20 * day);
        int before = stored.getExerciseResult().getHasCount();
        DataHelper.saveRecord(250000);
        ExerciseResult result = expect(stored.getExerciseResult(), 21, 5, 240000, "majiaxian");
        assertEquals(before + 1, result.getHasCount());
        stored.save(ExerciseIntensityUtil.TYPE_MAJIAXIAN, 0);
        assertNull(stored.getExerciseResult());
    }

    /**
     * Checks the day, today's sets, the hold time and the type, then returns r so callers can
     * check more.
     */
    private static ExerciseResult expect(ExerciseResult r, int theDay, int count, long time, String type) {
        assertEquals(theDay, r.getTheDay());
        assertEquals(count, r.getToDayCount());
        assertEquals(time, r.getToDayTime());
        assertEquals(type, r.getType());
        return r;
    }

    private static String link(String html) {
        Matcher m = Pattern.compile("href='(bratania://[^']*)'").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /**
     * GET when form is null, else a urlencoded POST; the "\\A" delimiter makes Scanner.next()
     * return the whole body at once.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
