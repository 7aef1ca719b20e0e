/*
 * Draws a filled circle of integer radius around a centre with its own paint. The paint starts
 * fully transparent, so nothing shows until setColor gives it a visible color.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Donut extends BaseView {
    private final Paint mPaint;
    private final int mRadius;

    public Donut(int radius) {
        this(new Point(0, 0), radius);
    }

    public Donut(Point center, int radius) {
        this.mCenter = center;
        this.mRadius = radius;
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(Color.TRANSPARENT);
        this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        initRange();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void initRange() {
        xl = mCenter.x - mRadius;
        xr = mCenter.x + mRadius;
        yt = mCenter.y - mRadius;
        yd = mCenter.y + mRadius;

    }


    /**
     * Draws at the centre given at construction or by setCenter; the box from initRange serves
     * only touch tests.
     */
    public void drawDonut(Canvas canvas) {
        canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
    }
}
