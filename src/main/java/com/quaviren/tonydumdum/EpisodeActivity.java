/*
 * Shows the scrollable episode map and routes taps on it to levels, episode flags, lives, credits
 * and the menu. onCreate adds a backdrop image to a MapScrollView. Two posted runnables then place
 * flag and level markers once the backdrop has a measured size, and build the page through
 * buildTheEpisodeScreen. buildThePage, which also runs on every resume, paints stars, unlocked
 * episodes and the current level from the database and session. Taps and popups share the
 * _closingStarted and _windowPopped gates, and a single receiver registered in onStart updates
 * lives, credits and the reward button from app-wide broadcasts.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.entities.EpisodeStat;
import com.quaviren.entities.LevelStat;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.AdMobManager;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.FlagView;
import com.quaviren.models.LevelView;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EpisodeActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = "EpisodeActivity";

    private ViewGroup mainView;
    private TextView numBatt;
    private ViewGroup    btn_battery;
    private ViewGroup batteryVIew;
    private ViewGroup creditVIew;
    private TextView txtCredit;


    /**
     * Holds the backdrop as child 0, followed by every flag and level marker added in setTheView.
     */
    private MapScrollView mapView;
    /**
     * Set when the screen is leaving, either to play a level or on back. While it is set, taps,
     * back and moveToNextLevel are ignored. onResume and poppedWindowClosed clear it.
     */
    private boolean _closingStarted;
    /**
     * Set true only by moveToNextLevel, together with _closingStarted.
     */
    private boolean _movingToPlay = false;
    private View viewLoading;
    /**
     * Makes buildTheEpisodeScreen call buildThePage only once; onResume still rebuilds the page on
     * each resume.
     */
    private boolean levelBuilt = false;
    private DisplayMetrics displayMetrics;

    /**
     * Lives count cached by displayLives; hideLifeLbl and doSendLife read it instead of asking the
     * session again.
     */
    private Integer _myLife;
    /**
     * These start as the large backdrop's size; addMapView switches them to 1917x4096 when the
     * texture limit is below 6836. setTheView1 adds pointAdjustment_Y to every marker y.
     */
    private int pointAdjustment_Y = 3428;
    private int imgWidth = 3200;
    private int imgHeight = 6836;
    private int defaultHeight = 6836;
    private int allowedHeight = 6836;
    private ImageButton btnReward;
    /**
     * True from the tap in earnCredit until a matching REWARD_EARNED or any AD_CLOSED broadcast;
     * it blocks repeat taps and double crediting.
     */
    private boolean rewardAdProcessing = false;

    /**
     * Holds only the Handler from the latest dispatchAfterDelay call; earlier handlers still run
     * their posted blocks.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading overlay is shown and the reward button hidden until the map is ready. The
        // first post waits for mapView's layout so setTheView can read the backdrop's measured
        // size. The nested post lets mainView lay out the new markers before lives and the page
        // are built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);
        mainView = findViewById(R.id.mainView);
        btn_battery = findViewById(R.id.btn_battery);
        numBatt =  findViewById(R.id.batteryCount);
        batteryVIew = findViewById(R.id.batteryView);
        creditVIew = findViewById(R.id.creditView);
        btnReward = findViewById(R.id.btnReward);
        txtCredit = findViewById(R.id.txt_credit);

        displayMetrics = getResources().getDisplayMetrics();

        viewLoading = findViewById(R.id.viewLoading);
        viewLoading.setVisibility(View.VISIBLE);
        btnReward.setVisibility(View.GONE);

        addMapView();  // map scroll view with backdrop added

        mapView.post(new Runnable() {
            @Override
            public void run() {
               setTheView();

                mainView.post(new Runnable() {
                    @Override
                    public void run() {
                        displayLives();
                        // Brought to the front so the counters stay above the map view added after
                        // them in onCreate.
                        batteryVIew.bringToFront();
                        creditVIew.bringToFront();
                        buildTheEpisodeScreen();
                    }
                });

            }
        });



    }



        /**
         * Converts seconds to milliseconds, so 0.1 becomes 100 ms and 0.0 queues the block behind
         * work already on the looper. The no-argument Handler binds to the calling thread's
         * looper, which is the main thread for every caller here.
         */
        public void dispatchAfterDelay(double delayInSeconds, Runnable block)
        {
            handler = new Handler();
            handler.postDelayed(block, (long) (delayInSeconds * 1000));
        }

    /**
     * Sends all six actions to mMessageReceiver, which dispatches on the action string. Registered
     * in onStart and dropped in onDestroy or when back closes the screen.
     */
    private void registerReceivers()
    {
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.AD_CLOSED");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.hideLifeTimer");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.AddLifeNotification");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.TimeToNextLife");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.REWARD_EARNED");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.RewardTime");
    }

    /**
     * Reached from the RewardTime broadcast; the button appears only if a rewarded ad is ready to
     * show.
     */
    public void showRewardButton() {
        if (AdMobManager.getInstance().isRewardedAdLoaded()) {
            btnReward.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the button and marks a reward in progress before showing the ad. The credit itself is
     * added when the REWARD_EARNED broadcast arrives, not in the callback here.
     */
    public void earnCredit(View view) {
        // Repeat taps are ignored while a reward ad is in progress. The flag clears when a
        // REWARD_EARNED broadcast for "Credit" or an AD_CLOSED broadcast arrives.
        if (this.rewardAdProcessing) {return;};
        btnReward.setVisibility(View.GONE);
        this.rewardAdProcessing = true;

        AdMobManager.getInstance().showRewardAd(this, "Credit", new AdMobManager.AfterRewardAd() {
            @Override
            public void afterReward() {
                // Locks the map while the ad's window is up, then preloads the next rewarded ad
                // for later taps.
                _windowPopped = true;
                AdMobManager.getInstance().loadRewardedAD(EpisodeActivity.this, null);
            }
        });
    }

    /**
     * Posted so the scroll runs after pending layout, when the scroll range is known.
     */
    private void scrollToBottom() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapView.fullScroll(View.FOCUS_DOWN, View.FOCUS_LEFT);
            }
        });

    }


    public void doMenu(View view) {
        Constants.PLAY_SOUND_CLICK();
        // Ignored while leaving or while another popup is open. The lock is taken before loading
        // so a double tap cannot open two menus.
        if(_closingStarted || _windowPopped) return;
        _windowPopped = true;

        try {
            ActivityHelper.loadMenuFragment(this, null);
        }
        catch (Exception e)
        {
            // Releases the lock when the fragment could not be loaded, so the menu stays usable.
            _windowPopped = false;
        }
    }


    // finds out the maximum height allowed for an image.
    int maxTextureHeight()
    {
        // Get max texture size from OpenGL.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // Initializes the default EGL display and lists its configs in two calls: the first, with
        // a null array, only returns the count, and the second fills an array of that size.
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] vers = new int[2];;
        egl.eglInitialize(dpy, vers);
        int[] numConfig = new int[1];
        egl.eglGetConfigs(dpy, null, 0, numConfig);
        int configSize = numConfig[0];
        EGLConfig[] configs = new EGLConfig[configSize];
        egl.eglGetConfigs(dpy, configs, configSize, numConfig);
        int[] value = new int[1];
        int mximumTextureSize = 0;
        // The largest EGL_MAX_PBUFFER_WIDTH across all configs is taken as the limit. With no
        // configs the loop does not run and the result is 2048.
        for(int i = 0; i < numConfig[0]; i++) {
            egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            int s = value[0];
            if(mximumTextureSize < s)
                mximumTextureSize = s;
        }
        // Releases the display that was initialized only for this query.
        egl.eglTerminate(dpy);
        return Math.max(mximumTextureSize, 2048); // always minimum 2048.


    }

    /**
     * Builds the map: it picks the backdrop that fits the texture limit, creates an image view of
     * imgWidth by imgHeight, puts it in a new MapScrollView and adds that to mainView. Markers are
     * added later by setTheView.
     */
    private void addMapView()
    {

        mapView = new MapScrollView(this);

        int backDropImageID = R.drawable.episodebackground_01;

        // For example, a limit of 4096 is below 6836, so the 1917x4096 backdrop is used; a limit
        // of 8192 keeps the 3200x6836 one.
        allowedHeight = maxTextureHeight();
        if (allowedHeight < imgHeight ) // the full size backdrop is too tall, use the smaller one.
        {
            imgWidth = 1917;
            imgHeight = 4096;
            pointAdjustment_Y = 3428;
            backDropImageID = R.drawable.episodebackground_02;
        }




        ImageView backdropImageView = CommonUtility.createImageView(this,
                new int[]{0, 0, imgWidth, imgHeight},
                backDropImageID);

        backdropImageView.setAdjustViewBounds(true);
        backdropImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backdropImageView.setCropToPadding(false);

        mapView.addView(backdropImageView);
        // Measured sizes are read before any layout pass here, so this log shows the values from
        // before measuring.
        Log.d("epiScreen", "epiBG" + imgWidth + "," + imgHeight + "---" + backdropImageView.getMeasuredHeight() + "," + backdropImageView.getMeasuredWidth());

        mainView.addView(mapView);


        FrameLayout.LayoutParams backdropParams = (FrameLayout.LayoutParams)backdropImageView.getLayoutParams();

        // Returns false so the scroll view still receives the event and scrolls; the listener only
        // logs where a press lands.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "Touch coordinates : " +
                            String.valueOf(event.getX()) + "x" + String.valueOf(event.getY()));
                }

                return false;
            }
        });

    }


    @Override
    protected void onStart(){
        super.onStart();
        // Paired with the unregister in onDestroy and in onBackPressed.
        registerReceivers();
    }

  @Override
  public void onResume() {
      // On each resume this refreshes credits, restarts the level-select music and reloads the
      // rewarded ad if none is ready. It may show an ad requested through the session, then clears
      // both gates and rebuilds the page. Any exception in these steps is dropped.
      super.onResume();


      try {
          refreshCoins();

          MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.levelselect,true);



          // check is reward ad is still loaded.
          if (!AdMobManager.getInstance().isRewardedAdLoaded()) {AdMobManager.getInstance().loadRewardedAD(this,null);}




          // The session attribute is deleted before showing, so one request leads to at most one
          // ad.
          if (SessionHelper.containsAttribute("showAD")) {
              SessionHelper.deleteAttribute("showAD");
              if (MyApplication.getInstance().canShowAd()) {
                  if (MyApplication.getInstance().showChosenADS(this)) {
                      _windowPopped = true; // locking all the buttons at this point
                  }
              }

          }
          // the fragment has gone after show AD's. reset the closing for the episode screen
          this._closingStarted = false;

          // the fragment showing adds also get closed so just to be sure resetting the flag as a safety measure.
          _windowPopped = false;

          // Rebuilding here lets stars, locks and the current level reflect a level just played.
          buildThePage();
      }
      catch (Exception e)
      {

      }
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
  }


    /**
     * Reads lives from the session. The counter shows the number, or "8" when the player is neo.
     * At or above MAXLIFES the timer shows FULL; otherwise the app-wide next-life timer is started
     * if none is running, and its TimeToNextLife broadcasts feed autoRefreshLifeCounter.
     */
    private void displayLives() {

        _myLife = SessionHelper.getMyLives();

        if (!SessionHelper.isNeo()) {
            String myLives = _myLife.toString();

            this.numBatt.setText(myLives);

        } else {
            this.numBatt.setText("8");
        }

        this.numBatt.invalidate();

        if (_myLife >= Constants.MAXLIFES) {
            setTimeinCounter("FULL");

        } else {

            if (MyApplication.getInstance().nextLifeWatch == null) {
                MyApplication.getInstance().startNextLifeTimer();
            }

        }

    }

    public void hideLifeLbl() {
        if (_myLife >= Constants.MAXLIFES) {
            setTimeinCounter("FULL");
        }
    }

    /**
     * Writes the first four characters one per TextView tagged "1" to "4", so "FULL" shows F, U,
     * L, L and "2045" shows 2, 0, 4, 5. The string needs at least four characters, or substring
     * throws.
     */
    private void setTimeinCounter(String time) {
        for (Integer i = 0; i < 4; i++) {
            String uC = time.substring(i, i+ 1);
           TextView txt = btn_battery.findViewWithTag((i+1 + "" ));
           txt.setText(uC);
        }
        btn_battery.invalidate();
    }

    private void refreshCoins() {

        // Credits come from an app preference, with 0 when it is unset.
        int coins = MyApplication.getInstance().checkPreferenceInteger("com.quaviren.tonydumdum.CreditCoins", 0);
        txtCredit.setText(coins + "");
    }

    /**
     * Remaining time is the refresh interval minus the seconds already counted. If that difference
     * is 1245, M is 20 and S is 45, giving "2045" for the four-cell counter.
     */
    public void autoRefreshLifeCounter() {
        int secs = Constants.LIFE_REFRESH_INTERVAL - (int) MyApplication.getInstance().timeToNextLife;
        int M = secs / 60;
        int S = secs - (M * 60);

        String minSec = String.format("%02d%02d", M, S);

        setTimeinCounter(minSec);
    }

    /**
     * Places markers from station and point lists given in 1917x4096 space. Each x is scaled by
     * backdrop width over 1917, and each y is measured up from the bottom, scaled by height over
     * 4096. On a 3200x6836 backdrop, a point at (1000, 4000) lands near x 1669 and y 6836 - 96 *
     * 1.669, about 6676.
     */
    private void setTheView() {

        View v = mapView.getChildAt(0);
        int sW =  v.getMeasuredWidth();
        int sH =  v.getMeasuredHeight();

        MyApplication.getInstance().screenDPI();



        double xPoint;
        double yPoint;


        // station and point coordinates are given for a 1917x4096 backdrop
        float _wr = (float) sW / 1917.0f;
        float _hr = (float) sH / 4096.0f;

        // station align
        List<String[]> stations1List = JsonUtils.readStations(EpisodeActivity.this);

        // Row index starts at 0, so flag k is row k-1; columns 1 and 2 hold x and y.
        Integer stationNumber = 0;

        while (stationNumber < stations1List.size()) {
            Integer k = stationNumber + 1;
            String[] mStation = stations1List.get(stationNumber);
            xPoint = Integer.parseInt(mStation[1]) * _wr;
            yPoint = sH - (4096 - Integer.parseInt(mStation[2])) * _hr;

            Log.d("epiScreenStn", k + "," + (int) xPoint + "," + (int) yPoint);
            // The tag "Flag"+k is how displayUnlockedEpisode finds this flag. Its margins subtract
            // half the width and height to center it on the point, so it relies on FlagView
            // already carrying FrameLayout params.
            FlagView flag = new FlagView(this, k);
            flag.setTag("Flag" + k);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flag.getLayoutParams();
            layoutParams.leftMargin = (int) xPoint - layoutParams.width / 2;
            layoutParams.topMargin = (int) yPoint - layoutParams.height / 2;
            layoutParams.gravity = Gravity.NO_GRAVITY;

            flag.setLayoutParams(layoutParams);
            this.mapView.addView(flag);

            stationNumber++;
        }

        // end of station align

        // point align
        List<String[]> pointList = JsonUtils.readPointCsv(EpisodeActivity.this);;
        // Each point gets a 40dp square LevelView tagged "Level"+k; getMyLevelView finds it by
        // that tag.
        Integer i = 0;
        while(i < pointList.size())
        {
            int k = i + 1;
            String[] pointAttributes = pointList.get(i);
            xPoint = Integer.parseInt(pointAttributes[1]) * _wr;
            yPoint = sH - (4096 - Integer.parseInt(pointAttributes[2])) * _hr;

            Log.d("epiScreen", i + "," + (int) xPoint+ "," + (int) yPoint);
            LevelView levelView = new LevelView(this);
            int width = Utils.dpToPx(40,this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width, Gravity.NO_GRAVITY);
            levelView.setTag("Level" + k);
            // The flags are aligned on the left of their x-coordinate
            params.leftMargin =  (int)(xPoint) - params.width;
            // With the full width and height subtracted, the view's bottom-right corner sits on
            // the point.
            params.topMargin =  (int)(yPoint) - params.height;
            levelView.setLayoutParams(params);
            levelView.setBackgroundResource(R.drawable.level_ripple_background);
            // The second call replaces the first, so every level starts transparent;
            // showLevelStars gives levels up to the current one the ripple background.
            levelView.setBackgroundResource(R.color.float_transparent);
            // Level clicks go to onClick, which applies the popup gates before opening the level.
            levelView.setOnClickListener(this);
            levelView.setLevelName(k);
            this.mapView.addView(levelView);

            i++;
        }
        // end of point align


    }


    /**
     * Alternative placement from maps keyed "1" to "n". It adds pointAdjustment_Y to each y, then
     * scales both coordinates by ratio. Compound assignment on int truncates, so y 100 becomes
     * 3528, and 3528 * 0.599 becomes 2113. Level views are drawn at 70% scale.
     */
    private void setTheView1() {

        Map levelMaps = JsonUtils.loadStations();

        Canvas canvas = new Canvas();
        double ratio;

        // The smaller backdrop is about 0.599 of the large one in both directions: 1917/3200 and
        // 4096/6836.
        if (imgHeight < defaultHeight) {
            ratio = 0.599;
        } else {
            ratio = 1.0;
        }
        // station align
        Integer stationNumber = 1;
        while (stationNumber < levelMaps.size() + 1)
        {
            Map levelMap = (Map)levelMaps.get(stationNumber.toString());

            int xPoint = Integer.parseInt((String)levelMap.get("x"));
            int yPoint = Integer.parseInt((String)levelMap.get("y")) + pointAdjustment_Y;

            xPoint *= ratio;
            yPoint *= ratio;
            FlagView flag = new FlagView(this, stationNumber);
            flag.setTag("Flag" + stationNumber );

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)flag.getLayoutParams();
            layoutParams.leftMargin = xPoint - layoutParams.width / 2;
            layoutParams.topMargin = yPoint - layoutParams.height / 2;
            layoutParams.gravity = Gravity.NO_GRAVITY;

            flag.setLayoutParams(layoutParams);
            mapView.addView(flag);
            stationNumber++;
        }
        // end of station align

        Map pointMaps = JsonUtils.loadPoints();

        List<String[]> pointCSV = JsonUtils.readPointCsv(this);

        Integer pointNumber = 1;
        while (pointNumber < pointMaps.size() + 1 ) {

            Map pointMap = (Map)pointMaps.get(pointNumber.toString());

            int height = BaseFragment.SCREENHEIGHT;
            int width = Constants.SCREENWIDTH;

            int xPoint = Integer.parseInt((String)pointMap.get("x"));
            int yPoint = Integer.parseInt((String)pointMap.get("y")) + pointAdjustment_Y;


            xPoint *= ratio;
            yPoint *= ratio;

            Log.d("epiScreen", pointNumber  + "," + xPoint + "," + yPoint);

            LevelView levelView = new LevelView(this);
            levelView.setTag("Level" + pointNumber);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) levelView.getLayoutParams();
            // The flags are aligned on the left of their x-coordinate
            layoutParams.leftMargin = xPoint - layoutParams.width;

            // The flag is aligned with its bottom edge along the y-coordinate
            layoutParams.topMargin = yPoint - layoutParams.height;

            levelView.setLayoutParams(layoutParams);
            levelView.setScaleX(0.7f);
            levelView.setScaleY(0.7f);
            levelView.setBackgroundResource(R.color.float_transparent);
            levelView.setOnClickListener(this);
            levelView.setLevelName(pointNumber);
            this.mapView.addView(levelView);

            pointNumber++;

        }

    }


    /**
     * Scales by density over 3, so at density 2.0 a value of 100 becomes 66.
     */
    private int cPx(int x, Context context) {
        double sf = displayMetrics.density / 3.0;
        return (int)(x * sf);
    }


    /**
     * At density 3 or below the factor is 3 over density, so 100 becomes 150 at density 2.0; above
     * 3 it is density over 3, so 100 becomes 133 at density 4.0.
     */
    private int cPy(int y, Context context) {
        double sf;
        if (displayMetrics.density <= 3) {
             sf = 3.0 / displayMetrics.density;
        return (int)(y * sf);
        }
        else {
             sf = (double) displayMetrics.density / (double)3;
            return (int)(y * sf);

        }
    }


    @Override
    public void onClick(View view) {
        // This will be called for every view that has the onClick property set.
        if (this._closingStarted || this._windowPopped) { return; }
        // The click sound plays only after both gates pass, so blocked taps stay silent.
        Constants.PLAY_SOUND_CLICK();

        if (view instanceof LevelView)
        {
            LevelView levelView = (LevelView)view;
            openLevelPlay(levelView);
        }

        if (view instanceof FlagView)
        {
            FlagView flagView = (FlagView)view;
            doOpenFlag(flagView);
        }

    }

    /**
     * The flag's name is parsed as its episode number. The episode, a flag marker and the player's
     * current level go to the episode-complete popup, with the window locked first.
     */
    private void doOpenFlag(FlagView flagView) {

        if (this._windowPopped) {return;}

        this._windowPopped = true;
        int episode = Integer.parseInt(flagView.getName());
        HashMap dict = new HashMap();
        dict.put("episode", episode);
        dict.put("flag", true);
        int currentLevel = SessionHelper.getMyLevel();
        dict.put("currentLevel",currentLevel);

        this.displayMyPopUps(ActivityConstants.PopupWindowEpisodeComplete, dict);
    }


    /**
     * Levels up to LIFEFREE_LEVEL play without lives. Past that, zero lives opens the out-of-lives
     * popup with the window locked and returns false, so the caller stops.
     */
    private boolean checkLife(int levelName)
    {
        if (levelName > Constants.LIFEFREE_LEVEL  && SessionHelper.getMyLives() == 0 ){
            _windowPopped = true;
            ActivityHelper.loadMyFragment(this, null, new OutofLivesFragment(), ActivityConstants.PopupWindowOutOfLives, false);
            return false;
        }

        return true;
    }


    private void openLevelPlay(LevelView levelView)
    {
        // Order matters: lives are checked first, then the one-step limit, the last level, and the
        // episode lock. Only then is the level stored in the session and the game started.
        if (_windowPopped) {return;}
            int levelName = levelView.getLevelName();
            Constants.PLAY_SOUND_CLICK();

            int _myLife = SessionHelper.getMyLives();
            int free_episode = Constants.FREEEPISODES;
            int _myLevel = SessionHelper.getMyLevel();

            if (!checkLife(levelName)) {return;}

            // make sure that we do not allow more than 1 level to be clicked.
            if (levelName > _myLevel)
                if (levelName - _myLevel == 1) {
                    // A tap on the level right after the current one plays the current one. With
                    // level 12 reached, tapping 13 opens 12 and tapping 14 does nothing.
                    levelName = _myLevel;
                } else {
                    return;
                }

            // do not go beyond the final level.
            if (levelName > JsonUtils.findMaxLevel()) {
                return;
            }

            // Episodes past FREEEPISODES need an unlocked EpisodeStat row; a missing row counts as
            // locked and opens the unlock popup with this level.
            int episode = JsonUtils.findMyEpisode(levelName);

            // episodes beyond the free ones have to be unlocked first
            if (episode > free_episode) {

                EpisodeStat eStat = DBHelper.getEpisodeStat(episode);

                if (eStat == null || eStat.getLocked() ) {
                    _windowPopped = true;
                    HashMap dict = new HashMap();
                    dict.put(Constants.sessLEVEL,levelName);

                    this.displayMyPopUps(ActivityConstants.PopupWindowUnlockEpisode, dict);
                    return;
                }

            }

            // add the level to session for Level load
            SessionHelper.setAttribute(levelName,Constants.sessLEVEL);
            // Locked before starting the game screen so taps during the transition are ignored.
            _windowPopped = true;
            moveToNextLevel();


    }

    // this can be used when ever you want to scroll to your level
    private void scrollToCurrentLevel()
    {
        // A level of 0 or a failed read scrolls to level 1, since markers start at 1.
        int levelName;
        try {
             levelName = SessionHelper.getMyLevel();
        }
        catch (Exception e){
            levelName = 0;
        }

        if (levelName == 0) {
            levelName = 1;
        }

        mapView.Scrollto(levelName);
        return;
    }

    private void moveToNextLevel() {
         // The _closingStarted guard makes this run once per visit. Music stops and ads are loaded
         // before the game controller activity starts.
         if (this._closingStarted) { return;}

         this._closingStarted = true;
         this._movingToPlay = true;

         MusicManager.stop();

        MyApplication.getInstance().LoadADS(this);

         BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER, false);
        return;
    }


    /**
     * The dict is passed as the serializable "dict" argument. The window name picks one of three
     * fragments, and that name is also the fragment's tag for the back stack lookup in
     * onBackPressed.
     */
    private void displayMyPopUps(String windowName, HashMap dict)
    {
        BaseFragment baseFragment = null;
        Bundle bundle = new Bundle();

        if (dict != null)
        {
            bundle.putSerializable("dict", dict);
        }

        if (windowName.equals(ActivityConstants.PopupWindowUnlockEpisode))
        {
            baseFragment =  new UnlockEpisodeFragment();
        }

        if (windowName.equals(ActivityConstants.PopupWindowBattery))
        {
            baseFragment = new BatteryFragment();
        }

        if (windowName.equals(ActivityConstants.PopupWindowEpisodeComplete))
        {
            baseFragment = new EpisodeCompleteFragment();
        }

            ActivityHelper.loadMyFragment(this, bundle, baseFragment, windowName);

    }

    /**
     * Neo players get a confirmation instead of the battery page, and both of its buttons release
     * the window lock.
     */
    public void doSendLife(View view) {/*Button Life*/

        Constants.PLAY_SOUND_CLICK();

        // If he has neo , no need to buy lives.
        if (SessionHelper.getMyStatus().getIsneo() == 1) {


            DialogHelper.displayConfirmationWithTitle(this.getString(R.string.unlimited_supply),
                    this.getString(R.string.unlimited_supply),
                    this,
                    this.getString(R.string.ok),
                    null,
                    new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onCancel() {
                            _windowPopped = false;
                        }

                        @Override
                        public void onOK() {
                            _windowPopped = false;
                        }
                    });

        }
        // only display battery page if there are less then 5 life and no pop showing as of now
        else if (!_windowPopped & _myLife < 5) {
            // Only when no popup is open and fewer than 5 lives are cached; the lock is taken
            // before the battery page opens.
            _windowPopped = true;

            this.displayMyPopUps(ActivityConstants.PopupWindowBattery, null);
        }


    }


    /**
     * Two passes: first every level up to the current one is marked conquered with 0 stars and
     * given the ripple background. Then stored star counts from the database replace those marks
     * for the same levels.
     */
    private void showLevelStars() {
        List<LevelStat> allLevels = DBHelper.getAllLevelsStat();

        // Display Check boxes for conquered levels
        // Level 2 should look level 1 is completed etc.,

        for (int i = 1; i <= SessionHelper.getMyLevel(); i++ )
        {
            LevelView levelView = getMyLevelView(i);
            levelView.setConquered(true,0);
            levelView.setNotCurrent();
            levelView.setBackgroundResource(R.drawable.level_ripple_background);


        }


        // will add stars only if levels is less than mylevel
        Integer fourPlusStars = 0;
        // The count of levels with more than 4 stars grows through the loop. At the tenth such
        // level the achievement is pushed, and the outbox flag keeps later rebuilds from pushing
        // it again.
        for(LevelStat _lStat: allLevels){

            if (_lStat.getLevel() <= SessionHelper.getMyLevel()) {
                int stars = _lStat.getStars();
                if (stars > 4) {
                    fourPlusStars++;
                }

                // once 10 levels reach more than 4 stars, push the achievement unless the outbox already has it

                if (fourPlusStars >= 10) {
                    if (!AccomplishmentsOutbox.getInstance().mStarsAchievement)
                    {
                        AccomplishmentsOutbox.getInstance().mStarsAchievement = true;
                        GoogleManager.getInstance().pushAccomplishments(this);
                    }
                }


                LevelView levelView = getMyLevelView(_lStat.getLevel());
                levelView.setConquered(true,stars);
                levelView.setNotCurrent();

            }
        }

        allLevels = null;
        return;
    }


    /**
     * Searches mainView's descendants, which include mapView's markers, by the "Level" tag set in
     * setTheView.
     */
    private LevelView getMyLevelView(int level){
        return mainView.findViewWithTag("Level" + level);
    }

    /**
     * Runs after the posted layout in onCreate. removeLoading is queued rather than called so it
     * runs after the current message finishes.
     */
    private void buildTheEpisodeScreen() {
       displayLives();

        if (!levelBuilt) {
            buildThePage();
            levelBuilt = true;
        }

        this.dispatchAfterDelay(0.0 , ()->{
            removeLoading();
        });
        return;
    }

    /**
     * Waits for level 80's marker to be visible, checking again every 0.1 s. Then it drops the
     * loading overlay and scrolls to the player's level.
     */
    public void removeLoading() {
        if (getMyLevelView(80).getVisibility() != View.VISIBLE) {
            this.dispatchAfterDelay(0.1, ()->{
                removeLoading();
            } );
            return;
        }
        viewLoading.setVisibility(View.GONE);

        scrollToCurrentLevel();

    }



    @Override
    public void onPause(){
        MusicManager.pause();
        super.onPause();

    }

    /**
     * First-run setup happens before anything reads lives or levels. Then come lives, stars,
     * unlocked flags and the current-level glow, with a scroll one second later once the markers
     * are drawn.
     */
    private void buildThePage()
    {
        // First-run setup loads the member record if needed. The preference ensures lives are set
        // to 5 only once; getMyStatus creates the record itself, so this must not wait for a null.
        if (SessionHelper.getMyStatus() == null ) {

            if (DBHelper.getMemberStats() == null) {
                DBHelper.loadMemberRecordFromCoreData(null);
            }

        }

        // The preference starts false, so lives are set to 5 only on the first build ever; the
        // flag is saved before the lives are set.
        if (!MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.FirstTime",false)) {
            MyApplication.getInstance().savePreferenceBoolean("com.quaviren.tonydumdum.FirstTime",true);
            DBHelper.setLife5();
        }


        displayLives();

        showLevelStars();

        // Display episode locks for the stations user proceeded.
        displayUnlockedEpisode();

        makeCurrentLevelGlow();

        dispatchAfterDelay(1, ()-> {scrollToCurrentLevel();});

    }


    /**
     * Skipped for level 0. A missing level row is created so the stars read on the next line
     * always come from a record.
     */
    private void makeCurrentLevelGlow()
    {

        if (SessionHelper.getMyLevel() > 0) {

            LevelView levelView = getMyLevelView(SessionHelper.getMyLevel());
            LevelStat mLevel = DBHelper.getLevelStat(levelView.getLevelName());
            if (mLevel == null) {
                DBHelper.addLevelEntry(SessionHelper.getMyLevel());
                mLevel = DBHelper.getLevelStat(levelView.getLevelName());
            }

            levelView.setMyCurrent(mLevel.getStars());

            mLevel = null;
        }

        return;

    }


    // marks the flags of the unlocked episodes and makes them clickable
    private void displayUnlockedEpisode()
    {

        // Flags are found by the "Flag"+episode tags set in setTheView. In this file only unlocked
        // flags get this activity as click listener, so only they reach doOpenFlag.
        List<EpisodeStat> unlockedEpisodes = new ArrayList<>();
        unlockedEpisodes = DBHelper.getUnlockedEpisodes();

        for (EpisodeStat ep : unlockedEpisodes )
        {

            int episode  = ep.getEpisode();
            FlagView episodeView =  (FlagView)mainView.findViewWithTag("Flag" + episode);
            episodeView.setUnlocked(true);
            episodeView.setOnClickListener(this);
        }




    }

    @Override
    public void onBackPressed() {
        if (this._closingStarted) {
            return;
        }
        try {
            // Receivers are dropped only when the screen itself closes.
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackCount > 0) {
                FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1);
                String tag = backStackEntry.getName();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof HowToFragment) {
                    ((HowToFragment) fragment).cancelledPressed = true;
                }

                if (fragment instanceof DemoFragment) {
                    ((DemoFragment) fragment).cancelledPressed = true;
                }
                ((BaseFragment) fragment).doClose(null);
                return;
            }
            this._closingStarted = true;
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            finish();
        } catch (IllegalStateException e) {

        }
    }


    /**
     * Dispatches each registered action by its string; several checks are independent ifs, so each
     * intent runs at most the branch for its own action.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaviren.tonydumdum.AD_CLOSED")) {


                // this could be any ad that closed
                setWindowPopped(false);
                // Any ad closing ends a pending reward, so the credit button can be used again.
                rewardAdProcessing = false;
            }

            if (intent.getAction().equals("com.quaviren.tonydumdum.AddLifeNotification")) {
                displayLives();
                refreshCoins();

            }

            if (intent.getAction().equals("com.quaviren.tonydumdum.TimeToNextLife")) {
                autoRefreshLifeCounter();
            }

            if (intent.getAction().equals("com.quaviren.tonydumdum.hideLifeTimer"))
            {
                hideLifeLbl();
            }

            if (intent.getAction().equals("com.quaviren.tonydumdum.REWARD_EARNED"))
            {
                String type = intent.getStringExtra("data");
                // Credits 10 only while a credit ad is pending, and clearing the flag makes a
                // repeated broadcast add nothing.
                if (type.equals("Credit") && rewardAdProcessing)
                {
                    MyApplication.getInstance().adjustCredit(10);
                    refreshCoins();
                    rewardAdProcessing = false;
                }
            }

            if (intent.getAction().equals("com.quaviren.tonydumdum.RewardTime"))
            {
                showRewardButton();
            }

        }

    };

    /**
     * Clears both gates so map taps, the menu and popups respond again.
     */
    public void poppedWindowClosed() {

        _windowPopped = false;
        _closingStarted = false;
    }






}
