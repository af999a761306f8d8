/*
 * Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener (Google
 * Mobile Ads): how a banner custom event reports back to the AdView that requested it.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdClosed();
}
