/*
 * Supplies the view for a custom-template ad slot. getView inflates simple_custom_item_template_ad
 * against the container without attaching it, and has AdvanceNativeShow request an ad with the
 * faceboonbanner string through the stored activity. getViewFacebook returns no view.
 */
package com.cyvidex.record.incoming.outgoing.calls.logicalwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.ads.AdPlacement;
import com.cyvidex.record.incoming.outgoing.calls.ads.AdvanceNativeShow;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;

public class SimpleCustomTemplateAdPlacement implements AdPlacement {

    View mAdView;
    AdView adView;
    NativeAd nativeAd;
    Activity activity;
    public SimpleCustomTemplateAdPlacement(Activity activity, boolean effectiveAnchoring) {
        this.activity=activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(View currentContentView, @NonNull ViewGroup container, boolean needViewReset) {
        final LayoutInflater inflater = (LayoutInflater)
                container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdView = inflater
                .inflate(R.layout.simple_custom_item_template_ad, container, false);
        AdvanceNativeShow advanceNativeShow = new AdvanceNativeShow();
        advanceNativeShow.refreshAd(activity, activity.getResources().getString(R.string.faceboonbanner));
        Log.i("AdvanceNativeShow","AdvanceNativeShow:content add request ");
        return mAdView;
    }
    @Override
    public View getViewFacebook(View currentContentView, @NonNull ViewGroup container, boolean needViewReset) {
        return null;
    }
}
