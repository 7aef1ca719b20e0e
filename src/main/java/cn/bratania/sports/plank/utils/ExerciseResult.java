/*
 * Plain data holder that ExerciseIntensityUtil fills with one day's plan target and progress.
 */
package cn.bratania.sports.plank.utils;

public class ExerciseResult {

    private String type;

    /**
     * 1-based day of the plan; day 1 is the start date.
     */
    private int theDay;

    private int toDayCount;

    /**
     * Target hold time in milliseconds; 0 outside days 1 to 21.
     */
    private long toDayTime;

    /**
     * Value returned by DataHelper.getDateMoreScore for today at the target time.
     */
    private int hasCount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTheDay() {
        return theDay;
    }

    public void setTheDay(int theDay) {
        this.theDay = theDay;
    }

    public int getToDayCount() {
        return toDayCount;
    }

    public void setToDayCount(int toDayCount) {
        this.toDayCount = toDayCount;
    }

    public long getToDayTime() {
        return toDayTime;
    }

    public void setToDayTime(long toDayTime) {
        this.toDayTime = toDayTime;
    }

    public int getHasCount() {
        return hasCount;
    }

    public void setHasCount(int hasCount) {
        this.hasCount = hasCount;
    }
}
