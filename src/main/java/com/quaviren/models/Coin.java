/*
 * Serializable holder for a coin package: name, description, price text, discount, coin count,
 * paid marker and store product id. Each has a getter and setter, and toString lists all seven.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Coin implements Serializable {

    /**
     * A fixed version id keeps stored serialized coins readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    private String Description;
    /**
     * The price is kept as text, so no arithmetic is done on it here.
     */
    private String Dollars;
    private double Discount;
    private int Coins;
    /**
     * Paid is text rather than a boolean, and its values are not checked here.
     */
    private String Paid;
    private String Appproductid;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public String getDollars() {
        return Dollars;
    }

    public void setDollars(String dollars) {
        this.Dollars = dollars;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        this.Discount = discount;
    }

    public int getCoins() {
        return Coins;
    }

    public void setCoins(int coins) {
        this.Coins = coins;
    }

    public String getPaid() {
        return Paid;
    }

    public void setPaid(String paid) {
        this.Paid = paid;
    }

    public String getAppproductid() {
        return Appproductid;
    }

    public void setAppproductid(String appproductid) {
        this.Appproductid = appproductid;
    }

    @Override
	public String toString() {
		// Null fields print as null; Discount prints in Java's default double format.
		return "Coin [Name=" + Name + ", Description=" + Description
				+ ", Dollars=" + Dollars + ", Discount=" + Discount
				+ ", Coins=" + Coins + ", Paid=" + Paid + ", Appproductid=" + Appproductid + "]";
	}

}
