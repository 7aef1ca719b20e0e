/*
 * Shows a tooltip: a bitmap whose bottom edge is centred on a point, two text lines over it, and a
 * selected-point marker at the point. setPosition lays out all parts from one point and setTipText
 * fills the lines. show and cancel decide whether drawBitmap draws anything.
 */
package cn.bratania.graphics.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TipChart{
    private final Bitmap bitmap;
    private final Paint mPaint;
    private float top;
    private float left;
    private final TextChart dateChart;
    private final TextChart textChart;
    private final SelectedPointView selectedPointView;
    private boolean flag = false;
    private final int textFontSize;
    public TipChart(View view, Bitmap bitmap,int textFontSize) {
        this.bitmap = bitmap;
        this.mPaint = new Paint();
        this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.textFontSize = textFontSize;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        dateChart = new TextChart(Color.BLACK,textFontSize);
        textChart = new TextChart(Color.BLACK,textFontSize);

        selectedPointView = new SelectedPointView(view, 10);
    }

    public void setPosition(Point point) {
        left = point.x - bitmap.getWidth() / 2;
        top = point.y - bitmap.getHeight();
        // Text sits 2/3 of the font size below the bitmap's mid-height and the date the same
        // amount above, in integer steps. For a 100x60 bitmap at (200,300) and size 30: left 150,
        // top 240, text y 290, date y 250.
        textChart.setCenter(new Point(point.x, point.y - bitmap.getHeight() / 2 + ((textFontSize/3)*2)));
        dateChart.setCenter(new Point(point.x, point.y - bitmap.getHeight() / 2 - ((textFontSize / 3) * 2)));
        selectedPointView.setCenter(point);
    }



    public void setTipText(String date , String text) {
        dateChart.setText(date);
        textChart.setText(text);
    }

    public void cancel(){
        flag = false;
    }

    public void show(){
        flag = true;
    }
    public boolean hasShow(){
        return flag;
    }

    public void drawBitmap(Canvas canvas) {
        if (flag) {
            selectedPointView.drawCircle(canvas);
            canvas.drawBitmap(bitmap, left, top, mPaint);
            textChart.drawText(canvas);
            dateChart.drawText(canvas);
        }
    }
}
