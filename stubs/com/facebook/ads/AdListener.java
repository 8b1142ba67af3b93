// Stand-in for the ad service's SDK: what a load of an ad tells its caller.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
