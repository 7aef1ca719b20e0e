/*
 * Drives the community screens end to end under Robolectric against a backend started before each
 * test, with the login singleton cleared. Static helpers build fixtures through the app's own
 * APIs: login() registers a new user, post() and record() send threads and times, tidOf() reads
 * back a thread id, and pick() runs the picture chooser. Network replies arrive from other
 * threads, so helpers and tests wait with Waits.until, which idles the main looper until a
 * condition holds. Tests then act on views by id and check toasts, started intents, list rows and
 * what the backend returns.
 */
package cn.bratania.sports.plank.community;

import android.content.Intent;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.activitys.PKListWebView;
import cn.bratania.sports.plank.activitys.RankActivity;
import cn.bratania.sports.plank.activitys.UserPostsList;
import cn.bratania.sports.plank.activitys.WxBindActivity;
import cn.bratania.sports.plank.activitys.bbs.BBSSendCommentActivity;
import cn.bratania.sports.plank.adapter.BBSListAdapter;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.user.UserMaopaoActivity;
import cn.bratania.sports.plank.utils.UIEvent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.bratania.sports.plank.Pages;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.activitys.bbs.BBSDetailActivity;
import cn.bratania.sports.plank.activitys.bbs.BBSSendActivity;
import cn.bratania.sports.plank.apis.BBSSendApi;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.BBSItem;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.AvosHelper;
import cn.bratania.sports.plank.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    @Before
    public void up() {
        // Starts the backend, then logs out, so every test begins signed out with a server
        // running.
        backend.Backend.start();
        LoginManager.getInstance().logout();
    }

    /**
     * Tests rely on this leaving the user signed in: in the first test, the send button opens the
     * editor instead of the login screen straight after it.
     */
    static PlankUser login() throws Exception {
        // A fresh user on each call: a random openid, a name built from the first four characters
        // of its UUID, and an empty avatar.
        PlankUser u = new PlankUser();
        u.setType(PlankUser.USER_TYPE_QQ);
        u.setOpenId("qq" + UUID.randomUUID());
        u.setName("测试" + u.getOpenId().substring(2, 6));
        u.setHeadUrl("");
        final boolean[] done = new boolean[1];
        // The handler runs on the main looper, so the reply is seen only when Waits.until idles
        // it. Only what == 0 sets done; any other reply leaves the wait to fail.
        AvosHelper.putUserInfo(u, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = msg.what == 0;
            }
        });
        Waits.until(() -> done[0]);
        return u;
    }

    static void post(PlankUser u, String title, String content) throws Exception {
        // Form fields: the openid as sid, the account type, and the title and content.
        Map<String, String> p = new HashMap<String, String>();
        p.put("sid", u.getOpenId());
        p.put("type", "qq");
        p.put("atc_title", title);
        p.put("atc_content", content);
        final boolean[] done = new boolean[1];
        new BBSSendApi(new OnTaskListener() {
            // error() leaves done false, so a refused post fails the test once the 15 s wait runs
            // out.
            public void success(Object o) { done[0] = true; }
            public void error(Object o) { }
        }).httpPost(p);
        Waits.until(() -> done[0]);
    }

    /**
     * DOWN at y 10, two moves of dy/2, then UP. XListView divides each move by 1.8, so dy 400
     * opens the header by 111 + 111 = 222 px, which passes the 50 dp bar at any density below 4.4.
     */
    static void pull(ListView list, float dy) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Event times 1 to 3 keep the gesture in order.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, 10 + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    /**
     * Takes the tid of the first entry in the user's thread list; after a single post, that is the
     * post just made.
     */
    static String tidOf(PlankUser u) throws Exception {
        return new JSONObject(Pages.load("http://forum.example/index.php?m=plank&c=userpost&page=1&openid=" + u.getOpenId()))
                .getJSONArray("message").getJSONObject(0).getString("tid");
    }

    static Intent started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static File png() throws Exception {
        // A blank 40 × 30 RGB PNG written with desktop ImageIO, since these tests run on the JVM.
        File f = File.createTempFile("pic", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static void pick(BBSSendActivity a, boolean camera, File png) throws Exception {
        // The last grid cell is the add cell, so clicking position count - 1 opens the chooser
        // dialog.
        GridView grid = a.findViewById(R.id.pic_gv);
        int n = grid.getAdapter().getCount();
        grid.performItemClick(null, n - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.photo_graph : R.id.photo_select).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // For the camera the app names the output file in EXTRA_OUTPUT, so the PNG is copied there
        // first; for the gallery, the file URI comes back as the result data.
        if (camera) Files.copy(png.toPath(), new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(png)));
        // Once processed, a picked picture grows the grid by exactly one cell.
        Waits.until(() -> grid.getAdapter().getCount() == n + 1);
    }

    /** Job 1: the 社区 page loads page 1, load more appends page 2, a pull refreshes, a tap opens the thread. */
    @Test
    public void bbsPageListsMoreRefreshesAndOpens() throws Exception {
        PlankUser u = login();
        // 21 posts: a count of 22 means the header, 20 rows and the footer, leaving a thread for
        // page 2.
        for (int i = 0; i < 21; i++) post(u, "帖子" + i, "内容" + i);
        // Logged out so that the send button later goes to the login screen first.
        LoginManager.getInstance().logout();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        final XListView list = a.findViewById(R.id.list);
        Waits.until(() -> list.getCount() == 22);
        assertEquals(1, ((BBSItem) list.getItemAtPosition(1)).getTopped());
        BBSItem last = (BBSItem) list.getItemAtPosition(20);
        // The footer is the last adapter position; its first child is the load-more text, whose
        // click starts loading.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        Waits.until(() -> list.getCount() > 22);
        // The same object at position 20 shows page 2 was appended rather than the list being
        // rebuilt, and the next row has a smaller tid.
        assertSame(last, list.getItemAtPosition(20));
        assertTrue(Integer.parseInt(((BBSItem) list.getItemAtPosition(21)).getTid()) < Integer.parseInt(last.getTid()));
        // A pull refresh reloads page 1 only, so the count returns to 22.
        pull(list, 400);
        Waits.until(() -> list.getCount() == 22);
        // Position 1 is the first row after the header.
        list.performItemClick(null, 1, 1);
        assertEquals(((BBSItem) list.getItemAtPosition(1)).getTid(), started(a, BBSDetailActivity.class).getStringExtra("tid"));
        // With no active network, tapping a row shows the network toast and starts nothing.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.performItemClick(null, 1, 1);
        assertEquals("网络连接不正常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Signed out, send opens login; after login(), the same button opens the editor.
        a.findViewById(R.id.send).performClick();
        started(a, LoginActivity.class);
        login();
        a.findViewById(R.id.send).performClick();
        started(a, BBSSendActivity.class);
        c.pause().stop().destroy();
    }

    /** Job 2: title and content are asked for, camera and gallery pictures are kept (one deleted), uploaded and linked in the post. */
    @Test
    public void newPostUploadsPicturesThenPosts() throws Exception {
        // Title and content are checked in that order, and each missing field stops the send with
        // its own toast.
        PlankUser u = login();
        BBSSendActivity a = Robolectric.buildActivity(BBSSendActivity.class).setup().get();
        a.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入帖子标题", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.bbs_title)).setText("有图的帖子");
        a.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.bbs_content)).setText("看图");
        // One camera picture and two gallery pictures, in that order.
        File png = png();
        pick(a, true, png);
        pick(a, false, png);
        pick(a, false, png);
        GridView grid = a.findViewById(R.id.pic_gv);
        // Cell 2 is the second gallery picture. Cell 3 is the add cell, which has no delete
        // button. Deleting cell 2 leaves two pictures plus the add cell.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.GONE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.delete).getVisibility());
        cell.findViewById(R.id.delete).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        final int[] event = {-1};
        // Records the last message code from the app's UI event bus; 0 is expected after a
        // successful send.
        UIEvent.getInstance().register(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                event[0] = msg.what;
            }
        });
        a.findViewById(R.id.right_btn).performClick();
        // The activity finishes only after the uploads and the post have completed.
        Waits.until(a::isFinishing);
        assertEquals(0, event[0]);
        String tweets = Pages.load("https://community.example/clans/api/tweet/user/" + u.uid);
        // The stored text must hold the title, an escaped newline and the content, followed by two
        // image URLs in img tags. The first has a date path and a 36-character id.
        Matcher m = Pattern.compile("有图的帖子.u000a看图\\[img\\](http://img.example/\\d{4}/\\d\\d/\\d\\d/[0-9a-f-]{36})\\[/img\\]\\[img\\](http://img.example/[^\\[]+)\\[/img\\]\"").matcher(tweets);
        assertTrue(tweets, m.find());
        // Both linked images can be fetched back and are non-empty.
        assertTrue(Pages.load(m.group(1)).length() > 0);
        assertTrue(Pages.load(m.group(2)).length() > 0);
    }

    /** Job 2 rules: a picture that cannot be uploaded stops the chain before the post; a refused post shows its tip. */
    @Test
    public void sendStopsOnUploadErrorAndShowsPostError() throws Exception {
        PlankUser u = login();
        BBSSendActivity a = Robolectric.buildActivity(BBSSendActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.bbs_title)).setText("标题");
        ((EditText) a.findViewById(R.id.bbs_content)).setText("内容");
        pick(a, false, png());
        GridView grid = a.findViewById(R.id.pic_gv);
        pick(a, false, png());
        // Empties the dentist folder under external storage; the send then stops with the
        // missing-picture toast.
        for (File f : new File(Environment.getExternalStorageDirectory(), "dentist").listFiles()) f.delete();
        a.findViewById(R.id.right_btn).performClick();
        Waits.until(() -> "图片不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Stops before posting: the activity stays open, the progress dialog is closed, and the
        // user's thread list is still empty.
        assertFalse(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[]", new JSONObject(Pages.load("http://forum.example/index.php?m=plank&c=userpost&page=1&openid=" + u.getOpenId())).getJSONArray("message").toString());
        // Deleting cell 0 twice removes both pictures, so the next send has nothing to upload.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        // Saved with an openid the backend does not know, so the post itself is refused and its
        // tip toast is shown.
        u.setOpenId("unknown" + UUID.randomUUID());
        LoginManager.getInstance().saveLoginStatus(u);
        a.findViewById(R.id.right_btn).performClick();
        Waits.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    /** Job 3: the read page for the tid and openid, share, comment after login, the length rule, a sent comment reloads the page. */
    @Test
    public void detailSharesCommentsAndReloads() throws Exception {
        PlankUser u = login();
        post(u, "评论测试", "内容");
        String tid = tidOf(u);
        LoginManager.getInstance().logout();
        Intent open = new Intent().putExtra("tid", tid);
        BBSDetailActivity d = Robolectric.buildActivity(BBSDetailActivity.class, open).setup().get();
        WebView w = d.findViewById(R.id.webview);
        // Opened while signed out, the read page URL carries openid 0.
        assertEquals("http://forum.example/index.php?m=plank&c=read&fid=2&tid=" + tid + "&openid=0", shadowOf(w).getLastLoadedUrl());
        // The comment button goes to login while the user is signed out.
        d.findViewById(R.id.edit_btn).performClick();
        started(d, LoginActivity.class);
        // After the login status is saved, a new activity loads the page with the user's openid.
        LoginManager.getInstance().saveLoginStatus(u);
        d = Robolectric.buildActivity(BBSDetailActivity.class, open).setup().get();
        w = d.findViewById(R.id.webview);
        assertEquals("http://forum.example/index.php?m=plank&c=read&fid=2&tid=" + tid + "&openid=" + u.getOpenId(), shadowOf(w).getLastLoadedUrl());
        // The right button opens the share dialog.
        d.findViewById(R.id.right_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        d.findViewById(R.id.edit_btn).performClick();
        // Builds the comment screen from the intent the detail screen started.
        BBSSendCommentActivity c = Robolectric.buildActivity(BBSSendCommentActivity.class, started(d, BBSSendCommentActivity.class)).setup().get();
        EditText text = c.findViewById(R.id.bbs_comment);
        c.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // Three characters padded with spaces are refused while four pass, so the length is
        // counted without the surrounding spaces.
        text.setText(" 三个字 ");
        c.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入3个字以上的评论", ShadowToast.getTextOfLatestToast());
        text.setText("四个字了");
        // Blanking the WebView first lets the later URL check prove the page was reloaded after
        // the comment.
        w.loadUrl("about:blank");
        c.findViewById(R.id.right_btn).performClick();
        Waits.until(c::isFinishing);
        assertTrue(shadowOf(w).getLastLoadedUrl().contains("tid=" + tid));
        // The comment text appears on the thread's read page.
        assertTrue(Pages.load("http://forum.example/index.php?m=plank&c=read&tid=" + tid).contains("四个字了"));
    }

    /** Job 4: my threads page by page; long press on the header refuses, on a thread deletes after confirming; a second delete fails. */
    @Test
    public void myPostsPageAndDelete() throws Exception {
        PlankUser u = login();
        // 21 threads: 20 rows on page 1 plus the header and footer make 22.
        for (int i = 0; i < 21; i++) post(u, "我的帖子" + i, "内容");
        UserPostsList a = Robolectric.buildActivity(UserPostsList.class).setup().get();
        final XListView list = a.findViewById(R.id.user_posts_list);
        Waits.until(() -> list.getCount() == 22);
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        // Page 2 adds the single remaining thread, which is the earliest post.
        footer.getChildAt(0).performClick();
        Waits.until(() -> list.getCount() == 23);
        assertEquals("我的帖子0", ((BBSItem) list.getItemAtPosition(21)).getSubject());
        // A third request finds nothing: the footer text returns to its default and the count
        // stays at 23.
        footer.getChildAt(0).performClick();
        Waits.until(() -> "查看更多".equals(((TextView) footer.getChildAt(0)).getText().toString()));
        assertEquals(23, list.getCount());
        // Position 0 is the header; a long press there is refused with a toast.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("删除出现异常,暂不能删除", ShadowToast.getTextOfLatestToast());
        String subject = ((BBSItem) list.getItemAtPosition(1)).getSubject();
        // Opens two confirm dialogs for the same thread so that it can be deleted twice.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除帖子《" + subject + "》吗?", shadowOf(first).getMessage().toString());
        // The negative button is the one that confirms deletion here.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A successful delete removes the row, bringing the count back to 22.
        Waits.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 22
                && !subject.equals(((BBSItem) list.getItemAtPosition(1)).getSubject()));
        // A second delete of the same thread reports failure.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Waits.until(() -> "删除失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Uploads one plank record with a time and score for the user's uid, then waits for success.
     */
    static void record(PlankUser u, long when, long score) throws Exception {
        RecordInfo r = new RecordInfo();
        r.setTime(when);
        r.setScore(score);
        final boolean[] done = new boolean[1];
        PlankApiHelper.upLoadRecord(MainApplication.getInstance(), r, u.uid, new OnTaskListener<Integer>() {
            public void success(Integer id) { done[0] = true; }
            public void error(Object o) { }
        });
        Waits.until(() -> done[0]);
    }

    /** Job 5: today, week and all-time tabs list place, name and best time; the progress dialog closes. */
    @Test
    public void rankTabsListBestTimes() throws Exception {
        PlankUser u = login();
        // One record now and one about 400 days ago, which falls outside today and this week.
        record(u, System.currentTimeMillis(), 61230);
        record(u, System.currentTimeMillis() - 400L * 24 * 3600 * 1000, 95000);
        RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
        // The latest dialog right after setup is taken as the progress dialog and checked as
        // closed at the end.
        Dialog progress = ShadowDialog.getLatestDialog();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("今日排名本周排名历史排名", "" + pager.getAdapter().getPageTitle(0) + pager.getAdapter().getPageTitle(1) + pager.getAdapter().getPageTitle(2));
        // Expected best time by tab type 1 to 3: today and this week see 61230 ms, shown as
        // 01:01.23; all time sees 95000 ms, shown as 01:35.00.
        String[] expected = {"01:01.23", "01:01.23", "01:35.00"};
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            final ListView list = f.getView().findViewById(R.id.rank_list);
            // Each tab fills its own list, so the test waits per fragment until the user appears.
            Waits.until(() -> place(list, u.name) >= 0);
            int i = place(list, u.name);
            View row = list.getAdapter().getView(i, null, list);
            // The place shown is the row index plus one.
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.rank_place)).getText().toString());
            assertEquals(expected[f.getArguments().getInt("type") - 1], ((TextView) row.findViewById(R.id.rank_time)).getText().toString());
        }
        assertFalse(progress.isShowing());
    }

    static int place(ListView list, String name) {
        // The adapter may still be null before loading; the method returns -1 when the name is not
        // found.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.rank_name)).getText().toString())) return i;
        }
        return -1;
    }

    /** Job 6: a failed bind says why; WeChat sign-in then bind; the binding is kept, the PK page opens with the uid and shows the best time, later the PK button goes straight there. */
    @Test
    public void wxBindOpensPkAndIsKept() throws Exception {
        // A uid the backend lacks makes the bind fail, with the server's code and message in the
        // toast.
        PlankUser ghost = new PlankUser();
        ghost.setUid("ghost6");
        LoginManager.getInstance().saveLoginStatus(ghost);
        Robolectric.buildActivity(WxBindActivity.class).setup().get().findViewById(R.id.bind_wx).performClick();
        Waits.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败"));
        assertEquals("失败123 :用户不存在", ShadowToast.getTextOfLatestToast());
        PlankUser u = login();
        WxBindActivity a = Robolectric.buildActivity(WxBindActivity.class).setup().get();
        a.findViewById(R.id.bind_wx).performClick();
        Waits.until(a::isFinishing);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // After binding, the PK page URL ends with the user's uid.
        String url = started(a, PKListWebView.class).getStringExtra("url");
        assertTrue(url.endsWith("friendPk&uid=" + u.uid));
        record(u, System.currentTimeMillis(), 61230);
        String pkPage = Pages.load(url);
        // The page shows the user's best time of 61230 ms as minutes and whole seconds.
        assertTrue(pkPage.contains("<title>好友PK</title>") && pkPage.contains(u.getName() + " 最好成绩 1分1秒"));
        // The binding is kept under wx_bing in the login preferences, so it outlives the activity.
        assertTrue(LoginManager.getInstance().hasWxBing());
        assertTrue(a.getSharedPreferences("login", Context.MODE_PRIVATE).getString("wx_bing", "").contains(u.uid));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen's PK button now opens the PK page directly.
        c.get().findViewById(R.id.img_pk_friend).performClick();
        Intent pk = started(c.get(), PKListWebView.class);
        assertTrue(pk.getStringExtra("url").endsWith("friendPk&uid=" + u.uid));
        PKListWebView p = Robolectric.buildActivity(PKListWebView.class, pk).setup().get();
        // The PK screen loads exactly the URL it was given.
        assertEquals(pk.getStringExtra("url"), shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
        c.pause().stop().destroy();
    }

    /** Job 7: the user's maopao list, the blank layout for none, return to top, back and the write button. */
    @Test
    public void maopaoListsUserThreads() throws Exception {
        PlankUser u = login();
        StringBuilder tall = new StringBuilder();
        // Forty lines per post make each row tall, so selecting a row moves the first visible
        // position.
        for (int i = 0; i < 40; i++) tall.append("第").append(i).append("行\n");
        for (int i = 0; i < 3; i++) post(u, "动态" + i, tall.toString());
        UserMaopaoActivity a = Robolectric.buildActivity(UserMaopaoActivity.class, new Intent().putExtra("id", u.uid)).setup().get();
        final ListView list = a.findViewById(R.id.listView);
        Waits.until(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Newest first: item 0 is the last post.
        assertTrue(((Map<?, ?>) list.getAdapter().getItem(0)).get("content").toString().startsWith("动态2"));
        // When threads exist, the blank layout and the commonEnterRoot view stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.blankLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.commonEnterRoot).getVisibility());
        // The looper must idle for each scroll to apply; return-to-top brings the first visible
        // row back to 0.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getFirstVisiblePosition());
        a.findViewById(R.id.listView_return2top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
        a.findViewById(R.id.writeMaoPao).performClick();
        started(a, BBSSendActivity.class);
        a.findViewById(R.id.returnBtn).performClick();
        assertTrue(a.isFinishing());
        // A uid with no threads shows the blank layout.
        UserMaopaoActivity empty = Robolectric.buildActivity(UserMaopaoActivity.class, new Intent().putExtra("id", "999999")).setup().get();
        Waits.until(() -> ((ListView) empty.findViewById(R.id.listView)).getAdapter() != null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.blankLayout).getVisibility());
    }

    /** BBSListAdapter: topped and image marks follow their flags, only the first row has the top margin, also on a recycled row. */
    @Test
    public void bbsRowFlags() {
        BBSListAdapter adapter = new BBSListAdapter(RuntimeEnvironment.getApplication());
        ArrayList<BBSItem> items = new ArrayList<BBSItem>();
        // The first item is topped with ifupload 2 and the second is not topped with ifupload 1;
        // the image mark must show only for the second.
        for (int i = 0; i < 2; i++) {
            BBSItem b = new BBSItem();
            b.setTopped(1 - i);
            b.setIfupload(i == 0 ? 2 : 1);
            b.setCreated_time(1500000000L);
            items.add(b);
        }
        adapter.setList(items);
        View first = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.top).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.hasimage).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.first_item_top_margin).getVisibility());
        // Passing the first view as convertView checks that a recycled row resets every flag.
        View second = adapter.getView(1, first, null);
        assertSame(first, second);
        assertEquals(View.GONE, second.findViewById(R.id.top).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.hasimage).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.first_item_top_margin).getVisibility());
        // The seconds timestamp must be formatted as a date that starts with the year.
        assertTrue(((TextView) second.findViewById(R.id.create_time)).getText().toString().startsWith("2017"));
    }
}
