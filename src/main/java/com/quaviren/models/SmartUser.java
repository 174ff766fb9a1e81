/*
 * Sign-up fields are set one by one through setters and have no getters here; Gson reads them when
 * UserSessionManager stores a SmartGoogleUser, since it serializes inherited fields too.
 */
package com.quaviren.models;

import com.quaviren.entities.Member;

/**
 * A signed-in user with the account details the sign-up forms take. It is a Member, so the
 * session can hold it as the current player.
 */
public class SmartUser extends Member {

    private String username;
    private String email;
    private String password;
    private int gender;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
