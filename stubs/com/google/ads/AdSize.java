/*
 * Stand-in for the ad service's banner size (the ad SDK is not part of this build): BANNER is
 * 320×50 dp.
 */
package com.google.ads;

/**
 * Only BANNER exists here; the SDK offers further sizes.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    /** In dp. */
    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
