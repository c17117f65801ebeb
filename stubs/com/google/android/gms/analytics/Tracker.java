// Stand-in for Google Analytics, whose API no registry here serves: see README.md.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit it would send. */
    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "hit " + trackingId + " screen " + screenName + " " + hit);
    }
}
