/*
 * Holds app-wide settings as public static fields: groups of int codes in nested classes, unit and
 * scaling helpers, and numeric, path and key values. Most fields are not final, so any code can
 * reassign them and every reader sees the change. Initialising the class runs the field
 * initialisers in order, and one of them calls MyApplication.getInstance() to read the screen
 * size.
 */
package com.quaviren.constants;

import com.quaviren.MyApplication;

public class Constants {
    /**
     * Int codes for kinds of friend requests, numbered 0 to 5 in the order the comment below lists
     * them. This inner class may hold these static fields only because each is a compile-time
     * constant, and the private constructor keeps outside code from instantiating it.
     */
    public final class AskFriendsType {
        //life, episode, moves, power, invite,  swaps
        public static final int AskFriendsTypeLife = 0;
        public static final int AskFriendsTypeEpisode = 1;
        public static final int AskFriendsTypeMoves = 2;
        public static final int AskFriendsTypePower = 3;
        public final static int AskFriendsTypeInvite = 4;
        public final static int AskFriendsTypeSwaps = 5;

        private AskFriendsType() {}
    };
    public final class UnlockedItemType {
        public static final int UnlockedItemEpisode = 0;
        public static final int UnlockedItemPower = 1;

        private UnlockedItemType() {}
    }

    public final class NextGameOption {
        public final static int NextGameOptionSame = 0;
        public final static int NextGameOptionNew = 1;
        public final static int NextGameOptionLoss = 2;
        public final static int NextGameOptionEpisode = 3;
        public final static int NextGameOptionNewDirect = 4;
        public final static int NextGameOptionEpisodeComplete = 5;

        private NextGameOption() {}
    }

    public final class SDOObjectSyncStatus {
        public final static int SDOObjectSynced = 0;
        public final static int SDOObjectCreated = 1;
        public final static int SDOObjectDelete = 2;

        private SDOObjectSyncStatus() {}
    };

    /**
     * Multiplies by pi over 180 using the non-final M_PI below, so 180.0 gives M_PI and 90.0 gives
     * half of it. Reassigning M_PI changes both conversions.
     */
    public static double DEGREES_TO_RADIANS(double degrees) {
        return Constants.M_PI * degrees / 180.0;
    }

    public static double RADIANS_TO_DEGREES(double radians)
    {
        return radians * (180.0 / Constants.M_PI);
    }

    public static double M_PI = 3.14159265358979323846;

    /**
     * Scales a length by the height ratio and rounds down with Math.floor rather than truncating
     * toward zero. With the current ratio of 1.0, 12.7 gives 12 and -0.5 gives -1.
     */
    public static int F(double value)
    {
        return ((int)Math.floor(value * Constants.HEIGHT_RATIO()));
    }

    public static int W(double value)
    {
        return ((int)Math.floor(value * Constants.WIDTH_RATIO()));
    }

    /**
     * Both ratios are fixed at 1.0, so F and W now return only the floor of their input.
     */
    public static double HEIGHT_RATIO()
    {
        return 1.0;
    }

    public static double WIDTH_RATIO()
    {
        return 1.0;
    }

    public static void PLAY_SOUND_CLICK()
    {
        MyApplication.getInstance().getSoundManager().PLAY_SOUND_CLICK();
    }

    public static int butterflymilestone = 8;
    public static int LIFEFREE_LEVEL = 1;

    /**
     * Read once, when Constants is first initialised. A later change in screen size is not seen
     * unless these fields are reassigned.
     */
    public static int SCREENHEIGHT = MyApplication.getInstance().ScreenSize().y;
    public static int SCREENWIDTH = MyApplication.getInstance().ScreenSize().x;

    public static String level_list = "level11_Reboot2";
    public static int MAXADDNUMBER = 9;

    public static String HOST = "http://service.puzzleapp.example";
    public static String SECURE_HOST = "https://" + "service.puzzleapp.example";
    public static String UPLOAD_PATH = "uploads";
    public static String DUMMY_URL = "http://toastgen.example/GenerateToast?ReturnID=00000000-0000-0000-0000-000000000000";
    public static int HELPMOVESLIMIT = 9;
    public static int HELPSWAPSLIMIT = 3;
    public static int allowance = 2;
    public static int buttonWidth = 56;
    /**
     * Derived once at class initialisation: buttonHeight copies 56, and each block adds allowance,
     * giving 58 by 58. Reassigning buttonWidth or allowance later leaves these values unchanged.
     */
    public static int buttonHeight = buttonWidth;
    public static int blockWidth = (buttonWidth + allowance);
    public static int blockHeight = (buttonHeight + allowance);
    public static String sessME = "me";
    public static String sessLEVEL = "SelectedLevel";
    public static int MIDDLEPOPUPS = 3;
    public static String sessMEMBERSTATUS = "MEMBERSTATUS";
    public static String sessPOWERSTATUS = "POWERSTATUS";
    public static int MAXKAPUT = 35;
    public static String MYACTION = "myaction";
    public static int MAXLIFES = 5;
    public static int HELPSWAPS = 1;
    public static int HELPMOVES = 3;
    public static int FREEEPISODES = 1;
    /**
     * Each interval is written as 60 times a count, giving 180, 1200, 120 and, for the day check,
     * 3600.
     */
    public static int MATCH_REFRESH_INTERVAL = 60 * 3;
    public static int LIFE_REFRESH_INTERVAL = 60 * 20;
    public static int REWARD_REFRESH_INTERVAL = 60 * 2;
    public static int MAX_SEARCH = 20;
    public static int DAY_CHECK_INTERVAL = 60 * 60;
    public static String timeoutNotification = "com.sidbetter.numberflies:TimeoutNotification";
    public static String kMilestone8 = "com.quaviren.tonydumdum.Milestone8";
    public static String kUsername = "username";
    public static String whichAds = "ADMOBS";
    public static int FLY_2 = 1;
    public static String LOGIN_PATH = "/index.php/login/";
    public static String SERVICE_PATH = "/index.php/millions/";

    /**
     * Has the same value as SERVICE_PATH but is a separate field, so either can be reassigned
     * without changing the other.
     */
    public static String POST_PATH = "/index.php/millions/";

    public static double JPEG_SCALING_FACTOR = 0.3;
    public static String klastLoginUser = "lastLoginUser";
    public static String klastLoginType = "lastLoginType";

    public static String message_list = "messages_new_" + "RS";
    public static String HOST_IP = "10.0.20.118";
}
