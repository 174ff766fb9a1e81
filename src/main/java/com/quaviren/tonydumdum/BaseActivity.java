/*
 * Base for the app's activities. It fixes portrait orientation, finishes on back, and pauses and
 * resumes music and app state with the lifecycle. Activity results are routed to the fragment at
 * the top of the back stack. setWindowPopped stores popup state either here or in the fragment
 * below the top, and that fragment is found by a tag equal to its back-stack entry name, so
 * fragments must be added with the same string for both.
 */
package com.quaviren.tonydumdum;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.MusicManager;

public abstract class BaseActivity extends AppCompatActivity {

    protected boolean _windowPopped = false;
    Point SCREENSIZE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity instead of popping fragments from the back stack.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the achievements screen and from both leaderboard screens mean that
        // external window has closed, so the popup flag is cleared.
        if (requestCode == ActivityConstants.REQUEST_ACHIEVEMENTS || requestCode == ActivityConstants.RC_LEADERBOARDLEVEL_UI || requestCode == ActivityConstants.RC_LEADERBOARDSCORE_UI) {
            _windowPopped = false;
        }
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            // Every result goes to the topmost entry's fragment; with three entries, for example,
            // that is index 2.
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(backStackEntryCount-1);
            Fragment fragment =  null;
            String str = backEntry.getName();
            fragment = getSupportFragmentManager().findFragmentByTag(str);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setWindowPopped(boolean windowPopped) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        // With two or more entries, index count-2 is the fragment beneath the closing popup. That
        // fragment, not the activity, is set to false whatever argument was passed.
        if (backStackEntryCount > 1) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(backStackEntryCount - 2);
            BaseFragment fragment = null;
            String str = backEntry.getName();
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(str);
            fragment.setWindowPopped(false);
        } else {
            // Only with zero or one entry does the activity's own flag take the argument.
            _windowPopped = windowPopped;
        }
    }
    public void setFonts() {
        ViewGroup root = (ViewGroup)this.getWindow().getDecorView().findViewById(android.R.id.content);
        FontManager.setAllTextView(root);
    }

    @Override
    protected void onPause() {
        // The app is told it is going to the background before the music pauses, and onResume
        // reverses this after super.
        MyApplication.getInstance().prapareForBG();
        MusicManager.pause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().prepareForFG();
        MusicManager.resume();
    }
}
