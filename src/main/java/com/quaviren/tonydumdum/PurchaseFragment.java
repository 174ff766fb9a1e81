/*
 * Presents one in-app product offer, lets the player buy it through the Play Billing library or
 * redeem it with in-game credits, and then closes itself. onCreateView reads product maps from the
 * fragment arguments, fills the header, price button, description and icon from the first one, and
 * registers one receiver for the purchase-success and purchase-fail broadcasts. A purchase tap
 * launches the billing flow and keeps the button disabled until one of those broadcasts arrives,
 * and a success closes the fragment. Redeeming checks the credit balance, grants the item through
 * RedeemHelper and closes at once. Closing happens only once: after it starts, clicks, purchases,
 * redeems and activity results are ignored, and a close with no view also notifies the host game
 * activity and the fragment below on the back stack.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.constants.IAPConstants;
import com.quaviren.entities.DaoSession;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.RedeemHelper;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.utility.IAPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener {
    private  String TAG = "PurchaseFragment";
    private String sku;
    private View layout;
    private Button btnPurchase;
    private Button btnRedeem;
    private Button btnClose;
    private AutoResizeTextView lblHeader, lblDescription;
    private ImageView imgIcon;
    /**
     * Set once by doClose and never cleared, so every handler that checks it does nothing after
     * the first close.
     */
    boolean closingStarted = false;
    /**
     * Holds only the Handler from the latest dispatchAfterDelay call; each call replaces it.
     */
    Handler handler;
    private boolean windowPopped;
    /**
     * Set to this in onCreateView so the anonymous dialog handler in testPurchase can reach
     * doClose.
     */
    private BaseFragment myInstance;
    /**
     * Billing details for the first product, taken from its "details" entry; doPurchase builds the
     * billing flow from it.
     */
    private SkuDetails skuDetails = null;
    /**
     * One map per argument key, but populateProductValues and doRedeem only read the first map
     * added.
     */
    private List<HashMap> productList = new ArrayList<HashMap>();
    /**
     * True from a purchase tap until the billing flow fails to launch or a success or fail
     * broadcast arrives, so repeated taps cannot start a second flow.
     */
    private boolean purchasingProgress;

    /**
     * Text sizes are scaled right after the views are found, so each scale step applies once per
     * inflated view; if it ran again on the same views, the sizes would compound.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_purchase, container, false);
        btnPurchase = layout.findViewById(R.id.btnPurchase);
        btnRedeem = layout.findViewById(R.id.btnRedeem);
        lblHeader = (AutoResizeTextView) layout.findViewById(R.id.lblPurchaseHeader);
        lblDescription = (AutoResizeTextView) layout.findViewById(R.id.lblPurchaseDesc);
        imgIcon = layout.findViewById(R.id.imgProduct);
        btnPurchase.setOnClickListener(this);
        btnRedeem.setOnClickListener(this);
        myInstance = this;
        adjustTextSize(btnPurchase);
        adjustTextSize(lblDescription);
        adjustTextSize(lblHeader);
        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        // Each argument value must be a serializable HashMap with "price", "description", "title",
        // "sku" and "details" entries. With no arguments the labels keep their layout defaults and
        // sku stays null.
        Bundle b = getArguments();
        if (b != null) {
            for (String key : b.keySet()) {
                HashMap item = (HashMap) b.getSerializable(key);
                productList.add(item);
            }
            populateProductValues();
        }
        adjustView(layout.findViewById(R.id.layout_top));
        setFonts(layout);

        // The same receiver is registered for both actions, and onReceive tells them apart by the
        // intent action.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,
                "com.quaviren.tonydumdum.END_PURCHASE_SUCCESS");

        MyApplication.getInstance().registerBroadcast(mMessageReceiver,
                "com.quaviren.tonydumdum.END_PURCHASE_FAIL");

        adjustMyView(imgIcon);
        return layout;
    }

    /**
     * Both branches reset purchasingProgress, re-enable the price button and dismiss the wait
     * dialog that doPurchase showed. Only success then closes, with a null view, so the host
     * activity is told to continue.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaviren.tonydumdum.END_PURCHASE_SUCCESS")) {
                purchasingProgress = false;
                btnPurchase.setEnabled(true);
                MyApplication.getInstance().dismissWait();
                doClose(null);
            }
            if (intent.getAction().equals("com.quaviren.tonydumdum.END_PURCHASE_FAIL")) {
                purchasingProgress = false;
                btnPurchase.setEnabled(true);
                MyApplication.getInstance().dismissWait();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Scales a TextView's current pixel size by the application's height ratio and ignores other
     * views; for example 20px with a ratio of 1.5 becomes 30px.
     */
    protected void adjustTextSize(View view) {
        double adjust = MyApplication.getInstance().HEIGHT_RATIO();
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * adjust));
        }

    }

    /**
     * Scales only the layout height by the height ratio, for example 100px at 0.8 becomes 80px.
     * The view's layout params must be LinearLayout or FrameLayout params, because any other type
     * reaches the FrameLayout cast.
     */
    protected void adjustMyView(View view) {
        double adjust = MyApplication.getInstance().HEIGHT_RATIO();
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.height = (int) (params.height * adjust);
            view.setLayoutParams(params);
        } else {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.height = (int) (params.height * adjust);
            view.setLayoutParams(params);
        }
    }

    /**
     * Only one action runs per tap, and the click sound plays before it; nothing happens at all
     * once closing has started.
     */
    @Override
    public void onClick(View v) {
        if (closingStarted) {
            return;
        }
        Constants.PLAY_SOUND_CLICK();
        switch (v.getId()) {
            case R.id.btnPurchase:
                doPurchase(v);
                break;
            case R.id.btnClose:
                doClose(v);
                break;
            case R.id.btnRedeem:
                doRedeem(v);
            default:
                break;
        }
    }

    /**
     * Grants the product straight to the local database after a confirmation dialog, without the
     * billing flow; doPurchase calls it only when IAPConstants.debugPurchase is set.
     */
    private void testPurchase() {
        DialogHelper.displayConfirmationWithTitle("success", "purchased", getActivity(),
                getActivity().getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                    public void onOK() {
                        try {
                            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                            // SKUs starting with "episode" unlock an episode. Others are first
                            // mapped to a command number, and the second switch picks the reward
                            // for that number.
                            if (!sku.startsWith("episode")) {
                                int command = -1;
                                switch (sku) {
                                    case "no_ads":
                                        command = 0;
                                        break;
                                    case "rocket":
                                        command = 1;
                                        break;
                                    case "shark":
                                        command = 2;
                                        break;
                                    case "dynamite":
                                        command = 3;
                                        break;
                                    case "moves":
                                        command = 4;
                                        break;
                                    case "swaps":
                                        command = 5;
                                        break;
                                    case "swapmoves":
                                        command = 6;
                                        break;
                                    case "ringa":
                                        command = 7;
                                        break;
                                    case "ringb":
                                        command = 8;
                                        break;
                                    case "ringc":
                                        command = 9;
                                        break;
                                    case "ringd":
                                        command = 10;
                                        break;
                                    case "life5":
                                        command = 11;
                                        break;
                                    case "life30":
                                        command = 12;
                                        break;
                                    case "lifeneo":
                                        command = 13;
                                        break;
                                    case "undos":
                                        command = 14;
                                        break;
                                    case "hints":
                                        command = 15;
                                        break;
                                    case "android.test.purchased":
                                        command = 16;
                                        break;
                                    default:
                                        break;
                                }
                                // The counts come from IAPConstants or are literals here. The
                                // dynamite, swapmoves and ringd commands each grant more than one
                                // power; for example swapmoves adds 5 "moves" and 2 "swaps".
                                switch (command) {
                                    case 0:
                                        DBHelper.makeMeAdFree(daoSession);
                                        break;
                                    case 1:
                                        DBHelper.addPower(daoSession, sku,
                                                IAPConstants.PurchaseRocketCount, true);
                                        break;
                                    case 2:
                                        DBHelper.addPower(daoSession, sku,
                                                IAPConstants.PurchaseRhinoCount, true);
                                        break;
                                    case 3:
                                        DBHelper.addPower(daoSession, sku,
                                                IAPConstants.PurchaseDynamiteCount, true);
                                        DBHelper.addPower(daoSession, sku,
                                                IAPConstants.PurchaseComboMovesCount, true);
                                        break;
                                    case 4:
                                        DBHelper.addPower(daoSession, sku,
                                                IAPConstants.PurchaseMovesCount, true);
                                        break;
                                    case 5:
                                        DBHelper.addPower(daoSession, sku,
                                                IAPConstants.PurchaseSwapCount, true);
                                        break;
                                    case 6:
                                        DBHelper.addPower(daoSession, "moves", 5, true);
                                        DBHelper.addPower(daoSession, "swaps", 2, true);
                                        break;
                                    case 7:
                                        DBHelper.addPower(daoSession, "ringa",
                                                IAPConstants.PurchaseRingF, true);
                                        break;
                                    case 8:
                                        DBHelper.addPower(daoSession, "ringb",
                                                IAPConstants.PurchaseRingR, true);
                                        break;
                                    case 9:
                                        DBHelper.addPower(daoSession, "ringc",
                                                IAPConstants.PurchaseRingD, true);
                                        break;
                                    case 10:
                                        DBHelper.addPower(daoSession, "ringc", 2, true);
                                        DBHelper.addPower(daoSession, "ringa", 3, true);
                                        DBHelper.addPower(daoSession, "ringb", 3, true);
                                        break;
                                    case 11:
                                        DBHelper.addLifeNum(true, 5);
                                        break;
                                    case 12:
                                        DBHelper.addLifeNum(true, 30);
                                        break;
                                    case 13:
                                        DBHelper.addLifeNum(true, 5);
                                        break;
                                    case 14:
                                        DBHelper.addPower(daoSession, sku, 9, true);
                                        break;
                                    case 15:
                                        DBHelper.addPower(daoSession, sku, 9, true);
                                        break;
                                    case 16:
                                        DBHelper.makeMeAdFree(daoSession);
                                        break;
                                    default:
                                        // An SKU with no match keeps command -1 and lands here,
                                        // adding one unit of the power named by the SKU.
                                        DBHelper.addPower(daoSession, sku, 1, true);
                                        break;
                                }
                            } else {
                                // IAPUtils converts the SKU to an episode number, which is used
                                // both to unlock the locked item in group 0 and to unlock the
                                // episode itself.
                                Integer episodeNum = IAPUtils.fromPurchase2Episode(sku);
                                DBHelper.unlockLockedItem(daoSession, 0, episodeNum);
                                DBHelper.unlockEpisode(daoSession, episodeNum);
                            }
                            // Closing with a null view marks this as a completed purchase, so the
                            // host activity continues and an UnlockEpisodeFragment below is
                            // flagged.
                            if (myInstance instanceof PurchaseFragment) {
                                ((PurchaseFragment) myInstance).doClose(null);
                            }
                        } catch (Exception ex) {
                            // Any failure while granting is only logged by message, and the
                            // fragment then stays open because the close call is skipped.
                            Log.d("Purchase", ex.getMessage());
                        }
                        return;
                    }

                    public void onCancel() {
                    }
                });
    }

    /**
     * Fills the screen from the first product map; the redeem button is hidden when the SKU has no
     * credit price, that is skuCredit returns 0.
     */
    private void populateProductValues() {
        HashMap backpack = productList.get(0);
        String cost = (String) backpack.get("price");
        String desc = (String) backpack.get("description");
        String title = (String) backpack.get("title");
        String item = (String) backpack.get("sku");
        sku = item;
        if (ActivityHelper.skuCredit(sku) == 0) {
            btnRedeem.setVisibility(View.GONE);
        }
        skuDetails = (SkuDetails) backpack.get("details");
        int boosterImage = ActivityHelper.boosterImage(getActivity(), sku);
        // The title must contain "(", and the name is everything before the character just ahead
        // of it; for "Rocket (Game)" indexOf gives 7 and the name is "Rocket".
        int i = title.indexOf("(");
        String name = title.substring(0, i - 1);
        btnPurchase.setText(cost);
        lblDescription.setText(desc);
        imgIcon.setImageResource(boosterImage);
        lblHeader.setText(name);


    }

    /**
     * Redeems the product with in-game credits instead of money. The price is
     * ActivityHelper.skuCredit for the current SKU, compared against the application's credit
     * count.
     */
    public void doRedeem(View view) {
        if (closingStarted) {
            return;
        }
        Constants.PLAY_SOUND_CLICK();
        HashMap backpack = productList.get(0);
        String desc = (String) backpack.get("description");
        String title = (String) backpack.get("title");
        int i = title.indexOf("(");
        String name = title.substring(0, i - 1);
        // Kept disabled until an outcome is known, so a second tap cannot redeem twice; the
        // failure and dialog paths enable it again.
        btnRedeem.setEnabled(false);
        //check valid before redeem
        int given = ActivityHelper.skuCredit(sku);
        // The balance may equal the price; for example 12 credits against a price of 12 passes,
        // and the balance is then reduced by 12.
        if (MyApplication.getInstance().getCreditCounts() >= given) {
            try {
                RedeemHelper.redeemCredits(sku);
                //add notification
                Intent intent = new Intent();
                intent.setAction("com.quaviren.tonydumdum.kRedeemNotification");
                MyApplication.getInstance().sendBroadcast(intent);
                // show toast
                MyApplication.getInstance().showNotificationToast("Credits Redeemed", 1);
                // Credits are deducted only after redeemCredits, the broadcast and the toast have
                // all run, so an exception in any of them leaves the balance untouched.
                MyApplication.getInstance().adjustCredit(-given);
                doClose(null);
            } catch (Exception ex) {
                btnRedeem.setEnabled(true);
                return;
            }
        } else {
            // With 10 credits and a price of 12 the dialog reads "Rocket needs 12 credits!".
            // Either dialog button enables the redeem button again.
            DialogHelper.displayConfirmationWithTitle("Not enough credits",
                    String.format("%s needs %d credits!", name, given), getActivity(),
                    getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                        public void onOK() {
                            btnRedeem.setEnabled(true);
                            return;
                        }

                        public void onCancel() {
                            btnRedeem.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Starts a real purchase. The result arrives later as an END_PURCHASE_SUCCESS or
     * END_PURCHASE_FAIL broadcast handled by mMessageReceiver, not as a return value here.
     */
    public void doPurchase(View view) {

        if (closingStarted || purchasingProgress) {
            return;
        }
        // Set before the debug branch, which returns early without clearing it.
        purchasingProgress = true;
        Constants.PLAY_SOUND_CLICK();
        if (IAPConstants.debugPurchase) {
            testPurchase();
            return;
        }

        btnPurchase.setEnabled(false);
        String cost = btnPurchase.getText().toString();
        // The price text comes from populateProductValues, so an empty button label means no
        // product was loaded; the flags are reset and nothing launches.
        if (cost == null || cost.equals("")) {
            // should not happen!
            btnPurchase.setEnabled(true);
            purchasingProgress = false;
            return;
        }
        try {
            MyApplication.getInstance().showWait(getActivity(), "Connecting to playStore...");
            // The billing client is shared through MyBillingHelper's singleton, and skuDetails
            // must be non-null for the builder to produce usable params.
            final BillingFlowParams skuDetailsParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            BillingResult billingResult = MyBillingHelper.getInstance().mBillingClient.launchBillingFlow(getActivity(), skuDetailsParams);
            // Only a launch refused by the billing client resets the state here; an OK response
            // leaves the button disabled and the wait dialog up until a broadcast arrives.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchasingProgress = false;
                btnPurchase.setEnabled(true);
                MyApplication.getInstance().dismissWait();
            }
        } catch (Exception ex) {
            // Any exception during launch gets the same reset as a refused launch, so the button
            // can be used again.
            purchasingProgress = false;
            btnPurchase.setEnabled(true);
            MyApplication.getInstance().dismissWait();
            ex.printStackTrace();
        }

    }

    /**
     * Activity results that arrive after closing has started skip the base class's handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (closingStarted) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /* (non-Javadoc)
     * @see com.quaviren.tonydumdum.BaseFragment#doClose(android.view.View)
     */
    @Override
    public void doClose(View view) {
         // A null view means closing after a successful purchase or redeem, while the close button
         // passes itself. Only the null case schedules the host activity's continuation and flags
         // an UnlockEpisodeFragment.
         if (closingStarted) {
            return;
        }
        closingStarted = true;
        // The host calls run one second later on this fragment's Handler, capturing the activity
        // now, while getActivity still returns it.
        if (view == null && getActivity() instanceof ColorGameActivity) {
            final ColorGameActivity activity = (ColorGameActivity) getActivity();
            dispatchAfterDelay(1.0, new Runnable() {
                public void run() {
                    activity.poppedWindowClosed();
                    activity.doContinue(sku);
                }
            });
        }

        // The fragment found from the entry second from the top of the back stack must be a
        // BaseFragment; for a stack of 3 it is entry index 1, looked up by the entry's name as its
        // tag.
        try {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            int stackSize = fragmentManager.getBackStackEntryCount();
            if (stackSize > 1) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(stackSize - 2);
                Fragment topFragment = fragmentManager.findFragmentByTag(entry.getName());
                ((BaseFragment) topFragment).setWindowPopped(false);
                if (view == null) {
                    if (topFragment instanceof UnlockEpisodeFragment) {
                        ((UnlockEpisodeFragment) topFragment).setEpisodeUnlocked(1);
                    }
                }

            }
            // The base close runs inside the try, so an IllegalStateException from the fragment
            // manager is caught and ignored, leaving closingStarted true.
            super.doClose(view);
        } catch (IllegalStateException ex) {


        }
    }


    /**
     * Converts seconds to milliseconds by truncation, so 1.0 becomes 1000 ms. The Handler binds to
     * the calling thread's Looper, so this must run on a thread that has one.
     */
    public void dispatchAfterDelay(double seconds, Runnable runnable) {
        handler = new Handler();
        handler.postDelayed(runnable, (long) (seconds * 1000));
    }

    /**
     * Drawables are unbound from the whole inflated layout and a garbage collection is requested
     * before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }

    /**
     * Overridden without calling super, so nothing is written to the saved state, including the
     * base class's.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
