/*
 * Reports the host activity's start and stop to Google Analytics and sends event hits through a
 * tracker built from the app_tracker XML config. startEasyTracker must run before sendEvent can
 * send anything.
 */
package com.cylerel.guesschoco.utils;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixtavia.chocoquiz.R;

public class GoogleAnalyticsUtils {
    private Activity activity;
    public GoogleAnalytics analytics;
    private Tracker tracker;
    public GoogleAnalyticsUtils(Activity activity) {
        this.activity = activity;
        analytics = GoogleAnalytics.getInstance(activity);
    }
     
    /**
     * Each call reports the start and builds a new tracker.
     */
    public void startEasyTracker() {
        if (activity != null) {
                analytics.reportActivityStart(activity);
                // Monitor this activity
                tracker = analytics.newTracker(R.xml.app_tracker); 
        } 
    }
     
    public void stopEasyTracker() {
        if (activity != null) {
             // Reports the activity stop; the tracker is kept.
             analytics.reportActivityStop(activity);
        }
    }

    public void sendEvent(String category, String action, String label, long value)
    {
        // Hits are dropped while no tracker exists.
        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value).build());       
    }
}
