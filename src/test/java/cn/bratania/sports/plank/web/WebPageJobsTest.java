/*
 * Checks LocalWebView and BBSDetailActivity under Robolectric by calling their WebView clients
 * directly. The first test covers the start extras, the title and progress reported by the chrome
 * client, the share dialog, which links are passed on, and a forum page's image bridge opening
 * PhotoPreview. The second checks that the back key steps through the page history and that the
 * return button closes the page.
 */
package cn.bratania.sports.plank.web;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LocalWebView;
import cn.bratania.sports.plank.activitys.PhotoPreview;
import cn.bratania.sports.plank.activitys.bbs.BBSDetailActivity;
import cn.bratania.sports.plank.login.LoginManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    /**
     * Read page of thread 1 with openid=0; as asserted below, BBSDetailActivity builds this same
     * url for tid "1" when no user is logged in.
     */
    private static final String PAGE = "http://forum.example/index.php?m=plank&c=read&fid=2&tid=1&openid=0";

    /** Job 1: a page loads, shows its title and progress, shares, hands other links on; a forum page's pictures open in PhotoPreview. */
    @Test
    public void localWebViewShowsPageAndHandsOnLinks() throws Exception {
        LoginManager.getInstance().logout();
        // url is loaded; title shows until the page reports its own; shareTitle and shareUrl make
        // the share button visible.
        Intent start = new Intent().putExtra("url", PAGE).putExtra("title", "帮助")
                .putExtra("shareTitle", "奖励").putExtra("shareUrl", "http://forum.example/share");
        LocalWebView activity = Robolectric.buildActivity(LocalWebView.class, start).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.title);
        assertEquals("帮助", title.getText().toString());

        shadow.getWebChromeClient().onReceivedTitle(web, "21天Plank训练计划");
        assertEquals("21天Plank训练计划", title.getText().toString());
        ProgressBar bar = activity.findViewById(R.id.proccess);
        // Progress below 100 shows the bar with that value; 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        View share = activity.findViewById(R.id.share_btn);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // http stays in the WebView, while tel: is taken and sent out as ACTION_VIEW with the link
        // as data.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://forum.example/next"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        BBSDetailActivity detail = Robolectric.buildActivity(BBSDetailActivity.class, new Intent().putExtra("tid", "1")).setup().get();
        web = detail.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // onPageFinished loads script that gives each image a click handler calling
        // window.imagelistner.openImage with all image urls and its own src, so lastLoadedUrl
        // holds that script.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.imagelistner.openImage(urls,this.src)"));
        Object bridge = shadowOf(web).getJavascriptInterface("imagelistner");
        // The bridge is called by reflection, as the page's script would call it, and must carry
        // @JavascriptInterface to be reachable. Urls joined by "|" become three pages, and the
        // clicked one, the second, becomes current item 1.
        Method open = bridge.getClass().getMethod("openImage", String.class, String.class);
        assertTrue(open.isAnnotationPresent(JavascriptInterface.class));
        open.setAccessible(true);
        open.invoke(bridge, "http://img.example/a|http://img.example/b|http://img.example/c", "http://img.example/b");
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoPreview.class.getName(), photos.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(PhotoPreview.class, photos).setup().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** BaseWebActivity's back: steps back through the page history, then closes. */
    @Test
    public void backGoesBackInHistoryThenCloses() {
        // With no share extras the share button is INVISIBLE. Two history entries let back step
        // back: the back key calls goBack once and the page stays, while returnBtn finishes it
        // whatever the history.
        LocalWebView activity = Robolectric.buildActivity(LocalWebView.class, new Intent().putExtra("url", PAGE)).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_btn).getVisibility());
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory("http://forum.example/next");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.returnBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
