/*
 * Plain holder for one HELP_REQUEST row; its six fields mirror HelpRequestDao's columns one to
 * one.
 */
package com.quaviren.entities;

import java.util.Date;

/**
 * Entity mapped to table "HELP_REQUEST". No code reads or writes its rows yet; it has the columns
 * every synced table has (MEMBERID, EUID, CREATED_AT, UPDATED_AT, SYNC_STATUS), which is what
 * SDSyncEngine queries on any registered table.
 */
public class HelpRequest {

    /**
     * Null until the row is inserted; HelpRequestDao.updateKeyAfterInsert then sets it to the new
     * row id.
     */
    private Long objectId;
    private int memberid;
    private String euid;
    /**
     * Both dates are stored as milliseconds; a null date becomes a NULL column.
     */
    private Date createdAt;
    private Date updatedAt;
    private int syncStatus;

    /**
     * Parameters follow the column order, because HelpRequestDao.readEntity passes the cursor
     * values in that order.
     */
    public HelpRequest(Long objectId, int memberid, String euid, Date createdAt, Date updatedAt, int syncStatus) {
        this.objectId = objectId;
        this.memberid = memberid;
        this.euid = euid;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.syncStatus = syncStatus;
    }

    /**
     * Leaves objectId, euid and the dates null and both ints 0, for filling by setters.
     */
    public HelpRequest() {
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
