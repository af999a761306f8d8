/*
 * Stand-in for Amazon Mobile Ads' InterstitialAd (no Amazon ad service here): loadAd reports a
 * loaded ad to its listener (onAdLoaded); showAd shows a loaded ad once and reports it dismissed
 * (onAdDismissed). Both reports come on the main thread.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private static final String TAG = "InterstitialAd";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(final AdTargetingOptions options) {
        if (loading) {
            return false;
        }
        loading = true;
        final AdListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (AdRegistration.isLoggingEnabled()) {
                    Log.d(TAG, "Interstitial ad loaded " + options);
                }
                if (target != null) {
                    target.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }

    /**
     * This stub displays nothing: a loaded ad only posts onAdDismissed, whereas Amazon Mobile Ads
     * first opens a full-screen ad.
     */
    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final AdListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AdRegistration.isLoggingEnabled()) {
                    Log.d(TAG, "Interstitial ad shown and dismissed");
                }
                if (target != null) {
                    target.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
