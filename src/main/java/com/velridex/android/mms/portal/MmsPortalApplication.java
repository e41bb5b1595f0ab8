/*
 * Holds process-wide static state that other classes read through static accessors. It keeps one
 * MmsPortal, created in onCreate and lazily again by getApp while still null, and the Topic last
 * passed to setTopic.
 */
package com.velridex.android.mms.portal;

import android.app.Application;

import com.velridex.android.mms.portal.business.MmsPortal;
import com.velridex.android.mms.portal.business.Topic;

public class MmsPortalApplication extends Application {
    
    private static MmsPortal app;
    
    /**
     * Stays null until setTopic runs; getTopic returns whatever was stored last, including null.
     */
    private static Topic topic;
    
    /**
     * 
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        app = new MmsPortal();
        
    }

    /**
     * @return the app
     */
    public static MmsPortal getApp() {
        // Covers a call made while app is still null, so getApp never returns null.
        if (null == app) {
            app = new MmsPortal();
        }
        return app;
    }

    /**
     * @return the topic
     */
    public static Topic getTopic() {
        return topic;
    }

    /**
     * @param topic the topic to set
     */
    public static void setTopic(Topic topic) {
        MmsPortalApplication.topic = topic;
    }

}
