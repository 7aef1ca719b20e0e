/*
 * Turns push registration on or off to match two stored flags. The push setting from SettingHelper
 * acts as a gate: when it is off, nothing is done. When it is on, the account's need-push flag
 * chooses between registering and unregistering. After a successful registration the logged-in
 * user's uid is bound as the push account.
 */
package cn.bratania.sports.plank.helper;

import android.content.Context;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.AccountInfo;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 推送相关的help类
 */
public class PushHelper {


    /**
     * 如果需要推送，则注册推送
     */
    public static void registerPushIfNeed(Context context){
        boolean needPush = AccountInfo.getNeedPush(context);
        // With the setting off, neither register nor unregister is called, so any earlier
        // registration stays as it was.
        if(SettingHelper.getInstance(context).hasPush()){
            if(needPush){
                XGPushManager.registerPush(context, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object o, int i) {
                        LogUtils.e("push注册成功");
                        // Without a login, registration succeeds with no account bound.
                        if (LoginManager.getInstance().isLogin()) {
                            String uid = LoginManager.getInstance().getCurUserInfo().uid;
                            LogUtils.e("push绑定账号：" + uid);
                            XGPushManager.bindAccount(MainApplication.getInstance(), uid);
                        }

                    }

                    @Override
                    public void onFail(Object o, int i, String s) {
                        LogUtils.e("push注册失败" + s);
                    }
                });
            } else {
                // 反注册
                XGPushManager.unregisterPush(context);
                LogUtils.e("push不注册");
            }
        }
    }

}
