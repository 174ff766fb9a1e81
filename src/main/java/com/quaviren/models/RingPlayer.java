/*
 * Builds one leaderboard entry from a LeaderboardScore and files its raw score as ruby, diamond or
 * fire, depending on the leaderboard id. Its own playerId, displayName and imageURI fields hide
 * the base class fields, and the overridden getters return these constructor values. setFire,
 * setRuby and setDiamond merge further scores into counts that are still zero, and getTotalCount
 * adds all three.
 */
package com.quaviren.models;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

public class RingPlayer extends Player {

	private long ruby;
	private long diamond;
	private long fire;
	private String user;
	private String displayName;
	private String playerId;
	private String imageURI;
	private long rank;
	private String displayScore;
	private String scoreTag;
	private String leaderboardName = "Ring";

	@Override
	public void setScore(LeaderboardScore leaderboardScore) {
		
	}
	
	public RingPlayer(LeaderboardScore leaderboardScore, String leaderboardId) {
		user = leaderboardScore.getScoreHolder().getDisplayName();
		playerId = leaderboardScore.getScoreHolder().getPlayerId();
		displayName = leaderboardScore.getScoreHolderDisplayName();
		imageURI = leaderboardScore.getScoreHolderIconImageUrl();
		rank = leaderboardScore.getRank();
		// The id is tested for "1" before "2", so an id containing both, such as "12", fills ruby
		// only. An id with neither digit goes to fire.
		if (leaderboardId.contains("1")) {
			ruby = leaderboardScore.getRawScore();
		} else if (leaderboardId.contains("2")) {
			diamond = leaderboardScore.getRawScore();
		} else {
			fire = leaderboardScore.getRawScore();
		}
	}
		
	@Override
	public long getFire() {
		return fire;
	}
	@Override
	public long getRuby() {
		return ruby;
	}
	@Override
	public long getDiamond() {
		return diamond;
	}
	@Override
	public long getLevel() {
		// Level and score are not tracked for this entry type, so both getters return 0 and
		// setScore does nothing.
		return 0;
	}
	@Override
	public long getScore() {
		return 0;
	}
	
	@Override
	public long getTotalCount() {
		return fire + ruby + diamond;
	}
	
	public void setFire(LeaderboardScore leaderboardScore) {
		// Only fills a count that is still 0, so a value set by the constructor or an earlier call
		// is kept. A raw score of 0 leaves the count open for the next call. setRuby and
		// setDiamond follow the same rule.
		if (fire == 0) {
			fire = leaderboardScore.getRawScore();
		}
	}
	
	public void setRuby(LeaderboardScore leaderboardScore) {
		if (ruby == 0) {
			ruby = leaderboardScore.getRawScore();
		}
	}
	
	public void setDiamond(LeaderboardScore leaderboardScore) {
		if (diamond == 0) {
			diamond = leaderboardScore.getRawScore();
		}
	}
	
	public String getDisplayScore() {
		return displayScore;
	}
	public void setDisplayScore(String displayScore) {
		this.displayScore = displayScore;
	}
	public String getScoreTag() {
		return scoreTag;
	}
	public void setScoreTag(String scoreTag) {
		this.scoreTag = scoreTag;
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
	
}
