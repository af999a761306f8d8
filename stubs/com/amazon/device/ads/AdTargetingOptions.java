/* Stand-in for Amazon Mobile Ads' AdTargetingOptions: the options of an ad request. */
package com.amazon.device.ads;

public class AdTargetingOptions {

    private boolean geoLocationEnabled;

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        geoLocationEnabled = enable;
        return this;
    }

    @Override
    public String toString() {
        return "{AdTargetingOptions geoLocation:" + geoLocationEnabled + "}";
    }
}
