/*
 * Gives a short vibration as feedback for a long click.
 */
package cn.bratania.sports.plank.helper;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {

    public VibratorHelper() {
    }

    public static void longClick(Context context){
        Vibrator vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 200 ms, then vibrates for 100 ms; a repeat index of -1 plays it once.
        vibrator.vibrate(new long[]{200, 100}, -1);
    }

}
