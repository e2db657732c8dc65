// Stand-in for the ad SDK's interstitial ad, which no registry here serves; not the SDK itself.
// It never has an ad: loadAd loads nothing and calls no listener, so the app saves at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
