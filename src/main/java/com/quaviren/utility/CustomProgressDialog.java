/*
 * Shows a full-screen translucent dialog with a text message and a looping frame animation. The
 * constructor sets up the window and inflates the layout, then looks up views before filling them,
 * because showData writes through the fields that initView sets. Focus changes start or stop the
 * animation.
 */
package com.quaviren.utility;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.tonydumdum.R;

public class CustomProgressDialog extends Dialog 
{

	private TextView tv_loadingText;
	private ImageView iv_loader;


	public CustomProgressDialog(Activity activity,String message,boolean cancelable) 
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.blue_trpnt);
		setContentView(R.layout.progress_layout);
		setCancelable(cancelable);
		initView();
		showData(message);
	}

	/*
	 * To init and find the view
	 */
	private void initView() 
	{
		tv_loadingText = (TextView) findViewById(R.id.tv_loadingText);
		iv_loader=(ImageView) findViewById(R.id.iv_loader);
	}
	


	private void showData(String message) 
	{
		tv_loadingText.setText(message);
		// Clears any bitmap so the animation set as the background is what shows.
		iv_loader.setImageBitmap(null);
		iv_loader.setBackgroundResource(R.drawable.loading_anim);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		// Relies on the background set in showData being an AnimationDrawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_loader.getBackground();
		animationDrawable.start();
		if (hasFocus)
			animationDrawable.start();
		else
			animationDrawable.stop();
	}
}
