/*
 * Reads the app's own versionName from the package manager; if the package lookup fails it logs
 * and returns an empty string.
 */
package cn.bratania.sports.plank.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
