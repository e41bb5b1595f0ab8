/*
 * Base checked exception for HTTP failures. It can wrap a cause, a message or both, and may carry
 * a server status code. The three constructors that take no statusCode leave the code at -1.
 */
package com.velridex.android.base.exception;

/**
 * Http请求相关异常的基类，可带有服务器返回的状态码。
 *
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = -2623309261327598087L;

    /**
     * -1 means no status code was given. Only the two constructors that take statusCode overwrite
     * it.
     */
    private int statusCode = -1;

    public HttpException(final Exception cause) {
        super(cause);
    }

    public HttpException(final String msg, final Exception cause,
            final int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public HttpException(final String msg, final Exception cause) {
        super(msg, cause);
    }

    public HttpException(final String msg, final int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public HttpException(final String msg) {
        super(msg);
    }

    public int getStatusCode() {
        return statusCode;
    }

}
