package cn.bratania.sports.plank.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getTime(String format, long time) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /**
     * The text read with format, in ms; 0 when it cannot be read.
     */
    public static long getDateFromStr(String str, String format) {
        try {
            return new SimpleDateFormat(format).parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
