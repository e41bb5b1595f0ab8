package com.velridex.android.mms.portal;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec keep tabs in a list of their own,
 * away from the layout's TabHost and TabWidget: the first three shadows below implement nothing,
 * so the framework's real tab code runs (robolectric.properties names them). The real
 * LocalActivityManager starts a tab's activity through an ActivityThread that Robolectric does
 * not have; its stand-in starts it as Robolectric starts any activity, without a window of its
 * own, so that the tab shows its content.
 */
public class RealTabs {

    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class ActivityManager {
        /**
         * One activity per tab id, kept for the life of the shadow.
         */
        private final Map<String, android.app.Activity> activities = new HashMap<>();

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Starting an id again returns the existing activity's window and ignores the new
            // intent.
            android.app.Activity activity = activities.get(id);
            if (activity == null) {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class
                        .forName(intent.getComponent().getClassName());
                // visible() is never called, so the activity's window is not attached anywhere
                // else and the tab can show it.
                activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
                activities.put(id, activity);
            }
            return activity.getWindow();
        }

        @Implementation
        protected android.app.Activity getActivity(String id) {
            // Null for an id that was never started.
            return activities.get(id);
        }
    }
}
