/*
 * Singleton wrapper around Google Mobile Ads that loads and shows interstitial, rewarded, native,
 * custom-format native and banner ads. It picks production or test unit IDs from string resources
 * depending on MyApplication.isTest(). Interstitials are preloaded by loadAD, and
 * showInterstitialAd starts loading the next one right after showing. Dismissal or a failed show
 * ends in notifyClose, which broadcasts AD_CLOSED with the caller's option. Rewarded ads must be
 * loaded by loadRewardedAD before showRewardAd, and REWARD_EARNED is broadcast on dismissal only
 * if a reward was earned. The last activity passed in is kept so a LoginActivity's progress dialog
 * and popup flag can be reset.
 */
package com.quaviren.managers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.quaviren.MyApplication;
import com.quaviren.tonydumdum.LoginActivity;
import com.quaviren.tonydumdum.R;
import com.quaviren.utils.Utils;

public class AdMobManager {
    /**
     * Calling getInstance here creates the singleton during class initialization. Because
     * ourInstance has no initializer of its own, that assignment is kept.
     */
    private static String TAG = getInstance().getClass().getSimpleName();
    /**
     * This is read once, when the class initializes, and is not refreshed afterwards.
     */
    public static int SCREENWIDTH = MyApplication.getInstance().ScreenSize().x;
    private static AdMobManager ourInstance;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;
    private Activity currentActivity;
    /**
     * The earn-reward listener sets this, and the dismissal handler reads it to decide whether to
     * send the reward broadcast.
     */
    private boolean rewardGranted=false;
    private String mIntersttialID = null;
    private String mNativeMainID = null;
    private String mBannerADID = null;
    private String mRewardADID = null;
    private AdView bannerAdView=null;
    /**
     * Holds the option given to showInterstitialAd until notifyClose sends it in the AD_CLOSED
     * broadcast and resets it to 0.
     */
    private Integer callbackAD = 0;


    public interface PopulateNativeAd {
        public void populate(NativeAd nativeAd);
    }

    public interface PopulateCustomAd {
        public void populate(NativeCustomFormatAd ad);
    }

    public interface AfterRewardLoaded {
        public void afterLoad();
    }

    public interface AfterRewardAd {
        public void afterReward();
    }

   AdLoader nativeMainAdLoader ;



    public static AdMobManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new AdMobManager();
        }
        return ourInstance;
    }

    /**
     * After this, showInterstitialAd returns false until loadAD succeeds again. The rewarded ad
     * and the banner are not touched.
     */
    public void unlink() {
        mInterstitialAd = null;
        currentActivity = null;
    }

    public void loadAD(final Activity activity)
    {
        if (!MyApplication.getInstance().isTest())
            mIntersttialID = activity.getString(R.string.admobs_interstial);
        else
            mIntersttialID = activity.getString(R.string.admobs_interstial_testid);

        // Kept so that notifyClose and notifyAdShown can tell whether a LoginActivity is on
        // screen.
        currentActivity = activity;

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, mIntersttialID ,adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.d(TAG, "onAdLoaded");
                // The content callback has to be attached to each newly loaded ad, because the
                // callback references the ad it was set on.
                setCallback();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.toString());
                // No retry happens here, so showInterstitialAd keeps returning false until another
                // loadAD call succeeds.
                mInterstitialAd = null;
            }
        });
    }

    private void notifyClose() {
        Intent intent = new Intent();
        intent.setAction("com.quaviren.tonydumdum.AD_CLOSED");
        // For example, showInterstitialAd(activity, 3) leads to a broadcast with AdOption 3. The
        // reset to 0 means a later show with no option reports 0.
        intent.putExtra("AdOption", callbackAD);
        callbackAD = 0;

        MyApplication.getInstance().sendBroadcast(intent);

        // Only a LoginActivity has its progress dialog dismissed and its popped-window flag
        // cleared; other activities just get the broadcast.
        if (currentActivity instanceof LoginActivity) {
            MyApplication.getInstance().disissPD();
            if (currentActivity != null)
                ((LoginActivity)currentActivity).setWindowPopped(false);
        }
    }


    /**
     * Does the same LoginActivity reset as notifyClose but sends no broadcast. It runs when the ad
     * is clicked.
     */
    private void notifyAdShown() {
        if (currentActivity instanceof LoginActivity) {
            MyApplication.getInstance().disissPD();
            if (currentActivity != null)
                ((LoginActivity)currentActivity).setWindowPopped(false);
        }
    }


    public void setCallback() {
        // showInterstitialAd calls loadAD right after show, so mInterstitialAd may already hold
        // the next ad by the time this one closes. Comparing against shownAd keeps that new ad
        // from being cleared.
        final InterstitialAd shownAd = mInterstitialAd;
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                notifyAdShown();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                if (mInterstitialAd == shownAd)
                    mInterstitialAd = null;
                notifyClose();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                if (mInterstitialAd == shownAd)
                    mInterstitialAd = null;
                notifyClose();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }
        });
    }

    public boolean showInterstitialAd(final Activity activity) {
        return showInterstitialAd(activity, 0);
    }

    public boolean showInterstitialAd(final Activity activity, int option) {
        // When the app says ads may not be shown, this returns false without changing
        // currentActivity or the option.
        if (!MyApplication.getInstance().canShowAd())
            return false;

        currentActivity = activity;
        try {
            if (mInterstitialAd != null) {
                callbackAD = option;
                // The next interstitial starts loading right away, so a later call can show again
                // once that load completes.
                mInterstitialAd.show(activity);
                loadAD(activity);
                // True means show was called, not that the ad actually appeared. Any exception is
                // swallowed and gives false.
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    public void loadNativeAds(AdLoader adLoader, int numberAds) {
        adLoader.loadAds(new AdRequest.Builder().build(), numberAds);
    }

    /**
     * Each call builds a new loader that requests two ads, so populate may run once for each ad
     * delivered.
     */
    public void showNativeAds(final Activity activity, final PopulateNativeAd populateNativeAd) {
        if (!MyApplication.getInstance().isTest())
            mNativeMainID = activity.getString(R.string.admobs_native_main);
        else
            mNativeMainID = activity.getString(R.string.admobs_native_testid);

        AdLoader.Builder builder = new AdLoader.Builder(activity, mNativeMainID);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                populateNativeAd.populate(nativeAd);
            }
        });

        // AdLoader.Builder methods return the same builder, so this listener stays set on it. The
        // loader built on this line is not used; the one passed to loadNativeAds is built below,
        // after the options are added.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        }).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();

        builder.withNativeAdOptions(adOptions);

        loadNativeAds(builder.build(), 2);
    }

    /**
     * templateID picks the custom native format. Load failures go only to the default AdListener
     * handling, and two ads are requested as in showNativeAds.
     */
    public void showCustomTemplateAds(final Activity activity, String templateID, final PopulateCustomAd populateCustomAd) {
        if (!MyApplication.getInstance().isTest())
            mNativeMainID = activity.getString(R.string.admobs_native_main);
        else
            mNativeMainID = activity.getString(R.string.admobs_native_testid);

        AdLoader.Builder builder = new AdLoader.Builder(activity, mNativeMainID);
        builder.forCustomFormatAd(
                templateID,
                new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                    @Override
                    public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                        populateCustomAd.populate(ad);
                    }
                },
                new NativeCustomFormatAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(
                            NativeCustomFormatAd ad, String assetName) {
                    }
                })
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                            }
                        })
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();

        builder.withNativeAdOptions(adOptions);

        loadNativeAds(builder.build(), 2);
    }


    /**
     * Each call creates a new AdView and replaces bannerAdView, so hideBanner and removeBanner act
     * only on the most recent banner.
     */
    public void loadBannerADs(final Activity activity, final FrameLayout container)
    {
        if (!MyApplication.getInstance().isTest())
            mBannerADID = activity.getString(R.string.admobs_banner_main);
        else
            mBannerADID = activity.getString(R.string.admobs_banner_test);

        bannerAdView = new AdView(activity);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
        // This replaces the CENTER gravity passed to the constructor, so the banner sits on the
        // left with a 20 dp left margin.
        params.gravity = Gravity.LEFT;
        params.leftMargin = com.quaviren.utils.Utils.dpToPx(20, activity);

        bannerAdView.setLayoutParams(params);

        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(mBannerADID);

        // The listener is attached before loadAd so that no load events are missed.
        setBannerCallback(bannerAdView);

        container.addView(bannerAdView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        bannerAdView.loadAd(adRequest);
    }

    public void hideBanner()
    {
        // loadBannerADs must have run first, because otherwise bannerAdView is still null.
        bannerAdView.setVisibility(View.INVISIBLE);
    }

    public void removeBanner()
    {
        bannerAdView.destroy();
    }


    public void setBannerCallback(AdView adView )
    {
        // Every banner event is handled as a no-op.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * True from a successful load until the ad is dismissed or fails to show; both cases clear
     * mRewardedAd.
     */
    public boolean isRewardedAdLoaded() { return mRewardedAd != null;}

    /**
     * cb runs only after a successful load. On failure nothing calls back, so callers can poll
     * isRewardedAdLoaded instead.
     */
    public void loadRewardedAD(final Activity activity, final AfterRewardLoaded cb)
    {
        if (!MyApplication.getInstance().isTest())
            mRewardADID = activity.getString(R.string.admobs_reeward_main);
        else
            mRewardADID = activity.getString(R.string.admobs_reward_test);

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(activity, mRewardADID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                Log.d(TAG, "Ad was loaded.");
                mRewardedAd = rewardedAd;
                if (cb != null)
                    cb.afterLoad();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.toString());
                mRewardedAd = null;
            }
        });
    }

    /**
     * Requires a successful loadRewardedAD first. rewardGranted is reset so that a reward from an
     * earlier ad cannot trigger this ad's broadcast.
     */
    public void showRewardAd(final Activity activity, final String data, final AfterRewardAd cb )
    {
        rewardGranted = false;
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                // A failed show sends no broadcast and does not call notifyClose.
                mRewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                // The ad is used up at this point, so loadRewardedAD must run again before the
                // next showRewardAd.
                mRewardedAd = null;

                // The reward broadcast goes out before notifyClose sends AD_CLOSED with the
                // current callbackAD.
                if (rewardGranted) {
                    Intent intent = new Intent();
                    intent.setAction("com.quaviren.tonydumdum.REWARD_EARNED");
                    intent.putExtra("data", data);
                    MyApplication.getInstance().sendBroadcast(intent);
                }
                notifyClose();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdClicked() {
                // Called when ad is clicked.
                Log.d(TAG, "Ad was clicked.");
            }

        });

        mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.
                cb.afterReward();
                int rewardAmount = rewardItem.getAmount();
                rewardGranted = true;
            }
        });
    }


}
