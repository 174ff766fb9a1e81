/*
 * Fades a view from fully opaque to fully transparent over 1000 ms, then passes it to
 * CommonUtility.removeFromSuperView when the animation ends.
 */
package com.quaviren.utility;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper 
{
	public static void fadeSlowly(final View view)
	{
		final AlphaAnimation anim=new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1000);
		// Keeps the view at zero alpha after the fade so it does not reappear before removal.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				CommonUtility.removeFromSuperView(view);
			}
		});
		view.setAnimation(anim);
		anim.start();
	}
}
