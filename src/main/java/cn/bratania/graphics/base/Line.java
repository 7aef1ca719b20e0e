/*
 * Draws a straight stroked segment between two points with an anti-aliased paint, black unless a
 * color is given.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Line {
    private Point mFrom;
    private Point mTo;
    private final Paint mPaint;

    /**
     * Both ends start as new Point() objects, so callers place the line with setFromTo.
     */
    public Line(int color) {
        this(new Point(), new Point(), color);
    }

    public Line(Point from, Point to) {
        this(from , to , Color.BLACK);
    }

    public Line(Point from, Point to ,int color) {
        this.mFrom = from;
        this.mTo = to;
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
    }


    public void setFromTo(Point from, Point to) {
        mFrom = from;
        mTo = to;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Reads the endpoints at draw time, so the points setFromTo stored last are the ones used.
     */
    public void drawLine(Canvas canvas) {
        canvas.drawLine(mFrom.x, mFrom.y, mTo.x, mTo.y, mPaint);
    }
}
