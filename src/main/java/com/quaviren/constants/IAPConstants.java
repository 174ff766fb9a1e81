/*
 * Gathers in-app purchase product IDs as final strings, along with item counts tied to purchases,
 * gifts and rewards. The SKU strings cannot change. Most counts are public mutable ints, so
 * callers can change the sizes of grants at runtime. The hint, undo, freebies and reward counts
 * are final and fixed.
 */
package com.quaviren.constants;

public class IAPConstants {
    /**
     * The reserved static test product ID of Google Play Billing, for which the store returns a
     * successful purchase without a real charge.
     */
    public static final String ITEM_TEST_SKU =  "android.test.purchased";

    public static final String SKU_NOADS = "no_ads";
    public static final String SKU_LIFE30 = "life30";
    public static final String SKU_CONTINUM = "continum";
    public static final String SKU_BUTTERFLY = "butterfly";
    public static final String SKU_NEO = "lifeneo";
    public static final String SKU_EPISODE2 = "episode2";
    public static final String SKU_EPISODE5 = "episode5";
    public static final String SKU_EPISODE8 = "episode8";
    public static final String SKU_SHAPESHIFTER = "shapeshifter";
    public static final String SKU_SPACEBDENDER = "spacebender";
    public static final String SKU_HINT = "hints";
    public static final String SKU_LIFE5 = "life5";
    public static final String SKU_SWAP = "swaps";
    public static final String SKU_MOVES = "moves";
    public static final String SKU_UNDO = "undos";
    public static final String SKU_FROZEN = "frozen";
    public static final String SKU_EPISODE4 = "episode4";
    public static final String SKU_SWAPMOVESCOMBO = "swapmoves";
    public static final String SKU_STONE = "stone";
    public static final String SKU_CAT = "cat";
    public static final String SKU_EPISODE7 = "episode7";
    public static final String SKU_EPISODE3 = "episode3";
    public static final String SKU_RINGR = "ringb";
    public static final String SKU_RINGD = "ringc";
    public static final String SKU_RINGF = "ringa";
    public static final String SKU_FUEL = "fuel";
    public static final String SKU_RINGC = "ringd";
    public static final String SKU_DOG = "dog";
    public static final String SKU_EPISODE6 = "episode6";
    public static final String SKU_RABBIT = "rabbit";
    public static final String SKU_RHINO = "shark";
    public static final String SKU_DYNAMITE = "dynamite";
    public static final String SKU_ROCKET = "rocket";
    /**
     * Has no initialiser, so it starts as false.
     */
    public static boolean debugPurchase;

    /**
     * Moves packs grant 8 and hint and undo packs 9, while every other pack count is 3.
     */
    public static int PurchaseMovesCount = 8;
    public static final int PurchaseHintCount = 9;
    public static int PurchaseSwapCount = 3;
    public static int PurchaseComboSwapCount = 3;
    public static int PurchaseComboMovesCount = 3;
    public static final int PurchaseUNDOCount = 9;
    public static int PurchaseDynamiteCount = 3;
    public static int PurchaseRingR = 3;
    public static int PurchaseRingF = 3;
    public static int PurchaseRingD = 3;
    public static int PurchaseTransformerCount = 3;
    public static int PurchaseRhinoCount = 3;
    public static int PurchaseRocketCount = 3;
    public static int PurchaseSpaceBenderCount = 3;
    public static int PurchaseShapeShifterCount = 3;


    /**
     * Request code for asking for the contacts permission. Android passes the same int back with
     * the permission result, so it must differ from the activity's other request codes.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 23;
    public static final String kFreebies = "com.quaviren.tonydumdum.freebies";

    /**
     * These gift amounts stay mutable, unlike the final FreebiesCount below them.
     */
    public static int freePower = 1;
    public static int giftDynamite = 2;
    public static int giftSwapPower = 2;
    public static final int FreebiesCount = 3;

    public static final int RewardUndoCount = 2;
    public static final int RewardHintCount = 2;
}
