/*
 * Tracks a user's training plan and works out today's target. The plan's start time and type live
 * in the userinfo SharedPreferences, written by save and read back by getLocalStartTime and
 * getType. The day number is the count of local midnights from the start date to today plus one;
 * getExercise maps type and day to a target hold time and repeat count from fixed 21-day tables,
 * and DataHelper.getDateMoreScore supplies the figure stored as hasCount or subtracted in
 * getCount. getExerciseResult packs these into an ExerciseResult.
 */
package cn.bratania.sports.plank.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.score.DataHelper;

import com.lidroid.xutils.util.LogUtils;

public class ExerciseIntensityUtil {

    /**
     * Compared by value; getExercise gives this type its own table, and every other string shares
     * the second one.
     */
    public final static String TYPE_SHOUSHEN = "fubu";
    public final static String TYPE_MAJIAXIAN = "majiaxian";

    private SharedPreferences mSp;

    /**
     * Lazily created by getInstance; objects built with the public constructor are separate from
     * it.
     */
    private static ExerciseIntensityUtil mUtil;

    private final String KEY_START = "exercise_start";
    private final String KEY_TYPE = "exercise_type";

    /**
     * Private so getInstance is the usual path; it always loads the preferences.
     */
    private ExerciseIntensityUtil() {
        mSp = MainApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * Loads the preferences only when isInited is false.
     * @param isInited
     */
    public ExerciseIntensityUtil(boolean isInited) {
        // With isInited true, mSp stays null, so getLocalStartTime, getType, save and the
        // no-argument getExerciseResult cannot be used on that object; getExercise, getCount and
        // getExerciseResult(mode, st) do not touch preferences.
        if (!isInited) {
            mSp = MainApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        }
    }


    public static ExerciseIntensityUtil getInstance() {
        if (mUtil == null) {
            mUtil = new ExerciseIntensityUtil();
        }
        return mUtil;
    }

    /**
     * Returns null when no start time was saved (0) or the saved type is empty; getType's default
     * means a missing type key still yields TYPE_SHOUSHEN. Otherwise it reads today's target for
     * the plan day, e.g. a start saved yesterday gives theDay 2.
     */
    public ExerciseResult getExerciseResult() {
        long st = getLocalStartTime();
        String type = getType();
        LogUtils.d("st :"+ st + " type :" + type);
        if (st==0 || TextUtils.isEmpty(type)) {
            return null;
        }

        long currDate = DateUtil.getCurDate();
        // Both ends are truncated to midnight before dividing, so the time of day of the start
        // does not matter; a start earlier today gives 0 / ONE_DAY + 1 = 1.
        int theDay = (int)((currDate - DateUtil.getDate(st)) / DateUtil.ONE_DAY + 1);
        ExerciseIntensity exercise = getExercise(type, theDay);
        int dateMoreScore = DataHelper.getDateMoreScore(currDate, exercise.getTime());

        ExerciseResult result = new ExerciseResult();
        result.setHasCount(dateMoreScore);
        result.setTheDay(theDay);
        result.setToDayCount(exercise.getCount());
        result.setToDayTime(exercise.getTime());
        result.setType(type);
        return result;
    }

    /**
     * Same result as getExerciseResult() but with the plan passed in instead of read from
     * preferences. Mode "0" selects TYPE_SHOUSHEN; any other mode leaves type empty, which
     * getExercise serves from its second table and which is stored as-is in the result.
     */
    public ExerciseResult getExerciseResult(String mode, long st) {
        String type = "";
        if ("0".equals(mode)) {
            type = ExerciseIntensityUtil.TYPE_SHOUSHEN;
        }

        long stToday = DateUtil.getCurDate();
        int theDay = (int)((stToday - DateUtil.getDate(st)) / DateUtil.ONE_DAY + 1);

        ExerciseIntensity exercise = getExercise(type, theDay);
        int dateMoreScore = DataHelper.getDateMoreScore(stToday, exercise.getTime());

        ExerciseResult result = new ExerciseResult();
        result.setHasCount(dateMoreScore);
        result.setTheDay(theDay);
        result.setToDayCount(exercise.getCount());
        result.setToDayTime(exercise.getTime());
        result.setType(type);
        return result;
    }

    /**
     * 该date成绩，需要几次
     */
    public int getCount(String type, long st) {
        // Returns target repeats minus the DataHelper figure for today at the target time; it goes
        // below zero whenever that figure exceeds the count, and on a day outside 1 to 21 it is 0
        // minus that figure.
        LogUtils.d("type "+  type + " st:" +  st);
        long currDate = DateUtil.getCurDate();
        int day = (int)((currDate - DateUtil.getDate(st)) / DateUtil.ONE_DAY + 1);

        LogUtils.d("type " + type + " day:" + day);
        ExerciseIntensity exercise = getExercise(type, day);
        return exercise.getCount() - DataHelper.getDateMoreScore(currDate, exercise.getTime());
    }


    /**
     * Day must be 1 to 21; any other day, including 0 or less from a start date in the future,
     * gets time 0 and count 0. Times are milliseconds, e.g. TYPE_SHOUSHEN day 5 is 45,000 ms held
     * 4 times.
     */
    public ExerciseIntensity getExercise(String type, int day) {
        long time = 0;
        int count = 0;
        if (TYPE_SHOUSHEN.equals(type)) {
            switch (day) {
                case 1:
                    time = 20*1000;
                    count = 3;
                    break;
                case 2:
                    time = 30*1000;
                    count = 3;
                    break;
                case 3:
                    time = 40*1000;
                    count = 3;
                    break;
                case 4:
                    time = 45*1000;
                    count = 3;
                    break;
                case 5:
                    time = 45*1000;
                    count = 4;
                    break;
                case 6:
                    time = 50*1000;
                    count = 4;
                    break;
                case 7:
                    time = 55*1000;
                    count = 4;
                    break;
                case 8:
                    time = 60*1000;
                    count = 4;
                    break;
                case 9:
                    time = 70*1000;
                    count = 4;
                    break;
                case 10:
                    time = 80*1000;
                    count = 4;
                    break;
                case 11:
                    time = 90*1000;
                    count = 4;
                    break;
                case 12:
                    time = 100*1000;
                    count = 4;
                    break;
                case 13:
                    time = 110*1000;
                    count = 4;
                    break;
                case 14:
                    time = 120*1000;
                    count = 4;
                    break;
                case 15:
                    time = 135*1000;
                    count = 4;
                    break;
                case 16:
                    time = 150*1000;
                    count = 4;
                    break;
                case 17:
                    time = 165*1000;
                    count = 4;
                    break;
                case 18:
                case 19:
                case 20:
                case 21:
                    time = 180*1000;
                    count = 4;
                    break;
                default:
                    time = 0*1000;
                    count = 0;
                    break;
            }
        } else {
            // Any type other than TYPE_SHOUSHEN lands here, including TYPE_MAJIAXIAN and an empty
            // string.
            switch (day) {
                case 1:
                case 2:
                case 3:
                    time = 60*1000;
                    count = 3;
                    break;
                case 4:
                case 5:
                    time = 90*1000;
                    count = 3;
                    break;
                case 6:
                case 7:
                    time = 120*1000;
                    count = 3;
                    break;
                case 8:
                case 9:
                    time = 120*1000;
                    count = 4;
                    break;
                case 10:
                case 11:
                    time = 150*1000;
                    count = 4;
                    break;
                case 12:
                case 13:
                case 14:
                    time = 180*1000;
                    count = 4;
                    break;
                case 15:
                case 16:
                case 17:
                    time = 180*1000;
                    count = 5;
                    break;
                case 18:
                case 19:
                case 20:
                case 21:
                    time = 240*1000;
                    count = 5;
                    break;
                default:
                    time = 0*1000;
                    count = 0;
                    break;
            }
        }
        return new ExerciseIntensity(type, day, count, time);
    }


    /**
     * 0 means no start has been saved; getExerciseResult() treats it as no active plan.
     */
    public long getLocalStartTime() {
        return mSp.getLong(KEY_START, 0);
    }

    public String getType() {

        return mSp.getString(KEY_TYPE, TYPE_SHOUSHEN);
    }

    public void save(String type, long start) {
        // Two separate commits, start first, each written synchronously before the next step.
        mSp.edit().putLong(KEY_START, start).commit();
        mSp.edit().putString(KEY_TYPE, type).commit();
        LogUtils.d(" save: type"+type +" st "+start);
    }

    /**
     * Changes only the type; the saved start time, and so the day count, stay as they were.
     */
    public void save(String typ) {
        mSp.edit().putString(KEY_TYPE, typ).commit();
    }
}
