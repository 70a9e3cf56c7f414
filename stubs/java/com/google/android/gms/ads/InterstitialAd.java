// Stand-in for Google Mobile Ads' InterstitialAd: loads as the AdView stand-in does (no fill, reported on the main thread); show shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdView ad;

    public InterstitialAd(Context context) {
        ad = new AdView(context, null);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    /**
     * Shows nothing, unlike the real InterstitialAd, which displays a loaded ad.
     */
    public void show() {
    }
}
