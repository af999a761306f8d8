/*
 * Stand-in for Amazon Mobile Ads' AdLayout (no Amazon ad service here): a plain blank banner view.
 * loadAd reports a loaded ad to its listener (onAdLoaded, on the main thread) unless the view was
 * destroyed first.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    private static final String TAG = "AdLayout";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(final AdTargetingOptions options) {
        if (destroyed) {
            return false;
        }
        final AdListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || target == null) {
                    return;
                }
                if (AdRegistration.isLoggingEnabled()) {
                    Log.d(TAG, "Banner ad loaded " + options);
                }
                target.onAdLoaded(AdLayout.this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
