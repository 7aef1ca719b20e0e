/*
 * Draws a row of 30 day labels under the chart, starting a month ago, with a colored marker under
 * the selected day. Each column is a tenth of the screen wide, matching BarChartCanvas, and the
 * chart drives the selection through setOnClick. The label list is rebuilt on each measure, so
 * onMeasure must run before onDraw.
 */
package cn.bratania.graphics.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.bratania.graphics.base.Donut;
import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.TextChart;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;

public class BottomTipView extends View {

	private float hd;
	private int curId = 29;
	private int height;
	Context mContext;
	private float width;
	private List<TextChart> names;
	private Donut mPointView;
	private int last = -1;
	private int cur = -1, textColor = 0xFFC1C1C1, curColor = 0xFF000000,
			fontSize = 10, radus = 4;

	public BottomTipView(Context context) {
		this(context, null);
	}

	public BottomTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fontSize = DeviceUtils.dip2px(context, fontSize);
		radus = DeviceUtils.dip2px(context, radus);
		mContext = context;
		mPointView = new Donut(radus);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPointView.drawDonut(canvas);
		// Recolors only the label that lost the selection back to gray and paints the current one;
		// last then remembers which label to reset on the next draw.
		for (int i = 0; i < 30; i++) {

			TextChart label = names.get(i);
			if (i == last && last != -1) {
				label.setColor(textColor);
			}
			if (i == cur && cur != -1) {
				label.setColor(curColor);
			}
			label.drawText(canvas);
		}

		last = cur;

	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {

		final float windowWidth = DeviceUtils.deviceWidth(mContext);
		height = DeviceUtils.dip2px(mContext, 30.0F);
		hd = windowWidth / 10;
		width = hd * 30;
		reLoad();
		setMeasuredDimension((int) width, height);
	}

	public void reLoad() {
		if (names == null) {
			names = new LinkedList<TextChart>();
		}
		names.clear();
		// Each label advances by DateUtil.ONE_DAY, and substring(5) drops the first five
		// characters of the formatted date.
		long time = DateUtil.getMonthAgo().getTime();

		float dy = fontSize / 2;
		float dx = hd / 2;
		for (int i = 0; i < 30; i++) {

			String monthday = DateUtil.dateToString(time).substring(5);
			TextChart label = new TextChart(monthday, new Point(dx, dy),
					textColor, fontSize);
			names.add(label);
			time += DateUtil.ONE_DAY;
			dx += hd;

		}

	}

	public void setOnClick(int id, int color) {
		curId = id;
		// Centers the marker in column id. Example: hd 108 and id 3 give x 378.
		float x = id * hd + hd / 2;
		float cy = height / 2;
		mPointView.setCenter(new Point(x, cy));
		mPointView.setColor(color);
		curColor = color;
		
		cur = curId;
		invalidate();
	}

}
