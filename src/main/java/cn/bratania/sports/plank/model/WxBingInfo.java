/*
 * Holds WeChat binding data read with Gson, with public fields named after their JSON keys;
 * toString renders them in a quoted key-value form.
 */
package cn.bratania.sports.plank.model;

import com.google.gson.annotations.SerializedName;

public class WxBingInfo {
    @SerializedName("uid")
    public String uid;
    @SerializedName("openid")
    public String openid;
    @SerializedName("unionid")
    public String unionid;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("sex")
    public String sex;
    @SerializedName("headUrl")
    public String headUrl;

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, since string concatenation
        // converts it that way.
        return "{" +
                "'uid'='" + uid + '\'' +
                ", 'openid'='" + openid + '\'' +
                ", 'unionid=" + unionid + '\'' +
                ", 'nickname'='" + nickname + '\'' +
                ", 'sex'='" + sex + '\'' +
                ", 'headUrl'='" + headUrl + '\'' +
                '}';
    }
}
