// Stand-in for the Umeng social SDK's controller (share board and third-party sign-in). No platform is
// contacted: the share board is a dialog listing the platforms, and choosing one reports success; sign-in
// answers at once with an identity made once per install and per platform, kept in this stand-in's
// preferences under the keys the platform's user info carries.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, int eCode);
    }

    public interface UMAuthListener {
        /**
         * The SDK's UMAuthListener also has onStart, onError and onCancel. This one has only
         * onComplete, so a failed or cancelled sign-in is never reported.
         */
        void onComplete(Bundle value, SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onComplete(int status, Map<String, Object> info);
    }

    private final SocializeConfig config = new SocializeConfig();
    private SnsPostListener postListener;
    private Dialog shareBoard;
    public String shareContent;
    public String shareTitle;
    public String targetUrl;
    public UMImage shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareTitle(String title) {
        shareTitle = title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setShareMedia(UMImage image) {
        shareMedia = image;
    }

    public void registerListener(SnsPostListener listener) {
        postListener = listener;
    }

    /** The board is the same whatever the flag says. */
    public void openShare(Activity activity, boolean isDirect) {
        final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
        String[] labels = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            labels[i] = platforms[i].toString();
        }
        shareBoard = new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (postListener != null) {
                            postListener.onComplete(platforms[which], 200);
                        }
                    }
                }).show();
    }

    public void dismissShareBoard() {
        if (shareBoard != null) {
            shareBoard.dismiss();
            shareBoard = null;
        }
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        Bundle value = new Bundle();
        for (Map.Entry<String, Object> entry : identity(context, platform).entrySet()) {
            value.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The listener runs at once on the caller's thread, before doOauthVerify returns. The SDK
        // answers only after the platform's authorization screen.
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
        listener.onComplete(200, identity(context, platform));
    }

    private static Map<String, Object> identity(Context context, SHARE_MEDIA platform) {
        SharedPreferences sp = context.getSharedPreferences("umeng_socialize_" + platform.name(), Context.MODE_PRIVATE);
        if (sp.getAll().isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "");
            String name = platform + "用户" + id.substring(0, 6);
            SharedPreferences.Editor editor = sp.edit();
            if (platform == SHARE_MEDIA.WEIXIN) {
                editor.putString("openid", id);
                editor.putString("unionid", "u" + id);
                editor.putString("nickname", name);
                // The avatar URL is always empty and sex is fixed at "1", where a platform returns
                // the user's own picture and gender.
                editor.putString("headimgurl", "");
                editor.putString("sex", "1");
            } else {
                editor.putString(platform == SHARE_MEDIA.QQ ? "openid" : "uid", id);
                editor.putString("screen_name", name);
                editor.putString("profile_image_url", "");
            }
            editor.commit();
        }
        return new HashMap<String, Object>(sp.getAll());
    }
}
