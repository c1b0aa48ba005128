/*
 * Stand-in for the ad service's banner size (play-services-ads is not served here): only the
 * BANNER constant the feed adapters pass to AdView.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
