/*
 * Registers a signed-in third-party user with the remote user service and sets up the local
 * session from the reply. putUserInfo(PlankUser, Handler) posts the user's name, type, avatar URL
 * and openid. When the JSON reply's code is "0", it stores the returned uid, saves login status
 * and account, and publishes the account in MainApplication.sUserObject. It then copies HTTP
 * cookies to the WebView store through syncCookie, starts the push service and finally sends
 * message 0 to the caller's Handler. A failed request sends message 2 instead.
 */
package cn.bratania.sports.plank.score;

import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.bratania.sports.plank.Global;
import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.common.network.MyAsyncHttpClient;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.model.UserObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class AvosHelper {
	public static final String TAB_GRADE = "tab_grade";
	public static final String TAB_USER_INFO = "user_info";
	public static final String TAB_USER_RECORD = "user_record";

	public static final String TAB_WX_USER = "wx_user";
	
	public static final String TAB_QQ_USER = "qq_user";
	public static final String TAB_SINA_USER = "sina_user";
	
	public static int TYPE_LOGIN_QQ = 1;
	public static int TYPE_LOGIN_SINA = 2;
	
	public static void regeditNewUser(PlankUser user, OnTaskListener listener) {
		// 注册新用户
	}

	public static void getObjectIdFromNet(PlankUser netUser,
			OnTaskListener listener) {
	}

	public static void updateUserInfo(String objectId, String key, Object value) {
	}

	public static void putUserInfo(String key, Map<String, Object> info,
			SHARE_MEDIA platform) {
		if (info == null || key == null) {
			return;
		}
	}

	/**
	 * The callbacks post to mHandler: 0 only after every success step has run, and 2 on HTTP
	 * failure; a reply with another code, or one that is not valid JSON, sends no message.
	 */
	public static void putUserInfo(final PlankUser user, final Handler mHandler) {
		
		RequestParams params = new RequestParams();
		params.put("name", user.name);
		params.put("type", String.valueOf(user.type));
		params.put("head_url",user.headUrl);
		params.put("openid",user.openId);
		
		MyAsyncHttpClient.createClient(MainApplication.getInstance()).post("https://api.sports-app.example/UC/users", params, new AsyncHttpResponseHandler() {
			
			@Override  
			 public void onStart() {
			    super.onStart();
			 }
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String str = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String code = jsonObject.getString("code");
					if(code.equals("0")){
						JSONObject dataObj = jsonObject.getJSONObject("data");
						String uid = dataObj.getString("uid");
						// The uid is set before saveLoginStatus and before UserObject is built, so
						// both carry the server id.
						user.setUid(uid);
						LoginManager.getInstance().saveLoginStatus(user);
						UserObject mUserObject = new UserObject(user.uid,
								user.getName(), user.getHeadUrl());

						AccountInfo.saveAccount(MainApplication.getInstance(),
								mUserObject);
						MainApplication.sUserObject = mUserObject;
						// 保存自动登录相关信息
						AccountInfo.saveReloginInfo(
								MainApplication.getInstance(),
								mUserObject.email, mUserObject.global_key);
						// An IllegalStateException from cookie syncing is ignored, so push startup
						// and message 0 still follow.
						try {
							syncCookie();
						} catch (IllegalStateException e) {
						}

						MainTabActivity.startPushService(MainApplication.getInstance());

						Log.i("DevTrace","onSuccess");
				        Log.i("DevTrace","statusCode = " + statusCode);
				        Log.i("DevTrace","headers = " + headers);
				        Log.i("DevTrace","responseBody = " + responseBody);
				        
				        mHandler.sendEmptyMessage(0);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override  
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i("DevTrace","onFailure");
		        Log.i("DevTrace","statusCode = " + statusCode);
		        Log.i("DevTrace","headers = " + headers);
		        Log.i("DevTrace","responseBody = " + responseBody);
		        Log.i("DevTrace","error = " + error.getMessage());
	
		        mHandler.sendEmptyMessage(2);
			}
			
			@Override  
			public void onRetry(int retryNo) {  
			    super.onRetry(retryNo);  
			}  
			    
			@Override  
			public void onCancel() {  
			    super.onCancel();  
			}  
			    
			@Override  
			public void onFinish() {  
			    super.onFinish();  
			}  
				
		});
		
	}
	
	//同步cookie到系统
	public static void syncCookie() {
		// Copies each cookie the async HTTP client persisted into the WebView CookieManager as a
		// bare name=value pair under Global.HOST. Domain, path and expiry are not carried over, so
		// WebView requests to that host carry the same cookie names and values.
		List<Cookie> cookies = new PersistentCookieStore(
				MainApplication.getInstance()).getCookies();
		CookieManager cm = CookieManager
				.getInstance();
		for (int i = 0; i < cookies.size(); i++) {
			String cookieString;
			Cookie cookie = cookies.get(i);
			cookieString = cookie.getName() + "=" + cookie.getValue();
			cm.setCookie(Global.HOST, cookieString);
		}
		// createInstance must come first, because CookieSyncManager.getInstance throws
		// IllegalStateException until it has been called; sync then pushes the cookies to storage.
		CookieSyncManager
				.createInstance(MainApplication.getInstance());
		CookieSyncManager.getInstance().sync();
	}
}
