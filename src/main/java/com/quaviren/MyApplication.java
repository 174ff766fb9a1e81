/*
 * Holds app-wide state as a singleton reached through getInstance(): at startup it opens the
 * greenDAO session, loads shared preferences, applies the stored no-ads flag and prepares the
 * sound manager. Life and reward countdowns run on two StopWatch fields. prapareForBG saves their
 * start times to preferences and stops them, and prepareForFG replays the time spent away, credits
 * earned lives and restarts the watches with the leftover time. Changes are announced through
 * in-process local broadcasts, which sendBroadcast(Intent) is overridden to use. It also holds
 * preference helpers, saved-game JSON, ad gating, wait dialogs, screen scaling and a blocking
 * connectivity check.
 */
package com.quaviren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.gson.Gson;
import com.qwerjk.better_text.MagicTextView;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.ConfigurationConst;
import com.quaviren.constants.Constants;
import com.quaviren.entities.DaoMaster;
import com.quaviren.entities.DaoSession;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.AdMobManager;
import com.quaviren.managers.CacheManager;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.SoundManager;
import com.quaviren.models.MatrixState;
import com.quaviren.utility.AnimationHelper;
import com.quaviren.utility.StopWatch;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.greendao.database.Database;

public class MyApplication extends MultiDexApplication {

    private static MyApplication instance;
    public boolean loggedout = true;
    public boolean loggedOut;

    /**
     * True between a prapareForBG call and the next prepareForFG call.
     */
    public boolean _inBackground = false;

    private boolean DEBUG = false;
    private boolean DEBUGAD = false;

    public ProgressDialog myPd;
    private SweetAlertDialog waitDialog;
    public SuperActivityToast myToast;
    private ProgressBar pb;

    private boolean mPaidUserRegistered = false;
    private boolean mPaidUser = false;

    public Point SCREENSIZE = null;
    public double[] ADJUSTSIZE = null;

    public boolean mNO_ADS = false;

    public boolean isPaidAPP1 = false;

    /**
     * Assigned in onCreate, and every preference, saved-game and ad-flag helper reads it, so none
     * of them may run before onCreate.
     */
    public SharedPreferences preferences;

    public int playCounter = 0;
    public int blockHeight;
    public int blockWidth;
    private Context mContext;
    private DaoSession daoSession;
    private String layoutSize;

    /**
     * The instance is set in the constructor rather than onCreate, so getInstance() already
     * returns this object while onCreate and the helpers it calls are running.
     */
    public MyApplication(){
        instance = this;
    }

    public void setCurrentPlayer(Player currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    private Player currentPlayer;

    public static MyApplication getInstance(){
        return instance;
    }


    /**
     * Callback used by showAnimatedMessage, which invokes it with no arguments once the scale
     * animation ends.
     */
    public interface CompletionHandler{
        void execute(Object... params);
    }

    @Override
    public void onCreate(){

        super.onCreate();
        mContext = getApplicationContext();
        PlayGamesSdk.initialize(this);

        // Must come after mContext is assigned, since setupDB opens the database through
        // getAppContext().
        setupDB();

        preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);

        //load the cache
        CacheManager.getInstance();

        // preferences must already be assigned because checkAdsSetting reads it. mPaidUser is
        // still false here because only setPaidUser sets it, so the stored no-ads flag is what
        // decides.
        if (checkAdsSetting() || mPaidUser) {
            STOPADS();
        }

        AnimalConfig.getInstance();

        // Creating the sound manager here caches it in the soundManager field, so later
        // getSoundManager calls reuse it.
        SoundManager soundManager = getSoundManager();
    }

    public boolean isTest(){
        return DEBUG;
    }

    /*
     * check paided user
     *
     */
    public void paidUserREgistered(){
        mPaidUserRegistered = true;
    }

    public boolean isPaidUserRegistered(){
        return mPaidUserRegistered;
    }

    public boolean isPaidUser(){
        return mPaidUser;
    }

    public void setPaidUser(){
        mPaidUser = true;
    }


    /**
     * commit() writes to disk synchronously before returning, so the value is persisted even if
     * the process ends right afterwards.
     */
    public void savePreferenceBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void savePreferenceInteger(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void savePreferenceLong(String key, Long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setLayoutSize(String size){
        layoutSize = size;
    }

    public String getLayoutSize(){
        return layoutSize;
    }

    /**
     * Returns 0 whenever the key is absent, whatever defaultvalue says. The default is passed to
     * getInt only when the key exists, so getInt never falls back to it.
     */
    public int checkPreferenceInteger(String key, int defaultvalue) {

        boolean saved = preferences.contains(key);
        int result = preferences.getInt(key, defaultvalue);
        if (!saved) {
            result = 0;
        }
        return result;
    }

    /**
     * Same rule as checkPreferenceInteger: a missing key yields 0, which checkAndStartNextLife and
     * checkAndStartReward read as "nothing saved".
     */
    public long checkPreferenceLong(String key, long defaultvalue) {
        boolean saved = preferences.contains(key);
        long result = preferences.getLong(key, defaultvalue);
        if (!saved) {
            result = 0;
        }
        return result;
    }


    /**
     * Credits the lives earned while the app was away, and does nothing when SessionHelper.isNeo()
     * is true. The elapsed milliseconds are divided by the interval in milliseconds to count whole
     * intervals, and the remainder is kept for the next watch. For example, with a 300-second
     * interval and 700000 ms elapsed, result is 2 and mod is 100000.
     */
    private void checkTimeForNextLife(long elapseTime) {
        if (!SessionHelper.isNeo()) {
            int result = (((int) elapseTime) / (Constants.LIFE_REFRESH_INTERVAL * 1000));

            // set next watch
            long mod = elapseTime - result * Constants.LIFE_REFRESH_INTERVAL * 1000;
            if (result > 0) {
                // Caps the credit so lives never exceed MAXLIFES: with 4 lives and a maximum of 5,
                // two earned lives become 1.
                result = SessionHelper.getMyLives() + result > Constants.MAXLIFES ? Constants.MAXLIFES - SessionHelper.getMyLives() : result;
                DBHelper.addLifeNum(false, result);

                getInstance().sendBroadcast("com.quaviren.tonydumdum.AddLifeNotification");
                getInstance().sendBroadcast("com.quaviren.tonydumdum.refreshLife");

                // At full lives no countdown is needed, so the watch is dropped and the UI is told
                // to hide the timer.
                if (SessionHelper.getMyLives() == Constants.MAXLIFES && nextLifeWatch != null) {
                    stopNextLifeTimer();
                    getInstance().sendBroadcast("com.quaviren.tonydumdum.hideLifeTimer");
                }
            }


            // While lives are still below the maximum, the watch is restarted with the leftover
            // mod already counted, so the next life needs only the rest of an interval.
            if (SessionHelper.getMyLives() < Constants.MAXLIFES) {
                if (nextLifeWatch == null) {
                    nextLifeWatch = new StopWatch(0);
                }
                // start new timer
                nextLifeWatch.restartTimer(true, mod);
            }
        }
    }

    /**
     * Same interval arithmetic as checkTimeForNextLife, applied to rewards. A single RewardTime
     * broadcast is sent however many intervals passed, and the watch always restarts with the
     * remainder.
     */
    private void checkTimeForReward(long elapseTime) {
        int result = (((int) elapseTime) / (Constants.REWARD_REFRESH_INTERVAL * 1000));

        // set next watch
        long mod = elapseTime - result * Constants.REWARD_REFRESH_INTERVAL * 1000;
        if (result > 0) {
            getInstance().sendBroadcast("com.quaviren.tonydumdum.RewardTime");
        }
        if (nextRewardWatch == null) {
            nextRewardWatch = new StopWatch(1);
        }
        nextRewardWatch.restartTimer(true, mod);
    }

    /**
     * A positive stored value is the life watch's start time saved by saveLifeTimeBeforeBG. The
     * time since then is replayed and the key is removed so it cannot be replayed twice. With
     * nothing stored (0), a fresh watch is started if none exists.
     */
    public void checkAndStartNextLife() {
        long timeBeforeNextlife = checkPreferenceLong("nextLife", 0);
        if (timeBeforeNextlife > 0) {
            Date now = new Date();
            long prevTime = timeBeforeNextlife;
            long elapse = now.getTime() - prevTime;
            checkTimeForNextLife(elapse);
            removePreference("nextLife");
        } else {
            startNextLifeTimer();
        }
    }

    /**
     * Reward counterpart of checkAndStartNextLife, using the key saved by saveRewardTimeBeforeBG.
     */
    public void checkAndStartReward() {
        long timeBeforeReward = checkPreferenceLong("com.quaviren.tonydumdum.kRewardTime", 0);
        if (timeBeforeReward > 0) {
            Date now = new Date();
            long prevTime = timeBeforeReward;
            long elapse = now.getTime() - prevTime;
            checkTimeForReward(elapse);
            removePreference("com.quaviren.tonydumdum.kRewardTime");
        } else {
            startRewardTimer();
        }
    }

    private TimerTask rewardTimerTask;
    private Timer nextRewardAd;
    /**
     * Each watch field is non-null only while its countdown runs; the stop methods reset it to
     * null.
     */
    public StopWatch nextRewardWatch;
    public StopWatch nextLifeWatch;
    public long timeToNextLife = 0;
    public long timeToReward = 0;

    /**
     * Creates and starts a watch only when none exists. To restart from zero, callers first call
     * stopNextLifeTimer, which clears the field.
     */
    public void startNextLifeTimer() {

        if (nextLifeWatch == null) {
            nextLifeWatch = new StopWatch(0);
            nextLifeWatch.startTimer(true);
        }
    }

    /**
     * Same create-only-if-absent rule as startNextLifeTimer.
     */
    public void startRewardTimer() {
        if (nextRewardWatch == null) {
            nextRewardWatch = new StopWatch(1);
            nextRewardWatch.startTimer(true);
        }
    }

    /**
     * Read-modify-write of the stored coin count. A negative adjust deducts coins, and a missing
     * key counts as 0.
     */
    public void adjustCredit(Integer adjust) {
        int result = getInstance().checkPreferenceInteger("com.quaviren.tonydumdum.CreditCoins", 0);
        result += adjust;
        getInstance().savePreferenceInteger("com.quaviren.tonydumdum.CreditCoins", result);
    }

    public Integer getCreditCounts() {
        return getInstance().checkPreferenceInteger("com.quaviren.tonydumdum.CreditCoins", 0);
    }

    /**
     * Setting the field to null is what lets startNextLifeTimer create a new watch afterwards.
     */
    public void stopNextLifeTimer() {
        if (nextLifeWatch == null)
            return;
        nextLifeWatch.stopTimer();
        nextLifeWatch = null;
    }

    public void stopRewardTimer() {
        if (nextRewardWatch == null)
            return;
        nextRewardWatch.stopTimer();
        nextRewardWatch = null;
    }


    /**
     * Both save methods read their watch's startTime. The reward watch must therefore have been
     * started before this call, and so must the life watch whenever lives are below MAXLIFES.
     */
    public void prapareForBG() {
        _inBackground = true;

        saveRewardTimeBeforeBG();

        if (!SessionHelper.isNeo()) {
            saveLifeTimeBeforeBG();
        }
    }

    /**
     * The reward is replayed before lives, and life handling is skipped for isNeo sessions,
     * matching prapareForBG.
     */
    public void prepareForFG() {
        _inBackground = false;

        checkAndStartReward();

        if (!SessionHelper.isNeo()) {
            checkAndStartNextLife();
        }

    }

    /**
     * At full lives nothing is stored, so on return checkAndStartNextLife starts a fresh watch
     * instead of replaying time.
     */
    public void saveLifeTimeBeforeBG() {
        //Save when the next life timer started

        if (SessionHelper.getMyLives() < Constants.MAXLIFES) {
            savePreferenceLong("nextLife", nextLifeWatch.startTime);
        }
        stopNextLifeTimer();
    }

    public void saveRewardTimeBeforeBG() {
        //Save when the next reward timer started
        savePreferenceLong("com.quaviren.tonydumdum.kRewardTime", nextRewardWatch.startTime);
        stopRewardTimer();
    }

    /**
     * Once the elapsed value exceeds REWARD_REFRESH_INTERVAL - 1 (it reaches the interval, for
     * whole-number values), the watch is restarted from zero and RewardTime is broadcast. The
     * elapsed value stays in timeToReward.
     */
    public void timerNextReward() {

        if (nextRewardWatch == null) {
            startRewardTimer();
        }

        // time elapsed towards the next reward
        timeToReward = nextRewardWatch.getElapsedTime();

        if (timeToReward > Constants.REWARD_REFRESH_INTERVAL - 1) {
            stopRewardTimer();
            startRewardTimer();

            getInstance().sendBroadcast("com.quaviren.tonydumdum.RewardTime");
        }
    }

    /**
     * At full lives this stops the watch, hides the timer and reports 0. Otherwise it records the
     * elapsed value in timeToNextLife. Once that value reaches LIFE_REFRESH_INTERVAL, it adds one
     * life and restarts the watch from zero.
     */
    public void timerNextLife() {

        if (SessionHelper.getMyLives() >= Constants.MAXLIFES) {
            stopNextLifeTimer();
            getInstance().sendBroadcast("com.quaviren.tonydumdum.hideLifeTimer");
            timeToNextLife = 0;
            return;
        }

        if (nextLifeWatch == null) {
            startNextLifeTimer();
        }

        // time elapsed towards the next life
        timeToNextLife = nextLifeWatch.getElapsedTime();

        if (timeToNextLife > Constants.LIFE_REFRESH_INTERVAL - 1) {
            if (SessionHelper.getMyLives() < Constants.MAXLIFES) {
                DBHelper.addLife(false);
                getInstance().sendBroadcast("com.quaviren.tonydumdum.AddLifeNotification");

                if (SessionHelper.getMyLives() == Constants.MAXLIFES) {
                    nextLifeWatch.stopTimer();
                    getInstance().sendBroadcast("com.quaviren.tonydumdum.hideLifeTimer");
                }
            } else {
                nextLifeWatch.stopTimer();
                getInstance().sendBroadcast("com.quaviren.tonydumdum.hideLifeTimer");
            }
            // The stop must come before the start because startNextLifeTimer only creates a watch
            // when the field is null. A new watch starts here even after full lives are reached;
            // the next call then finds full lives and stops it.
            stopNextLifeTimer();
            startNextLifeTimer();
        }

        // Sent on every call below the maximum, so listeners can redraw the countdown from
        // timeToNextLife.
        getInstance().sendBroadcast("com.quaviren.tonydumdum.TimeToNextLife");
    }

    public void removePreference(String key) {
        if (preferences.contains(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Returns false for a missing key, regardless of defaultvalue.
     */
    public boolean checkPreference(String key, boolean defaultvalue) {
        boolean result = false;
        boolean saved = false;
        saved = preferences.contains(key);
        result = preferences.getBoolean(key, defaultvalue);
        if (!saved) {
            result = false;
        }
        return result;
    }

    /**
     * Parses the JSON stored by SaveGame back into a MatrixState. A missing key, a null string or
     * any parse exception gives null.
     */
    public MatrixState getSavedGame() {
        MatrixState result = null;
        SharedPreferences preferences = getInstance().preferences;
        String json;
        boolean saved;
        try {
            saved = preferences.contains("com.quaviren.tonydumdum.savedgame");
            json = preferences.getString("com.quaviren.tonydumdum.savedgame", null);
            if (saved && json != null) {
                Gson gson = new Gson();
                result = gson.fromJson(json, MatrixState.class);
            }
        } catch (Exception e) {

        }
        return result;
    }

    public void ClearGame() {
        SharedPreferences.Editor editor = getInstance().preferences.edit();
        editor.remove("com.quaviren.tonydumdum.savedgame");
        editor.commit();
    }

    /**
     * A null state is ignored, which leaves any earlier save in place.
     */
    public void SaveGame(MatrixState state) {
        Gson gson = new Gson();
        if (state != null) {
            String json = gson.toJson(state);
            SharedPreferences.Editor editor = getInstance().preferences.edit();
            editor.putString("com.quaviren.tonydumdum.savedgame", json);
            editor.commit();
        }
    }

    /**
     * True only if the flag has been stored and is true. Any exception while reading it yields
     * false.
     */
    public boolean checkAdsSetting() {
        boolean result = false;
        SharedPreferences preferences = getInstance().preferences;
        boolean saved;
        try {
            saved = preferences.contains("com.quaviren.tonydumdum.noads");
            boolean noads = preferences.getBoolean("com.quaviren.tonydumdum.noads", false);
            if (saved) {
                result = noads ? true : false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Persists the flag, so on later launches checkAdsSetting returns true and onCreate calls this
     * method again.
     */
    public void STOPADS() {
        mNO_ADS = true;

        SharedPreferences.Editor editor = getInstance().preferences.edit();
        editor.putBoolean("com.quaviren.tonydumdum.noads", true);
        editor.commit();
    }

    public boolean NOADS() {
        return mNO_ADS;
    }

    public void makeWait(Context context, String title) {
        if (waitDialog == null) {
            waitDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            waitDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            waitDialog.setCancelable(false);
            waitDialog.setTitleText(title);
            waitDialog.show();
            waitDialog.dismiss();
        }
    }

    public void setWaitPD(SuperActivityToast pd) {
        myToast = pd;
    }

    public void disissPD() {
        if (myToast != null) {
            myToast.dismiss();
        }
    }

    /**
     * Each call builds a new dialog and replaces the reference, so dismissWait closes only the
     * most recent one.
     */
    public void showWait(Context context, String title) {
        waitDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        waitDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        waitDialog.setCancelable(false);
        waitDialog.setTitleText(title);
        waitDialog.show();
    }


    /**
     * Only a value of 1 selects the long duration; any other value gives the short one.
     */
    public void showNotificationToast(String msg, int diation) {
        int duration = Toast.LENGTH_SHORT;

        if (diation == 1) {
            duration = Toast.LENGTH_LONG;
        }
        Toast toast = Toast.makeText(getApplicationContext(), msg, duration);
        toast.show();
    }

    public void dismissWait() {
        if (waitDialog != null)
            waitDialog.dismiss();
    }

    /**
     * Adds a MagicTextView across the screen width, 400 px high on xlarge screens and 200 px
     * otherwise. It grows the view from 5% to full size over 700 ms, then fades it and runs
     * completion.
     */
    public void showAnimatedMessage(final ViewGroup rootView, String message, int color, final CompletionHandler completion ){

        int adjHeight = getInstance().getSizeName().equals("xlarge") ? 400 : 200;

        final MagicTextView view = new MagicTextView(this);
        FrameLayout.LayoutParams rlparams = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, adjHeight );

        // Centres the label vertically using the root's measured height, so rootView must already
        // be laid out. If the measured height is 0, the label sits half its own height above the
        // top.
        rlparams.topMargin = rootView.getMeasuredHeight()/2 - adjHeight/2;
        rlparams.leftMargin = 0;
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setLayoutParams(rlparams);

        view.setText(message);
        view.addInnerShadow(0f, -1f, 0f, 0xffffffff);
        view.addOuterShadow(0f, -1f, 0f, 0xffffffff);

        //illuminate text
        view.setStroke(2, Color.WHITE);

        int textSize = getInstance().getSizeName().equals("xlarge") ? 72 : 36;
        // The compound assignment truncates to int: 36 with a ratio of 1.5 gives 54, and with a
        // ratio of 0.9 gives 32.
        textSize *= getInstance().HEIGHT_RATIO();

        rootView.addView(view);

        view.setTextSize(textSize);
        view.setTextColor(color);
        view.setTypeface(FontManager.getDimboFont());

        final Long textScale = 700L;

        // With no pivot arguments, the scale is anchored at the view's top-left corner.
        ScaleAnimation textScaleAnimation = new ScaleAnimation(.05f, 1f, .05f, 1f);

        textScaleAnimation.setDuration(textScale);

        textScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The hardware layer lasts only as long as the animation and is released in
                // onAnimationEnd.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);

                AnimationHelper.fadeSlowly(view);

                if(completion!=null){
                    completion.execute();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(textScaleAnimation);

        textScaleAnimation.start();


    }

    public void LoadADS(Activity activity) {
        AdMobManager.getInstance().loadAD(activity);
    }

    /**
     * Sets the "showAD" session attribute only when canShowAd allows ads.
     */
    public void addADS2Session() {
        if (getInstance().canShowAd() == false) {
            return;
        }
        SessionHelper.setAttribute("YES", "showAD");
    }

    /**
     * DEBUGAD forces ads on. Otherwise both the stored no-ads flag and SessionHelper.IamAdfree()
     * must be false.
     */
    public boolean canShowAd() {
        if (DEBUGAD) {
            return true;
        } else {
            return (getInstance().NOADS() == false && SessionHelper.IamAdfree() == false) ? true : false;
        }
    }

    public boolean showChosenADS(Activity activity) {
        return showChosenADS(activity, 0);
    }

    /**
     * Dispatches on Constants.whichAds. Only "ADMOBS" can show an interstitial, so any other value
     * returns false.
     */
    public boolean showChosenADS(Activity activity, int round) {
        boolean isADSShown = false;

        if (Constants.whichAds.equals("ADMOBS")) {
            isADSShown = (AdMobManager.getInstance().showInterstitialAd(activity, round)) ? true : false;
        } else if (Constants.whichAds.equals("YODO")) {
            // no interstitial is shown for this provider
        }
        return isADSShown;
    }


    /**
     * greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises, so
     * stored rows do not survive a schema change.
     */
    private void setupDB() {
        DaoMaster.DevOpenHelper wdb = new DaoMaster.DevOpenHelper(getAppContext(), "ServerWzodb");

        Database db = wdb.getWritableDb();

        DaoMaster mDaoMaster = new DaoMaster(db);
        daoSession = mDaoMaster.newSession();

    }

    public static final boolean ENCRYPTED = false;

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public Context getAppContext() {
        return mContext;
    }

    /**
     * Converts the display size to density-independent units once and caches it. A 1080×1920
     * display with density 3 gives 360×640.
     */
    public double[] adjSize() {
        if (ADJUSTSIZE == null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            float density = metrics.density;

            double tempW = (double) width / metrics.density;
            double tempH = (double) height / metrics.density;

            ADJUSTSIZE = new double[2];
            ADJUSTSIZE[0] = tempW;
            ADJUSTSIZE[1] = tempH;
        }


        return ADJUSTSIZE;
    }

    /**
     * Ratio of the dp height to ConfigurationConst.STD_HEIGHT. For example, 640 dp against a
     * standard of 480 gives about 1.33.
     */
    public double HEIGHT_RATIO() {
        double[] size = adjSize();
        double height = size[1];
        height /= ConfigurationConst.STD_HEIGHT;
        return height;
    }

    public double WIDTH_RATIO() {
        double width = adjSize()[0];
        width /= ConfigurationConst.STD_WIDTH;
        return width;
    }

    /**
     * Masks the size bits of screenLayout. The value 4 is the framework's xlarge size, and
     * anything outside the four sizes gives "undefined".
     */
    public String getSizeName() {

        String name = "undefined";

        Configuration config = mContext.getResources().getConfiguration();
        int screenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);


        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                name = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                name = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                name = "small";
                break;
            case 4:
                name = "xlarge";
                break;
            default:
                name = "undefined";
        }

        return name;
    }

    /**
     * Returns the raw masked value: 1 to 4 for small through xlarge, or 0 when the size is
     * undefined.
     */
    public int getSizeNumber() {

        int screenSize = 0;

        Configuration config = mContext.getResources().getConfiguration();
        screenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        return screenSize;
    }

    private SoundManager soundManager;

    public SoundManager getSoundManager(){
        if(soundManager==null){
            soundManager = new SoundManager(this);
        }
        return soundManager;
    }

    /**
     * Overrides Context.sendBroadcast, so every Intent sent through the application goes to
     * LocalBroadcastManager. It reaches only receivers registered in this process, such as those
     * added by registerBroadcast.
     */
    @Override
    public void sendBroadcast(Intent broadCast){
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadCast);
    }

    /**
     * Delivers to the registered receivers before returning, instead of posting to the main thread
     * as sendBroadcast does.
     */
    public void sendBroadcastSync(String broadCast){
        Intent i = new Intent(broadCast);
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(i);
    }

    public void sendBroadcast(String broadCast){
        Intent i = new Intent(broadCast);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }

    /**
     * Passes the SKU to receivers as the "sku" extra.
     */
    public void sendBroadcastSKU(String broadcast, String sku){
        Intent i = new Intent(broadcast);
        i.putExtra("sku", sku);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }

    public void registerBroadcast(BroadcastReceiver receiver, String filter){
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter(filter));
    }

    public void unRegisterBraodcast(BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    public boolean checkReachability(){
        return true;
    }

    public void isRegisterBroadcast(BroadcastReceiver receiver, String filter){
    }

    /**
     * The network-state check runs first and short-circuits, so the HTTP probe is made only when
     * an active network exists.
     */
    public boolean checkReachabilityWithTimeout(int timeOut){
        return isReachable() && connectedToNetwork(timeOut);
    }

    /**
     * Probe task that connects with the given timeout in milliseconds. It counts as connected only
     * when the response code is 200, and any exception yields false.
     */
    class checkConnection extends AsyncTask<Integer, Void, Boolean> {
        private Exception exception;

        @Override
        protected Boolean doInBackground(Integer... urls) {
            boolean connected = false;
            try {
                int timeOut = (int) urls[0];
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(timeOut);
                urlc.connect();
                connected = (urlc.getResponseCode() == 200);
            } catch (Exception e) {
                exception = e;
            }
            return connected;
        }
        protected void onPostExecute(boolean result) {
        }
    }




    public boolean isReachable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Runs the probe and blocks on get() until it finishes, so calling this on the main thread
     * stalls the main thread until the request completes. An interruption or execution error
     * returns false.
     */
    public boolean connectedToNetwork(int timeOut) {
        AsyncTask<Integer, Void, Boolean> result = null;
        try {
            result = new checkConnection().execute(timeOut);
            return result.get();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Pixel size of the default display, fetched once and cached in SCREENSIZE.
     */
    public Point ScreenSize() {
        if (SCREENSIZE == null) {
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            SCREENSIZE = new Point();
            display.getSize(SCREENSIZE);
        }

        return SCREENSIZE;
    }

    /**
     * -1 marks the ratio as not yet computed; findADjRatio stores a non-negative value and returns
     * it from then on.
     */
    private float ADJRatio = -1;

    public int screenDPI(){

        if(metrics== null){
            metrics = new DisplayMetrics();
            WindowManager wmManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wmManager.getDefaultDisplay().getMetrics(metrics);
        }

        return metrics.densityDpi;
    }

    /**
     * Compares the screen with a reference size chosen by densityDpi. The result is the long-side
     * ratio only when the short side is under 95% of the reference and the long side is smaller
     * still; every other case gives 1. For example, at 320 dpi a 600×1024 screen gives 600/720 ≈
     * 0.83 and 1024/1280 = 0.8, so the result is 0.8, while 720×1280 gives 1.
     */
    public float findADjRatio(){

        if(ADJRatio >=0){

        }else{

            //Ratio = current size / reference size for the screen density
            //if the short-side ratio is at least 0.95, use 1
            //otherwise take the smaller of the two ratios, or 1 if that reaches 0.95


            int sizeRatio = screenDPI();
            Point size = getInstance().ScreenSize();

            float w = size.x;
            float h = size.y;

            // hAdj is the long side, wAdj the short side
            float hAdj = size.x > size.y ? size.x : size.y;
            float wAdj = size.x > size.y ? size.y : size.x;

            float realWidth = 800;
            float realHeight = 480;

            switch (sizeRatio){
                case 240:                    realHeight = 800;                    realWidth  = 480;                    break;
                case 320:                    realHeight = 1280;                   realWidth  = 720;                    break;
                case 480:                    realHeight = 1920;                   realWidth  = 1080;                    break;
                case 560:                    realHeight = 2560;                   realWidth  = 1440;                    break;
                default: realHeight = 480;     realWidth  = 800;                   break;

            }

            float shortSideRatio = wAdj / realWidth;

            ADJRatio = shortSideRatio;

            if(shortSideRatio<.95){

                float longSideRatio = hAdj/realHeight;

                if(longSideRatio < shortSideRatio){
                    ADJRatio = longSideRatio;
                    if(ADJRatio >= .95f){ADJRatio = 1;}
                }else{ADJRatio = 1;}
            }else{
                ADJRatio = 1;
            }
        }

        return ADJRatio;

    }

    private DisplayMetrics metrics;



}
