/*
 * Classifies a fling as a left, right, up or down swipe and reports it through a SwipeInterface
 * callback. Thresholds default to 150 px distance, 100 px off-axis drift and 100 px/s velocity, or
 * come from the second constructor.
 */
package com.quaviren.utility;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener
{
	private int SWIPE_MIN_DISTANCE =150;
	private int SWIPE_MAX_OFF_PATH =100;
	private int SWIPE_THRESHOLD_VELOCITY =100;
	private SwipeInterface callBack;

	public GestureDetectorListener(SwipeInterface callBack)
	{
		this.callBack = callBack;
	}

	public GestureDetectorListener(int SWIPE_MIN_DISTANCE, int SWIPE_MAX_OFF_PATH, int SWIPE_THRESHOLD_VELOCITY, SwipeInterface callBack)
	{
		this.SWIPE_MIN_DISTANCE = SWIPE_MIN_DISTANCE;
		this.SWIPE_MAX_OFF_PATH = SWIPE_MAX_OFF_PATH;
		this.SWIPE_THRESHOLD_VELOCITY = SWIPE_THRESHOLD_VELOCITY;
		this.callBack = callBack;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		super.onFling(e1, e2, velocityX, velocityY);

		float diffX = e2.getX() - e1.getX();
		// Reversed so that upward motion, toward smaller screen y, gives a positive value.
		float diffY = e1.getY() - e2.getY();

		// Horizontal is tested first; e.g. a fling from (100,300) to (300,320) at 500 px/s gives
		// diffX 200 and drift 20, a right swipe. Flings that match neither branch still return
		// true.
		if(Math.abs(diffY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(diffX) >= SWIPE_MIN_DISTANCE)
		{
			if (diffX > 0) 
			{
				Log.e("SwipeEvent", "Right Swipe");
				callBack.onRightSwipe();
			}
			else 
			{
				Log.e("SwipeEvent","Left Swipe");
				callBack.onLeftSwipe();
			}
		}
		
		else if(Math.abs(diffX) < SWIPE_MAX_OFF_PATH && Math.abs(velocityY) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(diffY) >= SWIPE_MIN_DISTANCE)
		{
			if (diffY > 0)
			{
				Log.e("SwipeEvent", "Up Swipe");
				callBack.onUpSwipe();
			}
			else
			{
				Log.e("SwipeEvent", "Down Swipe");
				callBack.onDownSwipe();
			}
		}
		return true;
	}
}
