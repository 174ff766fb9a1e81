/*
 * Holds gameplay tuning values: animation durations, achievement thresholds, booster type codes
 * and a default puzzle held as strings. Some durations are derived from those above them once,
 * when the class is initialised. Reassigning a base value later does not update the values built
 * from it.
 */
package com.quaviren.constants;

public class PlayConstants {
    /**
     * Integer division drops any remainder: FALL_DURATION is 350/5 = 70, ROTATE_DURATION is 70/5 =
     * 14, and BUTTERFLY_FLYINGSPEED is (int)(1000 * 1.3) = 1300.
     */
    public static int FALL_DURATION = 350/5;
    public static int ROTATE_DURATION = FALL_DURATION/5;
    public static int MESSAGE_DURATION = 250;
    public static int STARTING_DURATION = 1000;
    public static int BUTTERFLY_FLYINGSPEED = (int) (STARTING_DURATION*1.3);

    public static int GAMEOVER_SLIDE = 1000;
    public static int PLANET_TEXTSIZE = 500;
    public static float PLANET_ADJUSTED_SIZE = 0.0F;

    public static int ACHIVEMENT_10K = 10000;
    public static int ACHIVEMENT_16N = 16;
    public static int ACHIVEMENT_8N = 8;
    public static int ACHIVEMENT_7N = 7;

    public static int ACHIVEMENT_FIVER = 5;
    public static int ACHIVEMENT_ODD =1;

    /**
     * Booster codes run from 1 to 16 and none is 0, unlike the 0-based code groups in Constants.
     * This is a static nested class without a private constructor, so it can be instantiated.
     */
    public static class UnlockedBoosterType {
        public static final int UnlockedBoosterMoves = 1;
        public static final int UnlockedBoosterEpisode = 2;
        public static final int UnlockedBoosterSpaceShifter = 3;
        public static final int UnlockedBoosterSwap = 4;
        public static final int UnlockedBoosterStone = 5;
        public static final int UnlockedBoosterFrozen = 6;
        public static final int UnlockedBoosterContinum = 7;
        public static final int UnlockedBoosterLife = 8;
        public static final int UnlockedBoosterSpaceBender = 9;
        public static final int UnlockedBoosterRingF = 10;
        public static final int UnlockedBoosterRingR = 11;
        public static final int UnlockedBoosterRingD = 12;
        public static final int UnlockedBoosterRingC = 13;
        public static final int UnlockedBoosterMovesSwapCombo = 14;
        public static final int UnlockedBoosterShark = 15;
        public static final int UnlockedBoosterRocket = 16;
    }

    /**
     * PRESET, DISPLAY and SPECIAL each hold six space-separated groups of five characters. The
     * moves, swaps and count values below them are numbers kept as text, so using them as numbers
     * requires parsing.
     */
    public static String PRESET =    "00000 00000 00001 00001 00011 00111";
    public static String DISPLAY =   "11111 11111 11111 11111 11111 11111";
    public static String SPECIAL =   "11111 11111 1111M 11111 11111 11111";
    public static String SOLUTION =  "0 0 7 1111111";
    public static String MOVES = "20";
    public static String SWAPS = "5";
    public static String STEPCOUNT = "40";
    public static String CHIPDROP = "8";
    public static String MYTYPE = "3";
    /**
     * Type codes are digit strings from 0 to 9, so they must be compared with equals, not ==.
     */
    public static String GhostPlanet = "0";
    public static String NormalPlanet = "1";
    public static String ColorlessPlanet = "2";
    public static String StonePlanet = "3";
    public static String Frozen = "4";
    public static String Riddler = "5";
    public static String RiddlerColorless = "6";
    public static String RidllerStoner = "7";
    public static String RiddlerFrozen = "8";
    public static String Sequence = "9";

}
