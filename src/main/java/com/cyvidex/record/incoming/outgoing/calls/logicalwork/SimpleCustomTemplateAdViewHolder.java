package com.cyvidex.record.incoming.outgoing.calls.logicalwork;

import android.view.View;

import com.cyvidex.record.incoming.outgoing.calls.ads.AdViewHolder;

/**
 * A {@link AdViewHolder} that wraps an ad view.
 */
public class SimpleCustomTemplateAdViewHolder extends AdViewHolder {

    private View mAdView;

    /**
     * Creates a new view holder that wraps the given {@code adView}.
     *
     * @param adView the ad view that will be wrapped by this view holder.
     */
    public SimpleCustomTemplateAdViewHolder(View adView) {
        mAdView = adView;
    }

    @Override
    public void hideView() {
        // GONE rather than INVISIBLE, so the hidden ad takes up no space.
        mAdView.setVisibility(View.GONE);
    }
}
