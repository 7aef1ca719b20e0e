// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: the body of a reply.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
