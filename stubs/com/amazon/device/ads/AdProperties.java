/* Stand-in for Amazon Mobile Ads' AdProperties: the properties of a loaded ad (a plain blank ad here). */
package com.amazon.device.ads;

public class AdProperties {

    AdProperties() {
    }
}
