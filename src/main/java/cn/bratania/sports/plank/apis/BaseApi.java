/*
 * Sends forum requests through HttpUtils and routes every reply through one callback per instance.
 * That callback turns the reply into a typed result or a ResultError for the listener. Subclasses
 * choose the result class and may add a fixed url.
 */
package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.BaseResult;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.utils.HttpUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A forum request: the reply is read into its result class when its state is "success", otherwise
 * the listener gets a ResultError with the reply's message (or the network failure).
 */
public class BaseApi {

    private OnTaskListener listener;
    private Class<? extends BaseResult> resultClass;

    public BaseApi(OnTaskListener listener, Class<? extends BaseResult> resultClass) {
        this.listener = listener;
        this.resultClass = resultClass;
    }

    public void httpGet(String url) {
        HttpUtils.getInstance().get(url, callBack);
    }

    public void httpPost(String url, Map<String, String> params) {
        HttpUtils.getInstance().post(url, params, callBack);
    }

    /**
     * Shared by httpGet and httpPost, so overlapping requests on one instance all report to the
     * same listener.
     */
    private HttpUtils.RequestCallBack<String> callBack = new HttpUtils.RequestCallBack<String>() {

        @Override
        public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            try {
                // The reply is parsed twice: this JSONObject only reads state and message, and
                // Gson builds the result from the same text.
                JSONObject jsonObject = new JSONObject(result);
                // A missing state reads as an empty string and counts as an error, just as any
                // value other than "success" does.
                if ("success".equals(jsonObject.optString("state"))) {
                    listener.success(new Gson().fromJson(result, resultClass));
                } else {
                    listener.error(new ResultError(jsonObject.optString("message", "请求失败")));
                }
            } catch (JSONException | JsonParseException e) {
                // A failure in either parser gives the same fixed message.
                listener.error(new ResultError("数据解析失败"));
            }
        }

        @Override
        public void onFailure(String strMsg) {
            listener.error(new ResultError(strMsg));
        }
    };
}
