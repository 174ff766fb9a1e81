/*
 * Holds one record made up of a member id, level, score, moves and a butterfly count, together
 * with an optional byte array named foto, a creation time, a euid and a sync status, keyed by a
 * nullable Long objectId. It extends BaseEntity and meets its getObjectId requirement through the
 * objectId getter. The all-argument constructor copies each value into its field in order, and the
 * no-argument one leaves numbers at 0 and references null.
 */
package com.quaviren.entities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BestStat extends BaseEntity {

    private Long objectId;
    private int butterfly;
    private Date createdAt;
    private String euid;
    private int memberid;
    private int moves;
    private int score;
    private int level;
    private int syncStatus;
    /**
     * The constructor and setter keep the caller's array itself, and the getter returns it
     * unchanged, so a change made through any of those references is visible in this entity.
     */
    private byte[] foto;

    /**
     * Several int parameters sit next to each other, so a caller that swaps memberid, moves, score
     * or level still compiles but stores the values in the wrong fields.
     */
    public BestStat(Long objectId, int butterfly, Date createdAt, String euid, int memberid, int moves, int score, int level, int syncStatus, byte[] foto) {
        this.objectId = objectId;
        this.butterfly = butterfly;
        this.createdAt = createdAt;
        this.euid = euid;
        this.memberid = memberid;
        this.moves = moves;
        this.score = score;
        this.level = level;
        this.syncStatus = syncStatus;
        this.foto = foto;
    }

    /**
     * objectId stays null here, so this instance has no id until one is set.
     */
    public BestStat()
    {

    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public int getButterfly() {
        return butterfly;
    }

    public void setButterfly(int butterfly) {
        this.butterfly = butterfly;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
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
