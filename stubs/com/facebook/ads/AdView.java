// Stand-in for the ad service's SDK: a banner ad, which never fills here.
package com.facebook.ads;

import android.content.Context;

public class AdView extends Ad {
    public AdView(Context context, String placementId) {
        super(context, placementId);
    }
}
