/*
 * Stand-in for the ad service's request (play-services-ads is not served here): an empty request
 * made by its Builder, which AdView.loadAd takes and ignores.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
