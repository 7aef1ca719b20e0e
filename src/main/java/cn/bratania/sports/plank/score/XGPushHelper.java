/*
 * Turns the extra JSON content of a push message into a map. Only showtype 1 is handled, giving
 * showtype, tweetid and index, while other types or unparseable content give null.
 */
package cn.bratania.sports.plank.score;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushHelper {
    /** 撩泡评论推送 */
    public static final int MAOPAO_COMMENT_PUSH    = 1;

    /**
     * 解析xg推送的附加消息
     * @param content  信鸽推送中获取的content附加消息
     */
	public static Map<String, Object> parseXGPush(String content) {
		JSONObject jObject = null;
		int type = 0;
		try {
			// If the content is not valid JSON, type stays 0, so the switch returns null before
			// jObject is used.
			jObject = new JSONObject(content);
			type = jObject.optInt("showtype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (type) {
		case MAOPAO_COMMENT_PUSH:
			return parseMaopaoCommentPush(type, jObject);
		default:
			break;
		}
		return null;
	}
	
	public static Map<String, Object> parseMaopaoCommentPush(int type, JSONObject jObj) {
		Map<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			// If tweetid or index is missing, the exception skips every put and an empty map is
			// returned.
			String mid = jObj.getString("tweetid");
			int index = jObj.getInt("index");
			map.put("showtype", type);
			map.put("tweetid", mid);
			map.put("index", index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

}
