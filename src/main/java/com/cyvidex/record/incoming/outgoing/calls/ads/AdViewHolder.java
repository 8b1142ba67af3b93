package com.cyvidex.record.incoming.outgoing.calls.ads;

/**
 * Holds the view of one ad placement, so that the ad can be hidden when none is shown.
 */
public abstract class AdViewHolder {
    public abstract void hideView();
}
