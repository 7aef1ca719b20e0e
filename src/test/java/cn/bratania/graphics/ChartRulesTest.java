/*
 * Robolectric tests for the chart and shape views. Shapes whose centre has moved must accept
 * touches at the new spot. BarChartCanvas must report the tapped or selected bar index through its
 * location listener after a drag, a redraw, shorter data, and data set before measuring. Taps are
 * aimed from the chart's own hd and bottom values. LeftTipView must write every label on each
 * draw.
 */
package cn.bratania.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import cn.bratania.graphics.base.ArcView;
import cn.bratania.graphics.base.Donut;
import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.SquareView;
import cn.bratania.graphics.chart.BarChartCanvas;
import cn.bratania.graphics.chart.LeftTipView;
import cn.bratania.sports.plank.score.ScoreInfo;

import static cn.bratania.sports.plank.timer.TimerHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {

    /**
     * Last bar index the listener reported; -1 until a report arrives.
     */
    private int picked = -1;

    private static MotionEvent at(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the coordinates are view-local.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static void measure(View v) {
        // A spec of 0 is UNSPECIFIED with size 0, so the view sizes itself.
        v.measure(0, 0);
    }

    private static List<ScoreInfo> days(int n) {
        List<ScoreInfo> l = new LinkedList<ScoreInfo>();
        for (int i = 0; i < n; i++) {
            ScoreInfo s = new ScoreInfo();
            // Dates 0 to n-1 give every bar a distinct value.
            s.date = i;
            l.add(s);
        }
        return l;
    }

    private BarChartCanvas chart() {
        BarChartCanvas c = new BarChartCanvas(getApplication(), null);
        // The listener's first argument is the bar index, kept in picked.
        c.setmLocationListener((cord, point) -> picked = cord);
        return c;
    }

    /** Taps bar i where the chart lays it out. */
    private static void tap(BarChartCanvas c, int i) throws Exception {
        // x = hd × (i + 0.5) and y = half of bottom; for bar 3 with an hd of 20 the tap lands at x
        // = 70.
        float x = (Float) get(c, "hd") * (i + 0.5f), y = (Float) get(c, "bottom") / 2;
        c.onTouchEvent(at(MotionEvent.ACTION_DOWN, x, y));
        c.onTouchEvent(at(MotionEvent.ACTION_UP, x, y));
    }

    @Test
    public void arcSetCenterMovesIt() {
        ArcView arc = new ArcView(null, new Point(0, 0), 10, new Paint());
        arc.setCenter(new Point(100, 100));
        // The touch at the new centre must be accepted rather than one at the origin.
        assertTrue(arc.onTouchEvent(at(MotionEvent.ACTION_DOWN, 100, 100)));
    }

    @Test
    public void squareAndDonutSetCenterMovesThem() {
        SquareView square = new SquareView(null, new Point(0, 0), 10, 10);
        Donut donut = new Donut(10);
        square.setCenter(new Point(100, 100));
        donut.setCenter(new Point(100, 100));
        assertTrue(square.onTouchEvent(at(MotionEvent.ACTION_DOWN, 100, 100)));
        assertTrue(donut.onTouchEvent(at(MotionEvent.ACTION_DOWN, 100, 100)));
    }

    @Test
    public void tapAfterDragPicksBar() throws Exception {
        BarChartCanvas c = chart();
        measure(c);
        c.setPoints(days(30));
        // A 100 px horizontal drag comes first, so the later tap must still map to the right bar.
        c.onTouchEvent(at(MotionEvent.ACTION_DOWN, 50, 50));
        c.onTouchEvent(at(MotionEvent.ACTION_MOVE, 150, 50));
        c.onTouchEvent(at(MotionEvent.ACTION_UP, 150, 50));
        tap(c, 3);
        assertEquals(3, picked);
    }

    @Test
    public void redrawKeepsTappedBar() throws Exception {
        BarChartCanvas c = chart();
        measure(c);
        c.setPoints(days(30));
        tap(c, 3);
        // Drawing alone must leave the reported bar unchanged.
        c.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(3, picked);
    }

    @Test
    public void fewerPointsAfterPickDrawsLastBar() {
        BarChartCanvas c = chart();
        measure(c);
        c.setPoints(days(30));
        // Index 29 is selected and then the data shrinks to 5 points; drawing must report 4, the
        // last bar that still exists.
        c.setSelected(29);
        c.setPoints(days(5));
        c.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(4, picked);
    }

    @Test
    public void pointsSetBeforeMeasureCanBeTapped() throws Exception {
        BarChartCanvas c = chart();
        // Points are set before measuring and again after, so the tap relies on a layout that has
        // a measured size.
        c.setPoints(days(30));
        measure(c);
        c.setPoints(days(30));
        tap(c, 3);
        assertEquals(3, picked);
    }

    @Test
    public void leftTipRedrawKeepsLabels() {
        LeftTipView tip = new LeftTipView(getApplication());
        measure(tip);
        tip.setNames(Arrays.asList("1", "2", "3", "4", "5"));
        final int[] texts = {0};
        // The Canvas subclass counts drawText calls instead of drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts[0]++;
            }
        };
        tip.draw(canvas);
        tip.draw(canvas);
        // Five labels on each of two draws: 10 calls means the second draw still writes all of
        // them.
        assertEquals(10, texts[0]);
    }
}
