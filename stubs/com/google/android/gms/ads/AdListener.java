/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): what an AdView or
 * InterstitialAd reports about its ad; every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
