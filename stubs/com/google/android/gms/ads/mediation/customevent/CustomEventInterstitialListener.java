/*
 * Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
 * (Google Mobile Ads): how an interstitial custom event reports back to the InterstitialAd that
 * requested it.
 */
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdClosed();
}
