/*
 * Holds one row of achievement data: ten boolean flags plus a Long objectId, creation and update
 * times, a sync status, a member id and a euid string. AchievementStatsDao reads and writes these
 * fields through the getters and setters, and through the all-argument constructor, whose
 * parameter order it relies on. objectId stays null until the entity is inserted, and then the DAO
 * writes the generated row id back through setObjectId.
 */
package com.quaviren.entities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Extending BaseEntity obliges this class to provide getObjectId, which the getter below supplies
 * as the table's primary key.
 */
public class AchievementStats extends BaseEntity {

    /**
     * Null means no row exists yet. The DAO binds it only when it is non-null, so on insert SQLite
     * assigns the id through AUTOINCREMENT.
     */
    private Long objectId;
    /**
     * The flags have no access modifier, so other classes in this package can read or write them
     * without going through the setters. The DAO stores each one as 1 or 0 and reads back any
     * nonzero value as true.
     */
    boolean mDiamondAchivement;
    boolean mRubyAchivement;
    boolean mFireAchievement;
    boolean mLORAchievement;
    boolean mCastleAchievement;
    boolean mCannonAchievement;
    boolean mStarsAchievement;
    boolean m10KAchievement;
    boolean mSilverAchievement;
    boolean mGoldAchievement;

    /**
     * Both dates may be null. The DAO stores them as epoch milliseconds from getTime and leaves
     * the column NULL when the field is null.
     */
    private Date updatedAt;
    private Date createdAt;
    private int syncStatus;
    private int memberid;
    private String euid;

    /**
     * Arguments arrive in column order 0 to 15 from AchievementStatsDao.readEntity. Swapping two
     * parameters of the same type, such as two booleans, would still compile but would load each
     * value into the wrong field.
     */
    public AchievementStats(Long objectId, boolean mDiamondAchivement, boolean mRubyAchivement,
                            boolean mFireAchievement, boolean mLORAchievement,
                            boolean mCastleAchievement, boolean mCannonAchievement, boolean mStarsAchievement,
                            boolean m10KAchievement, boolean mSilverAchievement,
                            boolean mGoldAchievement, Date updatedAt, Date createdAt, int syncStatus, int memberid, String euid) {
        this.objectId = objectId;
        this.mDiamondAchivement = mDiamondAchivement;
        this.mRubyAchivement = mRubyAchivement;
        this.mFireAchievement = mFireAchievement;
        this.mLORAchievement = mLORAchievement;
        this.mCastleAchievement = mCastleAchievement;
        this.mCannonAchievement = mCannonAchievement;
        this.mStarsAchievement = mStarsAchievement;
        this.m10KAchievement = m10KAchievement;
        this.mSilverAchievement = mSilverAchievement;
        this.mGoldAchievement = mGoldAchievement;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.syncStatus = syncStatus;
        this.memberid = memberid;
        this.euid = euid ;
    }

    /**
     * Leaves every flag false, the ints at 0, and objectId, the dates and euid null, so the DAO's
     * hasKey reports false until a key is set.
     */
    public AchievementStats()
    {

    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    /**
     * The DAO calls these exact getter names when it binds values, so renaming one also requires
     * changing both bindValues methods.
     */
    public boolean getMDiamondAchivement() {
        return mDiamondAchivement;
    }

    public void setMDiamondAchivement(boolean mDiamondAchivement) {
        this.mDiamondAchivement = mDiamondAchivement;
    }

    public boolean getMRubyAchivement() {
        return mRubyAchivement;
    }

    public void setMRubyAchivement(boolean mRubyAchivement) {
        this.mRubyAchivement = mRubyAchivement;
    }

    public boolean getMFireAchievement() {
        return mFireAchievement;
    }

    public void setMFireAchievement(boolean mFireAchievement) {
        this.mFireAchievement = mFireAchievement;
    }

    public boolean getMLORAchievement() {
        return mLORAchievement;
    }

    public void setMLORAchievement(boolean mLORAchievement) {
        this.mLORAchievement = mLORAchievement;
    }

    public boolean getMCastleAchievement() {
        return mCastleAchievement;
    }

    public void setMCastleAchievement(boolean mCastleAchievement) {
        this.mCastleAchievement = mCastleAchievement;
    }

    public boolean getMCannonAchievement() {
        return mCannonAchievement;
    }

    public void setMCannonAchievement(boolean mCannonAchievement) {
        this.mCannonAchievement = mCannonAchievement;
    }

    public boolean getMStarsAchievement() {
        return mStarsAchievement;
    }

    public void setMStarsAchievement(boolean mStarsAchievement) {
        this.mStarsAchievement = mStarsAchievement;
    }

    public boolean getM10KAchievement() {
        return m10KAchievement;
    }

    public void setM10KAchievement(boolean m10KAchievement) {
        this.m10KAchievement = m10KAchievement;
    }

    public boolean getMSilverAchievement() {
        return mSilverAchievement;
    }

    public void setMSilverAchievement(boolean mSilverAchievement) {
        this.mSilverAchievement = mSilverAchievement;
    }

    public boolean getMGoldAchievement() {
        return mGoldAchievement;
    }

    public void setMGoldAchievement(boolean mGoldAchievement) {
        this.mGoldAchievement = mGoldAchievement;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a caller that mutates it changes this
     * entity too.
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }



    @Override
    public void setValue(String columnName, Object valueObject) {
    }

    @Override
    public Object retrieveValue(String columnName) {
        return null;
    }

    @Override
    public HashMap<String, Object> JSONToCreateObjectOnServer() {
        return null;
    }

    @Override
    public void setWithDictionary(Map<String, Object> ob) {
    }
}
