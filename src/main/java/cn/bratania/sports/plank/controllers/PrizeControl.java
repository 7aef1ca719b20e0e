/*
 * Sends a record to the prize server for the logged-in user once a duration reaches 60000; the
 * POST carries only the user's open id and ignores the response.
 */
package cn.bratania.sports.plank.controllers;

import cn.bratania.sports.plank.Global;
import cn.bratania.sports.plank.login.LoginManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class PrizeControl
{
	public static void updateData()
	{
		if(LoginManager.getInstance().isLogin())
		{
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", LoginManager.getInstance().getCurUserInfo().getOpenId());
			utils.send(HttpRequest.HttpMethod.POST, Global.PRIZE_HOST + "/index.php?m=PlankApi&a=addRecord", params, null);
		}
	}
	public static void check(long time)
	{
		// Inclusive threshold: 59999 sends nothing, 60000 sends.
		if(time >= 60000)
		{
			updateData();
		}
	}
}
