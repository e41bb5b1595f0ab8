/*
 * Holds a download's URL, target save path, optional request parameters and a listener; doCallback
 * passes the save path to that listener.
 */
package com.velridex.android.base.util;

import java.util.Map;

public class DownloadCallback {
    
    public interface Callback {
        
        public void doCallback(String path);
    }
    
    private String url;
    
    private String savePath;
    
    private Map<String, String> params;
    
    private Callback callback;
    
    public DownloadCallback(String url, String savePath, Callback callback) {
        this.url = url;
        this.savePath = savePath;
        this.callback = callback;
    }
    
    public DownloadCallback(String url, String savePath, Callback callback,
            Map<String, String> params) {
        this.url = url;
        this.savePath = savePath;
        this.callback = callback;
        // With the three-argument constructor params stays null, so callers of getParams must
        // allow for null.
        this.params = params;
    }
    
    public void doCallback() {
        // Requires a non-null callback; the listener receives only the stored save path, not the
        // URL.
        this.callback.doCallback(this.savePath);
    }
    
    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }
    
    /**
     * @return the savePath
     */
    public String getSavePath() {
        return savePath;
    }
    
    /**
     * @return the params
     */
    public Map<String, String> getParams() {
        return params;
    }
    
}
