// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: requests handed on to loopj's AsyncHttpClient.
package com.lidroid.xutils;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

public class HttpUtils {
    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Sends the request; the callback, if any, is called on the main looper with the body as a
     * String.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        client.post(url, params.getParams(), new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (callBack != null) {
                    callBack.onSuccess(new ResponseInfo<T>((T) text(body)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                if (callBack != null) {
                    callBack.onFailure(new HttpException(error), text(body));
                }
            }
        });
    }

    private static String text(byte[] body) {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
