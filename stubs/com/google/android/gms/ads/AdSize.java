/*
 * Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads): a banner size in dp; the
 * smart banner is full width (-1) and automatic height (-2).
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
