/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad server, so nothing is shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner: a View that keeps its last request and shows nothing, as no ad server answers. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        lastRequest = null;
    }
}
