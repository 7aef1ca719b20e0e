/*
 * One lazily made instance wraps a single share service. Content set by initConfig stays until the
 * next call overwrites it, and every screen opens the same board.
 */
package cn.bratania.sports.plank.controllers;

import android.app.Activity;
import android.widget.Toast;

import cn.bratania.sports.plank.app.MainApplication;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Hands a picture, link, text and title to the share board.
 */
public class ShareControl {

    private static ShareControl single;
    private UMSocialService mController;

    private ShareControl() {
        mController = new UMSocialService();
        // Registered once for the singleton's life; the toast uses the application context, so it
        // does not depend on any activity that may have closed.
        mController.registerListener(new UMSocialService.SnsPostListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode) {
                // Only code 200 gets a toast; other results pass silently.
                if (eCode == 200) {
                    Toast.makeText(MainApplication.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static ShareControl getInstance() {
        if (single == null) {
            single = new ShareControl();
        }
        return single;
    }

    public ShareControl initConfig(Activity activity, UMImage image, String url, String text, String title) {
        mController.setShareContent(text);
        mController.setShareTitle(title);
        mController.setTargetUrl(url);
        mController.setShareMedia(image);
        // Returned so the call chains straight into openShare.
        return this;
    }

    public void openShare(Activity activity, boolean isDirect) {
        mController.openShare(activity, isDirect);
    }

    public void closeShare() {
        // Dismisses the board wherever it was opened, since the service is shared.
        mController.dismissShareBoard();
    }

    public UMSocialService getController() {
        return mController;
    }
}
