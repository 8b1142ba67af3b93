package com.cyvidex.record.incoming.outgoing.calls.ads;

import android.app.Activity;
import android.util.Log;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;

/**
 * The splash screen's interstitial: shown as soon as it has loaded.
 */
public class FacebookInterAds {
    InterstitialAd interstitialAd;

    public void loadFbInterSplash(Activity activity) {
        interstitialAd = new InterstitialAd(activity, activity.getString(R.string.facebook_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("FacebookInterAds", "interstitial failed: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd();
    }
}
