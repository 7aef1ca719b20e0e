// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: a database error.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
