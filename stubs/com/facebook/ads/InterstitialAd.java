// Stand-in for the ad service's SDK: a full-screen ad, which never fills here, so show() has
// nothing to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        return false;
    }
}
