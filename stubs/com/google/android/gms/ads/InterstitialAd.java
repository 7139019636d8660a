// Stand-in for the Google Mobile Ads SDK class InterstitialAd: the ad service is not rebuilt here;
// no ad ever loads, so isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No check is made here, whereas the SDK throws IllegalStateException when loadAd is called
     * before an ad unit id is set.
     */
    public void loadAd(AdRequest adRequest) {
        // Nothing loads.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is loaded, so there is nothing to show.
    }
}
