/*
 * Shows the signed-in user's plank records: a best-time and total-time summary, two child chart
 * fragments (per-day total and per-day max) that share one container, and a list of the records
 * for the day picked on a chart. onCreateView builds the views, adds the total chart first and
 * calls reload(), which writes locally stored scores and, when online with a user id, requests
 * server values that replace them in its success callback. A tap on a chart point comes back
 * through onClick(int, long), which remembers the point index and the day, then fills the list on
 * the UI thread. The two text tabs swap the charts and carry the remembered index across, and the
 * share button sends a snapshot of the chart area.
 */
package cn.bratania.sports.plank.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.bratania.graphics.listener.OnPointClickListener;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.DailyRecordAdapter;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.NetworkUtils;

import com.umeng.socialize.media.UMImage;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click target for its own views and, through OnPointClickListener, for the point taps
 * of both child ScoreFragments.
 */
public class MyRecordsFragment extends BaseFragment implements
        View.OnClickListener, OnPointClickListener {

    private View mView;//全局view
    private Activity mActivity;
    private FragmentManager mFm;
    private TextView mPerDayTotalScoreText;
    private TextView mPerDayMaxScoreText;

    // daily record
    private TextView mDailyRecordTimeText, mDailyRecordTipText;
    private ListView mDailyRecordListView;
    private DailyRecordAdapter mAdapter;
    private TextView mMaxScore, mTotalTime;

    // show two fragment ,maxfragment / scorefragment
    private ScoreFragment mMaxFragment, mTotalFragmet;

    // all record
    private LinkedList<RecordInfo> mRecordInfos = new LinkedList<>();
    /**
     * Backs getInstance(), so the same fragment object is handed out on every call after the
     * first.
     */
    private static MyRecordsFragment myRecordsFragment = null;
    private Date mRecordDate;
    private View shareView;

    /**
     * Stays -1 until a chart point is tapped; whichever chart is shown next gets this index
     * through setCurTime.
     */
    private int position = -1;//保存点击的点

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chart, null);
        // The activity of this view; the shared instance may outlive an earlier one.
        mActivity = getActivity();

        mView.findViewById(R.id.share_btn).setOnClickListener(this);


        mDailyRecordTimeText = (TextView) mView
                .findViewById(R.id.daily_record_time);
        mDailyRecordTipText = (TextView) mView
                .findViewById(R.id.daily_record_tip);
        mDailyRecordListView = (ListView) mView
                .findViewById(R.id.daily_record_list);
        // The adapter keeps a reference to mRecordInfos after setList, so setRecordList refills
        // that one list instead of passing a new one.
        mAdapter = new DailyRecordAdapter(inflater, mActivity);
        mDailyRecordListView.setAdapter(mAdapter);


        mMaxScore = (TextView) mView.findViewById(R.id.high_score);
        mTotalTime = (TextView) mView.findViewById(R.id.total_time);


        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/helvtc_narrow.ttf");
        mMaxScore.setTypeface(typeface);
        mTotalTime.setTypeface(typeface);

        mPerDayTotalScoreText = (TextView) mView
                .findViewById(R.id.per_day_total_score_text);
        mPerDayMaxScoreText = (TextView) mView
                .findViewById(R.id.per_day_max_score_text);
        mPerDayTotalScoreText.setOnClickListener(this);
        mPerDayMaxScoreText.setOnClickListener(this);





        // Both charts are built on every onCreateView and tell this fragment about point taps; the
        // "style" argument is read in ScoreFragment.onCreate, so it has to be set before the
        // transaction adds the fragment.
        mTotalFragmet = new ScoreFragment();
        Bundle totalArgs = new Bundle();
        totalArgs.putInt("style", ScoreFragment.STYLE_TOTAL);
        mTotalFragmet.setArguments(totalArgs);
        mTotalFragmet.setOnScoreClickListener(this);




        mMaxFragment = new ScoreFragment();
        Bundle maxArgs = new Bundle();
        maxArgs.putInt("style", ScoreFragment.STYLE_MAX);
        mMaxFragment.setArguments(maxArgs);
        mMaxFragment.setOnScoreClickListener(this);

        // The charts go through the child fragment manager, so they live inside R.id.chart_ly of
        // this fragment's layout; the first switch passes a null source and therefore does a plain
        // replace.
        mFm = getChildFragmentManager();
        switchContent(null, mTotalFragmet);
        // The flag starts at 0 rather than the total tab's id, so the first tap on either tab
        // always runs the switch.
        mScoreFlag = 0;

        reload();
        // With the drawing cache enabled here, the share branch of onClick can take a bitmap of
        // the chart area; sharing depends on onCreateView having run first.
        shareView = mView.findViewById(R.id.chart_ly);
        shareView.setDrawingCacheEnabled(true);
        return mView;
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }


    /**
     * Handed to the base class through initHandler; messages 3 and 4 both reload the summary, and
     * any other value is ignored.
     */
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

    /*
    * max sum
    * */
    public long max, sum;
    /**
     * The local values are always written after the server request is started; a later successful
     * response overwrites both texts, but its total gets no size spans.
     */
    private void reload() {
        max = DataHelper.getMaxScore();//最大时间
        sum = DataHelper.getSumScore(0L);//所有Plank时间
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            String uid = "";
            if (LoginManager.getInstance().getCurUserInfo() != null){
                uid = LoginManager.getInstance().getCurUserInfo().uid;
            }
            // The request is made only when the network is up and a user with a non-empty uid is
            // logged in; otherwise only the local values are shown.
            if (uid != null && !TextUtils.isEmpty(uid)){
                PlankApiHelper.loadMaxAndTotal(getActivity(), uid, new OnTaskListener() {
                    @Override
                    public void success(Object data) {
                        // The response is expected to be a map whose "maxScore" and "totalScore"
                        // entries are Long values; another type there makes the casts throw.
                        Map<String, Object> returnObj = (Map<String, Object>) data;
                        mMaxScore.setText(DateUtil.longToTimeMSs((Long) returnObj.get("maxScore")));
                        String total = DateUtil.longToTimeHM((Long)returnObj.get("totalScore"));
                        SpannableStringBuilder builder = new SpannableStringBuilder(total);
                        mTotalTime.setText(builder);
                        Log.e("CaMnter", "loadMaxAndTotal success : maxScore = " + returnObj.get("maxScore") + ", totalScore = " + returnObj.get("totalScore"));
                    }

                    @Override
                    public void error(Object data) {
                        Log.e("CaMnter", "loadMaxAndTotal error");
                    }
                });
            }
        }
        mMaxScore.setText(DateUtil.longToTimeMSs(max));
        String total = DateUtil.longToTimeHM(sum);
        int length = total.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(total);
        // The spans shrink the fourth-from-last and the last character to 14dp; for a 6-character
        // total they cover indexes 2 and 5, so the formatted total must be at least 4 characters
        // long.
        builder.setSpan(new AbsoluteSizeSpan(DeviceUtils.dip2px(mActivity, 14)), length-4, length-3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(DeviceUtils.dip2px(mActivity, 14)), length-1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTotalTime.setText(builder);
    }

    /**
     * set listView height dynamic
     */
    private void setListViewHeight() {
        // Sets the list's height to the first row's height times the row count (3 rows of 120px
        // give 360px), so all rows show without scrolling inside the list. Rows are taken to be
        // equal in height, and the list's layout params must be RelativeLayout params.
        if (mAdapter.getCount() != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDailyRecordListView
                    .getLayoutParams();
            View item = mAdapter.getView(0, null, mDailyRecordListView);
            item.measure(0, 0);
            params.height = item.getMeasuredHeight() * mAdapter.getCount();
            mDailyRecordListView.setLayoutParams(params);
        }
    }

    private int mScoreFlag = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.per_day_total_score_text://本组
                // A repeat tap on the tab already shown does nothing; otherwise the shown chart is
                // handed the remembered point index, the two tab colours swap and the charts swap.
                if (mScoreFlag != R.id.per_day_total_score_text) {
                    mTotalFragmet.setCurTime(position);
                    mPerDayMaxScoreText
                            .setTextColor(-4079167);
                    mPerDayTotalScoreText
                            .setTextColor(-503786);
                    switchContent(mMaxFragment, mTotalFragmet);
                    mScoreFlag = R.id.per_day_total_score_text;


                }

                break;
            case R.id.per_day_max_score_text://最大一次
                if (mScoreFlag != R.id.per_day_max_score_text) {
                    mMaxFragment.setCurTime(position);
                    mPerDayMaxScoreText
                            .setTextColor(-503786);
                    mPerDayTotalScoreText
                            .setTextColor(-4079167);
                    switchContent(mTotalFragmet, mMaxFragment);

                    mScoreFlag = R.id.per_day_max_score_text;


                }

                break;
            case R.id.share_btn:
                // The title and link both use the locally stored best time, not the server value
                // shown by reload(); a user who is not logged in appears as "0" in the link, and
                // "&s=top" is appended after the formatted link.
                String share_max_title = getResources()
                        .getString(R.string.share_max_title);
                String title = String.format(share_max_title,
                        DateUtil.longToTimeString(DataHelper.getMaxScore()));
                String share_max_content = getResources()
                        .getString(R.string.share_max_content);
                String shareContentFormat = "https://api.sharehost.example/Plank/share/%1$s/%2$s?from=android";
                String currentUserId = LoginManager.getInstance().isLogin() ? LoginManager
                        .getInstance().getCurUserInfo().uid : "0";
                String message = String.format(shareContentFormat, currentUserId, DataHelper.getMaxScore());
                String shareContent = message + "&s=top";
                ShareControl shareControl = ShareControl.getInstance();
                // The image is the current drawing cache of R.id.chart_ly, so it shows whichever
                // chart is visible when the button is pressed.
                UMImage umImage = new UMImage(mActivity, shareView.getDrawingCache());
                shareControl.initConfig(getActivity(), umImage, shareContent, title, share_max_content);
                shareControl.openShare(getActivity(), false);
                break;
            default:
                break;
        }
    }

    /**
     * With a source fragment, it is hidden and the target is added on first use or shown if
     * already added, so each chart keeps its state while hidden.
     */
    private void switchContent(Fragment from, Fragment to) {
        FragmentTransaction transaction = mFm.beginTransaction();
        if (from == null) {
            transaction.replace(R.id.chart_ly, to).commit();
        } else {
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.chart_ly, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * if exist daily record show it,or show none
     */
    private void setRecordList(final List<RecordInfo> recordInfos,
                               final long total, final Date date) {
        // Returns when the fragment is detached; the view updates are posted to the activity's UI
        // thread.
        if (!isAdded()) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both branches build the tip from mRecordDate, so this is reached only after
                // onClick(int, long) has set it; an empty list hides the list and shows a zero
                // time.
                if (recordInfos.size() > 0) {
                    mDailyRecordListView.setVisibility(View.VISIBLE);
                    mRecordInfos.clear();
                    mRecordInfos.addAll(recordInfos);
                    mAdapter.setList(mRecordInfos);
                    mDailyRecordTipText.setText(getString(
                            R.string.record_date_tip,
                            DateUtil.dateToString(mRecordDate.getTime(), "MM月dd日")));
                    mDailyRecordTimeText.setText(DateUtil.longToTimeMSs(total));
                } else {
                    mDailyRecordListView.setVisibility(View.GONE);
                    mDailyRecordTipText.setText(getString(
                            R.string.record_date_tip,
                            DateUtil.dateToString(mRecordDate.getTime(), "MM月dd日")));
                    mDailyRecordTimeText.setText("00:00.00");
                }
                // Runs after the adapter is refilled so the height matches the new row count; with
                // no rows the old height stays.
                setListViewHeight();
            }

        });
    }

    @Override
    public void onResume() {
        // Reloads on every resume so the summary reflects scores saved while the fragment was not
        // visible.
        reload();
        super.onResume();
    }

    public static MyRecordsFragment getInstance() {
        if (myRecordsFragment == null) {
            myRecordsFragment = new MyRecordsFragment();
        }
        return myRecordsFragment;
    }

    @Override
    public void onClick(int postion,long time) {
                // Called by the visible chart with the tapped point's index and time; the day's
                // records and day total are both looked up with that same time.
                this.position = postion;
                mRecordDate = new Date(time);
                Date day = DateUtil.getDay(mRecordDate);
                setRecordList(DataHelper.getOneDayScore(mRecordDate.getTime()),
                        DataHelper.getOneDayTotalScore(mRecordDate.getTime()), day);

    }
}
