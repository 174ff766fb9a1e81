/*
 * Turns a view away in 3D before the next screen appears. animationOut reads the display size to
 * find the middle of the screen, builds a Rotate3dAnimation from 0 to -90 degrees that also moves
 * the view back by DEPTH, starts it on the container and tells the listener from onAnimationEnd.
 * The framework calls initialize, which creates the Camera, before any applyTransformation call.
 * Each frame then turns the camera, copies its matrix and shifts the pivot to the centre.
 */
package com.quaviren.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The 3D turn that takes a screen away before the next one is shown: the view turns about the
 * vertical axis through the middle of the screen, from facing the user to edge-on.
 */
public class ActivitySwitcher {

    /**
     * Length of the turn in milliseconds, the unit setDuration takes.
     */
    private final static int DURATION = 300;
    /**
     * Camera distance the view has moved back by the end of the turn; halfway through it is 200.
     */
    private final static float DEPTH = 400.0f;

    public interface AnimationFinishedListener {
        /** The view has turned away; it stays edge-on (invisible). */
        void onAnimationFinished();
    }

    /**
     * Turns container from 0 to -90 degrees and then tells listener.
     */
    public static void animationOut(View container, WindowManager windowManager, final AnimationFinishedListener listener) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The pivot is the middle of the display, not of the container, so a container that does
        // not fill the screen turns about a point off its own centre; a 1080x1920 display gives
        // (540, 960).
        float centerX = metrics.widthPixels / 2.0f;
        float centerY = metrics.heightPixels / 2.0f;

        Rotate3dAnimation rotation = new Rotate3dAnimation(0, -90, centerX, centerY, DEPTH);
        rotation.setDuration(DURATION);
        // Keeps the edge-on transform after the last frame, so the view does not spring back to
        // facing the user before the next screen is shown.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null listener is allowed; the turn then just ends edge-on with nobody told.
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(rotation);
    }

    /**
     * Turns a view about the Y axis through (centerX, centerY), moving it away by up to depthZ at
     * the end so the turned edge does not come through the screen.
     */
    private static class Rotate3dAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private final float mDepthZ;
        private Camera mCamera;

        Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
            mDepthZ = depthZ;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in the interpolated time, which AccelerateInterpolator has already bent so
            // the turn starts slowly; with 0 and -90, time 0.5 gives -45 degrees.
            float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
            Matrix matrix = t.getMatrix();

            // save and restore leave the camera unchanged between frames, so the translate and
            // rotate below start fresh each time instead of adding up.
            mCamera.save();
            mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
            mCamera.rotateY(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();

            // The camera matrix turns about the origin, the view's top-left; shifting the pivot to
            // the origin before it and back after it makes the turn happen about (centerX,
            // centerY).
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }
    }
}
