/*
 * Stores the sound-tip and push switches as booleans in the setting.conf preferences, both
 * defaulting to true. Changing the push switch re-runs push registration at once.
 */
package cn.bratania.sports.plank.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项Helper
 */
public class SettingHelper {
    private static SettingHelper single = null;
    private Context context;
    private SharedPreferences sh ;
    private SharedPreferences.Editor editor;
    private SettingHelper(Context context) {
        this.context = context;

        // A key that was never written reads as true through the defaults in hasSoundTip and
        // hasPush.
        sh = context.getSharedPreferences("setting.conf", Context.MODE_PRIVATE);
        editor = sh.edit();
    }

    public static SettingHelper getInstance(Context c) {
        return single != null ? single : new SettingHelper(c);
    }

    public Boolean hasSoundTip(){
        return sh.getBoolean("sound_tip", true);
    }

    public void setSoundTip(Boolean hasTip){
        editor.putBoolean("sound_tip", hasTip);
        editor.commit();
    }

    public Boolean hasPush(){
        return sh.getBoolean("push_tip", true);
    }

    public void setPush(Boolean hasTip){
        editor.putBoolean("push_tip", hasTip);
        // The value is committed before registerPushIfNeed runs, because that method reads the
        // stored push setting to decide what to do.
        editor.commit();
        //当推送设置发生变化之后，相应的推送动作也要变化
        PushHelper.registerPushIfNeed(context);
    }


}
