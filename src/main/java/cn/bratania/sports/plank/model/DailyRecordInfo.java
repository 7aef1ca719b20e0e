/*
 * Pairs one day's Date with a long grade, both set by the constructor and replaceable through
 * setters.
 */
package cn.bratania.sports.plank.model;

import java.util.Date;

/**
 * 每天的记录：日期和成绩
 *
 */
public class DailyRecordInfo{


    private Date time;
    private long mGrade;

    public DailyRecordInfo(Date time, long grade){

        // The Date reference is stored as given, so later changes to that object show through
        // getTime.
        this.time = time;
        this.mGrade = grade;

    }


    public long getGrade() {
        return mGrade;
    }

    public void setGrade(long mGrade) {
        this.mGrade = mGrade;
    }

    public Date getTime() {
        return time;
    }



    public void setTime(Date time) {
        this.time = time;
    }
}
