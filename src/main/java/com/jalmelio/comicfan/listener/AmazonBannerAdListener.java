/*
 * Connects an ad SDK banner to Google's custom-event mediation. The SDK calls back into this
 * listener, and each callback is passed on to the stored CustomEventBannerListener. A load hands
 * over the AdLayout given at construction, so mediation receives the same view the SDK filled.
 * Failures are translated from the SDK's error codes into AdRequest error codes, expansion is
 * reported as a click, and both collapse and dismissal are reported as a close. One instance
 * serves the one banner it was built with.
 */
package com.jalmelio.comicfan.listener;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * CEA (Custom Event Adapter) listener For Amazon ad networks. This class implements the {@code com.amazon.device.ads.AdListener} interface,
 * which defines the callbacks for an ad. It handles forwarding the callbacks to the {@code
 * com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener}
 */
public class AmazonBannerAdListener implements AdListener {

    /**
     * Receives every forwarded event; no callback checks it for null, so it must be non-null.
     */
    private CustomEventBannerListener customEventBannerListener;
    /**
     * The view reported to mediation on a successful load.
     */
    private AdLayout bannerAd;

    public AmazonBannerAdListener(
            CustomEventBannerListener customEventBannerListener, AdLayout bannerAd) {
        this.customEventBannerListener = customEventBannerListener;
        this.bannerAd = bannerAd;
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        customEventBannerListener.onAdLoaded(bannerAd);
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        int errorCode;

        // Network failures and timeouts both become ERROR_CODE_NETWORK_ERROR. Any code not listed
        // falls back to ERROR_CODE_INTERNAL_ERROR, so mediation always gets a defined AdRequest
        // code.
        switch (error.getCode()) {
            case NETWORK_ERROR:
            case NETWORK_TIMEOUT:
                errorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
                break;
            case NO_FILL:
                errorCode = AdRequest.ERROR_CODE_NO_FILL;
                break;
            case INTERNAL_ERROR:
                errorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                break;
            case REQUEST_ERROR:
                errorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
                break;
            default:
                errorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }

        customEventBannerListener.onAdFailedToLoad(errorCode);
    }

    /**
     * An expanded banner is reported to mediation as a click.
     */
    @Override
    public void onAdExpanded(Ad ad) {
        customEventBannerListener.onAdClicked();
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        customEventBannerListener.onAdClosed();
    }

	@Override
	public void onAdDismissed(Ad ad) {
		customEventBannerListener.onAdClosed();
	}
}
