/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): a banner view. loadAd hands
 * the request to the custom event it names (see AdRequest) and shows the view the custom event
 * loads; a request naming none loads as a blank view. Results go to the AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private CustomEventBanner customEvent;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This stub never checks that an ad size and ad unit ID were set, unlike Google Mobile Ads,
     * whose loadAd throws IllegalStateException when either is missing.
     */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " custom event " + request.customEventClassName);
        if (request.customEventClassName == null) {
            removeAllViews();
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
                customEvent = request.newCustomEvent(CustomEventBanner.class);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w(TAG, "cannot instantiate banner custom event " + request.customEventClassName, e);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
                return;
            }
        }
        customEvent.requestBannerAd(getContext(), new CustomEventBannerListener() {
            @Override
            public void onAdLoaded(View view) {
                removeAllViews();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view);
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
        }, request.customEventParameter, adSize, request.toMediationAdRequest(), null);
    }

    public void pause() {
        if (customEvent != null) {
            customEvent.onPause();
        }
    }

    public void resume() {
        if (customEvent != null) {
            customEvent.onResume();
        }
    }

    public void destroy() {
        if (customEvent != null) {
            customEvent.onDestroy();
            customEvent = null;
        }
        removeAllViews();
    }
}
