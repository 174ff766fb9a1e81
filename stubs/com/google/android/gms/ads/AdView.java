/*
 * Stand-in for the Google Mobile Ads SDK 20.x+ API (play-services-ads; no registry here serves a version
 * with this API): the banner view. It takes its calls and
 * shows nothing: it stays an empty FrameLayout and its listener hears no event.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Requests and shows nothing and calls no listener, unlike the SDK's AdView, which loads a
     * banner and reports its events.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
