/*
 * Builds a gap-free daily score series for about the last month off the UI thread, and reports it
 * with its largest day value to an OnScoreListener. doInBackground chooses one of two sources by
 * style: per-day maximum records from DataHelper.get30MaxScore, or all records from
 * DataHelper.get30AllScore summed per day. Both lists then pass through getScoreList, which
 * inserts zero-sum days so the dates run one day apart up to today. mMaxScore is updated while the
 * list is built and is read in onPostExecute on the main thread once the list is complete.
 */
package cn.bratania.sports.plank.score;

import android.os.AsyncTask;

import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.utils.DateUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScoreTask extends AsyncTask<Integer, Integer, Integer> {
    private List<ScoreInfo> mMaxScoreInfos;
    /**
     * Starts at 0 and only grows, except that getScoreList sets it to 100 when there is no data.
     */
    private long mMaxScore;
    private OnScoreListener mListener;
    private int style = 1; //1:每一次完成的最大值；2:每天的总值；

    public ScoreTask( int style,OnScoreListener listener) {
        this.mListener = listener;
        mMaxScoreInfos = new LinkedList<ScoreInfo>();
        this.style = style;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Any style other than 1 takes the daily-total path.
        if (style == 1) {
            mMaxScoreInfos.addAll(getPerMaxScores());
        }else {
            mMaxScoreInfos.addAll(getTotalScores());
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // With a null listener the result is simply dropped.
        if (mListener != null) {
            mListener.onResult(mMaxScoreInfos,mMaxScore);
        }
    }

    /**
     * total score
     * 每天所有的时间，里面的值重复的都加到一起
     */
    private List<ScoreInfo> getTotalScores() {
        List<ScoreInfo> scoreInfos = new ArrayList<ScoreInfo>();
        // A new day starts whenever a record's date differs from the one before it, so records
        // must come ordered by date; dates D, D, E with scores 10, 20, 5 give D with sum 30, E
        // with sum 5, and mMaxScore 30.
        List<RecordInfo> recordInfos = DataHelper.get30AllScore();
        ScoreInfo scoreInfo = null;
        long sum = 0;
        for(RecordInfo r: recordInfos) {
            if (scoreInfo == null || scoreInfo.date != r.getDate() ) {
                if (scoreInfo != null) {
                    scoreInfo.sum = sum;
                    scoreInfos.add(scoreInfo);
                    //getMax
                    if (sum > mMaxScore) {
                        mMaxScore = sum;
                    }
                    sum = 0;
                }

                scoreInfo = new ScoreInfo();
                scoreInfo.date = r.getDate();
            }
            scoreInfo.scores.add(r.getScore());
            sum += r.getScore();



        }
        // The loop closes a day only when the next day begins, so the last day is flushed here.
        if (scoreInfo != null) {
            scoreInfo.sum = sum;
            scoreInfos.add(scoreInfo);
            //getMax
            if (sum > mMaxScore) {
                mMaxScore = sum;
            }
        }
        return getScoreList(scoreInfos);
    }

    private List<ScoreInfo> getScoreList(List<ScoreInfo> scoreInfos){
        List<ScoreInfo> fullScoreInfos = new ArrayList<ScoreInfo>();
        Long time = DateUtil.getMonthAgo().getTime();
        // With no data, thirty zero days are produced starting a month ago, and the maximum is set
        // to 100 rather than left at 0.
        if (scoreInfos == null || scoreInfos.size() == 0) {
            for (int i = 0 ; i < 30 ; i++){
                ScoreInfo si = new ScoreInfo();
                si.date = time + i * DateUtil.ONE_DAY;
                si.sum = 0;
                fullScoreInfos.add(si);
            }
            mMaxScore = 100;
            return fullScoreInfos;
        }
        // preTime starts one day before the month-ago start, so a first entry exactly on that
        // start needs no padding.
        long preTime = time - DateUtil.ONE_DAY;
        for(int i = 0; i < scoreInfos.size(); i++) {
            if (preTime + DateUtil.ONE_DAY != scoreInfos.get(i).date) {
                // The gap in whole days decides how many zero days go in: a previous date T and a
                // next date of T plus 3 days give days 3, which adds T+1 and T+2.
                int days = (int)((scoreInfos.get(i).date - preTime)/DateUtil.ONE_DAY);
                for (int j = 0; j < days-1; j++) {
                    ScoreInfo si = new ScoreInfo();
                    si.date = preTime + (j+1) * DateUtil.ONE_DAY;
                    si.sum = 0;
                    fullScoreInfos.add(si);
                }
            }
            fullScoreInfos.add(scoreInfos.get(i));
            preTime = scoreInfos.get(i).date;
            // After the last entry, zero days are added up to and including today, so a last entry
            // two days back adds yesterday and today.
            if (i == scoreInfos.size()-1 && scoreInfos.get(i).date != DateUtil.getCurDate()) {
                int days = (int)((DateUtil.getCurDate() - scoreInfos.get(i).date)/DateUtil.ONE_DAY);
                for (int j = 0; j < days; j++) {
                    ScoreInfo si = new ScoreInfo();
                    si.date = preTime + (j+1) * DateUtil.ONE_DAY;
                    si.sum = 0;
                    fullScoreInfos.add(si);
                }
            }
        }
        return fullScoreInfos;
    }

    /**
     * 最大值
     */

    private List<ScoreInfo> getPerMaxScores() {
        Long time = DateUtil.getMonthAgo().getTime();

        List<ScoreInfo> scoreInfos = new ArrayList<ScoreInfo>();
        // Each returned record becomes one day's entry, holding a single score that also serves as
        // its sum.
        List<RecordInfo> recordInfos = DataHelper.get30MaxScore(time);
        ScoreInfo scoreInfo;

        for(RecordInfo r : recordInfos) {
            scoreInfo = new ScoreInfo();
            scoreInfo.date = r.getDate();
            scoreInfo.scores.add(r.getScore());
            scoreInfo.sum = r.getScore();
            scoreInfos.add(scoreInfo);

            if (scoreInfo.sum > mMaxScore) {
                mMaxScore = scoreInfo.sum;
            }
        }
        return getScoreList(scoreInfos);
    }

    public interface OnScoreListener {
        void onResult(List<ScoreInfo> data,long maxscore);
    }
}
