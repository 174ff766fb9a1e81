/*
 * Requests leaderboard pages from the Play Games LeaderboardsClient and hands them to a subclass.
 * getTopScores asks for the top 4 entries and getUserCenteredScores for 15 entries around the
 * player, and both pass the returned task to processPendingResult. When the task completes, the
 * listener copies the buffered scores into a list, passes it to notifyScoresLoaded with the
 * leaderboard id, then releases the buffer. Any failure is swallowed, so in that case the subclass
 * is never called.
 */
package com.quaviren.models;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronously loads leaderboard scores and hands them to
 * {@link #notifyScoresLoaded(List, String)}.
 */
public abstract class GetLeaderboard {

    /**
     * Page size for top-score requests.
     */
    private static final int MAX_RESULTS = 4;
    private static final int USER_MAX_RESULTS = 15;
    private static final int USER_CENTERED_RESULTS = 15;

    public GetLeaderboard() {
    }

    public void getTopScores(LeaderboardsClient leaderboardsClient, String leaderboardId, int span, int leaderboardCollection) {
        // The final true is forceReload, so cached results are bypassed.
        Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task =
                leaderboardsClient.loadTopScores(leaderboardId, span,
                        leaderboardCollection, MAX_RESULTS,
                        true);
        processPendingResult(task, leaderboardId);
    }

    public void getUserCenteredScores(LeaderboardsClient leaderboardsClient, String leaderboardId, int span, int leaderboardCollection) {
        Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task =
                leaderboardsClient.loadPlayerCenteredScores(leaderboardId, span,
                        leaderboardCollection, USER_CENTERED_RESULTS,
                        true);
        processPendingResult(task, leaderboardId);

    }


    protected void processPendingResult(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task, final String leaderboardId) {
        task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                try {
                    // getResult throws if the load failed; the catch below then skips
                    // notifyScoresLoaded.
                    AnnotatedData<LeaderboardsClient.LeaderboardScores> result = task.getResult();
                    LeaderboardsClient.LeaderboardScores scores = result.get();// get the scorebuffer
                    List<LeaderboardScore> scoreList = extractScores(scores);
                    // Called before release so the subclass reads the scores while the buffer is
                    // still open. If it throws, release is skipped.
                    notifyScoresLoaded(scoreList, leaderboardId);
                    scores.release();
                } catch (Exception e) {

                }

            }
        });
    }

    public abstract void notifyScoresLoaded(List<LeaderboardScore> scores, final String leaderboardId);

    /**
     * Collects the buffer's scores into a new ArrayList; an empty buffer gives an empty list.
     */
    protected List<LeaderboardScore> extractScores(LeaderboardsClient.LeaderboardScores scores) {
        List<LeaderboardScore> scoreList = new ArrayList<>();

        for (LeaderboardScore leaderboardScore : scores.getScores()) {
            scoreList.add(leaderboardScore);
        }
        return scoreList;
    }

}
