/*
 * Reflection helpers read and write fields by name, private and static ones included, by searching
 * up the superclass chain. fresh uses them to null the app's cached static instances and reset its
 * flags and listeners, so each test builds its own. deliver drains the intents the app passed to
 * startService and feeds each timer-service intent to one Robolectric service controller, kept in
 * the service field. idle, frame, click and swipe drive the main looper, drawing and touch input.
 * Tests call fresh first, then call deliver after each action that may start the service.
 */
package cn.bratania.sports.plank.timer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.bratania.graphics.base.TextChart;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.service.CountTimerService;

import static org.robolectric.Shadows.shadowOf;

/** Test host for the timer jobs: clears the app's singletons between tests and plays the service side of Android. */
public final class TimerHost {

    /**
     * Null until deliver sees the first timer-service intent; that controller is then reused, so
     * later commands reach the same service instance.
     */
    public ServiceController<CountTimerService> service;

    /**
     * A Class argument selects a static field, read with a null receiver; any other object selects
     * an instance field of its runtime class or a superclass.
     */
    public static Object get(Object o, String name) throws Exception {
        Field f = field(o instanceof Class ? (Class<?>) o : o.getClass(), name);
        return f.get(o instanceof Class ? null : o);
    }

    /**
     * Same lookup as get; Field.set throws IllegalArgumentException if the value does not fit the
     * field's type.
     */
    public static void set(Object o, String name, Object value) throws Exception {
        field(o instanceof Class ? (Class<?>) o : o.getClass(), name).set(o instanceof Class ? null : o, value);
    }

    /**
     * Walks from c up to Object, and the first class declaring the name wins, so a subclass field
     * hides one of the same name higher up; setAccessible opens private fields.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /** Every singleton of the app is made again in each test (Robolectric gives each test a new app and data folder). */
    public static void fresh() throws Exception {
        String p = "cn.bratania.sports.plank.";
        String[][] singles = {{"fragment.CountTimerFragment", "countTimerFragment"}, {"fragment.CountDownTimerFragment", "countDownTimerFragment"},
                {"fragment.MyRecordsFragment", "myRecordsFragment"}, {"utils.UIEvent", "single"},
                {"score.DataHelper", "db"}, {"utils.ExerciseIntensityUtil", "mUtil"}, {"controllers.SharedPreferencesHelper", "single"},
                {"login.LoginManager", "single"}, {"controllers.ShareControl", "single"}, {"service.CountTimerService", "mService"},
                {"controllers.TipConfigHelper", "single"}};
        // Each pair names a class under the prefix and one of its static fields; a renamed class
        // makes Class.forName throw, and a renamed field makes field throw NoSuchFieldException.
        for (String[] s : singles) {
            set(Class.forName(p + s[0]), s[1], null);
        }
        set(Class.forName(p + "fragment.CountTimerFragment"), "hasPressed", false);
        set(Class.forName(p + "fragment.CountDownTimerFragment"), "hasPressed", false);
        set(CountTimerService.class, "countTimerLinstener", null);
        set(CountTimerService.class, "countDownTimerLinstener", null);
    }

    /** Delivers the intents started for CountTimerService to one service instance, as Android would. */
    public void deliver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each started-service intent is popped once, so the loop ends on an empty queue and a
        // later call sees only newer starts.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starts for other services are removed from the queue and dropped.
            if (!intent.getComponent().getClassName().equals(CountTimerService.class.getName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(CountTimerService.class).create();
            }
            // Every intent is delivered with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Advances the main looper's clock by ms and runs everything that falls due in that span,
     * delayed posts included; idle(0) runs only what is due now.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lays out and draws the window at once, as the device's next frame would (Robolectric does not draw by itself). */
    public static void frame(Activity a) {
        View w = a.getWindow().getDecorView();
        // An activity that was never laid out has a zero-size window; 1 keeps the measure specs
        // and createBitmap valid.
        int width = Math.max(w.getWidth(), 1), height = Math.max(w.getHeight(), 1);
        w.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        w.layout(0, 0, width, height);
        w.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        // Gives work posted during drawing 20 ms of looper time to run.
        idle(20);
    }

    /**
     * Reads the named field of the view with id canvas; if that field is not a TextChart, the cast
     * throws ClassCastException.
     */
    public static String shown(View page, String chart) throws Exception {
        return ((TextChart) get(page.findViewById(R.id.canvas), chart)).getText();
    }

    /**
     * All three events use time 0 and x = 100, so only y moves: swipe(v, 300, 270) is a 30-pixel
     * drag upward.
     */
    public static void swipe(View v, float from, float to) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, to, 0));
    }

    public static void click(View v) {
        v.performClick();
        // Runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
