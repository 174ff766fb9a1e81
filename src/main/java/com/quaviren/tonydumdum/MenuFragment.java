/*
 * Shows an in-game menu whose rows toggle sound and music, open settings, start the remove-ads
 * purchase, exit the game or close the menu, all routed through one onClick dispatcher.
 * onCreateView inflates the layout, wires the listeners, sets the sound and music icons from
 * shared preferences and scales text and icons by the application's height ratio. Two flags gate
 * input: closingStarted blocks everything once closing or exiting begins, and windowPopped blocks
 * clicks while a dialog, the settings popup or the purchase flow is open. A broadcast receiver,
 * registered on create and resume and unregistered on pause, close, exit and view destruction,
 * disables the remove-ads row when the stop-ad notification arrives.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.MusicManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

	private String TAG = "MenuFragment";
	/**
	 * Set once by doClose or doExit and never reset here; after that onClick, purchaseNoADS and
	 * handleQueryResult return at once, so the menu ignores input while it is being removed.
	 */
	boolean closingStarted = false;

	private Button btnClose;
	private Button btn_sound;
	private Button btn_exit;
	private Button btn_music;
	private Button btn_battery;
	private Button settingsicon_sett;

	private View layout;
	private ImageView imgSound;
	private ImageView imgMusic;
	private View viewExit;
	private View viewSound;
	private View viewMusic;
	private View viewMySettings;
	private View viewRemoveAds;
	/**
	 * Holds the product ids for the current billing query; purchaseNoADS fills it with the single
	 * id "no_ads", and handleQueryResult clears it on each of its outcomes.
	 */
	private List<String> skuList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			final Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_menu, viewGroup, false);
		setFonts(layout);

		imgSound = (ImageView) layout.findViewById(R.id.sound_img);
		imgMusic = (ImageView) layout.findViewById(R.id.music_img);
		viewExit = layout.findViewById(R.id.viewExit);
		btn_exit = (Button) layout.findViewById(R.id.btn_exit);

		viewSound = layout.findViewById(R.id.viewSound);
		btn_sound = (Button) layout.findViewById(R.id.btn_sound);

		viewMusic = layout.findViewById(R.id.viewMusic);
		btn_music = (Button) layout.findViewById(R.id.btn_music);
		
		viewRemoveAds = layout.findViewById(R.id.viewRemoveAds);
		btn_battery = (Button)layout.findViewById(R.id.btn_battery);
		viewMySettings = layout.findViewById(R.id.viewMySettings);
		settingsicon_sett = (Button) layout.findViewById(R.id.settingsicon_sett);

		btnClose = (Button) layout.findViewById(R.id.btnClose);

		MyApplication.getInstance().registerBroadcast(mMessageReceiver,
				"com.quaviren.tonydumdum.StopAdNotification");

		viewSound.setOnClickListener(this);
		viewMySettings.setOnClickListener(this);
		settingsicon_sett.setOnClickListener(this);
		viewMusic.setOnClickListener(this);
		// When NOADS is true the remove-ads row never gets a click listener and its button is
		// disabled; otherwise a tap on the row reaches purchaseNoADS through onClick.
		if(MyApplication.getInstance().NOADS()){
			btn_battery.setEnabled(false);
			viewRemoveAds.setEnabled(false);
		}else{
			viewRemoveAds.setOnClickListener(this);
		}
		// Visibility depends only on isPaidUser, separately from the NOADS check above, so a row
		// can be visible but disabled.
		if (!MyApplication.getInstance().isPaidUser()) {
			viewRemoveAds.setVisibility(View.VISIBLE);
		}else{
			viewRemoveAds.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE keeps the exit row's space, so the other rows keep their
		// positions on the login screen, where exit gets no listener.
		if (getActivity() instanceof LoginActivity) {
			viewExit.setVisibility(View.INVISIBLE);
		} else {
			viewExit.setOnClickListener(this);
		}

		btnClose.setOnClickListener(this);
		setMusicIcon();
		setSoundIcon();
		setFonts(layout);
		setMyLayout(layout);
		adjustTextSize();

		return layout;
	}
	
	/**
	 * Scales only views with a positive fixed width; MATCH_PARENT and WRAP_CONTENT are negative
	 * and are skipped. For example, 100x80 px at a ratio of 1.5 becomes 150x120, and the int cast
	 * truncates, so 45 x 0.75 = 33.75 becomes 33. The view's params must be
	 * LinearLayout.LayoutParams or the cast throws.
	 */
	protected void adjustSize(View view) {
		double scale = MyApplication.getInstance().HEIGHT_RATIO();
		LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (imageViewParams.width > 0) {
			imageViewParams.width = (int) (imageViewParams.width * scale);
			imageViewParams.height = (int) (imageViewParams.height * scale);
			view.setLayoutParams(imageViewParams);
		}
	}
	
	protected void adjustTextSize() {
		double scale = MyApplication.getInstance().HEIGHT_RATIO();
		// One size is derived from btn_sound's current pixel size and applied to all five buttons
		// in pixels, so the scaled value is not converted from sp again. For example, 30 px at a
		// ratio of 1.2 gives 36 px for every button.
		float size = (float) (btn_sound.getTextSize() * scale);
		btn_sound.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btn_music.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btn_battery.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		settingsicon_sett.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btn_exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		adjustSize(imgSound);
		adjustSize(imgMusic);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on resume because onPause unregisters it, which keeps the receiver
		// active only while the fragment is in the foreground.
		MyApplication.getInstance().registerBroadcast(mMessageReceiver,
				"com.quaviren.tonydumdum.StopAdNotification");
	}

	// Disables the remove-ads option once the ad removal notification is received.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quaviren.tonydumdum.StopAdNotification")) {
				disablePuchaseAds();
			}
		}
	};

	@Override
	public void onPause() {
		MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
		super.onPause();
	}
	
	/**
	 * Only disables the row and its button; visibility stays as set in onCreateView.
	 */
	public void disablePuchaseAds() {

		
		btn_battery.setEnabled(false);
		viewRemoveAds.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// Rejected clicks return before the click sound, so the sound plays only for clicks that
		// are acted on.
		if (closingStarted || windowPopped)
			return;
		Constants.PLAY_SOUND_CLICK();
		// Each row and the button inside it share a case, so either id leads to the same action.
		switch (view.getId()) {
		case R.id.btnClose:

			doClose(view);
			break;
		case R.id.viewExit:
		case R.id.btn_exit:
			doExit(view);
			break;
		case R.id.viewSound:
		case R.id.btn_sound:
			doSound(view);
			break;
		case R.id.viewMusic:
		case R.id.btn_music:
			doMusic(view);
			break;
			case R.id.viewRemoveAds:
			case R.id.btn_battery:
			purchaseNoADS(view);
			break;
		case R.id.viewMySettings:
		case R.id.settingsicon_sett:
			doSettings(view);
			break;
		}
	}
	
	
	public void setSoundIcon() {

		SharedPreferences preferences = MyApplication.getInstance().preferences;
		try {

			// Get sound state. If this is the first time, sound defaults to on.
			boolean soundExists = preferences
					.contains("com.quaviren.tonydumdum.sound");
			// An absent key reads as true, so sound counts as on until the user has explicitly
			// stored false.
			boolean soundEnabled = preferences.getBoolean(
					"com.quaviren.tonydumdum.sound", true);

			if (soundExists && !soundEnabled) {

				imgSound.setImageResource(R.drawable.setting_soundoff_01);
			} else {
				imgSound.setImageResource(R.drawable.setting_soundon_01);
			}
		} catch (Exception ex) {
		}
	}
	
	public void doSound(View view) {
		SharedPreferences preferences = MyApplication.getInstance().preferences;
		try {

			boolean soundExists = preferences
					.contains("com.quaviren.tonydumdum.sound");
			boolean soundEnabled = preferences.getBoolean(
					"com.quaviren.tonydumdum.sound", true);

			SharedPreferences.Editor editor = preferences.edit();

			// Toggle rule: a stored false becomes true and unmutes; an absent key or a stored true
			// becomes false and mutes. commit writes synchronously, so the new value is on disk
			// before the icon and the sound manager change.
			if (soundExists && !soundEnabled) {
				editor.putBoolean("com.quaviren.tonydumdum.sound", true);
				editor.commit();

				imgSound.setImageResource(R.drawable.setting_soundon_01);
				MyApplication.getInstance().getSoundManager().setMuted(false);

			} else {
				editor.putBoolean("com.quaviren.tonydumdum.sound", false);
				editor.commit();
				imgSound.setImageResource(R.drawable.setting_soundoff_01);
				MyApplication.getInstance().getSoundManager().setMuted(true);

			}
		} catch (Exception ex) {
		}
	}
	
	public void setMusicIcon() {

		SharedPreferences preferences = MyApplication.getInstance().preferences;
		try {

			// Get music state. If this is the first time, music defaults to on.
			boolean musicExists = preferences
					.contains("com.quaviren.tonydumdum.music");
			boolean musicEnabled = preferences.getBoolean(
					"com.quaviren.tonydumdum.music", true);

			if (musicExists && !musicEnabled) {

				imgMusic.setImageResource(R.drawable.setting_musicoff_01);
			} else {
				imgMusic.setImageResource(R.drawable.setting_musicon_01);
			}
		} catch (Exception ex) {
		}
	}

	public void dispatchAfterDelay(double delayInSeconds,
			Runnable runnableBlock) {
		// A Handler made with no Looper argument binds to the calling thread's Looper, here the
		// main thread. The delay in seconds becomes milliseconds, so 0.5 gives 500 ms, and a delay
		// of 0 still defers the runnable until the current message has finished.
		new Handler().postDelayed(runnableBlock, (long) (delayInSeconds * 1000));
	}

	public void doExit(View view) {
		if (closingStarted)
			return;
		closingStarted = true;
		try {
			// Only a ColorGameActivity host is acted on; with any other host, closingStarted stays
			// true and the menu remains on screen while ignoring further clicks.
			if (getActivity() instanceof ColorGameActivity) {
				final ColorGameActivity activity = ((ColorGameActivity) getActivity());
				// ExitGame is posted rather than called, so it runs after this method has cleared
				// the popped flag and popped the menu's back stack entry.
				dispatchAfterDelay(0, new Runnable() {
					@Override
					public void run() {
						activity.ExitGame();
					}
				});

				((BaseActivity) getActivity()).setWindowPopped(false);

				MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
				getActivity().getSupportFragmentManager().popBackStack();
				
			}
		} catch (IllegalStateException ex) {
		}
	}

	public void doMusic(View view) {
		SharedPreferences preferences = MyApplication.getInstance().preferences;
		try {

			boolean musicExists = preferences
					.contains("com.quaviren.tonydumdum.music");
			boolean musicEnabled = preferences.getBoolean(
					"com.quaviren.tonydumdum.music", true);

			SharedPreferences.Editor editor = preferences.edit();

			if (musicExists && !musicEnabled) {
				editor.putBoolean("com.quaviren.tonydumdum.music", true);
				editor.commit();

				// Music restarts only in ColorGameActivity, where its background track is played
				// with the third argument set to true; elsewhere only the preference and the icon
				// change, while stopping happens on any host.
				if (getActivity() instanceof ColorGameActivity) {
					MusicManager.start(
							MyApplication.getInstance().getAppContext(),
							R.raw.colorgame_bg, true);
				}
				imgMusic.setImageResource(R.drawable.setting_musicon_01);

			} else {
				editor.putBoolean("com.quaviren.tonydumdum.music", false);
				editor.commit();

				MusicManager.stop();
				imgMusic.setImageResource(R.drawable.setting_musicoff_01);

			}
		} catch (Exception ex) {
		}
	}
	
	public void purchaseNoADS(View view) {
		if (closingStarted || windowPopped)
			return;
		// Set before the network check so repeated taps cannot open a second dialog or start a
		// second query; each failure path clears it through a dialog callback or onFailure.
		windowPopped = true;
		
		if (!MyApplication.getInstance().checkReachability()) {
			DialogHelper.displayConfirmationWithTitle(
					getString(R.string.no_internet_connection),
					getString(R.string.check_network_setting), getActivity(),
					getString(R.string.ok), null,
					new SweetAlertDialog.DCompletionHandler() {

						@Override
						public void onOK() {
							windowPopped = false;
						}

						@Override
						public void onCancel() {
							windowPopped = false;

						}

					});
			return;
		}
		AnalyticsEventLogger.getInstance().logAnalyticsEvent("NO_ADS_CLIKED", null);
		try {
			
			skuList = new ArrayList<String> ();
			skuList.add("no_ads");

			// The billing result comes back through the handler: onFailure only reopens the menu
			// for input, and onSuccess passes the details on to handleQueryResult.
			MyBillingHelper.getInstance().initwQuery(getActivity(), skuList,
					new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {

						@Override
						public void onFailure(Exception mgs) {
							windowPopped = false;
						}

						@Override
						public void onSuccess(BillingResult result,
								List<SkuDetails> skuList) {
							handleQueryResult(result, skuList);
						}
					});

		} catch (Exception e) {
			DialogHelper.displayConfirmationWithTitle(
					getString(R.string.error), e.getMessage(), getActivity(),
					getString(R.string.ok), null,
					new SweetAlertDialog.DCompletionHandler() {

						@Override
						public void onOK() {
							windowPopped = false;
						}

						@Override
						public void onCancel() {
							windowPopped = false;

						}

					});
			return;
		}

	}
	
	/**
	 * Turns each returned SkuDetails into a map of description, price, sku, title and the details
	 * object, stored in a Bundle under the product title, so two products with the same title keep
	 * only the last. For example, one "no_ads" result gives a one-entry Bundle, and the purchase
	 * popup opens with it.
	 */
	private void handleQueryResult(BillingResult result, List<SkuDetails> skuList) {
		if (closingStarted)
			return;
		Bundle data = new Bundle();

		Iterator<SkuDetails> skuListIterator = skuList.iterator();
		while (skuListIterator.hasNext()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			SkuDetails skuDetails = skuListIterator.next();

			String sku = skuDetails.getSku();
			String price = skuDetails.getPrice();
			item.put("description", skuDetails.getDescription());
			item.put("price", price);
			item.put("sku", sku);
			item.put("title", skuDetails.getTitle());
			item.put("details", skuDetails);
			data.putSerializable(skuDetails.getTitle(), item);
		}

		// If a product was found the purchase popup opens and windowPopped stays true; an empty
		// result shows an error dialog whose callbacks clear it.
		if (data.size() > 0) {
			try {
				PurchaseFragment purchase = new PurchaseFragment();
				ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), data,
						purchase, ActivityConstants.PopupWindowPurchase);
				this.skuList.clear();
			} catch (Exception e) {
				this.skuList.clear();
			}
		} else {
			this.skuList.clear();
			DialogHelper.displayConfirmationWithTitle(
					getString(R.string.error),
					getString(R.string.not_avail_purchase), getActivity(),
					getString(R.string.ok), null,
					new SweetAlertDialog.DCompletionHandler() {

						@Override
						public void onOK() {
							windowPopped = false;
						}

						@Override
						public void onCancel() {
							windowPopped = false;

						}

					});
		}
	}
	
	public void doSettings(View view) {
		// Unlike purchaseNoADS, this does not check closingStarted; it depends on onClick having
		// already done so.
		if (windowPopped)
			return;

		windowPopped = true;
		SettingsFragment settings = new SettingsFragment();
		ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), null, settings,
				ActivityConstants.PopupWindowSettings);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void doClose(View view) {
		if (closingStarted)
			return;
		closingStarted = true;
		try {
			((BaseActivity) getActivity()).setWindowPopped(false);
			if (getActivity() instanceof ColorGameActivity) {
				((ColorGameActivity) getActivity()).allPopusRemoved();
			}
			
			
			MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
			getActivity().getSupportFragmentManager().popBackStack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {

		MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
		// Unbinds drawables from the inflated tree before the view hierarchy is released by
		// super.onDestroyView.
		CleanupHelper.unbindDrawables(layout);
		System.gc();
		super.onDestroyView();
	}
}
