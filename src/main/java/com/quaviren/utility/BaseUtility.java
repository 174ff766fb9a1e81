package com.quaviren.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quaviren.animation.ActivitySwitcher;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.tonydumdum.LoginActivity;
import com.quaviren.utility.dialogs.CustomAlertDialog;
import com.quaviren.utility.dialogs.DialogCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BaseUtility {

	/**
	 * These hold only the last storage check. The public getters refresh them on every call before
	 * returning.
	 */
	private static boolean isSDAvailable, isSDWritable;
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static  Dialog showMessageWithCallback(String title, String message,
			String positiveName, String negativeName, boolean showNegativeButton,
			boolean cancelable, Activity activity, DialogCallback dialogCallback) {
		CustomAlertDialog dialog = new CustomAlertDialog(activity, title, message,
				positiveName, negativeName, showNegativeButton, dialogCallback);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;

	}

	
	/**
	 * Mounted means readable and writable. Mounted read-only means readable only. Any other state
	 * means neither.
	 */
	private static void checkSDStatus() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
			isSDAvailable = true;
			isSDWritable = true;
		}

		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equalsIgnoreCase(state)) {
			isSDAvailable = true;
			isSDWritable = false;
		} else {
			isSDAvailable = false;
			isSDWritable = false;
		}
	}

	public static boolean isSDAvailable() {
		checkSDStatus();
		return isSDAvailable;
	}

	public static boolean isSDWritable() {
		checkSDStatus();
		return isSDWritable;
	}

	/**
	 * Builds the dialog but does not show it; the caller must call show().
	 */
	public static ProgressDialog setProgressDialog(Context context, String title, String message, boolean isCancelable) {

		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		return progressDialog;
	}

	public static CustomProgressDialog getCustomProgressDialog(Activity context, String message, boolean isCancelable) {
		CustomProgressDialog progressDialog = new CustomProgressDialog(context, message, isCancelable);
		return progressDialog;
	}
	/**
	 * Checks the connectivity.
	 * 
	 * @param thisActivity
	 *            Instance of the current running Activity.
	 * 
	 * @return true if there is a connection else false.
	 */
	public static boolean checkConnectivity(Activity thisActivity) {
		// Returns true only when there is an active network that reports both connected and
		// available. No active network gives false.
		ConnectivityManager conMgr = (ConnectivityManager) thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnected() && info.isAvailable()) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Serializes the object into the named private preference file. A serialization failure is
	 * only logged, and commit still runs, so no new value is stored.
	 */
	public static void saveObject(Activity activity,
			Serializable serializable, String prefName) {
		

		SharedPreferences prefs = activity.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		try {
			editor.putString("BuildTeamList",
					ObjectSerializer.serialize(serializable));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
	}
	
	
	/**
	 * Reads the string stored under the same key that saveObject writes. An I/O or class-lookup
	 * failure returns null.
	 */
	public static Object getSavedObject(Activity activity, String prefName) 
	{
		SharedPreferences prefs = activity.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		Object object = null;
		try {
			object= ObjectSerializer.deserialize(prefs
					.getString("BuildTeamList", null));
			return object;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * To get the user prefrance
	 * @param activity  is reference of the activity
	 * @param prefView is preferance view name
	 * */
	public static SharedPreferences getPrefrance(Activity activity,String prefView)
	{
		return activity.getSharedPreferences(prefView, Context.MODE_PRIVATE);
		
	}
	
	
		/**
		 * Appends every activity passed in, duplicates included. No method here removes entries.
		 */
		public static void saveActivityStack(Activity activity)
		{
			activities.add(activity);
		}
	
		public static ArrayList<Activity> getActivitiesStack()
		{
			// Returns the shared list itself, so changes made by callers affect every later
			// caller.
			return activities;
		}
	 /**
	  * Creates the directory first, then copies the raw resource into the file. Failures are only
	  * logged.
	  */
	 public static void saveDataToSDCard(Activity activity,File dir,File file,int resId)
	 {
		 try 
			  {
					dir.mkdirs();
					InputStream is = activity.getResources().openRawResource(resId);
					OutputStream os = new FileOutputStream(file);
					byte[] data = new byte[is.available()];
					is.read(data);
					os.write(data);
					is.close();
					os.close();
				}
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
	 }
		/**
		 * To start the fragment
		 * @param bundle is the bundle to have the parameters
		 * @param fragmentArray is the array of the fragments containing who currently calling a fragment and which fragment to call next
		 * @param resId is the resource id to load the fragment
		 * */
		public static void startFragment(Bundle bundle,Fragment []fragmentArray,int resId) 
		{
			// fragmentArray[0] is the current fragment, whose fragment manager runs the
			// transaction. fragmentArray[1] replaces whatever is in container resId. Its arguments
			// are set before commit.
			FragmentTransaction fragmentTransaction=fragmentArray[0].getFragmentManager().beginTransaction();
			fragmentArray[1].setArguments(bundle);
			fragmentTransaction.replace(resId,fragmentArray[1]);
			fragmentTransaction.commit();
		}
		
		/**
		 * To start the fragment
		 * @param fragmentArray is the array of the fragments containing who currently calling a fragment and which fragment to call next 
		 * @param resId is the resource id to load the fragment
		 * */
		public static void startFragment(Fragment []fragmentArray,int resId) 
		{
			FragmentTransaction fragmentTransaction=fragmentArray[0].getFragmentManager().beginTransaction();
			fragmentTransaction.replace(resId,fragmentArray[1]);
			fragmentTransaction.commit();
		}
		
		/**
		 * Used to start the next controller with parameter
		 * @param fromActivty
		 *            Current running controller
		 * @param controller
		 *            Name of the controller.
		 */
		public static void startNextActivity(Activity fromActivty, String controller, Bundle bundle) 
		{
			// The controller name is resolved relative to the app package; for example, "Home"
			// becomes "<package>.Home". An unknown name leaves the class null. The bundle travels
			// as extra "parmDict".
			Class<?> activityClass = null;
			Context context  = fromActivty.getApplicationContext();
			String pkgName = context.getPackageName();
			if (controller != null) 
			{
				try {
					activityClass = Class.forName(pkgName + "."+ controller);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(context,activityClass);
			intent.putExtra("parmDict",bundle);
			fromActivty.startActivity(intent);
		}
		
		
		/**
		 * Starts the next activity after the 3D rotation out animation has finished,
		 * then finishes the current one.
		 * @param fromActivty
		 *            Current running controller
		 * @param nextClass
		 *            Class of the next activity.
		 */
		public static void startNextActivityFor3DRotation(final Activity fromActivty, Class<?> nextClass, Bundle bundle, View topOfAnimationView, WindowManager mWindowManager)
		{
			
			// The system transition is suppressed because the rotation-out animation plays
			// instead. Starting the next activity and finishing this one both wait for that
			// animation to end.
			final Intent intent= new Intent(fromActivty, nextClass);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ActivitySwitcher.animationOut(topOfAnimationView, mWindowManager, new ActivitySwitcher.AnimationFinishedListener()
			{
				@Override
				public void onAnimationFinished() 
				{
					fromActivty.startActivity(intent);
					fromActivty.finish();
				}
			});
		}

		/**
		 * Used to start the next controller with parameter
		 * @param fromActivty
		 *            Current running controller
		 * @param controller
		 *            Name of the controller.
		 */
		public static void startNextActivity(Activity fromActivty, String controller,boolean isFinishCurrent) 
		{
			Class<?> activityClass = null;
			Context context  = fromActivty.getApplicationContext();
			String pkgName = context.getPackageName();
			if (controller != null) 
			{
				try {
					activityClass = Class.forName(pkgName + "."+ controller);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			boolean isLoggedIn = false;



			// This flag is false only when the target is the main controller and the caller is not
			// LoginActivity. In that case nothing is started.
			if ((!controller.equals(ActivityConstants.MAINCCONTROLLER))|| (fromActivty instanceof LoginActivity)) {
				isLoggedIn = true;
			}

			// LoginActivity is never started here. The current activity is still finished when
			// isFinishCurrent is set.
			if (!controller.equals("LoginActivity")) 
			{
				if (isLoggedIn) 
				{
					Intent intent = new Intent(context, activityClass);
					fromActivty.startActivity(intent);
				}
			}
			if(isFinishCurrent)
			{
				fromActivty.finish();
			}
		}

		/**
		 * Used to start the next controller with parameter
		 * @param fromActivty
		 *            Current running controller
		 * @param controller
		 *            Name of the controller.
		 */
		public static void startNextActivity(Activity fromActivty, String controller,HashMap<String, Object> parm) 
		{
			Class<?> activityClass = null;
			Context context  = fromActivty.getApplicationContext();
			String pkgName = context.getPackageName();
			if (controller != null) 
			{
				try {
					activityClass = Class.forName(pkgName + "."+ controller);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// The map travels as a Serializable extra named "parm". The caller is finished unless
			// it is LoginActivity.
			if (!controller.equals("LoginActivity")) 
			{
				Intent intent = new Intent(context,activityClass);
				intent.putExtra("parm",parm);
				fromActivty.startActivity(intent);	
			}
			if(!(fromActivty instanceof LoginActivity))
			{
				fromActivty.finish();
			}
		}

		/**
		 * used to start the next activity 
		 * @param activity used to hold the current activity
		 * @param nextClass is the class of the next activity
		 * */
		public static void startNextActivity(Activity activity, Class<?> nextClass) 
		{
			Intent intent = new Intent(activity,nextClass);
			activity.startActivity(intent);
			// The slide transition must be set right after startActivity to take effect for this
			// switch.
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);    
		}
		
		/**
		 * Starts Activity From Another Activity with slide animation
		 * @param activity Instance reference for current activity
		 * @param intent Instance reference for intent for moving from one activity to another activity 
		 */
		public static void startNextActivity(Activity activity, Intent intent) 
		{
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);    
		}
		/**
		 * To show the progress dialog
		 * @param activity is the reference of the activity
		 * @param message is the progress dialog  message 
		 * @param cancelable is to set true or false for progress dialog is cancelable
		 * */
		
		public static ProgressDialog showProgressDialog(Activity activity,String message,boolean cancelable)
		 {
			ProgressDialog progressDialog=new ProgressDialog(activity);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
			return progressDialog;
		 }
		
		
		/**
		 * To get the resource id from the string name
		 * @param name is the string name of the resource
		 * @param activity is the reference of the activity 
		 * @param packageName is the package name
		 * @param defType is the resource type
		 * */
		public static int getResIdName(String name,Activity activity,String packageName,String defType) 
		{
			// Returns 0 when no resource with this name, type and package exists.
			return activity.getResources().getIdentifier(name, defType, packageName);
		}
		
		
		/**
		 * Decodes an asset image by file name. Any failure returns null.
		 */
		public static Drawable loadDataFromAsset(Activity activity,String imageName)
		{
				try {
					
					InputStream ims=activity.getAssets().open(imageName);
					Drawable drawable;
					drawable = Drawable.createFromStream(ims, null);
					return drawable;
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				return null;
		}
		
		
		
		/**
		 * send an email
		 * @param recipient the person to send mail to
		 * @param subject the subject
		 * @param body the email body
		 * @param activity to start the email app
		 */
		public static void sendMail(String recipient, String subject, String body, Activity activity) {
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    // The message/rfc822 type asks for apps that handle mail. If no app can take the
		    // chooser, the failure is only logged.
		    emailIntent.setType("message/rfc822");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { recipient });
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		    try {
			    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
			    ex.printStackTrace();
			}
		}
		
		/**
		 * Used to get the resolution of the screen.
		 * 
		 * @param context
		 *            Current running activity.
		 * @return the resolution of the device.
		 */
		public static String getResolution(Context context) {
			// Maps densityDpi to a bucket: below 160 gives ldpi, 160–239 gives mdpi, 240–319 gives
			// hdpi, and 320 or above, for example 480, gives xhdpi.
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(metrics);
			int densityDpi = metrics.densityDpi;
			String resolution = null;
			if (densityDpi < 160) {
				resolution = "ldpi";
			} else if (densityDpi >= 160 && densityDpi < 240) {
				resolution = "mdpi";
			} else if (densityDpi >= 240 && densityDpi < 320) {
				resolution = "hdpi";
			} else if (densityDpi >= 240 && densityDpi <= 320) {
				resolution = "xhdpi";
			} else {
				resolution = "xhdpi";
			}
			return resolution;
		}
}
