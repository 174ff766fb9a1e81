/*
 * Holds credit amounts per item as public mutable ints, from 10 for one life to 100 for the rhino,
 * rocket and ring combo, plus two final key strings for the redeem notification and time.
 */
package com.quaviren.constants;

public class CreditConstants {
    public static int CreditDiamond = 50;
    public static int CreditFire = 50;
    public static int CreditRhino = 100;
    public static int CreditRocket = 100;
    public static int CreditRingCombo = 100;
    public static int CreditDynamite = 25;
    public static int CreditEpisode = 55;
    public static int CreditMoves = 30;
    public static int CreditSwaps = 45;
    public static int CreditLife = 10;
    public static int CreditRuby = 50;
    public static int CreditLife5 = 50;
    public static int CreditMovesSwaps = 75;
    public static final String kRedeemNotification = "com.quaviren.tonydumdum.kRedeemNotification";
    public static final String kRedeemTime = "com.quaviren.tonydumdum.kRewardTime";
}
