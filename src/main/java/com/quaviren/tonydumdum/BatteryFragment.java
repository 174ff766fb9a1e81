/*
 * Shows the fuel popup, with a life countdown in four digit views and a button that starts buying
 * the "fuel" product. Broadcasts registered in onCreateView drive the countdown, and the
 * purchase-end broadcasts either close the popup or clear its busy flag. A purchase tap checks
 * connectivity, queries product details through MyBillingHelper and, when details return, opens
 * PurchaseFragment with a Bundle keyed by product title. _windowPopped blocks repeated taps until
 * a dialog, a failure or an end broadcast clears it. closingStarted makes results that arrive
 * after the view is destroyed be dropped.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatteryFragment extends BaseFragment implements View.OnClickListener {
    private View layout;
    private Button btnClose;
    private Button btnOK;
    private Button btnPurchase;
    /**
     * Public, and shadows BaseFragment.cancelledPressed; while it is true, onClick ignores every
     * click.
     */
    public boolean cancelledPressed = false;
    /**
     * Busy flag for the purchase flow, separate from BaseFragment.windowPopped and
     * BaseActivity._windowPopped.
     */
    protected boolean _windowPopped = false;
    private ViewGroup btn_battery;
    /**
     * Set in onDestroyView and reset in onCreateView; handleQueryResult drops results while it is
     * true.
     */
    public boolean closingStarted = false;
    private List<String> skuList;
    /**
     * Raw list of the product ids queued for purchase, cleared only in handleQueryResult's
     * branches that load PurchaseFragment.
     */
    List toPuchaseskuList = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset because the same instance may create its view again after onDestroyView set the
        // flag.
        closingStarted = false;
        layout = inflater.inflate(R.layout.fragment_battery,container,false);
        btnClose = layout.findViewById(R.id.btnClose);
        btnOK = layout.findViewById(R.id.btnOK);
        btnPurchase = layout.findViewById(R.id.btnContinue);
        btn_battery = layout.findViewById(R.id.btn_battery);

        btnClose.setOnClickListener(this);
        btnPurchase.setOnClickListener(this);

        // All five actions go to one receiver, which onDestroyView removes, so this registration
        // and that removal must stay paired.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.hideLifeTimer");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.AddLifeNotification");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.TimeToNextLife");

        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.END_PURCHASE_SUCCESS");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.END_PURCHASE_FAIL");

        return layout;
    }

    @Override
    public void onClick(View view) {
        if (cancelledPressed) return;
        Constants.PLAY_SOUND_CLICK();
        switch (view.getId()) {
            case R.id.btnClose:
                doClose(view);
                break;
            case R.id.btnContinue:
                doPurchase(view);
                break;

        }
    }

    private void doPurchase(View view) {
        // Guards against double taps: the flag is set before any asynchronous work and is cleared
        // by dialog callbacks, a query failure or the end broadcasts.
        if (_windowPopped) return;
        _windowPopped = true;

        // Without a network the query is not started, and either dialog button clears the flag.
        if (MyApplication.getInstance().checkReachability() == false) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),getString(R.string.check_network_setting),getContext(),getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler(){
                @Override
                public void onCancel() {
                    _windowPopped = false;
                }
                @Override
                public void onOK() {
                    _windowPopped = false;
                }
            });
            return;
        }
        _windowPopped = true;
        try {
            skuList = new ArrayList<>();
            skuList.add("fuel");
            // The ids keep accumulating here across attempts until a clear in handleQueryResult
            // runs.
            toPuchaseskuList.addAll(skuList);
            // The query is asynchronous. A failed query arrives as an empty list, which shows the
            // "not available" message.
            MyBillingHelper.getInstance().initwQuery(getActivity(), skuList, new MyBillingHelper.ResultHandler<BillingResult,List <SkuDetails> >() {
                @Override
                public void onSuccess(BillingResult result, List <SkuDetails> skuDetails) {
                    handleQueryResult(result,skuDetails);
                }

                @Override
                public void onFailure(Exception exception) {
                    _windowPopped = false;
                }
            });
        } catch (Exception e) {
            // A synchronous exception from starting the query shows its message in an error
            // dialog, and closing that dialog clears the flag.
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error),e.getMessage(),getContext(),getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler(){
                @Override
                public void onCancel() {
                    _windowPopped = false;
                }
                @Override
                public void onOK() {
                    _windowPopped = false;
                }
            });

        }
    }

    private void handleQueryResult(BillingResult result, List<SkuDetails> skuDetails) {
        // Returns without touching views or the flag once the view is gone, because the getString
        // and getActivity calls below need an attached fragment.
        if (closingStarted) {
            return;
        }
        Bundle skuDetailsHashMap = new Bundle();
        // Each product becomes a map of description, price, sku, title and the SkuDetails itself,
        // stored under its title, so two products with the same title would overwrite each other.
        for (Object skuDetailsObject : skuDetails) {
            Map<String, Object> thisResponse = new HashMap<>();
            SkuDetails skuDetailsEl = (SkuDetails)skuDetailsObject;
            String sku = skuDetailsEl.getSku();
            String price = skuDetailsEl.getPrice();
            thisResponse.put("description", skuDetailsEl.getDescription());
            thisResponse.put("price", price);
            thisResponse.put("sku", sku);
            thisResponse.put("title", skuDetailsEl.getTitle());
            thisResponse.put("details", skuDetailsEl);
            // HashMap implements Serializable, which lets the map go into the Bundle.
            skuDetailsHashMap.putSerializable(skuDetailsEl.getTitle(),(Serializable)thisResponse);
        }
        // With at least one product, PurchaseFragment opens as a popup and the flag stays set
        // until an end broadcast clears it; if loading throws, the flag is cleared so the button
        // works again.
        if (skuDetailsHashMap.size() > 0) {
            try {
                PurchaseFragment fragment = new PurchaseFragment();
                ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), skuDetailsHashMap, fragment, ActivityConstants.PopupWindowPurchase);
                skuList.clear();
                toPuchaseskuList.clear();
            }catch (Exception e) {
                skuList.clear();
                toPuchaseskuList.clear();
                _windowPopped = false;
            }
        } else {
            skuList.clear();
            // The flag is cleared at once, so the button works again even while the dialog is
            // still open.
            _windowPopped = false;
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error),getString(R.string.not_avail_purchase),getActivity(),getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler(){
                @Override
                public void onCancel() {
                    _windowPopped = false;
                }

                @Override
                public void onOK() {
                    _windowPopped = false;
                }
            });

        }
    }
    /**
     * Loads PurchaseFragment from a ready Bundle; any exception is swallowed and the flag is left
     * as it is.
     */
    void loadPurchaseFragment(Bundle skuSet) {
        try {
            PurchaseFragment fragment = new PurchaseFragment();
            ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), skuSet, fragment, ActivityConstants.PopupWindowPurchase);
        } catch (Exception e) {

        }
    }

    /**
     * Shows statusMessage under the error title, and closing the dialog either way clears the busy
     * flag.
     */
    void displayDialog(String statusMessage) {
        DialogHelper.displayConfirmationWithTitle(getString(R.string.error),statusMessage,getContext(),getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler(){
            @Override
            public void onCancel() {
                _windowPopped = false;
            }
            @Override
            public void onOK() {
                _windowPopped = false;
            }
            });

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set after super, so a query callback that arrives later returns early in
        // handleQueryResult.
        closingStarted = true;
        // Once the popup is gone, its receiver must not close it again on a later purchase.
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
    }

    @Override
    public void doClose(View view) {
        try {
            ((BaseActivity)getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException e) {

        }
    }
    //BroadcastReceiver for the life timer and purchase result messages
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested on its own; an AddLifeNotification intent matches no test and
            // changes nothing.
            if (intent.getAction().equals("com.quaviren.tonydumdum.TimeToNextLife")){
                autoRefreshLifeCounter();
            }
            if (intent.getAction().equals("com.quaviren.tonydumdum.hideLifeTimer")){
                hideLifeLbl();
            }
            if (intent.getAction().equals("com.quaviren.tonydumdum.END_PURCHASE_SUCCESS")
                    ) {
                // Success closes the popup, while failure only clears the flag so the user can
                // retry.
                _windowPopped = false;
                doClose(null);
            }
            if (intent.getAction().equals("com.quaviren.tonydumdum.END_PURCHASE_FAIL")
            ) {
                _windowPopped = false;
            }
        }
    };

    public void hideLifeLbl() {
        // "FULL" has exactly four characters, one for each digit view.
        setTimeinCounter("FULL");
    }
    public void autoRefreshLifeCounter() {
        // Remaining seconds are the interval minus timeToNextLife. For example, an interval of 600
        // and 75 give 525, which splits into 8 minutes and 45 seconds and is formatted as "0845".
        int counter = Constants.LIFE_REFRESH_INTERVAL - (int)MyApplication.getInstance().timeToNextLife;
        int minutes = counter / 60;
        int seconds = counter - minutes * 60;
        // %02d pads each part to two digits, so the string has four characters only while minutes
        // stay between 0 and 99 and the counter is not negative.
        String timeStr = String.format("%02d%02d",minutes,seconds);
        setTimeinCounter(timeStr);

    }
    // Writes the first four characters into the text views tagged "1".."4"
    private void setTimeinCounter(String timerStr) {
        // The digit views carry the string tags "1" to "4" inside btn_battery, and a string
        // shorter than four characters would throw in substring.
        for (Integer x = 0; x < 4; x++) {
            String chr = timerStr.substring(x,x+1);
            Integer counter = x + 1;
            TextView txt_time = (TextView) btn_battery.findViewWithTag(counter.toString());
            txt_time.setText(chr);
        }
        // Requests a redraw of the container after all four digits have changed.
        btn_battery.invalidate();
    }

}
