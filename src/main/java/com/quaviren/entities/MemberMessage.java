/*
 * Plain holder for one MEMBER_MESSAGE row, with eleven fields in MemberMessageDao's column order.
 * Most fields are private with getters and setters. fromeuid and itemid are also public, so
 * renaming them changes what DBHelper finds by name.
 */
package com.quaviren.entities;

import java.util.Date;

/**
 * Entity mapped to table "MEMBER_MESSAGE": a message between members about an item. mtype and
 * subtype say what kind of message it is (DBHelper treats mtype 1, subtype 1 as a help request),
 * itemid the item it is about (an episode number), fromeuid who sent it. archived marks a message
 * the member has put away; SYNC_STATUS 2 marks a deleted one.
 */
public class MemberMessage {

    /**
     * Null until inserted; MemberMessageDao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long objectId;
    private int memberid;
    private String euid;
    /**
     * fromeuid and itemid are public because DBHelper reads them by field name through
     * ListUtility (genericPropertyValues, maxpropertyValues), which finds public fields only.
     */
    public String fromeuid;
    private int mtype;
    private int subtype;
    /**
     * MemberMessageDao's helpers query matches messages to an UnlockStat by this value alone.
     */
    public int itemid;
    /**
     * Stored as 1 or 0 in ARCHIVED; any nonzero value reads back as true.
     */
    private boolean archived;
    private Date createdAt;
    private Date updatedAt;
    private int syncStatus;

    /**
     * Parameters are in column order because MemberMessageDao.readEntity passes cursor values by
     * position; swapping two of the same type, such as mtype and subtype, would compile and
     * silently mix them up.
     */
    public MemberMessage(Long objectId, int memberid, String euid, String fromeuid, int mtype, int subtype, int itemid, boolean archived, Date createdAt, Date updatedAt, int syncStatus) {
        this.objectId = objectId;
        this.memberid = memberid;
        this.euid = euid;
        this.fromeuid = fromeuid;
        this.mtype = mtype;
        this.subtype = subtype;
        this.itemid = itemid;
        this.archived = archived;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.syncStatus = syncStatus;
    }

    /**
     * Leaves objectId, the strings and the dates null, the ints 0 and archived false, for filling
     * by setters.
     */
    public MemberMessage() {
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

    /**
     * Returns the public field, so a direct write to fromeuid is seen here too.
     */
    public String getFromeuid() {
        return fromeuid;
    }

    public void setFromeuid(String fromeuid) {
        this.fromeuid = fromeuid;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public boolean getArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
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

}
