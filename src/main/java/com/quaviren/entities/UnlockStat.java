/*
 * Holds one UNLOCK_STAT row in memory and lazily loads the MemberMessage rows linked to it.
 * UnlockStatDao fills the fields through the constructor or the setters, and hands over its
 * DaoSession through __setDaoSession when it attaches the entity. getHelpers then uses that
 * session's MemberMessageDao to query by itemid. The list is fetched once and cached, so messages
 * added later are not seen through this object.
 */
package com.quaviren.entities;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "UNLOCK_STAT": one locked item of a member and whether it has been
 * unlocked. type 0 is an episode (Constants.UnlockedItemType), itemid its number; status 0 means
 * still locked, 1 unlocked.
 */
public class UnlockStat {

    /**
     * Null until the row is inserted; UnlockStatDao.updateKeyAfterInsert then sets it to the new
     * row id.
     */
    private Long objectId;
    private int memberid;
    private String euid;
    private int type;
    private int itemid;
    private int status;
    private Date createdAt;
    private Date updatedAt;
    private int syncStatus;

    /**
     * The member messages about the same item (MEMBER_MESSAGE.ITEMID = itemid), loaded on first
     * use and kept for the entity's life.
     */
    private List<MemberMessage> helpers;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Parameter order matches UnlockStatDao's ordinals 0 to 8 and is the order its readEntity
     * passes the columns in.
     */
    public UnlockStat(Long objectId, int memberid, String euid, int type, int itemid, int status, Date createdAt, Date updatedAt, int syncStatus) {
        this.objectId = objectId;
        this.memberid = memberid;
        this.euid = euid;
        this.type = type;
        this.itemid = itemid;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.syncStatus = syncStatus;
    }

    /**
     * Leaves objectId null and every int at 0, and attaches no session, so getHelpers fails until
     * the DAO inserts or loads the entity.
     */
    public UnlockStat() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * To-many relationship, resolved on first access. The entity
     * must have been inserted or loaded through its DAO, which attaches the session.
     */
    public List<MemberMessage> getHelpers() {
        if (helpers == null) {
            // Copied to a local so the null check and the use below see the same session.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MemberMessageDao targetDao = daoSession.getMemberMessageDao();
            // Runs outside the lock, so two threads may both query. The synchronized block below
            // stores only the first list, and both callers then return that one.
            List<MemberMessage> helpersNew = targetDao._queryUnlockStat_Helpers(itemid);
            synchronized (this) {
                if (helpers == null) {
                    helpers = helpersNew;
                }
            }
        }
        return helpers;
    }

}
