/*
 * Relays the three drawable callbacks to the wrapped view and, on each invalidate, works out which
 * frame the animation now shows. The frame is found by comparing Drawable identities, and
 * completion is judged against the last frame captured when the callback is built.
 */
package com.quaviren.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * Drawable callback for an AnimationDrawable that reports its progress. Set it with
 * animationDrawable.setCallback(...) in place of the view showing the drawable: every call is
 * passed on to that view, so the view still redraws, and onAnimationAdvanced is told each frame
 * shown, onAnimationCompleted once, when the last frame is shown.
 */
public abstract class AnimationDrawableCallback implements Drawable.Callback {

    private final Drawable mLastFrame;
    private final Drawable.Callback mWrappedCallback;
    private final AnimationDrawable mAnimationDrawable;
    private boolean mCompleted = false;

    /**
     * @param animationDrawable the animation to follow
     * @param callback          the view that shows it (any View is a Drawable.Callback)
     */
    public AnimationDrawableCallback(AnimationDrawable animationDrawable, Drawable.Callback callback) {
        mAnimationDrawable = animationDrawable;
        // Captured once; frames added to the animation later are not seen.
        mLastFrame = animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1);
        mWrappedCallback = callback;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (mWrappedCallback != null) {
            mWrappedCallback.invalidateDrawable(who);
        }
        Drawable current = mAnimationDrawable.getCurrent();
        int total = mAnimationDrawable.getNumberOfFrames();
        // Identity search: if one Drawable appears at several indexes, the first is reported.
        for (int i = 0; i < total; i++) {
            if (mAnimationDrawable.getFrame(i) == current) {
                onAnimationAdvanced(i, total);
                break;
            }
        }
        // mCompleted is never reset, so a looping or restarted animation reports completion only
        // the first time.
        if (!mCompleted && current == mLastFrame) {
            mCompleted = true;
            onAnimationCompleted();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (mWrappedCallback != null) {
            mWrappedCallback.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (mWrappedCallback != null) {
            mWrappedCallback.unscheduleDrawable(who, what);
        }
    }

    /** A frame is shown: index of the frame, number of frames. */
    public abstract void onAnimationAdvanced(int currentFrame, int totalFrames);

    /** The last frame is shown; called once. */
    public abstract void onAnimationCompleted();
}
