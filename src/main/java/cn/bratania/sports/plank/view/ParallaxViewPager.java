/*
 * Draws the stored background behind the pages, shifted by half the horizontal scroll and widened
 * to cover every page at that slower rate. setBackground keeps the drawable for dispatchDraw
 * instead of giving it to the view, and dispatchDraw paints it before the pages.
 */
package cn.bratania.sports.plank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose background spans all pages and scrolls at half the speed of the pages.
 */
public class ParallaxViewPager extends ViewPager {

    private static final float SPEED = 0.5f;

    private Drawable parallaxBackground;

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackground(Drawable background) {
        parallaxBackground = background;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (parallaxBackground != null && getAdapter() != null) {
            int width = getWidth();
            // An empty adapter still counts as one page. Example: width 400, 3 pages, scrollX 800
            // gives left 400 and right 400 + 400 + 2 × 400 × 0.5 = 1200, which is the right edge
            // of the last page.
            int pages = Math.max(getAdapter().getCount(), 1);
            int left = (int) (getScrollX() * SPEED);
            parallaxBackground.setBounds(left, 0,
                    left + width + (int) ((pages - 1) * width * SPEED), getHeight());
            parallaxBackground.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
