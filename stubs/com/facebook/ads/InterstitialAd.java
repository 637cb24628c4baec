// Stand-in for the ad network SDK's full-screen ad, which can't be reached here: it never loads,
// so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    // no ad service is reachable: nothing loads
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    // shows nothing, since no ad is loaded
    public boolean show() {
        return false;
    }
}
