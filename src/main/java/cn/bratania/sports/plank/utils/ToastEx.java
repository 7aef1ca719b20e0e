/*
 * Shows a short toast of msg with the given context, in one call.
 */
package cn.bratania.sports.plank.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastEx {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
