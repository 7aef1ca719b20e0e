/*
 * Account data whose fields all start initialised, so none starts null. It can be built empty,
 * from a JSON object, or from uid, name and head url.
 */
package cn.bratania.sports.plank.model;

import org.json.JSONObject;

/**
 * The account of the account server (current_user's data). No field is ever null.
 */
public class UserObject {

    public String id = "";
    public String global_key = "";
    public String email = "";
    public String name = "";
    public String avatar = "";

    public UserObject() {
    }

    /**
     * optString fills absent keys with its default instead of throwing, so partial JSON still
     * builds an object.
     */
    public UserObject(JSONObject json) {
        id = json.optString("id");
        global_key = json.optString("global_key");
        email = json.optString("email");
        name = json.optString("name");
        avatar = json.optString("avatar");
    }

    public UserObject(String uid, String name, String headUrl) {
        this.id = uid;
        this.name = name;
        this.avatar = headUrl;
    }
}
