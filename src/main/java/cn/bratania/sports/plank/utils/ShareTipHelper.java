/*
 * Picks one of five share messages at random and fills its %1$s with DateUtil.longToTimeString,
 * e.g. 90,000 ms becomes 1分30秒; the outer format leaves text without specifiers unchanged.
 */
package cn.bratania.sports.plank.utils;

import java.util.Random;

public class ShareTipHelper {

    private static String[] tips = new String[]{
            "轻松挑战Plank%1$s,快来围观！",
            "坚持Plank%1$s,我是运动小达人！",
            "坚持Plank%1$s，感觉每个细胞都荡漾了呢~~~你也来试一下！",
            "爱生活，爱挑战，我坚持平板支撑%1$s，你服不服？",
            "坚持Plank%1$s，超越自己，噢噢噢噢噢~~"
    };

    public static String getShareTip(long time) {
        Random random = new Random();
        return String.format(String.format(tips[random.nextInt(tips.length)],
                DateUtil.longToTimeString(time)), time);
    }
}
