/*
 * Runs one ValueAnimator at a time over int values, writing each step into the text and reporting
 * start and end to an optional listener. countAnimation cancels any earlier animator before making
 * its own, and cancelAnimation drops the reference, so calling it again does nothing.
 */
package com.quaviren.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts its number up or down from one value to another. The text is always the
 * plain integer, so it can be read back with Integer.parseInt.
 */
public class CountAnimationTextView extends TextView {

    /**
     * Told when a count starts and when it ends; sender is the view. A cancelled count also ends.
     */
    public interface CountAnimationListener {
        void onAnimationStart(Object sender);

        void onAnimationEnd(Object sender);
    }

    private ValueAnimator mCountAnimator;
    private CountAnimationListener mCountAnimationListener;
    /**
     * Milliseconds, 2500 unless setAnimationDuration changes it; a running count keeps the length
     * it started with.
     */
    private long mAnimationDuration = 2500;

    public CountAnimationTextView(Context context) {
        super(context);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCountAnimationListener(CountAnimationListener listener) {
        mCountAnimationListener = listener;
    }

    /**
     * Length of the next counts in milliseconds. Returns this view, so a count can follow.
     */
    public CountAnimationTextView setAnimationDuration(long duration) {
        mAnimationDuration = duration;
        return this;
    }

    /**
     * Shows from, then every value up to to over the set duration. A count still running is
     * cancelled first.
     */
    public void countAnimation(int from, int to) {
        // Cancelling ends the old animator, so a listener hears the old count end before the new
        // one starts.
        cancelAnimation();
        // The start value shows at once, before the animator's first frame.
        setText(String.valueOf(from));
        // ofInt steps either way, so from 100 to 0 counts down. Its default easing is slower at
        // both ends: 0 to 100 over 2500 ms moves more slowly near 0 and 100 than in the middle.
        mCountAnimator = ValueAnimator.ofInt(from, to);
        mCountAnimator.setDuration(mAnimationDuration);
        mCountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue is an Integer here, so the text is plain digits such as "42".
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        mCountAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener is read when the event fires, so one set during a count still hears
                // its end.
                if (mCountAnimationListener != null) {
                    mCountAnimationListener.onAnimationStart(CountAnimationTextView.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCountAnimationListener != null) {
                    mCountAnimationListener.onAnimationEnd(CountAnimationTextView.this);
                }
            }
        });
        mCountAnimator.start();
    }

    /**
     * Stops a running count where it is; the text keeps the value last shown.
     */
    public void cancelAnimation() {
        if (mCountAnimator != null) {
            mCountAnimator.cancel();
            mCountAnimator = null;
        }
    }
}
