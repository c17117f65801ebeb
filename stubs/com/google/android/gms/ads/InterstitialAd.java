// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad. Showing a loaded one only logs that it shows.
 */
public final class InterstitialAd {
    private final AdLoader loader = new AdLoader("InterstitialAd");
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        loader.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        loader.load();
    }

    /**
     * Only logs; the real show opens the ad full-screen and later calls onAdClosed.
     */
    public void show() {
        if (loader.loaded) {
            Log.i(AdLoader.TAG, "InterstitialAd: shows " + adUnitId);
        } else {
            Log.w(AdLoader.TAG, "InterstitialAd: not loaded, nothing to show");
        }
    }
}
