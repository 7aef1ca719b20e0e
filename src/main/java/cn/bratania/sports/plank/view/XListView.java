/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView and reports both through
 * IXListViewListener. onTouchEvent follows vertical finger movement. A downward drag at the top
 * grows the header; on release it either starts a refresh or collapses. An upward drag at the end
 * adds to mPullUp, and past the bar height it starts a load. mRefreshing and mLoading hold off
 * repeat requests until the owner calls stopRefresh or stopLoadMore.
 */
package cn.bratania.sports.plank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose header (always item 0) is pulled down to refresh and whose footer loads more,
 * by a tap or by pulling up at the end of the list.
 */
public class XListView extends ListView {

    /**
     * Each callback fires once per started refresh or load; a new one can begin only after the
     * matching stop method resets its flag.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag resistance: the header grows by the finger distance divided by this value, so a 90 px
     * drag adds 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private TextView mHeaderView;
    private TextView mFooterView;
    private int mBarHeight;
    /**
     * -1 means no position is tracked; onTouchEvent seeds it from the first event it receives.
     */
    private float mLastY = -1;
    /**
     * Total upward finger travel at the end of the list during the current gesture, in pixels.
     */
    private float mPullUp;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels; it is the release threshold for both refresh and load more, as well as
        // the footer's height.
        mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        // Height 0 keeps the header hidden until a pull grows it.
        header.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added first and not selectable, so adapter position 0 is always the header.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText("查看更多");
        // Stays hidden until setPullLoadEnable(true) is called.
        mFooterView.setVisibility(GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText("查看更多");
    }

    private int getHeaderHeight() {
        // The header's height lives only in its layout params, so it is read back from there.
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0; the label switches once the requested height reaches
        // mBarHeight.
        mHeaderView.getLayoutParams().height = Math.max(height, 0);
        mHeaderView.setText(height >= mBarHeight ? "松开刷新" : "下拉刷新");
        mHeaderView.requestLayout();
    }

    private void startRefresh() {
        mRefreshing = true;
        // Holds the header open at exactly bar height while refreshing. The text is set afterwards
        // because setHeaderHeight writes its own label.
        setHeaderHeight(mBarHeight);
        mHeaderView.setText("正在刷新...");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignores taps and pulls while loading is disabled or already running, so onLoadMore fires
        // once until stopLoadMore is called.
        if (!mEnablePullLoad || mLoading) {
            return;
        }
        mLoading = true;
        mFooterView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN reached this method, the first event seeds mLastY so that the first deltaY is
        // 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger only at the top, and only when it is already open
                // or the move is downward, so pushing back up shrinks it. A 180 px downward move
                // adds 100 px.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                } else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    mPullUp -= deltaY;
                }
                break;
            // UP, CANCEL and every other action end the gesture. A released header at or past bar
            // height starts a refresh and a shorter one collapses; otherwise a pull-up of more
            // than the bar height loads more.
            default:
                mLastY = -1;
                if (!mRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= mBarHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (mPullUp > mBarHeight) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // The base ListView still receives every event, so scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }
}
