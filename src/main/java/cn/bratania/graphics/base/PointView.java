/*
 * Draws a touchable marker of two concentric filled circles, a colored one of radius 8 under a
 * white one of radius 5, both drawn by CircleView. setCenter moves the hit box and both circles
 * together. The hit box uses mRadius plus a margin of 20 passed through DeviceUtils.dip2px, so
 * touches count well outside the drawn dot.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.bratania.sports.plank.utils.DeviceUtils;

public class PointView extends BaseView{

    private final View view;

    private Point mCenter;

    private final int mRadius;

    private final Paint bigPaint;
    private final CircleView bigCircleView;

    private final Paint smallPaint;
    private final CircleView smallCircleView;


    public PointView(View view, int radius) {
        this(view,new Point(0,0), radius);
    }

    /**
     * view is assigned before initRange runs, because initRange reads the View's context to
     * convert the touch margin.
     */
    public PointView(View view, Point center, int radius) {
        this.view = view;
        this.mCenter = center;
        this.mRadius = radius;
        bigPaint = new Paint();
        bigPaint.setStyle(Paint.Style.FILL);
        bigPaint.setColor(0xff67b8de);
        bigPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The drawn radii are fixed at 8 and 5; mRadius only sizes the touch box.
        bigCircleView = new CircleView(view, center, 8,bigPaint);

        smallPaint = new Paint();
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(Color.WHITE);
        smallPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        smallCircleView = new CircleView(view, center, 5,smallPaint);
        initRange();
    }

    @Override
    public void setCenter(Point center) {
        mCenter = center;
        initRange();
        bigCircleView.setCenter(center);
        smallCircleView.setCenter(center);
    }

    public Point getCenter() {
        return mCenter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void initRange() {
        xl = mCenter.x - mRadius;
        xr = mCenter.x + mRadius;
        yt = mCenter.y - mRadius;
        yd = mCenter.y + mRadius;
        TOU_ADD = DeviceUtils.dip2px(view.getContext(), 20);
    }


    /**
     * Only the outer circle changes color; the white centre stays.
     */
    public void setColor(int color) {
       bigPaint.setColor(color);
    }

    public void drawCircle(Canvas canvas) {
        bigCircleView.drawCircle(canvas);
        smallCircleView.drawCircle(canvas);
    }
}
