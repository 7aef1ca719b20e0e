package cn.bratania.sports.plank.common.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 * An AsyncHttpClient whose cookies are kept in the PersistentCookieStore that AvosHelper.syncCookie reads.
 */
public class MyAsyncHttpClient {

    public static AsyncHttpClient createClient(Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(context));
        return client;
    }
}
