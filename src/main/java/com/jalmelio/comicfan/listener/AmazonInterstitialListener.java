/*
 * Connects an ad SDK interstitial to Google's custom-event mediation by passing each SDK callback
 * on to the stored CustomEventInterstitialListener. Unlike the banner listener, a successful load
 * is reported without handing over a view. Load failures are translated into AdRequest error
 * codes, expansion is reported as a click, and collapse or dismissal as a close. The listener
 * holds no state besides the references set in its constructor.
 */
package com.jalmelio.comicfan.listener;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * CEA (Custom Event Adapter) listener For Amazon ad networks. This class implements {@code com.amazon.device.ads.AdListener} interface, which defines
 * the callbacks for ad. It handles forwarding the callbacks to the {@code com.google.android.gms.ads.mediation.customevent
 * .CustomEventInterstitialListener}
 */
public class AmazonInterstitialListener implements AdListener {

  /**
   * Receives every forwarded event; no callback checks it for null, so it must be non-null.
   */
  private CustomEventInterstitialListener customEventInterstitialListener;
  private InterstitialAd interstitialAd;

  public AmazonInterstitialListener(
      CustomEventInterstitialListener customEventInterstitialListener,
      InterstitialAd interstitialAd) {
    this.customEventInterstitialListener = customEventInterstitialListener;
    this.interstitialAd = interstitialAd;
  }

  @Override
  public void onAdLoaded(Ad ad, AdProperties adProperties) {
    customEventInterstitialListener.onAdLoaded();
  }

  @Override
  public void onAdFailedToLoad(Ad ad, AdError error) {
    int errorCode;

    // The mapping matches the banner listener. NETWORK_ERROR and NETWORK_TIMEOUT become
    // ERROR_CODE_NETWORK_ERROR, REQUEST_ERROR becomes ERROR_CODE_INVALID_REQUEST, and anything
    // unlisted becomes ERROR_CODE_INTERNAL_ERROR.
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

    customEventInterstitialListener.onAdFailedToLoad(errorCode);
  }

  @Override
  public void onAdExpanded(Ad ad) {
    customEventInterstitialListener.onAdClicked();
  }

  @Override
  public void onAdCollapsed(Ad ad) {
    customEventInterstitialListener.onAdClosed();
  }

  /**
   * Dismissal and collapse both map to onAdClosed, so mediation sees the same close event
   * whichever callback the SDK fires.
   */
  @Override
  public void onAdDismissed(Ad ad) {
    customEventInterstitialListener.onAdClosed();
  }
}
