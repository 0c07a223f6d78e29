/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad server, so nothing is shown. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp; the adaptive banner is the given width and about a tenth of it high. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, width / 8));
    }
}
