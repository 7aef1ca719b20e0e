// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }
}
