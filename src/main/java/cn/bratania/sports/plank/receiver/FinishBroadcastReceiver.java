/*
 * Passes a finished session's grade, challenge flag and max time from an explicit broadcast to
 * ShareActivity: sendBroadcast packs the three extras and onReceive copies them into the activity
 * intent, so both sides must keep the same keys.
 */
package cn.bratania.sports.plank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import cn.bratania.sports.plank.activitys.ShareActivity;

import com.lidroid.xutils.util.LogUtils;

/**
 * Hands a finished session's results to ShareActivity, waking the screen; ShareActivity's window
 * shows over the keyguard, so the share screen appears even when the device is locked.
 */
public class FinishBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		LogUtils.d("收到通知");
        // A missing extra falls back to 0 or false rather than failing.
        long grade=intent.getLongExtra("grade",0);
        boolean challage =intent.getBooleanExtra("challage",false);
        long max_time=intent.getLongExtra("max_time",0);
        Intent i = new Intent(context,ShareActivity.class);
        i.putExtra("grade",grade);
        i.putExtra("challage",challage);
        i.putExtra("max_time",max_time);
        // Required because a receiver's context is not an activity; starting an activity from it
        // without NEW_TASK throws.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl= pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                |PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");//解屏
        // Released at once: ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and no lock
        // is left held afterwards.
        wl.acquire();
        wl.release();

        context.startActivity(i);
    }

    public static void sendBroadcast(Context context,long grade,boolean challage,long max_time){
        Intent intent = new Intent(context,FinishBroadcastReceiver.class);
        intent.putExtra("grade",grade);
        intent.putExtra("challage",challage);
        intent.putExtra("max_time",max_time);
        context.sendBroadcast(intent);
    }
}
