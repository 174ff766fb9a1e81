/*
 * A list adapter's delegate: it wraps a new row's views, binds each item with that wrapper,
 * supplies the filter, and hears touches plus the row swipes and clicks of this package's
 * SwipeInterface.
 */
package com.quaviren.utility.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

/**
 * What BaseArrayAdapter hands on: it makes the wrapper of a new row's views, binds an item to a
 * row, gives the filter, and takes each touch and the row's swipes and clicks.
 */
public interface BaseArrayAdapterInterface extends SwipeInterface {
    public Object getViewWrapper(View view);

    public void getView(int position, View convertView, ViewGroup parent, Object value, Object wrapper);

    public Filter getFillter();

    public void onListItemTouch(View view, MotionEvent motionEvent);
}
