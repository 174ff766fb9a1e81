/*
 * Keeps a player's local game records in the greenDAO session that MyApplication holds, and offers
 * static routines to read and change them: the member profile, level and episode progress, best
 * results, power balances, unlocks and inbox messages. Most queries skip rows whose SYNC_STATUS is
 * 2. Many also narrow to the signed-in member's MEMBERID whenever SessionHelper reports an id, so
 * the same call reads unassigned rows before sign-in and member rows after it. Writes usually set
 * sync status 1 before updating the row. Several routines also refresh the member status or powers
 * cached in SessionHelper, so callers that read the cache afterwards see the change.
 */
package com.quaviren.helpers;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.billingclient.api.Purchase;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.constants.IAPConstants;
import com.quaviren.entities.AchievementStats;
import com.quaviren.entities.BestStat;
import com.quaviren.entities.BestStatDao;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.EpisodeStat;
import com.quaviren.entities.EpisodeStatDao;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.LevelStatDao;
import com.quaviren.entities.MemberMessage;
import com.quaviren.entities.MemberMessageDao;
import com.quaviren.entities.MemberStats;
import com.quaviren.entities.MemberStatsDao;
import com.quaviren.entities.PowerStat;
import com.quaviren.entities.PowerStatDao;
import com.quaviren.entities.UnlockStat;
import com.quaviren.entities.UnlockStatDao;
import com.quaviren.models.MyPowers;
import com.quaviren.utility.IAPUtils;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Only fetchResult needs an instance; every other routine is static and reads the session through
 * MyApplication, or uses the one passed in. The class keeps no fields, so all state lives in the
 * database and in SessionHelper.
 */
public class DBHelper {

    /**
     * Runs the given SQL with no bind arguments and collects the first column of each result row,
     * in cursor order. The List is returned typed as Object, so callers must cast it back.
     */
    public Object fetchResult(DaoSession daoSession, String sql) {
        List<Object> firstColumnValues = new ArrayList<Object>();

        Cursor c = daoSession.getDatabase().rawQuery(sql, null);
        try {
            // A query with no rows skips the loop, so the caller gets an empty list, never null.
            if (c.moveToFirst()) {
                do {
                    // Each cell is read as a String whatever its column type, so numbers come back
                    // as their text form.
                    Object value = (Object) c.getString(0);

                    firstColumnValues.add(value);
                } while (c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            c.close();
        }
        return firstColumnValues;
    }

    /**
     * Returns the first non-deleted member row whose EUID equals the argument, or null when none
     * matches. This lookup ignores the session's member id, so it can find any member's row.
     */
    public static MemberStats getMemberStatsFromEuid(String Euid) {
        List<MemberStats> list = MyApplication.getInstance().getDaoSession().getMemberStatsDao().queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and EUID = ? ", 2,
                        Euid))
                .limit(1).build().list();
        if (list.size() > 0) {
            MemberStats memberStats = list.get(0);
            return memberStats;
        }
        return null;
    }

    /**
     * Copies profile fields from a server-style map onto the member row matched by the map's "uid"
     * value. A null session is replaced by the application's one.
     */
    public static void updateMemberStats(DaoSession daoSession, HashMap args) {
        if (daoSession == null)
            daoSession = MyApplication.getInstance().getDaoSession();

        // The literal 2 binds to the first placeholder, so rows with sync status 2 are never
        // edited.
        List<MemberStats> list = daoSession.getMemberStatsDao().queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and MEMBERID = ?", 2,
                        args.get("uid")))
                .limit(1).build().list();
        // When no row matches, nothing is inserted and the map is ignored.
        if (list.size() > 0) {
            MemberStats memberStats = list.get(0);
            // String.valueOf turns a missing key's null value into the text "null", so absent
            // names or euid are stored as that text.
            memberStats.setFirstname(String.valueOf(args.get("firstname")));
            memberStats.setLastname(String.valueOf(args.get("lastname")));
            memberStats.setEuid(String.valueOf(args.get("euid")));
            // "uid" wins over "memberid" when both are present. A value that is not an integer
            // string makes parseInt throw, and the exception propagates because nothing here
            // catches it.
            if (args.containsKey("uid")) {
                memberStats.setMemberid(Integer.parseInt(String.valueOf(args.get("uid"))));
            }
            else if (args.containsKey("memberid")) {
                memberStats.setMemberid(Integer.parseInt(String.valueOf(args.get("memberid"))));
            }
            daoSession.update(memberStats);
        }
    }

    /**
     * Matches the member row on the map's "Id" entry and lets MemberStats.setWithDictionary copy
     * the server fields. An unmatched id changes nothing.
     */
    public static void updateMemberStatsFromServer(DaoSession daoSession, HashMap dictObj) {
        if (daoSession == null)
            daoSession = MyApplication.getInstance().getDaoSession();

        List<MemberStats> list = daoSession.getMemberStatsDao().queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and MEMBERID = ?", 2,
                        dictObj.get("Id")))
                .limit(1).build().list();
        if (list.size() > 0) {
            MemberStats memberStats = list.get(0);
            memberStats.setWithDictionary(dictObj);
            daoSession.update(memberStats);
        }
    }

    /**
     * Applies server data only to that member's level 1 row. Any other level in the map is not
     * looked up here.
     */
    public static void updateLevelStatsFromServer(DaoSession daoSession, HashMap dictObj) {
        if (daoSession == null)
            daoSession = MyApplication.getInstance().getDaoSession();

        List<LevelStat> list = daoSession.getLevelStatDao().queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ? and MEMBERID = ? and LEVEL = 1", 2,
                        dictObj.get("Id")))
                .limit(1).build().list();
        if (list.size() > 0) {
            LevelStat levelStat = list.get(0);
            levelStat.setWithDictionary(dictObj);
            daoSession.update(levelStat);
        }
    }

    /**
     * Picks the current member's row once SessionHelper has an id. Before that it picks the first
     * non-deleted row of any member. Returns null when the table holds no usable row.
     */
    public static MemberStats getMemberStats() {
        MemberStatsDao memberStatsDao = MyApplication.getInstance().getDaoSession().getMemberStatsDao();
        QueryBuilder<MemberStats> qb = memberStatsDao.queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ?", 2)).limit(1);
        if (SessionHelper.getMyId() != null) {
            qb = memberStatsDao.queryBuilder().where(
                    new WhereCondition.StringCondition("SYNC_STATUS != ? and MEMBERID = ?",
                            2, SessionHelper.getMyNumberId()))
                    .limit(1);
        }
        List<MemberStats> list = qb.build().list();
        if (list.size() > 0) {
            MemberStats memberStats = list.get(0);
            return memberStats;
        }
        return null;
    }

    /**
     * Loads the current member's row. If there is none, or it still has member id 0, it builds one
     * from defaults merged with options.
     */
    public static MemberStats loadMemberRecordFromCoreData(HashMap options) {
        MemberStats memberStats = null;
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        List<MemberStats> mirrors = null;
        MemberStatsDao memberStatsDao = daoSession.getMemberStatsDao();
        QueryBuilder<MemberStats> qb = memberStatsDao.queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ?", 2)).limit(1);
        if (SessionHelper.getMyId() != null) {
            qb = memberStatsDao.queryBuilder().where(
                    new WhereCondition.StringCondition("SYNC_STATUS != ? and MEMBERID = ?",
                            2, SessionHelper.getMyNumberId()))
                    .limit(1);
        }
        mirrors = qb.build().list();
        // The query is limited to one row, so only the else-if branch can run in practice.
        if (mirrors.size() > 1) {

            memberStats = mirrors.get(0);
            mirrors.remove(memberStats);
        } else if (mirrors.size() > 0) {

            memberStats = mirrors.get(0);
        }
        // A row with member id 0 also counts as missing here. addMemberStatsRecord then reclaims
        // that same row instead of inserting a second one.
        if (memberStats == null || memberStats.getMemberid() == 0) {

            // Defaults are level 1, episode 1 and one life. options are applied after them with
            // putAll, so a caller's "Life" of 5 overrides the default 1.
            HashMap params = new HashMap();
            params.put("Level", 1);
            params.put("Episode", 1);
            params.put("Life", 1);
            if (SessionHelper.getMyId() != null)
                params.put("Memberid", SessionHelper.getMyNumberId());

            if (options != null) {
                params.putAll(options);
            }
            memberStats = addMemberStatsRecord(daoSession, params);
        }

        return memberStats;
    }

    /**
     * Finds the row not yet tied to a member (MEMBERID 0), which addMemberStatsRecord reuses
     * instead of creating a duplicate.
     */
    public static MemberStats getMemberStatsNil(DaoSession daoSession) {
        List<MemberStats> mirrors = daoSession.getMemberStatsDao().queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and MEMBERID = 0", 2))
                .limit(1).build().list();
        if (mirrors.size() > 0) {
            MemberStats memberStats = mirrors.get(0);
            return memberStats;
        }
        return null;
    }

    /**
     * Builds the same defaults as loadMemberRecordFromCoreData and copies every option over them
     * key by key. It creates or claims a row through addMemberStatsRecord and returns what
     * SessionHelper then holds as the current status.
     */
    public static MemberStats addMEMBERRecordFromCoreData(HashMap<String, Object> options) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();


        HashMap params = new HashMap();
        params.put("Level", 1);
        params.put("Episode", 1);
        params.put("Life", 1);
        if (options != null) {
            for (String key : options.keySet()) {
                params.put(key, options.get(key));
            }
        }
        MemberStats myStatus = addMemberStatsRecord(daoSession, params);
        SessionHelper.setMyStatus(myStatus);
        return SessionHelper.getMyStatus();
    }

    /**
     * Returns the member row after making sure it exists. It reuses the unassigned row when there
     * is one and only inserts a new row built from args otherwise. It always finishes by setting
     * sync status 0, updating the row and caching it in SessionHelper.
     */
    public static MemberStats addMemberStatsRecord(DaoSession daoSession, HashMap args) {
        MemberStats memberStats1 = null;

        memberStats1 = getMemberStatsNil(daoSession);
        // Only this branch uses the whole args map. On the reuse path every key except "Euid" is
        // ignored.
        if (memberStats1 == null) {
            MemberStatsDao memberStatsDao = daoSession.getMemberStatsDao();

            memberStats1 = new MemberStats(args);
            memberStatsDao.insert(memberStats1);
        } else {
            // Claims the unassigned row for the signed-in member. A "Euid" in args replaces the
            // row's euid.
            if (SessionHelper.getMyId() != null)
                memberStats1.setMemberid(SessionHelper.getMyNumberId());
            if (args.containsKey("Euid"))
                memberStats1.setEuid(String.valueOf(args.get("Euid")));
        }
        // When signed in and the row still lacks an euid, the euid is taken from args, or from the
        // session if args has none.
        if (memberStats1.getEuid() == null && SessionHelper.getMyId() != null) {
            memberStats1.setMemberid(SessionHelper.getMyNumberId());
            if (args.containsKey("Euid")) {
                memberStats1.setEuid(String.valueOf(args.get("Euid")));
            } else {
                memberStats1.setEuid(SessionHelper.getMyEuid());
            }
        }
        // Sync status 0 is written here, unlike the 1 that most other writers set. The update
        // follows the insert above, so a new row is written twice.
        memberStats1.setSyncStatus(0);
        daoSession.update(memberStats1);
        SessionHelper.setMyStatus(memberStats1);
        return memberStats1;
    }

    /**
     * Stores the given picture string as the member's picurl. If no member row exists yet, it
     * creates one first, so the write always has a target.
     */
    public static void saveMyPic(String data) {
        MemberStats memberStats = getMemberStats();
        if (memberStats == null)
            memberStats = loadMemberRecordFromCoreData(null);
        MemberStatsDao memberStatsDao = MyApplication.getInstance().getDaoSession().getMemberStatsDao();
        memberStats.setPicurl(data);
        memberStats.setSyncStatus(1);
        memberStatsDao.update(memberStats);
    }

    /**
     * Returns the level row for the given level number, scoped to the member when signed in, or
     * null if the level has never been stored.
     */
    public static LevelStat getLevelStat(int level) {
        LevelStatDao levelStatDao = MyApplication.getInstance().getDaoSession().getLevelStatDao();
        QueryBuilder<LevelStat> qb = levelStatDao.queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and LEVEL = ?",
                        2, level))
                .limit(1);
        if (SessionHelper.getMyId() != null) {
            qb = levelStatDao.queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and MEMBERID = ? and LEVEL = ?",
                            2, SessionHelper.getMyNumberId(), level))
                    .limit(1);
        }
        List<LevelStat> list = qb.build().list();
        if (list.size() > 0) {
            LevelStat levelStat = list.get(0);
            return levelStat;
        }
        return null;
    }

    /**
     * Records entry into a level and resets its attempt count to 1, whether the row is new or
     * already stored. Errors are printed and swallowed, so callers cannot tell whether anything
     * was written.
     */
    public static void addLevelEntry(int level) {
        try {
            // The flag stays true for a stored row and is cleared only for a freshly built one.
            // The check further down inserts when the flag is false and updates when it is true.
            boolean newObject = true;
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            LevelStatDao levelStatDao = daoSession.getLevelStatDao();
            LevelStat levelStat = getLevelStat(level);
            if (levelStat == null) {

                levelStat = new LevelStat();
                levelStat.setLevel(level);
                newObject = false;
            }
            levelStat.setAttempts(1);
            levelStat.setEnteredAt(new Date());
            // Rows written before sign-in carry no member id or euid; the updateXxxEuid routines
            // fill these in later for some tables.
            if (SessionHelper.getMyId() != null) {
                levelStat.setMemberid(SessionHelper.getMyNumberId());
                levelStat.setEuid(SessionHelper.getMyEuid());
            }
            levelStat.setLastAttemptAt(new Date());
            levelStat.setSyncStatus(1);
            if (!newObject) {
                daoSession.insert(levelStat);
            } else {

                daoSession.update(levelStat);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one attempt to a level that must already be stored. If getLevelStat returns null, the
     * NullPointerException is caught and printed, and nothing is saved.
     */
    public static void updateLevelAttempt(int level) {
        try {
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            LevelStatDao levelStatDao = daoSession.getLevelStatDao();

            LevelStat levelStat = getLevelStat(level);
            levelStat.setAttempts(levelStat.getAttempts() + 1);
            // The entry time is set only once, so an attempt on a level never entered through
            // addLevelEntry still gets an entry date.
            if (levelStat.getEnteredAt() == null) {
                levelStat.setEnteredAt(new Date());
                levelStat.setSyncStatus(1);
            }
            levelStat.setLastAttemptAt(new Date());
            levelStat.setSyncStatus(1);
            daoSession.update(levelStat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps per-level personal bests: the fewest moves, the highest score and the most stars
     * (butterflies). A stored 0 means "no record yet". Example: stored moves 20, score 1500 and
     * stars 2, then a call with moves 18, score 1200 and butterfly 2 changes only moves, to 18.
     */
    public static void updateLevelMoves(int level, int moves, int butterfly, int score) {
        try {
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            LevelStatDao levelStatDao = daoSession.getLevelStatDao();
            boolean newObject = true;
            LevelStat levelStat = getLevelStat(level);
            if (levelStat == null) {
                levelStat = new LevelStat();
                levelStat.setLevel(level);
            } else {
                newObject = false;
            }
            int LButterfly = 0;
            int LMoves = 0;
            int LScore = 0;
            boolean save = false;
            LButterfly = levelStat.getStars();
            LMoves = levelStat.getMoves();
            LScore = levelStat.getScore();

            // Each of the three checks is independent, so one result can improve moves but not
            // score. A zero stored value lets any new value replace it.
            if (LMoves == 0 || (moves < LMoves)) {
                levelStat.setMoves(moves);
                levelStat.setSyncStatus(1);
                save = true;
            }
            if (LScore == 0 || (score > LScore)) {
                levelStat.setScore(score);
                levelStat.setSyncStatus(1);
                save = true;
            }
            if (LButterfly == 0 || (butterfly > LButterfly)) {
                levelStat.setStars(butterfly);
                levelStat.setSyncStatus(1);
                save = true;
            }
            // Nothing is written unless at least one best improved, so repeating a worse result
            // leaves the row and its sync status untouched.
            if (save) {
                if (SessionHelper.getMyId() != null) {
                    levelStat.setMemberid(SessionHelper.getMyNumberId());
                    levelStat.setEuid(SessionHelper.getMyEuid());
                }
                // Here newObject is true only when getLevelStat found nothing, so new rows are
                // inserted and existing ones updated.
                if (newObject) {
                    levelStatDao.insert(levelStat);
                } else {

                    levelStatDao.update(levelStat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the first completion time of a level. Later wins leave the date unchanged, and an
     * existing completion date means no write at all. Exceptions are printed and swallowed.
     */
    public static void updateLevelCompletion(int level) {
        try {
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            LevelStatDao levelStatDao = daoSession.getLevelStatDao();
            LevelStat levelStat = getLevelStat(level);
            if (levelStat == null) {
                levelStat = new LevelStat();
                levelStat.setLevel(level);
            }
            if (levelStat.getCompletedAt() == null) {
                levelStat.setCompletedAt(new Date());
                levelStat.setSyncStatus(1);
                levelStatDao.update(levelStat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes encoded image bytes with BitmapFactory, which returns null when the data is not a
     * decodable image. A null array throws on bytes.length.
     */
    public static Bitmap bytes2bitmap(byte[] bytes) {

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Encodes the bitmap as PNG, a lossless format, so the quality value of 100 has no effect on
     * the output. The full bytes are returned for storing in BestStat rows.
     */
    public static byte[] bitmap2bytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageInByte = stream.toByteArray();

        return imageInByte;
    }

    /**
     * Reads best-result rows that are not soft-deleted. When nothing matches it returns null, not
     * an empty list, so callers must test for null.
     */
    public static List getBestStats(int level) {
        BestStatDao bestStatDao = MyApplication.getInstance().getDaoSession().getBestStatDao();
        QueryBuilder<BestStat> queryBuilder = bestStatDao.queryBuilder();
        WhereCondition wc = new WhereCondition.StringCondition("SYNC_STATUS != ?", 2);
        queryBuilder.where(wc);
        if (level > 0) {
            wc = queryBuilder.and(wc,
                    new WhereCondition.StringCondition("LEVEL = ? ", level));

        }

        if (SessionHelper.getMyId() != null && level > 0) {
            wc = queryBuilder.and(wc,
                    new WhereCondition.StringCondition("memberid = ?",
                            SessionHelper.getMyNumberId()));
        }
        List<BestStat> list = queryBuilder.build().list();
        if (list.size() > 0) {
            return list;
        }

        return null;
    }

    /**
     * Loads the member's messages. It then drops any that filterUnwantedMessages flags, removing
     * them from the returned list and marking them deleted in the database.
     */
    public static List getMemberMessages(int type) {
        MemberMessageDao memberMessageDao = MyApplication.getInstance().getDaoSession().getMemberMessageDao();
        QueryBuilder<MemberMessage> queryBuilder = memberMessageDao.queryBuilder();

        WhereCondition wc = new WhereCondition.StringCondition("SYNC_STATUS != ?", 2);
        queryBuilder.where(wc);
        if (type == 1) {
            wc = queryBuilder.and(wc,
                    new WhereCondition.StringCondition(" and archived = 0 ", 1));
        }
        if (SessionHelper.getMyId() != null) {
            wc = queryBuilder.and(wc,
                    new WhereCondition.StringCondition("memberid = ?",
                            SessionHelper.getMyNumberId()));
        }

        List<MemberMessage> list = queryBuilder.build().list();
        // The filters run only on a non-empty result. A list that the filtering empties is turned
        // into null, so callers see null both for "no messages" and for "all filtered away".
        if (list != null && list.size() != 0) {

            List<MemberMessage> c = filterUnwantedMessages(list);
            if (c.size() > 0) {
                list.removeAll(c);
                deleteSelectedMemberMessages(c);
            }
            if (list.size() == 0) {
                list = null;
            }

            return list;

        }
        return null;

    }

    /**
     * Returns the most recently updated open help message (mtype 1, subtype 1, not archived),
     * after the same filtering as getMemberMessages. It returns null when there is none, or when
     * the episode that message points to is already unlocked.
     */
    public static MemberMessage getMyTopMessage() {

        MemberMessageDao memberMessageDao = MyApplication.getInstance().getDaoSession().getMemberMessageDao();


        QueryBuilder<MemberMessage> queryBuilder = memberMessageDao.queryBuilder();

        WhereCondition wc = new WhereCondition.StringCondition("SYNC_STATUS != ?", 2);
        queryBuilder.where(wc);
        wc = queryBuilder.and(wc,
                new WhereCondition.StringCondition("mtype = 1 and subtype = ? and archived = 0 ", 1));

        if (SessionHelper.getMyId() != null) {
            wc = queryBuilder.and(wc,
                    new WhereCondition.StringCondition("memberid = ?",
                            SessionHelper.getMyNumberId()));
        }

        // Sorting ascending by UpdatedAt puts the newest message last, which is why the last
        // element is picked. For updates at t1 < t2 < t3, the t3 message is chosen.
        queryBuilder = queryBuilder.orderAsc(MemberMessageDao.Properties.UpdatedAt);
        List<MemberMessage> list = queryBuilder.build().list();
        if (list.size() > 0) {

            List<MemberMessage> c = filterUnwantedMessages(list);
            if (c.size() > 0) {
                list.removeAll(c);
                deleteSelectedMemberMessages(c);
            }
        }

        MemberMessage top = list.size() > 0 ? list.get(list.size() - 1) : null;
        if (top != null) {

            // getEpisodeStat inserts a row for an episode not stored yet, so this check can write
            // to the database. That means row is never null, and a new row's lock follows
            // Constants.FREEEPISODES.
            EpisodeStat row = getEpisodeStat(top.getItemid());
            if (row != null) {
                if (!row.getLocked())
                    top = null;
            }

        }
        return top;
    }

    /**
     * Returns the stored row for an episode, creating it through addEpisodeEntry when none is
     * found, so the result is never null. limit(1) takes the first of any duplicates.
     */
    public static EpisodeStat getEpisodeStat(int episode) {
        EpisodeStatDao episodeStatDao = MyApplication.getInstance().getDaoSession().getEpisodeStatDao();
        QueryBuilder<EpisodeStat> queryBuilder = episodeStatDao.queryBuilder();
        WhereCondition wc = new WhereCondition.StringCondition("SYNC_STATUS != ? and episode = ?",
                2, episode);
        queryBuilder.where(wc);
        if (SessionHelper.getMyId() != null) {
            wc = queryBuilder.and(wc,
                    new WhereCondition.StringCondition("memberid = ?",
                            SessionHelper.getMyNumberId()));
        }
        List<EpisodeStat> list = queryBuilder.limit(1).build().list();


        if (list.size() > 0) {
            return list.get(0);
        }
        EpisodeStat episodeStat = addEpisodeEntry(episode);
        return episodeStat;
    }

    /**
     * Creates and inserts a new episode row stamped with the current time and tagged with the
     * member when signed in. The row is returned so callers can modify and update it.
     */
    public static EpisodeStat addEpisodeEntry(int episode) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        EpisodeStatDao episodeStatDao = daoSession.getEpisodeStatDao();

        EpisodeStat episodeStat = new EpisodeStat();
        episodeStat.setSyncStatus(1);
        episodeStat.setEnteredAt(new Date());
        episodeStat.setEpisode(episode);

        if (SessionHelper.getMyId() != null) {
            episodeStat.setMemberid(SessionHelper.getMyNumberId());
            episodeStat.setEuid(SessionHelper.getMyEuid());
        }
        // An episode number at or below Constants.FREEEPISODES starts unlocked. Any higher one
        // starts locked until a purchase or unlock opens it.
        if (episode <= Constants.FREEEPISODES) {
            episodeStat.setLocked(false);
        } else {
            episodeStat.setLocked(true);
        }
        episodeStat.setSyncStatus(1);
        daoSession.insert(episodeStat);
        return episodeStat;

    }

    /**
     * Records the first completion of an episode. getEpisodeStat creates the row if needed, and
     * later completions keep the original date.
     */
    public static void updateEpisodeCompletion(int episode) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        EpisodeStatDao episodeStatDao = daoSession.getEpisodeStatDao();
        EpisodeStat episodeStat = getEpisodeStat(episode);
        if (episodeStat.getCompletedAt() == null) {
            episodeStat.setCompletedAt(new Date());
            episodeStat.setSyncStatus(1);
            daoSession.update(episodeStat);

        }
    }

    /**
     * Soft-deletes messages: each one is marked with status 2 and the list is passed to the
     * session's update. The rows remain in the table but drop out of later queries.
     */
    public static void deleteSelectedMemberMessages(List messages) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        Iterator<MemberMessage> listIterator = messages.iterator();
        while (listIterator.hasNext()) {
            MemberMessage mM = listIterator.next();
            // sync status 2 marks the record as deleted; queries skip it
            mM.setSyncStatus(2);
        }
        daoSession.update(messages);

    }

    /**
     * Gathers the messages that the three filters reject into one list. A message matched by more
     * than one filter appears more than once, which is harmless for removeAll and for marking it
     * deleted.
     */
    static List<MemberMessage> filterUnwantedMessages(List<MemberMessage> messages) {
        List<MemberMessage> unwantedMessages = new ArrayList<MemberMessage>();
        unwantedMessages.addAll(filterHelpRequestForUnlockedEpisode(messages));
        unwantedMessages.addAll(filterAskRequestForLowerEpisode(messages));
        unwantedMessages.addAll(filterDuplicateAskRequestForpisode(messages));
        return unwantedMessages;
    }

    /**
     * For each sender euid found in the messages, this takes that sender's ask messages (mtype 0,
     * subtype 1) and finds their highest itemid. It then flags the current member's own ask
     * messages for lower items. Example: own asks for items 3, 5 and 7 give a maximum of 7, so 3
     * and 5 are flagged and 7 is kept.
     */
    static List filterAskRequestForLowerEpisode(List messages) {
        List<String> askrequests = ListUtility.genericPropertyValues(messages, "fromeuid");
        List<MemberMessage> unwantedMessages = new ArrayList<MemberMessage>();
        for (String askRequest : askrequests) {
            // The predicate captures askRequest from the loop, so a fresh one is built for each
            // sender.
            Predicate fetchPredicate = new Predicate() {
                public boolean apply(Object object) {
                    if (object instanceof MemberMessage) {
                        MemberMessage myitem = (MemberMessage) object;
                        if (myitem.getMtype() == 0 && myitem.getSubtype() == 1 && myitem.getFromeuid().equals(askRequest)) {
                            return true;
                        }
                    }
                    return false;
                }
            };


            List<MemberMessage> alist = Utils.filter(messages, fetchPredicate);
            int finalItemid = ListUtility.maxpropertyValues(alist, "itemid");

            // Because alist already holds only askRequest's messages, this test can match only
            // when askRequest is the member's own euid.
            fetchPredicate = new Predicate() {
                public boolean apply(Object object) {
                    if (object instanceof MemberMessage) {
                        MemberMessage myitem = (MemberMessage) object;
                        if (myitem.getFromeuid().equals(SessionHelper.getMyEuid()) && myitem.getSubtype() == 1 && myitem.getItemid() < finalItemid) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            unwantedMessages.addAll(Utils.filter(alist, fetchPredicate));

        }
        return unwantedMessages;
    }

    /**
     * Looks at the member's own help messages (mtype 1, subtype 1, sent from the member's euid).
     * It checks them against open unlock rows for the same items and flags messages tied to
     * helpers that match those requests.
     */
    static List filterDuplicateAskRequestForpisode(List messages) {
        List<MemberMessage> duplicateMessages = new ArrayList<MemberMessage>();

        Predicate fetchPredicate = new Predicate() {
            public boolean apply(Object object) {
                if (object instanceof MemberMessage) {
                    MemberMessage myitem = (MemberMessage) object;
                    if (myitem.getMtype() == 1 && myitem.getSubtype() == 1 && myitem.getFromeuid().equals(SessionHelper.getMyEuid()) && myitem.getSubtype() == 1) {
                        return true;
                    }
                }
                return false;
            }
        };

        List<MemberMessage> alist = Utils.filter(messages, fetchPredicate);
        List<String> askrequests = ListUtility.genericPropertyValues(alist, "fromeuid");
        List<Integer> uniqueItemids = ListUtility.genericPropertyValues(alist, "itemid");
        // The HashSet removes repeated item ids. The unlock query runs only when there is at least
        // one id, so an empty message set makes no database call.
        HashSet<Integer> hashSet = new HashSet<Integer>(uniqueItemids);
        List<UnlockStat> unlockedHelps = null;
        if (hashSet.size() > 0) {
            unlockedHelps = allUnlockedForItems(new ArrayList<>(hashSet));
        }

        if (unlockedHelps != null && unlockedHelps.size() > 0) {
            Iterator<UnlockStat> unlockStatsIt = unlockedHelps.iterator();

            while (unlockStatsIt.hasNext()) {
                final UnlockStat myunlockStat = unlockStatsIt.next();
                // A new predicate is built for each unlock row so that it can read that row's
                // itemid and helpers.
                fetchPredicate = new Predicate() {
                    public boolean apply(Object object) {
                        if (object instanceof MemberMessage) {
                            MemberMessage myitem = (MemberMessage) object;

                            if (askrequests.contains(myitem.getEuid())) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
                // Keeps only those helpers of this unlock that are MemberMessage instances whose
                // euid appears among the requesting euids gathered above.
                List<MemberMessage> duplicateHelpers = Utils.filter(myunlockStat.getHelpers(), fetchPredicate);

                if (duplicateHelpers != null && duplicateHelpers.size() > 0) {
                    fetchPredicate = new Predicate() {
                        public boolean apply(Object object) {
                            if (object instanceof MemberMessage) {
                                MemberMessage myitem = (MemberMessage) object;
                                if (myitem.getMtype() == 1 && myitem.getSubtype() == 1 && myitem.getItemid() == myunlockStat.getItemid() && duplicateHelpers.contains(myitem.getEuid())) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    };
                    duplicateMessages.addAll(Utils.filter(alist, fetchPredicate));
                }


            }
        }
        return duplicateMessages;
    }

    /**
     * Loads unlock rows that are not soft-deleted, are still open (status 0) and have type 0. The
     * result is used by the duplicate-request filter above.
     */
    static List allUnlockedForItems(List itemids) {
        UnlockStatDao unlockStatDao = MyApplication.getInstance().getDaoSession().getUnlockStatDao();
        QueryBuilder<UnlockStat> qb = unlockStatDao.queryBuilder();
        WhereCondition wc =
                new WhereCondition.StringCondition("SYNC_STATUS != ? and status = 0 and type = ? ", 2, 0);
        qb.where(wc);
        if (SessionHelper.getMyId() != null) {
            wc = qb.and(wc, new WhereCondition.StringCondition("memberid = ?",
                    SessionHelper.getMyNumberId()));
        }

        qb.and(wc, MemberMessageDao.Properties.Itemid.in(itemids));
        List<UnlockStat> list = qb.build().list();
        return list;
    }

    /**
     * Flags help messages (mtype 1, subtype 1) whose itemid is an episode the member has already
     * unlocked. The unlocked episode numbers are queried once, before the predicate runs over the
     * messages.
     */
    static List filterHelpRequestForUnlockedEpisode(List messages) {
        List episodes = ListUtility.genericPropertyValues(getUnlockedEpisodes(), "episode");
        Predicate fetchPredicate = new Predicate() {
            public boolean apply(Object object) {
                if (object instanceof MemberMessage) {
                    MemberMessage myitem = (MemberMessage) object;
                    if (myitem.getMtype() == 1 && myitem.getSubtype() == 1 && episodes.contains(myitem.getItemid())) {
                        return true;
                    }
                }
                return false;
            }
        };
        return Utils.filter(messages, fetchPredicate);

    }

    /**
     * Each where call adds another ANDed condition, so this returns the unlocked, non-deleted
     * episode rows of the current member, or of anyone before sign-in. An empty result is an empty
     * list.
     */
    public static List getUnlockedEpisodes() {
        EpisodeStatDao episodeStatDao = MyApplication.getInstance().getDaoSession().getEpisodeStatDao();
        QueryBuilder<EpisodeStat> queryBuilder = episodeStatDao.queryBuilder();

        WhereCondition wc = new WhereCondition.StringCondition("SYNC_STATUS != ?", 2);
        queryBuilder.where(wc);
        queryBuilder.where(
                new WhereCondition.StringCondition("locked = 0 "));
        if (SessionHelper.getMyId() != null) {
            queryBuilder.where(
                    new WhereCondition.StringCondition("memberid = ?",
                            SessionHelper.getMyNumberId()));
        }
        List<EpisodeStat> list = queryBuilder.build().list();

        return list;
    }

    /**
     * Keeps up to three best results per level, each with a screenshot. A missing list, or one not
     * holding exactly three entries, gets a new row. Otherwise the weakest of the three by
     * butterfly count is overwritten when the new result beats it. Any exception, such as a null
     * image, is printed, and nothing is saved.
     */
    public static void updateBestStats(int level, int moves, int score, int butterfly, Bitmap image) {
        try {
            List<BestStat> list = getBestStats(level);
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            if (list == null || list.size() != 3) {
                BestStatDao bestStatDao = daoSession.getBestStatDao();
                BestStat bestStat = new BestStat();
                bestStat.setSyncStatus(1);
                bestStat.setCreatedAt(new Date());
                bestStat.setLevel(level);
                bestStat.setScore(score);
                bestStat.setButterfly(butterfly);
                bestStat.setFoto(bitmap2bytes(image));
                bestStat.setMoves(moves);
                if (SessionHelper.getMyId() != null) {
                    bestStat.setMemberid(SessionHelper.getMyNumberId());
                    bestStat.setEuid(SessionHelper.getMyEuid());
                }
                // The row is inserted and then updated, so it is written twice.
                bestStatDao.insert(bestStat);
                bestStatDao.update(bestStat);
            } else {
                BestStat bestr = null;
                // The start value of 100 lets the first row whose butterfly count is below it
                // become the candidate. The strict comparison keeps the earliest row among equal
                // lows.
                int leastStar = 10 * 10;
                Iterator<BestStat> bestStatIterator = list.iterator();
                while (bestStatIterator.hasNext()) {
                    BestStat bestStat = bestStatIterator.next();
                    if (bestStat.getButterfly() < leastStar) {
                        bestr = bestStat;
                        leastStar = bestStat.getButterfly();
                    }
                }
                // Example: stored butterflies 2, 3 and 1 pick the third row. A new result with 2
                // replaces it, while a new result with 1 is a tie and is dropped.
                if (butterfly > leastStar) {
                    bestr.setMoves(moves);
                    bestr.setScore(score);
                    bestr.setButterfly(butterfly);
                    bestr.setFoto(bitmap2bytes(image));
                    bestr.setCreatedAt(new Date());
                    bestr.setSyncStatus(1);
                    daoSession.update(bestr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After sign-in, tags level 1 best rows that were saved without an euid with the member's id
     * and euid. Without a session id nothing changes. Errors are printed and swallowed.
     */
    public static void updateBestEuid() {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        try {
            List<BestStat> list = getBestStats(1);
            if (list != null) {
                Iterator<BestStat> bestStatIterator = list.iterator();
                while (bestStatIterator.hasNext()) {
                    BestStat bestStat = bestStatIterator.next();
                    if (bestStat.getEuid() == null && SessionHelper.getMyId() != null) {
                        bestStat.setMemberid(SessionHelper.getMyNumberId());
                        bestStat.setEuid(SessionHelper.getMyEuid());
                        daoSession.update(bestStat);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After sign-in, tags achievement rows still under member id 0 with the member's id and euid.
     * If getAchievementFor0 returned null, the NullPointerException is caught and printed.
     */
    public static void updateAchivementEuid() {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        try {

            List<AchievementStats> myachviements = getAchievementFor0(daoSession);
            Iterator<AchievementStats> iterator = myachviements.iterator();
            while (iterator.hasNext()) {
                AchievementStats achievementStats = iterator.next();
                if (achievementStats.getEuid() == null && SessionHelper.getMyId() != null) {
                    achievementStats.setMemberid(SessionHelper.getMyNumberId());
                    achievementStats.setEuid(SessionHelper.getMyEuid());
                    daoSession.update(achievementStats);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After sign-in, moves unassigned power rows to the member. getPowersFor0 first replaces the
     * cached powers with those unassigned rows, so the cache is reloaded for the member afterwards
     * whenever one is set.
     */
    public static void updatePowerStatEuid() {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        try {
            List<PowerStat> list = getPowersFor0(daoSession);
            Iterator<PowerStat> iterator = list.iterator();
            while (iterator.hasNext()) {
                PowerStat powerStat = iterator.next();
                if (powerStat.getEuid() == null && SessionHelper.getMyId() != null) {
                    powerStat.setMemberid(SessionHelper.getMyNumberId());
                    powerStat.setEuid(SessionHelper.getMyEuid());
                    daoSession.update(powerStat);
                }

            }
            if (SessionHelper.getMyPowers() != null) {
                getPowers();
                MyPowers myPowers = SessionHelper.getMyPowers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops ads in the running app, then marks the member as ad-free and saves. Because ads are
     * stopped first, they stay off for this run even if the database write fails. Any error is
     * rethrown unchanged to the purchase flow.
     */
    public static void makeMeAdFree(DaoSession daoSession) throws Exception {
        try {
            MyApplication.getInstance().STOPADS();

            MemberStats memberStats = getMemberStats();
            if (memberStats == null)
                memberStats = loadMemberRecordFromCoreData(null);
            memberStats.setAdfree((byte) 1);
            memberStats.setSyncStatus(1);
            daoSession.update(memberStats);
        } catch (Exception error) {
            String msg = String
                    .format("%s", error.getLocalizedMessage());
            Exception exception = new Exception("DBException");
            throw error;
        }
    }

    /**
     * Adds quantity to a named power's balance, creating the power row when missing. It then
     * copies the resulting purchase balance into the cached MyPowers. Example: a balance of 4 plus
     * a quantity of 3 stores 7 and caches 7.
     */
    public static void addPower(DaoSession daoSession, String product, int quantity, boolean isPurchase) {
        if (daoSession == null)
            daoSession = MyApplication.getInstance().getDaoSession();
        PowerStatDao powerStatDao = daoSession.getPowerStatDao();
        QueryBuilder<PowerStat> qb = powerStatDao.queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and power = ?", 2,
                        product))
                .limit(1);
        if (SessionHelper.getMyId() != null) {
            qb = powerStatDao.queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and power = ? and memberid = ?",
                            2, product, SessionHelper.getMyNumberId()))
                    .limit(1);
        }
        List<PowerStat> list = qb.build().list();
        PowerStat powerStat = null;
        if (list.size() == 0) {
            powerStat = new PowerStat();
            // A new row is inserted blank and given its power name afterwards. The update below is
            // what persists the name.
            powerStatDao.insert(powerStat);
            powerStat.setPower(product);
        } else {
            powerStat = list.get(0);
        }
        if (isPurchase) {
            powerStat.setPurchasebalance(powerStat.getPurchasebalance() + quantity);
        } else {
            powerStat.setPurchasebalance(powerStat.getHelpbalance() + quantity);
        }
        powerStat.setSyncStatus(1);
        if (SessionHelper.getMyId() != null)
            powerStat.setMemberid(SessionHelper.getMyNumberId());
        daoSession.update(powerStat);
        int balance = powerStat.getPurchasebalance();
        MyPowers myPowers = SessionHelper.getMyPowers();
        // If no powers are cached yet, getPowers loads them from the database so the balance can
        // be set on a real object.
        if (myPowers == null) {
            getPowers();
            myPowers = SessionHelper.getMyPowers();
        }
        myPowers.setPBalance(product, balance);
    }

    /**
     * Credits a completed store purchase by its first product id only. The daoSession argument is
     * always replaced by the application's session. Episode products unlock the episode; every
     * other id maps to ad removal, lives or power balances.
     */
    public static void addPurchase(DaoSession daoSession, Purchase purchase, boolean add) throws Exception {

        List<String> products = purchase.getProducts();
        String product = products.get(0);
        daoSession = MyApplication.getInstance().getDaoSession();

        // For an episode product, both an unlock row of type 0 and the episode row are opened. The
        // method returns before the switch, so no power is added.
        if (product.startsWith("episode")) {
            int episodeId = IAPUtils.fromPurchase2Episode(product);
            unlockLockedItem(daoSession, 0, episodeId);
            unlockEpisode(daoSession, episodeId);
            return;
        }
        switch (product) {
            case "no_ads":
            case "android.test.purchased":
                makeMeAdFree(daoSession);
                break;
            case "rocket":
                addPower(daoSession, product, IAPConstants.PurchaseRocketCount, true);
                break;
            case "shark":
                addPower(daoSession, product, IAPConstants.PurchaseRhinoCount, true);
                break;
            // Both calls credit the same "dynamite" balance, so the two counts add up on one
            // product.
            case "dynamite":
                addPower(daoSession, product, IAPConstants.PurchaseDynamiteCount, true);
                addPower(daoSession, product, IAPConstants.PurchaseComboMovesCount, true);
                break;
            case "moves":
                addPower(daoSession, product, IAPConstants.PurchaseMovesCount, true);
                break;
            case "swaps":
                addPower(daoSession, product, IAPConstants.PurchaseSwapCount, true);
                break;
            // Life packs pass ad=true, which lets addLifeNum go one life over the normal cap in
            // one specific case.
            case "life5":
            case "lifeneo":
                addLifeNum(true, 5);
                break;
            case "life30":
                addLifeNum(true, 30);
                break;
            case "ringa":
                addPower(daoSession, product, IAPConstants.PurchaseRingF, true);
                break;
            case "ringb":
                addPower(daoSession, product, IAPConstants.PurchaseRingR, true);
                break;
            case "ringc":
                addPower(daoSession, product, IAPConstants.PurchaseRingD, true);
                break;
            // "ringd" is a bundle: it credits the three other ring products instead of a "ringd"
            // balance.
            case "ringd":
                addPower(daoSession, "ringc", 2, true);
                addPower(daoSession, "ringa", 3, true);
                addPower(daoSession, "ringb", 3, true);
                break;
            // "swapmoves" is also a bundle, split into the "moves" and "swaps" balances.
            case "swapmoves":
                addPower(daoSession, "moves", 5, true);
                addPower(daoSession, "swaps", 2, true);
                break;
            case "undos":
                addPower(daoSession, product, 9, true);
                break;
            case "hints":
                addPower(daoSession, product, 9, true);
                break;
            // Any product id not listed still gets one unit under its own name, so a new store
            // item creates its own power row.
            default:
                addPower(daoSession, product, 1, true);
                break;

        }
    }

    /**
     * Opens a locked item by marking its most recent open unlock row as status 1. If there is no
     * open row, it creates one first so there is something to mark. The row is tagged with the
     * member when signed in.
     */
    public static void unlockLockedItem(DaoSession daoSession, int type, int itemid) {
        if (daoSession == null)
            daoSession = MyApplication.getInstance().getDaoSession();
        UnlockStatDao unlockStatDao = daoSession.getUnlockStatDao();
        List<UnlockStat> list = getLockedItems(type, itemid);
        UnlockStat unlockStat = null;
        if (list != null) {
            if (list.size() > 0) {
                unlockStat = list.get(list.size() - 1);
            }
            if (unlockStat == null) {
                unlockStat = addLockedItem(type, itemid);
            }
        }
        unlockStat.setStatus(1);
        if (SessionHelper.getMyId() != null) {
            unlockStat.setMemberid(SessionHelper.getMyNumberId());
            unlockStat.setEuid(SessionHelper.getMyEuid());
        }
        unlockStat.setSyncStatus(1);
        daoSession.update(unlockStat);
    }

    /**
     * Unlocks an episode row, creating the row first through getEpisodeStat if needed, and tags it
     * with the member when signed in.
     */
    public static void unlockEpisode(DaoSession daoSession, int episode) {
        if (daoSession == null)
            daoSession = MyApplication.getInstance().getDaoSession();
        EpisodeStat episodeStat = getEpisodeStat(episode);
        episodeStat.setLocked(false);
        episodeStat.setSyncStatus(1);
        if (SessionHelper.getMyId() != null) {
            episodeStat.setMemberid(SessionHelper.getMyNumberId());
            episodeStat.setEuid(SessionHelper.getMyEuid());
        }
        daoSession.update(episodeStat);

    }

    /**
     * Sets a power's purchase balance to 0, whatever it held, creating the row when missing. The
     * cached MyPowers is updated to 0 too.
     */
    public static void deductPower(String product) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        PowerStatDao powerStatDao = daoSession.getPowerStatDao();
        QueryBuilder<PowerStat> qb = powerStatDao.queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and power = ?", 2,
                        product))
                .limit(1);
        if (SessionHelper.getMyId() != null) {
            qb = powerStatDao.queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and power = ? and memberid = ?",
                            2, product, SessionHelper.getMyNumberId()))
                    .limit(1);
        }
        List<PowerStat> list = qb.build().list();
        PowerStat powerStat = null;
        if (list.size() == 0) {
            powerStat = new PowerStat();
            powerStatDao.insert(powerStat);
            powerStat.setPower(product);
        } else {
            powerStat = list.get(0);
        }
        powerStat.setPurchasebalance(0);
        powerStat.setSyncStatus(1);
        if (SessionHelper.getMyId() != null)
            powerStat.setMemberid(SessionHelper.getMyNumberId());
        daoSession.update(powerStat);
        int balance = powerStat.getPurchasebalance();
        MyPowers myPowers = SessionHelper.getMyPowers();
        if (myPowers == null) {
            getPowers();
            myPowers = SessionHelper.getMyPowers();
        }
        myPowers.setPBalance(product, balance);
    }

    /**
     * Subtracts quantity from a power's purchase balance and mirrors it into the cache. Nothing
     * clamps the result, so a balance of 2 used 3 times leaves -1.
     */
    public static void usePower(String product, int quantity) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        PowerStatDao powerStatDao = daoSession.getPowerStatDao();
        QueryBuilder<PowerStat> qb = powerStatDao.queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and power = ?", 2,
                        product))
                .limit(1);
        if (SessionHelper.getMyId() != null) {
            qb = powerStatDao.queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and power = ? and memberid = ?",
                            2, product, SessionHelper.getMyNumberId()))
                    .limit(1);
        }
        List<PowerStat> list = qb.build().list();
        PowerStat powerStat = null;
        if (list.size() == 0) {
            powerStat = new PowerStat();
            powerStatDao.insert(powerStat);
            powerStat.setPower(product);
        } else {
            powerStat = list.get(0);
        }
        powerStat.setPurchasebalance(powerStat.getPurchasebalance() - quantity);
        powerStat.setSyncStatus(1);
        if (SessionHelper.getMyId() != null)
            powerStat.setMemberid(SessionHelper.getMyNumberId());
        daoSession.update(powerStat);
        int balance = powerStat.getPurchasebalance();
        MyPowers myPowers = SessionHelper.getMyPowers();
        if (myPowers == null) {
            getPowers();
            myPowers = SessionHelper.getMyPowers();
        }
        myPowers.setPBalance(product, balance);
    }

    /**
     * Returns the achievement rows still under member id 0, or null if the query throws.
     */
    public static List getAchievementFor0(DaoSession daoSession) {
        try {
            List<AchievementStats> list = daoSession.getAchievementStatsDao().queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and memberid = 0",
                            2))
                    .build().list();

            return list;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns the power rows still under member id 0. As a side effect it replaces the cached
     * MyPowers with them, even when the list is empty. It returns null if the query throws.
     */
    public static List getPowersFor0(DaoSession daoSession) {
        try {
            PowerStatDao powerStatDao = daoSession.getPowerStatDao();

            List<PowerStat> list = powerStatDao.queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and memberid = 0", 2))
                    .build().list();
            if (list != null) {
                MyPowers powers = new MyPowers(list);
                SessionHelper.setMyPowers(powers);
            }
            return list;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Reloads the member's power rows, or all non-deleted rows before sign-in, and caches them as
     * MyPowers. The other power routines call this when the cache is empty. It returns null if the
     * query throws.
     */
    public static List getPowers() {
        try {
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();

            PowerStatDao powerStatDao = daoSession.getPowerStatDao();
            QueryBuilder<PowerStat> qb = powerStatDao.queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? ", 2));
            if (SessionHelper.getMyId() != null)
                qb = powerStatDao.queryBuilder()
                        .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and memberid = ?",
                                2, SessionHelper.getMyNumberId()));
            List<PowerStat> list = qb.build().list();
            if (list != null) {
                MyPowers powers = new MyPowers(list);
                SessionHelper.setMyPowers(powers);
            }

            return list;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Advances the stored level by one and refreshes the cached status. A missing member row
     * throws a NullPointerException that reaches the caller.
     */
    public static void moveToNextLevel() {
        MemberStatsDao memberStatsDao = MyApplication.getInstance().getDaoSession().getMemberStatsDao();
        MemberStats memberStats = getMemberStats();
        memberStats.setLevel(memberStats.getLevel() + 1);
        memberStats.setSyncStatus(1);
        memberStatsDao.update(memberStats);
        SessionHelper.setMyStatus(memberStats);

    }

    /**
     * Advances the stored episode by one and refreshes the cached status. Like moveToNextLevel, it
     * needs an existing member row.
     */
    public static void movePlayerToNextEpisode() {
        MemberStatsDao memberStatsDao = MyApplication.getInstance().getDaoSession().getMemberStatsDao();
        MemberStats memberStats = getMemberStats();
        memberStats.setEpisode(memberStats.getEpisode() + 1);
        memberStats.setSyncStatus(1);
        memberStatsDao.update(memberStats);
        SessionHelper.setMyStatus(memberStats);

    }

    /**
     * Returns the level 1 best rows sorted by butterflies first and score second, both descending.
     * Example: (3, 900), (3, 1200) and (2, 5000) come out as (3, 1200), (3, 900), (2, 5000). It
     * returns null if anything throws.
     */
    public static List<BestStat> getMyBest() {
        try {
            BestStatDao bestStatDao = MyApplication.getInstance().getDaoSession().getBestStatDao();

            QueryBuilder<BestStat> queryBuilder =
                    bestStatDao.queryBuilder()
                            .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and level = 1", 2));
            if (SessionHelper.getMyId() != null)
                queryBuilder = bestStatDao.queryBuilder()
                        .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and level = 1 and memberid = ?",
                                2, SessionHelper.getMyNumberId()));
            List<BestStat> list = queryBuilder.build().list();
            Collections.sort(list, new Comparator<BestStat>() {
                @Override
                public int compare(final BestStat one, final BestStat two) {
                    if (two.getButterfly() > one.getButterfly())
                        return 1;
                    if (two.getButterfly() < one.getButterfly())
                        return -1;
                    if (two.getScore() > one.getScore())
                        return 1;
                    return -1;
                }
            });

            return list;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Spends one life. A positive count drops by one and a negative count is reset to 0, while 0
     * stays 0. The row is saved and cached either way, and the add-life broadcast is sent on every
     * call.
     */
    public static void exhaustLife() {
        MemberStatsDao memberStatsDao = MyApplication.getInstance().getDaoSession().getMemberStatsDao();
        MemberStats myStatus = getMemberStats();
        if (myStatus.getLife() > 0) {
            myStatus.setLife(myStatus.getLife() - 1);
            myStatus.setSyncStatus(1);
        } else if (myStatus.getLife() < 0) {
            myStatus.setLife(0);
            myStatus.setSyncStatus(1);
        }
        memberStatsDao.update(myStatus);
        SessionHelper.setMyStatus(myStatus);

        MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.AddLifeNotification");
    }

    /**
     * Refills lives to 5 when fewer remain and leaves higher counts alone. With no member row it
     * does nothing.
     */
    public static void setLife5() {
        MemberStatsDao memberStatsDao = MyApplication.getInstance().getDaoSession().getMemberStatsDao();
        MemberStats memberStats = getMemberStats();
        if (memberStats == null)
            return;
        if (memberStats.getLife() < 5) {
            memberStats.setLife(5);
            memberStats.setSyncStatus(1);
            memberStatsDao.update(memberStats);
            SessionHelper.setMyStatus(memberStats);

        }
    }

    public static void addLife(boolean ad) {
        addLifeNum(ad, 1);
    }

    /**
     * Adds lives up to Constants.MAXLIFES, called MAX here. With ad=true, a total of exactly MAX+1
     * is allowed, but anything more is cut back to MAX. Example: at MAX-1 lives, adding 2 with
     * ad=true gives MAX+1, while with ad=false it gives MAX. When lives already reach the cap,
     * added becomes 0 or negative and nothing is saved.
     */
    public static void addLifeNum(boolean ad, int added) {
        MemberStatsDao memberStatsDao = MyApplication.getInstance().getDaoSession().getMemberStatsDao();
        MemberStats memberStats = getMemberStats();
        if ((!ad || (memberStats.getLife() + added) > (Constants.MAXLIFES + 1))
                && ((memberStats.getLife() + added) > Constants.MAXLIFES)) {
            added = Constants.MAXLIFES - memberStats.getLife();
        }
        if (added > 0) {
            memberStats.setLife(memberStats.getLife() + added);
            memberStats.setSyncStatus(1);
            memberStatsDao.update(memberStats);
            SessionHelper.setMyStatus(memberStats);
        }
    }

    /**
     * Returns the open (status 0) unlock rows for a type and item, scoped to the member when
     * signed in. An empty list means no lock row has been recorded.
     */
    public static List<UnlockStat> getLockedItems(int type, int item) {
        UnlockStatDao unlockStatDao = MyApplication.getInstance().getDaoSession().getUnlockStatDao();

        QueryBuilder<UnlockStat> qb = unlockStatDao.queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and type = ? and status = 0 and itemid = ?",
                        2, type, item));
        if (SessionHelper.getMyId() != null) {
            qb = unlockStatDao.queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and type = ? and status = 0 and itemid = ? and memberid = ?",
                            2, type, item, SessionHelper.getMyNumberId()));
        }
        List<UnlockStat> list = qb.build().list();
        return list;
    }

    /**
     * Creates an open unlock row for a type and item and returns it, so the caller can mark it
     * unlocked. It is inserted and then updated, so it is written twice.
     */
    public static UnlockStat addLockedItem(int type, int item) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UnlockStatDao unlockStatDao = daoSession.getUnlockStatDao();
        UnlockStat unlockStat = new UnlockStat();
        unlockStat.setItemid(item);
        unlockStat.setType(type);
        if (SessionHelper.getMyId() != null)
            unlockStat.setMemberid(SessionHelper.getMyNumberId());
        unlockStat.setStatus(0);
        unlockStat.setSyncStatus(1);
        unlockStatDao.insert(unlockStat);
        daoSession.update(unlockStat);
        return unlockStat;

    }

    /**
     * Returns the unlock rows already opened (status 1) for a type and item. A non-empty list
     * shows that the item has been unlocked.
     */
    public static List<UnlockStat> getUnlockedStatus(int type, int item) {
        UnlockStatDao unlockStatDao = MyApplication.getInstance().getDaoSession().getUnlockStatDao();
        QueryBuilder<UnlockStat> qb = unlockStatDao.queryBuilder()
                .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and type = ? and status = 1 and itemid = ?",
                        2, type,
                        item));
        if (SessionHelper.getMyId() != null) {
            qb = unlockStatDao.queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and type = ? and status = 1 and itemid = ? and memberid = ?",
                            2, type, item,
                            SessionHelper.getMyNumberId()));
        }
        List<UnlockStat> list = qb.build().list();
        return list;
    }

    /**
     * Returns open type 0 unlock rows whose itemid is in the given list. Passing both conditions
     * to where ANDs them, together with the member id when signed in.
     */
    public static List<UnlockStat> allUnlockedForItems1(List itemids) {
        UnlockStatDao unlockStatDao = MyApplication.getInstance().getDaoSession().getUnlockStatDao();
        WhereCondition wc = new WhereCondition.StringCondition("SYNC_STATUS != ? and type = ? and status = 0",
                2, 0);
        if (SessionHelper.getMyId() != null) {
            wc = new WhereCondition.StringCondition("SYNC_STATUS != ? and type = ? and status = 0 and memberid = ?",
                    2, 0, SessionHelper.getMyNumberId());
        }

        List<UnlockStat> list =
                unlockStatDao.queryBuilder().where(UnlockStatDao.Properties.Itemid.in(itemids), wc).build()
                        .list();
        return list;
    }

    /**
     * Returns every non-deleted level row for the member, or for anyone before sign-in, in query
     * order.
     */
    public static List<LevelStat> getAllLevelsStat() {
        LevelStatDao levelStatDao = MyApplication.getInstance().getDaoSession().getLevelStatDao();
        WhereCondition wc = new WhereCondition.StringCondition("SYNC_STATUS != ?",
                2);
        if (SessionHelper.getMyId() != null)
            wc = new WhereCondition.StringCondition("SYNC_STATUS != ? and memberid = ?",
                    2, SessionHelper.getMyNumberId());
        List<LevelStat> list =
                levelStatDao.queryBuilder().where(wc).build()
                        .list();
        return list;
    }

    /**
     * Writes the episode row only when it is already unlocked, keeping it unlocked and setting
     * sync status 1. getEpisodeStat creates the row when missing, so episodeStat is never null
     * here.
     */
    public static void updateEpisodeUnlock(int episode) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        EpisodeStatDao episodeStatDao = daoSession.getEpisodeStatDao();
        boolean newObject = true;
        EpisodeStat episodeStat = getEpisodeStat(episode);
        if (episodeStat == null) {
            episodeStat = addEpisodeEntry(episode);
            newObject = false;
        }
        if (!episodeStat.getLocked()) {
            episodeStat.setLocked(false);
            episodeStat.setSyncStatus(1);
            if (!newObject) {
                episodeStatDao.insert(episodeStat);
            } else {
                episodeStatDao.update(episodeStat);
            }
            daoSession.update(episodeStat);
        }
    }

    /**
     * Locks an episode that is currently unlocked and saves it. An episode that is already locked
     * is left as it is.
     */
    public static void updateEpisodeLock(int episode) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        EpisodeStatDao episodeStatDao = daoSession.getEpisodeStatDao();
        boolean newObject = true;
        EpisodeStat episodeStat = getEpisodeStat(episode);
        if (episodeStat == null) {
            episodeStat = addEpisodeEntry(episode);
            newObject = false;
        }
        if (!episodeStat.getLocked()) {
            episodeStat.setLocked(true);
            episodeStat.setSyncStatus(1);
            if (!newObject) {
                episodeStatDao.insert(episodeStat);
            } else {
                episodeStatDao.update(episodeStat);

            }
            daoSession.update(episodeStat);

        }
    }

    /**
     * Removes the episode row outright instead of marking it with status 2. Because getEpisodeStat
     * creates missing rows, an episode that was never stored is inserted first and then deleted.
     */
    public static void deleteEpisode(int episode) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        EpisodeStatDao episodeStatDao = daoSession.getEpisodeStatDao();
        EpisodeStat episodeStat = getEpisodeStat(episode);
        episodeStatDao.delete(episodeStat);
    }

}
