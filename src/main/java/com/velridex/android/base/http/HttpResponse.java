/*
 * Wraps an Apache HttpClient response and reads its entity as a stream, a string, or a parsed JSON
 * object or array. The JSON readers call asString, and EntityUtils reads the whole entity content.
 * A non-repeatable entity can usually be read only once, so a caller should use one reader per
 * response. Parse and state failures are logged at debug level and rethrown as
 * HttpResponseException with the original as cause, while IOException passes through unchanged.
 */
package com.velridex.android.base.http;

import android.util.Log;

import com.velridex.android.base.exception.HttpResponseException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple representation of the Http Response
 *
 */
public class HttpResponse {

    private final org.apache.http.HttpResponse response;

    private static final String TAG = "http.Response";

    public HttpResponse(org.apache.http.HttpResponse response) {
        this.response = response;
    }

    /**
     * The declared length is negative when the server gave none.
     */
    public long getContentLength() {
        return response.getEntity().getContentLength();
    }

    public InputStream asStream() throws IOException, HttpResponseException {
        HttpEntity entity = response.getEntity();
        try {
            // A non-repeatable entity throws IllegalStateException here if its stream was already
            // taken, and that exception is wrapped below.
            return entity.getContent();
        } catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage(), e);
            throw new HttpResponseException(e.getMessage(), e);
        }
    }

    public String asString() throws HttpResponseException, IOException {
        try {
            return EntityUtils.toString(response.getEntity());
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage(), e);
            throw new HttpResponseException(e.getMessage(), e);
        }
    }

    public JSONObject asJSONObject() throws HttpResponseException, IOException {
        try {
            return new JSONObject(asString());
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage(), e);
            throw new HttpResponseException(e.getMessage(), e);
        }
    }

    public JSONArray asJSONArray() throws HttpResponseException, IOException {
        try {
            return new JSONArray(asString());
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage(), e);
            throw new HttpResponseException(e.getMessage(), e);
        }
    }
}
