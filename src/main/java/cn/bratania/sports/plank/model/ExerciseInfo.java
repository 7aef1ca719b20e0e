package cn.bratania.sports.plank.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's plan: when it started and its type.
 */
public class ExerciseInfo {

    @SerializedName("startTime")
    private String startTime;
    @SerializedName("type")
    private String type;

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }
}
