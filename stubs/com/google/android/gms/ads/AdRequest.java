// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The answer to every load while no ad network fills it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
