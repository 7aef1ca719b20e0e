// Stand-in for the Umeng social SDK's SSO handler (the result of a platform's sign-in screen).
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
