/*
 * Shows the out-of-moves popup for ColorGameActivity, with close, continue, give up and redeem
 * buttons. Continue reads the moves balance: with moves left it closes with a null view, and
 * doClose then schedules activity.doContinue("moves") one second later. At zero moves it queries
 * the "swapmoves" product, and handleQueryResult opens the purchase popup. Give up closes with the
 * clicked view, so no continue is scheduled, and posts a loss to the activity. Redeem spends
 * credits and broadcasts 2 swaps and 5 moves, while closingStarted and the inherited windowPopped
 * flag block repeat actions.
 */
package com.quaviren.tonydumdum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.constants.CreditConstants;
import com.quaviren.constants.IAPConstants;
import com.quaviren.entities.DaoSession;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.models.MyPowers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutofMovesFragment extends BaseFragment implements View.OnClickListener {

    private Button btnClose,btnContinue,btnGiveup,btnRedeem;
    private TextView  textMessage;

    private View layout;
    private List<String> skuList;

    /**
     * Set by doClose; blocks a second close and any billing reply that arrives afterwards.
     */
    boolean closingStarted = false;
    /**
     * Holds the Handler from the most recent dispatchAfterDelay call.
     */
    Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout =  inflater.inflate(R.layout.fragment_outof_moves, container, false);
        btnClose = (Button)  layout.findViewById(R.id.btnClose);
        btnContinue=(Button)  layout.findViewById(R.id.btnContinue);
        btnGiveup=(Button) layout.findViewById(R.id.btnGiveUp);

        btnRedeem=(Button) layout.findViewById(R.id.btnRedeem);
        btnClose.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        btnGiveup.setOnClickListener(this);
        btnRedeem.setOnClickListener(this);

        //adjust text size
        textMessage = (TextView)  layout.findViewById(R.id.lblComment);
        adjustTextSize();
        return layout;
    }

    /**
     * Scales the comment label only upward: with a height ratio of 1.5 a 20px size becomes 30px,
     * while ratios of 1.0 or less leave it unchanged. The size is set in pixels because
     * getTextSize returns pixels.
     */
    protected void adjustTextSize() {
        double ratio = MyApplication.getInstance().HEIGHT_RATIO();

        if (ratio > 1.0) {
            float ftextSize = (float) (textMessage.getTextSize() * ratio);
            textMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, ftextSize);
        }

    }

    @Override
    public void onClick(View v) {

        // Taps are dropped once the inherited cancelledPressed flag is set.
        if (cancelledPressed)return;
        Constants.PLAY_SOUND_CLICK();

        switch (v.getId()) {
            case R.id.btnClose:
                doClose(v);
                break;
            case R.id.btnContinue:
                doContinue(v);
                break;

            case R.id.btnGiveUp://original give up
                doEnd(v);
                break;
            case R.id.btnRedeem:
                doRedeem(v);
                break;
        }

    }

    /**
     * Posts moveNext(NextGameOptionLoss) to the game activity after layout, then closes. The close passes the
     * clicked view, so doClose does not schedule a continue.
     */
    public void doEnd(final View view){
        // The activity is captured now and the work is posted to the layout's queue, so moveNext
        // runs after this click handling and the close below have returned.
        if (getActivity() instanceof ColorGameActivity) {
            final ColorGameActivity activity = (ColorGameActivity) getActivity();
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.poppedWindowClosed();
                        activity.moveNext(Constants.NextGameOption.NextGameOptionLoss);
                    }

                }
            });
        }

        // Passing the non-null view keeps doClose from scheduling activity.doContinue("moves").
        doClose(view);
    }
    /**
     * Called from doContinue only when IAPConstants.debugPurchase is set; adds 15 moves and 7
     * swaps through DBHelper.addPower.
     */
    private void test(){
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        DBHelper.addPower(daoSession,"moves",15,true);
        DBHelper.addPower(daoSession,"swaps",7,true);

    }

    /**
     * Posts work to the activity: apply a moves boost, call continueAfterPopupAlignMessage, and 10
     * ms later call activity.doContinue(null), so the align call runs first. The doClose(null)
     * below also schedules activity.doContinue("moves") one second later.
     */
    private void continueWithAddedMoves(){
        if (getActivity() instanceof ColorGameActivity) {
            final ColorGameActivity activity = (ColorGameActivity) getActivity();
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        HashMap<String,Boolean> completeboost = new  HashMap<>();
                        completeboost.put("moves",true);
                        activity.applyPowerFromNextLevel(completeboost);

                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.doContinue(null);
                            }
                        }, 10);
                        activity.continueAfterPopupAlignMessage();
                    }

                }
            });
        }
        doClose(null);

    }
    public void doRedeem(View view){
        // Requires at least CreditConstants.CreditMovesSwaps credits. The broadcast carries Swaps
        // 2 and Moves 5 to listeners of kRedeemNotification; then the credits are deducted and the
        // popup closes with a null view, which also schedules the activity's continue.
        if (MyApplication.getInstance().getCreditCounts()>= CreditConstants.CreditMovesSwaps){
            Intent intent = new Intent();
            intent.setAction("com.quaviren.tonydumdum.kRedeemNotification");
            intent.putExtra("Swaps",2);
            intent.putExtra("Moves",5);
            MyApplication.getInstance().sendBroadcast(intent);

            MyApplication.getInstance().showNotificationToast("Credits Redeemed", 1);

            MyApplication.getInstance().adjustCredit(-CreditConstants.CreditMovesSwaps);
            doClose(null);
        }else{
            // The handlers are empty, so dismissing the dialog leaves this popup as it was.
            DialogHelper.displayConfirmationWithTitle("Not enough credits", String.format("Swaps and Moves needs %d credits!", CreditConstants.CreditMovesSwaps), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onOK() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public void doContinue(View v){
        // Guards against a second purchase flow while one is pending.
        if  (windowPopped)  return;

        windowPopped = true;

        Constants.PLAY_SOUND_CLICK();

        // Check to continue directly or offer buying
        MyPowers myPowers = SessionHelper.getMyPowers();
        // If the session holds no powers yet, DBHelper.getPowers is called and the session is read
        // again before the balance is taken.
        if (myPowers==null){
            DBHelper.getPowers();
            myPowers = SessionHelper.getMyPowers();
        }
        int amt = myPowers.getPBalance("moves");

        //for application testing
        if (IAPConstants.debugPurchase){
            // In debug purchase mode test() adds powers, and the balance is read again from the
            // same MyPowers object.
            test();
            amt = myPowers.getPBalance("moves");
        }

        // purchase if moves count is 0
        if (amt == 0) {
// purchase directly
            if (!MyApplication.getInstance().checkReachability()) {
                // Without network the flag is cleared at once, and again in the dialog callbacks.
                windowPopped = false;
                DialogHelper.displayConfirmationWithTitle(
                        getString(R.string.no_internet_connection),
                        getString(R.string.check_network_setting),getActivity(),
                        getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
                            @Override
                            public void onOK() {
                                windowPopped = false;
                            }

                            @Override
                            public void onCancel() {
                                windowPopped = false;
                            }
                        });
                return;
            }
            // Check in app billing setups
            try {

                //init query purchase
                skuList = new ArrayList<String>();
                // The single product queried is "swapmoves"; the reply arrives in onSuccess or
                // onFailure.
                String productid ="swapmoves";
                skuList.add(productid);

                MyBillingHelper.getInstance().initwQuery(getActivity(), skuList, new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {
                    @Override
                    public void onSuccess(BillingResult result, List<SkuDetails> skuDetails) {
                        handleQueryResult(result,skuDetails);
                    }


                    @Override
                    public void onFailure(Exception e) {
                        windowPopped = false;
                    }
                });

            }catch (Exception ex){
                // An exception thrown during query setup shows its message; windowPopped is
                // cleared when the dialog is dismissed.
                DialogHelper.displayConfirmationWithTitle(getString(R.string.error), ex.getMessage(),getActivity(),
                        getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
                            @Override
                            public void onOK() {
                                windowPopped = false;
                            }

                            @Override
                            public void onCancel() {
                                windowPopped = false;
                            }
                        });
            }

        } else {
            // Moves remain, so the guard is cleared and the popup closes with a null view, handing
            // off to the delayed activity.doContinue("moves").
            windowPopped = false;
            doClose(null);

        }
    }

    private void handleQueryResult(BillingResult result,List<SkuDetails> skuDetailsList){
        // Billing replies arriving after closing began are ignored.
        if (closingStarted)return;

        Bundle bundle = new Bundle();
        // Each product becomes a map of description, price, sku, title and details, stored under
        // its title; products with equal titles overwrite each other.
        for (Object itm : skuDetailsList) {
            HashMap<String, Object> productInfo = new HashMap<>();

            SkuDetails details = (SkuDetails) itm;

            String sku = details.getSku();
            String price = details.getPrice();
            productInfo.put("description", details.getDescription());
            productInfo.put("price", price);
            productInfo.put("sku", sku);
            productInfo.put("title", details.getTitle());
            productInfo.put("details", details);

            bundle.putSerializable(details.getTitle(), productInfo);
        }

        //show purchase page
        if (bundle.size() > 0) {

            // windowPopped stays set while the purchase popup loads; skuList is cleared either
            // way.
            try {
                PurchaseFragment purchaseFragment = new PurchaseFragment();
                ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), bundle, purchaseFragment, ActivityConstants.PopupWindowPurchase);
                skuList.clear();
            } catch (Exception ee) {
                skuList.clear();
            }

        } else {
            // When no products came back, an error dialog is shown; dismissing it re-enables
            // Continue.
            skuList.clear();

            DialogHelper.displayConfirmationWithTitle(getString(R.string.error),
                    getString(R.string.not_avail_purchase),getActivity(),
                    getString(R.string.ok),null, new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onOK() {
                            windowPopped = false;
                        }

                        @Override
                        public void onCancel() {
                            windowPopped = false;
                        }
                    });
        }
    }

    @Override
    public void doClose(View view) {
        if (closingStarted)return;
        closingStarted = true;
        // Only a null view schedules the continue. doContinue, doRedeem and continueWithAddedMoves
        // pass null, while the close button and doEnd pass the clicked view. One second later the
        // activity is told the popup closed and asked to continue with "moves".
        if ((view==null) && (getActivity() instanceof ColorGameActivity)) {
            final ColorGameActivity activity = (ColorGameActivity) getActivity();
            dispatchAfterDelay(1, new Runnable() {
                @Override
                public void run() {
                   activity.poppedWindowClosed();
                   activity.doContinue("moves");
                }
            });
        }
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            int index = fm.getBackStackEntryCount();
            // The entry at count minus two is the one beneath the top. For three entries that is
            // index 1; it is looked up by its name as tag, and its windowPopped flag is cleared.
            if (index > 1) {
                FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(index - 2);
                Fragment fragment = fm.findFragmentByTag(backEntry.getName());
                ((BaseFragment) fragment).setWindowPopped(false);
            } else {

                // With one entry or none, the game activity gets outMovesClosed before
                // poppedWindowClosed.
                if (getActivity() instanceof ColorGameActivity) {
                    final ColorGameActivity activity = (ColorGameActivity) getActivity();
                    activity.outMovesClosed();
                    activity.poppedWindowClosed();
                }

            }
            super.doClose(view);

        }catch (IllegalStateException e){

        }
    }

    /**
     * The delay is in seconds and converted to milliseconds: 1 becomes 1000, and 0.5 becomes 500.
     * Each call makes a new Handler on the calling thread's looper, which replaces the field.
     */
    public void dispatchAfterDelay(double delay, final Runnable cb) {
        handler = new Handler();
        handler.postDelayed(cb,(long)(delay*1000));


    }


}
