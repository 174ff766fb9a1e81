/*
 * Slides a view vertically by its own height over 300 ms with a mildly accelerating curve. expand
 * makes the view visible and moves it down into place, while collapse moves it up and hides it
 * when the animation ends.
 */
package com.quaviren.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {

    public static void expand(final View view) {
        // The current height sets the start offset, so a view not yet laid out has height 0 and
        // simply appears without moving.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        view.setVisibility(View.VISIBLE);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(anim);
    }

    public static void collapse(final View view) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -view.getHeight());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only at the end keeps the view drawn while it slides; GONE also releases
                // its layout space.
                view.setVisibility(View.GONE);
            }
        });
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(anim);
    }

}
