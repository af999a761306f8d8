/* Stand-in for Amazon Mobile Ads' AdSize: the size of a banner (auto: as wide as its parent). */
package com.amazon.device.ads;

public class AdSize {

    public static final AdSize SIZE_AUTO = new AdSize();

    private AdSize() {
    }
}
