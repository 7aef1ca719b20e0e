/*
 * Callback contract for network results: one method gets parsed JSON with codes and a passthrough
 * object, the other gets raw strings.
 */
package cn.bratania.sports.plank.common.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface NetworkCallback
{
	public void parseJson(int resultCode, JSONObject jsonObject,
			String resultString, int typeCode, Object obj)
			throws JSONException;

	public void getNetwork(String resultCode, String result);
}
