package cn.bratania.sports.plank.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Every forum reply carries a state; "success" when the request went through.
 */
public class BaseResult {

    @SerializedName("state")
    private String state;

    public String getState() {
        return state;
    }
}
