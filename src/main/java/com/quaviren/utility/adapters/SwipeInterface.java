/*
 * Callbacks for gestures on list rows. The four swipes carry only the row position, while a click
 * or long click also carries the adapter view, the row view, the id, the row's item and the motion
 * event.
 */
package com.quaviren.utility.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Receives the swipes, clicks and long clicks on a list row that GestureListenerForList
 * recognises, with the row's position, id and item.
 */
public interface SwipeInterface {
    public void onSwipeRight(int pos);

    public void onSwipeLeft(int pos);

    public void onSwipeTop(int pos);

    public void onSwipeDown(int pos);

    public void onListItemClick(AdapterView<?> parent, View view, int position, long id, Object object, MotionEvent motionEvent);

    public void onListItemLongClick(AdapterView<?> parent, View view, int position, long id, Object object, MotionEvent motionEvent);
}
