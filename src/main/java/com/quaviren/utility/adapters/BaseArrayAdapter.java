/*
 * Adapts a list of arbitrary objects to rows of a caller-chosen layout, and hands view binding,
 * filtering and gesture handling to a BaseArrayAdapterInterface. getView inflates or recycles a
 * row, asks the interface for a holder object the first time and caches it in the row's tag, then
 * asks the interface to bind the item. Each bound row also gets a fresh touch listener whose
 * GestureDetector turns taps, long presses and flings into calls back on the same interface,
 * carrying the row's position and item.
 */
package com.quaviren.utility.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class BaseArrayAdapter extends ArrayAdapter<Object> {

    private Activity mActivity;
    private int mLayout;
    private ArrayList<Object> mArrayList;
    private ViewGroup mParrent;
    /**
     * Holder for the row most recently bound; every getView call overwrites it, so it only means
     * something within one call.
     */
    private Object wraper;

    private BaseArrayAdapterInterface mBaseArrayAdapterInterface;
    private Filter filter;


    public BaseArrayAdapter(Activity activity,
                            int layout,
                            ArrayList<Object> arrayList,
                            BaseArrayAdapterInterface baseArrayAdapterInterface,
                            ViewGroup parrent
    ) {

        super(activity, android.R.id.text1, arrayList);
        mActivity = activity;
        mLayout = layout;
        mArrayList = arrayList;
        mBaseArrayAdapterInterface = baseArrayAdapterInterface;
        mParrent = parrent;
    }

    public BaseArrayAdapter(Activity activity,
                            int layout,
                            ArrayList<Object> arrayList,
                            BaseArrayAdapterInterface baseArrayAdapterInterface
    ) {

        super(activity, android.R.id.text1, arrayList);
        mActivity = activity;
        mLayout = layout;
        mArrayList = arrayList;
        mBaseArrayAdapterInterface = baseArrayAdapterInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row, so the interface builds the holder and it is
        // kept in the tag; a recycled row reuses its tag, so getViewWrapper runs once per inflated
        // row, not once per bind.
        if( convertView == null){
            convertView = View.inflate(mActivity, mLayout, null);
            //now store the reference to all the view element that we''l define
            wraper = mBaseArrayAdapterInterface.getViewWrapper(convertView);
            //attach this wraper with the converted view to save it's reference for later user
            convertView.setTag(wraper);
        }else{
            //get the wraper reference for view's element reference
            wraper = convertView.getTag();
        }
        //set the data on the view
        Object value = mArrayList.get(position);

        //get you view element reference from wraper and perform yor action with this view
        mBaseArrayAdapterInterface.getView(position, convertView, parent, value, wraper);

        // A new listener replaces any earlier one on a recycled row, so gestures report the
        // position and item bound last, not those the row showed before it was recycled.
        ListItemOnTouch listItemOnTouch = new ListItemOnTouch(position, convertView, parent, value);
        convertView.setOnTouchListener(listItemOnTouch );

        return convertView;
    }



    @Override
    public Filter getFilter() {
        // Asked of the interface once and then cached; if the interface returns null, the next
        // call asks again.
        if(filter==null){
            filter = mBaseArrayAdapterInterface.getFillter();
        }
        return filter;
    }


    /**
     * Bridges one row's touches to the interface: raw events go to onListItemTouch, and the
     * GestureDetector reports recognised gestures back through the SwipeInterface methods below,
     * which forward them unchanged.
     */
    private class ListItemOnTouch implements View.OnTouchListener, SwipeInterface {

        private GestureDetector gestureDetector;
        private AdapterView<?> mParent;
        private View mView; private int mPosition; private long mID; private Object mObject;

        ListItemOnTouch(int position, View view, ViewGroup parent, Object value){
            mPosition = position;
            // The parent given to getView must be an AdapterView, or this cast throws
            // ClassCastException.
            mParent = (AdapterView<?>) parent;
            mView = view;
            // The row id reported with clicks is simply its position.
            mID = position;
            mObject = value;
            gestureDetector = new GestureDetector(new GestureListenerForList(mParent ,mView, mPosition,  mID, mObject, this  ));
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            Log.d("BASE_INTERFACE", "Action: "+motionEvent.getAction() );

            mBaseArrayAdapterInterface.onListItemTouch(view, motionEvent);
            gestureDetector.onTouchEvent(motionEvent);
            // Returning true consumes every event, ACTION_DOWN included, so the row keeps getting
            // the rest of the gesture and the detector can see long presses, flings and confirmed
            // taps.
            return true;
        }

        @Override
        public void onSwipeRight(int pos) {
            mBaseArrayAdapterInterface.onSwipeRight(pos);
        }

        @Override
        public void onSwipeLeft(int pos) {
            mBaseArrayAdapterInterface.onSwipeLeft(pos);
        }

        @Override
        public void onSwipeTop(int pos) {
            mBaseArrayAdapterInterface.onSwipeTop(pos);
        }

        @Override
        public void onSwipeDown(int pos) {
            mBaseArrayAdapterInterface.onSwipeDown(pos);
        }

        @Override
        public void onListItemClick(AdapterView<?> parent, View view, int position, long id, Object object, MotionEvent motionEvent) {

            mBaseArrayAdapterInterface.onListItemClick(parent, view, position, id, object, motionEvent);

        }

        @Override
        public void onListItemLongClick(AdapterView<?> parent, View view, int position, long id, Object object, MotionEvent motionEvent) {

            mBaseArrayAdapterInterface.onListItemLongClick(parent, view, position, id, object, motionEvent);

        }
    }





}
