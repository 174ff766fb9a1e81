/*
 * Static helpers that push popup fragments over the activity's content view, map booster and SKU
 * keys to drawables, strings and credit amounts, and start the app-rating flow. Every fragment
 * loader follows the same steps. It plays the window sound, attaches the caller's Bundle as
 * arguments and picks enter, exit, pop-enter and pop-exit animations. It then adds the fragment on
 * android.R.id.content on top of whatever is there, without replacing it, and records a back-stack
 * entry named like the fragment's tag, so Back removes the popup. The key lookups are string
 * switches that give 0 or "" for keys they do not list.
 */
package com.quaviren.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sbstrm.appirater.Appirater;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.CreditConstants;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.tonydumdum.BaseActivity;
import com.quaviren.tonydumdum.GoogleTabFragment;
import com.quaviren.tonydumdum.MenuFragment;
import com.quaviren.tonydumdum.MenuRoundFragment;
import com.quaviren.tonydumdum.R;

public class ActivityHelper {


    /**
     * Pushes frag with the pull-down and pull-up pair used for both push and pop. The tag and the
     * back-stack name are both fragmentID, so the popup can be found by tag or popped by name.
     * commit() throws IllegalStateException when called after the activity has saved its state,
     * and this overload does not catch it.
     */
    public static void loadMyFragment(AppCompatActivity activity, Bundle b, Fragment frag, String fragmentID) {

        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        FragmentTransaction ftTransaction = fragmentManager.beginTransaction();

        // pass bundle to fragment
        frag.setArguments(b);


        // setCustomAnimations only affects operations added after it, so it must come before add()
        // for the popup to animate.
        ftTransaction.setCustomAnimations(R.anim.slide_pull_down,R.anim.slide_pull_up,R.anim.slide_pull_down,R.anim.slide_pull_up);
        ftTransaction.add(android.R.id.content, frag, fragmentID);
        ftTransaction.addToBackStack(fragmentID);
        ftTransaction.commit();
    }

    /**
     * Same push as loadMyFragment, but the popup slides in and out from the right.
     */
    public static void loadMyFragmentRight(AppCompatActivity activity, Bundle b, Fragment frag, String fragmentID) {

        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        FragmentTransaction ftTransaction = fragmentManager.beginTransaction();

        // pass bundle to fragment
        frag.setArguments(b);


        ftTransaction.setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out,R.anim.slide_right_in,R.anim.slide_right_out);
        ftTransaction.add(android.R.id.content, frag, fragmentID);
        ftTransaction.addToBackStack(fragmentID);
        ftTransaction.commit();
    }

    /**
     * Same push as loadMyFragment, but with the menu slide animations.
     */
    public static void loadMyFragmentLeft(AppCompatActivity activity, Bundle b, Fragment frag, String fragmentID) {

        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        FragmentTransaction ftTransaction = fragmentManager.beginTransaction();

        // pass bundle to fragment
        frag.setArguments(b);


        ftTransaction.setCustomAnimations(R.anim.menu_slide, R.anim.menu_slide_out,R.anim.menu_slide,R.anim.menu_slide_out);

        ftTransaction.add(android.R.id.content, frag, fragmentID);
        ftTransaction.addToBackStack(fragmentID);
        ftTransaction.commit();
    }


    /**
     * Chooses the animation in a fixed order. The how-to popup tag always gets the slide-left
     * pair, even when losePopUp is true. Otherwise losePopUp picks the pull-down pair, and if
     * neither applies no custom animation is set. A null fragmentID throws NullPointerException at
     * the equals call, which the catch below does not handle.
     */
    public static void loadMyFragment(AppCompatActivity activity, Bundle b, Fragment frag, String fragmentID, boolean losePopUp) {

        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // An IllegalStateException, such as a commit after state was saved, is swallowed. The
        // popup is then silently not shown, although the sound has already played.
        try{
            FragmentTransaction ftTransaction = fragmentManager.beginTransaction();

            // pass bundle to fragment
            frag.setArguments(b);


            if (fragmentID.equals(ActivityConstants.PopupWindowHowto)){
                ftTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out);
            }else if (losePopUp){
                ftTransaction.setCustomAnimations(R.anim.slide_pull_down, R.anim.slide_pull_up, R.anim.slide_pull_down, R.anim.slide_pull_up);
            }

            ftTransaction.add(android.R.id.content, frag, fragmentID);
            ftTransaction.addToBackStack(fragmentID);
            ftTransaction.commit();
        }
        catch(IllegalStateException exception){}
    }


    /**
     * A new GoogleTabFragment is built on every call, so two calls stack two instances under the
     * same tag and back-stack name.
     */
    public static void loadLeaderboardFragment(AppCompatActivity activity, Bundle b) {

        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ftTransaction = fragmentManager.beginTransaction();

        // pass bundle to fragment
        GoogleTabFragment frag = new GoogleTabFragment();
        frag.setArguments(b);

        ftTransaction.setCustomAnimations(R.anim.slide_pull_down,R.anim.slide_pull_up,R.anim.slide_pull_down,R.anim.slide_pull_up);
        ftTransaction.add(android.R.id.content, frag, ActivityConstants.PopupWindowGoogleLeaders);
        ftTransaction.addToBackStack(ActivityConstants.PopupWindowGoogleLeaders);
        ftTransaction.commit();
    }
    /**
     * Pushes a MenuFragment under the console popup tag, the same tag loadMenuFragment uses for
     * MenuRoundFragment. Either one can therefore be popped by that back-stack name.
     */
    public static void loadMenuFragment1(AppCompatActivity activity, Bundle b) {

        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        FragmentTransaction ftTransaction = fragmentManager.beginTransaction();

        // pass bundle to fragment
        MenuFragment frag = new MenuFragment();
        frag.setArguments(b);

        ftTransaction.setCustomAnimations(R.anim.slide_pull_down,R.anim.slide_pull_up,R.anim.slide_pull_down,R.anim.slide_pull_up);
        ftTransaction.add(android.R.id.content, frag, ActivityConstants.PopupWindowConsole);
        ftTransaction.addToBackStack(ActivityConstants.PopupWindowConsole);
        ftTransaction.commit();
    }

    /**
     * Round-menu counterpart of loadMenuFragment1, with the same tag, animations and back-stack
     * naming.
     */
    public static void loadMenuFragment(AppCompatActivity activity, Bundle b) {

        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        FragmentTransaction ftTransaction = fragmentManager.beginTransaction();

        // pass bundle to fragment
        MenuRoundFragment frag = new MenuRoundFragment();
        frag.setArguments(b);

        ftTransaction.setCustomAnimations(R.anim.slide_pull_down,R.anim.slide_pull_up,R.anim.slide_pull_down,R.anim.slide_pull_up);
        ftTransaction.add(android.R.id.content, frag, ActivityConstants.PopupWindowConsole);
        ftTransaction.addToBackStack(ActivityConstants.PopupWindowConsole);
        ftTransaction.commit();
    }

    /**
     * Returns a drawable resource id for a booster key, or 0 for unknown keys such as "undos".
     * "life5" and "fuel" share the fuel-pump icon. A null input throws NullPointerException,
     * because a string switch calls hashCode.
     */
    public static int boosterImage(Context mContext, String input) {

        int image = 0;
        switch (input) {
            case "episode2":
                image = R.drawable.fbposticon_02;
                break;
            case "episode3":
                image = R.drawable.fbposticon_03;
                break;
            case "episode4":
                image = R.drawable.fbposticon_04;
                break;
            case "episode5":
                image = R.drawable.fbposticon_05;
                break;
            case "episode6":
                image = R.drawable.fbposticon_06;
                break;
            case "swapmoves":
                image = R.drawable.swapandmoves_icon;
                break;
            case "swaps":
                image = R.drawable.swaps_iap;
                break;
            case "moves":
                image = R.drawable.moves_iap;
                break;
            case "hints":
                image = R.drawable.hinticon_iap_01;
                break;
            case "life5":
            case "fuel":
                image = R.drawable.fuelpumpicon_03;
                break;
            case "shark":
                image = R.drawable.rhino_iap_01;
                break;
            case "rocket":
                image = R.drawable.rocket_iap_01;
                break;
            case "ringa":
                image = R.drawable.fireball_iap;
                break;
            case "ringb":
                image = R.drawable.swordkeeper_iap;
                break;
            case "ringc":
                image = R.drawable.diamond_iap;
                break;
            case "ringd":
                image = R.drawable.comboicons_iap;
                break;
            case "dynamite":
                image = R.drawable.dynamite_iap;
                break;
            case "no_ads":
                image = R.drawable.adicon_iap_01;
                break;
        }

        return image;
    }


    /**
     * Only "hints", "undos" and "no_ads" get a localized name. Every other key, including the ring
     * and episode keys that boosterImage knows, returns "".
     */
    public static String boosterName(Activity activity, String input) {

        String name = "";
        switch (input) {
            case "hints":
                name = activity.getString(R.string.hint);
                break;
            case "undos":
                name = activity.getString(R.string.undo);
                break;
            case "no_ads":
                name = activity.getString(R.string.purchase_heading);
                break;
        }
        return name;
    }

    public static String boosterDesc(Activity activity, String input) {

        String name = "";
        switch (input) {
            case "hints":
                // The count 9 fills the first format specifier of the localized description.
                // String.format uses the default locale here.
                name = String.format(activity.getString(R.string.hint_description), 9);
                break;
            case "undos":
                name = String.format(activity.getString(R.string.undo_description), 9);
                break;
            case "no_ads":
                name = activity.getString(R.string.purchase_text);
                break;
        }
        return name;
    }


    /**
     * The rating click is logged before the connectivity check, so it is recorded even when the
     * device is offline. With no connection, a dialog with a single OK button is shown, because a
     * null confirm label selects the one-button form. On both paths the host's window-popped flag
     * is cleared. The cast assumes that any Activity passed in is a BaseActivity.
     */
    public static void rateOurApp(Context context) {
        AnalyticsEventLogger.getInstance().logAnalyticsEvent("RATE_CLICKED", null);
        if (!MyApplication.getInstance().checkReachability()) {
            DialogHelper.displayConfirmationWithTitle(context.getString(R.string.no_internet_connection), context.getString(R.string.check_network_setting), context, context.getString(R.string.ok), null, null);
            if (context instanceof Activity) {
                BaseActivity baseActivity = (BaseActivity) context;
                baseActivity.setWindowPopped(false);
            }
        } else {
            // ActivityNotFoundException, raised when no app can handle the rating intent, is
            // ignored so the flag reset below still runs.
            try {
                Appirater.rateApp(context);
            } catch (ActivityNotFoundException e) {

            }
            if (context instanceof Activity) {
                BaseActivity baseActivity = (BaseActivity) context;
                baseActivity.setWindowPopped(false);
            }
        }
    }

    /**
     * Maps a purchasable SKU key to its credit amount, or 0 for unlisted keys such as "hints" and
     * "no_ads". All five episode keys share CreditEpisode, and "fuel" and "life5" share
     * CreditLife5.
     */
    public static int skuCredit(String input){
        int  credit = 0;


        switch (input) {
            case "rocket":
                credit = CreditConstants.CreditRocket;
                break;
            case "moves":
                credit = CreditConstants.CreditMoves;
                break;
            case "swaps":
                credit = CreditConstants.CreditSwaps;
                break;
            case "swapmoves":
                credit = CreditConstants.CreditMovesSwaps;
                break;
            case "ringa":
                credit = CreditConstants.CreditFire;
                break;
            case "ringb":
                credit = CreditConstants.CreditRingCombo;
                break;
            case "ringc":
                credit = CreditConstants.CreditRuby;
                break;
            case "ringd":
                credit = CreditConstants.CreditDiamond;
                break;
            case "dynamite":
                credit = CreditConstants.CreditDynamite;
                break;
            case "shark":
                credit = CreditConstants.CreditRhino;
                break;
            case "fuel":
            case "life5":
                credit = CreditConstants.CreditLife5;
                break;
            case "episode2":
            case "episode3":
            case "episode4":
            case "episode5":
            case "episode6":
                credit = CreditConstants.CreditEpisode;
                break;

        }
        return credit;
    }
}
