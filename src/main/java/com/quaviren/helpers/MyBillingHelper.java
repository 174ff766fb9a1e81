/*
 * Process-wide singleton around the Google Play BillingClient. It keeps the most recently passed
 * activity and a client built once, with this object registered as the purchase listener.
 * initialize or initwQuery must run before queryDetails, which uses mBillingClient directly.
 * initwQuery connects and then queries in-app SKU details. Purchase results arrive in
 * onPurchasesUpdated, which hands each purchase to PurchaseHandler together with the topmost
 * fragment. Every failure broadcasts END_PURCHASE_FAIL through MyApplication.
 */
package com.quaviren.helpers;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.quaviren.MyApplication;
import com.quaviren.tonydumdum.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyBillingHelper implements PurchasesUpdatedListener {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MyBillingHelper ourInstance = new MyBillingHelper();

    /**
     * Overwritten by each initialize and initwQuery call. Purchase updates are routed to this
     * activity, which onPurchasesUpdated casts to FragmentActivity.
     */
    public Activity mActivity;
    public BillingClient mBillingClient;

    public static MyBillingHelper getInstance() {
        return ourInstance;
    }


    public void initialize(Activity activity, final ServiceConnHandler<BillingResult> handler) {

        mActivity = activity;

        // The client is built only once and reused. Later calls only reconnect it; they do not
        // rebuild it with the newer activity.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        }

        // onSuccess receives the setup result whatever its response code, so callers must check
        // the code themselves. A later disconnection is ignored, and this method never calls
        // onFailure.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                handler.onSuccess(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * skuList holds SKU id strings, such as the keys mapped in ActivityHelper.skuCredit.
     */
    public void initwQuery(Activity activity, final List skuList, final ResultHandler<BillingResult, List<SkuDetails>> handler) {
        mActivity = activity;

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The query runs even if setup returned an error code. A failed setup then shows
                // up in the result code that queryDetails reports.
                queryDetails(skuList, handler);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is the only path here that reaches onFailure.
                handler.onFailure(new Exception("Disconnected"));

            }
        });

    }

    public void queryPurchaseExist (String sku) {
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // A non-OK response, for example when the user cancels, or a null purchase list sends a
        // single failure broadcast and records nothing.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
            for (Purchase purchase : purchases) {
                try {
                    // The topmost fragment is read as getFragments().get(count - 1). With 2
                    // back-stack entries, for example, it takes index 1. This assumes the fragment
                    // list lines up with the back-stack entries. With an empty back stack, get(-1)
                    // throws, and the catch turns that into a failure broadcast.
                    int count = ((FragmentActivity) mActivity).getSupportFragmentManager().getBackStackEntryCount();
                    Fragment fragment = ((FragmentActivity) mActivity).getSupportFragmentManager().getFragments().get(count - 1);

                    // This listener goes to recordTransaction, and its callback only logs.
                    ConsumeResponseListener cons = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            Log.d("Purchase Handler", "Consumed");
                        }
                    };

                    // The cast to BaseFragment throws ClassCastException for any other fragment
                    // type, which the catch below reports as a failed purchase.
                    PurchaseHandler.getInstance().recordTransaction(mActivity, purchase.getOrderId(), purchase, (BaseFragment) fragment, false, cons);
                } catch( Exception e) {
                    // A failure is handled per purchase: it broadcasts and the loop moves on to
                    // the next purchase.
                    MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.END_PURCHASE_FAIL");
                    e.printStackTrace();
                }
            }
        }else {
            MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.END_PURCHASE_FAIL");
        }
    }


    /**
     * Only in-app SKUs are requested. This throws NullPointerException if called before
     * mBillingClient has been built by initialize or initwQuery.
     */
    public void queryDetails(final List skuList, final ResultHandler<BillingResult, List<SkuDetails>> handler){
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // Every failure ends in END_PURCHASE_FAIL and hands the caller an empty list,
                    // so the caller shows its own "not available" message.
                    if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (skuDetailsList != null)) {
                        if (handler != null){
                            handler.onSuccess(billingResult, skuDetailsList);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                        MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.END_PURCHASE_FAIL");
                        handler.onSuccess(billingResult, new ArrayList<SkuDetails>());
                    } else {
                        MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.END_PURCHASE_FAIL");
                        handler.onSuccess(billingResult, new ArrayList<SkuDetails>());
                    }
                });
    }

    /**
     * In initialize, only onSuccess is ever called, whatever the setup outcome.
     */
    public interface ServiceConnHandler<T1> {
        void onSuccess(T1 t1);
        void onFailure(Exception exc);
    }

    /**
     * onFailure is reached only when the connection drops in initwQuery. Query errors arrive
     * through onSuccess with an empty list.
     */
    public interface ResultHandler<T1, T2>  {
        void onSuccess(T1 t1, T2 t2);
        void onFailure(Exception exc);
    }
}
