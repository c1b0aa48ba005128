/*
 * Stand-in for the ad service's banner view (play-services-ads is not served here). It is an
 * empty View with only the members the feed adapters call; it never loads or shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
