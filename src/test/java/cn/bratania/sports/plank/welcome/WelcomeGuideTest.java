package cn.bratania.sports.plank.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.activitys.PlanWebView;
import cn.bratania.sports.plank.activitys.welcome.InstructionActivity;
import cn.bratania.sports.plank.activitys.welcome.WelcomeActivity;
import cn.bratania.sports.plank.controllers.SharedPreferencesHelper;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.view.ParallaxViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeGuideTest {

    /** Job 3: the welcome screen leads to the guide once, then to MainActivity; the guide's go opens MainActivity and the plan page. */
    @Test
    public void welcomeThenGuideThenPlan() throws Exception {
        java.lang.reflect.Field single = SharedPreferencesHelper.class.getDeclaredField("single");
        single.setAccessible(true);
        single.set(null, null);
        LoginManager.getInstance().logout();
        assertEquals(InstructionActivity.class.getName(), afterWelcome());
        assertEquals(MainActivity.class.getName(), afterWelcome());

        InstructionActivity guide = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        ParallaxViewPager pager = guide.findViewById(R.id.viewpager);
        ImageView dots = guide.findViewById(R.id.selector_tip);
        assertEquals(4, pager.getAdapter().getCount());
        int[] progress = {R.drawable.img_guidle_progress1, R.drawable.img_guidle_progress2, R.drawable.img_guidle_progress3, R.drawable.img_guidle_progress4};
        for (int i = 3; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            assertEquals(progress[i], shadowOf(dots.getDrawable()).getCreatedFromResId());
        }
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.go).performClick();
        assertTrue(guide.isFinishing());
        Intent plan = shadowOf(guide).getNextStartedActivity();
        assertEquals(PlanWebView.class.getName(), plan.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(plan.getStringExtra("url").endsWith("&c=read&tid=2&fid=2&openid=0"));
    }

    /** InstructionActivity's last-page rule: only a drag that ends without a settle on the last page opens MainActivity. */
    @Test
    public void lastPageRestWithoutSettleOpensMain() {
        InstructionActivity guide = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ParallaxViewPager pager = guide.findViewById(R.id.viewpager);
        drag(pager, 40);
        assertEquals(0, pager.getCurrentItem());
        assertNull(shadowOf(guide).getNextStartedActivity());
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(3, true);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertFalse(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        drag(pager, -40);
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    private static void drag(View pager, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx * 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String afterWelcome() {
        long created = SystemClock.uptimeMillis();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        Intent next;
        while ((next = shadowOf(welcome).getNextStartedActivity()) == null) {
            assertTrue(SystemClock.uptimeMillis() - created < 1100);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(SystemClock.uptimeMillis() - created >= 1000);
        assertTrue(welcome.isFinishing());
        return next.getComponent().getClassName();
    }
}
