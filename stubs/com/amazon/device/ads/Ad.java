/* Stand-in for Amazon Mobile Ads' Ad: an ad (banner or interstitial) that reports to an AdListener. */
package com.amazon.device.ads;

public interface Ad {
}
