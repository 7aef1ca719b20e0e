/*
 * Routes GET, POST and DELETE calls through one static AsyncHttpClient shared by every caller.
 * Each method wraps the caller's RequestCallBack in a MyResponseHandler, which turns the raw
 * response into a String: on success the decoded body goes into ResponseInfo.result, on failure a
 * single message string reaches onFailure. Requests run asynchronously, so callbacks arrive after
 * these methods have returned.
 */
package cn.bratania.sports.plank.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpUtils<T> {
    private static HttpUtils httpUtils;
    /**
     * Static, so the client and its settings are shared even across separate HttpUtils objects.
     */
    private static AsyncHttpClient http = new AsyncHttpClient();

    private HttpUtils() {
    }

    /**
     * Lazily creates the one instance; all request state sits in the static client, so the
     * instance carries nothing of its own.
     */
    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    public void get(Context context, String url, Header[] headers, Map<String, String> postParams,
                    RequestCallBack<T> callBack,Class clz) {
        // The map is wrapped in RequestParams and sent with the request; headers go out as given.
        RequestParams params = new RequestParams(postParams);
        http.get(context, url, headers, params, new MyResponseHandler(callBack));
    }

    public void get(Context context, String url, Header[] headers, Map<String, String> postParams,
                    RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams(postParams);
        http.get(context, url, headers, params, new MyResponseHandler(callBack));
    }

    public void get(String url, RequestCallBack<T> callBack) {
        http.get(url, new MyResponseHandler(callBack));
    }

    public void post(Context context, String url, Header[] headers, Map<String, String> postParams,
                     String contentType, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams(postParams);
        http.post(context, url, headers, params, contentType, new MyResponseHandler(callBack));
    }

    public void post(Context context, String url, Header[] headers, HttpEntity data,
                     String contentType, RequestCallBack<T> callBack) {
        http.post(context, url, headers, data, contentType, new MyResponseHandler(callBack));
    }

    public void post(String url, Map<String, String> postParams, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams(postParams);
        http.post(url, params, new MyResponseHandler(callBack));
    }

    public void delete(Context context, String url, Header[] headers, Map<String, String> postParams, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams(postParams);
        http.delete(context, url, headers, params, new MyResponseHandler(callBack));
    }


    /**
     * Static nested class with its own T, independent of the outer class's T.
     */
    private static class MyResponseHandler<T> extends AsyncHttpResponseHandler {
        private RequestCallBack<T> callBack;

        public MyResponseHandler(RequestCallBack<T> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // Decodes with the platform default charset. result holds this String whatever T is,
            // through an unchecked cast, so callers read it as a String.
            String s = new String(bytes);
            ResponseInfo<T> responseInfo = new ResponseInfo<T>();
            responseInfo.result = (T) s;
            this.callBack.onSuccess(responseInfo);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            if (bytes != null) {
                // The message joins status, body and exception text, e.g. 404 : Not Found, error
                // :msg; when no body arrived the body part is left empty.
                String failStr = new String(statusCode + " : " + new String(bytes) + ", error :" + throwable.getMessage());
                this.callBack.onFailure(failStr);
            } else {
                String failStr = new String(statusCode + " : , error :" + throwable.getMessage());
                this.callBack.onFailure(failStr);
            }
        }
    }

    public interface RequestCallBack<T> {
        void onSuccess(ResponseInfo<T> responseInfo);
        void onFailure(String strMsg);
    }

    /**
     * Carries only the response body; status and headers are not passed on.
     */
    public static final class ResponseInfo<T> {
        public T result;
    }
}
