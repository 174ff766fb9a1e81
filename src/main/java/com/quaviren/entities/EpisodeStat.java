/*
 * Plain data holder for one episode statistics record, with no logic beyond field access. The full
 * constructor sets every field at once, and the no-argument constructor leaves them at Java
 * defaults for filling through setters.
 */
package com.quaviren.entities;

import java.util.Date;

public class EpisodeStat {

    /**
     * Boxed Long so it can be null, unlike the int fields.
     */
    private Long objectId;
    private Date completedAt;
    private Date enteredAt;
    private int episode;
    /**
     * Its getter is named getLocked, not isLocked.
     */
    private boolean locked;
    private int rating;
    private int memberid;
    private String euid;
    private Date updatedAt;
    private Date createdAt;
    private int syncStatus;

    /**
     * Assigns the arguments as given without copying, so the Date objects stay shared with the
     * caller.
     */
    public EpisodeStat(Long objectId, Date completedAt, Date enteredAt, int episode, boolean locked, int rating, int memberid, String euid, Date updatedAt, Date createdAt, int syncStatus) {
        this.objectId = objectId;
        this.completedAt = completedAt;
        this.enteredAt = enteredAt;
        this.episode = episode;
        this.locked = locked;
        this.rating = rating;
        this.memberid = memberid;
        this.euid = euid;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.syncStatus = syncStatus;
    }

    /**
     * Leaves objectId, the dates and euid null, the int fields 0 and locked false.
     */
    public EpisodeStat() {
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    /**
     * Stores the reference, so later changes to the passed Date show through getCompletedAt.
     */
    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    public Date getEnteredAt() {
        return enteredAt;
    }

    public void setEnteredAt(Date enteredAt) {
        this.enteredAt = enteredAt;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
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

}
