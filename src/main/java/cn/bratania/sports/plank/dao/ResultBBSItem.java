/*
 * Gson target for a forum reply whose "message" holds a list of BBS items, next to the inherited
 * state.
 */
package cn.bratania.sports.plank.dao;

import cn.bratania.sports.plank.model.BBSItem;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResultBBSItem extends BaseResult {

    @SerializedName("message")
    private ArrayList<BBSItem> bbsItems;

    public ArrayList<BBSItem> getBbsItems() {
        return bbsItems;
    }
}
