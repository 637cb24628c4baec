// Stand-in for the ad network SDK's banner view, which can't be reached here: it serves no ad and
// takes the banner's height, empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight((int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    // no ad service is reachable: nothing loads
    public void loadAd() {
    }
}
