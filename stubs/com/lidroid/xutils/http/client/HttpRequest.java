// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: holds the request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    /**
     * POST is the only method the app sends.
     */
    public enum HttpMethod {
        POST
    }
}
