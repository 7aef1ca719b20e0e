package cn.bratania.sports.plank.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's plan: when it started and its type.
 */
public class ExerciseInfo {

    /** In seconds, as the server sends it. */
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("type")
    private String type;

    public long getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }
}
