/*
 * Turns gestures on one list row into SwipeInterface calls, tagging each with the row's position
 * and, for taps and long presses, also its parent, view, id and item. onFling picks the dominant
 * axis and reports a swipe only when both distance and speed pass their thresholds.
 */
package com.quaviren.utility.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public final class GestureListenerForList extends GestureDetector.SimpleOnGestureListener {

    private  int mPosition;
    private  long mID;
    private  Object mObject;
    private  View mView;
    private  AdapterView<?> mParent;

    /**
     * Distance is in pixels between the down and up events; velocity is the detector's pixels per
     * second.
     */
    private static final int SWIPE_THRESHOLD = 40;
    private static final int SWIPE_VELOCITY_THRESHOLD = 40;

    private SwipeInterface mSwipeinterface;

    public GestureListenerForList(AdapterView<?> parent ,View view, int position, long id, Object object, SwipeInterface swipeinterface) {

        mSwipeinterface = swipeinterface;
        mPosition = position;
        mParent = parent;
        mView = view;
        mID = id;
        mObject = object;

    }

    @Override
    public void onLongPress(MotionEvent e) {
        mSwipeinterface.onListItemLongClick(mParent, mView, mPosition, mID, mObject, e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        mSwipeinterface.onListItemClick(mParent, mView, mPosition, mID, mObject, e);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Ties go to the vertical branch. Example: diffX -60, diffY 10 and velocityX -300 make
            // a horizontal fling past both thresholds with negative diffX, so onSwipeLeft fires; a
            // 30 pixel move fires nothing.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) >
                        SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        mSwipeinterface.onSwipeRight(mPosition);
                    } else {
                        mSwipeinterface.onSwipeLeft(mPosition);
                    }
                }
            } else {
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) >
                        SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a swipe down.
                    if (diffY > 0) {
                        mSwipeinterface.onSwipeDown(mPosition);
                    } else {
                        mSwipeinterface.onSwipeTop(mPosition);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The fling counts as handled even when it was too short or slow to report, or threw.
        return true;
    }


}
