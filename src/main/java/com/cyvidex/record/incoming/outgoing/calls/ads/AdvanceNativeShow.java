package com.cyvidex.record.incoming.outgoing.calls.ads;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Requests a native ad for a placement of a list.
 */
public class AdvanceNativeShow {
    NativeAd nativeAd;

    public void refreshAd(Activity activity, String placementId) {
        nativeAd = new NativeAd(activity, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("AdvanceNativeShow", "native ad failed: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("AdvanceNativeShow", "native ad loaded");
            }
        });
        nativeAd.loadAd();
    }
}
