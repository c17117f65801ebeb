/*
 * Application object that builds one Google Analytics tracker from the ga_trackingId string on
 * first request and hands that same instance to every caller. getTracker is synchronized, so
 * concurrent first calls create the tracker only once.
 */
package com.telberio.fingers.draw;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BaseApplication extends Application {
    private Tracker tracker = null;

    synchronized public Tracker getTracker() {
        if (tracker == null) {
            String trackingId = getString(R.string.ga_trackingId);

            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            tracker = googleAnalytics.newTracker(trackingId);
        }

        return tracker;
    }
}
