// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

/**
 * Told how a load ended. Each method does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
