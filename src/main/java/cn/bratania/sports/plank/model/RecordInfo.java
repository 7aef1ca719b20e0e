package cn.bratania.sports.plank.model;

import com.lidroid.xutils.db.annotation.Table;

/**
 * One run, a row of tab_record. date is the midnight of the run's day, time the moment it was
 * stored, score its length (all in ms); sid is the server's id once uploaded.
 */
@Table(name = "tab_record")
public class RecordInfo {

    private int id;
    private long date;
    private long time;
    private long score;
    private int status;
    private int action;
    public int sid;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    @Override
    public String toString() {
        return "RecordInfo{" +
                "id=" + id +
                ", date=" + date +
                ", time=" + time +
                ", score=" + score +
                ", status=" + status +
                ", action=" + action +
                ", sid=" + sid +
                '}';
    }
}
