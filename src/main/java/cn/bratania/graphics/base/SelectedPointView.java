/*
 * Draws a three-layer marker of circles with radius 10, 8 and 5, a white middle ring between two
 * layers of the same color, and keeps a box of mRadius around the centre. Nothing is positioned at
 * construction: the circles start at (0,0) and the bounds are unset.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SelectedPointView extends BaseView {

    /**
     * Null until the first setCenter, which is also what first fills the bounds.
     */
    private Point mCenter;

    private final int mRadius;

    private final Paint bigPaint;
    private final CircleView bigCircleView;

    private final Paint normalPaint;
    private final CircleView normalCircleView;

    private final Paint smallPaint;
    private final CircleView smallCircleView;

    public SelectedPointView(View view, int radius) {
        this.mRadius = radius;
        bigPaint = new Paint();
        bigPaint.setStyle(Paint.Style.FILL);
        bigPaint.setColor(0XFFEC594B);
        bigPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bigCircleView = new CircleView(view, 10 , bigPaint);


        normalPaint = new Paint();
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(Color.WHITE);
        normalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        normalCircleView = new CircleView(view, 8,normalPaint);



        smallPaint = new Paint();
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(0XFFEC594B);
        smallPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        smallCircleView = new CircleView(view, 5,smallPaint);

    }

    @Override
    public void setCenter(Point center) {
        mCenter = center;
        initRange();
        bigCircleView.setCenter(center);
        normalCircleView.setCenter(center);
        smallCircleView.setCenter(center);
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


    /**
     * Recolors only the outer layer; the inner dot keeps its own paint.
     */
    public void setColor(int color) {
        bigPaint.setColor(color);
    }

    /**
     * Order matters: each later, smaller circle paints over the one before, leaving a 2-pixel
     * outer ring and a 3-pixel white ring.
     */
    public void drawCircle(Canvas canvas) {
        bigCircleView.drawCircle(canvas);
        normalCircleView.drawCircle(canvas);
        smallCircleView.drawCircle(canvas);
    }
}
