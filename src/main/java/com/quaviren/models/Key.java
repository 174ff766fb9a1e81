/*
 * Serializable holder for an offer: id, name, short and long descriptions, a coin amount, an offer
 * type, creation, update and expiry times, an icon count and a feature string. Each has a getter
 * and setter, and toString prints all eleven fields.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Key implements Serializable {
    /**
     * A fixed version id keeps earlier serialized keys readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String Id;
    private String Name;
    private String Description;
    private int Coins;
    /**
     * The offer type is free text, and no values are checked here.
     */
    private String Offertype;
    /**
     * The three time fields are plain text. Nothing here parses or compares them, so this class
     * does not enforce expiry.
     */
    private String CreatedAt;
    private String UpdatedAt;
    private String ExpireAt;
    /**
     * Icons is a count held as an int.
     */
    private int Icons;
    private String Feature;
    private String Longdescription;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public int getCoins() {
        return Coins;
    }

    public void setCoins(int coins) {
        this.Coins = coins;
    }

    public String getOffertype() {
        return Offertype;
    }

    public void setOffertype(String offertype) {
        this.Offertype = offertype;
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.CreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.UpdatedAt = updatedAt;
    }

    public String getExpireAt() {
        return ExpireAt;
    }

    public void setExpireAt(String expireAt) {
        this.ExpireAt = expireAt;
    }

    public int getIcons() {
        return Icons;
    }

    public void setIcons(int icons) {
        this.Icons = icons;
    }

    public String getFeature() {
        return Feature;
    }

    public void setFeature(String feature) {
        this.Feature = feature;
    }

    public String getLongdescription() {
        return Longdescription;
    }

    public void setLongdescription(String longdescription) {
        this.Longdescription = longdescription;
    }

    @Override
    public String toString() {
        // Null fields print as null, and the order follows the field declarations.
        return "Key [Id=" + Id + ", Name=" + Name + ", Description="
                + Description + ", Coins=" + Coins + ", Offertype="
                + Offertype + ", CreatedAt=" + CreatedAt + ", UpdatedAt="
                + UpdatedAt + ", ExpireAt=" + ExpireAt + ", Icons=" + Icons
                + ", Feature=" + Feature + ", Longdescription="
                + Longdescription + "]";
    }

}
