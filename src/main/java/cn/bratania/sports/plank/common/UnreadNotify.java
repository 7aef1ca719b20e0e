/*
 * Asks the account server for the unread count and stores it, skipping the request when nobody is
 * logged in.
 */
package cn.bratania.sports.plank.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bratania.sports.plank.Global;
import cn.bratania.sports.plank.common.network.MyAsyncHttpClient;
import cn.bratania.sports.plank.model.AccountInfo;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The logged-in user's unread count, refreshed from the account server and kept in "count" of
 * the "unread" preferences.
 */
public class UnreadNotify {

    static final String HOST_UNREAD = Global.HOST + "/api/notification/unread";

    public static void update(Context context) {
        // When logged out, the stored count is left untouched.
        if (!AccountInfo.isLogin(context)) {
            return;
        }
        final SharedPreferences sp = context.getApplicationContext().getSharedPreferences("unread", Context.MODE_PRIVATE);
        MyAsyncHttpClient.createClient(context).get(HOST_UNREAD, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a reply with code 0 is stored, and a missing data field stores 0. A failed
                // request leaves the old count, since no onFailure is overridden.
                if (response.optInt("code", -1) == 0) {
                    sp.edit().putInt("count", response.optInt("data")).commit();
                }
            }
        });
    }
}
