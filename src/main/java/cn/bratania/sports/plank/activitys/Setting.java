/*
 * Settings screen: a version label, sound and push checkboxes saved through SettingHelper, an
 * update check, about and privacy pages, and a confirmed logout. Annotated fields are filled and
 * click handlers bound by ViewUtils.inject, which must follow setContentView. The logout row
 * follows login state on create and on restart. Logging out ends the session, resets load flags,
 * clears the same "user_plan" preferences the plan web view writes, unregisters push and closes
 * the screen.
 */
package cn.bratania.sports.plank.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.helper.VersionHelper;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.score.DataHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.beta.Beta;

/**
 * 设置
 */
public class Setting extends BaseActivity {
    /**
     * These annotated views stay null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.rlPrivacy)
    private RelativeLayout relativeLayout;
    @ViewInject(R.id.setting_version)
    private TextView version;
    @ViewInject(R.id.setting_sound_tip)
    private CheckBox soundTip;
    @ViewInject(R.id.setting_push_tip)
    private CheckBox pushTip;
    @ViewInject(R.id.setting_logout)
    private LinearLayout logout_layout;
    /**
     * Opened on the "user_plan" file so logout can wipe the saved plan.
     */
    public SharedPreferences userPlanShared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        userPlanShared = getSharedPreferences("user_plan", Context.MODE_PRIVATE);

        version.setText("V" + VersionHelper.getVersion(this));
        // Each box is set to its stored value before the listener is attached, so filling in the
        // initial state does not write the setting back.
        soundTip.setChecked(SettingHelper.getInstance(this).hasSoundTip());
        soundTip.setOnCheckedChangeListener(listener);
        pushTip.setChecked(SettingHelper.getInstance(this).hasPush());
        pushTip.setOnCheckedChangeListener(listener);
        // onCreate can only hide the row; onRestart also shows it again after the user logs in
        // from another screen.
        if(!LoginManager.getInstance().isLogin()){
            logout_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(!LoginManager.getInstance().isLogin()){
            logout_layout.setVisibility(View.GONE);
        }else{
            logout_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves both checkboxes and tells them apart by identity, saving the new state
     * right away.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == soundTip) {
                SettingHelper.getInstance(Setting.this).setSoundTip(isChecked);
            } else if (buttonView == pushTip) {
                SettingHelper.getInstance(Setting.this).setPush(isChecked);
            }
        }
    };

    /**
     * The annotation routes clicks from these five view ids to this method.
     */
    @OnClick({R.id.returnBtn, R.id.setting_check_new_version, R.id.setting_aboutus, R.id.setting_logout, R.id.rlPrivacy})
    public void onClickImpl(View view) {

        switch (view.getId()) {
            case R.id.returnBtn:
                this.finish();
                break;
            case R.id.setting_check_new_version:
                // The update check and its result dialog are handled by the upgrade library.
                Beta.checkAppUpgrade();
                break;
            case R.id.setting_aboutus:
                startActivity(new Intent(this, LocalWebView.class).putExtra("url", "https://api.sportsapp.example/Plank/About/aboutUs"));
                break;
            case R.id.setting_logout:
                // The button labeled cancel has a null listener and only closes the dialog; the
                // one labeled confirm performs the logout.
                new AlertDialog.Builder(this)
                        .setMessage("您确定要退出登录吗?")
                        .setPositiveButton("取消", null)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Ends the session, resets load flags, clears plan preferences and
                                // unregisters push before finishing, so the next screen sees the
                                // logged-out state.
                                LoginManager.getInstance().logout();
                                DataHelper.clearAllHasLoad();// 清空加载状态
                                SharedPreferences.Editor editor = userPlanShared.edit();
                                editor.clear();
                                editor.commit();// 提交所有
                                XGPushManager.unregisterPush(Setting.this);// 取消绑定
                                showToast("成功退出登录");
                                finish();
                            }
                        }).show();
                break;
            case R.id.rlPrivacy:
                LocalWebView.startWebView(this, "https://api.sportsapp.example/Plank/protocol/privacy", "隐私协议");
                break;
        }
    }
}
