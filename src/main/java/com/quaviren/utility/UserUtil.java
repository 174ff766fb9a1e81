package com.quaviren.utility;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quaviren.models.SmartGoogleUser;
import com.quaviren.models.SmartUser;

public class UserUtil {

    //to create SmartGoogleUser model using google signIn account
    public SmartGoogleUser populateGoogleUser(GoogleSignInAccount account){
        SmartGoogleUser user = new SmartGoogleUser();
        user.setDisplayName(account.getDisplayName());
        user.setIdToken(account.getIdToken());
        user.setPhotoUrl(account.getPhotoUrl());
        user.setEmail(account.getEmail());
        user.setServerAuthCode(account.getServerAuthCode());
        return user;
    }

    //to create SmartUser using the user's custom registration details
    public SmartUser populateCustomUserWithUserName(String username, String email, String password){
        SmartUser user = new SmartUser();
        user.setEmail(email);
        user.setUsername(username);
        user.setPassword(password);
        // Gender starts as -1 rather than being left at the field's default.
        user.setGender(-1);
        return user;
    }

    //to create SmartUser using the user's custom registration details
    public SmartUser populateCustomUserWithEmail(String username, String email, String password){
        // Builds exactly the same fields as populateCustomUserWithUserName, so username and email
        // are both stored whichever method is called.
        SmartUser user = new SmartUser();
        user.setEmail(email);
        user.setUsername(username);
        user.setPassword(password);
        user.setGender(-1);
        return user;
    }

}
