/*
 * Shows a settings popup whose rows are account connect or logout, the hint toggle, rating, about
 * and purchase restore, with every row view and the close button routed through one onClick
 * switch. onCreateView inflates the layout once, sets the account row from the shared loggedout
 * flag on MyApplication and the hint icon from the stored preference. The windowPopped flag
 * inherited from BaseFragment makes actions that open another window ignore repeat taps until it
 * is cleared again. mMessageReceiver refreshes the account row on a login broadcast and is
 * unregistered by whichever of doClose or onDestroyView runs first.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.PurchaseHandler;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private Button btn_notification;
    private Button account;

    private View viewConnect;
    private View viewRate;
    private View viewNotification;
    private View viewAboutus;
    private View viewRestore;

    private Button btn_rate;
    private Button aboutus;
    private Button restore_purchase;
    private Button btnClose;


    private ImageView connectImg;

    private View layout;

    /**
     * Product ids for the restore flow, rebuilt on every call to doRestorePurchases.
     */
    private List<String> skuList;
    private SkuDetails skuDetails = null;
    private ImageView notification_img;

    /**
     * Reacts only to the action string "com.quaviren.tonydumdum.loggedId"; broadcasts with any
     * other action are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaviren.tonydumdum.loggedId")) {
                syncSuccess();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_settings, container, false);

        account = (Button) layout.findViewById(R.id.account);
        connectImg = (ImageView) layout.findViewById(R.id.connect_img);
        btn_rate = (Button) layout.findViewById(R.id.btn_rate);
        btn_notification = (Button) layout.findViewById(R.id.btn_notification);
        aboutus = (Button) layout.findViewById(R.id.aboutus);
        restore_purchase = (Button) layout.findViewById(R.id.restore_purchase);

        viewConnect = layout.findViewById(R.id.viewConnect);
        viewRate = layout.findViewById(R.id.viewRate);
        viewNotification = layout.findViewById(R.id.viewNotification);
        viewAboutus = layout.findViewById(R.id.viewAboutUs);
        viewRestore = layout.findViewById(R.id.viewRestore);

        notification_img = (ImageView) layout.findViewById(R.id.notification_img);
        btnClose = (Button) layout.findViewById(R.id.btnClose);

        // set listener
        viewConnect.setOnClickListener(this);
        viewRate.setOnClickListener(this);
        viewNotification.setOnClickListener(this);
        viewAboutus.setOnClickListener(this);
        viewRestore.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Must run after account and connectImg are bound, because loggedIn writes to both views.
        loggedIn();

        setFonts(layout);
        setMyLayout(layout);

        // The account button's current size is the base for all five buttons, so they end up the
        // same size whatever their own XML sizes were.
        adjustTextSize();

        // Doubles the hint icon, which must sit in a LinearLayout for the cast in adjustSize to
        // work.
        adjustSize(notification_img);

        setHintIcon();
        return layout;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }

    /**
     * Multiplies both layout dimensions by 2, so a 40x40 px icon becomes 80x80 px. The cast needs
     * the view's parent to be a LinearLayout, or it throws ClassCastException.
     */
    protected void adjustSize(View view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = params.width * 2;
        params.height = params.height * 2;
        view.setLayoutParams(params);
    }

    protected void adjustTextSize() {
        // Example: the account text is 30 px and HEIGHT_RATIO is 1.5, so every button is set to 45
        // px, given in raw pixels so no further density scaling is applied.
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
        float textSize = account.getTextSize();
        textSize *= factor;
        account.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        btn_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        btn_notification.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        aboutus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        restore_purchase.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /*
     * Updates the account button for the current login state
     */
    private void loggedIn() {
        // loggedout false means a session exists, so the row offers logout; otherwise it offers
        // connect.
        if (MyApplication.getInstance().loggedout == false) {
            account.setText(getActivity().getString(R.string.logout));
            connectImg.setImageResource(R.drawable.logout_01);
        } else {
            account.setText(getActivity().getString(R.string.connect));
            connectImg.setImageResource(R.drawable.connect_01);
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before the switch, so it also plays for ids with no case.
        Constants.PLAY_SOUND_CLICK();
        switch (v.getId()) {
            case R.id.viewNotification:
                doNotify(v);
                break;
            case R.id.viewConnect:
                // Dispatches on the same flag that loggedIn uses, so the label shown matches the
                // action taken.
                if (MyApplication.getInstance().loggedout == true) {
                    doConnect(v);
                } else {
                    doLogout(v);
                }
                break;
            case R.id.viewAboutUs:
                doAboutUs(v);
                break;
            case R.id.viewRate:
                doRateApp(v);
                break;
            case R.id.viewRestore:
                doRestorePurchases(v);
                break;
            case R.id.btnClose:
                doClose(v);
                break;
            default:
                break;
        }
    }


    public void doAboutUs(View view) {
        // Ignores the tap while another popup is marked open; the flag is set before loading so a
        // fast second tap cannot open a second copy.
        if (windowPopped) {
            return;
        }
        windowPopped = true;
        AboutusFragment f = new AboutusFragment();

        ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), null, f, ActivityConstants.PopupWindowAboutUs);
    }

    /**
     * Sets windowPopped first. When offline it shows a dialog whose two buttons both clear the
     * flag. Otherwise it logs an analytics event, fills the product id list and starts the billing
     * helper, launching a billing flow from skuDetails once the connection succeeds. An exception
     * during setup shows an error dialog that clears the flag. On the success path the flag stays
     * set.
     */
    public void doRestorePurchases(View view) {
        if (windowPopped) {
            return;
        }

        windowPopped = true;
        if (!MyApplication.getInstance().checkReachability()) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), getActivity(), getString(R.string.ok), null,
                    new SweetAlertDialog.DCompletionHandler() {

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

        // Logged only after the reachability check passes, so offline taps are not counted.
        AnalyticsEventLogger.getInstance().logAnalyticsEvent("RESTORE PURCHASE", null);

        try {
            // A new list on each call keeps repeated taps from adding duplicate ids.
            skuList = new ArrayList<>();
            skuList.add("no_ads");
            skuList.add("rabbit");
            skuList.add("cat");
            skuList.add("butterfly");
            skuList.add("dog");

            MyBillingHelper.getInstance().initialize(getActivity(), new MyBillingHelper.ServiceConnHandler<BillingResult>() {

                @Override
                public void onSuccess(BillingResult result) {
                    // The flow is built from the skuDetails field as it stands when the billing
                    // connection reports success.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    MyBillingHelper.getInstance().mBillingClient.launchBillingFlow(getActivity(), flowParams);
                }

                @Override
                public void onFailure(Exception ex) {
                }
            });

        } catch (Exception e) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), e.getLocalizedMessage(), getActivity(), getString(R.string.ok), null,
                    new SweetAlertDialog.DCompletionHandler() {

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
        // Leaves the flag set after billing starts, so the other guarded actions stay blocked.
        windowPopped = true;
    }

    /**
     * Passes the purchase and its order id, with this fragment and a true flag, to
     * PurchaseHandler. Any exception is only printed.
     */
    void restoreMyPurchase(Purchase p) {
        try {
            PurchaseHandler.getInstance().recordTransaction(getActivity(), p.getOrderId(), p, this, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Hint On/Off icon
    * */
    public void setHintIcon() {
        // Reads the hint key with a default of true, so a fresh install shows the "on" icon. An
        // exception leaves the icon unchanged.
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        boolean hintEnabled = true;
        try {
            hintEnabled = preferences.getBoolean("com.quaviren.tonydumdum.enablehint", true);
            if (hintEnabled == true) {
                notification_img.setImageResource(R.drawable.hint_on);
            } else {
                notification_img.setImageResource(R.drawable.hint_off);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flips the stored hint flag and the icon to match. If the host is ColorGameActivity, it also
     * switches that activity's hint timer to the new value. Exceptions are swallowed.
     */
    public void doNotify(View view) {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        boolean hintEnabled = true;
        try {
            hintEnabled = preferences.getBoolean("com.quaviren.tonydumdum.enablehint", true);
            SharedPreferences.Editor editor = preferences.edit();
            if (hintEnabled == true) {
                editor.putBoolean("com.quaviren.tonydumdum.enablehint", false);
                // commit writes synchronously, so a setHintIcon call right after already reads the
                // new value.
                editor.commit();
                notification_img.setImageResource(R.drawable.hint_off);
                if (getActivity() instanceof ColorGameActivity) {
                    ((ColorGameActivity) getActivity()).enableHintTimer(false);
                }
            } else {
                editor.putBoolean("com.quaviren.tonydumdum.enablehint", true);
                editor.commit();
                notification_img.setImageResource(R.drawable.hint_on);
                if (getActivity() instanceof ColorGameActivity) {
                    ((ColorGameActivity) getActivity()).enableHintTimer(true);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The flag is set and then cleared around a synchronous call, so it only blocks re-entry while
     * rateOurApp runs.
     */
    public void doRateApp(View view) {
        if (windowPopped) {
            return;
        }
        windowPopped = true;
        ActivityHelper.rateOurApp(getActivity());
        windowPopped = false;
    }

    public void syncSuccess() {
        // Unregistering first means only the first login broadcast is handled.
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        if (MyApplication.getInstance().loggedout == false) {
            loggedIn();
        }
    }

    /*
     * Method to handle connection
     */
    public void doConnect(View view) {
        // The sound plays here as well as in onClick, so a connect tap plays it twice.
        Constants.PLAY_SOUND_CLICK();

        // When the network is unreachable it shows a dialog with no completion handler and
        // returns.
        if (!MyApplication.getInstance().checkReachability()) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), getActivity(), getString(R.string.ok), null, null);
            return;
        }
    }

    /*
    * Method to handle logout
    */
    public void doLogout(View view) {
        // Clears windowPopped before asking. Cancel does nothing. OK ends the session, sets
        // loggedout, broadcasts the logout action and relabels the row. If the host is
        // LoginActivity, it also calls hideFacebook(false) there.
        windowPopped = false;
        DialogHelper.displayConfirmationWithTitle(getString(R.string.exit_game),
                getString(R.string.are_you_sure),
                getActivity(),
                getString(R.string.cancel),
                getString(R.string.ok),
                new SweetAlertDialog.DCompletionHandler() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOK() {
                        new UserSessionManager().logout(getActivity(), null, null, null);

                        // Set after the logout call so the next tap on the connect row goes to
                        // doConnect.
                        MyApplication.getInstance().loggedout = true;
                        MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.logout");
                        loggedIn();

                        if (getActivity() instanceof LoginActivity) {
                            ((LoginActivity) getActivity()).hideFacebook(false);
                        }

                    }

                });
    }


    @Override
    public void doClose(View view) {

        try {
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            mMessageReceiver = null;
            ((BaseActivity) getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException e) {
            //There's no way to avoid getting this if saveInstanceState has already been called.
        }
    }


    @Override
    public void onDestroyView() {

        // A null receiver means doClose already unregistered it.
        if (mMessageReceiver != null) {
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            mMessageReceiver = null;
        }

        // Unbinds drawables from the whole inflated tree before the view is released.
        CleanupHelper.unbindDrawables(layout);

        System.gc();

        super.onDestroyView();
    }
}
