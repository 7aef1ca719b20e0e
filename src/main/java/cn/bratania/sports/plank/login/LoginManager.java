/*
 * Keeps the current forum user and their WeChat binding in memory and mirrors both as Gson JSON in
 * the "login" preferences. The single instance is made on the first getInstance call and reads
 * both back. saveLoginStatus and logout write or clear them, and loginSuccess also sends a refresh
 * message and starts the sync service. bingWx chains a WeChat OAuth, a profile fetch and a forum
 * POST, and stores the binding only when that POST succeeds.
 */
package cn.bratania.sports.plank.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import cn.bratania.sports.plank.apis.BaseApi;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.dao.ResultWxBingInfo;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.model.WxBingInfo;
import cn.bratania.sports.plank.service.AyncDataService;

import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user and the WeChat binding, kept in the "login" preferences across restarts.
 */
public class LoginManager {

    private static final String BIND_URL = "http://forum.app.example/plugin.php?id=plank_wechat:bind";
    private static final String KEY_USER = "user";
    private static final String KEY_WX_BING = "wx_bing";

    private static LoginManager single;
    private SharedPreferences sp;
    private Gson gson = new Gson();
    private PlankUser user;
    private WxBingInfo wxBingInfo;

    private LoginManager(Context context) {
        sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // With nothing stored, getString gives null and Gson's fromJson of a null string gives
        // null, so a fresh install starts logged out with no binding.
        user = gson.fromJson(sp.getString(KEY_USER, null), PlankUser.class);
        wxBingInfo = gson.fromJson(sp.getString(KEY_WX_BING, null), WxBingInfo.class);
    }

    public static LoginManager getInstance() {
        if (single == null) {
            single = new LoginManager(MainApplication.getInstance());
        }
        return single;
    }

    public boolean isLogin() {
        return user != null;
    }

    /**
     * null when logged out.
     */
    public PlankUser getCurUserInfo() {
        return user;
    }

    public void saveLoginStatus(PlankUser user) {
        this.user = user;
        // commit writes synchronously, so the saved user is on disk before this returns.
        sp.edit().putString(KEY_USER, gson.toJson(user)).commit();
    }

    /**
     * Saves the user, lets the user centre refresh and pull the records (message 7), and starts the sync.
     */
    public void loginSuccess(PlankUser user) {
        saveLoginStatus(user);
        // The handler is null-checked, so with none set the refresh is skipped and only the sync
        // starts.
        Handler refreshHandler = MainApplication.getInstance().refreshHandler;
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessage(7);
        }
        AyncDataService.startService();
    }

    public void logout() {
        user = null;
        // The binding goes with the user, so logout clears both, in memory and in preferences, in
        // one commit.
        wxBingInfo = null;
        sp.edit().remove(KEY_USER).remove(KEY_WX_BING).commit();
    }

    public boolean hasWxBing() {
        return wxBingInfo != null;
    }

    public WxBingInfo getWxBingInfo() {
        return wxBingInfo;
    }

    /**
     * Signs in with WeChat, then binds that WeChat account to the logged-in user on the forum.
     */
    public void bingWx(final Activity activity, final OnTaskListener listener) {
        // A new social service per call; the nested callbacks hold on to it for the profile step.
        final UMSocialService controller = new UMSocialService();
        controller.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new UMSocialService.UMAuthListener() {
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                controller.getPlatformInfo(activity, platform, new UMSocialService.UMDataListener() {
                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        Map<String, String> params = new HashMap<String, String>();
                        // user is read when the profile arrives, not when bingWx was called, so
                        // someone must still be logged in at that point.
                        params.put("uid", user.uid);
                        // String.valueOf turns a missing map entry into the text "null" instead of
                        // failing.
                        params.put("openid", String.valueOf(info.get("openid")));
                        params.put("unionid", String.valueOf(info.get("unionid")));
                        params.put("nickname", String.valueOf(info.get("nickname")));
                        params.put("sex", String.valueOf(info.get("sex")));
                        params.put("headUrl", String.valueOf(info.get("headimgurl")));
                        new BaseApi(new OnTaskListener() {
                            @Override
                            public void success(Object result) {
                                // Stored in memory and then in preferences before the caller hears
                                // of it, so hasWxBing is already true inside the caller's success
                                // callback.
                                wxBingInfo = ((ResultWxBingInfo) result).wxBingInfo;
                                sp.edit().putString(KEY_WX_BING, gson.toJson(wxBingInfo)).commit();
                                listener.success(wxBingInfo);
                            }

                            @Override
                            public void error(Object object) {
                                // Errors from the forum post reach the caller unchanged.
                                listener.error(object);
                            }
                        }, ResultWxBingInfo.class).httpPost(BIND_URL, params);
                    }
                });
            }
        });
    }
}
