// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    static boolean fill = false;

    private MobileAds() {
    }

    /**
     * Only logs; the real call initializes the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
        Log.i(AdLoader.TAG, "initialized for " + applicationCode);
    }

    /** Off by default: only a test's own call makes loads answer onAdLoaded. */
    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }
}
