/*
 * Stores the account server's user as Gson JSON under one key of the "account" preferences and
 * reads it back through UserObject's JSON constructor. isLogin only checks that the key exists,
 * and loadAccount never returns null.
 */
package cn.bratania.sports.plank.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved account of the account server, kept in the "account" preferences.
 */
public class AccountInfo {

    private static final String FILE_NAME = "account";
    private static final String KEY_ACCOUNT = "account";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogin(Context context) {
        // The key being present is enough; the stored JSON is not checked here.
        return getSp(context).contains(KEY_ACCOUNT);
    }

    public static void saveAccount(Context context, UserObject user) {
        getSp(context).edit().putString(KEY_ACCOUNT, new Gson().toJson(user)).commit();
    }

    /**
     * The saved account, or an empty one when none is saved.
     */
    public static UserObject loadAccount(Context context) {
        String json = getSp(context).getString(KEY_ACCOUNT, null);
        if (json != null) {
            try {
                // Gson writes the public fields under their own names, which match the keys the
                // UserObject constructor reads with optString.
                return new UserObject(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when nothing is saved or the JSON can't be parsed; the caller gets a default
        // UserObject instead of null.
        return new UserObject();
    }

    public static void saveReloginInfo(Context context, String email, String globalKey) {
        getSp(context).edit().putString("email", email).putString("global_key", globalKey).commit();
    }

    public static boolean getNeedPush(Context context) {
        return getSp(context).getBoolean("need_push", true);
    }
}
