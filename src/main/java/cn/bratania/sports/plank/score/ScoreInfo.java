/*
 * Holds one day's chart entry: its individual scores, their sum and the day.
 */
package cn.bratania.sports.plank.score;

import java.util.ArrayList;
import java.util.List;

public class ScoreInfo {
    public long sum;
    public List<Long> scores;
    public long date;

    public ScoreInfo() {
        scores = new ArrayList<Long>();
    }

}
