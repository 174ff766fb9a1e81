/*
 * Holds the string names and integer codes other classes use to start screens, tag popup fragments
 * and tell Play Games results apart. Controller names are joined to a package name and loaded as
 * classes, so a renamed activity must be renamed here too. MAINCCONTROLLER and EPISODECONTROLLER
 * hold the same value, so a comparison by name cannot tell them apart.
 */
package com.quaviren.constants;

/**
 * Names of the screens and popups, and the request codes of the Play Games screens.
 */
public class ActivityConstants {

    /**
     * Controller names: BaseUtility.startNextActivity loads the class named package + "." + name,
     * so each value is the simple name of an activity in com.quaviren.tonydumdum.
     */
    public static final String EPISODECONTROLLER = "EpisodeActivity";
    /**
     * Like EPISODECONTROLLER, this must match an activity's simple class name exactly, or no class
     * is found for it.
     */
    public static final String COLORGAMECONTROLLER = "ColorGameActivity";
    /**
     * The map is the main controller. startNextActivity starts it only from LoginActivity; from any
     * other screen the caller just finishes and the map already underneath shows again.
     */
    public static final String MAINCCONTROLLER = "EpisodeActivity";

    /**
     * Started as activities by ColorGameActivity when a game ends.
     */
    public static final String PopupWindowLevelComplete = "LevelCompleteActivity";
    /**
     * Unlike the fragment tags below, these two name activities, so they follow the same
     * simple-name rule as the controllers.
     */
    public static final String PopupWindowLevelFailed = "LevelFailedActivity";

    /**
     * Fragment tags. Each popup is added with its tag as the back-stack name too, so every value
     * must be unique.
     */
    public static final String PopupWindowAboutUs = "PopupWindowAboutUs";
    /**
     * A value shared by two popups would make a lookup by tag or by back-stack name find the wrong
     * one.
     */
    public static final String PopupWindowBattery = "PopupWindowBattery";
    public static final String PopupWindowChose = "PopupWindowChose";
    public static final String PopupWindowConsole = "PopupWindowConsole";
    public static final String PopupWindowDemo = "PopupWindowDemo";
    public static final String PopupWindowDemoStrip = "PopupWindowDemoStrip";
    public static final String PopupWindowEndGame = "PopupWindowEndGame";
    public static final String PopupWindowEpisodeComplete = "PopupWindowEpisodeComplete";
    public static final String PopupWindowFriendsMessage = "PopupWindowFriendsMessage";
    public static final String PopupWindowGoogle = "PopupWindowGoogle";
    public static final String PopupWindowGoogleLeaders = "PopupWindowGoogleLeaders";
    public static final String PopupWindowGothelp = "PopupWindowGothelp";
    public static final String PopupWindowHowto = "PopupWindowHowto";
    public static final String PopupWindowLeaders = "PopupWindowLeaders";
    public static final String PopupWindowMyBest = "PopupWindowMyBest";
    public static final String PopupWindowNextLevel = "PopupWindowNextLevel";
    public static final String PopupWindowOutOfLives = "PopupWindowOutOfLives";
    public static final String PopupWindowOutOfMoves = "PopupWindowOutOfMoves";
    public static final String PopupWindowPurchase = "PopupWindowPurchase";
    public static final String PopupWindowSettings = "PopupWindowSettings";
    public static final String PopupWindowUnlockEpisode = "PopupWindowUnlockEpisode";

    /**
     * Request codes of the achievements and leaderboard screens. The first two are the codes
     * GoogleManager starts those screens with, so BaseActivity recognises its results too.
     */
    public static final int REQUEST_ACHIEVEMENTS = 9006;
    /**
     * These codes must differ from each other and from any other request code the activities use,
     * since the result handler tells the screens apart by the code alone.
     */
    public static final int RC_LEADERBOARDLEVEL_UI = 9008;
    public static final int RC_LEADERBOARDSCORE_UI = 9009;
}
