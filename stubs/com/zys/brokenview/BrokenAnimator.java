/*
 * Stand-in for BrokenView's animator (com.zys.brokenview; not served by any registry here): a
 * ValueAnimator that runs for its config's break and fall durations, read when it starts, and leaves
 * its view hidden at the end.
 */
package com.zys.brokenview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public class BrokenAnimator extends ValueAnimator {

    private final BrokenConfig config;

    BrokenAnimator(final BrokenView brokenView, final View view, BrokenConfig config) {
        this.config = config;
        setFloatValues(0f, 1f);
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                brokenView.animators.remove(view);
            }
        });
    }

    @Override
    public void start() {
        setDuration(config.breakDuration + config.fallDuration);
        super.start();
    }
}
