/*
 * Starts the backend, resolves the app's launcher activity and fully starts it under Robolectric
 * with native graphics. It drains the main looper before reading anything, so work posted during
 * startup is already shown. The visible text of the window, and of any dialog still showing, goes
 * to standard output, and both are painted into one bitmap with the dialog centred over a dimmed
 * screen.
 */
package cn.bratania.sports.plank.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -Pstart test): Robolectric plays the device. Starts the backend stand-in,
 * launches the manifest's LAUNCHER activity, prints what the screen and any dialog show, and writes
 * target/start.png. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        backend.Backend.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is used; if this package declares no launcher activity the list is empty
        // and get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, and passing the
        // launcher intent makes getIntent() return it.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Runs the messages posted during setup, so the printout and the picture show their
        // effect.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("== screen: " + type.getName());
        print(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that was already dismissed is left out of both the printout and the
        // picture.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("== dialog");
            print(dialogView);
        }

        // A window that was never laid out has zero size, and createBitmap rejects zero, so each
        // side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        window.draw(canvas);
        if (dialogView != null) {
            // The dialog gets exactly 90% of the bitmap width (972 of 1080) and at most its full
            // height.
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            canvas.drawColor(0x80000000);
            // Shifts right by 5%, half the width the dialog leaves free, and down so it is
            // vertically centred: for 1080x1920 and a 600-high dialog the offset is (54, 660).
            canvas.translate(bitmap.getWidth() / 20f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/start.png");
    }

    /**
     * Depth-first walk. An invisible or gone view returns before its children are visited, so a
     * hidden subtree prints nothing, and empty texts are skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
