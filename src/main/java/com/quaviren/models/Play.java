/*
 * Holds one record's values as a plain serializable bean. Each private field has a getter and
 * setter that store and return it unchanged, with no checks, defaults or links between fields.
 * Flag-like and count values are kept as int and text values as String, so every int field starts
 * at 0 and every String field starts as null, except guess. toString prints every field in
 * declaration order for logging.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Play implements Serializable  {

	/**
	 * Fixed version for Java serialization. While it stays 1, fields added to the class read back
	 * as 0 or null from older data, and a field whose type changes fails to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int playid;
	private String hiderid;
	private String seekerid;
	/**
	 * hiderBuzzed, seekerBuzzed and the is-prefixed fields below are plain ints. Nothing here
	 * limits them to 0 and 1, so callers decide what each value means.
	 */
	private int hiderBuzzed;
	private int seekerBuzzed;
	private int gameid;
	private int points;
	private int seektime;
	private String playscore;
	private String result;
	private int matchid;
	private int isSeekRead;
	private int isHideRead;
	private int readReplay;
	private int isCalled;
	private int isClosed;
	private String playedurl;
	private int redescribe;
	private String replayOptions;
	private String replay5050;
	private String replayCommands;
	/**
	 * Starts as an empty string rather than null, so getGuess returns non-null until setGuess is
	 * given null.
	 */
	private String guess = "";
	private int dishonest;

	public int getPlayid() {
		return playid;
	}
	public void setPlayid(int playid) {
		this.playid = playid;
	}
	public String getHiderid() {
		return hiderid;
	}
	public void setHiderid(String hiderid) {
		this.hiderid = hiderid;
	}
	public String getSeekerid() {
		return seekerid;
	}
	public void setSeekerid(String seekerid) {
		this.seekerid = seekerid;
	}
	public int getHiderBuzzed() {
		return hiderBuzzed;
	}
	public void setHiderBuzzed(int hiderBuzzed) {
		this.hiderBuzzed = hiderBuzzed;
	}
	public int getSeekerBuzzed() {
		return seekerBuzzed;
	}
	public void setSeekerBuzzed(int seekerBuzzed) {
		this.seekerBuzzed = seekerBuzzed;
	}
	public int getGameid() {
		return gameid;
	}
	public void setGameid(int gameid) {
		this.gameid = gameid;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public int getSeektime() {
		return seektime;
	}
	public void setSeektime(int seektime) {
		this.seektime = seektime;
	}
	public String getPlayscore() {
		return playscore;
	}
	public void setPlayscore(String playscore) {
		this.playscore = playscore;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getMatchid() {
		return matchid;
	}
	public void setMatchid(int matchid) {
		this.matchid = matchid;
	}
	public int getIsSeekRead() {
		return isSeekRead;
	}
	public void setIsSeekRead(int isSeekRead) {
		this.isSeekRead = isSeekRead;
	}
	public int getIsHideRead() {
		return isHideRead;
	}
	public void setIsHideRead(int isHideRead) {
		this.isHideRead = isHideRead;
	}
	public int getReadReplay() {
		return readReplay;
	}
	public void setReadReplay(int readReplay) {
		this.readReplay = readReplay;
	}
	public int getIsCalled() {
		return isCalled;
	}
	public void setIsCalled(int isCalled) {
		this.isCalled = isCalled;
	}
	public int getIsClosed() {
		return isClosed;
	}
	public void setIsClosed(int isClosed) {
		this.isClosed = isClosed;
	}
	public String getPlayedurl() {
		return playedurl;
	}
	public void setPlayedurl(String playedurl) {
		this.playedurl = playedurl;
	}
	public int getRedescribe() {
		return redescribe;
	}
	public void setRedescribe(int redescribe) {
		this.redescribe = redescribe;
	}
	public String getReplayOptions() {
		return replayOptions;
	}
	public void setReplayOptions(String replayOptions) {
		this.replayOptions = replayOptions;
	}
	public String getReplay5050() {
		return replay5050;
	}
	public void setReplay5050(String replay5050) {
		this.replay5050 = replay5050;
	}
	public String getReplayCommands() {
		return replayCommands;
	}
	public void setReplayCommands(String replayCommands) {
		this.replayCommands = replayCommands;
	}
	public String getGuess() {
		return guess;
	}
	public void setGuess(String guess) {
		this.guess = guess;
	}
	public int getDishonest() {
		return dishonest;
	}
	public void setDishonest(int dishonest) {
		this.dishonest = dishonest;
	}
	@Override
	public String toString() {
		// Builds the text by plain concatenation, so null Strings print as "null" and the default
		// guess prints as nothing after "guess=". A field added to the class must also be added
		// here to appear.
		return "Play [playid=" + playid + ", hiderid=" + hiderid
				+ ", seekerid=" + seekerid + ", hiderBuzzed=" + hiderBuzzed
				+ ", seekerBuzzed=" + seekerBuzzed + ", gameid=" + gameid
				+ ", points=" + points + ", seektime=" + seektime
				+ ", playscore=" + playscore + ", result=" + result
				+ ", matchid=" + matchid + ", isSeekRead=" + isSeekRead
				+ ", isHideRead=" + isHideRead + ", readReplay=" + readReplay
				+ ", isCalled=" + isCalled + ", isClosed=" + isClosed
				+ ", playedurl=" + playedurl + ", redescribe=" + redescribe
				+ ", replayOptions=" + replayOptions + ", replay5050="
				+ replay5050 + ", replayCommands=" + replayCommands + ", guess="
				+ guess + ", dishonest=" + dishonest + "]";
	}
	
}
