/*
 * Covers sign-in end to end under Robolectric: phone login with a code, each third-party
 * platform's login through LoginActivity, the next splash start refreshing the saved account, and
 * PlankUser.parseUser's per-platform field mapping. setUp starts backend.Backend and logs out, so
 * every test begins signed out. Asynchronous results are awaited with Waits.until on a condition,
 * and timed splash steps are driven with idleFor on the main looper.
 */
package cn.bratania.sports.plank.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.bratania.sports.plank.EntranceActivity;
import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.PhoneLoginActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.model.UserObject;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.utils.DateUtil;

import com.loopj.android.http.PersistentCookieStore;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Cast so the test can read MainApplication's refreshHandler field.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.Backend.start();
        LoginManager.getInstance().logout();
    }

    // Job 3: empty field and wrong code toast; the right code logs in, the user centre shows the name and pulls the records.
    @Test
    public void phoneLoginFillsUserCenterAndPullsRecords() throws Exception {
        // Clicking the third tab opens the user centre. The wait needs refreshHandler set and the
        // nickname view inflated before reading it; while signed out the view shows 登录.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.third).performClick();
        Waits.until(() -> app.refreshHandler != null && main.findViewById(R.id.user_center_nickname) != null);
        TextView nickname = main.findViewById(R.id.user_center_nickname);
        assertEquals("登录", nickname.getText().toString());

        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // An empty form is rejected with the toast 请输入手机号和验证码.
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        String phone = "13900000401";
        ((EditText) a.findViewById(R.id.phone)).setText(phone);
        a.findViewById(R.id.get_code).performClick();
        Waits.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code issued for this phone, then types a code sure to differ from it: 1111
        // when the issued code is 0000, otherwise 0000.
        String code = backend.Backend.lastCode(phone);
        ((EditText) a.findViewById(R.id.code)).setText(code.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.login_btn).performClick();
        Waits.until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.getInstance().isLogin());
        ((EditText) a.findViewById(R.id.code)).setText(code);
        a.findViewById(R.id.login_btn).performClick();
        // With the right code the activity finishes. Plank0401 then appears in LoginManager and,
        // once the refresh arrives, in the still-open user centre's nickname.
        Waits.until(a::isFinishing);
        assertEquals("Plank0401", LoginManager.getInstance().getCurUserInfo().getName());
        Waits.until(() -> "Plank0401".equals(nickname.getText().toString()));
        // Records count as pulled when the lastpull value in userinfo equals today's
        // DateUtil.getCurDate().
        Waits.until(() -> app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong("lastpull", 0) == DateUtil.getCurDate());
    }

    // Job 4: each platform's sign-in registers at /UC/users, saves uid, login and account, keeps the cookie;
    // the next start refreshes the account through that cookie and goes on to the main tabs.
    @Test
    public void thirdPartyLoginThenNextStartRefreshesAccount() throws Exception {
        // Parallel arrays: index i pairs a login button with the PlankUser type its sign-in must
        // produce.
        int[] buttons = {R.id.login_qq, R.id.login_sina, R.id.login_wx};
        int[] types = {PlankUser.USER_TYPE_QQ, PlankUser.USER_TYPE_SINA, PlankUser.USER_TYPE_WX};
        for (int i = 0; i < 3; i++) {
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            a.findViewById(buttons[i]).performClick();
            Waits.until(a::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            PlankUser user = LoginManager.getInstance().getCurUserInfo();
            assertEquals(types[i], user.type);
            assertEquals(user.uid, MainApplication.sUserObject.id);
        }
        // After the loop the signed-in user is the WeChat one, so uid refers to that last sign-in.
        String uid = LoginManager.getInstance().getCurUserInfo().uid;
        assertTrue(AccountInfo.isLogin(app));
        assertFalse(new PersistentCookieStore(app).getCookies().isEmpty());
        // Before any splash start the account's global_key is empty. The splash below fills it
        // with plank followed by the uid, both in memory and in the saved account.
        assertEquals("", MainApplication.sUserObject.global_key);

        app.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putBoolean("key_privacy_agreed", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EntranceActivity splash = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        Waits.until(() -> ("plank" + uid).equals(MainApplication.sUserObject.global_key));
        assertEquals("plank" + uid, AccountInfo.loadAccount(app).global_key);
        // 4600 ms passes the 3 s fetch plus the 1.5 s delay, so the main tabs have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A reply that comes only after the ad fetch has ended still leads on to the main tabs.
        MainApplication.sUserObject = new UserObject(uid, "n", "");
        // Resetting sUserObject with an empty global_key makes this splash refresh again. The
        // splash is built and idled 3100 ms, past the 3 s fetch, while this thread holds the
        // backend.Backend class monitor. After that the test waits for global_key, and 1600 ms
        // more reaches the main-tabs start.
        synchronized (backend.Backend.class) {
            splash = Robolectric.buildActivity(EntranceActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        }
        Waits.until(() -> !MainApplication.sUserObject.global_key.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // PlankUser.parseUser reads each platform's own keys (QQ's openid from the auth bundle, WeChat's unionid).
    @Test
    public void parseUserPerPlatform() {
        // One map carries every platform's keys at once, so each assertion shows which keys its
        // platform reads. Sina takes uid, screen_name and profile_image_url. QQ takes openid from
        // the extra bundle rather than the map, with the same name and head. WeChat takes unionid
        // over openid, plus nickname and headimgurl.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", "sina-id");
        data.put("screen_name", "S");
        data.put("profile_image_url", "h1");
        data.put("unionid", "union");
        data.put("openid", "wx-open");
        data.put("nickname", "W");
        data.put("headimgurl", "h2");
        Bundle extra = new Bundle();
        extra.putString("openid", "qq-open");
        PlankUser sina = PlankUser.parseUser(data, SHARE_MEDIA.SINA, null);
        assertEquals(PlankUser.USER_TYPE_SINA + " sina-id S h1", sina.type + " " + sina.openId + " " + sina.name + " " + sina.headUrl);
        PlankUser qq = PlankUser.parseUser(data, SHARE_MEDIA.QQ, extra);
        assertEquals(PlankUser.USER_TYPE_QQ + " qq-open S h1", qq.type + " " + qq.openId + " " + qq.name + " " + qq.headUrl);
        PlankUser wx = PlankUser.parseUser(data, SHARE_MEDIA.WEIXIN, null);
        assertEquals(PlankUser.USER_TYPE_WX + " union W h2", wx.type + " " + wx.openId + " " + wx.name + " " + wx.headUrl);
        // The WeChat user parsed this way has an empty uid, and isValid returns false.
        assertEquals("", wx.uid);
        assertFalse(wx.isValid());
    }
}
