// Stand-in for the XG (Tencent) push SDK's manager. There is no push service here: the registration
// flag and the bound account are kept in the stand-in's own preferences ("xg_push_standin"), and
// registerPush answers onSuccess on the main looper.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("xg_push_standin", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        getSp(context).edit().putBoolean("registered", true).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null, 0);
            }
        });
    }

    public static void bindAccount(Context context, String account) {
        getSp(context).edit().putString("account", account).commit();
    }

    public static void unregisterPush(Context context) {
        getSp(context).edit().putBoolean("registered", false).remove("account").commit();
    }
}
