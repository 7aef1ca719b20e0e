/*
 * Draws a round timer: a grey track ring, a translucent inner disc, a coloured progress arc with a
 * dot at its start and one at its moving end, a large time text, and smaller tip and record texts.
 * Nothing is drawn until onPreDraw has read the measured size, derived the radii and font sizes,
 * and built every drawing object in initData. Callers then move the arc with setCurrentChange,
 * hide or show the arc with resetPaint and showPaint, and step through the colors given to
 * setUpColors with switchColor. The text and paint setters use objects made in initData, so they
 * need onPreDraw to have run first.
 */
package cn.bratania.graphics.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.bratania.graphics.base.ArcView;
import cn.bratania.graphics.base.CircleView;
import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.TextChart;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;

import com.lidroid.xutils.util.LogUtils;

/**
 * 闯关模式视图
 * <p/>
 * 绘制计时圆环、进度圆弧以及计时和记录文字
 */
public class CountTimerCanvas extends View implements ViewTreeObserver.OnPreDrawListener {

    //画笔宽度
    private float mWidth = 7;
    //中心点在界面中心
    private int cx = 150, cy = 150;

    /**
     * Holds COUNT_TIMER or COUNT_DOWN_TIMER and picks the tip text in setBeginTextVisibility; it
     * starts at 0, which matches neither case, so the tip text stays unchanged.
     */
    private int mInWitchTimer;//在哪个计时器中

    public static final int COUNT_TIMER = 1;// 正数计时
    public static final int COUNT_DOWN_TIMER = 2;// 倒数计时

    //倒计时 正计时显示的文字
    private TextChart timeTextChart;
    private TextChart beginTextChart;
    private TextChart recordTextChart;
    private TextChart recordTimeTextChart;
    /**
     * Palette that switchColor walks through; setUpColors also copies its first entry into
     * defaultUpColor.
     */
    private int[] colors;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // flag stays false until onPreDraw has built the drawing objects, which are all null
        // before that.
        if (!flag) {
            return;
        }

        // Draw order sets the layering: track ring first, the disc inside it, the arc over the
        // track, the two end dots over the arc's ends, and the texts on top.
        this.trackCircleView.drawCircle(canvas);
        this.circleBackground.drawCircle(canvas);
        this.arcView.drawArc(canvas);
        this.headCircleView.drawCircle(canvas);
        this.lastCircleView.drawCircle(canvas);
        this.timeTextChart.drawText(canvas);
        this.beginTextChart.drawText(canvas);
        this.recordTextChart.drawText(canvas);
        this.recordTimeTextChart.drawText(canvas);

    }

    /**
     * Only defaultUpColor changes here; paints already built keep their colour until showPaint or
     * switchColor sets it again.
     */
    public void setUpColors(int[] colors) {
        this.colors = colors;
        if (colors != null && colors.length > 0) {
            defaultUpColor = colors[0];
        }
    }

    /**
     * 设置圆弧偏移的角度，并更新时间文字
     *
     * @param deg 圆弧偏移的角度，-1 时只更新文字
     */
    public void setCurrentChange(float deg, String text) {
        // A deg of -1 only updates the text; the NullPointerException is caught and logged for
        // calls made before initData has built arcView.
        if (deg != -1) {
            try {
                this.arcView.setOffsetDegree(deg);
                // The end dot follows the arc's sweep; for example, deg 180 puts it at the bottom
                // of the ring.
                this.lastCircleView.setCenter(getChangedPoint(deg));
            } catch (NullPointerException ne) {
                LogUtils.e("*****arcView=null " + ((arcView == null)) + ",lastCircleView=null " + (lastCircleView == null));
            }
        }
        setCurrentText(text);
    }

    public void setCurrentText(String text) {
        // The text is kept so that initData can give it to the time chart when it builds it later.
        this.text = text;
        if (this.timeTextChart == null) {
            return;
        }

        this.timeTextChart.setText(text);
    }


    private String text = "";


    /**
     * These dp defaults are converted in init and then replaced in onPreDraw by values taken from
     * the measured size.
     */
    private float mMaxR = 117;
    private float mMinR = 114;

    private Paint firstPaint;
    private CircleView trackCircleView;
    private CircleView circleBackground;
    private Paint secondPaint;
    private ArcView arcView;
    private CircleView headCircleView;
    private CircleView lastCircleView;
    /**
     * Angles count clockwise from 12 o'clock; subtracting 90 maps them onto the canvas, where 0 is
     * 3 o'clock and y grows downward. deg 0 becomes -90, giving (cx, cy - mMaxR), the top; deg 90
     * gives (cx + mMaxR, cy).
     */
    private Point getChangedPoint(float deg) {
        float x, y;

        deg += -90;
        x = (float) (cx + mMaxR * Math.cos(Math.toRadians(deg)));
        y = (float) (cy + mMaxR * Math.sin(Math.toRadians(deg)));
        Point point = new Point();
        point.set(x, y);
        return point;
    }

    private int defaultDownColor = 0xffeaeaea;
    private int defaultUpColor = 0xfff85016;

    public void initText(String text) {
        // Only stores the text; unlike setCurrentText, it does not touch a chart that already
        // exists.
        this.text = text;
    }

    private float mCountTimeFontSize = 50;
    private float mRecordTimeFontSize = 14;
    private float mRecordTextFontSize = 14;
    private float mTipTextFontSize = 14;
    private float mMarginHeight = 0;

    private int textColor = Color.BLACK;
    private final Context context;

    public CountTimerCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        init();
    }

    public CountTimerCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountTimerCanvas(Context context) {
        this(context, null);
    }

    /**
     * Of these conversions only mWidth outlasts onPreDraw, which recomputes the centre, the radii
     * and every font size.
     */
    private void init() {
        mCountTimeFontSize = DeviceUtils.dip2px(getContext(), mCountTimeFontSize);
        mMaxR = DeviceUtils.dip2px(getContext(), mMaxR);
        mMinR = DeviceUtils.dip2px(getContext(), mMinR);
        mWidth = DeviceUtils.dip2px(getContext(), mWidth);
        cx = DeviceUtils.dip2px(getContext(), cx);
        cy = DeviceUtils.dip2px(getContext(), cy);
        mTipTextFontSize = DeviceUtils.dip2px(context, mTipTextFontSize);
        recordTimeColor = 0xff5a5a5a;
        mRecordTextFontSize = DeviceUtils.dip2px(context, mRecordTextFontSize);
        mRecordTimeFontSize = DeviceUtils.dip2px(context, mRecordTimeFontSize);

        // 通过观察树视图获取measure的状况
        getViewTreeObserver().addOnPreDrawListener(this);

    }

    private int recordTimeColor = 0xff5a5a5a;

    public void setInWitchTimer(int which) {
        mInWitchTimer = which;
    }

    public void setBeginTextVisibility(boolean visibility) {
        // Any value other than the two constants leaves the tip text as it was.
        switch (mInWitchTimer) {
            case COUNT_DOWN_TIMER:
                beginTextChart.setText(visibility ? "上下滑动调整时间" : "");
                break;
            case COUNT_TIMER:
                beginTextChart.setText(visibility ? "按绿色按钮开始计时" : "");
                break;
        }
    }

    public void setChallengeTextVisibility(boolean visibility) {
        recordTextChart.setText(visibility ? "加油！坚持到底！" : "");
    }

    public void showRecord(long totalSecond) {
        // A value of -1 means there is no record and blanks both record lines.
        if (totalSecond != -1L) {

            recordTextChart.setText("最高记录");

            recordTimeTextChart.setText(DateUtil.longToTimeMSs(totalSecond));
        }

        if (totalSecond == -1L) {
            recordTextChart.setText("");
            recordTimeTextChart.setText("");
        }
    }

    public void setRecordText(long totalSecond) {
        // A value of -1 does nothing, so the record lines keep their earlier texts.
        if (totalSecond != -1L) {
            recordTextChart.setText("正在创造新纪录");
            recordTimeTextChart.setText(DateUtil.longToTimeMSs(totalSecond));

        }
    }
    private boolean flag = false;//尺寸是否已计算完成

    @Override
    public boolean onPreDraw() {
        if (flag)
            return true;
        int h = this.getMeasuredHeight();
        int w = this.getMeasuredWidth();
        // Both radii come from the shorter side, less one stroke width, so the stroke stays inside
        // the view. For w 600, h 400 and mWidth 20: cy 200, mMaxR 180, mMinR 160.
        cx = w / 2;
        cy = h / 2;
        //1.先判断 h 和w哪个最短
        if (h < w) {
            mMaxR = cy - mWidth;
            mMinR = mMaxR - mWidth;
        } else {
            mMaxR = cx - mWidth;
            mMinR = mMaxR - mWidth;
        }

        // Continuing the example with mMaxR 180: time font 90, tip 30, margin 15, record time 30,
        // record label 18.
        mCountTimeFontSize = mMaxR / 2;

        mTipTextFontSize = mCountTimeFontSize / 3;
        mMarginHeight = mTipTextFontSize / 2;
        mRecordTimeFontSize = mTipTextFontSize;
        mRecordTextFontSize = mCountTimeFontSize / 5;

        initData();

        flag = true;//在下一次重新绘制的时候,不再 计算 只 绘制
        // Nothing is left for this listener to do, so it lets go of the view.
        getViewTreeObserver().removeOnPreDrawListener(this);

        // Asks for a redraw so the newly built objects get painted.
        this.invalidate();
        return true;
    }

    private void initData() {
        Point canvasPoint = new Point(cx, cy);

        firstPaint = new Paint();
        firstPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        firstPaint.setStyle(Paint.Style.STROKE);
        firstPaint.setStrokeWidth(mWidth);
        firstPaint.setColor(defaultDownColor);

        trackCircleView = new CircleView(this, canvasPoint, mMaxR, firstPaint);


        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(0x99ffffff);
        // The disc's paint keeps Paint's default fill style, so it draws a solid translucent white
        // disc at the inner radius.
        circleBackground = new CircleView(this, canvasPoint, mMinR, backgroundPaint);


        secondPaint = new Paint();
        secondPaint.setAntiAlias(true);
        secondPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        secondPaint.setStyle(Paint.Style.STROKE);
        secondPaint.setStrokeWidth(mWidth);
        secondPaint.setColor(defaultUpColor);
        arcView = new ArcView(this, canvasPoint, mMaxR, secondPaint);


        Paint headPaint = new Paint();
        headPaint.setStyle(Paint.Style.FILL);

        // Both dots start at the top of the ring, where an arc of 0 degrees begins and ends.
        Point headPoint = getChangedPoint(0);

        headCircleView = new CircleView(this, headPoint, mWidth / 2, headPaint);
        headPoint = getChangedPoint(0);

        lastCircleView = new CircleView(this, headPoint, mWidth / 2, headPaint);

        timeTextChart = new TextChart(text, canvasPoint, textColor, mCountTimeFontSize);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/helvtc_narrow.ttf");
        this.timeTextChart.setTypeface(typeface);

        // The tip sits below the time text and the record lines sit above it. With cy 200 and the
        // sizes above: tip at 260, record time at 125, record label at 101.
        Point textPoint = new Point(cx, cy + mCountTimeFontSize / 2 + mMarginHeight);
        beginTextChart = new TextChart("", textPoint, recordTimeColor, mTipTextFontSize);
        setBeginTextVisibility(true);


        textPoint = new Point(cx, cy - mCountTimeFontSize / 2 - mRecordTimeFontSize / 2 - mMarginHeight);
        recordTimeTextChart = new TextChart("", textPoint, recordTimeColor, mRecordTimeFontSize);

        textPoint = new Point(cx, cy - mCountTimeFontSize / 2 - mRecordTimeFontSize - mRecordTextFontSize / 2 - mMarginHeight);
        recordTextChart = new TextChart("", textPoint, recordTimeColor, mRecordTextFontSize);
        // The arc and dots start invisible until showPaint is called.
        resetPaint();
    }

    /**
     * 重置时
     */
    public void resetPaint() {
        this.lastCircleView.setColor(Color.TRANSPARENT);
        this.headCircleView.setColor(Color.TRANSPARENT);
        this.arcView.setColor(Color.TRANSPARENT);
        this.trackCircleView.setColor(defaultDownColor);
    }

    /**
     * 开始游戏时
     */
    public void showPaint() {
        this.arcView.setColor(defaultUpColor);
        this.lastCircleView.setColor(defaultUpColor);
        this.headCircleView.setColor(defaultUpColor);
        this.trackCircleView.setColor(defaultDownColor);

        // Restarts the colour cycle at index 0, moving upward.
        curColorId = 0;
        style = 1;
    }

    int curColorId = 0;
    int style = 1;

    /**
     * Ping-pongs through colors, giving the track the current entry and the arc the next. With
     * three colours the arc takes 1, 2, 1, 0, 1 and so on. colors must be non-null and hold at
     * least two entries: with one entry the index reaches 1 and overruns the array.
     */
    public void switchColor() {
        setDownColor(colors[curColorId]);
        curColorId = curColorId + style;
        if (curColorId >= (colors.length)) {
            style = -1;
            curColorId = colors.length - 2;
        }
        if (curColorId < (0)) {
            style = 1;
            curColorId = 1;
        }
        setUpColor(colors[curColorId]);
    }

    private void setDownColor(int color) {
        this.trackCircleView.setColor(color);
    }

    private void setUpColor(int color) {
        this.arcView.setColor(color);
        this.lastCircleView.setColor(color);
        this.headCircleView.setColor(color);
    }

}
