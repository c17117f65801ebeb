// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A native ad's place. It shows no ad, and logs its loads and its end.
 */
public final class NativeExpressAdView extends FrameLayout {
    private final AdLoader loader = new AdLoader("NativeExpressAdView");

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        loader.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        loader.load();
    }

    /**
     * Only logs; the real view destroys its ad here.
     */
    public void destroy() {
        Log.i(AdLoader.TAG, "NativeExpressAdView: destroyed");
    }
}
