/*
 * Grants the in-game rewards for one product id straight into the local database, without any
 * billing call. Episode ids unlock their episode, single packs add their IAPConstants count to the
 * matching power, and combo packs split into several fixed additions. Every failure, including a
 * null id, is caught and dropped, so callers get no signal when nothing was granted.
 */
package com.quaviren.helpers;

import com.quaviren.MyApplication;
import com.quaviren.constants.IAPConstants;
import com.quaviren.entities.DaoSession;
import com.quaviren.utility.IAPUtils;

public class RedeemHelper {

    public static void redeemCredits(String sku) {
        try {

            final DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            // The episode prefix check runs before the switch, so any id starting with "episode"
            // never reaches the cases below.
            if (sku.startsWith("episode")) {
                int episodeNum = IAPUtils.fromPurchase2Episode(sku);
                // The locked-item entry, with 0 as its first argument, is unlocked before the
                // episode record itself.
                DBHelper.unlockLockedItem(daoSession, 0, episodeNum);
                DBHelper.unlockEpisode(daoSession, episodeNum);
            }else {
                switch (sku) {
                    case "ringa":
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseRingF, true);
                        break;
                    case "ringb":
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseRingR, true);
                        break;
                    case "ringc":
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseRingD, true);
                        break;
                    case "ringd":
                        // The ring combo expands to 2 of ringc plus 3 each of ringa and ringb;
                        // nothing is counted under ringd itself.
                        DBHelper.addPower(daoSession, "ringc", 2, true);

                        DBHelper.addPower(daoSession, "ringa", 3, true);
                        DBHelper.addPower(daoSession, "ringb", 3, true);
                        break;
                    case "life5":
                        // Lives go through addLifeNum, which takes no session, instead of
                        // addPower.
                        DBHelper.addLifeNum(true, 5);
                        break;
                    case "moves":
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseMovesCount, true);
                        break;
                    case "swaps":
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseSwapCount, true);
                        break;
                    case "swapmoves":
                        // Adds 5 moves and 2 swaps under their own keys.
                        DBHelper.addPower(daoSession, "moves", 5, true);

                        DBHelper.addPower(daoSession, "swaps", 2, true);
                        break;
                    case "rocket":
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseRocketCount, true);
                        break;
                    case "shark":
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseRhinoCount, true);
                        break;
                    case "dynamite":
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseDynamiteCount, true);
                        DBHelper.addPower(daoSession, sku, IAPConstants.PurchaseComboMovesCount, true);
                        break;
                    // Unlisted ids grant nothing and raise no error.
                    default:
                        break;
                }
            }
        }catch (Exception e){

        }

    }
}
