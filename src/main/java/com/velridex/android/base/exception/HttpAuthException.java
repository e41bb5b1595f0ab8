/*
 * Checked exception for an authentication failure that carries a message and the status code
 * passed in by the caller; nothing here checks that the code is 401.
 */
package com.velridex.android.base.exception;

/**
 * 认证失败（401）。
 *
 */
public class HttpAuthException extends HttpException {

    private static final long serialVersionUID = 673030800L;

    public HttpAuthException(final String msg, final int statusCode) {
        super(msg, statusCode);
    }

}
