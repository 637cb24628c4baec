package com.garbero.whatsappautoreply;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

/**
 * The ads of both screens: a banner at the foot of each, and one interstitial for Back.
 */
public class FacebookAds {

    static final String BANNER_PLACEMENT_ID = "banner_placement_id";
    static final String INTERSTITIAL_PLACEMENT_ID = "interstitial_placement_id";

    private static InterstitialAd interstitialAd;

    // puts a banner into the screen's banner container and loads it; the first call also loads the
    // interstitial, so it is there before Back asks for it
    public static void setBanner(Activity activity) {
        AdView adView = new AdView(activity, BANNER_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);
        ViewGroup container = activity.findViewById(R.id.banner_container);
        container.addView(adView);
        adView.loadAd();

        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity.getApplicationContext(), INTERSTITIAL_PLACEMENT_ID);
            interstitialAd.loadAd();
        }
    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
