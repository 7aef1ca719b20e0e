package cn.bratania.sports.plank.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bratania.sports.plank.app.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TipConfigHelper {

    private static final String FILE_NAME = "tip_config";
    private static TipConfigHelper single;
    private SharedPreferences sp;

    private TipConfigHelper(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static TipConfigHelper getInstance() {
        if (single == null) {
            single = new TipConfigHelper(MainApplication.getInstance());
        }
        return single;
    }

    /**
     * How often the tip was asked for earlier today; each call counts one more, and the count
     * starts again on a new day.
     */
    public int toDayTipCount() {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int count = today.equals(sp.getString("day", "")) ? sp.getInt("count", 0) : 0;
        sp.edit().putString("day", today).putInt("count", count + 1).commit();
        return count;
    }
}
