package com.quaviren.entities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

@Entity
public class PowerStat extends BaseEntity implements JSONable {

    @Id (autoincrement = true)
    private Long objectId;
    @NotNull
    private int syncStatus;
    @NotNull
    private int memberid;
    private String euid;
    private Date updatedAt;
    private Date createdAt;
    private String power;
    @NotNull
    private int purchasebalance;
    @NotNull
    private int helpbalance;

    @Generated(hash = 1282068755)
    public PowerStat(Long objectId, int syncStatus, int memberid, String euid, Date updatedAt,
            Date createdAt, String power, int purchasebalance, int helpbalance) {
        this.objectId = objectId;
        this.syncStatus = syncStatus;
        this.memberid = memberid;
        this.euid = euid;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.power = power;
        this.purchasebalance = purchasebalance;
        this.helpbalance = helpbalance;
    }

    @Generated(hash = 1856596465)
    public PowerStat() {
    }

    @Override
    public Long getObjectId() {
        return this.objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public int getSyncStatus() {
        return this.syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getMemberid() {
        return this.memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public String getEuid() {
        return this.euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getPower() {
        return this.power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public int getPurchasebalance() {
        return this.purchasebalance;
    }

    public void setPurchasebalance(int purchasebalance) {
        this.purchasebalance = purchasebalance;
    }

    public int getHelpbalance() {
        return this.helpbalance;
    }

    public void setHelpbalance(int helpbalance) {
        this.helpbalance = helpbalance;
    }

    @Override
    public void setWithDictionary(Map<String, Object> objectDict) {

    }

    @Override
    public void setWithDictionary(HashMap<String, Object> dictionary) {

    }

    @Override
    public HashMap<String, Object> JSONToCreateObjectOnServer() {
        return null;
    }

    @Override
    public void setValue(String propertyName, Object value) {

    }

    @Override
    public Object retrieveValue(String propertyName) {
        return null;
    }
}
