package com.telberio.fingers.draw;

import android.app.Application;

import com.google.android.gms.a.c;
import com.google.android.gms.a.f;

public class BaseApplication extends Application {
    private f tracker = null;

    /**
     * Built on the first call and reused afterwards. Synchronized so that two first calls at once
     * still create only one instance.
     */
    synchronized public f getTracker() {
        if (tracker == null) {
            String trackingId = getString(R.string.ga_trackingId);

            c googleAnalytics = c.a(this);
            tracker = googleAnalytics.a(trackingId);
        }

        return tracker;
    }
}
