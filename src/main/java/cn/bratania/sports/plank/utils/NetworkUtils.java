/*
 * Network check that delegates to DeviceUtils.isNetworkConnected and gives the same result.
 */
package cn.bratania.sports.plank.utils;

import android.content.Context;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtils.isNetworkConnected(context);
    }
}
