// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: logging on android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * The tag is the simple name of the calling class.
 */
public class LogUtils {

    private LogUtils() {
    }

    private static String tag() {
        String className = new Throwable().getStackTrace()[2].getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static void d(String content) {
        Log.d(tag(), content);
    }

    public static void e(String content) {
        Log.e(tag(), content);
    }

    public static void e(String content, Throwable tr) {
        Log.e(tag(), content, tr);
    }

    public static void w(String content) {
        Log.w(tag(), content);
    }

    public static void w(Throwable tr) {
        Log.w(tag(), tr);
    }
}
