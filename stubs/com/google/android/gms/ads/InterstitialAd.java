// Stand-in for the ad service's full-screen ad: it holds its ad unit and fetches and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd( Context context ) {
    }

    public void setAdUnitId( String adUnitId ) {
        this.adUnitId = adUnitId;
    }
}
