/*
 * Checks the rules of DataHelper's queries, ScoreTask's 30-day chart series and
 * ExerciseIntensityUtil's plan tables and results. Records are seeded with RecordJobsTest.record
 * at offsets from day (DateUtil.getCurDate()) in units of d (one day). Each test starts from
 * fresh().
 */
package cn.bratania.sports.plank.records;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.ScoreInfo;
import cn.bratania.sports.plank.score.ScoreTask;
import cn.bratania.sports.plank.timer.TimerHost;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.ExerciseIntensity;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;

import static cn.bratania.sports.plank.records.RecordJobsTest.record;
import static cn.bratania.sports.plank.timer.TimerHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    private final long day = DateUtil.getCurDate(), d = DateUtil.ONE_DAY;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /**
     * Joins scores with spaces in list order; an empty list gives an empty string.
     */
    private static String scores(List<RecordInfo> l) {
        StringBuilder b = new StringBuilder();
        for (RecordInfo r : l) {
            b.append(r.getScore()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void dataHelperQueries() {
        // Today holds 30000 (pending) and 80000 (synced). Yesterday holds 50000 and a 99000 row
        // that is removed at once.
        RecordInfo a = record(day + 1000, 30000, DataHelper.STATUS_NO);
        RecordInfo b = record(day + 2000, 80000, DataHelper.STATUS_YES);
        record(day - d + 5000, 50000, DataHelper.STATUS_YES);
        RecordInfo gone = record(day - d + 6000, 99000, DataHelper.STATUS_YES);
        DataHelper.removeRecord(gone);
        // A removed record no longer counts toward the best, so the maximum is 80000, not 99000.
        assertEquals(80000, DataHelper.getMaxScore());
        assertEquals("80000 30000", scores(DataHelper.getOneDayScore(day + 500)));
        assertEquals("50000", scores(DataHelper.getOneDayScore(day - 1)));
        // Today's total is 30000 + 80000 = 110000.
        assertEquals(110000, DataHelper.getOneDayTotalScore(day + 10));
        // The sum from time 0 covers 30000 + 80000 + 50000 = 160000.
        assertEquals(160000, DataHelper.getSumScore(0));
        // The range ends at day+1500, so it takes yesterday's 50000 and today's 30000 but not the
        // 80000 stored at day+2000.
        assertEquals(80000, DataHelper.getSumScore(day - d, day + 1500));
        // Counts today's records at or above the threshold: both 30000 and 80000 qualify for
        // 30000, only 80000 for 30001.
        assertEquals(2, DataHelper.getTodayExceedRecord(30000));
        assertEquals(1, DataHelper.getTodayExceedRecord(30001));
        assertEquals(1, DataHelper.getDateMoreScore(day, 80000));
        // Pending rows in order: the unsynced 30000, then the removed synced 99000. Removing a
        // synced row keeps it as a pending delete.
        assertEquals(30000, DataHelper.getNotUploadOneRecord(0).getScore());
        assertEquals(99000, DataHelper.getNotUploadOneRecord(1).getScore());
        assertEquals(DataHelper.ACTION_DELETE, DataHelper.getNotUploadOneRecord(1).getAction());
        assertNull(DataHelper.getNotUploadOneRecord(2));

        // Removing a row that was never synced drops it entirely, so only the pending delete
        // remains.
        DataHelper.removeRecord(a);
        assertEquals(99000, DataHelper.getNotUploadOneRecord(0).getScore());
        assertNull(DataHelper.getNotUploadOneRecord(1));
        // Marking the pending delete as done clears it from the pending rows.
        DataHelper.setSuccessStatus(DataHelper.getNotUploadOneRecord(0));
        assertNull(DataHelper.getNotUploadOneRecord(0));
        RecordInfo c = record(day + 3000, 40000, DataHelper.STATUS_NO);
        // setSuccessStatus also clears a pending upload.
        DataHelper.setSuccessStatus(c);
        assertNull(DataHelper.getNotUploadOneRecord(0));
        record(day + 4000, 20000, DataHelper.STATUS_NO);
        // clearAllHasLoad drops every synced row (80000, 40000 and yesterday's 50000) and keeps
        // the unsynced 20000.
        DataHelper.clearAllHasLoad();
        assertEquals("20000", scores(DataHelper.getOneDayScore(day)));
        assertEquals(0, DataHelper.getOneDayScore(day - d).size());
        assertEquals(20000, DataHelper.getMaxScore());
    }

    /**
     * Runs ScoreTask with a style and collects the callback's list and maximum. It polls until the
     * list arrives, so the callback must deliver a non-empty list.
     */
    private static List<ScoreInfo> chart(int style, long[] max) throws Exception {
        List<ScoreInfo> out = new ArrayList<>();
        new ScoreTask(style, (data, m) -> {
            max[0] = m;
            out.addAll(data);
        }).execute();
        Waits.until(() -> !out.isEmpty());
        return out;
    }

    @Test
    public void scoreTaskFillsThirtyDays() throws Exception {
        long[] max = new long[1];
        // With no records there are still 30 daily points, the last one is today, and the maximum
        // is 100.
        List<ScoreInfo> empty = chart(0, max);
        assertEquals(30, empty.size());
        assertEquals(100, max[0]);
        assertEquals(day, empty.get(29).date);
        // The record from 40 days ago falls outside the 30-day window. Index 26 is day - 3d, so 29
        // minus 3.
        record(day - 40 * d, 70000, 0);
        record(day - 3 * d, 50000, 0);
        record(day - 3 * d + 1, 10000, 0);
        List<ScoreInfo> older = chart(1, max);
        assertEquals(30, older.size());
        assertEquals(day, older.get(29).date);
        // Style 1 keeps the day's best single score (50000), not the sum 60000.
        assertEquals(50000, older.get(26).sum);
        assertEquals(50000, max[0]);
        record(day + 1000, 20000, 0);
        record(day + 2000, 30000, 0);
        for (int style = 0; style < 2; style++) {
            List<ScoreInfo> l = chart(style, max);
            assertEquals(30, l.size());
            for (int i = 0; i < 30; i++) {
                assertEquals(DateUtil.getMonthAgo().getTime() + i * d, l.get(i).date);
            }
            // Style 0 sums a day: 50000 + 10000 = 60000 three days back, and 20000 + 30000 = 50000
            // today with two scores. Style 1 keeps one score: 50000 and 30000.
            assertEquals(style == 0 ? 60000 : 50000, l.get(26).sum);
            assertEquals(style == 0 ? 2 : 1, l.get(29).scores.size());
            assertEquals(style == 0 ? 50000 : 30000, l.get(29).sum);
            // Index 28 (yesterday) has no records, so its sum is 0.
            assertEquals(0, l.get(28).sum);
            // The maximum is the highest daily value of the series for that style.
            assertEquals(style == 0 ? 60000 : 50000, max[0]);
        }
    }

    @Test
    public void exerciseTablesAndResults() {
        ExerciseIntensityUtil u = ExerciseIntensityUtil.getInstance();
        // No plan has been saved yet, so there is no result.
        assertNull(u.getExerciseResult());
        // Each row is {day, seconds, count}. Days past the table (22) and day 0 give zero time and
        // zero count.
        int[][] fubu = {{1, 20, 3}, {4, 45, 3}, {5, 45, 4}, {15, 135, 4}, {21, 180, 4}, {22, 0, 0}, {0, 0, 0}};
        int[][] other = {{1, 60, 3}, {4, 90, 3}, {8, 120, 4}, {15, 180, 5}, {21, 240, 5}, {22, 0, 0}};
        for (int[] t : fubu) {
            ExerciseIntensity e = u.getExercise(ExerciseIntensityUtil.TYPE_SHOUSHEN, t[0]);
            assertEquals(t[1] * 1000L, e.getTime());
            assertEquals(t[2], e.getCount());
        }
        for (int[] t : other) {
            ExerciseIntensity e = u.getExercise(ExerciseIntensityUtil.TYPE_MAJIAXIAN, t[0]);
            assertEquals(t[1] * 1000L, e.getTime());
            assertEquals(t[2], e.getCount());
        }
        record(day + 1000, 40000, 0);
        record(day + 2000, 39999, 0);
        record(day + 3000, 65000, 0);
        // Saving a SHOUSHEN plan two days back makes today its third day.
        u.save(ExerciseIntensityUtil.TYPE_SHOUSHEN, day - 2 * d + 5000);
        ExerciseResult r = u.getExerciseResult();
        assertEquals(3, r.getTheDay());
        assertEquals(40000, r.getToDayTime());
        assertEquals(3, r.getToDayCount());
        // Today's target is 40000 ms. Of today's runs 40000 and 65000 reach it and 39999 does not,
        // which gives 2.
        assertEquals(2, r.getHasCount());
        assertEquals(1, u.getCount(ExerciseIntensityUtil.TYPE_SHOUSHEN, day - 2 * d));
        // Plan type "1" started today uses the other table's day 1: a 60000 ms target that only
        // the 65000 run meets. Its type reads "".
        ExerciseResult other1 = u.getExerciseResult("1", day);
        assertEquals("", other1.getType());
        assertEquals(60000, other1.getToDayTime());
        assertEquals(1, other1.getHasCount());
        assertEquals(ExerciseIntensityUtil.TYPE_SHOUSHEN, u.getExerciseResult("0", day - 25 * d).getType());
        // A plan started 25 days back is past the table's last day, so today's count is 0.
        assertEquals(0, u.getExerciseResult("0", day - 25 * d).getToDayCount());
    }
}
