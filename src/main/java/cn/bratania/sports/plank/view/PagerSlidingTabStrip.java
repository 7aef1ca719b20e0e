/*
 * Builds one equal-width TextView tab per pager page and draws a full-width underline plus an
 * indicator bar under the current tab. setViewPager creates the tabs and registers a page-change
 * listener. onPageScrolled stores the position and swipe offset so onDraw can slide the indicator
 * toward the next tab, and onPageSelected clears the offset and recolours the tab text.
 * currentPosition and currentOffset are the state the listener and onDraw share. setViewPager
 * reads the pager's adapter directly, so the adapter must be set before it is called.
 */
package cn.bratania.sports.plank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page title of the pager; the indicator sits under the current tab and follows the
 * swipe, and a tap on a tab selects its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Text colour for every tab except the current one, which takes indicatorColor instead.
     */
    private static final int TEXT_COLOR = 0xff888888;

    private ViewPager pager;
    /**
     * Page index last reported by the pager; onDraw uses it as a child index, so it must stay
     * below the tab count.
     */
    private int currentPosition;
    /**
     * Swipe fraction from 0 to 1 from currentPosition toward the following page, as passed to
     * onPageScrolled.
     */
    private float currentOffset;
    private int indicatorColor = 0xff333333;
    private int underlineColor = 0x1a000000;
    private int indicatorHeight;
    private int underlineHeight;
    private Paint paint = new Paint();

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; clearing this flag lets the underline and
        // indicator be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Heights are dp converted to pixels and truncated by the casts: at density 2 the
        // indicator is 6 px and the underline 2 px, while at density 0.75 the underline becomes 0
        // px.
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (1 * density);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        // Calls updateTabs rather than invalidate alone, because the current tab's text colour
        // also comes from indicatorColor.
        updateTabs();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Drops any earlier tabs so that child indexes match this adapter's page positions.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly: 3 tabs on a 300 px strip are 100 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Syncs with the pager before the first updateTabs, so the correct tab is coloured at
        // once.
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly during a swipe; only a redraw is needed, because text colours
                // change in onPageSelected.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // A zero offset snaps the indicator onto the newly selected tab before the text is
                // recoloured.
                currentOffset = 0;
                updateTabs();
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        // Only the tab whose index equals currentPosition gets indicatorColor; all the others get
        // TEXT_COLOR.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentPosition ? indicatorColor : TEXT_COLOR);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline is drawn first across the full width, so the taller indicator painted
        // afterwards covers it.
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);
        // With no tabs there is nothing to point at, and getChildAt would return null.
        if (getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Interpolates only toward a following tab: with tabs at 0–100 and 100–200 and an offset
        // of 0.25, left becomes 0 + 100 × 0.25 = 25 and right becomes 100 + 100 × 0.25 = 125.
        if (currentOffset > 0 && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }
}
