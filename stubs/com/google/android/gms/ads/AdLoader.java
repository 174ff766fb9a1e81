/*
 * Stand-in for the Google Mobile Ads SDK 20.x+ API (play-services-ads; no registry here serves a version
 * with this API): the loader of native and custom-format
 * ads. It takes its calls and loads nothing, so its listeners are never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdLoader {

    private AdLoader() {
    }

    /**
     * Loads nothing and calls no listener, since the Builder keeps none of its arguments; the
     * SDK's loader requests ads and reports them to the listeners given to its Builder.
     */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder forCustomFormatAd(String formatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
