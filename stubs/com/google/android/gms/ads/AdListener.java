/*
 * Stand-in for the Google Mobile Ads SDK 20.x+ API (play-services-ads; no registry here serves a version
 * with this API): the listener of banner and native ad
 * events. Every event does nothing unless a subclass overrides it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
