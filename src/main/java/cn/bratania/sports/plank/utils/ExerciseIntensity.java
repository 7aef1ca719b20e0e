package cn.bratania.sports.plank.utils;

/**
 * One day of a plan (ExerciseIntensityUtil's tables): count sets of time ms each. The type and
 * day it was looked up by are not kept.
 */
public class ExerciseIntensity {

    private int count;
    private long time;

    public ExerciseIntensity(String type, int day, int count, long time) {
        this.count = count;
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }
}
