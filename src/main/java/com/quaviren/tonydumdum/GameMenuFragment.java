/*
 * Shows the in-game menu overlay, with buttons for the score and level leaderboards and
 * achievements, plus a tappable top area that closes the menu. Taps go through one onClick that
 * plays the click sound and dispatches on the view id. Leaderboards open through Play Games, and
 * achievements open through GoogleManager, but only when MyApplication reports a current player.
 * The closingStarted flag makes doClose and doExit run at most once per instance. Both unregister
 * the broadcast receiver that onCreateView registers. doGoogle is a separate entry point that
 * opens a GoogleConnectFragment when no player is signed in.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;

public class GameMenuFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "GameMenuFragment";
    private ImageButton btnScoreLeader,btnLevelLeader,btnAchievement;
    private View layout;
    private View viewTop;
    private ImageButton btnGame;
    private Button btnClose;
    /**
     * Set by doClose and doExit and checked at the top of onClick, doClose, doExit and doGoogle,
     * so that once a close or exit begins every later tap is ignored.
     */
    boolean closingStarted=false;
    /**
     * Set by doGoogle before it opens anything; it is reset only when loading the connect popup
     * throws, so after one successful call, later doGoogle calls on this instance do nothing.
     */
    boolean _windowPopped = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_game_menu, container, false);
        setFonts(layout);
        viewTop = layout.findViewById(R.id.roundLayout);
        btnScoreLeader = layout.findViewById(R.id.btnScoreLeader);
        btnLevelLeader = layout.findViewById(R.id.btnLevelLeader);
        btnAchievement= layout.findViewById(R.id.btnAchievement);
        btnGame= layout.findViewById(R.id.btnGame);
        // The receiver registered here is unregistered in doClose, doExit and onDestroyView, so it
        // can be unregistered more than once on one path.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.StopAdNotification");

        btnAchievement.setOnClickListener(this);
        btnGame.setOnClickListener(this);
        btnScoreLeader.setOnClickListener(this);
        btnLevelLeader.setOnClickListener(this);
        // The round top area shares this listener and maps to doClose in onClick.
        viewTop.setOnClickListener(this);

        return layout;
    }

    /**
     * Multiplies fixed layout sizes by the height ratio, so 100x50 at a ratio of 1.5 becomes
     * 150x75. The compound assignment truncates to int, so 99 times 1.5 gives 148. A width of zero
     * or less, which includes the MATCH_PARENT and WRAP_CONTENT constants, leaves the view
     * unchanged.
     */
    protected void adjustSize(View view) {
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params.width > 0) {
            params.width *= factor;
            params.height *= factor;
            view.setLayoutParams(params);
        }
    }

    protected void adjustTextSize() {
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
    }

    /**
     * The body is empty and super is not called, so this fragment writes nothing to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {


        // windowPopped here is a separate name from the _windowPopped field declared in this
        // class.
        if (closingStarted||windowPopped) return;
        Constants.PLAY_SOUND_CLICK();
        switch (v.getId()) {
            case R.id.roundLayout:
                doClose(v);
                break;
            case R.id.btnLevelLeader:
                showLevelLeader(v);
                break;
            case R.id.btnScoreLeader:
                showScoreLeader(v);
                break;
            case R.id.btnAchievement:
                showAchivements();
                break;

        }
    }
    public void showAchivements() {
        if (MyApplication.getInstance().getCurrentPlayer() != null) {
            GoogleManager.getInstance().showAchievements(getActivity());
        }
    }

    /**
     * Opens the level leaderboard through GoogleManager with its request code; doGoogle uses this
     * rather than the Play Games path in showLevelLeader.
     */
    public void showLevelLeader2() {
        if (MyApplication.getInstance().getCurrentPlayer() != null) {

            GoogleManager.getInstance().showLeaderboard(getActivity(),
                    getActivity().getString(R.string.leaderboard_levelleaders),
                    ActivityConstants.RC_LEADERBOARDLEVEL_UI);
        }
    }

    public void showScoreLeader2() {
        if (MyApplication.getInstance().getCurrentPlayer() != null) {

            GoogleManager.getInstance().showLeaderboard(getActivity(),
                    getActivity().getString(R.string.leaderboard_scores),
                    ActivityConstants.RC_LEADERBOARDSCORE_UI);
        }
    }

    /**
     * The leaderboard intent arrives asynchronously in the success listener. It is started from
     * the fragment, so the result comes back to this fragment tagged with RC_LEADERBOARDSCORE_UI.
     */
    public void showScoreLeader(View view) {
        if (MyApplication.getInstance().getCurrentPlayer() != null) {

            PlayGames.getLeaderboardsClient(getActivity())
                    .getLeaderboardIntent(getActivity().getString(R.string.leaderboard_scores))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, ActivityConstants.RC_LEADERBOARDSCORE_UI);
                        }
                    });
        }
    }

    /**
     * Show google services level leader board
     *
     * @param view Widget referenced
     */
    public void showLevelLeader(View view) {

        // Unlike showScoreLeader, a missing player here shows a short toast instead of doing
        // nothing.
        if (MyApplication.getInstance().getCurrentPlayer() != null) {

            PlayGames.getLeaderboardsClient(getActivity())
                    .getLeaderboardIntent(getActivity().getString(R.string.leaderboard_levelleaders))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, ActivityConstants.RC_LEADERBOARDLEVEL_UI);
                        }
                    });
        } else {
            MyApplication.getInstance()
                    .showNotificationToast("Error in connecting with Play store", Toast.LENGTH_SHORT);
        }
    }

    public void doGoogle(View view) {
        if (closingStarted) return;
        Constants.PLAY_SOUND_CLICK();
        if (!_windowPopped) {
            _windowPopped = true;

            // With no signed-in player, the connect popup is shown instead of the requested
            // screen, and the method returns without touching the button.
            if (MyApplication.getInstance().getCurrentPlayer() == null) {
                try {
                    GoogleConnectFragment fragmentt = new GoogleConnectFragment();
                    ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), null, fragmentt, ActivityConstants.PopupWindowGoogle);
                } catch (Exception e) {
                    _windowPopped = false;
                }
                return;
            } else {
                try {
                    switch (view.getId()) {
                        case R.id.btnAchievement:
                            // Pending accomplishments are pushed first, so the achievements screen
                            // opened next reflects them.
                            if (!AccomplishmentsOutbox.getInstance().isEmpty()) {
                                GoogleManager.getInstance().pushAccomplishments(getActivity());
                            }
                            showAchivements();
                            break;
                        case R.id.btnLevelLeader:
                            showLevelLeader2();
                            break;
                        case R.id.btnScoreLeader:
                            showScoreLeader2();
                            break;
                    }

                } catch (SecurityException e) {
                    // A SecurityException from the Google calls falls back to the same connect
                    // popup as the no-player branch.
                    try {
                        GoogleConnectFragment fragmentt = new GoogleConnectFragment();
                        ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), null, fragmentt, ActivityConstants.PopupWindowGoogle);
                    } catch (Exception ex) {
                        _windowPopped = false;
                    }

                }
            }
        }
    }
    public void doExit(View view) {
        if (closingStarted) return;
        closingStarted=true;
        try
        {
            // Only a ColorGameActivity host can exit; for any other host the flag is cleared so a
            // later tap can try again.
            if (getActivity() instanceof ColorGameActivity) {


                final ColorGameActivity activity = (ColorGameActivity) (getActivity());
                // A delay of 0 still posts through the main looper, so ExitGame runs after this
                // method has popped the menu.
                dispatchAfterDelay(0, new Runnable() {
                    @Override
                    public void run() {
                        activity.ExitGame();
                    }
                });
                ((BaseActivity) getActivity()).setWindowPopped(false);
                MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
                getActivity().getSupportFragmentManager().popBackStack();
            }
            else
                closingStarted=false;
        }
        catch (IllegalStateException ex)
        {
            closingStarted=false;
            return;
        }
    }

    @Override
    public void onDestroyView() {
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);

        CleanupHelper.unbindDrawables(layout);
        // Only asks the runtime to collect the unbound drawables; it does not force a collection.
        System.gc();

        super.onDestroyView();
    }

    /**
     * The delay is in seconds and becomes milliseconds, so 1.5 posts after 1500 ms. The Handler
     * binds to the calling thread's looper, which is the main thread when called from UI code.
     */
    public void dispatchAfterDelay(final double delay, final Runnable runnable) {
        Handler handler= new Handler();
        handler.postDelayed(runnable, (long) (delay*1000.0));
    }


    /**
     * The onReceive body is empty, so the StopAdNotification broadcast has no effect while this
     * menu is shown.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    @Override
    public void doClose(View view) {
        // Clears the activity's popup flag, tells a ColorGameActivity that all popups are gone,
        // then pops the menu.
        if (closingStarted) return;
        closingStarted=true;
        try {
            ((BaseActivity) getActivity()).setWindowPopped(false);

            if(getActivity() instanceof ColorGameActivity) {
                ColorGameActivity activity = (ColorGameActivity) (getActivity());
                activity.allPopusRemoved();
            }
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
