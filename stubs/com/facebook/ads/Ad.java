// Stand-in for the ad service's SDK (com.facebook.ads), which calls the service's servers as soon
// as an ad loads. Here no ad ever fills: every load ends in the listener's onError with a no-fill
// error, on the main thread, and nothing is shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Ad {
    private AdListener listener;

    protected Ad(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always no fill, unlike the real SDK.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(Ad.this, AdError.NO_FILL);
            }
        });
    }
}
