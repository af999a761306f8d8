/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): a full-screen ad.
 * loadAd hands the request to the custom event it names (see AdRequest), and show asks that custom
 * event to show what it loaded. A request naming none loads a blank interstitial, which has
 * nothing to display: showing it reports it closed at once. Results go to the AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private CustomEventInterstitial customEvent;
    /** The custom event that loaded the current ad, null for a blank one. */
    private CustomEventInterstitial loadedBy;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " custom event " + request.customEventClassName);
        loaded = false;
        loadedBy = null;
        if (request.customEventClassName == null) {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            return;
        }
        // The same custom event serves later requests naming the same class.
        if (customEvent == null || !customEvent.getClass().getName().equals(request.customEventClassName)) {
            if (customEvent != null) {
                customEvent.onDestroy();
                customEvent = null;
            }
            try {
                customEvent = request.newCustomEvent(CustomEventInterstitial.class);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w(TAG, "cannot instantiate interstitial custom event " + request.customEventClassName, e);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
                return;
            }
        }
        final CustomEventInterstitial requested = customEvent;
        requested.requestInterstitialAd(context, new CustomEventInterstitialListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                loadedBy = requested;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        }, request.customEventParameter, request.toMediationAdRequest(), null);
    }

    /** Shows the loaded ad once; without a loaded ad it only logs, as the real SDK does. */
    public void show() {
        if (!loaded) {
            Log.w(TAG, "show called before the interstitial was loaded");
            return;
        }
        loaded = false;
        CustomEventInterstitial shown = loadedBy;
        loadedBy = null;
        if (shown != null) {
            shown.showInterstitial();
        } else if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
