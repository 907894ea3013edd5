// Stand-in for the ad service's full-screen ad: it fetches and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd( Context context ) {
    }

    public void setAdUnitId( String adUnitId ) {
    }
}
