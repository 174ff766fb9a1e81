/*
 * Collects Play Games leaderboard scores into per-player records for display. Each leaderboard id
 * maps through leaderboardJrnl to a type tag, and the tag chooses the map and the field a score
 * fills. Scores from several leaderboards merge into one record per player id. getTopScores reads
 * a map back by the same tag rule, so ids must be among the five registered in the constructor.
 */
package com.quaviren.managers;

import android.util.Log;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.quaviren.MyApplication;
import com.quaviren.models.BoardPlayer;
import com.quaviren.models.Player;
import com.quaviren.models.RingPlayer;
import com.quaviren.tonydumdum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeaderboardManager {

    /**
     * Created eagerly when the class loads, so MyApplication's resources must be available before
     * first use.
     */
    private static LeaderboardManager ourInstance = new LeaderboardManager();
    public HashMap<String, Player> topLeaders;
    public HashMap<String, String> leaderboardJrnl;
    public HashMap<String, Player> userCenteredLeaders;
    public HashMap<String, Player> ringLeaders;
    public HashMap<String, Player> hardLeaders;

    public static LeaderboardManager getInstance() {
        return ourInstance;
    }

    private LeaderboardManager() {
        // Maps leaderboard resource ids to type tags; tags containing main go to topLeaders, tags
        // containing ring go to ringLeaders, and the digit selects the field.
        if (this.leaderboardJrnl == null) {
            this.leaderboardJrnl = new HashMap();
            this.leaderboardJrnl.put(MyApplication.getInstance().getResources().getString(R.string.leaderboard_levelleaders), "main");
            this.leaderboardJrnl.put(MyApplication.getInstance().getResources().getString(R.string.leaderboard_scores), "main2");
            this.leaderboardJrnl.put(MyApplication.getInstance().getResources().getString(R.string.leaderboard_fire), "ring");
            this.leaderboardJrnl.put(MyApplication.getInstance().getResources().getString(R.string.leaderboard_ruby), "ring1");
            this.leaderboardJrnl.put(MyApplication.getInstance().getResources().getString(R.string.leaderboard_diamond), "ring2");
        }
        if (this.topLeaders == null) {
            this.topLeaders = new HashMap();
        }
        if (this.userCenteredLeaders == null) {
            this.userCenteredLeaders = new HashMap();
        }
        if (this.ringLeaders == null) {
            this.ringLeaders = new HashMap();
        }
        if (this.hardLeaders == null) {
            this.hardLeaders = new HashMap();
        }
    }

    /**
     * Example: a score from the scores board has type main2, so an existing player gets setScore;
     * the levelleaders board gives main and setLevel. The first score seen for a player only
     * builds a new record from it and returns.
     */
    public void checkLeaderbaordID(String key, LeaderboardScore lds) {
        String PlayerID = lds.getScoreHolder().getPlayerId();
        String type = this.leaderboardJrnl.get(key);
        BoardPlayer bp;
        if (type.contains("main")) {
            if (!this.topLeaders.containsKey(PlayerID)) {
                this.topLeaders.put(PlayerID, new BoardPlayer(lds, type));
                return;
            }
            bp = (BoardPlayer) this.topLeaders.get(PlayerID);
            if (type.contains("2")) {
                bp.setScore(lds);
            } else {
                bp.setLevel(lds);
            }
            this.topLeaders.put(PlayerID, bp);
            return;
        } else if (type.contains("ring")) {
            if (!this.ringLeaders.containsKey(PlayerID)) {
                this.ringLeaders.put(PlayerID, new RingPlayer(lds, type));
                return;
            }
            RingPlayer rp = (RingPlayer) this.ringLeaders.get(PlayerID);
            // Checks run in this order: ring2 sets diamond, ring1 sets ruby, and plain ring sets
            // fire.
            if (type.contains("2")) {
                rp.setDiamond(lds);
            } else if (type.contains("1")) {
                rp.setRuby(lds);
            } else {
                rp.setFire(lds);
            }
            this.ringLeaders.put(PlayerID, rp);
            return;
        } else if (!type.contains("hard")) {
        }
    }

    public void fillTopScores(List<LeaderboardScore> scores, String leadID) {
        Log.d("LeaderbaordManager", scores.toString());
        for (LeaderboardScore lds : scores) {
            checkLeaderbaordID(leadID, lds);
        }
    }

    /**
     * Only the levelleaders id sets the level; any other id sets the score. A new record is built
     * from the raw leadID, not from a type tag.
     */
    public void fillUserCenteredScores(List<LeaderboardScore> scores, String leadID) {
        for (LeaderboardScore lds : scores) {
            String PlayerID = lds.getScoreHolder().getPlayerId();
            if (this.userCenteredLeaders.containsKey(PlayerID)) {
                BoardPlayer bp = (BoardPlayer) this.userCenteredLeaders.get(PlayerID);
                if (MyApplication.getInstance().getResources().getString(R.string.leaderboard_levelleaders).equals(leadID)) {
                    bp.setLevel(lds);
                } else {
                    bp.setScore(lds);
                }
                this.userCenteredLeaders.put(PlayerID, bp);
            } else {
                this.userCenteredLeaders.put(PlayerID, new BoardPlayer(lds, leadID));
            }
        }
    }

    /**
     * Returns a new list of the map's values, so callers may change it without touching the maps;
     * order follows HashMap iteration.
     */
    public List<Player> getTopScores(String shortName) {
        String type = this.leaderboardJrnl.get(shortName);
        if (type.contains("main")) {
            return new ArrayList(this.topLeaders.values());
        }
        if (type.contains("ring")) {
            return new ArrayList(this.ringLeaders.values());
        }
        return new ArrayList(this.hardLeaders.values());
    }
}
