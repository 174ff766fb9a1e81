/*
 * Builds one leaderboard row from a Play Games LeaderboardScore, copying the holder's name, id,
 * icon URL and rank. How the raw score is read depends on the leaderboard name passed in. For
 * names containing 2 it is kept as the score; otherwise it is a level number, and the local
 * LevelStat for that level supplies score, moves and stars. The gem and total counts are fixed at
 * zero.
 */
package com.quaviren.models;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.quaviren.entities.LevelStat;
import com.quaviren.helpers.DBHelper;

public class BoardPlayer extends Player {
    private String playerId, leaderboardName = "Main", displayName, imageURI, user, scoreTag, displayScore;
    private long score, rank, level;
    private int moves, stars;

    public BoardPlayer(LeaderboardScore leaderboardScore, String name) {
        user = leaderboardScore.getScoreHolder().getDisplayName();
        playerId = leaderboardScore.getScoreHolder().getPlayerId();
        displayName = leaderboardScore.getScoreHolderDisplayName();
        this.imageURI = leaderboardScore.getScoreHolderIconImageUrl();
        this.rank = leaderboardScore.getRank();

        // A name like Board2 stores the raw score as score, while Main treats a raw value of 37 as
        // level 37 and looks up that level's stats.
        if (name.contains("2")) {
            if (score == 0)
                score = leaderboardScore.getRawScore();
        } else {
            this.level = leaderboardScore.getRawScore();
            // The int cast keeps only the low 32 bits, so level numbers must fit in an int.
            LevelStat stats = DBHelper.getLevelStat((int) level);
            // When the level has no stored stats, score, moves and stars stay 0.
            if (stats != null) {
                score = stats.getScore();
                moves = stats.getMoves();
                stars = stats.getStars();
            }
        }
    }

    @Override
    public long getScore() {
        return score;
    }

    @Override
    public void setScore(LeaderboardScore leaderboardScore) {
        // Fills score only once, so a nonzero score from the constructor or from level stats is
        // never replaced.
        if (score == 0) score = leaderboardScore.getRawScore();
    }

    public String getDisplayScore() {
        return displayScore;
    }

    public void setDisplayScore(LeaderboardScore leaderboardScore) {
        // The first display score received is kept, and later calls are ignored.
        if (displayScore == null) displayScore = leaderboardScore.getDisplayScore();
    }

    @Override
    public long getLevel() {
        return level;
    }

    @Override
    public void setLevel(LeaderboardScore leaderboardScore) {
        // Unlike setScore, this always replaces level and, when stats exist, also score, moves and
        // stars.
        this.level = leaderboardScore.getRawScore();
        LevelStat stats = DBHelper.getLevelStat((int) level);
        if (stats != null) {
            score = stats.getScore();
            moves = stats.getMoves();
            stars = stats.getStars();
        }
    }

    public long getRank() {
        return rank;
    }

    public void setRank(final long rank) {
        this.rank = rank;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getImageURI() {
        return imageURI;
    }

    /**
     * Returns 0 here, as do getFire, getRuby and getTotalCount.
     */
    @Override
    public long getDiamond() {
        return 0;
    }

    @Override
    public long getFire() {
        return 0;
    }

    @Override
    public long getRuby() {
        return 0;
    }

    @Override
    public long getTotalCount() {
        return 0;
    }
}
