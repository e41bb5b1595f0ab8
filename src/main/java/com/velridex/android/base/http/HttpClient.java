/*
 * Wraps an Apache DefaultHttpClient for form-style requests. get and post pass a URL and an
 * optional parameter map to connect, which has getRequest build either a POST with a UTF-8 form
 * body or a GET/DELETE with the parameters appended to the query string. connect then executes the
 * request and turns every status other than 200 into an exception via
 * handleHttpResponseStatusCode. An optional map set through setDefaultAuthMap is merged into POST
 * bodies only. The underlying client is created once in the constructor and reused for every call.
 */
package com.velridex.android.base.http;

import android.util.Log;

import com.velridex.android.base.exception.HttpAuthException;
import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.HttpRefusedException;
import com.velridex.android.base.exception.HttpResponseException;
import com.velridex.android.base.exception.HttpServerException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Http connection util.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";

    /**
     * Both timeouts are 20 seconds: one bounds establishing the connection, the other bounds
     * waiting for data on the socket.
     */
    private static final int CONNECTION_TIMEOUT_MS = 20 * 1000;
    private static final int SOCKET_TIMEOUT_MS = 20 * 1000;
    private static final int SOCKET_BUFFER_SIZE = 8192;

    /**
     * Created by initClient from the constructor; getClient exposes this same instance, so
     * settings changed on it affect all later requests.
     */
    private DefaultHttpClient client;

    /**
     * Stored by reference, not copied, so later changes the caller makes to the map show up in
     * later POST requests; a null or empty map adds nothing.
     */
    private Map<String, String> defaultAuthParam;

    public DefaultHttpClient getClient() {
        return client;
    }

    public HttpClient() {
        initClient();
    }

    public HttpResponse get(String url) throws HttpException, IOException {
        return connect(url, null, "GET");
    }

    public HttpResponse get(String url, Map<String, String> params) throws HttpException, IOException {
        return connect(url, params, "GET");
    }

    public HttpResponse post(String url) throws HttpException, IOException {
        return connect(url, null, "POST");
    }

    public HttpResponse post(String url, Map<String, String> params) throws HttpException, IOException {
        return connect(url, params, "POST");
    }

    /**
     * Make a http connect to a given url.
     * 
     * @param url target uri
     * @param params parameters needed in connection
     * @param method connect method, POST, DELETE or GET(default)
     * @return an {@link HttpResponse}
     * @throws IOException
     * @throws HttpException
     */
    public HttpResponse connect(String url, Map<String, String> params, String method)
            throws IOException, HttpException {

        // Parameter encoding failures surface here as HttpResponseException before anything is
        // sent.
        HttpUriRequest request = getRequest(url, params, method);

        org.apache.http.HttpResponse httpResponse;
        HttpResponse rsp = null;
        try {
            // A ClientProtocolException is rethrown as HttpResponseException, while other
            // IOExceptions from execute, such as timeouts, propagate unchanged.
            httpResponse = client.execute(request);
            rsp = new HttpResponse(httpResponse);
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new HttpResponseException(e.getMessage(), e);
        }
        if (httpResponse != null) {
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // The wrapper is built before this check so the error exceptions can include the
            // response body.
            handleHttpResponseStatusCode(statusCode, rsp);
        } else {
            Log.e(TAG, "HttpHttpResponse is null!");
        }
        return rsp;
    }

    protected void initClient() {
        final HttpParams params = new BasicHttpParams();
        // At most five connections may be open at once across all requests made through this
        // client.
        ConnManagerParams.setMaxTotalConnections(params, 5);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        // Stale-connection checking is off, which skips the extra check before each reuse of a
        // pooled connection.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params,
            CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
        // Redirects are not followed, so a 3xx reply such as 302 falls to the default case in
        // handleHttpResponseStatusCode and throws HttpException.
        HttpClientParams.setRedirecting(params, false);
        client = new DefaultHttpClient(params);
    }

    protected HttpUriRequest getRequest(String url, Map<String, String> params,
        String method) throws HttpException {

        // A null map is treated as no parameters, so both branches below can iterate it.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        HttpUriRequest httpRequest;
        // method must not be null; the comparison ignores case, and any value other than POST or
        // DELETE yields a GET.
        if (method.equalsIgnoreCase("POST")) {
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            // Copying keeps the caller's map unchanged when the defaults are merged in.
            params = new HashMap<String, String>(params);
            if (defaultAuthParam != null && !defaultAuthParam.isEmpty()) {
                for (String key : defaultAuthParam.keySet()) {
                    // Caller values win over defaults: with params {token=x} and defaults
                    // {token=d, uid=1}, the body carries token=x and uid=1.
                    if (!params.containsKey(key)) {
                        params.put(key, defaultAuthParam.get(key));
                    }
                }
            }
            // Field order follows HashMap iteration, not the order in which the caller inserted
            // the entries.
            Set<String> keys = params.keySet();
            for (String key : keys) {
                listParams.add(new BasicNameValuePair(key, params.get(key)));
            }

            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams, HTTP.UTF_8);
                httpRequest = new HttpPost(url);
                ((HttpPost) httpRequest).setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
                throw new HttpResponseException(e.getMessage(), e);
            }

        } else {
            if (url.indexOf("?") < 0) {
                url += "?";
            }
            try {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    url += "&" + key + "=" + URLEncoder.encode(params.get(key), HTTP.UTF_8);
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
                throw new HttpResponseException(e.getMessage(), e);
            }
            // DELETE carries its parameters in the URL just as GET does, and default auth values
            // are added to neither.
            if (method.equalsIgnoreCase("DELETE")) {
                httpRequest = new HttpDelete(url);
            } else {
                httpRequest = new HttpGet(url);
            }
        }
        return httpRequest;
    }

    /**
     * Handles a status code.
     * 
     * @param statusCode status code of the response
     * @param res the response, read into the exception message for most errors
     * @throws HttpException for any status other than 200
     */
    protected void handleHttpResponseStatusCode(int statusCode, HttpResponse res)
            throws HttpException, IOException {
        // getCause prefixes the code, so 401 gives "401:Authentication credentials were missing or
        // incorrect." followed by a newline.
        String msg = getCause(statusCode) + "\n";
        switch (statusCode) {
            // 200 is the only status that returns normally; every other code, including 201 or
            // 204, throws.
            case HttpStatus.SC_OK:
                break;
            case HttpStatus.SC_NOT_MODIFIED:
                throw new HttpException(msg + res.asString(), statusCode);
            case HttpStatus.SC_BAD_REQUEST:
                throw new HttpException(msg + res.asString(), statusCode);
            case HttpStatus.SC_UNAUTHORIZED:
                // 401 maps to its own HttpAuthException type, so callers can tell authentication
                // failures apart from other errors.
                throw new HttpAuthException(msg + res.asString(), statusCode);
            case HttpStatus.SC_NOT_FOUND:
                throw new HttpException(msg + res.asString(), statusCode);
            case HttpStatus.SC_FORBIDDEN:
                // 403 and the 5xx cases below carry only the cause text, without the response
                // body.
                throw new HttpRefusedException(msg, statusCode);
            case HttpStatus.SC_NOT_ACCEPTABLE:
                throw new HttpException(msg + res.asString(), statusCode);
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                throw new HttpServerException(msg, statusCode);
            case HttpStatus.SC_BAD_GATEWAY:
                throw new HttpServerException(msg, statusCode);
            case HttpStatus.SC_SERVICE_UNAVAILABLE:
                throw new HttpServerException(msg, statusCode);
            default:
                throw new HttpException(msg + res.asString(), statusCode);
        }
    }

    private static String getCause(int statusCode) {
        String cause = null;
        switch (statusCode) {
            case HttpStatus.SC_NOT_MODIFIED:
                break;
            case HttpStatus.SC_BAD_REQUEST:
                cause = "The request was invalid.  An accompanying error message will explain why. This is the status code will be returned during rate limiting.";
                break;

            case HttpStatus.SC_UNAUTHORIZED:
                cause = "Authentication credentials were missing or incorrect.";
                break;
            case HttpStatus.SC_FORBIDDEN:
                cause = "The request is understood, but it has been refused.  An accompanying error message will explain why.";
                break;
            case HttpStatus.SC_NOT_FOUND:
                cause = "The URI requested is invalid or the resource requested, such as a user, does not exists.";
                break;
            case HttpStatus.SC_NOT_ACCEPTABLE:
                cause = "Returned by the Search API when an invalid format is specified in the request.";
                break;
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                cause = "Something is broken.  Please post to the group so the webmaster team can investigate.";
                break;
            case HttpStatus.SC_BAD_GATEWAY:
                cause = "Server is down or being upgraded.";
                break;
            case HttpStatus.SC_SERVICE_UNAVAILABLE:
                cause = "Service Unavailable: The servers are up, but overloaded with requests. Try again later. The search and trend methods use this to indicate when you are being rate limited.";
                break;
            default:
                cause = "";
        }
        // Unlisted codes get an empty cause, so 418 yields "418:".
        return statusCode + ":" + cause;
    }

    public void setDefaultAuthMap(Map<String, String> defaultAuthMap) {
        // Passing null clears the defaults.
        this.defaultAuthParam = defaultAuthMap;
    }
}
