/*
 * Draws a filled rectangle centred on a point, optionally with its two top corners rounded, from
 * bounds kept in the inherited box. Width and height can change after construction; setWidth and
 * setHeight recompute only their own axis around the current centre.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class SquareView extends BaseView{

    private float mWidth;

    private float mHeight;

    private final Paint mPaint;
    private boolean mRound = true;
    /**
     * Defaults to a 20 by 10 box at the origin with rounded top corners.
     */
    public SquareView(View view) {
        this(view,new Point(0,0), 20f, 10f,new Paint());
        setColor(0x22333333);
    }
    /**
     * Sets its own color and turns rounding off, whereas the five-argument constructor keeps the
     * caller's paint color and leaves rounding on.
     */
    public SquareView(View view, Point center, float width, float height) {
        this(view,center, width, height,new Paint());
        setColor(0xff567333);
        mRound = false;
    }
    public SquareView(View view, Point center, float width, float height,Paint mPaint) {
        this.mCenter = center;
        this.mWidth = width;
        this.mHeight = height;
        this.mPaint = mPaint;
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        initRange();
    }

    @Override
    protected void initRange() {
        xl = mCenter.x - mWidth / 2f;
        xr = mCenter.x + mWidth / 2f;
        yt = mCenter.y - mHeight / 2f;
        yd = mCenter.y + mHeight / 2f;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public int getColor() {
        return mPaint.getColor();
    }

    /**
     * For centre y 50 and height 20, yt becomes 40 and yd 60.
     */
    public void setHeight(float height) {
        mHeight = height;
        yt = mCenter.y - height/ 2f;
        yd = mCenter.y + height/ 2f;
    }

    public void setWidth(float width) {
        mWidth = width;
        xl = mCenter.x - width / 2f;
        xr = mCenter.x + width / 2f;
    }

    public void drawSqure(Canvas canvas) {
        RectF rectF = new RectF(xl , yt , xr , yd);
        if (mRound){
            float r = 6f;
            // Path radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the top corners get radius 6.
            float[] outerR = new float[] {r, r, r, r, 0, 0, 0, 0};
            Path path = new Path();
            path.addRoundRect(rectF, outerR, Path.Direction.CW);
            canvas.drawPath(path, mPaint);
        }else {
            canvas.drawRect(rectF, mPaint);
        }
    }
    public void setRoundEnable(boolean roudEnable){
        mRound = roudEnable;
    }
}
