/*
 * Draws a circular arc inside the square box around a centre and radius, with a start angle and
 * sweep that callers set between draws. The box edges live in the inherited bounds. initRange
 * recomputes them whenever the centre changes, and drawArc reads them on each call.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ArcView extends BaseView{

    private final Paint mPaint;
    private final float mRadius;
    private Point mCenter;
    /**
     * Android measures angles clockwise from three o'clock, so -90 starts the arc at twelve
     * o'clock.
     */
    private float startDegree = -90;
    /**
     * Sweep in degrees. At 0 the arc is empty; 90 would run from twelve to three o'clock.
     */
    private float offSetDegree = 0;

    public ArcView(View view, int radius, Paint paint) {
        this(view, new Point(0,0), radius , paint);
    }
    public ArcView(View view,Point center, float radius, Paint paint) {
        this.mCenter = center;
        this.mRadius = radius;
        this.mPaint = paint;
        this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        initRange();
    }

    @Override
    public void setCenter(Point center) {
        mCenter = center;
        initRange();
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

    public void drawArc(Canvas canvas) {
        RectF oval = new RectF(xl, yt, xr, yd);
        canvas.drawArc(oval, startDegree, offSetDegree, false, mPaint);
    }


    public void setOffsetDegree(float degreeOffset){
        offSetDegree = degreeOffset;
    }
    public void startDegree(float degree){
        startDegree = degree;
    }



}
