/*
 * Forwards session pauses, resumes and custom events to Umeng's MobclickAgent, but only once
 * MainApplication.isInited() reports true; before that every call returns without doing anything,
 * so events logged early are lost.
 */
package cn.bratania.sports.plank.utils;

import android.content.Context;

import cn.bratania.sports.plank.app.MainApplication;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengUtils {

    public static void onPause(Context context) {
        if (inited()) {
            MobclickAgent.onPause(context);
        }
    }

    public static void onResume(Context context) {
        if (inited()) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onEvent(Context context, String event) {
        if (inited()) {
            MobclickAgent.onEvent(context, event);
        }
    }

    public static void onEvent(Context context, String event, Map<String, String> map) {
        if (inited()) {
            MobclickAgent.onEvent(context, event, map);
        }
    }

    /**
     * Single gate checked by all four forwarding methods.
     */
    static boolean inited() {
        return MainApplication.isInited();
    }
}
