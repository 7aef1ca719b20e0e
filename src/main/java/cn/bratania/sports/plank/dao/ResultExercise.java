/*
 * Gson target for a reply whose "message" is a single ExerciseInfo, next to the inherited state
 * field.
 */
package cn.bratania.sports.plank.dao;

import cn.bratania.sports.plank.model.ExerciseInfo;

import com.google.gson.annotations.SerializedName;

public class ResultExercise extends BaseResult {

    @SerializedName("message")
    private ExerciseInfo exerciseInfo;

    public ExerciseInfo getExerciseInfo() {
        return exerciseInfo;
    }
}
