/*
 * Keeps workout score records in a local SQLite database through xUtils DbUtils and answers the
 * statistics queries built on them. Each record carries a sync state: status STATUS_NO means the
 * server has not yet confirmed it, and action says whether the pending change is an upload or a
 * delete. Saves and deletions of confirmed rows set that state and start AyncDataService. Pending
 * rows are read with getNotUploadOneRecord and settled with setSuccessStatus. Every statistics
 * query skips rows whose action is ACTION_DELETE, so a removed record drops out of the scores
 * before its deletion is synced.
 */
package cn.bratania.sports.plank.score;

import android.util.Log;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.service.AyncDataService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.StringUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DataHelper {

    private final static String DB_NAME = "db_data";
    public static final int ACTION_UPLOAD = 1;
    public static final int ACTION_DELETE = 2;
    public static final int STATUS_NO = 0;
    public static final int STATUS_YES = 1;
    /**
     * Shared handle for every method; it is set as a side effect of the private constructor on the
     * first getInstance call.
     */
    private static DbUtils db;


    private DataHelper(){
        // Schema version 3. Every upgrade, whatever oldVersion, runs the one ALTER that adds
        // column sid with default 0, and a DbException from it is only printed.
        db = DbUtils.create(MainApplication.getInstance(), DB_NAME, 3, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                try {
                    db.execNonQuery("ALTER TABLE tab_record ADD COLUMN sid Integer default 0");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        db.configAllowTransaction(true);
        db.configDebug(true);
    }
    /**
     * Creates the database lazily on first use; later calls return the same handle.
     */
    private static  DbUtils getInstance(){
        if(db==null){
            new DataHelper();
        }
        return db;
    }

    /**
     * Saves the list as given, without starting the sync service; notification 3 is raised only
     * when the whole save succeeds.
     */
    public static boolean saveAllRecords(List<RecordInfo> recordInfos){
        DbUtils db = getInstance();
        for(RecordInfo info: recordInfos){
            LogUtils.d(info.toString());
        }
        try {
            db.saveAll(recordInfos);
        } catch (DbException e) {
            LogUtils.e("saveRecord错误",e);
            return false;
        }
        UIEvent.getInstance().notifications(3);
        return true;
    }

    public static void saveRecord(long score) {
        RecordInfo info = new RecordInfo();
        long currentTime = System.currentTimeMillis();
        // date holds the value DateUtil.getDate derives from the current time, and time holds the
        // exact milliseconds; the new row starts as a pending upload.
        info.setDate(DateUtil.getDate(currentTime));
		info.setTime(currentTime);
        info.setStatus(STATUS_NO);
        info.setAction(ACTION_UPLOAD);
        info.setScore(score);
        DataHelper.saveRecord(info);
    }

    public static boolean saveRecord(RecordInfo info){
        DbUtils db = getInstance();
        try {
            db.save(info);
            // Each successful save starts the sync service so the new pending row gets sent.
            AyncDataService.startService();
        } catch (DbException e) {
            LogUtils.e("saveRecord错误",e);
            return false;
        }
        UIEvent.getInstance().notifications(3);
        return true;
    }

    public static RecordInfo getMaxRecordInfo() {
        DbUtils db = getInstance();
        RecordInfo info = null;
        try {
    		// Orders by score descending, so findFirst gives the best live record, or null when
    		// there is none or the query fails.
    		Selector where = Selector.from(RecordInfo.class).where("action", "<>", ACTION_DELETE).orderBy("score", true);
            info = db.findFirst(where);
        } catch (DbException e) {
            LogUtils.w(e);
        }
        return  info;
    }

    public static void removeRecord(RecordInfo info){
        DbUtils db = getInstance();
        try {
            // A row the server never confirmed is removed outright, since there is no remote copy
            // to delete. A confirmed row instead becomes a pending delete for the sync service,
            // and setSuccessStatus removes it later. Notification 4 is sent even if the database
            // call failed.
            if(info.getStatus()==STATUS_NO){
                db.delete(info);
            }else {
                info.setStatus(STATUS_NO);
                info.setAction(ACTION_DELETE);
                db.saveOrUpdate(info);
                AyncDataService.startService();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        UIEvent.getInstance().notifications(4);
    }

    /**
     * 清空中数据
     */
    public static void clearAll(){
        DbUtils db = getInstance();
        try {
            // Removes every record, pending ones included, without starting the sync service.
            db.deleteAll(RecordInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        UIEvent.getInstance().notifications(3);
    }

    /**
     * 清空已上传数据
     */
    public static void clearAllHasLoad() {
        DbUtils db = getInstance();
        try {
            // Drops only confirmed rows, so pending uploads and deletes stay for the sync service;
            // failures are ignored and no UI notification is sent.
            db.delete(RecordInfo.class, WhereBuilder.b("status", "=", STATUS_YES));
        } catch (DbException e) {
        }
    }

    public static void setSuccessStatus(RecordInfo info){
        DbUtils db = getInstance();
        try {
            // A confirmed upload marks the row STATUS_YES and a confirmed delete removes the row;
            // any other action value changes nothing.
            switch (info.getAction()){
                case ACTION_UPLOAD:
                    info.setStatus(STATUS_YES);
                    db.saveOrUpdate(info);
                    break;
                case ACTION_DELETE:
                    db.delete(info);
                    break;
            }
        } catch (DbException e) {
        }
    }

    public static long getMaxScore() {
        RecordInfo info = getMaxRecordInfo();
        // Returns 0 when there is no live record.
        if(info!=null){
            LogUtils.d("获取最高分成绩 ："+info.getScore());
            return info.getScore();
        }else {
            LogUtils.d("获取最高分成绩 ："+0);
            return 0;
        }
    }

    public static List<RecordInfo> get30MaxScore(long beginTime) {
        DbUtils db = getInstance();
        List<RecordInfo> infos = new LinkedList<RecordInfo>();
        try {
            // In SQLite, a bare column selected beside max() comes from the row holding that
            // maximum, so each date yields its best record with that record's own time. For a date
            // with scores 30 and 90, the returned row has score 90. Only dates at or after
            // beginTime count, and rows come out ordered by time.
            SqlInfo sqlInfo = new SqlInfo("SELECT max(score),* FROM tab_record where action <> ? and date >= ? GROUP BY date order by time;",
                    ACTION_DELETE,beginTime);
            List<DbModel> dbModels = db.findDbModelAll(sqlInfo);
            for(DbModel m :dbModels){
                RecordInfo info = new RecordInfo();
                info.setDate(m.getLong("date"));
                info.setScore(m.getLong("score"));
                info.setTime(m.getLong("time"));
                infos.add(info);
            }
        } catch (DbException e) {
        }
        return infos;
    }
    
    public static List<RecordInfo> getAllMaxScore() {
        DbUtils db = getInstance();
        List<RecordInfo> infos = new LinkedList<RecordInfo>();
        try {
            // Gives the same per-date best rows as get30MaxScore, but over all dates.
            SqlInfo sqlInfo = new SqlInfo("SELECT max(score),* FROM tab_record where action <> ? GROUP BY date order by time;",
                    ACTION_DELETE);
            List<DbModel> dbModels = db.findDbModelAll(sqlInfo);
            for(DbModel m :dbModels){
                RecordInfo info = new RecordInfo();
                info.setDate(m.getLong("date"));
                info.setScore(m.getLong("score"));
                info.setTime(m.getLong("time"));
                infos.add(info);
            }
        } catch (DbException e) {
        }
        return infos;
    }

	public static List<RecordInfo> get30AllScore() {
        DbUtils db = getInstance();
        List<RecordInfo> infos = null;
        try {
            // Returns live records from DateUtil.getMonthAgo onward in ascending time; an empty
            // list replaces null.
            Selector where = Selector.from(RecordInfo.class).where("action", "<>", ACTION_DELETE)
            		.and("date", ">=", DateUtil.getMonthAgo().getTime()).orderBy("time");
            infos = db.findAll(where);
        } catch (DbException e) {
        }
        return infos != null ? infos : new ArrayList<RecordInfo>();
	}

    public static List<RecordInfo> getOneDayScore(long time) {
        long date = DateUtil.getDate(time);
        DbUtils db = getInstance();
        List<RecordInfo> infos = new LinkedList<RecordInfo>();
        try {
            LogUtils.d("获取一天记录");
            // Newest first; time is reduced with DateUtil.getDate, as saveRecord does, so it
            // matches the stored date column.
            List<RecordInfo> dayInfos = db.findAll(Selector.from(RecordInfo.class).where("date", "=", date).and("action","<>",ACTION_DELETE).orderBy("time", true));
            if(dayInfos!=null){
                infos.addAll(dayInfos);
            }
        } catch (DbException e) {
        }
        return infos;
    }

    public static int getDateMoreScore(long date, long score) {
        date = DateUtil.getDate(date);
        DbUtils db = getInstance();
        // Counts that date's live records scoring at least score: with date scores 40, 60 and 90
        // and score 60, the result is 2. A missing or empty count gives 0.
        StringBuffer sql = new StringBuffer("SELECT COUNT(score) FROM tab_record where date = ").append(date).append(" and action <> ").append(ACTION_DELETE).append(" and score >= ").append(score).append(";");
        try {
            DbModel dbModel = db.findDbModelFirst(new SqlInfo(sql.toString()));
            if(dbModel==null)return 0;
            String countStr = dbModel.getString("COUNT(score)");
            if(!StringUtil.isEmpty(countStr)){
                return Integer.parseInt(countStr);
            }

        } catch (DbException e) {
        }
        return 0;
    }

    public static long getOneDayTotalScore(long date) {
        date = DateUtil.getDate(date);
        DbUtils db = getInstance();
        // Totals that date's live scores; a missing or empty sum gives 0.
        StringBuffer sql = new StringBuffer("SELECT SUM(score) FROM tab_record where date = ").append(date).append(" and action <> ").append(ACTION_DELETE).append(" ;");
        try {
            DbModel dbModel = db.findDbModelFirst(new SqlInfo(sql.toString()));
            if(dbModel==null)return 0;
            String countStr = dbModel.getString("SUM(score)");
            if(!StringUtil.isEmpty(countStr)){
                return Long.parseLong(countStr);
            }

        } catch (DbException e) {
        }
        return 0;
    }
    public static long getTodayExceedRecord(long todayMaxRecord){
        // Decrementing lets the strict score> below act as score>=: 60 becomes 59, so scores of 60
        // and above count.
        todayMaxRecord-=1;

        DbUtils db = getInstance();
        //今天开始算
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        // Keeps the first ten digits of the millisecond value (13 digits for present-day times)
        // and appends 000, dropping the milliseconds the Calendar still holds: 1700000000123
        // becomes 1700000000000.
        long nowMillis = Long.parseLong((nowCalendar.getTimeInMillis() + "").substring(0, 10) + "000");

        //明天开始算
        Calendar to_Calendar = Calendar.getInstance();
        to_Calendar.setTime(new Date());
        to_Calendar.add(Calendar.DAY_OF_YEAR, +1);
        to_Calendar.set(Calendar.HOUR_OF_DAY, 0);
        to_Calendar.set(Calendar.MINUTE, 0);
        to_Calendar.set(Calendar.SECOND, 0);
        long to_Millis = Long.parseLong((to_Calendar.getTimeInMillis() + "").substring(0, 10) + "000");

        // between is inclusive at both ends, so a date equal to tomorrow's midnight value also
        // counts.
        StringBuffer sql =new StringBuffer("select count(1) from tab_record where date between ").append(nowMillis).append(" and ").append(to_Millis).append(" and score>").append(todayMaxRecord).append(" and action <> ").append(ACTION_DELETE).append(" ;");
        long sum = 0;
        try {
            DbModel dbModel = db.findDbModelFirst(new SqlInfo(sql.toString()));
            if(dbModel==null) return sum;
            String countStr = dbModel.getString("count(1)");
            if(!StringUtil.isEmpty(countStr)){
                sum =  Long.parseLong(countStr);
            }

        } catch (DbException e) {
        	e.printStackTrace();
        }
        
        Log.e("DevTrace", "nowMillis = " + nowMillis);
        Log.e("DevTrace", "to_Millis = " + to_Millis);
        Log.e("DevTrace", "sum = " + sum);
        
        return sum;
    }
    
    public static long getToWeekScore() {
        long time = DateUtil.getWeekStart().getTime();
        return getSumScore(time);
    }

    public static long getSumScore(long beginTime) {
       // An endTime of -1 is never greater than a non-negative beginTime, so no upper bound is
       // added.
       return getSumScore(beginTime,-1);
    }

    public static long getSumScore(long beginTime, long endTime) {
        DbUtils db = getInstance();
        // Bounds are strict, so a record whose time equals beginTime or endTime is left out; this
        // filters on the exact time column, not on date.
        StringBuffer buffer = new StringBuffer("SELECT SUM(score) FROM tab_record where time > ");
        buffer.append(beginTime);
        if(endTime>beginTime){
            buffer.append(" and time < ");
            buffer.append(endTime);
        }
        buffer.append(" and action <> ").append(ACTION_DELETE).append(" ;");
        try {
            DbModel dbModel = db.findDbModelFirst(new SqlInfo(buffer.toString()));
            if(dbModel==null)return 0;
            String countStr = dbModel.getString("SUM(score)");
            if(!StringUtil.isEmpty(countStr)){
                return Long.parseLong(countStr);
            }
        } catch (DbException e) {
        }
        return 0;
    }

    public static RecordInfo getNotUploadOneRecord(int offset) {
        DbUtils db = getInstance();
        RecordInfo info = null;
        try {
            // Matches pending rows of either action. offset skips that many earlier matches, and
            // null means none is left or the query failed.
            info =  db.findFirst(Selector.from(RecordInfo.class).where("status","=",STATUS_NO).offset(offset));
        } catch (DbException e) {
        }
        return info;
    }
}
