/*
 * Connects the Amazon ads library to the Google Mobile Ads mediation custom-event API, serving
 * both banner and interstitial requests from one class. When the mediation layer calls a request
 * method, that method sets the app key and logging flags, creates the ad object on first use, and
 * attaches a listener that wraps the mediation callback. It then starts a load with geolocation
 * targeting. The banner and the interstitial each have their own field, so one instance can hold
 * both. onDestroy clears both fields, so the next request builds new objects.
 */
package com.jalmelio.comicfan.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.jalmelio.comicfan.listener.AmazonBannerAdListener;
import com.jalmelio.comicfan.listener.AmazonInterstitialListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AmazonAd implements CustomEventBanner, CustomEventInterstitial {
    protected static final String TAG = "AmazonAd";
    private static final String AMAZON_APPKEY = "YOUR_AMAZON_APP_KEY";

    /**
     * Built on the first banner request and reused by later ones until onDestroy destroys it and
     * sets it back to null.
     */
    private AdLayout bannerAd;
    private InterstitialAd interstitialAd;

    public AmazonAd() {
    }
/*
CustomEventBanner interface
*/
    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        // Registration runs on every request of either kind, so the key is set whichever kind the
        // mediation layer asks for first.
        AdRegistration.setAppKey(AMAZON_APPKEY);
        AdRegistration.enableLogging(true);
        AdRegistration.enableTesting(false);
        if (bannerAd == null) {
            bannerAd = new AdLayout(context, com.amazon.device.ads.AdSize.SIZE_AUTO);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            bannerAd.setLayoutParams(params);
        }
        // The listener is replaced on each request, even when the layout is reused, so results
        // reach the mediation listener of the current request.
        bannerAd.setListener(new AmazonBannerAdListener(customEventBannerListener, bannerAd));
        AdTargetingOptions options = new AdTargetingOptions();
        options.enableGeoLocation(true);
        bannerAd.loadAd(options);
    }

/*
CustomEventInterstitial interface
*/
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        AdRegistration.setAppKey(AMAZON_APPKEY);
        AdRegistration.enableLogging(true);
        AdRegistration.enableTesting(false);
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
        }
        interstitialAd.setListener(new AmazonInterstitialListener(customEventInterstitialListener, interstitialAd));
        AdTargetingOptions options = new AdTargetingOptions();
        options.enableGeoLocation(true);
        interstitialAd.loadAd(options);
    }

    @Override
    public void showInterstitial() {
        // Precondition: requestInterstitialAd must have run first, because this uses the object
        // that method created.
        interstitialAd.showAd();
    }

/*
CustomEventBanner & CustomEventInterstitial interfaces
*/

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
