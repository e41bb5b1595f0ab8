/*
 * Checked exception for a refused request that carries a message and the status code passed in by
 * the caller; nothing here checks that the code is 403.
 */
package com.velridex.android.base.exception;

/**
 * 服务器拒绝访问（403）。
 *
 */
public class HttpRefusedException extends HttpException {

    private static final long serialVersionUID = 1290574962560L;

    public HttpRefusedException(final String msg, final int statusCode) {
        super(msg, statusCode);
    }

}
