/*
 * Holds summary numbers plus two win/loss tallies, one for the hider role and one for the seeker
 * role, and derives totals and win percentages from them. The totals and ratios dereference hider
 * and/or seeker, so both must be set before they are called, or a NullPointerException follows.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Statistics implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Inside this class, Player means this inner type, not com.quaviren.models.Player. It is
	 * non-static, so creating one needs a Statistics instance.
	 */
	public class Player implements Serializable {

		private int playing;
		private int won;
		private int lost;

		public int getPlaying() {
			return playing;
		}

		public void setPlaying(int playing) {
			this.playing = playing;
		}

		public int getWon() {
			return won;
		}

		public void setWon(int won) {
			this.won = won;
		}

		public int getLost() {
			return lost;
		}

		public void setLost(int lost) {
			this.lost = lost;
		}
		
		/**
		 * Counts only won and lost; playing is not part of the total.
		 */
		public int getTotalGamesPlayed() {
			return won + lost;
		}

	}

	private int best;
	private int hides;
	private int opponents;
	private Player hider;
	private Player seeker;

	public int getBest() {
		return best;
	}

	public void setBest(int best) {
		this.best = best;
	}

	public int getHides() {
		return hides;
	}

	public void setHides(int hides) {
		this.hides = hides;
	}

	public int getOpponents() {
		return opponents;
	}

	public void setOpponents(int opponents) {
		this.opponents = opponents;
	}

	public Player getHider() {
		return hider;
	}

	public void setHider(Player hider) {
		this.hider = hider;
	}

	public Player getSeeker() {
		return seeker;
	}

	public void setSeeker(Player seeker) {
		this.seeker = seeker;
	}
	
	public int getTotalGamePlayed() {
		return hider.getTotalGamesPlayed() + seeker.getTotalGamesPlayed();
	}

	public int getTotalWins() {
		return hider.getWon() + seeker.getWon();
	}

	public double getDescribingRatio() {
		// Gives a percentage in double arithmetic: 3 won and 1 lost gives 300 / 4 = 75.0. With no
		// games played, the result is NaN rather than an exception, and the same holds for the
		// guessing and overall ratios.
		return (double) (hider.getWon() * 100) / hider.getTotalGamesPlayed();
	}

	public double getGuessingRatio() {
		return (double) (seeker.getWon() * 100) / seeker.getTotalGamesPlayed();
	}

	public double getOverallRatio() {
		return (double) (getTotalWins() * 100) / getTotalGamePlayed();
	}

	@Override
	public String toString() {
		return "Statistics [best=" + best + ", hides=" + hides
				+ ", opponents=" + opponents + ", hider=" + hider + ", seeker="
				+ seeker + "]";
	}

}
