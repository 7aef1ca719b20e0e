// Stand-in for Umeng analytics' MobclickAgent (the real SDK's classes fail bytecode verification
// under Robolectric): sessions and events are only logged, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        Log.d("MobclickAgent", "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> map) {
        Log.d("MobclickAgent", "event " + event + " " + map);
    }
}
