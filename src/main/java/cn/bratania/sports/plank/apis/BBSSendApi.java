/*
 * Sends the new-thread form to the forum's post endpoint. BaseApi's shared callback reads the
 * reply as a BaseResult or reports the error to the listener.
 */
package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.BaseResult;
import cn.bratania.sports.plank.listener.OnTaskListener;

import java.util.Map;

/**
 * Posts a new thread (sid, type, atc_title, atc_content).
 */
public class BBSSendApi extends BaseApi {

    private static final String URL = "http://forum.app.example/index.php?m=plank&c=post";

    public BBSSendApi(OnTaskListener listener) {
        super(listener, BaseResult.class);
    }

    public void httpPost(Map<String, String> params) {
        httpPost(URL, params);
    }
}
