// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: form fields of a request.
package com.lidroid.xutils.http;

public class RequestParams {
    private final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

    public void addBodyParameter(String name, String value) {
        params.put(name, value);
    }

    /**
     * The same fields as loopj's parameters, which carry the request.
     */
    public com.loopj.android.http.RequestParams getParams() {
        return params;
    }
}
