/*
 * Keeps launch flags and a launch counter in the app_config preferences. The singleton is built on
 * the application context, so MainApplication.onCreate must have run first.
 */
package cn.bratania.sports.plank.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bratania.sports.plank.app.MainApplication;

public class SharedPreferencesHelper {

    private static final String FILE_NAME = "app_config";
    /**
     * The grade dialog comes once, on this launch.
     */
    private static final int SCORE_LAUNCH_COUNT = 5;
    private static SharedPreferencesHelper single;
    private SharedPreferences sp;

    private SharedPreferencesHelper(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance() {
        if (single == null) {
            single = new SharedPreferencesHelper(MainApplication.getInstance());
        }
        return single;
    }

    public boolean instractionIsFirst() {
        return isFirst("instraction_first");
    }

    public boolean tipIsFirst() {
        return isFirst("tip_first");
    }

    /**
     * Counts one launch per call; true only on the call that reaches SCORE_LAUNCH_COUNT.
     */
    public boolean showScoreCount() {
        // Each call adds one: calls 1 to 4 return false, the fifth returns true, and later calls
        // return false again as the count passes 5.
        int count = sp.getInt("launch_count", 0) + 1;
        sp.edit().putInt("launch_count", count).commit();
        return count == SCORE_LAUNCH_COUNT;
    }

    private boolean isFirst(String key) {
        boolean first = sp.getBoolean(key, true);
        // The flag is cleared on the first read, so a second call for the same key, even in the
        // same launch, returns false.
        if (first) {
            sp.edit().putBoolean(key, false).commit();
        }
        return first;
    }
}
