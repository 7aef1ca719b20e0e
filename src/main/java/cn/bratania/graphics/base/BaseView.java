/*
 * Shared base for shapes that keep an axis-aligned box in xl, xr, yt and yd and hit-test touches
 * against it; subclasses fill the box in initRange.
 */
package cn.bratania.graphics.base;

import android.view.MotionEvent;

public abstract class BaseView {
    protected Point mCenter;
    protected float TOU_ADD;
    protected float xl;
    protected float xr;
    protected float yt;
    protected float yd;

    protected abstract void initRange();

    public void setCenter(Point center) {
        mCenter = center;
        initRange();
    }

    /**
     * True only when the touch lies strictly inside the box widened by TOU_ADD on every side;
     * TOU_ADD stays 0 unless a subclass sets it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getX() > xl - TOU_ADD && event.getX() < xr + TOU_ADD
                && event.getY() > yt - TOU_ADD && event.getY() < yd + TOU_ADD) {
            return true;
        }
        return false;
    }
}
