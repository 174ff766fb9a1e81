/*
 * Shows the end-of-level screen and decides where the player goes next. onCreate reads the game
 * result map from the session, or from the saved state after recreation, then shows the score,
 * level and episode background and reveals stars one at a time up to the earned rating. A button
 * tap goes through closeMe, which may first show an ad. When the ad closes, an AD_CLOSED broadcast
 * returns through AD_dismissed to closeAfterAd, moveOut, ShowColorGameOptions and nextOption,
 * which picks the next activity or popup. Several flags (closingStarted, _closingStarted,
 * isWindowPopped, _windowPopped) block double taps and overlapping popups, and poppedWindowClosed
 * clears three of them.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sbstrm.appirater.Appirater;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.entities.EpisodeStat;
import com.quaviren.entities.UnlockStat;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.ServerRequestHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LevelCompleteActivity extends BaseActivity {

    private static final int RC_LEADERBOARDSCORE_UI = 9026;
    private static final int RC_LEADERBOARD_UI = 9025;
    private Button btnClose;
    private ImageView star1, star2, star3;
    private ImageView WellDoneImage;
    private Button btnRetry;
    private ImageView nonBeerWellDone;
    private ImageView imgMascot;
    private Button btnNext;
    /**
     * Game result handed over by the game screen; the keys read here are score, result, stars,
     * myLevel, episode and butterflies. It is written back in onSaveInstanceState so a recreated
     * activity can still find it.
     */
    private HashMap parmDict;
    private int _currentScore;
    /**
     * Set once ShowColorGameOptions or ExitToMain begins leaving the screen; back, share,
     * leaderboard and best-score taps are then ignored until poppedWindowClosed clears it.
     */
    private boolean closingStarted = false;
    /**
     * Makes the server upload and game reset in onStart run only once per instance, even though
     * onStart runs again each time the activity returns to the foreground.
     */
    private boolean done = false;
    /**
     * Set by displayUnlockEpisode; while true, closeMe ignores taps and no second unlock popup is
     * loaded.
     */
    private boolean isWindowPopped = false;
    private int _oldBestScore = 0;
    private TextView lblScore;
    private TextView lblLevel;
    private ImageView imageBack;
    /**
     * Guard used only by closeMe. It is reset to false when an ad is actually shown, so the next
     * tap can get through and take the _adShown shortcut.
     */
    private boolean _closingStarted = false;
    private int _myLevel;
    private int _myEpisode;
    private boolean _episodeDisplayed;
    private boolean _adShown = false;
    /**
     * Button that started the close, kept while an ad is on screen so AD_Closed can finish the
     * same navigation afterwards.
     */
    private View _closeSender;
    private boolean ratingDone = false;
    private int _rating;
    /**
     * Number of stars revealed so far. animateAddingStar increments it before use, so
     * letStarAppear sees 1, 2 or 3.
     */
    private int _starAdded = 0;
    private boolean _win = false;
    /**
     * Keeps the message popup from the level-to-level flow to at most once per instance.
     */
    private boolean _middlePopShown = false;
    private String TAG = LevelCompleteActivity.class.getSimpleName();


    Handler celebrationTimer = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_complete);
        Appirater.significantEvent(this);

        // The session copy is preferred and deleted at once so it is consumed a single time. The
        // bundle copy only covers recreation. If neither is present, parmDict stays null and the
        // unboxing below throws.
        if (SessionHelper.containsAttribute("GameStatus")) {
            parmDict = (HashMap) SessionHelper.getAttribute("GameStatus");
            SessionHelper.deleteAttribute("GameStatus");
        }
        else if (savedInstanceState != null) {
            parmDict = (HashMap) savedInstanceState.getSerializable("GameStatus");
        }

        // Each cast unboxes the stored value, so these keys must hold non-null Integer or Boolean
        // values.
        _currentScore = (Integer) parmDict.get("score");
        _win = (Boolean) parmDict
                .get("result");
        _rating = (Integer) parmDict.get("stars");
        // Views must be bound before any of the setters below run.
        linkViews();

        _myLevel = (Integer) parmDict
                .get("myLevel");
        _myEpisode = (Integer) parmDict.get("episode");

        // Builds a drawable name from the two-digit episode, for example episode 3 gives
        // episodetheme_03. Locale.US keeps the digits ASCII on any device locale.
        int imageID = CommonUtility.getResourceId(this, String.format(Locale.US, "episodetheme_%02d", _myEpisode), "drawable");

        imageBack.setImageResource(imageID);

        MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.win, true);

        lblLevel.setText(String.format("Level %d", _myLevel));

        // Stars start hidden; animateAddingStar reveals them one by one.
        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);

        // DecimalFormat groups by the last interval in the pattern, three digits here, so 1234567
        // prints as 1,234,567 using the default locale's separator.
        DecimalFormat formatter = new DecimalFormat("##,##,##,##,##,##,##0");
        lblScore.setText(formatter.format(_currentScore));

        // Levels whose targets include an M colour code get the celebration image instead of the
        // happy one.
        if (isBeerATarget()) {
            WellDoneImage.setImageResource(R.drawable.kate_celeb);
        } else
            WellDoneImage.setImageResource(R.drawable.kate_happy);
        setFonts();
        // The star sequence starts about 100 ms later on the main thread handler.
        dispatchAfterDelay(0.1, new Runnable() {
            @Override
            public void run() {
                setPlayRating();
            }
        });

        // Lets the ad layer report its close back to this screen; moveOut unregisters it.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.AD_CLOSED");
    }

    Handler handler;

    /**
     * Converts seconds to milliseconds, so 0.1 becomes 100 ms. Each call creates a new Handler on
     * the calling thread's looper and overwrites the field, but earlier posts still run.
     */
    public void dispatchAfterDelay(double delay, Runnable runnable) {
        handler = new Handler();
        handler.postDelayed(runnable, (long) (delay * 1000));
    }

    /**
     * Resets the counter so the chain starts at the first star, and picks the win jingle the same
     * way the image was chosen.
     */
    private void setPlayRating() {
        _starAdded = 0;
        if (isBeerATarget()) {
            MyApplication.getInstance().getSoundManager().playSound(R.raw.win_music_francois);
        } else {
            MyApplication.getInstance().getSoundManager().playSound(R.raw.win_music_ello_icky);
        }
        animateAddingStar();


    }

    /**
     * Each step reveals one star and calls itself again from the animation's end callback. With
     * _rating 2 the calls see 1 (star1), 2 (star2) and then 3, which is greater than 2 and stops
     * the chain. With _rating 0 nothing is shown.
     */
    private void animateAddingStar() {

        ++_starAdded;
        if (_starAdded > _rating) {
            return;
        }
        // Posting with zero delay puts the next step on the message queue instead of recursing on
        // the current stack.
        dispatchAfterDelay(0, new Runnable() {
            @Override
            public void run() {
                letStarAppear(new CompletionHandler() {
                    @Override
                    public void execute(Object... args) {
                        animateAddingStar();
                    }
                });
            }
        });

    }

    /**
     * The sound plays on every call. A _starAdded value outside 1 to 3 matches no case, so the
     * completion is never invoked and the chain ends there.
     */
    private void letStarAppear(CompletionHandler completion) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.star_celebration);
        switch (_starAdded) {
            case 1:
                star1.setVisibility(View.VISIBLE);
                star1.setImageResource(R.drawable.yellowsmallstar_01);
                animateSettingStars(star1, completion);
                break;

            case 2:
                star2.setVisibility(View.VISIBLE);
                star2.setImageResource(R.drawable.yellowsmallstar_01);
                animateSettingStars(star2, completion);
                break;
            case 3:
                star3.setVisibility(View.VISIBLE);
                star3.setImageResource(R.drawable.yellowsmallstar_01);
                animateSettingStars(star3, completion);
                break;
        }
    }

    /**
     * With this constructor the view shrinks from 1.5x to normal size over 100 ms, pivoting on its
     * top-left corner. The completion at the end drives the next star.
     */
    private void animateSettingStars(final View view, final CompletionHandler completion) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // A hardware layer is used only for the duration of the animation and is dropped
                // again in onAnimationEnd.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                if (completion != null) {
                    completion.execute();
                }

            }
        });
        view.setAnimation(scaleAnimation);
        scaleAnimation.start();

    }

    /**
     * Loads this level's target map, whose keys are "1" through "n", and returns true when any
     * entry's colour code before the first colon is M. For example, {"1":"R:10","2":"M:5"} checks
     * R and then M and returns true. The keys must run consecutively from 1, because a gap yields
     * null and split throws.
     */
    private boolean isBeerATarget() {
        HashMap parmDict = (HashMap) JsonUtils.loadlevels(
                _myLevel).get("target");
        int combCount = parmDict.keySet().size();
        for (int n = 1; n < combCount + 1; n++) {
            String strCombination = (String) parmDict.get(String.format("%d", n));
            String[] components = strCombination.split(":");
            String colorString = components[0];
            if (colorString.equals("M"))
                return true;
        }
        return false;
    }

    /**
     * Every size is derived from btnRetry's current size times HEIGHT_RATIO. lblScore is set
     * twice, and the second call reads back the size just set. With 20 px and a ratio of 1.5, the
     * buttons get 30 px and lblScore ends at 45 px.
     */
    protected void adjustTextSize() {
        double ratio = MyApplication.getInstance().HEIGHT_RATIO();
        float sz = (float) (btnRetry.getTextSize() * ratio);
        btnRetry.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, sz);
        lblScore.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, sz);
        btnNext.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, sz);
        lblScore.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (float) (lblScore.getTextSize() * ratio));
    }

    /**
     * Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT keep their negative
     * constants. For example, 100 px with a ratio of 1.5 becomes 150. The view's parent must be a
     * LinearLayout, or the cast throws.
     */
    protected void adjustSize(View button) {
        double ratio = MyApplication.getInstance().HEIGHT_RATIO();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        if (params.width > 0)
            params.width = (int) (params.width * ratio);
        if (params.height > 0)
            params.height = (int) (params.height * ratio);
        button.setLayoutParams(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (done)
            return;
        done = true;
        // Pending results are posted before the in-memory game state is cleared.
        ServerRequestHelper.postAllObjectToServer();
        MyApplication.getInstance().ClearGame();


    }

    ;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        MusicManager.pause();
        super.onPause();
    }

    ;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        MusicManager.resume();
    }

    ;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the bundle branch in onCreate.
        outState.putSerializable("GameStatus", parmDict);
    }

    public void linkViews() {

        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnClose = (Button) findViewById(R.id.btnClose);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        WellDoneImage = (ImageView) findViewById(R.id.WellDoneImage);
        lblScore = (TextView) findViewById(R.id.lblScore);
        lblLevel = (TextView) findViewById(R.id.lblLevel);
        imageBack = (ImageView) findViewById(R.id.imageBack);
    }

    /**
     * Maps the button id carried by the ad-closed broadcast back to its view. Unknown ids are
     * ignored and the screen stays put.
     */
    public void AD_dismissed(int arg) {
        switch (arg) {
            case R.id.btnClose:
                closeAfterAd(btnClose, false);
                break;
            case R.id.btnNext:
                closeAfterAd(btnNext, false);
                break;
            case R.id.btnRetry:
                closeAfterAd(btnRetry, false);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only if a close was waiting on an ad and has now been resumed.
     */
    public boolean AD_Closed() {
        if (_closeSender != null) {
            closeAfterAd(_closeSender, false);
            return true;
        }
        return false;
    }

    /**
     * Goes straight to navigation without the ad step in closeMe.
     */
    public void doClose(View view) {

        closeAfterAd(view, false);
    }

    /**
     * An episode counts as completed only when its stat row exists and has a completion time. A
     * missing row counts as not completed.
     */
    private boolean checkIfEpisodeCompleted(int nextLevelNo) {
        int episodeNo = JsonUtils.findMyEpisode(nextLevelNo);
        EpisodeStat episodeStat = DBHelper.getEpisodeStat(episodeNo);
        if (episodeStat == null)
            return false;
        if (episodeStat.getCompletedAt() != null)
            return true;
        return false;
    }

    /**
     * The episode marked is the session's current one, taken from SessionHelper rather than from
     * the level passed in.
     */
    private void updateEpisodeCompletion(int nextLevelNo) {
        int episodeNo = SessionHelper.getMyEpisode();
        DBHelper.updateEpisodeCompletion(episodeNo);
    }

    /**
     * Picks the nextOption code. Example: winning level 20 where findMyEpisode(21) is 3 and the
     * session episode is 2 makes newEpisode true. If that episode is not yet completed, it is
     * marked and code 5 runs whichever button was tapped. Otherwise Retry gives 0, Close gives 3,
     * any other button gives 1 after a win and 0 after a loss.
     */
    private void ShowColorGameOptions(View view) {

        // Only the first call proceeds; later taps return until poppedWindowClosed resets the
        // flag.
        if (closingStarted)
            return;
        closingStarted = true;

        int level = (int) parmDict.get("myLevel");
        int nextEpisode = JsonUtils.findMyEpisode(level + 1);
        int nextEpisodeNo = SessionHelper.getMyEpisode();
        boolean newEpisode = nextEpisode > nextEpisodeNo;
        if (_win && newEpisode && !checkIfEpisodeCompleted(level)) {
            if (view.getId() == R.id.btnRetry) {
                updateEpisodeCompletion(level);
                nextOption(5);
            } else {
                updateEpisodeCompletion(level);
                nextOption(5);
            }
            return;
        }

        if (view.getId() == R.id.btnRetry) {
            nextOption(0);
        } else if (view.getId() == R.id.btnClose) {
            nextOption(3);
        } else if (_win)
            nextOption(1);
        else
            nextOption(0);


    }

    /**
     * Returns true when it has put up the unlock-episode popup, which then takes over navigation.
     * It acts only when the next level starts a new episode, numbered 3 or above, and the next
     * level exists. If no locked record exists for episode _myEpisode + 1, one is added first. The
     * popup shows when that episode still has no unlocked status.
     */
    private boolean introduceNewPowers() {
        if (JsonUtils.findMyEpisode(_myLevel + 1) > _myEpisode) {
            if (JsonUtils.findMyEpisode(_myLevel + 1) < 3)
                return false;
            if (_myLevel + 1 > JsonUtils.findMaxLevel())
                return false;
            _episodeDisplayed = true;
            List<UnlockStat> unlockData = DBHelper.getLockedItems(0, _myEpisode + 1);
            if (unlockData == null || unlockData.size() == 0) {
                DBHelper.addLockedItem(0, _myEpisode + 1);
                unlockData = DBHelper.getUnlockedStatus(0, _myEpisode + 1);
                if (unlockData == null || unlockData.size() == 0) {
                    displayUnlockEpisode();
                    return true;
                }

            } else {
                unlockData = DBHelper.getUnlockedStatus(0, _myEpisode + 1);
                if (unlockData == null || unlockData.size() == 0) {
                    displayUnlockEpisode();
                    return true;
                }
            }
        }


        return false;

    }

    /**
     * Loads the unlock popup at most once per instance and reports whether it did.
     */
    private boolean displayUnlockEpisode() {
        if (isWindowPopped)
            return false;
        isWindowPopped = true;
        ActivityHelper.loadMyFragment(this, null, new UnlockEpisodeFragment(), ActivityConstants.PopupWindowUnlockEpisode, false);

        return true;

    }

    /**
     * Codes: 0 replays the level, 1 advances, 2 spends a life, 3 returns to the main screen, 4
     * advances without popups, 5 shows episode completion. Each branch stops the music before
     * changing activity.
     */
    private void nextOption(int arg) {
        switch (arg) {
            case 3: {
                MusicManager.stop();
                BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER, true);
                break;
            }
            case 0: // retry level
            {
                // The session's Win attribute must be present, since the cast unboxes it. When it
                // is false, nothing happens and the screen stays.
                boolean result = (Boolean) SessionHelper.getAttribute("Win");
                if (result) {
                    // Levels above LIFEFREE_LEVEL need a life. With none left, the out-of-lives
                    // popup opens and receives the originating code.
                    if (_myLevel > Constants.LIFEFREE_LEVEL && SessionHelper.getMyLives() <= 0) {
                        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
                        Bundle parms = new Bundle();
                        parms.putInt("colorfrom", arg);
                        ActivityHelper.loadMyFragment(this, parms, new OutofLivesFragment(), ActivityConstants.PopupWindowOutOfLives, false);
                    } else {
                        // The session level is set back to the current level so the game screen
                        // replays it.
                        SessionHelper.setAttribute(_myLevel, Constants.sessLEVEL);
                        MusicManager.stop();
                        BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER, true);
                    }

                }
            }

            break;

            case 1: // next level
            {
                // Past the last level there is nothing to play, so the player returns to the main
                // screen.
                if (_myLevel + 1 > JsonUtils.findMaxLevel()) {
                    MusicManager.stop();
                    BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER, true);
                } else {
                    int nextLevelEpisode = JsonUtils.findMyEpisode(_myLevel + 1);
                    // Episodes beyond FREEEPISODES need an existing, unlocked stat row; otherwise
                    // the player returns to the main screen.
                    if (nextLevelEpisode > Constants.FREEEPISODES) {

                        EpisodeStat episodeStat = DBHelper.getEpisodeStat(nextLevelEpisode);
                        if (episodeStat != null) {
                            if (!episodeStat.getLocked()) {
                                boolean newPowerPopUp = introduceNewPowers();
                                // A message popup may appear only if none was shown yet, no unlock
                                // popup just opened, and playCounter is a positive multiple of
                                // MIDDLEPOPUPS. A shown popup also suppresses the navigation
                                // below.
                                if (!_middlePopShown && !newPowerPopUp && MyApplication.getInstance().playCounter > 0 && MyApplication.getInstance().playCounter % Constants.MIDDLEPOPUPS == 0) {
                                    boolean popupShown = showMiddlePopups(arg);
                                    _middlePopShown = popupShown;
                                    newPowerPopUp = popupShown;
                                }
                                if (!newPowerPopUp) {
                                    // When the next level equals the session's level, the game
                                    // starts without a lives check. Otherwise lives are checked
                                    // for levels above LIFEFREE_LEVEL.
                                    if (_myLevel + 1 == SessionHelper.getMyLevel()) {
                                        SessionHelper.setAttribute(_myLevel + 1, Constants.sessLEVEL);
                                        MusicManager.stop();
                                        BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER, true);
                                    } else if (_myLevel + 1 > Constants.LIFEFREE_LEVEL && SessionHelper.getMyLives() <= 0) {
                                        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
                                        Bundle parms = new Bundle();
                                        parms.putInt("colorfrom", arg);
                                        ActivityHelper.loadMyFragment(this, parms, new OutofLivesFragment(), ActivityConstants.PopupWindowOutOfLives, false);
                                    } else {
                                        SessionHelper.setAttribute(_myLevel + 1, Constants.sessLEVEL);
                                        MusicManager.stop();
                                        BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER, true);
                                    }
                                }


                            } else {
                                MusicManager.stop();
                                BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER, true);
                            }
                        } else {
                            MusicManager.stop();
                            BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER, true);
                        }
                    } else {

                        // Same sequence as the locked-episode branch, for free episodes that need
                        // no stat row.
                        boolean newPowerPopUp = introduceNewPowers();
                        if (!_middlePopShown && !newPowerPopUp && MyApplication.getInstance().playCounter > 0 && MyApplication.getInstance().playCounter % Constants.MIDDLEPOPUPS == 0) {
                            boolean popupShown = showMiddlePopups(arg);
                            _middlePopShown = popupShown;
                            newPowerPopUp = popupShown;
                        }

                        if (!newPowerPopUp) {
                            if (_myLevel + 1 == SessionHelper.getMyLevel()) {
                                SessionHelper.setAttribute(_myLevel + 1, Constants.sessLEVEL);
                                MusicManager.stop();
                                BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER, true);
                            } else if (_myLevel + 1 > Constants.LIFEFREE_LEVEL && SessionHelper.getMyLives() <= 0) {
                                MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
                                Bundle parms = new Bundle();
                                parms.putInt("colorfrom", arg);
                                ActivityHelper.loadMyFragment(this, parms, new OutofLivesFragment(), ActivityConstants.PopupWindowOutOfLives, false);
                            } else {
                                SessionHelper.setAttribute(_myLevel + 1, Constants.sessLEVEL);
                                MusicManager.stop();
                                BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER, true);
                            }
                        }
                    }
                }
            }
            break;
            case 2: // show life using option
            {
                // Consumes a life and starts the refill timer, without changing screens.
                DBHelper.exhaustLife();
                MyApplication.getInstance().startNextLifeTimer();
                break;
            }
            case 4:// non life support
            {
                // Without lives, this code returns to the main screen instead of opening the
                // out-of-lives popup.
                if (_myLevel + 1 > Constants.LIFEFREE_LEVEL && SessionHelper.getMyLives() <= 0) {
                    MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
                    Bundle parms = new Bundle();
                    parms.putInt("colorfrom", arg);

                    MusicManager.stop();
                    MusicManager.stop();
                    BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER, true);
                } else {
                    SessionHelper.setAttribute(_myLevel + 1, Constants.sessLEVEL);
                    MusicManager.stop();
                    BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER, true);
                }
            }
            break;
            case 5: {
                // Starts the main controller, then loads the episode-complete popup with the
                // session episode, flag false and the finished level.
                MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
                MusicManager.stop();
                BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER, true);
                Bundle parms = new Bundle();
                HashMap dict = new HashMap();
                dict.put("episode", SessionHelper.getMyEpisode());
                dict.put("flag", false);
                dict.put("currentLevel", _myLevel);
                parms.putSerializable("dict", dict);
                ActivityHelper.loadMyFragment(this, parms, new EpisodeCompleteFragment(), ActivityConstants.PopupWindowEpisodeComplete, false);

            }
            break;
            default:
                break;
        }
    }

    /**
     * Tries messages only when the user is not logged out and the network is reachable. Returns
     * whether a popup was shown.
     */
    private boolean showMiddlePopups(int arg) {

        boolean bShown = false;
        if (!MyApplication.getInstance().loggedout) {
            if (MyApplication.getInstance().checkReachability()) {
                bShown = checkNewMessage(arg);
            }
        }

        if (!MyApplication.getInstance().loggedout) {
            MyApplication.getInstance().checkReachability();
        }

        return bShown;

    }


    /**
     * A top message takes priority and opens the help popup. Failing that, a non-empty
     * getMemberMessages(0) list opens the friends-message popup. Returns true when either popup is
     * loaded.
     */
    private boolean checkNewMessage(int colorfrom) {
        boolean bReturn = false;
        Bundle parms = new Bundle();
        parms.putInt("colorfrom", colorfrom);
        if (DBHelper.getMyTopMessage() != null) {
            bReturn = true;
            ActivityHelper.loadMyFragment(this, parms, new MessageFragment(), ActivityConstants.PopupWindowGothelp, false);

        } else {
            if (DBHelper.getMemberMessages(0) != null
                    && DBHelper.getMemberMessages(0).size() > 0) {
                ActivityHelper.loadMyFragment(this, parms, new MessageFragment(), ActivityConstants.PopupWindowFriendsMessage, false);
                bReturn = true;
            }
        }
        return bReturn;
    }

    /**
     * Shares the closingStarted guard with ShowColorGameOptions, so only one exit path runs.
     */
    public void ExitToMain() {
        if (closingStarted)
            return;
        closingStarted = true;
        MyApplication.getInstance().addADS2Session();

        MusicManager.stop();
        BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER, true);
    }

    @Override
    public void onBackPressed() {
        if (closingStarted)
            return;

        // With a popup on the back stack, Back closes the top popup instead of the screen. The
        // back-stack entry's name must equal the fragment's tag for the lookup to find it.
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount > 0) {

            String tag = getSupportFragmentManager().getBackStackEntryAt(entryCount - 1).getName();

            BaseFragment instance = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            instance.doClose(null);
            return;
        }

        ExitToMain();


    }

    ;

    /**
     * First tap when an ad may show: the view is remembered, _adShown is set and _closingStarted
     * is cleared. The ad-closed broadcast then resumes navigation through AD_dismissed. If the ad
     * call returns false, or ads are not allowed, navigation runs at once. Once _adShown is set,
     * any later tap skips the ad.
     */
    public void closeMe(View view) {
        if (isWindowPopped || _closingStarted)
            return;

        _closingStarted = true;
        if (_adShown) {
            closeAfterAd(view, false);
            return;
        }
        _closeSender = view;

        if (MyApplication.getInstance().canShowAd()) {
            boolean bResult = MyApplication.getInstance().showChosenADS(this, view.getId());
            if (!bResult) {
                closeAfterAd(view, true);
            } else {
                _adShown = true;
                _closingStarted = false;

            }
        } else {
            _closeSender = null;
            closeAfterAd(view, true);
        }

    }

    /**
     * Both callers end up in moveOut; the directClose flag does not change the route.
     */
    private void closeAfterAd(View view, boolean directClose) {
        moveOut(view);

    }

    /**
     * Unregistering first means a late AD_CLOSED broadcast cannot start navigation a second time.
     * Nulling the field makes repeat calls skip the unregister.
     */
    private void moveOut(View view) {


        if (mMessageReceiver != null) {
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            mMessageReceiver = null;
        }
        ShowColorGameOptions(view);

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.quaviren.tonydumdum.AD_CLOSED")) {

                // A broadcast without AdOption is treated as a tap on Next.
                int arg = intent.getIntExtra("AdOption",
                        R.id.btnNext);
                AD_dismissed(arg);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Requests a collection before teardown; the VM treats System.gc as a hint only.
        System.gc();
        super.onDestroy();
    }

    /**
     * Package names of the apps offered as share targets. shareMe compares them against lowercased
     * installed package names.
     */
    private List<String> getShareApplication() {
        List<String> noEmailList = new ArrayList<String>(3);
        noEmailList.add("com.facebook.katana"); // facebook
        noEmailList.add("com.twitter.android"); // twitter
        noEmailList.add("com.google.android.gm");
        return noEmailList;
    }

    public void shareMe() {
        try {

            // Fills the post_message format with the butterfly count and the score, then appends
            // the store link built from this app's package name.
            int butterflies = (int) parmDict.get("butterflies");
            String text = getString(R.string.post_message);
            text = String.format(text, butterflies, _currentScore);
            String baseUrl = getString(R.string.market_url);
            String url = String.format(baseUrl, getPackageName());
            // Constructing a URL checks the link; a malformed one throws and lands in the catch
            // below.
            URL urlMarket = new URL(url);


            File imagePath = new File(getCacheDir(), "images");

            // Points at the PNG that saveImage writes to cache/images/image.png. The authority
            // string must match a FileProvider declared for this app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, "com.quaviren.tonydumdumpaid.fileprovider", new File(imagePath, "image.png"));

            if (uri != null) {
                List<String> noEmailList = getShareApplication();
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                PackageManager pack = getPackageManager();
                // Asks which installed activities accept a generic send, and keeps only those in
                // the allowed list.
                List<ResolveInfo> resInfo = pack.queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo resolveInfo : resInfo) {

                        Intent targetedShare = new Intent(
                                android.content.Intent.ACTION_SEND);
                        targetedShare.setType("*/*");
                        if (noEmailList
                                .contains(resolveInfo.activityInfo.packageName
                                        .toLowerCase())) {
                            targetedShare.putExtra(
                                    android.content.Intent.EXTRA_TEXT, text
                                            + "  " + urlMarket);
                            targetedShare.putExtra(Intent.EXTRA_STREAM,
                                    uri);
                            targetedShare.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
                            targetedShareIntents.add(targetedShare);
                        }
                    }
                    // The first matching intent becomes the chooser's main target and the rest
                    // become extra initial choices. If no app matched, remove(0) throws, and the
                    // catch clears _windowPopped.
                    Intent chooserIntent = Intent.createChooser(
                            targetedShareIntents.remove(0), "Share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[0]));
                    startActivityForResult(chooserIntent, 201);
                }
            }
        } catch (Exception err) {
            // Reopens the share button after any failure so the user can try again.
            _windowPopped = false;
            err.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to the same cache path shareMe reads. PNG is lossless, so the quality
     * value of 100 has no effect.
     */
    private void saveImage(Bitmap image) {
        try {
            File imagePath = new File(getCacheDir(), "images");
            imagePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(imagePath + "/image.png");
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored while the screen is closing or another popup is open; _windowPopped stays set until
     * the chooser returns or sharing fails.
     */
    public void doExternalShare(View view) {

        if (closingStarted)
            return;
        Constants.PLAY_SOUND_CLICK();
        if (_windowPopped)
            return;
        _windowPopped = true;
        shareMe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including the share chooser's 201, reopens the popup guard.
        switch (requestCode) {

            case 201:
            default:
                _windowPopped = false;
                break;
        }

    }

    /**
     * Called when a popup closes; it reopens the share, leaderboard and close paths.
     */
    public void poppedWindowClosed() {
        _windowPopped = false;
        closingStarted = false;
        _closingStarted = false;
    }

    public void doDisplayLeader(View view) {
        if (closingStarted)
            return;

        Constants.PLAY_SOUND_CLICK();
        if (_windowPopped)
            return;
        _windowPopped = true;
        // When offline, a dialog explains why, and either button clears the guard. The leaderboard
        // only loads with a connection.
        if (!MyApplication.getInstance().checkReachability()) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onCancel() {
                    _windowPopped = false;
                }

                @Override
                public void onOK() {
                    _windowPopped = false;
                }
            });
            return;
        }

        ActivityHelper.loadLeaderboardFragment(this, null);
    }

    public void doDisplayBest(View view) {
        if (closingStarted)
            return;
        Constants.PLAY_SOUND_CLICK();

        if (_windowPopped)
            return;
        _windowPopped = true;


        // With no best-score records, a not-available dialog appears instead of the popup, and
        // either button clears the guard.
        if (DBHelper.getMyBest().size() == 0) {

            DialogHelper.displayConfirmationWithTitle(getString(R.string.not_available), null, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onCancel() {
                    _windowPopped = false;
                }

                @Override
                public void onOK() {
                    _windowPopped = false;
                }
            });
            return;
        }


        ActivityHelper.loadMyFragment(this, null, new MyBestFragment(), ActivityConstants.PopupWindowMyBest);


    }

    /**
     * Achievements open only when a signed-in player is present.
     */
    public void showAchivements() {
        if (MyApplication.getInstance().getCurrentPlayer() != null) {
            GoogleManager.getInstance().showAchievements(this);
        }
    }

    /**
     * Callback that chains the star animations: animateSettingStars invokes it at animation end,
     * and the arguments are not used here.
     */
    public interface CompletionHandler {
        public abstract void execute(Object... args);
    }

    ;
}
