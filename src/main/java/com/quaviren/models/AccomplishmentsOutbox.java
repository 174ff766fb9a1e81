/*
 * Keeps ten achievement flags in one shared instance and moves them to and from a single stored
 * AchievementStats row through the app's greenDAO session. Both saveLocal and loadLocal first pick
 * that row. They take the first row whose SYNC_STATUS is not 2, narrowed to the signed-in member
 * when SessionHelper reports an id, or they insert a blank row when none matches. saveLocal then
 * copies only the set flags onto the row and updates it, while loadLocal overwrites all ten
 * in-memory flags from it. Because every caller shares these flags, a load discards any changes
 * that were not saved.
 */
package com.quaviren.models;

import com.quaviren.MyApplication;
import com.quaviren.entities.AchievementStats;
import com.quaviren.entities.AchievementStatsDao;
import com.quaviren.entities.DaoSession;
import com.quaviren.helpers.SessionHelper;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class AccomplishmentsOutbox implements Serializable {
    private String TAG = AccomplishmentsOutbox.class.getSimpleName();
    public boolean mDiamondAchivement = false;
    public boolean mRubyAchivement = false;
    public boolean mFireAchievement = false;
    public boolean mLORAchievement = false;
    public boolean mCastleAchievement = false;
    public boolean mCannonAchievement = false;
    public boolean mStarsAchievement = false;
    public boolean m10KAchievement = false;
    public boolean mSilverAchievement = false;
    public boolean mGoldenAchievement = false;

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static AccomplishmentsOutbox ourInstance = new AccomplishmentsOutbox();

    public static AccomplishmentsOutbox getInstance() {
        return ourInstance;
    }

    private AccomplishmentsOutbox() {
    }

    /**
     * True only when all ten flags are false; setting just mStarsAchievement, for example, makes
     * it false.
     */
    public boolean isEmpty() {
        return !(mDiamondAchivement || mRubyAchivement || mFireAchievement || mLORAchievement || mCastleAchievement || mCannonAchievement || mStarsAchievement || m10KAchievement || mSilverAchievement || mGoldenAchievement);
    }

    public void saveLocal() {
        DaoSession mSession = MyApplication.getInstance().getDaoSession();
        AchievementStats stats = new AchievementStats();
        try {
            AchievementStatsDao achDao = mSession.getAchievementStatsDao();
            QueryBuilder<AchievementStats> achQueryBuilder = null;
            // Default query with no member filter, used when no member id is known.
            achQueryBuilder = achDao.queryBuilder().where(new WhereCondition.StringCondition("SYNC_STATUS != ? ", 2));

            if (SessionHelper.getMyId() != null) {
                // Replaces the default query so only the signed-in member's rows match. The member
                // id also goes on the blank row in case that row must be inserted.
                achQueryBuilder = achDao.queryBuilder().where(new WhereCondition.StringCondition("SYNC_STATUS != ? and MEMBERID = ?", 2, SessionHelper.getMyNumberId()));
                stats.setMemberid(SessionHelper.getMyNumberId());
            }

            List<AchievementStats> list = achQueryBuilder.build().list();
            // Only the first matching row is used; further matches are ignored.
            if (list != null && list.size() > 0) {
                stats = list.get(0);
            } else {
                mSession.insert(stats);
            }
        } catch (Exception e) {
            try {
                mSession.insert(stats);
            } catch (Exception e2) {

            }
        }
        // Flags are only ever raised on the stored row, since a false flag here leaves the stored
        // value alone. If the row has Ruby set and the outbox has only Diamond, both are true
        // after saving.
        if (mDiamondAchivement) stats.setMDiamondAchivement(true);
        if (mRubyAchivement) stats.setMRubyAchivement(true);
        if (mFireAchievement) stats.setMFireAchievement(true);
        if (mCannonAchievement) stats.setMCannonAchievement(true);
        if (mCastleAchievement) stats.setMCastleAchievement(true);
        if (mStarsAchievement) stats.setMStarsAchievement(true);
        if (mLORAchievement) stats.setMLORAchievement(true);
        if (m10KAchievement) stats.setM10KAchievement(true);
        if (mSilverAchievement) stats.setMSilverAchievement(true);
        if (mGoldenAchievement) stats.setMGoldAchievement(true);

        mSession.update(stats);

    }

    public void loadLocal() {
        DaoSession mSession = MyApplication.getInstance().getDaoSession();
        AchievementStats stats = new AchievementStats();
        try {
            AchievementStatsDao achDao = mSession.getAchievementStatsDao();
            QueryBuilder<AchievementStats> achQueryBuilder = null;
            achQueryBuilder = achDao.queryBuilder().where(new WhereCondition.StringCondition("SYNC_STATUS != ? ", 2));

            if (SessionHelper.getMyId() != null) {
                achQueryBuilder = achDao.queryBuilder().where(new WhereCondition.StringCondition("SYNC_STATUS != ? and memberid = ?", 2, SessionHelper.getMyNumberId()));
                stats.setMemberid(SessionHelper.getMyNumberId());
            }

            List<AchievementStats> list = achQueryBuilder.build().list();
            if (list != null && list.size() > 0) {
                stats = list.get(0);
            } else {
                mSession.insert(stats);
            }
        } catch (Exception e) {
            try {
                mSession.insert(stats);
            } catch (Exception e2) {

            }
        }
        // Unlike saveLocal, this overwrites every flag, so false values on the row clear flags
        // that were set in memory.
        mDiamondAchivement = stats.getMDiamondAchivement();
        mFireAchievement = stats.getMFireAchievement();
        mRubyAchivement = stats.getMRubyAchivement();
        mLORAchievement = stats.getMLORAchievement();
        mCannonAchievement = stats.getMCannonAchievement();
        mCastleAchievement = stats.getMCastleAchievement();
        mSilverAchievement = stats.getMSilverAchievement();
        m10KAchievement = stats.getM10KAchievement();
        mGoldenAchievement = stats.getMGoldAchievement();
        mStarsAchievement = stats.getMStarsAchievement();


    }
}
