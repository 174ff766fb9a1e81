/*
 * Connects the game to Play Games services. A lazily created singleton checks sign-in, stores the
 * current player, opens the leaderboard and achievement screens and sends pending achievement
 * unlocks. isAuthenticated chains asynchronous tasks so the player is stored in MyApplication
 * before achievements are loaded and the logged-in broadcast goes out. pushAccomplishments depends
 * on that stored player: until it is set, pending flags are only saved locally. Achievement ids
 * are resource strings read through the application context captured by the first getInstance
 * call.
 */
package com.quaviren.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.quaviren.MyApplication;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.SmartGoogleUser;
import com.quaviren.tonydumdum.R;

/**
 * <b>GoogleManager</b>
 * <p> Handles Play Games sign-in and the leaderboard and achievement windows
 *
 */

public class GoogleManager {

    private static final String TAG = GoogleManager.class.getName();
    private static GoogleManager ourInstance;
    /**
     * Static application context, set once when the singleton is created, so resource lookups in
     * pushAccomplishments do not depend on the Activity passed in.
     */
    private static Context mContext;
    private boolean reset = false;
    /**
     * Request codes handed to startActivityForResult; the Play Games screen's result comes back to
     * the calling Activity's onActivityResult under these values.
     */
    private static final int RC_ACHIEVEMENT_UI = 9006;
    private static final int RC_LEADERBOARD_UI = 9008;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Lazy and unsynchronized: the first call creates the instance and captures the context, and
     * later calls return the same object.
     */
    public static GoogleManager getInstance() {
        if (ourInstance == null) {
            mContext = MyApplication.getInstance().getAppContext();
            ourInstance = new GoogleManager();
        }
        return ourInstance;
    }

    private GoogleManager() {
    }

    public interface GCompletionHandler<T> {
        void success(Object success);

        void error(ConnectionResult error);
    }

    /**
     * Does nothing unless Play Games already reports the user as authenticated; a failed or
     * negative check ends the chain silently.
     */
    public void isAuthenticated(final Activity activity) {

        PlayGames.getGamesSignInClient(activity).isAuthenticated()
                .addOnCompleteListener(isAuthenticatedTask -> {
                    boolean isAuthenticated =
                            (isAuthenticatedTask.isSuccessful() &&
                                    isAuthenticatedTask.getResult().isAuthenticated());

                    if (isAuthenticated) {
                        PlayGames.getPlayersClient(activity).getCurrentPlayer()
                                .addOnCompleteListener(new OnCompleteListener<Player>() {
                                    @Override
                                    public void onComplete(Task<Player> task) {
                                        // Without a player result the chain stops here, so no
                                        // player is stored and no broadcast is sent.
                                        if (!task.isSuccessful()) {
                                            return;
                                        }
                                        MyApplication.getInstance().setCurrentPlayer(task.getResult());

                                        // load(true) forces a fresh achievement load from the
                                        // server; its success is what confirms the session before
                                        // the logged-in broadcast.
                                        PlayGames.getAchievementsClient(activity).load(true).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                                            @Override
                                            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                                                if (task.isSuccessful()) {
                                                    MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.loggedId");
                                                } else {
                                                    // When the achievement load fails, an explicit
                                                    // sign-in is started, and the broadcast is sent only
                                                    // if that sign-in ends authenticated.
                                                    PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                                                        @Override
                                                        public void onComplete(Task<AuthenticationResult> task) {
                                                            if (task.isSuccessful() && task.getResult().isAuthenticated()){
                                                                MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.loggedId");
                                                            }
                                                        }
                                                    });
                                                    // Logs the achievement load failure right away,
                                                    // without waiting for the sign-in task started
                                                    // above.
                                                    Log.d(TAG, task.getException().getMessage());
                                                }
                                            }
                                        });

                                    }
                                });
                    }


                });

    }

    /**
     * Builds a client with the default sign-in options and keeps it in mGoogleSignInClient as well
     * as returning it.
     */
    public GoogleSignInClient createGoogleClient(final Activity activity) {
        // Create the client used to sign in to Google services.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
        return mGoogleSignInClient;
    }

    /**
     * Delegates to a new UserSessionManager on each call, so any state lives in that class's
     * storage, not in this singleton.
     */
    public void setGoogleUser(Context context,SmartGoogleUser gUser) {
        new UserSessionManager().setGoogleUser(context,gUser);
    }

    public SmartGoogleUser getGoogleUser(Context context) {
        // Reading uses UserSessionManager's one-argument setGoogleUser overload, which returns the
        // stored user.
        return new UserSessionManager().setGoogleUser(context);
    }

    public void showLeaderboard(final Activity context, String ldrID, int timeSpan) {
        final Activity a = context;
        PlayGames.getLeaderboardsClient(context).getLeaderboardIntent(ldrID)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Opens the Play Games leaderboard screen for ldrID; on failure only the
                        // error message is logged and nothing is shown.
                        a.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, e.getMessage());
            }
        });
    }

    public void showAchievements(final Activity context) {
        final Activity a = context;
        PlayGames.getAchievementsClient(context).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Opens the Play Games achievements screen; failures are only logged.
                        a.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, e.getMessage());
            }
        });
    }

    public void pushAccomplishments(final Activity context) {

        AccomplishmentsOutbox accomplishmentsOutbox = AccomplishmentsOutbox.getInstance();


        // With no signed-in player, nothing is sent: the outbox keeps its flags and is persisted
        // so a later call can send them.
        if (MyApplication.getInstance().getCurrentPlayer() == null) {
            accomplishmentsOutbox.saveLocal();
            return;
        }

        AchievementsClient ach = PlayGames.getAchievementsClient(context);

        // Each pending flag triggers an unlock and is cleared as soon as the call is issued,
        // without waiting for the unlock task's result.
        if (accomplishmentsOutbox.mDiamondAchivement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_diamond));
            accomplishmentsOutbox.mDiamondAchivement = false;
        }
        if (accomplishmentsOutbox.mRubyAchivement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_ruby));
            accomplishmentsOutbox.mRubyAchivement = false;
        }
        if (accomplishmentsOutbox.mFireAchievement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_fire));
            accomplishmentsOutbox.mFireAchievement = false;
        }
        if (accomplishmentsOutbox.mLORAchievement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_lor));
            accomplishmentsOutbox.mLORAchievement = false;
        }
        if (accomplishmentsOutbox.mCastleAchievement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_castle));
            accomplishmentsOutbox.mCastleAchievement = false;
        }
        if (accomplishmentsOutbox.mCannonAchievement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_canon));
            accomplishmentsOutbox.mCannonAchievement = false;
        }


        if (accomplishmentsOutbox.mStarsAchievement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_5stars));
            accomplishmentsOutbox.mStarsAchievement = false;
        }
        if (accomplishmentsOutbox.m10KAchievement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_score10k));
            accomplishmentsOutbox.m10KAchievement = false;
        }

        if (accomplishmentsOutbox.mSilverAchievement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_25level));
            accomplishmentsOutbox.mSilverAchievement = false;
        }
        if (accomplishmentsOutbox.mGoldenAchievement) {
            ach.unlock(mContext.getResources().getString(R.string.achievement_50level));
            accomplishmentsOutbox.mGoldenAchievement = false;
        }


        // Persists the cleared flags so unlocks already sent are not sent again after a restart.
        accomplishmentsOutbox.saveLocal();
    }

}
