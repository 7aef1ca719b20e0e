package cn.bratania.sports.plank.dao;

/**
 * What an OnTaskListener's error gets: a text to show.
 */
public class ResultError {

    private String tip;

    public ResultError(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }

    /** Callers put the error into text, e.g. a toast: it reads as its tip. */
    @Override
    public String toString() {
        return tip;
    }
}
