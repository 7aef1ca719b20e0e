/*
 * Converts millisecond timestamps into local-midnight day values and into display strings for
 * durations and dates. getDate is the core step: it truncates a time to midnight in the default
 * time zone, and getCurDate, getDates, getDay, getNextDay, getPreDay, isSameDay, getMonthAgo and
 * isInThisWeek all build on it. The longToTime methods format elapsed milliseconds, while
 * getDateString renders a timestamp relative to the current clock.
 */
package cn.bratania.sports.plank.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DateUtil {

    public static final long TEN_SENCOND = 10 * 1000;

    public static final long ONE_MINUTE = 60 * 1000;

    /**
     * 86,400,000 ms; day stepping elsewhere adds or subtracts this fixed length rather than
     * calendar days.
     */
    public static final long ONE_DAY = 24 * ONE_MINUTE * 60;

    /**
     * Works out to 25,200,000 ms, seven hours.
     */
    public static final long COUNT_DOWN_MAX_COUNT = ONE_MINUTE * 60 * 7;

    public static final long COUNT_DOWN_D = 15 * 1000;

    public static final long COUNT_DOWN_INTERVAL = 10;

    /**
     * Clears hour, minute, second and millisecond in the default time zone, so every time on one
     * local day maps to the same value; e.g. 15:42 on a day returns that day's 00:00.
     */
    public static long getDate(long t) {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(t);
        cd.set(Calendar.HOUR_OF_DAY, 0);
        cd.set(Calendar.SECOND, 0);
        cd.set(Calendar.MINUTE, 0);
        cd.set(Calendar.MILLISECOND, 0);
        return cd.getTimeInMillis();
    }

    public static long getCurDate() {
        return getDate(System.currentTimeMillis());
    }

    public static String dateToString(long d) {
        return dateToString(d, "yyyy-MM-dd");
    }

    public static String dateToString(long d, String format) {
        return new SimpleDateFormat(format).format(new Date(d));
    }

    /**
     * Returns the last day midnights, oldest first: add(0, ...) prepends each step back, so day=3
     * with today at T gives [T-2·ONE_DAY, T-ONE_DAY, T]. A day of zero or less gives an empty
     * list; the loop stops early only if a value would fall before the epoch.
     */
    public static List<Long> getDates(int day) {
        List<Long> list = new LinkedList<Long>();
        long curDate = getCurDate();
        for (int i = 0; i < day; i++) {
            long d = curDate - (i * ONE_DAY);
            if (d < 0) {
                break;
            }
            list.add(0, d);
        }
        return list;
    }

    /**
     * Minutes, seconds and hundredths of a second, with minutes not capped at 60; 75,430 ms gives
     * 1, 15 and 7543 % 100 = 43, so 01:15.43.
     */
    public static String longToTimeMSs(long l) {
        int minute = (int) (l / ONE_MINUTE);
        int second = (int) ((l / 1000) % 60);
        int ms = (int) ((l / 10) % 100);

        return String.format("%02d:%02d.%02d", minute, second, ms);
    }

    public static String longToTimeHM(long l) {
        int h = (int) (l / (60 * ONE_MINUTE));// in hours
        int minute = (int) ((l%(60 * ONE_MINUTE)) / ONE_MINUTE);// in minutes
        int second = (int) ((l%ONE_MINUTE) / 1000);// in seconds

        // Under an hour it shows minutes and seconds, otherwise hours and minutes with seconds
        // dropped: 125,000 ms gives 02分05秒, 3,725,000 ms gives 01时02分.
        if (h < 1) {
            return String.format("%02d分%02d秒", minute, second);
        } else {
            return String.format("%02d时%02d分", h, minute);
        }
    }

    public static String longToTimeMS(long l) {
        int minute = (int) (l / ONE_MINUTE);
        int second = (int) ((l%ONE_MINUTE) / 1000);
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Omits zero parts: 65,000 ms gives 1分5秒, 120,000 ms gives 2分钟, and anything under one second
     * gives 0秒.
     */
    public static String longToTimeString(long l) {
        int minutes =(int) (l / ONE_MINUTE);
        int second = (int) ((l%ONE_MINUTE) / 1000);
        String time = "";
        if (minutes != 0) {
            time += minutes + "分";
        }
        if (second != 0) {
            time += second + "秒";
        } else if (minutes == 0) {
            time += "0秒";
        } else {
            time += "钟";
        }
        return time;
    }

    /**
     * Zero-pads each part to at least two digits; hours are not capped at 24. 3,725,000 ms gives
     * 62 total minutes, so hour 1, minute 2, second 5: 01:02:05.
     */
    public static String longToTimeStringHMS(long l) {
        long time = l/1000/60;
        int h = (int) (time/60);// in hours
        int minute = (int) (time%60);// in minutes
        int second = (int) ((l%ONE_MINUTE) / 1000);// in seconds

        String timestring = "";
        if (h<10) {
            timestring = "0" + h + ":";
        } else {
            timestring = h + ":";
        }
        if (minute<10) {
            timestring += "0" + minute + ":";
        } else {
            timestring += minute + ":";
        }
        if (second<10) {
            timestring += "0"+second;
        } else {
            timestring += second;
        }
        return timestring;
    }

    public static Date getDay(Date date) {
        return new Date(DateUtil.getDate(date.getTime()));
    }

    public static Date getNextDay(Date date) {
        return new Date(DateUtil.getDate((date.getTime() + ONE_DAY)));
    }

    public static Date getPreDay(Date date) {
        return new Date(DateUtil.getDate((date.getTime() - ONE_DAY)));
    }

    public static boolean isSameDay(Date d1, Date d2) {
        return getDay(d1).getTime() == getDay(d2).getTime();
    }

    /**
     * Midnight 29 days before today, so the span from it to now covers 30 calendar days counting
     * today.
     */
    public static Date getMonthAgo() {
        return new Date(getCurDate() - 29 * ONE_DAY);
    }

    /**
     * Moves the current time to day-of-week 1 (Calendar.SUNDAY) in the week as the default
     * locale's calendar counts it, keeping the time of day; isInThisWeek truncates it with getDay.
     */
    public static Date getWeekStart() {
        Calendar cd = Calendar.getInstance();
        cd.set(Calendar.DAY_OF_WEEK, 1);
        return cd.getTime();
    }

    /**
     * True for any time from that week-start midnight onward, future dates included.
     */
    public static boolean isInThisWeek(Date date) {
        if (date.getTime() < getDay(getWeekStart()).getTime()) {
            return false;
        }
        return true;
    }

    /**
     * Relative wording applies only when t is in the current year and month. Same day: elapsed
     * seconds, minutes or hours with 前, or 后 when t is ahead of now; e.g. t at 13:30 read at 14:00
     * gives dif 1800 and 30分钟前. A day-of-month one or two earlier gives 昨天 or 前天. Everything else
     * falls through to a date that shows the year only when the year differs.
     */
    public static String getDateString(long t) {
        String fullDate = dateToString(t, "yyyy-MM-dd");
        String currDate = dateToString(System.currentTimeMillis(), "yyyy-MM-dd");
        String[] fullDates = fullDate.split("-");
        String[] currDates = currDate.split("-");
        if (fullDates[0].equals(currDates[0]) && fullDates[1].equals(currDates[1])) {
            long dif = System.currentTimeMillis() / 1000 - t / 1000;
            if (fullDates[2].equals(currDates[2])) {
                String symbol = "前";
                if (dif < 0) {
                    symbol = "后";
                    dif = -dif;
                }
                if (dif < 60) {
                    return dif + "秒" + symbol;
                } else if (dif < 3600) {
                    return dif / 60 + "分钟" + symbol;
                } else {
                    return dif / 3600 + "小时" + symbol;
                }
            } else if (Integer.valueOf(currDates[2]) - Integer.valueOf(fullDates[2]) == 1) {
                return "昨天";
            } else if (Integer.valueOf(currDates[2]) - Integer.valueOf(fullDates[2]) == 2) {
                return "前天";
            }
        }
        if (!fullDates[0].equals(currDates[0])) {
            return dateToString(t, "yyyy年MM月dd日");
        } else {
            return dateToString(t, "MM月dd日");// 12月31（前后一天可能是昨天和明天）
        }
    }

}
