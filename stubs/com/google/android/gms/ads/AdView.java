// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * The banner's place. It shows no ad, and logs its loads and lifecycle.
 */
public final class AdView extends FrameLayout {
    private final AdLoader loader = new AdLoader("AdView");

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loader.load();
    }

    /**
     * Only logs, unlike the real AdView, which pauses its ad's extra processing.
     */
    public void pause() {
        Log.i(AdLoader.TAG, "AdView: paused");
    }

    public void resume() {
        Log.i(AdLoader.TAG, "AdView: resumed");
    }

    public void destroy() {
        Log.i(AdLoader.TAG, "AdView: destroyed");
    }
}
