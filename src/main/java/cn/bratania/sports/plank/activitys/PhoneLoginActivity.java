/*
 * Two requests share one form. get_code asks PlankApiHelper to send a code to the typed phone, and
 * login_btn sends phone and code to log in, holding a progress dialog until the reply. Both check
 * their inputs locally first, and they report failures only with a toast.
 */
package cn.bratania.sports.plank.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.utils.StringUtil;

/**
 * Login with a phone number and the verification code the server sends to it.
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);

        mEtPhone = (EditText) findViewById(R.id.phone);
        mEtCode = (EditText) findViewById(R.id.code);
        findViewById(R.id.returnBtn).setOnClickListener(this);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed on every click, before the switch, so both buttons use the same trimmed
        // number.
        String phone = mEtPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.returnBtn:
                finish();
                break;
            case R.id.get_code:
                if (StringUtil.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                // A code can be asked for again at any time; each reply only shows a toast.
                PlankApiHelper.sendVerifyCode(this, phone, new OnTaskListener<String>() {
                    @Override
                    public void success(String s) {
                        showToast("验证码已发送");
                    }

                    @Override
                    public void error(Object object) {
                        showToast("验证码发送失败");
                    }
                });
                break;
            case R.id.login_btn:
                String code = mEtCode.getText().toString().trim();
                // Both fields are required; one empty field stops the login before any dialog
                // shows.
                if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(code)) {
                    showToast("请输入手机号和验证码");
                    return;
                }
                // The dialog cannot be cancelled, so both callbacks below must dismiss it.
                showProgressDialog("正在登录");
                PlankApiHelper.login(this, phone, code, new OnTaskListener<String>() {
                    @Override
                    public void success(String s) {
                        dismissProgressDialog();
                        // Finishes without setResult, so a caller that started this screen for a
                        // result sees RESULT_CANCELED.
                        finish();
                    }

                    @Override
                    public void error(Object object) {
                        dismissProgressDialog();
                        showToast("登录失败");
                    }
                });
                break;
        }
    }
}
