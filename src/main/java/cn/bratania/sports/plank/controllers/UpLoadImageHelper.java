/*
 * Uploads one local picture file to the image host as a multipart POST of the key and the file,
 * then reports to an OnTaskListener. getInstance hands out one lazily created helper, and exec
 * does all the work. A missing file is reported at once and no request is sent; otherwise the
 * listener gets either success or an error text.
 */
package cn.bratania.sports.plank.controllers;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.common.network.MyAsyncHttpClient;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * Uploads a picture to the image host, which then serves it at http://img.example/<key>.
 */
public class UpLoadImageHelper {

    private static final String UPLOAD_URL = "http://img.example/";
    private static UpLoadImageHelper single;

    public static UpLoadImageHelper getInstance() {
        if (single == null) {
            single = new UpLoadImageHelper();
        }
        return single;
    }

    public void exec(final String key, String file, final OnTaskListener listener) {
        RequestParams params = new RequestParams();
        params.put("key", key);
        try {
            // Opening the file here is what detects a bad path, before any network work starts.
            params.put("file", new File(file));
        } catch (FileNotFoundException e) {
            listener.error(new ResultError("图片不存在"));
            return;
        }
        MyAsyncHttpClient.createClient(MainApplication.getInstance()).post(UPLOAD_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Reports back the key it was given, not anything read from the response body, so
                // the caller builds the served address from its own key.
                listener.success(key);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.error(new ResultError("图片上传失败"));
            }
        });
    }
}
