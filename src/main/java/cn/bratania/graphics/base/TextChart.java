/*
 * Holds a string, a centre point and a TextPaint, and draws the text with its font box vertically
 * centred on the point. Horizontal placement follows the paint's alignment, centred by default.
 * Setters change text, style and position between draws.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextChart {
    private final TextPaint mPaint;
    private Point mCenter;
    private String mText;

    public TextChart(int color, int textSize) {
        this("", color, textSize);
    }

    public TextChart(String text, int color, int textSize) {
        this(text, new Point(0, 0), color, textSize);
    }

    public TextChart(String text, Point center, int color, float textSize) {
        this.mText = text;
        this.mCenter = center;
        mPaint = new TextPaint();
        // setColor a few lines below sets all four ARGB channels, so the color's own alpha
        // replaces this value.
        mPaint.setAlpha(100);
        mPaint.setTextSize(textSize);
        mPaint.setColor(color);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
    }

    public void setCenter(Point center) {
        mCenter = center;
    }

    public void setStyle(Paint.Align align) {
        mPaint.setTextAlign(align);
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
    }

    public void setTextUnderline(boolean underline) {
        mPaint.setUnderlineText(underline);
    }

    public void settFakeBoldText(boolean bold) {
        mPaint.setFakeBoldText(bold);
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    /**
     * The baseline moves down by half the font height minus its descent. With top -30 and bottom
     * 8, offY is 19 - 8 = 11, so the baseline sits 11 below the centre.
     */
    public void drawText(Canvas canvas) {
        float x = mCenter.x;
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offY = fontTotalHeight / 2 - fontMetrics.bottom;
        float newY = mCenter.y + offY;
        canvas.drawText(mText, x, newY, mPaint);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public String getText() {
        return mText;
    }
}
