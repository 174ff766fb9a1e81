/*
 * Turns a completed Google Play Billing purchase into its in-app outcome. recordTransaction stores
 * the purchase through DBHelper, then uses the product id to choose between consuming the
 * purchase, so it can be bought again, or only acknowledging it, so it stays owned. It then builds
 * the success messages, broadcasts purchase-complete and refresh events and shows two notification
 * toasts. acknowledge is shared by the non-consumable branches. All billing calls go through the
 * BillingClient held by the MyBillingHelper singleton, so that client must be connected before
 * these methods run.
 */
package com.quaviren.helpers;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.constants.IAPConstants;
import com.quaviren.entities.DaoSession;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.tonydumdum.BaseFragment;
import com.quaviren.tonydumdum.R;
import com.quaviren.utility.IAPUtils;
import com.quaviren.utility.JsonUtils;

import java.util.Date;
import java.util.HashMap;

public class PurchaseHandler {

    /**
     * Eagerly created single instance; the private constructor keeps it the only one, so callers
     * always go through getInstance.
     */
    private static PurchaseHandler ourInstance = new PurchaseHandler();

    private String TAG = "PurchaseHandler";


    public static PurchaseHandler getInstance() {
        return ourInstance;
    }

    private PurchaseHandler() {
    }


    // Always accepts the payload.
    private boolean verifyDeveloperPayLoad(int request, Purchase purchase) {
        return true;
    }

    /**
     * Copies the order id, token, developer payload, signature, first product id and package name
     * into a HashMap under fixed keys, with the Constants action key set to "purchase"; only the
     * first product of a multi-product purchase is recorded.
     */
    public void verifyPurchase(final Context context, final String productType, Purchase purchase) throws Exception {

        HashMap postdict = new HashMap<String, String>();
        postdict.put(Constants.MYACTION, "purchase");
        postdict.put("orderid", purchase.getOrderId());
        postdict.put("purchasetoken", purchase.getPurchaseToken());
        postdict.put("payload", purchase.getDeveloperPayload());
        postdict.put("signature", purchase.getSignature());
        postdict.put("sku", purchase.getProducts().get(0));
        postdict.put("itemtype", purchase.getPackageName());
        // Purchase time is in milliseconds since the epoch; when it reads 0, the current clock
        // time in the same unit is used instead, so txndate is always filled.
        if (purchase.getPurchaseTime() != 0)
            postdict.put("txndate", purchase.getPurchaseTime());
        else
            postdict.put("txndate", (new Date()).getTime());
    }

    /**
     * Acknowledgement is only sent for a purchase in the PURCHASED state that Play has not yet
     * marked acknowledged; a pending or already acknowledged purchase falls through without any
     * call.
     */
    public void acknowledge(Context context, Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The call is asynchronous and takes no listener, so success or failure is not
                // reported back to the caller.
                MyBillingHelper.getInstance().mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, null);
            }
        }
    }

    /**
     * Handles one successful purchase end to end, writing the database row before any billing
     * call. Consumption results reach responseListener asynchronously, after this method has
     * returned and shown its toasts. A purchase with an empty product list fails at the first line
     * with an index exception.
     */
    public void recordTransaction(final Context context, final String productType, final Purchase purchase, BaseFragment fragment, boolean onlyConsume, ConsumeResponseListener responseListener) throws Exception {
        String sku = (String) purchase.getProducts().get(0);

        final DaoSession daoSession = MyApplication.getInstance().getDaoSession();

        // A non-null fragment only selects the third argument to addPurchase; the fragment is not
        // used anywhere else.
        if (fragment != null) {
            DBHelper.addPurchase(daoSession, purchase, true);
        } else {
            DBHelper.addPurchase(daoSession, purchase, false);
        }

        // Default title for the ring, life, move and swap branches; the other branches replace it
        // with a localized string, and an unknown product id clears it to null.
        String titleMessage = "Purchase Successful";
        String subMessage = null;

        // Built once and shared by every consumable branch; consuming tells Google Play the item
        // was used up, which lets the same product id be bought again.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // Each case fills the message from a string resource and then either consumes or
        // acknowledges the purchase. For example, "life30" formats lifes_success with 30, consumes
        // the purchase and broadcasts refreshLife.
        switch (sku) {
            case "ringa":
                subMessage = String.format(context.getString(R.string.firepurchase_success), IAPConstants.PurchaseRingF);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "ringb":
                subMessage = String.format(context.getString(R.string.rubypurchase_success), IAPConstants.PurchaseRingR);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "ringc":
                subMessage = String.format(context.getString(R.string.diamondpurchase_success), IAPConstants.PurchaseRingD);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "ringd":
                subMessage = String.format(context.getString(R.string.ringcombopurchase_success));
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "life5":
                subMessage = String.format(context.getString(R.string.lifes_success), 5);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.refreshLife");
                break;
            case "life30":
                subMessage = String.format(context.getString(R.string.lifes_success), 30);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.refreshLife");
                break;
            case "moves":
                subMessage = String.format(context.getString(R.string.moves_success), IAPConstants.PurchaseMovesCount);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "swaps":
                subMessage = String.format(context.getString(R.string.swaps_success), IAPConstants.PurchaseSwapCount);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "swapmoves":
                subMessage = String.format(context.getString(R.string.moveswapcombo_success));
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "shark":
                titleMessage = context.getString(R.string.purchase_successful);
                subMessage = String.format(context.getString(R.string.rhino_success), IAPConstants.PurchaseRhinoCount);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "dynamite":
                titleMessage = context.getString(R.string.purchase_successful);
                subMessage = String.format(context.getString(R.string.dynamite_success), IAPConstants.PurchaseDynamiteCount);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "rocket":
                titleMessage = context.getString(R.string.purchase_successful);
                subMessage = String.format(context.getString(R.string.rocket_success), IAPConstants.PurchaseRocketCount);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "hints":
                titleMessage = context.getString(R.string.purchase_successful);
                // Hint and undo packs format with a fixed 9 rather than an IAPConstants count.
                subMessage = String.format(context.getString(R.string.hint_success), 9);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            case "undos":
                titleMessage = context.getString(R.string.purchase_successful);
                subMessage = String.format(context.getString(R.string.undo_success), 9);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                break;
            // android.test.purchased is Play Billing's static test product; consuming it lets the
            // test be repeated.
            case "android.test.purchased":
                titleMessage = context.getString(R.string.purchase_successful);
                MyBillingHelper.getInstance().mBillingClient.consumeAsync(consumeParams, responseListener);
                subMessage = "testing successful";
                break;

            // lifeneo and no_ads are acknowledged rather than consumed, so Google Play keeps them
            // as owned; Play refunds purchases left unacknowledged for a few days, so this call
            // must not be dropped.
            case "lifeneo":
                titleMessage = context.getString(R.string.neo_success_head);
                subMessage = String.format(context.getString(R.string.neo_success_msg));

                MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.refreshLife");
                acknowledge(context, purchase);
                break;
            case "no_ads":
                titleMessage = context.getString(R.string.purchase_successful);
                subMessage = String.format(context.getString(R.string.ad_sucess));
                acknowledge(context, purchase);

                break;
            default:
                // The episode number is derived from the product id by
                // IAPUtils.fromPurchase2Episode and used to look up the episode name for the
                // title, while the sub-message becomes the go_play text.
                if (sku.startsWith("episode")) {
                    MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.refreshEpisodes");
                    int episodeNum = IAPUtils.fromPurchase2Episode(sku);
                    titleMessage = String.format(context.getString(R.string.episodeunlocked_success), JsonUtils.getEpisodeName(episodeNum));
                    subMessage = context.getString(R.string.go_play);
                    break;
                }
                // Any other product id leaves the title null, and the sub-message stays null
                // because no case set it.
                titleMessage = null;
                break;
        }

        String finalTitleMessage = titleMessage;
        String finalSubMessage = subMessage;
        // Runs for every product id, known or not. The id is logged, the wait indicator is
        // dismissed, END_PURCHASE_SUCCESS and refreshPurchases are broadcast, and the title and
        // sub-message are shown as toasts 0 and 1, either of which may be null.
        AnalyticsEventLogger.getInstance().logIAP(sku);
        MyApplication.getInstance().dismissWait();
        MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.END_PURCHASE_SUCCESS");
        MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.refreshPurchases");
        MyApplication.getInstance().showNotificationToast(finalTitleMessage, 0);
        MyApplication.getInstance().showNotificationToast(finalSubMessage, 1);
    }
}
