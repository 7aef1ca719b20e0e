/*
 * String helpers: a null-or-empty test and random lowercase alphanumeric strings.
 */
package cn.bratania.sports.plank.utils;

import java.util.Random;

public class StringUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * n random letters and digits, used in file names.
     */
    public static String getRandom(int n) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Each character is drawn uniformly from the 36 in CHARS; an n of 0 or less gives an
            // empty string.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
