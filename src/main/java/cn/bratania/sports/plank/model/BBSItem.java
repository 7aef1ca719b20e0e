/*
 * Holds one forum entry read with Gson: each field is filled from the JSON key named in its
 * SerializedName annotation. The getters and setters pass values through with no checks or
 * conversion.
 */
package cn.bratania.sports.plank.model;

import com.google.gson.annotations.SerializedName;

public class BBSItem {

    @SerializedName("tid")
    private String tid;//这段时间的Key值
    @SerializedName("subject")
    private String subject;//这段时间的内容
    @SerializedName("created_username")
    private String created_username;//用户名
    @SerializedName("created_userid")
    private String created_userid;//用户网站ID
    /**
     * Read as a JSON number into a long; no unit or epoch is fixed here, and a missing key leaves
     * it at 0.
     */
    @SerializedName("created_time")
    private long created_time;//创建时间
    /**
     * Kept as a String, so Gson also accepts a numeric JSON value here and stores its text;
     * nothing converts it back to a number.
     */
    @SerializedName("replies")
    private String replies;//回复内容
    /**
     * Both flags are plain ints with no range enforced here; an absent key leaves them at 0.
     */
    @SerializedName("topped")
    private int topped;//是否置顶
    @SerializedName("ifupload")
    private int ifupload;//用户是否已经上传数据


    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCreated_username() {
        return created_username;
    }

    public void setCreated_username(String created_username) {
        this.created_username = created_username;
    }

    public String getCreated_userid() {
        return created_userid;
    }

    public void setCreated_userid(String created_userid) {
        this.created_userid = created_userid;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public int getTopped() {
        return topped;
    }

    public void setTopped(int topped) {
        this.topped = topped;
    }

    public int getIfupload() {
        return ifupload;
    }

    public void setIfupload(int ifupload) {
        this.ifupload = ifupload;
    }
}
