/*
 * Title screen that leads the player into the episode screen. onCreate binds the views and
 * registers one receiver for two broadcast actions. Until the comic-strip preference is set, it
 * also opens the demo popup with Play disabled. onStart does its setup once per instance: it loads
 * the accomplishments outbox, grants starter powers and restores the signed-in member. Most button
 * handlers share the inherited _windowPopped flag so only one popup opens at a time, and
 * closingStarted blocks input once the activity starts to leave. A back press closes the topmost
 * popup fragment before it ever finishes the activity.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.fangxu.allangleexpandablebutton.AllAngleExpandableButton;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.Member;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.managers.UserSessionManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.utility.BaseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity {

    private String TAG = "LoginActivity";
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0
    };
    /**
     * Makes onStart's setup run only once per activity instance. Coming back to this screen from
     * another activity does not reload the outbox, re-check freebies or reset the session user. It
     * is never cleared.
     */
    boolean done = false;
    /**
     * Set when moveToNextView or a back press with no popup open begins leaving the screen.
     * Handlers test it first and return, so no popup or second transition can start during the
     * exit. onStart clears it again.
     */
    boolean closingStarted = false;
    boolean cancelledPressed = false;
    Button btnPlay;
    ImageButton  btnHowto, btnLeader, btnRate, btnRemoveAds;
    ImageView imgLogo;
    View mainLayout, viewGoogle;
    Member currentUser;
    boolean passedLicenseCheck = false;
    View comboView;
    AllAngleExpandableButton btnGoogle = null;


    /**
     * One receiver instance is registered under both the loggedId and logout actions, but it acts
     * only on loggedId, by revealing the Google view. A logout intent reaches it and falls
     * through.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.quaviren.tonydumdum.loggedId")) {
                viewGoogle.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set. The spinner toggled in doCheck depends on it.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_login);

        linkViews();
        // Registers the same receiver object under two actions; onDestroy unregisters it with a
        // single call.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.loggedId");
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.logout");
        GoogleManager.getInstance().isAuthenticated(this);



        // A false or missing comic-strip preference means the intro has not been seen. The demo
        // popup opens at once, and Play stays disabled until setWindowPopped or a back press
        // enables it again.
        if (!MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip", false)) {
            displayJustDemo();
            btnPlay.setEnabled(false);
        } else {
            btnPlay.setEnabled(true);
        }
    }

    private void doCheck() {

        setProgressBarIndeterminateVisibility(true);

    }


    public void onStart() {

        super.onStart();
        // Cleared on every start so that, after returning from the screen moveToNextView opened,
        // the handlers respond again.
        closingStarted = false;
        MyApplication.getInstance().disissPD();
        if (!done) {
            done = true;
            AccomplishmentsOutbox outbox = AccomplishmentsOutbox.getInstance();
            outbox.loadLocal();
            // Freebies are granted before the current user is read. This runs only on the first
            // start of this instance because of the done guard.
            awardFreebies();
            currentUser = UserSessionManager.getCurrentUser(MyApplication.getInstance().getAppContext());
            if (currentUser != null) {
                if (currentUser instanceof Member) {
                    // Looks up the member's stats by euid. A memberid of 0 is treated as no stored
                    // id, so uid is replaced only for a real id; for example, memberid 42 gives
                    // uid "42".
                    MemberStats mst = DBHelper.getMemberStatsFromEuid(String.valueOf(currentUser.getEuid()));
                    if (mst.getMemberid() != 0) {
                        currentUser.setUid(String.valueOf(mst.getMemberid()));
                    }
                    // Clearing loggedout lets syncSuccess act for this user.
                    MyApplication.getInstance().loggedout = false;
                    SessionHelper.setMyself(currentUser);
                    hideFacebook(true);
                }
            }
        }
    }

    public void linkViews() {


        this.mainLayout = findViewById(R.id.mainLayout);
        this.btnPlay = (Button)findViewById(R.id.btnPlay);
        this.viewGoogle = findViewById(R.id.viewGoogle);
        // Runs after the views are bound, since adjustTextSize looks up btnMenu in the inflated
        // layout.
        adjustTextSize();
    }


    public void onDestroy() {

        // Unregisters first and then drops the reference, so the receiver cannot fire into a
        // destroyed activity.
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        mMessageReceiver = null;
        try {
            // Pops one back-stack entry for each attached fragment. An IllegalStateException,
            // which popBackStackImmediate can throw once state is saved, is swallowed so cleanup
            // and super.onDestroy still run.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }
        } catch (IllegalStateException ex) {
        }
        // The root view is reached through btnPlay, so unbinding covers the whole window's
        // drawables before super.onDestroy.
        final View v = this.btnPlay.getRootView();
        CleanupHelper.unbindDrawables(v);
        System.gc();
        super.onDestroy();
    }

    /**
     * Scales a view's fixed width and height by HEIGHT_RATIO, truncating toward zero. For example,
     * 45 at a ratio of 1.5 becomes 67. Values of zero or less, such as MATCH_PARENT and
     * WRAP_CONTENT, are left alone so the layout flags survive. RelativeLayout params are tried
     * first; a failed cast drops to LinearLayout params, and any other parent type throws out of
     * the catch.
     */
    protected void adjustSize(View v) {

        double rt = MyApplication.getInstance().HEIGHT_RATIO();
        try {
            RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) v.getLayoutParams();
            if (pr.width > 0) {
                pr.width = (int)((double)pr.width * rt);
            }
            if (pr.height > 0) {
                pr.height = (int)((double)pr.height * rt);
            }
            v.setLayoutParams(pr);
        } catch (Exception ex) {
            LinearLayout.LayoutParams pr = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (pr.width > 0) {
                pr.width = (int)((double)pr.width * rt);
            }
            if (pr.height > 0) {
                pr.height = (int)((double)pr.height * rt);
            }
            v.setLayoutParams(pr);
        }
    }



    protected void adjustTextSize() {



        double rt = MyApplication.getInstance().HEIGHT_RATIO();
        final ImageButton btnMenu = (ImageButton)findViewById(R.id.btnMenu);
        adjustSize(btnMenu);

    }
    /**
     * The order is closing check, click sound, then popup check. The flag is claimed before the
     * reachability test and released when there is no connection. When the leaderboard loads, the
     * flag stays set, blocking other popups until it is cleared.
     */
    public void doDisplayLeader(View v) {

        if (closingStarted) {
            return;
        }
        Constants.PLAY_SOUND_CLICK();
        if (_windowPopped) {
            return;
        }
        _windowPopped = true;
        if (!MyApplication.getInstance().checkReachability()) {
            MyApplication.getInstance().showNotificationToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            _windowPopped = false;
            return;
        }
        ActivityHelper.loadLeaderboardFragment(this, null);
    }

    /**
     * Product ids for the billing query in flight. Each path through handleQueryResult clears it.
     */
    private List<String> skuList;



    /**
     * Starts an asynchronous billing query for the single "no_ads" product, and handleQueryResult
     * takes the result. The flag is released if the query reports failure or if setting it up
     * throws synchronously. An analytics event is logged before the query.
     */
    public void purchaseNoADs(View view) {

        if (closingStarted || _windowPopped) {
            return;
        }
        _windowPopped = true;
        Constants.PLAY_SOUND_CLICK();
        if (!MyApplication.getInstance().checkReachability()) {
            MyApplication.getInstance().showNotificationToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            _windowPopped = false;
            return;
        }
        AnalyticsEventLogger.getInstance().logAnalyticsEvent("NO_ADS_CLIKED", null);

        try {
            skuList = new ArrayList<String>();
            skuList.add("no_ads");

            MyBillingHelper.getInstance().initwQuery(this, skuList, new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {
                @Override
                public void onSuccess(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    handleQueryResult(billingResult,skuDetailsList);
                }

                @Override
                public void onFailure(Exception e) {
                    _windowPopped = false;
                }
            });

        } catch (Exception e) {
            MyApplication.getInstance().showNotificationToast(getString(R.string.error), Toast.LENGTH_SHORT);
            _windowPopped = false;
            return;
        }



    }

    /**
     * Turns each SkuDetails into a map of description, price, sku, title and the SkuDetails object
     * itself. The maps go into a Bundle keyed by product title, so two products with the same
     * title keep only the later one. A non-empty bundle opens PurchaseFragment with these details.
     * An empty list shows a not-available toast and releases the popup flag.
     */
    private void handleQueryResult(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        if (closingStarted) {
            return;
        }
        Bundle b = new Bundle();
        for (SkuDetails skudetail : skuDetailsList) {
            HashMap<String, Object> subBundle = new HashMap<String, Object>();
            String sku = skudetail.getSku();
            String price = skudetail.getPrice();
            subBundle.put("description", skudetail.getDescription());
            subBundle.put("price", price);
            subBundle.put("sku", sku);
            subBundle.put("title", skudetail.getTitle());
            subBundle.put("details", skudetail);
            b.putSerializable(skudetail.getTitle(), subBundle);
        }

        if(b.size() > 0) {
            try {
                PurchaseFragment pw = new PurchaseFragment();
                ActivityHelper.loadMyFragment(this, b, pw, ActivityConstants.PopupWindowPurchase);
                skuList.clear();
            } catch (Exception ex) {
                skuList.clear();
            }

        }
        else {
            skuList.clear();
            MyApplication.getInstance().showNotificationToast(getString(R.string.not_avail_purchase), Toast.LENGTH_SHORT);
            _windowPopped = false;
        }

    }

    /**
     * Opens the comic-strip popup. The flag is released only if loading throws; otherwise it stays
     * set while the strip is shown.
     */
    public void displayStory() {

        if (closingStarted) {
            return;
        }
        Constants.PLAY_SOUND_CLICK();
        if (_windowPopped) {
            return;
        }
        _windowPopped = true;
        try {
            DemoStripFragment pw = new DemoStripFragment();
            ActivityHelper.loadMyFragment(this, null, pw, ActivityConstants.PopupWindowDemoStrip, false);
        } catch (Exception ex) {
            _windowPopped = false;
        }
    }


    /**
     * Opens DemoFragment under the PopupWindowDemo tag, the same as displayJustDemo.
     */
    public void doHowto(View view) {

        if (closingStarted) {
            return;
        }
        Constants.PLAY_SOUND_CLICK();
        if (_windowPopped) {
            return;
        }
        _windowPopped = true;
        try {
            DemoFragment pw = new DemoFragment();
            ActivityHelper.loadMyFragment(this, null, pw, ActivityConstants.PopupWindowDemo, false);
        } catch (Exception ex) {
            _windowPopped = false;
        }
    }



    private void installButton90to90() {
            return;
    }
    /**
     * Grants three hints and three undos once per install. It returns early only when the freebies
     * key exists and is true. commit writes the flag synchronously. If addPower throws, the flag
     * is not written, so the grant is tried again on a later start. MainActivity.getFreebies reads
     * this same key.
     */
    private void awardFreebies() {

        SharedPreferences pref = MyApplication.getInstance().preferences;
        try {
            boolean a = pref.contains("com.quaviren.tonydumdum.freebies");
            boolean freebiesAwarded = pref.getBoolean("com.quaviren.tonydumdum.freebies", false);
            if (a) {
                if (freebiesAwarded) {
                    return;
                }
            }
            DaoSession dsession = MyApplication.getInstance().getDaoSession();
            DBHelper.addPower(dsession, "hints", 3, true);
            DBHelper.addPower(dsession, "undos", 3, true);
            btnPlay = (Button)findViewById(R.id.btnPlay);
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("com.quaviren.tonydumdum.freebies", true);
            ed.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike most handlers here, the click sound plays before the closing check, so a tap during
     * exit still clicks.
     */
    public void doMenu(View view) {

        Constants.PLAY_SOUND_CLICK();
        if (closingStarted) {
            return;
        }
        if (_windowPopped) {
            return;
        }
        _windowPopped = true;
        try {
            ActivityHelper.loadMenuFragment(this, null);
        } catch (Exception ex) {
            _windowPopped = false;
        }
    }



    /**
     * Slides GameMenuFragment in from the left, registered under the PopupWindowPurchase tag.
     */
    public void doGameMenu(View view) {

        Constants.PLAY_SOUND_CLICK();
        if (closingStarted) {
            return;
        }
        if (_windowPopped) {
            return;
        }
        _windowPopped = true;
        try {
            GameMenuFragment pw = new GameMenuFragment();
            ActivityHelper.loadMyFragmentLeft(this, null, pw, ActivityConstants.PopupWindowPurchase);
        } catch (Exception ex) {
            _windowPopped = false;
        }
    }

    /**
     * Whenever the popup flag changes, in either direction, Play is enabled too. This is how the
     * Play button disabled in onCreate comes back.
     */
    public void setWindowPopped(boolean flag) {
        super.setWindowPopped(flag);
        btnPlay.setEnabled(true);
    }

	/**
	 * Called from onCreate and doSkipAndPlay while the comic strip is unseen.
	 */
	public void displayJustDemo() {

        if (closingStarted) {
            return;
        }
        Constants.PLAY_SOUND_CLICK();
        if (_windowPopped) {
            return;
        }
        _windowPopped = true;
        try {
            DemoFragment pw = new DemoFragment();
            ActivityHelper.loadMyFragment(this, null, pw, ActivityConstants.PopupWindowDemo, false);
        } catch (Exception ex) {
            _windowPopped = false;
        }
	}
    /**
     * Only acts when no popup is flagged open. It pops the current top entry synchronously, then
     * replaces the content root with DemoFragment and pushes it onto the back stack. The
     * back-stack name matches the fragment tag, which is what onBackPressed relies on to find it.
     */
    public void displayDemo(Fragment c) {

        if (!_windowPopped) {
            _windowPopped = true;
            DemoFragment pw = new DemoFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStackImmediate();
            fm.beginTransaction()
                    .replace(android.R.id.content, pw, ActivityConstants.PopupWindowDemo)
                    .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_right_out)
                    .addToBackStack(ActivityConstants.PopupWindowDemo)
                    .commit();
        }

    }

    /**
     * Works like displayDemo but shows HowToFragment under the PopupWindowHowto tag and back-stack
     * name.
     */
    public void displayHow(Fragment c) {

        if (!_windowPopped) {
            _windowPopped = true;
            HowToFragment pw = new HowToFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStackImmediate();
            fm.beginTransaction()
                    .replace(android.R.id.content, pw, ActivityConstants.PopupWindowHowto)
                    .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_right_out)
                    .addToBackStack(ActivityConstants.PopupWindowHowto)
                    .commit();
        }

    }


    /**
     * Acts only while the session is not marked logged out.
     */
    public void syncSuccess() {
        if (!MyApplication.getInstance().loggedout) {
            hideFacebook(true);
        }
    }

    /**
     * The flag is held just for the synchronous rateOurApp call and then released.
     */
    public void rateApp(View v) {

        if (closingStarted) {
            return;
        }
        Constants.PLAY_SOUND_CLICK();
        if (_windowPopped) {
            return;
        }
        _windowPopped = true;
        ActivityHelper.rateOurApp(this);
        _windowPopped = false;
    }


	/**
	 * Shows the under-development dialog. Either button releases _windowPopped, although this
	 * method never sets it.
	 */
	public void doLoginWithFacebook(View view) {

        SweetAlertDialog.DCompletionHandler handler = new SweetAlertDialog.DCompletionHandler() {

            @Override
            public void onOK() {
                _windowPopped = false;
            }

            @Override
            public void onCancel() {
                _windowPopped = false;
            }
        };
        DialogHelper.displayConfirmationWithTitle(getString(R.string.under_development), getString(R.string.not_implemented), this, getString(R.string.ok), null, handler);
        return;
	}

    public void hideFacebook(boolean b) {
        return;
    }

    /**
     * While the comic-strip preference is false, the tap shows the demo instead of starting play,
     * and no popup check is made first. Otherwise the flag wraps the call to moveToNextView.
     */
    public void doSkipAndPlay(View v) {

        Constants.PLAY_SOUND_CLICK();
        boolean status = MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip", false);
        if (!status) {
            displayJustDemo();
            return;
        }
        if (_windowPopped) {
            return;
        }
        _windowPopped = true;
        moveToNextView();
        _windowPopped = false;

    }

    /**
     * Pauses the music before the superclass pause runs.
     */
    public void onPause () {

        MusicManager.pause();
        super.onPause();
    }
    /**
     * Setting closingStarted before launching the episode screen turns a second tap into a no-op,
     * so only one transition starts.
     */
    public void moveToNextView() {

       if (closingStarted) {
            return;
        }
        closingStarted = true;
        btnPlay.setEnabled(true);
        BaseUtility.startNextActivity(this, ActivityConstants.EPISODECONTROLLER, false);

    }

    /**
     * With popups open, the topmost back-stack entry's name is used as the tag to find its
     * fragment. That fragment is then closed through doClose. With no popups, the press leaves the
     * screen. IllegalStateException from the fragment manager is swallowed.
     */
    @Override
    public void onBackPressed() {

        if (closingStarted) {
            return;
        }
        try {
            btnPlay.setEnabled(true);
            int cnt = getSupportFragmentManager().getBackStackEntryCount();
            if (cnt > 0) {
                String lasttag = getSupportFragmentManager().getBackStackEntryAt(cnt - 1).getName();

                Fragment a = getSupportFragmentManager().findFragmentByTag(lasttag);
                // Tells a how-to or demo popup that it is closing because of a back press, before
                // doClose runs.
                if (a instanceof HowToFragment) {
                    ((HowToFragment) a).cancelledPressed = true;
                }
                if (a instanceof DemoFragment) {
                    ((DemoFragment) a).cancelledPressed = true;
                }


                ((BaseFragment) a).doClose(null);
            } else {
                // Set before leaving so any handler fired while finishing returns at once.
                closingStarted = true;
                // With no popup open, the press leaves the title.
                super.onBackPressed();
                finish();
            }
        } catch (IllegalStateException ex) {
        }


    }

    /**
     * With no current player, nothing happens and no message is shown.
     */
    public void showAchivements(View view) {

        if (MyApplication.getInstance().getCurrentPlayer() != null) {
            GoogleManager.getInstance().showAchievements(this);
        }
    }


    public void showLevelLeader2() {

        if (MyApplication.getInstance().getCurrentPlayer() != null) {
            GoogleManager.getInstance().showLeaderboard(this, getString(R.string.leaderboard_levelleaders), ActivityConstants.RC_LEADERBOARDLEVEL_UI);
        }
    }





    /**
     * Fetches the score leaderboard intent asynchronously, then launches it with
     * RC_LEADERBOARDSCORE_UI once it arrives. With no current player, a toast appears instead.
     */
    public void showScoreLeader(View view) {

        if (MyApplication.getInstance().getCurrentPlayer() != null) {
            PlayGames.getLeaderboardsClient(this)
                    .getLeaderboardIntent(getString(R.string.leaderboard_scores))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {

                            startActivityForResult(intent, ActivityConstants.RC_LEADERBOARDSCORE_UI);
                        }
                    });

        } else {
            MyApplication.getInstance().showNotificationToast("Error in connecting with Play store", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same as showScoreLeader, but for the level leaderboard, using RC_LEADERBOARDLEVEL_UI.
     */
    public void showLevelLeader(View view) {

        if (MyApplication.getInstance().getCurrentPlayer() != null) {
            PlayGames.getLeaderboardsClient(this)
                    .getLeaderboardIntent(getString(R.string.leaderboard_levelleaders))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {

                            startActivityForResult(intent, ActivityConstants.RC_LEADERBOARDLEVEL_UI);
                        }
                    });

        } else {
            MyApplication.getInstance().showNotificationToast("Error in connecting with Play store", Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityConstants.REQUEST_ACHIEVEMENTS) {

        } else if (requestCode == ActivityConstants.RC_LEADERBOARDLEVEL_UI) {

        } else if (requestCode == ActivityConstants.RC_LEADERBOARDSCORE_UI) {

        }
    }
}
