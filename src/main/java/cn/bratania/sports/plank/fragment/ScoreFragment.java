/*
 * Draws a scrollable bar chart of scores in one of two styles, chosen by the "style" argument read
 * in onCreate. reload() runs a ScoreTask for that style; its result callback copies the scores
 * into this fragment's own list and redraws the chart with five axis labels. The point-click
 * listener has to be set before onCreateView, because that is where it is passed to the chart.
 * Messages 3 and 4 on the handler reload the data, and setCurTime lets the parent carry a selected
 * point over from the other chart.
 */
package cn.bratania.sports.plank.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import cn.bratania.graphics.chart.BarChartCanvas;
import cn.bratania.graphics.chart.BottomTipView;
import cn.bratania.graphics.chart.LeftTipView;
import cn.bratania.graphics.listener.OnPointClickListener;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.score.ScoreInfo;
import cn.bratania.sports.plank.score.ScoreTask;
import cn.bratania.sports.plank.utils.DateUtil;

import java.util.LinkedList;
import java.util.List;

public class ScoreFragment extends BaseFragment {

    private BarChartCanvas scoreChatView;
    public int mStyle;
    public static final int STYLE_TOTAL = 0;
    public static final int STYLE_MAX = 1;
    private List<ScoreInfo> scoreInfos;
    private LeftTipView mLeftTip;
    private BottomTipView mBottomTip;
    private HorizontalScrollView scrollview;

    /**
     * Only read in onCreateView, so a listener set after the view is created does not reach the
     * chart until the view is built again.
     */
    private OnPointClickListener mOnClickListenr;


    private View mView;

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                case 4:
                    reload();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here, since a fragment created without arguments throws
        // at this call; a missing "style" key falls back to STYLE_TOTAL.
        mStyle = args.getInt("style", STYLE_TOTAL);
        scoreInfos = new LinkedList<ScoreInfo>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_score, null);
        scrollview = (HorizontalScrollView) mView
                .findViewById(R.id.scrollview);
        scoreChatView = (BarChartCanvas) mView.findViewById(R.id.scoreChatView);
        mLeftTip = (LeftTipView) mView.findViewById(R.id.leftTip);
        mBottomTip = (BottomTipView) mView.findViewById(R.id.bottomTip);
        scoreChatView.setBottomTip(mBottomTip);

        scoreChatView.setmLocationListener(mOnClickListenr);
        reload();
        return mView;
    }


    public void setOnScoreClickListener(OnPointClickListener mOnClickListenr) {
        this.mOnClickListenr = mOnClickListenr;
    }

    /**
     * Returns early when a result arrives before the view exists; onCreateView calls reload()
     * again, so the chart is filled once it is built.
     */
    private void setInitView() {
        if (scoreChatView == null) {
            return;
        }
        // setPoints returns the step used for the left labels: with 60000 the labels are built
        // from 60000, 120000, 180000, 240000 and 300000 through DateUtil.longToTimeMS.
        long max = scoreChatView.setPoints(scoreInfos);
        List<String> list = new LinkedList<String>();
        for (int i = 1; i < 6; i++) {
            list.add(DateUtil.longToTimeMS(i * max));
        }
        scoreChatView.invalidate();
        mLeftTip.setNames(list);
        // Scrolls to the right end of the chart each time it is redrawn.
        scrollview.fullScroll(View.FOCUS_RIGHT);
    }

    private void reload() {
        ScoreTask mTask = new ScoreTask(mStyle, new ScoreTask.OnScoreListener() {
            @Override
            public void onResult(List<ScoreInfo> scoreInfos, long max) {
                // The fragment's own list is cleared and refilled instead of replaced; the chart's
                // axis step comes from setPoints, not from the max passed to this callback.
                ScoreFragment.this.scoreInfos.clear();
                ScoreFragment.this.scoreInfos.addAll(scoreInfos);
                setInitView();
            }
        });
        mTask.execute();
    }

    /**
     * Despite the method's name, the position is a point index handed to setSelected. Before the
     * view exists, the call does nothing.
     */
    public void setCurTime(int position){
        if (scoreChatView != null){
            scoreChatView.setSelected(position);
        }

    }

}
