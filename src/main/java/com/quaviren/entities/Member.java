/*
 * Holds three strings for the signed-in player; uid has a getter and a setter, while euid and
 * firstname have getters only, with no setters or constructor here.
 */
package com.quaviren.entities;

/**
 * The signed-in player as the session keeps it (SessionHelper "me"). uid is the member id as text,
 * euid the external user id that MEMBER_STATS rows carry.
 */
public class Member {

    private String uid;
    private String euid;
    private String firstname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEuid() {
        return euid;
    }

    public String getFirstname() {
        return firstname;
    }

}
