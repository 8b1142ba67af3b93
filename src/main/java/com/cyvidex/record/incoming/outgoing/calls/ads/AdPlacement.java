package com.cyvidex.record.incoming.outgoing.calls.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a list that shows an ad instead of an entry; the list's adapter asks it for its view.
 */
public interface AdPlacement {
    View getView(View currentContentView, ViewGroup container, boolean needViewReset);

    View getViewFacebook(View currentContentView, ViewGroup container, boolean needViewReset);
}
