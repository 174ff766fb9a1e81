/*
 * Builds the round in-game menu popup: sound and music toggles, settings, how-to, exit, and in-app
 * purchases for lives and ad removal. onCreateView looks up the views, routes every click through
 * onClick, and sets icons from stored preferences. The closingStarted flag blocks further action
 * once a close or exit begins. The windowPopped flag keeps one nested popup or purchase flow open
 * at a time, and every failure path clears it again. A receiver for the stop-ad broadcast is
 * registered while the menu shows and unregistered on pause, close, exit and view destruction.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.MusicManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuRoundFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "MenuRoundFragment";
    /**
     * Set once doClose or doExit starts tearing the menu down, so later clicks and late billing
     * callbacks are ignored.
     */
    boolean closingStarted = false;
    private View viewExit, viewSound, viewMusic, viewLife, viewHow, viewRemoveAds, viewMySettings, viewTop;
    private ImageButton btnExit, btn_sound, btn_music, btn_battery, btn_how_to, btnRemoveAd, settingsicon_sett;
    private Button btnClose;
    private View layout;
    /**
     * Product ids for the current billing query; each purchase flow replaces it, and
     * handleQueryResult empties it afterwards.
     */
    private List<String> skuList;

    // Disables the remove-ads option once the "StopAdNotification" broadcast arrives.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the same action string used in registerBroadcast, so only the stop-ad notice
            // disables the purchase option.
            if (intent.getAction().equals("com.quaviren.tonydumdum.StopAdNotification")) {
                disablePuchaseAds();
            }
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_menu_round, container, false);
        setFonts(layout);
        viewTop = layout.findViewById(R.id.roundLayout);
        viewExit = layout.findViewById(R.id.viewExit);
        btnExit = (ImageButton) layout.findViewById(R.id.btn_exit);
        viewSound = layout.findViewById(R.id.viewSound);
        btn_sound = (ImageButton) layout.findViewById(R.id.btn_sound_menu);
        viewMusic = layout.findViewById(R.id.viewMusic);
        btn_music = (ImageButton) layout.findViewById(R.id.btn_music);
        viewLife = layout.findViewById(R.id.viewLife);
        btn_battery = (ImageButton) layout.findViewById(R.id.btn_battery);
        viewRemoveAds = layout.findViewById(R.id.viewRemoveAds);
        btnRemoveAd = (ImageButton) layout.findViewById(R.id.btnRemoveAd);
        viewMySettings = layout.findViewById(R.id.viewMySettings);
        settingsicon_sett = (ImageButton) layout.findViewById(R.id.settingsicon_sett);
        viewHow = layout.findViewById(R.id.viewHow);
        btn_how_to = (ImageButton) layout.findViewById(R.id.btn_how_to);
        btnClose = (Button) layout.findViewById(R.id.btnClose);
        // The close button starts hidden; the menu is normally dismissed by tapping the
        // surrounding round layout, which onClick routes to doClose.
        btnClose.setVisibility(View.INVISIBLE);

        // Registers as soon as the view exists; onPause, doClose, doExit and onDestroyView each
        // unregister it.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.StopAdNotification");

        // Each option row and its icon share this listener, so tapping anywhere on a row triggers
        // the same action.
        viewSound.setOnClickListener(this);
        btn_sound.setOnClickListener(this);
        viewMySettings.setOnClickListener(this);
        settingsicon_sett.setOnClickListener(this);
        viewMusic.setOnClickListener(this);
        btn_music.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btn_how_to.setOnClickListener(this);
        viewHow.setOnClickListener(this);
        viewTop.setOnClickListener(this);
        btn_battery.setOnClickListener(this);
        viewLife.setOnClickListener(this);

        // When ads are already off, the remove-ads row gets no listener and is disabled, so it
        // cannot start a purchase.
        if (MyApplication.getInstance().NOADS()) {
            btnRemoveAd.setEnabled(false);
            viewRemoveAds.setEnabled(false);
        } else {
            btnRemoveAd.setOnClickListener(this);
            viewRemoveAds.setOnClickListener(this);
        }

        // Visibility and enabled state are decided separately: paid users do not see the row at
        // all, while a NOADS user sees it greyed out.
        if (!MyApplication.getInstance().isPaidUser())
            viewRemoveAds.setVisibility(View.VISIBLE);
        else
            viewRemoveAds.setVisibility(View.GONE);

        // Exiting is only meaningful during a game, so from the login screen the row is disabled
        // and the icon is swapped.
        if (getActivity() instanceof LoginActivity) {
            viewExit.setEnabled(false);
            btnExit.setImageResource(R.drawable.abortbutton_02);
        } else {
            viewExit.setOnClickListener(this);
        }

        btnClose.setOnClickListener(this);


        setMusicIcon();
        setSoundIcon();
        setFonts(layout);
        setMyLayout(layout);
        adjustTextSize();

        return layout;
    }

    /**
     * Scales a fixed-size view by the height ratio, for example a 100 by 60 pixel view with ratio
     * 1.5 becomes 150 by 90. MATCH_PARENT and WRAP_CONTENT are negative constants and fail the
     * width check, so they stay unchanged. The view's parent must be a FrameLayout, or the cast
     * throws.
     */
    protected void adjustSize(View v) {
        double ratio = MyApplication.getInstance().HEIGHT_RATIO();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        if (params.width > 0) {
            params.width = (int) (params.width * ratio);
            params.height = (int) (params.height * ratio);
            v.setLayoutParams(params);
        }
    }

    protected void adjustTextSize() {
        MyApplication.getInstance().HEIGHT_RATIO();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.StopAdNotification");
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so no broadcasts reach the menu while it is
        // paused.
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        super.onPause();
    }

    public void disablePuchaseAds() {
        btnRemoveAd.setEnabled(false);
        viewRemoveAds.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // Ignores every tap while the menu is closing or while a nested popup or purchase flow is
        // open; only then is the click sound played.
        if (closingStarted)
            return;
        if (windowPopped)
            return;
        Constants.PLAY_SOUND_CLICK();
        switch (view.getId()) {
            // The round layout is the backdrop behind the options, so tapping it closes the menu.
            case R.id.roundLayout:
                doClose(view);
                break;
            case R.id.viewSound:
            case R.id.btn_sound_menu:
                doSound(view);
                break;
            case R.id.settingsicon_sett:
            case R.id.viewMySettings:
                doSettings(view);
                break;
            case R.id.viewMusic:
            case R.id.btn_music:
                doMusic(view);
                break;
            case R.id.viewExit:
            case R.id.btn_exit:
                doExit(view);
                break;
            case R.id.viewHow:
            case R.id.btn_how_to:
                doHow(view);
                break;
            case R.id.viewRemoveAds:
            case R.id.btnRemoveAd:
                purchaseNoADS(view);
                break;
            case R.id.viewLife:
            case R.id.btn_battery:
                purchaseLife(view);
                break;
        }
    }

    /**
     * A missing key counts as sound on: getBoolean falls back to true, and the off icon is shown
     * only when the key exists and holds false.
     */
    public void setSoundIcon() {
        SharedPreferences prefs = MyApplication.getInstance().preferences;
        try {
            boolean exists = prefs.contains("com.quaviren.tonydumdum.sound");
            boolean sound = prefs.getBoolean("com.quaviren.tonydumdum.sound", true);
            if ((exists) && (sound == false)) {
                btn_sound.setImageResource(R.drawable.soundoff_01);
            } else {
                btn_sound.setImageResource(R.drawable.soundon_01);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Inverts the stored setting. On a fresh install the key is absent, which counts as on, so the
     * first tap writes false and mutes. The icon and the sound manager are updated to match the
     * value just committed.
     */
    public void doSound(View view) {
        SharedPreferences prefs = MyApplication.getInstance().preferences;
        try {
            boolean exists = prefs.contains("com.quaviren.tonydumdum.sound");
            boolean sound = prefs.getBoolean("com.quaviren.tonydumdum.sound", true);
            SharedPreferences.Editor editor = prefs.edit();
            if ((exists) && (sound == false)) {
                editor.putBoolean("com.quaviren.tonydumdum.sound", true);
                editor.commit();
                btn_sound.setImageResource(R.drawable.soundon_01);
                MyApplication.getInstance().getSoundManager().setMuted(false);
            } else {
                editor.putBoolean("com.quaviren.tonydumdum.sound", false);
                editor.commit();
                btn_sound.setImageResource(R.drawable.soundoff_01);
                MyApplication.getInstance().getSoundManager().setMuted(true);
            }
        } catch (Exception ex) {

        }
    }

    public void setMusicIcon() {
        SharedPreferences prefs = MyApplication.getInstance().preferences;
        try {
            boolean exists = prefs.contains("com.quaviren.tonydumdum.music");
            boolean music = prefs.getBoolean("com.quaviren.tonydumdum.music", true);
            if ((exists) && (music == false)) {
                btn_music.setImageResource(R.drawable.musicoff_01);
            } else {
                btn_music.setImageResource(R.drawable.musicon_01);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Converts seconds to milliseconds, so 0.5 gives a 500 ms delay. The Handler uses the calling
     * thread's looper, so this must be called on a thread with one, such as the UI thread. A delay
     * of 0.0 still defers the runnable until the current message finishes.
     */
    public void dispatchAfterDelay(double time, Runnable completionHandler) {
        new Handler().postDelayed(completionHandler, (long) (time * 1000));
    }

    /**
     * Works only inside ColorGameActivity; anywhere else the flag is reset so the menu stays
     * usable.
     */
    public void doExit(View view) {
        if (closingStarted)
            return;
        closingStarted = true;
        try {
            if (getActivity() instanceof ColorGameActivity) {
                final ColorGameActivity activity = (ColorGameActivity) getActivity();
                // Posting with zero delay lets the back stack pop and receiver unregistration
                // below run before ExitGame executes.
                dispatchAfterDelay(0.0, new Runnable() {
                    @Override
                    public void run() {
                        activity.ExitGame();
                    }
                });
                ((BaseActivity) getActivity()).setWindowPopped(false);
                MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                closingStarted = false;
            }
        } catch (IllegalStateException ex) {
            closingStarted = false;
        }

    }

    /**
     * Same toggle rule as doSound. Turning music back on restarts the looping background track
     * only inside ColorGameActivity; elsewhere the preference is just saved. Turning it off always
     * stops playback.
     */
    public void doMusic(View view) {
        SharedPreferences prefs = MyApplication.getInstance().preferences;
        try {
            boolean exists = prefs.contains("com.quaviren.tonydumdum.music");
            boolean music = prefs.getBoolean("com.quaviren.tonydumdum.music", true);
            SharedPreferences.Editor editor = prefs.edit();
            if ((exists) && (music == false)) {
                editor.putBoolean("com.quaviren.tonydumdum.music", true);
                editor.commit();
                if (getActivity() instanceof ColorGameActivity) {
                    MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.colorgame_bg, true);

                }
                btn_music.setImageResource(R.drawable.musicon_01);
            } else {
                editor.putBoolean("com.quaviren.tonydumdum.music", false);
                editor.commit();
                MusicManager.stop();
                btn_music.setImageResource(R.drawable.musicoff_01);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sets windowPopped before any asynchronous work, so a second tap cannot start a parallel
     * flow. Each failure route clears it again, either directly or from the dialog callbacks. On
     * success, handleQueryResult receives the details for the single life5 product.
     */
    public void purchaseLife(View view) {
        if (closingStarted)
            return;
        if (windowPopped)
            return;
        windowPopped = true;
        if (!MyApplication.getInstance().checkReachability()) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onCancel() {
                    windowPopped = false;
                }

                @Override
                public void onOK() {
                    windowPopped = false;
                }
            });
            return;
        }
        AnalyticsEventLogger.getInstance().logAnalyticsEvent("LIFE_PURCHASE_Clicked", null);

        try {
            skuList = new ArrayList<>();
            skuList.add("life5");
            MyBillingHelper.getInstance().initwQuery(getActivity(), skuList, new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {
                @Override
                public void onSuccess(BillingResult params1, List<SkuDetails> params2) {
                    handleQueryResult(params1, params2);
                }

                @Override
                public void onFailure(Exception ex) {
                    windowPopped = false;
                }

            });
        } catch (Exception ex) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), ex.getMessage(), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onCancel() {
                    windowPopped = false;
                }

                @Override
                public void onOK() {
                    windowPopped = false;
                }
            });
        }
    }

    /**
     * Returns early if the menu began closing while the query was in flight. Otherwise each
     * product becomes a bundle entry keyed by its title, holding a map of description, price, sku,
     * title and the SkuDetails object. Products sharing a title overwrite one another. An empty
     * result shows a not-available error and releases windowPopped. Any result opens
     * PurchaseFragment, and in that case windowPopped is left set here.
     */
    private void handleQueryResult(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (closingStarted)
            return;

        Bundle bundle = new Bundle();
        for (Object o : skuDetailsList) {
            HashMap<String, Object> item = new HashMap<>();
            SkuDetails skuDetails = (SkuDetails) o;
            String price = skuDetails.getPrice();
            String sku = skuDetails.getSku();
            item.put("description", skuDetails.getDescription());
            item.put("price", price);
            item.put("sku", sku);
            item.put("title", skuDetails.getTitle());
            item.put("details", skuDetails);
            bundle.putSerializable(skuDetails.getTitle(), item);
        }
        if (bundle.size() > 0) {
            try {
                PurchaseFragment purchaseFragment = new PurchaseFragment();
                ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), bundle, purchaseFragment, ActivityConstants.PopupWindowPurchase);
                skuList.clear();
            } catch (Exception ex) {
                skuList.clear();
            }
        } else {
            skuList.clear();
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), getString(R.string.not_avail_purchase), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onCancel() {
                    windowPopped = false;
                }

                @Override
                public void onOK() {
                    windowPopped = false;
                }
            });
        }
    }

    /**
     * Same guards and reachability check as purchaseLife. This flow first initializes the billing
     * connection, and only after it succeeds queries the no_ads product through makePurchaseQuery.
     */
    public void purchaseNoADS(View view) {
        if (closingStarted)
            return;
        if (windowPopped)
            return;
        windowPopped = true;
        if (!MyApplication.getInstance().checkReachability()) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onCancel() {
                    windowPopped = false;
                }

                @Override
                public void onOK() {
                    windowPopped = false;
                }
            });
            return;
        }
        AnalyticsEventLogger.getInstance().logAnalyticsEvent("NO_ADS_CLIKED", null);

        try {
            skuList = new ArrayList<>();
            skuList.add("no_ads");
            MyBillingHelper.getInstance().initialize(getActivity(), new MyBillingHelper.ServiceConnHandler<BillingResult>() {
                @Override
                public void onSuccess(BillingResult params) {
                    makePurchaseQuery("no_ads");
                }

                @Override
                public void onFailure(Exception ex) {
                    windowPopped = false;
                }
            });
        } catch (Exception ex) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), ex.getMessage(), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onCancel() {
                    windowPopped = false;
                }

                @Override
                public void onOK() {
                    windowPopped = false;
                }
            });
        }
    }

    /**
     * Runs once the billing connection is ready; results go to the same handleQueryResult used by
     * the life purchase.
     */
    private void makePurchaseQuery(String purchaseKey) {
        skuList = new ArrayList<String>();
        skuList.add(purchaseKey);
        MyBillingHelper.getInstance().queryDetails(skuList, new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {
            @Override
            public void onSuccess(BillingResult params1, List<SkuDetails> params2) {
                handleQueryResult(params1, params2);
            }

            @Override
            public void onFailure(Exception ex) {
                windowPopped = false;
            }

        });
    }

    /**
     * Marks a popup as open before loading the how-to strip, so repeated taps load it only once.
     */
    public void doHow(View view) {
        if (windowPopped)
            return;
        windowPopped = true;
        DemoStripFragment demoStripFragment = new DemoStripFragment();
        ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), null, demoStripFragment, ActivityConstants.PopupWindowDemoStrip);
    }

    public void doSettings(View view) {
        if (windowPopped)
            return;
        windowPopped = true;
        SettingsFragment settingsFragment = new SettingsFragment();
        ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), null, settingsFragment, ActivityConstants.PopupWindowSettings);
    }

    /**
     * Clears the activity's popup state and lets ColorGameActivity know that no popups remain
     * before popping the menu. If a step throws, the exception is only printed and closingStarted
     * stays set, so the menu ignores further taps.
     */
    @Override
    public void doClose(View view) {
        if (closingStarted)
            return;
        closingStarted = true;
        try {
            ((BaseActivity) getActivity()).setWindowPopped(false);
            if (getActivity() instanceof ColorGameActivity) {
                ((ColorGameActivity) getActivity()).allPopusRemoved();
            }
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            getActivity().getSupportFragmentManager().popBackStack();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        // Unbinds the layout's drawables as the view goes away; the receiver is unregistered here
        // too, for teardown that does not pass through doClose or doExit.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }
}
