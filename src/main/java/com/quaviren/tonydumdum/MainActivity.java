/*
 * Splash screen. It records a layout-size string, logs screen metrics and restores paid-user
 * status, either from a persisted flag or from the freebies preference when a paid user is
 * registered. It then starts Mobile Ads initialization. Each start measures the display in dp and
 * fills the testNest container with drawable images. On the first window focus, a short background
 * wait runs, after which the container is cleared, LoginActivity is launched and the splash
 * finishes.
 */
package com.quaviren.tonydumdum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

public class MainActivity extends BaseActivity {


	/**
	 * Milliseconds SplashTask sleeps before moving on.
	 */
	private static final int splash_time = 30;
    private ViewGroup testNest;
    /**
     * Keeps the splash task to the first focus gain only.
     */
    private boolean animationStarted = false;



    @Override
	protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it applies when the layout inflates. The flags
        // let content extend under the navigation and status bars.
        setTheme(R.style.AppTheme);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The layoutsize value is taken from the text of a view in the inflated layout and stored
        // on the application.
        final TextView trt = (TextView)findViewById(R.id.layoutsize);
        String s = trt.getText().toString();
        MyApplication.getInstance().setLayoutSize(s);
        Log.d("mainScreen", "DPI:" + MyApplication.getInstance().screenDPI());
        Log.d("mainScreen", "Screen Size:" + MyApplication.getInstance().ScreenSize());
        Log.d("mainScreen", "Screen Ratio:" + MyApplication.getInstance().findADjRatio());
        boolean paidUser = Utils.getPersistPaidUser();
        if (paidUser) {
            MyApplication.getInstance().setPaidUser();
            Utils.passedPaidUserVerified();
            AnimalConfig.getInstance().resetAnimalStatus();
            MyApplication.getInstance().STOPADS();

        }
        // A second route to paid status: the freebies key written by LoginActivity.awardFreebies
        // together with a registered paid user. It is skipped when already paid, so the unlock
        // steps are not repeated.
        Boolean freebies = getFreebies();
        if (freebies && MyApplication.getInstance().isPaidUserRegistered()) {
            if (!MyApplication.getInstance().isPaidUser()) {
                MyApplication.getInstance().setPaidUser();
                Utils.setPersistPaidUser();
                Utils.passedPaidUserVerified();
                AnimalConfig.getInstance().resetAnimalStatus();
                MyApplication.getInstance().STOPADS();

            }
        }
        initGoogleADMobs();

	}

    private void initGoogleADMobs() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

    }

    public void onWindowFocusChanged(boolean hasFocus) {

        // Starts the splash task on the first focus gain only; later focus changes do nothing
        // here.
        if (hasFocus && !animationStarted) {

            animationStarted = true;
            new SplashTask().execute();
           super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Stores the full display size in dp, including system bars, because getRealMetrics is used.
     * For example, 1080×2340 px at density 2.625 gives ADJUSTSIZE of about 411.4 × 891.4.
     */
    public void calculateScreenDimensions() {


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        MyApplication.getInstance().ADJUSTSIZE = new double[2];
        MyApplication.getInstance().ADJUSTSIZE[0] = (double) (screenWidth) / (double) (density);
        MyApplication.getInstance().ADJUSTSIZE[1] = (double) (screenHeight) / (double) (density);
    }

    /**
     * Adds ten planet images, then 23 named drawables resolved by name, to testNest. onStart calls
     * it on every start, so views build up until startNextActivity removes them all.
     */
    private void setSomeValues() {

        calculateScreenDimensions();

        testNest = (ViewGroup)findViewById(R.id.testNest);

        int planetBGResID[] = {R.drawable.planet_00, R.drawable.planet_01, R.drawable.planet_02, R.drawable.planet_03, R.drawable.planet_04, R.drawable.planet_05,
                R.drawable.planet_06, R.drawable.planet_07, R.drawable.planet_08, R.drawable.planet_09};

        for (int j = 0; j < 10; j++) {
            ImageView img = new ImageView(this, null);
            img.setImageResource(planetBGResID[j]);
            testNest.addView(img);
        }

        String[] values = new String[]{"alert_bg", "backglow", "butterfly_01", "butterfly_02", "jarcap_01", "jar_01", "whiteglow_01",
                "userprofile_0n", "undobutton_01", "survivalguide_01", "survivalguide_02", "survivalguide_03", "score_box_01",
                "restoreicon_01","number_box_01", "number_box_02", "iapbutton_02", "hintbutton_01", "feather_01", "episodetheme_01", "bt_01",
                "alert_background", "menubutton_main"};

        for (String fileName : values) {
            ImageView img = new ImageView(this, null);
            img.setImageResource(CommonUtility.getResourceId(this, fileName, "drawable"));
            testNest.addView(img);
        }

    }
	@Override
	public void onStart() {

		super.onStart();
        setSomeValues();
	}
    /**
     * Returns true only when the freebies key exists and is true. A missing key, a false value or
     * any exception gives false. Each call also commits the music preference as false.
     */
    private Boolean getFreebies() {

        SharedPreferences pref = MyApplication.getInstance().preferences;
        try {
            boolean a = pref.contains("com.quaviren.tonydumdum.freebies");
            Boolean freebiesAwarded = pref.getBoolean("com.quaviren.tonydumdum.freebies", false);
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("com.quaviren.tonydumdum.music", false);
            ed.commit();
            if (a) {
                if (freebiesAwarded) {
                    boolean music = pref.getBoolean("com.quaviren.tonydumdum.music", true);
                    return true;

                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }


    }
    @Override
	public void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}

	@Override
	public void onStop() {

		super.onStop();

	}


    /**
     * Sleeps off the UI thread. An interrupt is only printed, and the task still goes on.
     * onPostExecute then runs on the UI thread to open the login screen.
     */
    private class SplashTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(splash_time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            startNextActivity();
        }
    }

    /**
     * Clears the views added by setSomeValues. Finishing means back from the login screen does not
     * return to the splash.
     */
    private void startNextActivity() {

        testNest.removeAllViews();
        BaseUtility.startNextActivity(this, LoginActivity.class);
        finish();
    }


}
