// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One ad place's listener and loads. There is no ad network here, so each load is answered later
 * on the main looper, never inside loadAd, to whichever listener is set by then: no fill, unless
 * MobileAds.setFill(true) was called.
 */
final class AdLoader {
    static final String TAG = "Ads";

    private final String place;
    private AdListener listener;
    boolean loaded = false;

    AdLoader(String place) {
        this.place = place;
    }

    void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, which requests an ad over the network, this only reads MobileAds.fill
     * on a later main-looper turn.
     */
    void load() {
        Log.i(TAG, place + ": ad request");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = MobileAds.fill;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
