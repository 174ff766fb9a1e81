/*
 * Abstract base for leaderboard entries. Subclasses supply the score, level and the fire, ruby and
 * diamond counts, while setLevel takes the level from a leaderboard score and copies the matching
 * stored level stats.
 */
package com.quaviren.models;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.quaviren.entities.LevelStat;
import com.quaviren.helpers.DBHelper;

public abstract class Player {

	private String playerId;
	private String displayName;
	private String imageURI;
	private long level;
	private long score;
	private int moves;
	private int stars;
	
	public abstract void setScore(LeaderboardScore leaderboardScore);
	public abstract long getLevel();
	public abstract long getScore();
	public abstract long getFire();
	public abstract long getRuby();
	public abstract long getDiamond();
	public abstract long getTotalCount();

	public String getPlayerId() {
		return playerId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getImageURI() {
		return imageURI;
	}
	
	public void setLevel(LeaderboardScore leaderboardScore) {
		level = leaderboardScore.getRawScore();
		// The raw score is cast to int for the lookup, so values beyond int range wrap. When no
		// stat is found, score, moves and stars keep their previous values.
		LevelStat levelStat = DBHelper.getLevelStat((int)level);
		if (levelStat != null) {
			score = levelStat.getScore();
			moves = levelStat.getMoves();
			stars = levelStat.getStars();
		}
	}
}
