/*
 * Describes a user who signed in through a third-party platform and builds one from the profile
 * map the social SDK returns. parseUser picks the map keys by platform, so the same user fields
 * are filled from differently named entries. It sets uid to an empty string, which keeps isValid
 * false until setUid gives a non-empty value. Fields are public as well as having setters, and
 * nothing validates them.
 */
package cn.bratania.sports.plank.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class PlankUser {

    /**
     * Type codes stored in type; parseUser sets one per supported platform and leaves 0 for any
     * other platform.
     */
    public static final int USER_TYPE_SINA = 1;

    public static final int USER_TYPE_QQ = 2;

    public static final int USER_TYPE_WX = 3;

    /**
     * 平台用户的id
     */
    private String objectId;

    /**
     * 用户id
     */
    public String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 用户的名字
     */
    public String name;

    /**
     * 用户的类型，可选值：
     * <ul>
     * <li>{@link #USER_TYPE_QQ}</li>
     * <li>{@link #USER_TYPE_SINA}</li>
     * <li>{@link #USER_TYPE_WX}</li>
     * </ul>
     */
    public int type;

    /**
     * 用户的头像地址
     */
    public String headUrl;

    /**
     * 用户的第三方id
     */
    public String openId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * 用第三方用户中心返回的信息创建一个用户
     * 
     * @param data
     *            第三方用户中心返回的用户信息
     * @param platform
     *            第三方平台的标记，可选值为{@link com.umeng.socialize.bean.SHARE_MEDIA} 的WeiXin，QQ和SINA
     * @return 返回PlankUser类的一个实例
     */
    public static PlankUser parseUser(Map<String, Object> data, SHARE_MEDIA platform, Bundle extra) {
        PlankUser user = new PlankUser();
        user.setUid("");
        if(platform == SHARE_MEDIA.SINA){
            user.setType(USER_TYPE_SINA);
            // String.valueOf turns a missing key into the text "null" rather than a null field, so
            // such a user still gets a non-empty name.
            user.setHeadUrl(String.valueOf(data.get("profile_image_url")));
            user.setOpenId(String.valueOf(data.get("uid")));
            user.setName(String.valueOf(data.get("screen_name")));
        } else if(platform == SHARE_MEDIA.QQ) {
            user.setType(USER_TYPE_QQ);
            user.setHeadUrl(String.valueOf(data.get("profile_image_url")));
            // The QQ openid comes from the extra Bundle, not the map, so extra must be non-null
            // for QQ; the other platforms never read it.
            user.setOpenId(extra.getString("openid"));
            user.setName(String.valueOf(data.get("screen_name")));
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            user.setType(USER_TYPE_WX);
            user.setHeadUrl(String.valueOf(data.get("headimgurl")));
            // For WeChat the unionid, not the openid, is stored as openId.
            user.setOpenId(String.valueOf(data.get("unionid")));
            user.setName(String.valueOf(data.get("nickname")));
        }

        return user;
    }

    @Override
    public String toString() {
        return "PlankUser{" +
                "uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", headUrl='" + headUrl + '\'' +
                '}';
    }

    public boolean isValid(){
        // Both uid and name must be non-null and non-empty; openId, type and headUrl are not
        // checked.
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(name);
    }
}
