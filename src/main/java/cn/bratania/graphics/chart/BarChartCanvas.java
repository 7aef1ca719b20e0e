/*
 * Draws a wide stacked bar chart, one column per ScoreInfo, over a grid of V_COUNT horizontal
 * lines, and tracks which bar is selected. onMeasure sets the view size and geometry. setPoints
 * loads the data and derives the grid step and one hit area per bar, and onDraw stacks each
 * entry's scores upward from the baseline. The selected index is shared with an optional
 * BottomTipView and OnPointClickListener, which are told on each draw and on each tap. setPoints
 * must run before a draw that has data, because drawPoints reads the hit-area list it builds.
 */
package cn.bratania.graphics.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.bratania.graphics.base.Line;
import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.SquareView;
import cn.bratania.graphics.listener.OnPointClickListener;
import cn.bratania.sports.plank.score.ScoreInfo;
import cn.bratania.sports.plank.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;

public class BarChartCanvas extends View {
	/**
	 * H_COUNT columns fit in one screen width; V_COUNT is both the number of grid lines and the
	 * number of equal value steps up the y range.
	 */
	private int H_COUNT = 10, V_COUNT = 5;
	private boolean flag = false;
	/**
	 * hd is one column width in px, vd is the gap between grid lines, and dLeft is the center x of
	 * the first column.
	 */
	private float left = 0, top = 0, right = 0, bottom = 0, hd, vd, dLeft = 0;

	private Context mContext;
	private float paddingLeft = 0;
	private float paddingRight = 0;
	private float paddingTop = 10;
	private float paddingBottom = 1;
	private float vhFontSize = 12;
	private float tipSize = 14;
	private long vDivler;
	private boolean isTouch = true;
	/**
	 * -1 means no bar has been chosen yet; drawPoints then picks the last bar.
	 */
	private int curPostion = -1;
	private OnPointClickListener mLocationListener = null;
	private long curX;
	private Line mHLine;
	private Point mMaxPoint;
	private BottomTipView mBottomTipView;
	private float barSpace = 2;

	public BarChartCanvas(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public void setmLocationListener(OnPointClickListener mLocationListener) {
		this.mLocationListener = mLocationListener;
	}

	public BarChartCanvas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paddingLeft = DeviceUtils.dip2px(getContext(), paddingLeft);
		paddingRight = DeviceUtils.dip2px(getContext(), paddingRight);
		paddingTop = DeviceUtils.dip2px(getContext(), paddingTop);
		paddingBottom = DeviceUtils.dip2px(getContext(), paddingBottom);
		vhFontSize = DeviceUtils.dip2px(getContext(), vhFontSize);
		tipSize = DeviceUtils.dip2px(getContext(), tipSize);
		barSpace = DeviceUtils.dip2px(getContext(), barSpace);
		points = new LinkedList<ScoreInfo>();
		mContext = context;
	}

	private void init() {
		// These values depend on the bounds set in onMeasure, so this runs after each measure and
		// after setVCount.
		vd = (bottom - top) / V_COUNT;
		dLeft = left + hd / 2;
		Point start = new Point(left, bottom);
		Point end = new Point(right, bottom);
		mHLine = new Line(start, end, 0xFFC6CDD2);
	}

	public void setBottomTip(BottomTipView bottomTipView) {
		mBottomTipView = bottomTipView;

	}

	/**
	 * Only updates the tip view; it neither redraws this view nor calls the listener. Negative or
	 * unchanged positions are ignored.
	 */
	public void setSelected(int postion) {
		if (postion < 0) {
			return;
		}
		if (curPostion == postion) {
			return;
		}
		curPostion = postion;
		if (mBottomTipView != null && pcs != null && pcs.size() > 0) {
			curX = points.get(postion).date;
			mBottomTipView
					.setOnClick(postion, pcs.get(postion).getColor());
		}
	}

	public long setPoints(List<ScoreInfo> ps) {

		points.clear();
		points.addAll(ps);
		// A selection past the new end falls back to the last bar, as when nothing is selected.
		if (curPostion >= ps.size()) {
			curPostion = -1;
		}

		// Tracks the largest sum; with an empty list it stays 0, which gives a step of 1000.
		mMaxPoint = new Point(0, 0);
		for (ScoreInfo p : ps) {

			if (mMaxPoint.y < p.sum) {

				mMaxPoint.set(p.date, p.sum);
			}
		}

		// Adds 1000 to the per-line value, then truncates to a multiple of 1000, so the step is
		// never below 1000. Example: max 23400 and V_COUNT 5 give 4680 + 1000 = 5680, then 5680 /
		// 1000 * 1000 = 5000.
		vDivler = (int) (mMaxPoint.y / V_COUNT + 1000) / 1000 * 1000;

		// Hit areas span the full height and start at hd/2 from x 0, one per entry, and are
		// narrowed by barSpace to match the drawn bars.
		float pstartX = hd / 2;
		float pstartY = bottom / 2;
		float pwidth = hd - barSpace;
		float pHeight = bottom;

		// Hit areas are kept when the count is unchanged, so their positions follow the geometry
		// from when they were made.
		if (pcs == null || pcs.size() != ps.size()) {
			pcs = new LinkedList<SquareView>();
			for (int i = 0; i < ps.size(); i++) {
				pcs.add(new SquareView(this, new Point(pstartX, pstartY),
						pwidth, pHeight));
				pstartX += hd;
			}
		}

		// Returned so callers can label the y axis with multiples of this step.
		return vDivler;
	}

	public void setTouch(boolean touch) {
		isTouch = touch;
	}

	private LinkedList<ScoreInfo> points;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mHLine.drawLine(canvas);
		drawVPoints(canvas);
		drawPoints(canvas);

	}

	public void setVCount(int vcount) {
		V_COUNT = vcount;
		init();
	}

	private void drawVPoints(Canvas canvas) {
		float vHeight = bottom;
		for (int i = 0; i < V_COUNT; i++) {
			vHeight = vHeight - vd;
			Line vline = new Line(new Point(left, vHeight), new Point(right,
					vHeight), 0xFFE5E5E5);
			vline.drawLine(canvas);
		}
	}

	private LinkedList<SquareView> pcs;

	private void drawPoints(Canvas canvas) {
		// Pixels per unit of score. Example: bottom - top of 200, V_COUNT 5 and a step of 5000
		// give 0.008, so a score of 2500 is 20 px tall.
		float suby = (bottom - top) / V_COUNT / vDivler;
		if (points == null || points.size() < 1) {
			return;
		}

		float startX = dLeft;
		float tempy = 0;
		float pwidth = hd - barSpace;
		for (int j = 0; j < points.size(); j++) {
			ScoreInfo si = points.get(j);
			List<Long> tps = si.scores;
			float startY = bottom;
			int color = getColor(si.sum);
			// The hit area takes the bar color so that a tap can pass it on to the tip view.
			pcs.get(j).setColor(color);
			// 绘制具体的得分
			for (int i = 0; i < tps.size(); i++) {
				// Each segment is centred on the middle of its span and drawn 1 px shorter to
				// leave a gap; only the topmost segment gets rounded corners.
				float pHeight = tps.get(i) * suby;
				tempy = pHeight;
				Point p = new Point(startX, startY - tempy / 2);
				SquareView psq = new SquareView(this, p, pwidth, pHeight - 1);
				psq.setColor(color);
				if (i == tps.size() - 1) {
					psq.setRoundEnable(true);
				}
				psq.drawSqure(canvas);
				startY -= tempy;

			}
			// 绘制0
			float pHeight = vd / 8f;
			float stY = startY - pHeight / 2;
			// A day with a zero total would draw nothing, so a short stub one eighth of a grid gap
			// tall marks it above the baseline.
			if (si.sum == 0) {
				Point p = new Point(startX, stY);
				SquareView psq = new SquareView(this, p, pwidth, pHeight);
			
				psq.setColor(color);
				psq.setRoundEnable(true);
				psq.drawSqure(canvas);
			}
			startX += hd;
		}
		// The selection is resolved and reported on every draw, so the listener fires on each
		// redraw, not only when the selection changes.
		if (curPostion < 0) {
			curPostion = pcs.size() - 1;
		}
		if (mBottomTipView != null) {
			mBottomTipView
					.setOnClick(curPostion, pcs.get(curPostion).getColor());
		}
		curX = points.get(curPostion).date;
		if (mLocationListener != null) {
			mLocationListener.onClick(curPostion, curX);
		}

	}

	private boolean down;

	/**
	 * dx is the x of the last reference point, lastDex the latest horizontal delta, and mx the
	 * latest x.
	 */
	private float dx, lastDex, mx;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 根据动作来执行代码
		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			lastDex = 0;
			// 拖动开始
			down = true;
			break;
		// 移动
		case MotionEvent.ACTION_MOVE:
			if (down) {
				mx = event.getX();
				// 增量
				lastDex = mx - dx;
				// When isTouch is true the reference point moves with each move event, so lastDex
				// is only the step since the previous event; otherwise it is the total drift since
				// the press.
				if (isTouch) {
					dx = mx;
				}
			}
			break;
		// 松开代表着动作结束
		case MotionEvent.ACTION_UP:
			// 拖动结束
			down = false;
			if (Math.abs(lastDex) < 8) {
				// 如果只移动了8 px之内，就当做是一次点击。
				touchEvent(event);
			}
			break;
		}
		// Always consumes the event, so the move and up events of the same gesture keep arriving.
		return true;

	}

	private void touchEvent(MotionEvent event) {
		if (pcs == null) {
			return;
		}
		// The first hit area that reports the tap wins; the selection changes and the tip view and
		// listener are both told at once.
		for (int i = 0; i < pcs.size(); i++) {
			boolean onClick = pcs.get(i).onTouchEvent(event);
			if (onClick) {
				curPostion = i;
				curX = points.get(i).date;
				if (mBottomTipView != null) {
					mBottomTipView.setOnClick(i, pcs.get(i).getColor());
				}
				if (mLocationListener != null) {
					mLocationListener.onClick(i, curX);
				}
				break;
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {

		final float windowWidth = DeviceUtils.deviceWidth(mContext);
		float vheight = DeviceUtils.deviceHeight(mContext) / 4;
		// The view is 30 columns wide, three screen widths, and a quarter of the screen tall,
		// whatever the measure specs ask.
		float vwidth = windowWidth / H_COUNT * 30;
		hd = windowWidth / H_COUNT;
		left = paddingLeft;
		top = paddingTop;
		right = vwidth - left - paddingRight;
		bottom = vheight - paddingBottom;

		init();
		this.setMeasuredDimension((int) vwidth, (int) vheight);
		// Later measures only recompute geometry and skip the rebuild and invalidate below.
		if (flag) {
			return;
		}
		flag = true;
		// Hit areas made before this first measure have zero size, so they are made again now.
		if (pcs != null) {
			pcs = null;
			setPoints(new LinkedList<ScoreInfo>(points));
		}
		invalidate();

	}

	private int getColor(long sum) {
		// Integer division by 60000 picks a color band. Example: a sum of 754000 gives 12, which
		// is below 20, so the third color is used. The bands rise through 5, 10, 20, 30, 40, 50
		// and 60.
		int ms = (int) (sum / 1000 / 60);
		if (ms < 5) {
			return 0xFFF9CD6D;
		}
		if (ms < 10) {
			return 0xFFF2B739;
		}
		if (ms < 20) {
			return 0xFFF39735;
		}
		if (ms < 30) {
			return 0xFFFA6F1B;
		}
		if (ms < 40) {
			return 0xFFF85016;
		}
		if (ms < 50) {
			return 0xFFF84116;
		}
		if (ms < 60) {
			return 0xFFF83116;
		} else {
			return 0xFFF82116;
		}

	}

}
