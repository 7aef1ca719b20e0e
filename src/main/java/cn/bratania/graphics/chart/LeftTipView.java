/*
 * Draws the y-axis labels in a strip 40 dp wide and a quarter of the screen tall, matching the
 * chart's height. setNames supplies the texts and marks the labels stale. onDraw then spaces them
 * evenly from the baseline upward, or changes only the text of the existing labels when the count
 * is unchanged.
 */
package cn.bratania.graphics.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.TextChart;
import cn.bratania.sports.plank.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;

public class LeftTipView extends View {

	private List<String> names;
	private float paddingTop = 10, paddingBottom = 1, width,
			height, bottom = 0;
	private int fontSize = 10, defautlFontColor = 0xFFC1C1C1;
	private List<TextChart> tipTextViews;
	private boolean needUpdate = true;

	boolean flag = false;

	public LeftTipView(Context context) {
		this(context, null);
	}

	public LeftTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	Context mContext;

	public LeftTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		paddingTop = DeviceUtils.dip2px(context, paddingTop);
		paddingBottom = DeviceUtils.dip2px(context, paddingBottom);
		fontSize = DeviceUtils.dip2px(context, fontSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// needUpdate is set again by setNames and by every measure pass. Until then the labels
		// already made are drawn again.
		if (!needUpdate) {
			if (tipTextViews != null) {
				for (TextChart tchart : tipTextViews) {
					tchart.drawText(canvas);
				}
			}
			return;
		}
		// With no names nothing is drawn and needUpdate stays true, so the layout is retried on
		// the next draw.
		if (names == null || names.size() < 1) {
			return;
		}
		needUpdate = false;
		int count = names.size();
		// Example: bottom 300, paddingTop 30 and 5 names give a gap of 54, so the labels sit at y
		// 246, 192, 138, 84 and 30, with the first name lowest.
		float vd = (bottom - paddingTop) / count;
		float vTop = bottom;
		// Reused labels keep their old positions and only their text changes, so a new height does
		// not move them.
		if (tipTextViews != null && tipTextViews.size() == names.size()) {
			for (int i = 0; i < names.size(); i++) {
				TextChart tchart = tipTextViews.get(i);
				tchart.setText(names.get(i));
				tchart.drawText(canvas);
			}
		} else {
			tipTextViews = new LinkedList<TextChart>();
			for (String name : names) {
				vTop -= vd;
				TextChart tchart = new TextChart(name, new Point(width / 2,
						vTop), defautlFontColor, fontSize);
				tchart.drawText(canvas);
				tipTextViews.add(tchart);

			}

		}

	}

	public void setNames(List<String> names) {
		this.names = names;
		needUpdate = true;
		invalidate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		if (!flag) {

			flag = true;
		}
		width = DeviceUtils.dip2px(mContext, 40.0F);
		height = DeviceUtils.deviceHeight(mContext) / 4;
		bottom = height - paddingBottom;
		this.setMeasuredDimension((int) width, (int) height);
		// Every measure forces the labels to be laid out again on the next draw.
		needUpdate = true;
		invalidate();
	}

}
