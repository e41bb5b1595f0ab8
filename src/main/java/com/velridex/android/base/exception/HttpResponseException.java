/*
 * Wraps failures in building a request or reading a response, with each constructor forwarding its
 * message, cause, status code or a mix of them unchanged to HttpException.
 */
package com.velridex.android.base.exception;

/**
 * HttpException raised while building a request or reading a response.
 *
 */
public class HttpResponseException extends HttpException {

    /**
     * A fixed serial version keeps serialized instances of this class compatible across builds.
     */
    private static final long serialVersionUID = 927387375827039465L;

    public HttpResponseException(final Exception cause) {
        super(cause);
    }

    public HttpResponseException(final String msg, final Exception cause,
            final int statusCode) {
        super(msg, cause, statusCode);
    }

    public HttpResponseException(final String msg, final Exception cause) {
        super(msg, cause);
    }

    public HttpResponseException(final String msg, final int statusCode) {
        super(msg, statusCode);
    }

    public HttpResponseException(final String msg) {
        super(msg);
    }

}
