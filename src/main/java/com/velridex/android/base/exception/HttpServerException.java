/*
 * Checked exception for a server-side error that carries a message and the status code passed in
 * by the caller; nothing here checks that it is 500, 502 or 503.
 */
package com.velridex.android.base.exception;

/**
 * 服务器内部错误（500、502、503）。
 *
 */
public class HttpServerException extends HttpException {

    private static final long serialVersionUID = 6143257306824L;

    public HttpServerException(final String msg, final int statusCode) {
        super(msg, statusCode);
    }

}
