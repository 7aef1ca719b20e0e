/*
 * Draws a filled circle, or, while flag is set, a pulse. Each drawCircle call grows an extra
 * radius one pixel at a time up to max, shrinks it back and then clears flag. Every pulse frame
 * invalidates the host View to ask for the next one.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class CircleView extends BaseView {

    private final View view;
    private final Paint mPaint;
    private final float mRadius;
    private Point mCenter;

    private boolean flag = false;
    /**
     * Extra radius in pixels during the pulse, stepping by one per frame between 0 and max.
     */
    private int in = 1;
    /**
     * Pulse direction: true grows in, false shrinks it.
     */
    private boolean add = true;
    private final int max = 20;

    public CircleView(View view, int radius, Paint paint) {
        this(view, new Point(0, 0), radius, paint);
    }

    public CircleView(View view, Point center, float radius, Paint paint) {
        this.view = view;
        this.mCenter = center;
        this.mRadius = radius;
        this.mPaint = paint;
        this.mPaint.setAntiAlias(true);
        this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        initRange();
    }

    @Override
    public void setCenter(Point center) {
        mCenter = center;
        initRange();
    }

    public Point getCenter() {
        return mCenter;
    }


    @Override
    protected void initRange() {
        xl = mCenter.x - mRadius;
        xr = mCenter.x + mRadius;
        yt = mCenter.y - mRadius;
        yd = mCenter.y + mRadius;

    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * With in starting at 1, frames draw radius mRadius+2 up to mRadius+20, where add flips, then
     * count back down. The frame where in reaches 0 draws nothing, restores add and flag, and
     * invalidates the whole View.
     */
    public void drawAnim(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff8174ff);

        if (add) {
            in++;
        } else {
            in--;
        }

        final float centerR = mRadius + in;

        if (add) {
            if (in >= max) {
                add = false;
            }
        } else {
            if (in <= 0) {
                add = true;
                flag = false;
                view.invalidate();
                return;
            }
        }
        canvas.drawCircle(mCenter.x, mCenter.y, centerR, paint);
        // Repaints only the square reaching mRadius+max from the centre, the largest ring drawn.
        // For centre (100,100) and radius 8 that is (72,72) to (128,128).
        view.invalidate((int) (mCenter.x - (mRadius + max)), (int) (mCenter.y - (mRadius + max))
                , (int) (mCenter.x + max + mRadius), (int) (mCenter.y + max + mRadius));
    }

    public void drawCircle(Canvas canvas) {
        if (!flag) {
            canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
        }else {
            drawAnim(canvas);
        }
    }

}
