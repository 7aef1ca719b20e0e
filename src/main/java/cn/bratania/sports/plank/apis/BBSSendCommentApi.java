/*
 * Sends the reply form to the forum's reply endpoint, with the same flow as the new-thread
 * request: BaseApi reads the reply as a BaseResult or reports an error.
 */
package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.BaseResult;
import cn.bratania.sports.plank.listener.OnTaskListener;

import java.util.Map;

/**
 * Replies to a thread (sid, type, tid, atc_content).
 */
public class BBSSendCommentApi extends BaseApi {

    private static final String URL = "http://forum.app.example/index.php?m=plank&c=reply";

    public BBSSendCommentApi(OnTaskListener listener) {
        super(listener, BaseResult.class);
    }

    public void httpPost(Map<String, String> params) {
        httpPost(URL, params);
    }
}
