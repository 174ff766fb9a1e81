/*
 * Runs a two-part tutorial: a ViewPager of guide pages whose last page closes the fragment, and,
 * once started, a scripted puzzle demo whose steps come from JsonUtils.loadDemoLevels. Each step
 * builds a grid of PlanetNestView cells from the step's "display", "preset", "special" and
 * "enables" strings and lets the user swipe one marked planet. The swipe then starts a chain of
 * animations: swapMeOver for a sideways swap, slideMeOver through revealBackSlowly for a vertical
 * add or subtract merge, or makeSpecialMove for a rejected merge. After each move, handleMatches
 * removes runs of three, findEmptyNests drops planets into gaps, and nextStep loads the next step
 * when fewer than three non-Beer planets remain or a move was rejected. Every animation callback
 * first checks closingStarted, so once doClose or doDemoClose runs, pending chains stop.
 */
package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Predicate;
import com.hanks.htextview.HTextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;
import com.zys.brokenview.BrokenAnimator;
import com.zys.brokenview.BrokenConfig;
import com.zys.brokenview.BrokenView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * All clicks in the fragment's layout are routed through onClick here, while the pager's closing
 * page has its own listener in CustomPagerAdapter.
 */
public class DemoFragment extends BaseFragment implements View.OnClickListener {

	private Button btnDemoClose;
	private Button btnClose;
	private ViewGroup viewContainer;

	/**
	 * Grid size in columns and rows, set by generateDisplayMatrix from the step's "display"
	 * string; every row and column loop and the tag formula in getPlanet depend on these two
	 * values.
	 */
	private int tileWidth;
	private int tileHeight;

	/**
	 * Swipe directions as single bits. The "enables" matrix stores one of these per cell, or 0 for
	 * a cell that cannot be swiped, and touchesMoved accepts a swipe only when its direction
	 * equals that stored value. checkMovement relies on the order: values below 4 are sideways, 4
	 * is up and 8 is down.
	 */
	public static final int UISwipeGestureRecognizerDirectionRight = 0x00000001;
	public static final int UISwipeGestureRecognizerDirectionLeft = 0x00000002;
	public static final int UISwipeGestureRecognizerDirectionUp = 0x00000004;
	public static final int UISwipeGestureRecognizerDirectionDown = 0x00000008;

	private String TAG = "DemoFragment";

	/**
	 * Gate for touch input: while false, touchesBegan records nothing and touchesMoved drops the
	 * gesture. It is set false during move animations and by nextUserTurn(false), and true when a
	 * step is shown or a turn is handed back.
	 */
	private boolean viewEnabled;
	/**
	 * Enable matrix, one String[] per row parsed from "enables"; enableAt reads its cells as
	 * integers.
	 */
	private List<String[]> typesArray;
	private HTextView mainLabel;
	private TextView demoFallbackLabel;
	private ViewGroup demoFrame;

	private View layout;

	private Button btnNext;

	private TextView underLabel;
	private TextView underLabel2;
	private Button btnBegin;

	/**
	 * Per-cell display codes from "display", read by setPlanetDisplay; it is cleared and refilled
	 * for every step.
	 */
	private List<String[]> displayArray;

	/**
	 * Planet size in pixels: the cell size from layoutViewTiles minus allowance, so a planet
	 * leaves a small margin inside its nest.
	 */
	private int buttonWidth;

	private int buttonHeight;

	/**
	 * Cell size in pixels; convertPoint divides touch coordinates by it, and onInitView multiplies
	 * it by the grid size to size the container.
	 */
	private int blockWidth;

	private int blockHeight;

	/**
	 * Settings of the current step from JsonUtils.loadDemoLevels(_step). The keys read here are
	 * "display", "preset", "special" and "enables", plus string-resource names under "message",
	 * "message1", "message2", "below_message" and "below_message1"; a step without "display" ends
	 * the demo.
	 */
	private Map<String, Object> _levelDictionary;

	private HashMap _colAnimationProcessing;

	/**
	 * Number of the loaded step; onCreateView sets it to 1 and only nextStep raises it.
	 */
	private int _step = 0;

	private TextView fallbackLabel;

	private TextView lblBasicText;

	private TextView touchContinue;

	private View topDemoFrame;

	/**
	 * Handler created by the most recent dispatchAfterDelay call; the close methods clear its
	 * queued callbacks.
	 */
	Handler posthandler;

	/**
	 * When true, handleMatches, nextUserTurn and findEmptyNests return at once, which halts the
	 * chain that resolves a move.
	 */
	public boolean cancelledPressed = false;

	/**
	 * Set once by doClose or doDemoClose. It makes both methods run only once, and it makes every
	 * animation-end callback return without continuing.
	 */
	public boolean closingStarted = false;

	/**
	 * Set when a loaded step has no "display" key; handleMatches then shows the how-to view
	 * instead of a grid, and displaySecondMessage reveals the close button.
	 */
	private boolean _lastMessage;

	private boolean _touchbeganStarted;

	private boolean _revealInProcess;

	private List<String> alphabets;

	private  View viewLearnBasics;
	
	/**
	 * Pixels taken off the cell size to get the planet size. layoutViewTiles lowers it to 2 on a
	 * 480-pixel-wide screen, and it stays 2 for all later steps.
	 */
	private int allowance=4;

	/**
	 * True when the string resource "locale" is not "en"; setMainLabelText then writes plain text
	 * to demoFallbackLabel instead of animating mainLabel.
	 */
	private boolean localeNonEnglish=false;

	CustomPagerAdapter mCustomPagerAdapter;

	ViewPager mViewPager;

	/**
	 * Pager pages in order. The last entry is not a drawable but the value 9999, which
	 * instantiateItem uses to inflate the closing page with the finish button.
	 */
	int[] resid = { R.drawable.survivalguide_01,
			 R.drawable.survivalguide_02,R.drawable.survivalguide_04,R.drawable.survivalguide_05,
			9999 };

	/**
	 * Caption for each page, indexed in step with resid, so both arrays must keep the same length.
	 */
	int[] textid={R.string.ds2, R.string.ds5, R.string.ds6, R.string.ds7, R.string.ds1};

	/**
	 * Set to resid.length, which is 5, in onCreateView; doNext closes once the current page index
	 * reaches kNumberOfPages - 1.
	 */
	private int kNumberOfPages =0;

	/**
	 * Row and column pairs (int[2]) of the enabled cells found by fixEnableLocation; setMyArrow
	 * draws an arrow for each pair, and nextUserTurn checks the first one.
	 */
	private ArrayList eLocations =new ArrayList();

	/**
	 * Values of the planets in the eLocations cells at the time the step was built, kept as
	 * strings in the same order; nextUserTurn compares the first one with the cell's current
	 * value.
	 */
	private ArrayList locPs = new ArrayList();
	
	/**
	 * Codes in the "special" string that tag the nest itself. The codes "6", "7" and "8" are also
	 * in specialPlanets, so such a cell both tags its nest and receives a dummy planet.
	 */
	private String[] specialNests= {"4","T","<","S","g","h","i","m","r","k","p","c","?","/","E","6","7","8"};

	/**
	 * Codes in the "special" string that replace the cell's planet with a dummy "Z" planet tagged
	 * with that code.
	 */
	private String[] specialPlanets= {"M","R","(",")",">","U","6","7","8"};

	private String[] specialPlanetsDummy= {"M","R","(",")",">","U"};
	
	/**
	 * Binds the views, scales text sizes by the height ratio, loads step 1 and sets up the guide
	 * pager; the puzzle grid is not built until doDemoStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.fragment_demo, container, false);
		topDemoFrame=(ViewGroup) layout.findViewById(R.id.topDemoFrame);
		viewLearnBasics=(ViewGroup) layout.findViewById(R.id.learningbasic);
		demoFrame = (ViewGroup) layout.findViewById(R.id.demoFrame);
		viewContainer = (ViewGroup) layout.findViewById(R.id.demoViewContainer);
		mainLabel=(HTextView) layout.findViewById(R.id.demoMainLabel);
		demoFallbackLabel = (TextView) layout.findViewById(R.id.demoFallbackLabel);
		lblBasicText =(TextView) layout.findViewById(R.id.lblBasicText);
		underLabel=(TextView) layout.findViewById(R.id.undeLabel);
		underLabel2=(TextView) layout.findViewById(R.id.undeLabel2);

		touchContinue=(TextView) layout.findViewById(R.id.touchtoContinue);

		
		// The locale branch decides which label setMainLabelText writes to; right after this block
		// both labels are set INVISIBLE whatever the locale.
		if(!this.getString(R.string.locale).equals("en")) {
			localeNonEnglish=true;
			demoFallbackLabel.setVisibility(View.VISIBLE);
			mainLabel.setVisibility(View.GONE);
		}

		mainLabel.setVisibility(View.INVISIBLE);
		demoFallbackLabel.setVisibility(View.INVISIBLE);

		setFonts(layout);

		btnDemoClose = (Button) layout.findViewById(R.id.btnDemoClose);
		btnClose = (Button) layout.findViewById(R.id.btnClose);
		btnBegin = (Button) layout.findViewById(R.id.btnBegin);
		MusicManager.stop();

		viewEnabled = false;
		btnDemoClose.setVisibility(View.INVISIBLE);
		btnNext = (Button) layout.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		topDemoFrame.setOnClickListener(this);
		btnBegin.setOnClickListener(this);

		underLabel.setClickable(false);
		underLabel2.setClickable(false);
		touchContinue.setClickable(false);

		underLabel.setFocusable(false);
		underLabel2.setClickable(false);
		touchContinue.setFocusable(false);

		
		MyApplication.getInstance().getSizeName();
		
		btnDemoClose.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		viewLearnBasics.setOnClickListener(this);
		// Step 1 is loaded here so that doDemoStart can build the grid at once; later steps are
		// loaded by nextStep.
		_step = 1;
		_levelDictionary = JsonUtils.loadDemoLevels(_step);
		// Text sizes are scaled in pixels by the screen height ratio; for example, a 40 px label
		// with a ratio of 1.5 becomes 60 px. Only the label that will carry the main message is
		// scaled.
		double HEIGHT_RATIO = MyApplication.getInstance().HEIGHT_RATIO();
		if(localeNonEnglish==false){
		final float scaledTextSize = (float)  (mainLabel.getTextSize()*HEIGHT_RATIO);
		mainLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
		}
		else {
			final float scaledTextSize = (float)  (demoFallbackLabel.getTextSize()*HEIGHT_RATIO);
			demoFallbackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
		}
		
		final float uScaledTextSize = (float)  (underLabel.getTextSize()*HEIGHT_RATIO);
		underLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, uScaledTextSize);

		underLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, uScaledTextSize);


		// The prompt uses the under-label size minus 5 dp converted to pixels, so it stays a
		// little smaller than the under labels.
		touchContinue.setTextSize(TypedValue.COMPLEX_UNIT_PX, uScaledTextSize-Utils.dpToPx(5,getActivity()));



		float bScaledTextSize = (float) (lblBasicText.getTextSize()*HEIGHT_RATIO);
		lblBasicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bScaledTextSize);


		displayArray = new ArrayList<String[]>();
		// Started empty here because findEmptyNests uses it to track the columns that are still
		// falling.
		processCols = new HashMap();

		kNumberOfPages=resid.length;

		mViewPager = (ViewPager) layout.findViewById(R.id.pager);
		mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
		mViewPager.setAdapter(mCustomPagerAdapter);

		underLabel.setTypeface(FontManager.getDimboFont());
		underLabel2.setTypeface(FontManager.getDimboFont());

		touchContinue.setTypeface(FontManager.getDimboItalicFont());

		// The close button stays hidden until the comic-strip preference is set, which doClose
		// does on the first full run from LoginActivity; until then only doNext and
		// displaySecondMessage reveal it.
		if(!MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip", false)) {
			btnClose.setVisibility(View.INVISIBLE);
		}

		return layout;
	}

	/**
	 * Routes clicks by view id: both close buttons close the fragment, btnBegin and the
	 * learning-basics panel start the demo, btnNext pages forward, and a tap on the top frame
	 * acknowledges a pending continue prompt.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDemoClose:
		case R.id.btnClose:
			Constants.PLAY_SOUND_CLICK();
			doClose(v);
			break;

		case R.id.btnBegin:
		case R.id.learningbasic:
			Constants.PLAY_SOUND_CLICK();
			doDemoStart();
			break;

		case R.id.btnNext:
			Constants.PLAY_SOUND_CLICK();
			doNext(v);
			break;
			case R.id.topDemoFrame:
				// A non-empty prompt means makeSpecialMove is waiting for a tap. Clearing the
				// prompt and calling handleMatches(false) lets nextStep see invalidMove and load
				// the next step.
				if(!touchContinue.getText().toString().isEmpty()) {
					Constants.PLAY_SOUND_CLICK();
					touchContinue.setText("");
					handleMatches(false);
				}
				break;

		default:
			break;
		}
	}

	/**
	 * Hides the intro panel, builds the first step's grid, attaches the swipe listener, and slides
	 * demoFrame in from one screen width to the left over 100 ms.
	 */
	public void doDemoStart() {
		viewLearnBasics.setVisibility(View.GONE);
		onInitView();

		setSwiperTouches();

		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether( ObjectAnimator.ofFloat(demoFrame, "translationX", -SCREENWIDTH, 0).setDuration(100));
		animSet.start();
	}

	/**
	 * Runs act on the main thread after a delay given in seconds, so 0.1 becomes 100 ms, and
	 * fractions of a millisecond are truncated. Each call stores a new Handler in posthandler.
	 */
	public void dispatchAfterDelay (double delayInSeconds, Runnable act){

		posthandler = new Handler();
		posthandler.postDelayed(act, (long)(delayInSeconds * 1000));
	}

	/**
	 * Closes without the pager cleanup. After the run-once guard it cancels queued callbacks and
	 * empties the nests. It then hands control to LoginActivity.displayHow when hosted there, and
	 * otherwise pops the back stack.
	 */
	public void doDemoClose(View v) {
		if (closingStarted) {
			return;
		}


		closingStarted = true;
		if (posthandler != null) {
			posthandler.removeCallbacksAndMessages(null);
		}
		destroyPlanets();
		((BaseActivity)getActivity()).setWindowPopped(false);

		if (getActivity() instanceof LoginActivity) {
			LoginActivity loginActivity = (LoginActivity)getActivity();
			loginActivity.displayHow(this);
		}
		else {
			final FragmentManager fm = getActivity()
					.getSupportFragmentManager();
			fm.popBackStack();
		}

	}



	public void doNext(View v) {

		// The page index is zero-based, so with five pages the close happens on index 4; the close
		// button is made visible before closing.
		if(mViewPager.getCurrentItem() >= (kNumberOfPages - 1)) {
btnClose.setVisibility(View.VISIBLE);
			doClose(v);
		}
		else {

			MoveNext(v);
		}
	}

	public void MoveNext(View v) {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() +1);
	}

	public void MovePrevious(View v) {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() -1);
	}

	/**
	 * Main close path, guarded to run only once. It stops queued callbacks and removes arrows and
	 * planets. On the first run from LoginActivity it records the comic-strip preference and moves
	 * that activity on. It then detaches the pager and pops the back stack.
	 */
	@Override
	public void doClose(View v) {
		if (closingStarted) {
			return;
		}

		closingStarted = true;
		if (posthandler != null) {
			posthandler.removeCallbacksAndMessages(null);
		}
		removeAllArrows(0);
		destroyPlanets();

		if(!MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip", false)
				&& getActivity() instanceof LoginActivity) {
			MyApplication.getInstance().savePreferenceBoolean("com.quaviren.tonydumdum.comicStrip", true);
			if (getActivity() instanceof LoginActivity) {
				final LoginActivity actvity = (LoginActivity)getActivity();
				actvity.setWindowPopped(false);
				// moveToNextView is posted rather than called directly, so it runs after doClose
				// has returned.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						actvity.moveToNextView();
					}
				}, 1);
			}
		}

		// The pager's views and adapter are dropped before the back stack is popped. An
		// IllegalStateException from the fragment manager is swallowed, so the close ends quietly.
		try{
		mViewPager.removeAllViewsInLayout();

			mViewPager.removeAllViews();
			mViewPager.setAdapter(null);
			mViewPager.invalidate();
			mViewPager.requestLayout();

			((BaseActivity)getActivity()).setWindowPopped(false);
			final FragmentManager fm = getActivity()
					.getSupportFragmentManager();

			fm.popBackStack();

		} catch(IllegalStateException e) {

		}
	}

	/**
	 * In English the text goes through HTextView's animation, and any animation still running is
	 * cancelled first; other locales set plain text on the fallback label.
	 */
	void setMainLabelText(String text){
		if(localeNonEnglish==false){
		mainLabel.cancelMyAnimation();
		mainLabel.animateText(text);
	}
		else {
			demoFallbackLabel.setText(text);
		}
	}

	void setUnderLabelText(String text){
		underLabel.setText(text);
	}

	void setUnderLabel2Text(String text){
		underLabel2.setText(text);
	}

	void setContinueText(String text){

		touchContinue.setText(text);
	}
	
	/**
	 * Builds the current step's grid and then slides it in; it does nothing when the step has no
	 * "display" key.
	 */
	void onInitView() {


		setNumbers();
		
		if(_levelDictionary.containsKey("display")){

			buildNumberMatrix();
			double HEIGHT_RATIO = MyApplication.getInstance().HEIGHT_RATIO();

			// The container gets the grid size plus 150 px (scaled by the height ratio) for the
			// space below. It is centred and then placed one screen width further left, and
			// slideMatrixs animates translationX to SCREENWIDTH, which brings it back to centre.
			// Example: on a 1080 px screen a 960 px grid gets a margin of 60 - 1080 = -1020.
			FrameLayout.LayoutParams myParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
			myParams.width = tileWidth * blockWidth;
			myParams.height = tileHeight * blockHeight + (int) (HEIGHT_RATIO * 150);
			myParams.leftMargin = SCREENWIDTH / 2 - myParams.width / 2;
			myParams.leftMargin= myParams.leftMargin-SCREENWIDTH;
			// The top margin centres the block vertically and then lifts it by 200 px.
			myParams.topMargin = SCREENHEIGHT / 2 - myParams.height / 2 - 200;
			viewContainer.setLayoutParams(myParams);

			// The under labels are placed 100 px and 300 px below the container's bottom edge.
			int bLine= myParams.topMargin + myParams.height;

			FrameLayout.LayoutParams myParamsLab = (FrameLayout.LayoutParams) underLabel.getLayoutParams();
			myParamsLab.topMargin = bLine + 100;
			underLabel.setLayoutParams(myParamsLab);

			myParamsLab = (FrameLayout.LayoutParams) underLabel2.getLayoutParams();
			myParamsLab.topMargin = bLine + 300;
			underLabel2.setLayoutParams(myParamsLab);
		
 	   // After the slide ends, this shows "message" as the main text and also in underLabel2 when
 	   // its resource name ends in "_note". It then draws the swipe arrows, shows "below_message",
 	   // enables touch and queues "message1" four seconds later. An unknown resource name gives id
 	   // 0, so getString throws, and the catch swallows it.
 	   slideMatrixs(viewContainer, new DemoCompletionHandler() {
		@Override
		public void execute(Object... params) {

			try {

				if (closingStarted) {
					return;
				}

				String contents = _levelDictionary.get("message").toString();
				int pluralResId = getActivity().getResources().getIdentifier(contents, "string", getActivity().getPackageName());
				String message =  getActivity().getResources().getString(pluralResId);

				setMainLabelText(message);

				if (contents.endsWith("_note")) {
					setUnderLabel2Text(message);
					underLabel2.setVisibility(View.VISIBLE);
				}
				else {
					setUnderLabel2Text("");
					underLabel2.setVisibility(View.GONE);
				}

				setMyArrow();

				contents = _levelDictionary.get("below_message").toString();
				pluralResId = getActivity().getResources().getIdentifier(contents, "string", getActivity().getPackageName());
				message =  getActivity().getResources().getString(pluralResId);

				setUnderLabelText(message);


				viewEnabled = true;
				dispatchAfterDelay (4, new Runnable() {
					@Override
					public void run() {
						displaySecondMessage();
					}
				});
			} catch (Exception ex) {}
		}
	   });
		}
	}

	/**
	 * Empties every nest: removeFromSuperView is called on its planet and removeAllViews on the
	 * nest, while the nests themselves stay in viewContainer.
	 */
	private void destroyPlanets() {
		int nSubViews = viewContainer.getChildCount();

		for (int i = 0; i < nSubViews; i++) {
			View child = viewContainer.getChildAt(i);
			if (child instanceof PlanetNestView) {
				PlanetNestView nView = (PlanetNestView)child;
				if (nView.getPlanet() != null) {
					nView.getPlanet().removeFromSuperView();
				}

				nView.removeAllViews();
			}

		}

	}

	/**
	 * Replaces the main text with "message1" when the step has one. On the final step it also
	 * disables touch and shows the close button. Errors are swallowed.
	 */
	private void displaySecondMessage() {

		try {
			if (_levelDictionary.containsKey("message1")) {
				String contents = _levelDictionary.get("message1").toString();
				int pluralResId = getActivity().getResources().getIdentifier(contents, "string", getActivity().getPackageName());
				String message = getActivity().getResources().getString(pluralResId);
				setMainLabelText(message);
			}

			if (_lastMessage) {
				viewEnabled = false;
				btnClose.setVisibility(View.VISIBLE);
			}
		}catch (Exception ex) {

		}

	}

	private ViewGroup viewHowto;

	/**
	 * Slides viewHowto with the same animation as the grid; the completion only checks
	 * closingStarted.
	 */
	private void startHowto() {
		slideMatrixs(viewHowto, new DemoCompletionHandler(){

			@Override
			public void execute(Object... params) {
				if (closingStarted) {
					return;
				}

			}

		});
	}

	/**
	 * Animates someView's translationX from its current value to SCREENWIDTH over 180 ms. It then
	 * calls completionHandler unless closing has begun, and swallows any exception the handler
	 * throws.
	 */
	private void slideMatrixs(View someView, final DemoCompletionHandler completionHandler) {
		int translateInPixels = SCREENWIDTH;
		List allAnimations = new ArrayList();
		float duration = 180;

		allAnimations.add(ObjectAnimator.ofFloat(someView, "translationX", translateInPixels));
		ObjectAnimator [] animArray = (ObjectAnimator [])allAnimations.toArray(new ObjectAnimator[allAnimations.size()]);

		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animArray);
		animSet.setDuration((long)duration);

		animSet.addListener(new Animator.AnimatorListener()	{
			@Override
			public void onAnimationCancel(Animator anim) {

			}

			@Override
			public void onAnimationEnd(Animator anim) {

				try {
					if (closingStarted) {
						return;
					}
					if (completionHandler != null) {
						completionHandler.execute();
					}
				} catch (Exception ex) {

				}
			}

			@Override
			public void onAnimationRepeat(Animator anim) {

			}

			@Override
			public void onAnimationStart(Animator anim) {

			}
		});

		animSet.start();

	}


	/**
	 * The order matters. The display matrix sets tileWidth and tileHeight, which layoutViewTiles
	 * needs to create and tag the nests. The later steps find nests through getPlanet, and
	 * fixEnableLocation reads the values that fillFromPreset placed.
	 */
	private void buildNumberMatrix() {

		generateDisplayMatrix();
		layoutViewTiles();

		setPlanetDisplay();
		generateEnableMatrix();
		fillFromPreset();
		fixEnableLocation();
	}

	public void fillFromPreset() {
		// Each row of "preset" and "special" is one space-separated token read one character per
		// column, so every token needs at least tileWidth characters. A preset "0" leaves the cell
		// empty, and any other character becomes a fixed planet of that name.
		for(int row =0; row< tileHeight; row++) {

			for(int col=0; col< tileWidth; col++) {

				PlanetNestView planetView = getPlanet(row, col);
				Planet btn = null;
				String planetName =null;
				String specialSetting= "";

				if(planetView.getPlanet() ==null){

					String[] rowArray = _levelDictionary.get("preset").toString().split(" ");

					String stringOfRow = rowArray[row];


					String setChar = stringOfRow.substring(col,col+1);

					stringOfRow = _levelDictionary.get("special").toString().split(" ")[row];
					specialSetting = stringOfRow.substring(col,col+1);

					// Special code "1": the preset character alone decides the planet, and no nest
					// tag or dummy planet is applied.
					if(specialSetting.equals("1")){

						if(setChar.equals("0")){
							planetName = null;
						}else if(!setChar.equals("1")){
							planetName = setChar;

							btn = generateFixedPlanet(planetName);
						} else {
							planetName = "1";
							btn = generateFixedPlanet(planetName);

						}


					} else{
						planetName = null;
						// Other special codes may tag the nest, and codes in specialPlanets
						// replace any preset planet with a tagged dummy. Example: special "6" tags
						// the nest and also puts a dummy planet there, while "4" only tags the
						// nest.
						if(Arrays.asList(specialNests).contains(specialSetting)){
							planetView.tagSpecial(specialSetting);
						}

						if(setChar.equals("0")){
							planetName = null;
						}else {
							planetName = setChar;

							btn = generateFixedPlanet(planetName);
						}

						if(Arrays.asList(specialPlanets).contains(specialSetting)){
							btn = generateDummyPlanet();
							btn.tagSpecial(specialSetting);
						}
					}

				}

				if(btn!=null) {
					btn.setVisibility(View.VISIBLE);
					planetView.addPlanet(btn);

				}
			}
		}

	}

	/**
	 * Creates a planet named planetName at button size, centred in its nest, with display code
	 * "1".
	 */
	private Planet generateFixedPlanet(String planetName) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				buttonWidth, buttonHeight, Gravity.CENTER);

		Planet btn = new Planet(getActivity(), null, params, planetName, 1);
		btn.setDisplay("1");
		return btn;
	}

	/**
	 * Same as generateFixedPlanet but always named "Z"; fillFromPreset then tags it with the
	 * special code.
	 */
	private Planet generateDummyPlanet() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				buttonWidth, buttonHeight, Gravity.CENTER);

		Planet btn = new Planet(getActivity(), null, params, "Z", 1);
		btn.setDisplay("1");
		return btn;
	}

	/**
	 * Rebuilds typesArray from "enables", one row per space-separated token, each token split by
	 * CommonUtility.breakToArray.
	 */
	private void generateEnableMatrix() {

		typesArray = new ArrayList<String[]>();
		String str = _levelDictionary.get("enables").toString();

		String listStr = str.trim();

		String[] strs = TextUtils.split(listStr, " ");
		for (int row =0; row < strs.length; row ++) {

			String rowItem = strs[row];
			String[] array = CommonUtility.breakToArray(rowItem);
			typesArray.add(array);
		}
	}

	// Collects the enabled nests of the first row that has any; a value above 2 ends that row.
	private void fixEnableLocation() {
		// Both lists are cleared so they describe only the step being built.
		eLocations.clear();
		locPs.clear();
		
		String str = _levelDictionary.get("enables").toString();
 
		   String listStr = str.trim();
  
		   String[] strs = TextUtils.split(listStr, " ");
			boolean pointFixed = false;
			for (int row =0; row < strs.length; row ++) {

				String rowItem = strs[row];
				String[] array = CommonUtility.breakToArray(rowItem);
				
				for (int col = 0; col < array.length; col ++) {
					String typeStr = array[col];
					// A non-numeric entry in "enables" throws NumberFormatException here.
					int mType = Integer.parseInt(typeStr);
					if(mType>0){
						int[] myRC= new int[2];
						myRC[0]=row;
						myRC[1]=col;
						eLocations.add(myRC);
						
						PlanetNestView planetNest= getPlanet(row, col);
					
						locPs.add(String.valueOf(planetNest.getIntValue()));
						
						// The cell is recorded before this break. So a value of 4 or 8 adds its
						// location but ends the row without setting pointFixed, and if it is the
						// row's first enabled cell, the scan goes on to the next row.
						if (mType > 2) {
							break;
						}

						pointFixed = true;
					}
					
				}
				
				// Example: enables "0000 0100 0000" records row 1, column 1 and returns after row
				// 1.
				if (pointFixed) {
					return;
				}
			}
	}

	private String displayAtType(int row, int col) {

		String[] rowItem = displayArray.get(row);
		String value = rowItem[col];

		return value;
	}

	/**
	 * Passes each cell's display code to its nest; this needs the nests created by
	 * layoutViewTiles.
	 */
	private void setPlanetDisplay() {
		for(int row =0; row< tileHeight; row++) {
			for(int col=0; col< tileWidth; col++) {
				String display = displayAtType(row, col);
				PlanetNestView planetNest = getPlanet(row, col);
				planetNest.setDisplay(display);
			}
		}
	}

	/**
	 * x is the row and y the column. Nests are tagged from 1 upward in row-major order, so with
	 * tileWidth 5, row 1 column 2 maps to tag 8. Cells out of range return null, which
	 * applyNumberSwipe uses to reject swipes off the grid.
	 */
	private PlanetNestView getPlanet(int x, int y) {

		if (x< 0 || x > tileHeight -1) return null;

		if (y< 0||y > tileWidth -1) return null;

		return getPlanet(x * tileWidth + y + 1);
	}

	/**
	 * findViewWithTag compares tags with equals, so the int is boxed to match the Integer tags set
	 * in layoutViewTiles.
	 */
	private PlanetNestView getPlanet(int tag) {

			return (PlanetNestView) viewContainer.findViewWithTag(tag);
	}

	/**
	 * The cell size is the screen width divided by the column count, minus 20 px (10 px on a 480
	 * px screen). For example, 1080 / 6 - 20 = 160, which gives 156 px planets with allowance 4.
	 * Cells are square, placed by absolute margins and tagged 1..N in the order getPlanet expects.
	 */
	private void layoutViewTiles() {
		int newWidth = SCREENWIDTH / tileWidth;
		newWidth = newWidth - 20;
		if(SCREENWIDTH ==480){

			newWidth = (SCREENWIDTH/ tileWidth)-10;
			allowance = 2;

		}
		blockWidth = newWidth;
		blockHeight = newWidth;

		buttonWidth = newWidth - allowance;
		buttonHeight = newWidth - allowance;

		int tag = 0;
		int top = 0;

		for(int row=0; row< tileHeight; row++) {
			int left = 0;
			PlanetNestView lastView = null;

			for (int col = 0; col < tileWidth; col ++) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						newWidth, newWidth);

				params.leftMargin = left;
				params.topMargin = top;
				PlanetNestView bView = new PlanetNestView(getActivity(), null);

				bView.setLayoutParams(params);

				left = left + newWidth;
				tag++;
				bView.setTag(tag);
				bView.setRowCol(row, col);
				viewContainer.addView(bView);

				lastView = bView;
			}

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lastView.getLayoutParams();

			top = top + newWidth;
		}
	}

	/**
	 * Splits "display" into rows by spaces and each row into cells. tileHeight is the row count
	 * and tileWidth is the cell count of the last row, so all rows are expected to have the same
	 * length.
	 */
	private void generateDisplayMatrix() {

		int colCount =0;
		displayArray.clear();

		String str = _levelDictionary.get("display").toString();

		   String listStr = str.trim();

		   String[] strs = TextUtils.split(listStr, " ");
			for (int row =0; row < strs.length; row ++) {

				String rowItem = strs[row];
				String[] array = CommonUtility.breakToArray(rowItem);
				colCount = array.length;
				displayArray.add(array);
			}

			tileWidth = colCount;
			tileHeight = strs.length;
	}


	void setNumbers() {

		String fillString = "123456789";
		alphabets = Arrays.asList(CommonUtility.breakToArray(fillString.substring(0, 9)));

	}

	/**
	 * Columns that are still falling, keyed by column index as a string, with the lowest gap row
	 * as the value. findEmptyNests skips busy columns, and animSliding rescans only once the map
	 * is empty.
	 */
	private HashMap processCols;

	/**
	 * Collects every run of three or more equal values, columns first and then rows, into a map
	 * keyed 0, 1, 2 in the order found. killTriplets uses only key 0, so one run is removed per
	 * pass. The predicates filter out children that are not nests, such as copy layers.
	 */
	private HashMap allMatches(){
		HashMap returnVal = new  HashMap ();
		int idx = 0;



		for(int col=0; col< tileWidth; col++) {
			final int mycol=col;
			Predicate predic= new Predicate(){
					@Override
					public boolean apply(Object arg0) {
						if(arg0 instanceof PlanetNestView){
						PlanetNestView plview=(PlanetNestView)arg0;
						if (plview.getCol() == mycol)
							return true;
						else
							return false;
						}
						else return false;
					}
				};

			List planets = Utils.filter (allSubViews(viewContainer),predic );
			List triplets = findTriplets( planets,false);

			if (triplets.size() > 0 ) {

				for (List array: (List<List>)triplets) {
					returnVal.put(idx, array);
					idx ++;
				}
			}

		}

		for(int row =0; row< tileHeight; row++) {

			final int myrow=row;
			Predicate predic= new Predicate(){
				@Override
				public boolean apply(Object arg0) {
					if(arg0 instanceof PlanetNestView){
						PlanetNestView plview=(PlanetNestView)arg0;
						if (plview.getRow() == myrow)
							return true;
						else
							return false;
					}
					else return false;
				}
			};

			List planets = Utils.filter (allSubViews(viewContainer),predic );
			List triplets = findTriplets( planets, true);
			if (triplets.size() > 0 ) {

				for (List array: (List<List>)triplets) {
					returnVal.put(idx, array);
					idx ++;
				}


			}

		}

		return returnVal;
	}

	/**
	 * Sorts in place by Integer tag, which follows row-major order, so a column comes out top to
	 * bottom and a row left to right; findTriplets and slideDownAnimation rely on that order.
	 */
	private List sort(List planets) {

		  Collections.sort(planets, new Comparator<PlanetNestView>() {
		        public int compare(PlanetNestView m1, PlanetNestView m2) {
		        	
		        	
		           int v1 = (int) m1.getTag();
		           int v2 = (int) m2.getTag();
		           
		           return v1 > v2 ? 1 : -1;
		        }
		   });
		   
		  return planets;
	}

	// Finds runs of three or more equal values in the joined "value:" string.
	private List findTriplets(List nestViews, boolean direction) {
		// Joining with ":" and adding a trailing colon makes every value, the last included, read
		// as "value:", so the back-reference can match it.
		List returnVal;

		List wholeViews= sort(nestViews);
		
		
		List nests= (List<PlanetNestView>)wholeViews;
		List myNests = ListUtility.nestDoubleValues(nests);
		String connected = TextUtils.join(":", myNests);
		
		connected = String.format("%s:", connected);

		returnVal = new ArrayList();


		// The pattern needs one token followed by at least two identical copies. Character offsets
		// become list positions by dividing by 3, which fits when each token is two digits and a
		// colon: in "02:02:02:05:" the match spans 0 to 9, giving sublist(0, 3).
		Pattern pattern = Pattern.compile("(\\d+:)\\1{2,}");
		Matcher matcher = pattern.matcher(connected);

		while (matcher.find()) {

		    System.out.println("start(): " + matcher.start());
		    System.out.println("end(): " + matcher.end());

		int start = matcher.start();
		int end = matcher.end();
		int length = end - start;
		
		List trips =new ArrayList(wholeViews.subList( start/3, start/3 + length/3));




		returnVal.add(trips);
		
		}
		return returnVal;
	}

	/**
	 * Returns the direct children only, of any type, in child order.
	 */
	public ArrayList<View> allSubViews (ViewGroup viewGroup){
		 ArrayList<View> views = new ArrayList<View>() ;
		    final int childCount = viewGroup.getChildCount();
		    
		    for (int i = 0; i < childCount; i++) {
		       
		        views.add(viewGroup.getChildAt(i));
		    }

		    return views;
	}

	/**
	 * Returns the direct children that are PlanetNestView, in child order.
	 */
	public ArrayList<PlanetNestView> allSubNests (ViewGroup viewGroup){
		 ArrayList<PlanetNestView> views = new ArrayList<PlanetNestView>() ;
		    final int childCount = viewGroup.getChildCount();
		    
		    for (int i = 0; i < childCount; i++) {
		       View subView= viewGroup.getChildAt(i);
		       
		       if(subView instanceof PlanetNestView){
		       
		        views.add((PlanetNestView)subView);
		       }
		    }

		    return views;
	}


	/**
	 * Passes the first run to shredEasyNet and then explodes its planets. The explosion's end
	 * calls handleMatches again, which repeats until no run is left.
	 */
	private void killTriplets(HashMap matches) {

		if (matches.size() > 0) {
			List nextList =(List)matches.get(0);
			shredEasyNet(nextList, 0);
			simpleXplosionAnimation(nextList);
		}
	}


	private void shredEasyNet(List planets, int bs) {

		if ((planets == null )){
			return;
		}

		// The demo frame's top-left margin is passed to breakEasyNet as the reference point.
		FrameLayout.LayoutParams pParams=(FrameLayout.LayoutParams)demoFrame.getLayoutParams();

		Predicate predic= new Predicate(){
			@Override
			public boolean apply(Object arg0) {
				return (arg0 instanceof PlanetNestView && ((PlanetNestView)arg0).specialType(false).equals("EasyNet"));


			}
		};

		List allEasy = Utils.filter (planets,predic );
		if (allEasy.size() > 0 ) {

				Point xPoint = new Point(pParams.leftMargin, pParams.topMargin);

				for (PlanetNestView p : (List<PlanetNestView>)allEasy) {
					p.breakEasyNet(this, bs, xPoint);

				}

		}

	}

	/**
	 * Replaces each matched planet with an image copy tagged "dummyLayer", removes the real planet
	 * at once, and shrinks and fades all copies together over 600 ms with an anticipate-overshoot
	 * curve. At the end all "dummyLayer" views are cleaned up and handleMatches(false) looks for
	 * further runs. The break sound plays even for an empty list.
	 */
	private void simpleXplosionAnimation(List nests) {
		try {
			MyApplication.getInstance().getSoundManager().playSound(R.raw.breaks);

			if (nests.size() == 0) {
				return;
			}

			ArrayList allAnimations = new ArrayList();

			for (int idx = 0; idx < nests.size(); idx++) {
				PlanetNestView nest = (PlanetNestView) nests.get(idx);
				Planet planet = nest.getPlanet();

				ImageView copyLayer = CommonUtility.createCopyLayer(getActivity(), nest);
				copyLayer.setTag("dummyLayer");
				viewContainer.addView(copyLayer);

				planet.setVisibility(View.INVISIBLE);
				planet.removeFromSuperView();
				removeAllArrows(0);

				allAnimations.add(ObjectAnimator.ofFloat(copyLayer, View.SCALE_X, 1.0f, 0.0f));
				allAnimations.add(ObjectAnimator.ofFloat(copyLayer, View.SCALE_Y, 1.0f, 0.0f));
				allAnimations.add(ObjectAnimator.ofFloat(copyLayer, View.ALPHA, 1.0f, 0.0f));
			}

			AnimatorSet set = new AnimatorSet();
			set.setDuration(600);
			set.playTogether((ObjectAnimator[])allAnimations.toArray(new ObjectAnimator[allAnimations.size()]));
			set.setInterpolator(new AnticipateOvershootInterpolator());
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					try {
						if (closingStarted) {
							return;
						}

						for (ImageView layer : (List<ImageView>)CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer")) {
							CleanupHelper.cleanupDrawable(layer);
							CommonUtility.removeFromSuperView(layer);
						}

						handleMatches(false);
					} catch (Exception ex) {

					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			set.start();
		} catch (Exception ex) {

		}
	}

	public View getTopView() {
		return demoFrame;
	}

 /**
  * Uses the BrokenView overlay added to the activity window. Only when the view has no animator
  * yet does it create one and start it, centred on the view, with a 1000 ms fall, a 50 ms break
  * and the impulse at impulseAt.
  */
 public void explodeView(View theVictim, Point impulseAt, int delayStep) {
	 BrokenView brokenView = BrokenView.add2Window(getActivity());
	 BrokenAnimator animator = brokenView.getAnimator(theVictim);
	 int[] vMC= CommonUtility.myCenter(theVictim);
	Point victimCenter = new Point(vMC[0], vMC[1]);

	 BrokenConfig config = new BrokenConfig();
	 config.fallDuration = 1000;

	 config.breakDuration = 50;
	if (animator == null) {
		animator = brokenView.createAnimator(theVictim, victimCenter, config,impulseAt);
		if (!animator.isStarted()) {
			animator.start();
		}
			
		}
		
		
}




	/**
	 * Counts nests that hold a planet whose special type is not "Beer". With fewer than three, or
	 * after a rejected move has set invalidMove, it clears the flag, loads the next step into
	 * _levelDictionary and returns true. Example: two plain planets and one Beer planet count as
	 * 2, so the step advances.
	 */
	private boolean nextStep() {

		Predicate predicate = new Predicate<View>() {
		    public boolean apply(View v) {
		    	PlanetNestView nestView = (PlanetNestView) v;
		        if (v instanceof PlanetNestView && nestView.getPlanet() != null){
		        	String beer = "Beer";
		        	return !(nestView.specialType(true).equals(beer));
		        	
		        }
		        else {
		            return false;
		        }
		    }
		};
		 
		
		
		int setsCount = Utils.filter(allSubViews(viewContainer), predicate).size();
		if (setsCount < 3 | invalidMove) {
			invalidMove = false;
			_levelDictionary = JsonUtils.loadDemoLevels(++_step);
			return true;
		}

		return false;
	}

/**
 * Set by makeSpecialMove after a rejected merge, so that the next nextStep advances even with
 * planets left.
 */
public boolean invalidMove = false;

	/**
	 * Central step after any move. It returns true only when a run was found and its removal
	 * started. Otherwise it hands the turn back (unless b is true), or, when nextStep advanced,
	 * rebuilds and slides in the new step or shows the how-to view; every path except the first
	 * returns false.
	 */
	private boolean handleMatches(boolean b) {
		try {
			if (cancelledPressed) {
				return false;
			}

			HashMap matches = allMatches();

			if (!matches.isEmpty()) {
				killTriplets(matches);
				return true;
			} else if (!nextStep()) {
				// b is true only from nowReveal after an upward merge; that caller runs
				// findEmptyNests itself, so the arrows and the turn are left alone here.
				if (!b) {
					showAllArrows(0);
					nextUserTurn(true);
				}

				return false;
			}
			// The old nests are dropped. translationX -SCREENWIDTH puts the container two screen
			// widths left of where slideMatrixs leaves it at SCREENWIDTH, so the new grid slides
			// in from the left.
			viewContainer.removeAllViews();

			viewContainer.setTranslationX(SCREENWIDTH * -1);
			if(_levelDictionary.containsKey("display")){
				buildNumberMatrix();
			}
			else{
				_lastMessage=true;
			}

			if (!_lastMessage) {
				slideMatrixs(viewContainer, new DemoCompletionHandler() {
					@Override
					public void execute(Object... params) {
						if (closingStarted) {
							return;
						}

						try {
							String contents = _levelDictionary.get("message").toString();

							int pluralResId = getActivity().getResources().getIdentifier(contents, "string", getActivity().getPackageName());
							String message = getActivity().getResources().getString(pluralResId);

							setMainLabelText(message);

							setMyArrow();
							if (contents.endsWith("_note")) {
								setUnderLabel2Text(message);
								underLabel2.setVisibility(View.VISIBLE);
							}
							else {
								setUnderLabel2Text("");
								underLabel2.setVisibility(View.GONE);
							}

							contents = _levelDictionary.get("below_message").toString();
							pluralResId = getActivity().getResources().getIdentifier(contents, "string", getActivity().getPackageName());
							message = getActivity().getResources().getString(pluralResId);
							setUnderLabelText(message);
							// Here "message1" follows after two seconds, against four seconds for
							// the first step.
							dispatchAfterDelay (2, new Runnable() {
								@Override
								public void run() {

									displaySecondMessage();
								}
							});
						} catch (Exception ex) {

						}

					}
				});
			}
			else {
				// A step without "display" ends the demo: touch is disabled, the grid frame is
				// hidden and the how-to view is shown.
				viewEnabled = false;
				demoFrame.setVisibility(View.GONE);
				viewHowto = (ViewGroup) layout.findViewById(R.id.myhow);
				viewHowto.setVisibility(View.VISIBLE);
			}

			if (!_lastMessage) {
				viewEnabled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Arrows are tagged "arrows_NN" with their nest tag, so tag 0 matches every arrow and a
	 * positive tag such as 7 matches "arrows_07". Hiding only sets alpha; the views and their
	 * blink animation stay.
	 */
	private void hideAllArrows(int tag) {
		String prefix = "arrows";
		if (tag > 0) {
			prefix = String.format("arrows_%02d", tag);
		}

		for(ImageView child: (List<ImageView>)CommonUtility.viewWithStartTags(allSubViews(demoFrame), prefix)) {
			child.setAlpha(0.f);
		}
	}

	/**
	 * Reverses hideAllArrows by restoring full alpha on the matched arrows.
	 */
	private void showAllArrows(int tag) {
		String prefix = "arrows";
		if (tag > 0) {
			prefix = String.format("arrows_%02d", tag);
		}

		for(ImageView child: (List<ImageView>)CommonUtility.viewWithStartTags(allSubViews(demoFrame), prefix)) {
			child.setAlpha(1.f);
		}
	}

	/**
	 * Cancels the blink, removes the matched arrows from demoFrame and clears their tags. Each
	 * arrow is expected to have an animation, which setMyArrow starts through BlinkMe.
	 */
	private void removeAllArrows(int tag) {
		String prefix = "arrows";
		if (tag > 0) {
			prefix = String.format("arrows_%02d", tag);
		}

		for(ImageView child: (List<ImageView>)CommonUtility.viewWithStartTags(allSubViews(demoFrame), prefix)) {
			child.getAnimation().cancel();
			child.clearAnimation();
			demoFrame.removeView(child);
			child.setTag(null);
		}
	}

/**
 * Draws one blinking arrow for each recorded enabled cell, except cells for a right swipe. Left
 * arrows sit on the bottom row at the cell's column, and up or down arrows sit on column 0 of the
 * cell's row, offset by a quarter or a half of the button size from that nest's position in
 * demoFrame. Each arrow carries the enabled cell's own nest tag, so removeAllArrows for that nest
 * finds it.
 */
private void setMyArrow() {

	removeAllArrows(0);

	for (int index =0; index< eLocations.size(); index ++) {
		
		
		int[] myRC =(int[]) eLocations.get(index);

		int enable = enableAt(myRC[0], myRC[1]);

		if (enable == UISwipeGestureRecognizerDirectionRight) {
			continue;
		}

		int row = 0;
		int col = 0;
		int top = 0;
		int left = 0;
		// -2 is LayoutParams.WRAP_CONTENT; only the side that matches the arrow's direction is set
		// to the button size.
		int width = -2;
		int height = -2;
		int direction =  R.drawable.arrow_1;

		if (enable == UISwipeGestureRecognizerDirectionLeft) {
			width = buttonWidth;
			row = tileHeight - 1;
			col = myRC[1];
			top = buttonWidth / 4;
			left =-buttonHeight / 2;
			direction = R.drawable.arrow_4;

		} else if (enable == UISwipeGestureRecognizerDirectionUp) {
			height = buttonHeight;
			row = myRC[0];
			col = 0;
			top = -buttonHeight / 2;
			left = buttonWidth / 4;
			direction = R.drawable.arrow_2;

		} else if (enable == UISwipeGestureRecognizerDirectionDown) {
			height = buttonHeight;
			row = myRC[0];
			col = 0;
			top = buttonHeight / 2;
			left = buttonWidth / 4;
			direction = R.drawable.arrow_1;
		}

		PlanetNestView pNest = getPlanet(row, col);

		ImageView imgArrow = new ImageView(getActivity(), null);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(width, height);
		imgArrow.setLayoutParams(imageParams);

		imgArrow.setAdjustViewBounds(true);
		imgArrow.setScaleType(ImageView.ScaleType.FIT_XY);
		imgArrow.setImageResource(direction);

		int[] pointPos = CommonUtility.relativeLocation(pNest, demoFrame);
		FrameLayout.LayoutParams pParams = (FrameLayout.LayoutParams) imgArrow.getLayoutParams();
		pParams.leftMargin = pointPos[0] + left;
		pParams.topMargin = pointPos[1] + top;
		imgArrow.setLayoutParams(pParams);

		PlanetNestView planetNest = getPlanet(myRC[0], myRC[1]);
		imgArrow.setTag(String.format("arrows_%02d", planetNest.getTag()));
		demoFrame.addView(imgArrow);
		BlinkMe(imgArrow);
	 }
}

	/**
	 * Fades from opaque to clear over 700 ms and back, without end, so one full blink takes 1.4 s.
	 */
	private void BlinkMe(ImageView blinkView) {

		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(700);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		blinkView.startAnimation(anim);
	}


	/**
	 * With userturn true, it shows a non-empty "message2" and checks the first enabled cell. If
	 * that cell is now empty or its value differs from the one saved in locPs, "below_message1"
	 * replaces the under text, so eLocations must not be empty here. In every case it sets
	 * viewEnabled to userturn and drops any swipe in progress.
	 */
	private void nextUserTurn(boolean userturn) {
		if (cancelledPressed) {
			return;
		}

		if(userturn ==true){
			if (_levelDictionary.containsKey("message2")) {
				String contents= _levelDictionary.get("message2").toString();
				if(!contents.isEmpty()) {
					int pluralResId = getActivity().getResources().getIdentifier(contents, "string", getActivity().getPackageName());
					String message = getActivity().getResources().getString(pluralResId);
					setMainLabelText(message);
				}
			}

			int[] cRC = (int[])eLocations.get(0);
			PlanetNestView nest = getPlanet(cRC[0],cRC[1]);

			boolean wrongNum =nest.getPlanet() ==null || nest.getIntValue()!=Integer.parseInt( (String)locPs.get(0));

			if (wrongNum) {
				if (_levelDictionary.containsKey("below_message1")) {
					String contents1 = _levelDictionary.get("below_message1").toString();
					if(!contents1.isEmpty()) {
						int pluralResId1 = getActivity().getResources().getIdentifier(contents1, "string", getActivity().getPackageName());
						String message1 = getActivity().getResources().getString(pluralResId1);
						setUnderLabelText(message1);
						setUnderLabel2Text("");
						underLabel2.setVisibility(View.GONE);
					}
				}
			}

			}
		
		viewEnabled = userturn;

		swipeFromColumn = -1;

	}
	/**
	 * Sends the container's down, move, up and cancel events to the touches methods and consumes
	 * them; other actions return false.
	 */
	public void setSwiperTouches() {

		viewContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					touchesBegan(v, event);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					touchesMoved(v, event);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					touchesEnded(v, event);

				} 
				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					touchesCancelled(v, event);

				} 
				else {
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Returns a cell's enable value, which is 0 or one of the direction constants; rows or columns
	 * outside typesArray throw.
	 */
	private int enableAt (int row, int col) {
		String[] rowItem = typesArray.get(row);
		String value = rowItem[col];
		
		return Integer.parseInt(value);
	}
	
	
	/**
	 * Column and row where the current swipe started, -1 when there is none; touchesMoved checks
	 * only the column.
	 */
	private int swipeFromColumn = -1, swipeFromRow = -1;
	private PointF _prevlocation = null;

/**
 * A tap while the continue prompt shows only acknowledges it, as a tap on the top frame does.
 * Otherwise, with touch enabled, a press inside the grid on a swipeable cell whose planet has type
 * "1" records the cell and the start point for touchesMoved.
 */
public void touchesBegan(View view, MotionEvent event) {

	if(!touchContinue.getText().toString().isEmpty()) {
		Constants.PLAY_SOUND_CLICK();
		touchContinue.setText("");
		handleMatches(false);
		return;
	}

	if (viewEnabled) {

		float x = event.getX();
		float y = event.getY();
		PointF location = new PointF(x, y);

		Point point = new Point(-1, -1);
		if (convertPoint(location, point)) {
			PlanetNestView nest = getPlanet(point.y, point.x);


			int direction = enableAt(nest.row, nest.col);
			if (direction != 0) {
				Planet btn = nest.getPlanet();
				if (btn != null) {
					if (btn.myType.equals("1")){
						swipeFromColumn=point.x;
						swipeFromRow=point.y;
						_prevlocation = location;
				}
			}

		}

	}

	}
}
	/**
	 * Movement in pixels along either axis before a drag counts as a swipe.
	 */
	private float MIN_DISTANCE=30.0F;


	/**
	 * Deltas are start minus current, so a positive deltaX means the finger moved left. The larger
	 * axis wins, and a tie counts as vertical. Example: start (200, 300) and now (160, 305) give
	 * deltaX 40 and deltaY -5, a left swipe. Only a direction equal to the cell's enable value
	 * moves the planet, and the origin is then cleared so the same drag cannot fire again.
	 */
	private void touchesMoved(View view, MotionEvent event) {

		if (!viewEnabled) {
			swipeFromColumn = -1;
			return;
		}

		if (swipeFromColumn == -1) {
			return;
		}

		_touchbeganStarted = true;

		float deltaX = _prevlocation.x -  event.getX();
		float deltaY = _prevlocation.y -  event.getY();

		if (Math.abs(deltaX) > MIN_DISTANCE | Math.abs(deltaY) > MIN_DISTANCE) {
			
			boolean isup  = Math.abs(deltaX) > Math.abs(deltaY) ? false: true;
			
			Integer direction = 0;
			if (!isup) {
				direction = (deltaX > 0) ? UISwipeGestureRecognizerDirectionLeft
						: UISwipeGestureRecognizerDirectionRight;
			} else {

				direction = (deltaY > 0) ? UISwipeGestureRecognizerDirectionUp : UISwipeGestureRecognizerDirectionDown;
			}
			int enable = enableAt(swipeFromRow, swipeFromColumn);
			if (direction != 0) {
			if ((direction == enable)) {

				Planet mBtn = getPlanet(swipeFromRow, swipeFromColumn)
						.getPlanet();
				applyNumberSwipe(mBtn, direction);
				swipeFromColumn = -1;

				return;
			}}
			else
				_touchbeganStarted=false;
		}
	}
	
	/**
	 * Lifting or cancelling the touch ends the gesture without a move.
	 */
	private void touchesEnded(View view, MotionEvent event) {

		swipeFromRow = -1;
		swipeFromColumn = -1;
	}
	private void touchesCancelled(View view, MotionEvent event) {
		touchesEnded(view, event);

	}



	/**
	 * Maps container coordinates to a cell when they fall inside the grid, writing the column into
	 * ret.x and the row into ret.y. Example: with 160 px blocks, (350, 170) gives column 2, row 1.
	 * Outside the grid it writes -1, -1 and returns false.
	 */
	private boolean convertPoint(PointF point, Point ret) {
		if (point.x >= 0 && point.x < tileWidth * blockWidth && point.y >= 0
				&& point.y < tileHeight * blockHeight) {
			ret.x = (int) (point.x) / blockWidth;
			ret.y = (int) (point.y) / blockHeight;

			return true;
		}

		ret.x = -1;
		ret.y = -1;
		return false;
	}
	
/**
 * Finds the neighbour in the swipe direction and gives up when it is off the grid, empty or
 * "Frozen"; otherwise animateNumberSwap decides what the move does. Exceptions while starting the
 * animation are swallowed.
 */
private void applyNumberSwipe(View mBtn, int direction) {

		PlanetNestView planetNest = (PlanetNestView)mBtn.getParent();
	
		PlanetNestView myParent = (PlanetNestView)mBtn.getParent();
		int row = myParent.row;
		int col = myParent.col;

		switch (direction) {
		case UISwipeGestureRecognizerDirectionRight:
			col++;
			break;
		case UISwipeGestureRecognizerDirectionLeft:
			col--;
			break;

		case UISwipeGestureRecognizerDirectionDown:
			row++;
			break;
		case UISwipeGestureRecognizerDirectionUp:
			row--;
			break;
		default:
			return;
		}

		PlanetNestView dropTarget = getPlanet(row, col);
		if (dropTarget == null) {
			_touchbeganStarted = false;
			return;
		}

		Planet btnB = dropTarget.getPlanet();
		if (btnB == null) {
			_touchbeganStarted = false;
			return;
		}

		String special = "Frozen";

		if(dropTarget.specialType(true).equals(special)){

			_touchbeganStarted=false;
			return;
		}


		
		try {
			animateNumberSwap(planetNest.getPlanet(), btnB, direction);
		} catch (Exception ex) {

		}
	}

/**
 * Chooses the move type with checkMovement and sets it to -1 when inValidMove objects. It then
 * disables touch through nextUserTurn(false) before acting: a positive type slides btn1 onto btn2
 * for a merge, 0 swaps the two, -2 plays the rejected-merge animation, and anything else hands the
 * turn straight back.
 */
public void animateNumberSwap(Planet btn1, Planet btn2, int dir) {

	
	PlanetNestView view1 =btn1.superview();
	PlanetNestView view2 =btn2.superview();
	
	
	HashMap  dict = new HashMap ();
	dict.put("btn1", btn1);
	dict.put("btn2", btn2);
	dict.put("firstView", view1);
	dict.put("secondView", view2);
	dict.put("direction", dir);
	
	int mtype = checkMovement(dict);

	if(inValidMove(btn1, btn2, dir)){
		mtype= -1;
	}


	nextUserTurn(false);
	
	
	if (mtype > 0) {

		// For a merge, btn1 leaves its nest and is added to viewContainer at the nest's position,
		// with a "whiteCircle" glow added behind it for slideMeOver to find.
		int[] pos = CommonUtility.relativeLocation (view1, viewContainer);

		FrameLayout.LayoutParams pParams =
				(FrameLayout.LayoutParams) view1.getLayoutParams();
		pParams.leftMargin = pos[0];
		pParams.topMargin = pos[1];
		
		view1.removeView(btn1);

		View c = CommonUtility.createImageView(getActivity(), btn1, "backglow");
		c.setTag("whiteCircle");
		viewContainer.addView(c, pParams);

		viewContainer.addView(btn1, pParams);


		HashMap  secondDict = new HashMap ();
		secondDict.put("btn1", btn1);
		secondDict.put("btn2", btn2);
		secondDict.put("firstView", view1);
		secondDict.put("secondView", view2);
		secondDict.put("direction", dir);
		
		hideAllArrows(0);
		
		slideMeOver(secondDict);
	} 
	else if (mtype == 0) {
		
		removeAllArrows((Integer)view1.getTag());
		removeAllArrows((Integer)view2.getTag());
		prepareSwap(btn1,btn2, mtype, dir, false);
			} else if (mtype == -2) {
				hideAllArrows(0);
				makingMoveForTreasure(dict, 1);

		}
		else {
			nextUserTurn(true);
		}
	}

/**
 * Starts the rejected-merge animation. A createTextView copy of btn1 is laid over its nest with a
 * glow behind it, the real planet is hidden, and makeSpecialMove moves the copy. The glow is added
 * after the copy, so bringToFront keeps the copy on top.
 */
private void makingMoveForTreasure( HashMap dict,  int move) {

	Planet btn1= (Planet)dict.get("btn1"); 
	Planet btn2 = (Planet)dict.get("btn2");
	int dir = (Integer)dict.get("direction");

	PlanetNestView btnNest = btn1.superview();

	View btnCopy= CommonUtility.createTextView(getActivity(), btn1,
			btn1.getName());

	int[] pos = CommonUtility.relativeLocation (btnNest, viewContainer);
	FrameLayout.LayoutParams historyParams = (FrameLayout.LayoutParams) btn1.getLayoutParams();
	FrameLayout.LayoutParams pParams = new FrameLayout.LayoutParams(
			historyParams.width, historyParams.height, 0);

	pParams.topMargin = pos[1];
	pParams.leftMargin = pos[0];
	pParams.gravity = -1;
	btnCopy.setLayoutParams(pParams);

	viewContainer.addView(btnCopy);

	btn1.setVisibility(View.INVISIBLE);

	HashMap  secondDict = new HashMap ();
	secondDict.put("btn1", btn1);
	secondDict.put("firstView", dict.get("firstView"));
	secondDict.put("secondView", dict.get("secondView"));
	secondDict.put("specialMove", move);
	secondDict.put("direction", dir);

	ImageView whiteGlow= CommonUtility.createImageView(getActivity(), btn1, "backglow");

	whiteGlow.setLayoutParams(pParams);
	viewContainer.addView(whiteGlow, pParams);

	btnCopy.bringToFront();

	makeSpecialMove(secondDict, whiteGlow, btnCopy);
}

	/**
	 * Moves the copy to the target nest's offset while the glow shrinks and fades over 160 ms,
	 * then plays the wrong-move sound and sends the copy back. Single-value holders animate from
	 * the current translation to the given value, so for a 160 px vertical move the copy goes to
	 * 160 and then to -80, past its start. At the end the real planet reappears, the copies are
	 * removed, invalidMove is set, the invalid-move text shows and the continue prompt waits for a
	 * tap.
	 */
	private void makeSpecialMove(final HashMap dict, final ImageView whiteGlow, final View btnCopy) {

		Planet btn1 =(Planet) dict.get("btn1");
		PlanetNestView viewFirst =(PlanetNestView) dict.get("firstView");
		PlanetNestView viewSecond =(PlanetNestView) dict.get("secondView");
		int dir =(Integer) dict.get("direction");

		int[] posFirst = CommonUtility.relativeLocation(viewFirst,
				viewContainer);
		int[] posSecond = CommonUtility.relativeLocation(viewSecond,
				viewContainer);

		int deltY = posSecond[1] - posFirst[1];
		int deltaX = posSecond[0] - posFirst[0];

		PropertyValuesHolder holder1=
				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
						deltY);
		PropertyValuesHolder holder2=
				PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
						deltaX);
		final Object target =btn1;
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(btnCopy, holder1, holder2);

		animator.setDuration(160);

		final 	int mydir = dir;

		PropertyValuesHolder whiteScaleX=
				PropertyValuesHolder.ofFloat(View.SCALE_X, .5f);
		PropertyValuesHolder whiteScaleY=
				PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f);
		PropertyValuesHolder whiteAlpha=
				PropertyValuesHolder.ofFloat(View.ALPHA, 0);
		
		ObjectAnimator whiteScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(whiteGlow, 
		        whiteScaleX, whiteScaleY,whiteAlpha
		);


		AnimatorSet set = new AnimatorSet();
		set.play(whiteScaleAnimator).with(animator);
		set.setDuration(160);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (closingStarted) {
					return;
				}

				

				MyApplication.getInstance().getSoundManager().playSound(R.raw.wrong_move);

				PropertyValuesHolder holder1=
						PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
								deltY * -1/2);
				PropertyValuesHolder holder2=
						PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
								deltaX * -1);
				ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(btnCopy, holder1, holder2);

				anim2.setDuration(160);
				anim2.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						try {
							if (closingStarted) {
								return;
							}

							whiteGlow.clearAnimation();
							btnCopy.clearAnimation();

							((Planet) target).setVisibility(View.VISIBLE);

							viewContainer.removeView(whiteGlow);
							viewContainer.removeView(btnCopy);

							String str1 = getActivity().getResources().getString(R.string.demo_invalid_sum);
							String formatMsg = "%s %s";


							String msg;
							if (mydir == 4) {
								msg = "2-6=-4.";
							} else {
								msg = "2+8=10.";
							}

							msg = String.format("%s %s", msg, str1);

							invalidMove = true;

							formatMsg = String.format("%s %s", getActivity().getResources().getString(R.string.demo_invalid_move), str1);

							setUnderLabelText(formatMsg);

							str1 = getActivity().getResources().getString(R.string.demo_touch_to_continue);
							setContinueText(str1);

						} catch (Exception ex) {

						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

				anim2.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}

	/**
	 * Merge animation, with touch disabled first. btn1, now in viewContainer, moves by the
	 * vertical distance between the nests and fades to 0.2 alpha over 140 ms, and only then does
	 * its glow shrink and fade over 140 ms. At the end btn1 and the glow leave the container, and
	 * showMagicReveal works on the target nest.
	 */
	private void slideMeOver(HashMap dict) {
		

		viewEnabled = false;
		
	Planet btn1 = (Planet)dict.get("btn1");
	Planet btn2 = (Planet)dict.get("btn2");
	
	PlanetNestView viewSec = (PlanetNestView) dict.get("secondView");
	PlanetNestView viewFirst = (PlanetNestView) dict.get("firstView");
	
	int  dirc = (Integer)dict.get("direction");
	
	int[] posFirst = CommonUtility.relativeLocation (viewFirst, viewContainer);
	int[] posSecond= CommonUtility.relativeLocation (viewSec, viewContainer);
	
	
	// The glow is the first "whiteCircle" child, which animateNumberSwap added just before.
	final List whiteLayers= ListUtility.allChilds(viewContainer, ImageView.class,"whiteCircle");
	ImageView whiteGlow=null;
	if (whiteLayers.size() > 0) {
		whiteGlow  =(ImageView) whiteLayers.get(0);
	}
	
	int deltY = posSecond[1] - posFirst[1];
	
	
	AnimatorSet set = new AnimatorSet();

	PropertyValuesHolder holder1=
			PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
					deltY);
	PropertyValuesHolder holder2=
			PropertyValuesHolder.ofFloat(View.ALPHA,
					.2f);

	final Object target =btn1;
	ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(btn1, holder1, holder2);

	final HashMap FirstDict=dict;
	ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(whiteGlow, PropertyValuesHolder.ofFloat(View.SCALE_X, .5f), PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f), PropertyValuesHolder.ofFloat(View.ALPHA, 0));

	
	set.play(animator.setDuration(140)).before(animator2.setDuration(140));

	set.setInterpolator(new AnticipateOvershootInterpolator());
	final ImageView fwhiteGlow=whiteGlow;
	set.addListener(new Animator.AnimatorListener() {
		

		@Override
		public void onAnimationStart(Animator animator) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		
		@Override
		public void onAnimationEnd(Animator animator) {
			try {
				if (closingStarted) {
					return;
				}

				if (whiteLayers.size() > 0) {
					viewContainer.removeView(fwhiteGlow);
				}

				((ViewGroup)btn1.getParent()).removeView((Planet)target);
				fwhiteGlow.clearAnimation();
				((Planet)target).clearAnimation();
				MyApplication.getInstance().getSoundManager().playSound(R.raw.move);
				showMagicReveal(FirstDict);
			} catch (Exception ex) {

			}
		}
		
		@Override
		public void onAnimationCancel(Animator animator) {
			
		}
	}
);
	set.start();

	
}


	/**
	 * Returns 0 for a sideways move (right 1 or left 2), 1 for a downward add and 2 for an upward
	 * subtract. It returns -2 when a downward sum exceeds Constants.MAXADDNUMBER or an upward
	 * result is below 1. Here toPlanet is the swiped btn1 and fromPlanet is the target btn2, so
	 * the upward check is btn2 - btn1. Example: 2 up onto 6 gives 4, type 2, while 6 up onto 2
	 * gives -4, type -2. An upward move with an unnamed planet gives -1.
	 */
	private int checkMovement(HashMap dict) {
		


		Planet toPlanet =(Planet) dict.get("btn1");
		Planet fromPlanet =(Planet) dict.get("btn2");
		
		int direction = (Integer)dict.get("direction");


		if (direction < 4) {
			return 0;
		} else if (direction == 8) {

			if( toPlanet.getName().length() > 0
					&& fromPlanet.getName().length() > 0
					&& (Integer.parseInt(toPlanet.getName()) + Integer
					.parseInt(fromPlanet.getName())) > Constants.MAXADDNUMBER) {
				return -2;
			}

			return 1;
		} else if ((toPlanet.getName().length() > 0)
				&& (fromPlanet.getName().length() > 0)) {
			if ((Integer.parseInt(fromPlanet.getName()) - Integer
					.parseInt(toPlanet.getName())) < 1) {
				return -2;
			}

			return 2;
		}
		

		return -1;
	}
	
	/**
	 * Rejects vertical moves that involve a "?" planet or a Beer special, and any move between a
	 * Broadway special and a planet whose special type is null or "Tony".
	 */
	private boolean inValidMove(Planet fromPlanet, Planet toPlanet, int direction) {
		
		
		if(direction>3 &&( fromPlanet.getName().equals("?") || toPlanet.getName().equals("?"))){
			return true;
		}

		if(direction>3 &&( fromPlanet.specialType(true).equals("Beer") || toPlanet.specialType(true).equals("Beer"))){
			return true;
		}




		if(fromPlanet.specialType(true).equals("Broadway")) {

			if (toPlanet.specialType(true) == null || (toPlanet.specialType(true).equals("Tony"))) {

				return true;
			}
		}

		if (toPlanet.specialType(true).equals("Broadway")) {

			if (fromPlanet.specialType(true) == null || (fromPlanet.specialType(true).equals("Tony"))) {

				return true;
			}
		}

		return false;

	}

	/**
	 * Adds a "whiteglow_01" image, scaled to 1%, to the target nest as the start of the reveal.
	 */
	private void showMagicReveal(final HashMap dict) {

		PlanetNestView btn2View = ((Planet)dict.get("btn2")).superview();

		ImageView whiteLayer = CommonUtility.createImageView(getActivity(), (Planet) dict.get("btn2"),"whiteglow_01");
		whiteLayer.setTag("white");
		whiteLayer.setScaleX(.01f);
		whiteLayer.setScaleY(.01f);
		btn2View.addView(whiteLayer);

		showNewnumber(dict, whiteLayer);


	}

	/**
	 * Grows the glow to 90% scale and alpha over 200 ms after a 10 ms delay, then nowReveal puts
	 * in the new value.
	 */
	private void showNewnumber(final HashMap animDict, final ImageView whiteGlow) {

		Planet toPlanet = (Planet)animDict.get("btn2");

		PlanetNestView toView = toPlanet.superview();

		whiteGlow.setAlpha(0.1f);


		PropertyValuesHolder whiteScaleX=
				PropertyValuesHolder.ofFloat(View.SCALE_X, .9f);
		PropertyValuesHolder whiteScaleY=
				PropertyValuesHolder.ofFloat(View.SCALE_Y, .9f);
		PropertyValuesHolder whiteAlpha=
				PropertyValuesHolder.ofFloat(View.ALPHA, .9f);

		ObjectAnimator whiteScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(whiteGlow,
				whiteScaleX, whiteScaleY,whiteAlpha
		);

		whiteScaleAnimator.setDuration(200);
		whiteScaleAnimator.setStartDelay(10);

		AnimatorSet animSet = new AnimatorSet();
		animSet.play(whiteScaleAnimator);
		animSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				try {
					if (closingStarted) {
						return;
					}

					whiteGlow.clearAnimation();
					nowReveal(animDict, whiteGlow);
				} catch (Exception ex) {

				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		animSet.start();

	}

	/**
	 * Computes the merged value, removes btn1, calls btn2.revealNewNumber with the value, and lays
	 * a text copy over the nest that fades out while the glow swells. After an upward merge it
	 * first tries handleMatches(true). When that returns false, and after any downward merge,
	 * findEmptyNests fills the nest that btn1 left.
	 */
	private void nowReveal(HashMap animDict, final ImageView whiteGlow) {

		Planet btn1 = (Planet)animDict.get("btn1");
		Planet btn2 = (Planet)animDict.get("btn2");

		PlanetNestView btn2View = btn2.superview();

		String newNumber =newPlanetsValue(animDict);

		btn1.removeFromSuperView();
		viewContainer.removeView(btn1);

		int dir = -1;

		if (animDict.containsKey("direction") ){
			dir = (Integer)animDict.get("direction");
		}
		btn2.revealNewNumber(newNumber,"");

		View btn2Copy=CommonUtility.createTextView(getActivity(), btn2, newNumber);

		btn2View.addView(btn2Copy);

		final HashMap arg = animDict;
		revealBackSlowly(btn2View, btn2Copy, whiteGlow, new ColorGameActivity.CompletionHandler(){

			@Override
			public void execute(Object... params) {

				if (animDict.containsKey("direction") && (Integer) animDict.get("direction") == 4) {
					if (!handleMatches(true)) {
						arg.clear();

						dispatchAfterDelay (0.f, new Runnable() {
							@Override
							public void run() {

								findEmptyNests();
							}
						});
					}

				} else {
					arg.clear();

					dispatchAfterDelay (0.f, new Runnable() {
						@Override
						public void run() {

							findEmptyNests();
						}
					});
				}
			}
		});
	}

	/**
	 * Down adds the swiped value to the target's, and any other direction subtracts it from the
	 * target's: 2 down onto 8 gives 10, and 2 up onto 6 gives 4. Locale.US keeps ASCII digits, so
	 * Integer.parseInt can read the result again.
	 */
	private String newPlanetsValue(HashMap dict) {

		
			Planet activeBtn = (Planet) dict.get("btn1");
			Planet targetBtn = (Planet) dict.get("btn2");

			int direction = (Integer) dict.get("direction");

		int originNumber = Integer.parseInt(activeBtn.getName());
		int targetNumber = Integer.parseInt(targetBtn.getName());

		int newNumber = targetNumber;

		if (direction == 8) {
			newNumber += originNumber;
		} else {
			newNumber -= originNumber;
		}

		return String.format(Locale.US,"%d",newNumber);
		
	}

	private void prepareSwap( Planet btn1,Planet btn2, final int moveType,  final int direction, boolean revealDown) {


		PlanetNestView view1=btn1.superview();
		PlanetNestView view2=btn2.superview();

		int[] posFirst = CommonUtility.relativeLocation (btn1, viewContainer);

		int[] posSecond = CommonUtility.relativeLocation (btn2, viewContainer);

		View copySecond;
		
		if(btn2.getName().length()>0 && btn2.specialType(false).equals("")){
			copySecond = CommonUtility.createTextView(getActivity(), btn2, btn2.getName());
		}
		else{
			int srcId = CommonUtility.getSpecialImage(btn2.specialType(false));
		copySecond= CommonUtility.createImageView(getActivity(), btn2, srcId);
		}
		
		FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) copySecond.getLayoutParams();
		
		parms.leftMargin = posSecond[0];
		parms.topMargin = posSecond[1];
		
		copySecond.setLayoutParams(parms);

		View copyFirst;
		
		if(btn1.getName().length()>0 && btn1.specialType(false).equals("")){
			copyFirst = CommonUtility.createTextView(getActivity(), btn1, btn1.getName());
		}
		else{
			int srcId = CommonUtility.getSpecialImage(btn1.specialType(false));
		copyFirst= CommonUtility.createImageView(getActivity(), btn1, srcId);
		}
		
		FrameLayout.LayoutParams parmsFirst = (FrameLayout.LayoutParams) copyFirst.getLayoutParams();
		
		parmsFirst.leftMargin = posFirst[0];
		parmsFirst.topMargin = posFirst[1];
		
		copyFirst.setLayoutParams(parmsFirst);

		btn1.setVisibility(View.INVISIBLE);
		btn2.setVisibility(View.INVISIBLE);

		if (!revealDown) {
			if (!btn1.specialType(false).equals("Beer")){
				View c = CommonUtility.createImageView(getActivity(), copyFirst, "backglow");
				c.setTag("whiteCircle");
				viewContainer.addView(c);
			}
			
			if (!btn2.specialType(false).equals("Beer")){
				View c = CommonUtility.createImageView(getActivity(), copySecond, "backglow");
				c.setTag("whiteCircle");
				viewContainer.addView(c);
			}



		}

		viewContainer.addView(copySecond);
		viewContainer.addView(copyFirst);


	final HashMap  dict = new HashMap ();
		dict.put("btn1", btn1);
		dict.put("btn2", btn2);
		dict.put("firstView", view1);
		dict.put("secondView", view2);

	dict.put("btn1", btn1);
	dict.put("dummyLayer1", copyFirst);
	dict.put("dummyLayer2", copySecond);
	dict.put("direction", direction);
	dict.put("mtype", moveType);
	dict.put("rev", revealDown);

	dispatchAfterDelay (.1f, new Runnable() {
		@Override
		public void run() {
			swapMeOver(dict);
		}
	});

	}

/**
 * Moves each copy to the other's nest: the first by second minus first, the second by first minus
 * second, so for nests at (0, 0) and (160, 0) they travel +160 and -160. The glows shrink and fade
 * alongside, all over 160 ms. At the end the real planets trade nests and become visible, the
 * copies and glows are removed, and handleMatches checks the new layout.
 */
private void swapMeOver(HashMap theDict) {

	Planet btn1= (Planet)theDict.get("btn1");
	Planet btn2= (Planet)theDict.get("btn2");
	PlanetNestView firstView = (PlanetNestView)theDict.get("firstView");
	PlanetNestView secondView = (PlanetNestView)theDict.get("secondView");
	View copyLabel1 =(View)theDict.get("dummyLayer1");
	View copyLabel2 = (View)theDict.get("dummyLayer2");
	Integer direction = (Integer)theDict.get("direction");
	
	
	int mType = (Integer)theDict.get("mtype");
	boolean rev = (Boolean)theDict.get("rev");
	// The first two "whiteCircle" children, in child order, are taken as the glows.
	final List whiteLayers= CommonUtility.viewWithTags(allSubViews(viewContainer), "whiteCircle");
	
	ImageView whiteGlow1 =null;
	ImageView whiteGlow2 =null;
	
	if (whiteLayers.size() > 0) {
		 whiteGlow1  =(ImageView) whiteLayers.get(0);
		
	}
	if (whiteLayers.size() > 1) {
		whiteGlow2  =(ImageView) whiteLayers.get(1);
		
	}

	int[] posFirst = firstView.getTopCorner();
	int[] posEnd = secondView.getTopCorner();
	int[] posFirstEnd=secondView.getTopCorner();
	int[] posEndFirst=  firstView.getTopCorner();

	


	ArrayList allAnimations = new ArrayList();
	PropertyValuesHolder holder1=
			PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
					posEnd[0]- posFirst[0]);
	PropertyValuesHolder holder2=
			PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
					posEnd[1]- posFirst[1]);

	allAnimations.add(ObjectAnimator.ofPropertyValuesHolder(copyLabel1, holder1, holder2));



	holder1=
			PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
					posEndFirst[0]- posFirstEnd[0]);
	holder2=
			PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
					posEndFirst[1]- posFirstEnd[1]);

	ObjectAnimator pvhX2 = ObjectAnimator.ofPropertyValuesHolder(copyLabel2, holder1, holder2);

	pvhX2.setStartDelay(10);
	allAnimations.add(pvhX2);

	if (whiteGlow1 != null) {

		holder1=
				PropertyValuesHolder.ofFloat(View.SCALE_X,
						.5f);
		holder2=
				PropertyValuesHolder.ofFloat(View.SCALE_Y,
						.5f);
		PropertyValuesHolder holder3=
				PropertyValuesHolder.ofFloat(View.ALPHA,
						0);

		ObjectAnimator pvhw = ObjectAnimator.ofPropertyValuesHolder(whiteGlow1,
				holder1, holder2,holder3);


		pvhw.setStartDelay(10);
		allAnimations.add(pvhw);
	}
	if (whiteGlow2 != null) {
		holder1=
				PropertyValuesHolder.ofFloat(View.SCALE_X,
						.5f);
		holder2=
				PropertyValuesHolder.ofFloat(View.SCALE_Y,
						.5f);
		PropertyValuesHolder holder3=
				PropertyValuesHolder.ofFloat(View.ALPHA,
						0);

		ObjectAnimator pvhw = ObjectAnimator.ofPropertyValuesHolder(whiteGlow2,
				holder1, holder2,holder3);
		pvhw.setStartDelay(10);
		allAnimations.add(pvhw);
		
	}


	MyApplication.getInstance().getSoundManager().playSound(R.raw.swap);

	AnimatorSet set = new AnimatorSet();
	set.setDuration(160);
	set.playTogether((ObjectAnimator[])allAnimations.toArray(new ObjectAnimator[allAnimations.size()]));
	
	final HashMap dict = theDict;
	
	set.addListener(new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
		
		@Override
		public void onAnimationEnd(Animator animation) {
			try {
				if (closingStarted) {
					return;
				}

				copyLabel1.clearAnimation();
				copyLabel2.clearAnimation();


				if (whiteLayers.size() > 0) {
					((View) whiteLayers.get(0)).clearAnimation();
					viewContainer.removeView((View) whiteLayers.get(0));
				}

				if (whiteLayers.size() > 1) {
					((View) whiteLayers.get(1)).clearAnimation();
					viewContainer.removeView((View) whiteLayers.get(1));
				}

				ViewGroup.LayoutParams pParams =
						new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);


				btn2.removeFromSuperView();
				btn1.removeFromSuperView();

				btn2.setLayoutParams(pParams);
				btn1.setLayoutParams(pParams);

				firstView.addPlanet(btn2);
				secondView.addPlanet(btn1);


				btn1.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.VISIBLE);



				viewContainer.removeView(copyLabel1);
				viewContainer.removeView(copyLabel2);


				dict.clear();
				handleMatches(false);
			} catch (Exception ex) {

			}
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}
	});
	
	set.start();
	
	}

/**
 * Swells the glow to 130% at 0.7 alpha while fading the number copy out over 100 ms. It then
 * removes both from the nest and calls completionHandler unless closing has begun.
 */
private void revealBackSlowly(PlanetNestView riddle, final View btnCopy, final View whiteLayer,

		final ColorGameActivity.CompletionHandler completionHandler) {

	PropertyValuesHolder whiteScaleX=
			PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3f);
	PropertyValuesHolder whiteScaleY=
			PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3f);
	PropertyValuesHolder whiteAlpha=
			PropertyValuesHolder.ofFloat(View.ALPHA, .7f);

	ObjectAnimator whiteScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(whiteLayer,
			whiteScaleX, whiteScaleY,whiteAlpha
	);

	PropertyValuesHolder holder1=
			PropertyValuesHolder.ofFloat(View.ALPHA,
					.0f);

	ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(btnCopy, holder1);

	AnimatorSet set = new AnimatorSet();
	set.play(whiteScaleAnimator).with(animator);
	set.setDuration(100);
	set.addListener(new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			try {
				if (closingStarted) {
					return;
				}

				whiteLayer.clearAnimation();
				btnCopy.clearAnimation();

				riddle.removeView(whiteLayer);
				riddle.removeView(btnCopy);


				if (completionHandler != null) {
					completionHandler.execute();
				}
			} catch (Exception ex) {

			}
		}
		@Override
		public void onAnimationCancel(Animator animation) {

		}
	});

	set.start();
}


	/**
	 * A gap is an empty nest below a nest that holds a planet. With no gaps it passes to
	 * handleMatches. Otherwise each column not already falling is stored in processCols with its
	 * largest gap row and handed to slideDownAnimation. animSliding calls this method again once
	 * every column is done, so repeated passes close stacked gaps.
	 */
	public void findEmptyNests() {
		if(cancelledPressed){
			return;
		}



		Predicate predicate = new Predicate<View>() {
			public boolean apply(View v) {
				PlanetNestView nViewCheck = (PlanetNestView) v;
				if (v instanceof PlanetNestView && nViewCheck.row > 0 &&
						(getPlanet(nViewCheck.row - 1, nViewCheck.col).getPlanet()!=null
								&& nViewCheck.getPlanet() ==null)) {
					return true;
				} else {
					return false;
				}
			}
		};

		ArrayList emptyNests = Utils.filter(allSubViews(viewContainer), predicate);

		if (emptyNests.size() < 1){
			handleMatches(false);
			return;
		}

		for (Integer index=0; index <tileWidth; index++ ) {

			if (processCols.containsKey(index.toString())) {
				continue;
			}
			ArrayList colNests  =filterList(emptyNests,index);

			if (colNests.size() < 1){
				continue;
			}

			final Integer maxrow = ListUtility.maxRow((List)colNests);
			final int mycol =index;

			HashMap para = new HashMap<String, Integer>() {
				{
					put("col", mycol);
					put("row",maxrow);
				}
			};
			
			processCols.put(index.toString(), maxrow);

			slideDownAnimation(para);


		}

	}

	/**
	 * Keeps only the gaps in column col.
	 */
	private ArrayList filterList(ArrayList emptyNests, final int col) {
		ArrayList colNests;

		Predicate columnPredicate= new Predicate<View>() {
			public boolean apply(View v) {
				PlanetNestView nViewCheck = (PlanetNestView) v;
				return nViewCheck.col == col;
			}
		};

		colNests  =Utils.filter(emptyNests, columnPredicate);
		return colNests;
	}

	/**
	 * Takes the column's nests above row + 1, sorted top to bottom, and drops the empty ones above
	 * the first planet. It schedules animSliding 100 ms later with counter at the last index.
	 * Example: rows 0 A, 1 B, 2 empty give maxrow 2 and fallingTiles for rows 0 to 2 with counter
	 * 2.
	 */
	private void slideDownAnimation(HashMap<String,Integer> para) {
		
		final Integer col = para.get("col");
		final int row = para.get("row") + 1;

		// A column that has left processCols in the meantime is not animated.
		if (!processCols.containsKey(col.toString())) {
			return;
		}

		final HashMap newDict= new HashMap();
		
		Predicate predic= new Predicate(){
			@Override
			public boolean apply(Object arg0) {
				 if(arg0 instanceof PlanetNestView){
			         PlanetNestView plview=(PlanetNestView)arg0;
					    if ((col.intValue() == plview.col) && plview.row < row) {
					    	return true;
				    }
					  }
				 return false;
			 }
		};

		List planets = sort(Utils.filter (allSubViews(viewContainer),predic ));

		List fallingTiles = new ArrayList();
		boolean pass =false;
		for (int idx=0; idx< planets.size(); idx++) {

			PlanetNestView pPlanetNest = (PlanetNestView)planets.get(idx);
			
			if(pass){
				fallingTiles.add(pPlanetNest);
			}
			else {
				if( pPlanetNest.getPlanet()!=null){
					fallingTiles.add(pPlanetNest);
					pass = true;
				}
			}
		}

		fallingTiles = sort(fallingTiles);
		
		Integer counter = fallingTiles.size();

		HashMap  animDict = new HashMap (para);

		animDict.put("counter", counter - 1);
		animDict.put("fallingTiles", fallingTiles);

		newDict.putAll(animDict);
		
		viewContainer.postDelayed(new Runnable() {
			@Override
			public void run() {

				animSliding(newDict);
			}
		}, 100);

	}

	/**
	 * Works up the column one nest per call: the planet in fallingTiles[counter - 1] falls into
	 * fallingTiles[counter], and the method reschedules itself with counter - 1. In the example, B
	 * falls to row 2, then A falls to row 1, and then row 0 finds nothing. counter reaches -1,
	 * which frees the column and, once no column is busy, starts a new scan with findEmptyNests.
	 * Any exception ends the chain without notice.
	 */
	private void animSliding( HashMap dict) {

		try {

			// Works on a copy of the map, so each scheduled call has its own counter.
			HashMap animDict = new HashMap(dict);

			List fallingTiles = (List) animDict.get("fallingTiles");

			PlanetNestView pMostAirTile = (PlanetNestView) fallingTiles.get(0);
			int counter = (Integer) animDict.get("counter");

			if (counter < 0) {
				Integer col = (Integer) animDict.get("col");

				processCols.remove(col.toString());


				if(_colAnimationProcessing !=null)
				_colAnimationProcessing.remove(String.valueOf(animDict.get("col")));

				if (processCols.keySet().size() == 0){

					dispatchAfterDelay (0.02f, new Runnable() {
						@Override
						public void run() {

							findEmptyNests();
						}
					});

				}
				return;
			}

			Planet theFallingLabel = null;
			PlanetNestView newHomeNest = (PlanetNestView) fallingTiles.get(counter);
			

			int[] newPos = new int[2];
			newPos[0] = 0;
			newPos[1] = 0;
			Integer col = (Integer) animDict.get("col");
			if (processCols.containsKey(col.toString())) {
				PlanetNestView oldHomeNest = null;

				// The top nest, or counter 0, has nothing above it to drop, so it is skipped after
				// 10 ms.
				if (newHomeNest.row > 0 && counter > 0) {
					oldHomeNest = (PlanetNestView) fallingTiles.get(counter - 1);

					theFallingLabel = oldHomeNest.getPlanet();

				}
				if (theFallingLabel == null) {
					animDict.put("counter", counter - 1);

					final HashMap  nDict = new HashMap (animDict);

					viewContainer.postDelayed(new Runnable() {
						@Override
						public void run() {

							animSliding(nDict);
						}
					}, 10);

					return;
				}

				if (newPos[0] == 0) {
					if (oldHomeNest == null) {

						newPos[0] = ((FrameLayout.LayoutParams) newHomeNest.getLayoutParams()).leftMargin;
						newPos[1] = -blockHeight / 2;
					} else {
						newPos = CommonUtility.relativeLocation (oldHomeNest, viewContainer);

					}
					if (theFallingLabel != null) {

						theFallingLabel.removeFromSuperView();
					}

				}

				final View copyLabel;

				if (theFallingLabel.getName().length() > 0 ) {

					copyLabel = CommonUtility.createTextView(getActivity(), theFallingLabel, theFallingLabel.getName());
				} else {

					String animalImage = CommonUtility.getAnimalImage(1);
					copyLabel = CommonUtility.createImageView(getActivity(), theFallingLabel, animalImage);

				}
				theFallingLabel.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams pParamsCopy =
						(FrameLayout.LayoutParams) theFallingLabel.getLayoutParams();

				pParamsCopy.topMargin = newPos[1];
				pParamsCopy.leftMargin = newPos[0];
				pParamsCopy.gravity = -1;

				theFallingLabel.setLayoutParams(pParamsCopy);
				copyLabel.setLayoutParams(pParamsCopy);

				viewContainer.addView(copyLabel);

				int oldLeft = newPos[0];
				int oldTop1 = newPos[1];

				// The copy falls by the distance from the old nest to the new one, for example 160
				// px down for adjacent rows of 160 px cells.
				newPos = CommonUtility.relativeLocation (newHomeNest, viewContainer);

				final Planet landingTile = theFallingLabel;

				// On landing, the real planet joins its new nest, centred at button size, and the
				// copy is removed.
				animateFall3(newPos[0] - oldLeft,newPos[1] - oldTop1,copyLabel, new ColorGameActivity.CompletionHandler() {
					@Override
					public void execute(Object... objects) {
						copyLabel.clearAnimation();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
						landingTile.setLayoutParams(params);
						newHomeNest.addView(landingTile);
						landingTile.setVisibility(View.VISIBLE);
						viewContainer.removeView(copyLabel);

						animDict.put("counter", counter - 1);
						MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);
						viewContainer.postDelayed(new Runnable() {
							@Override
							public void run() {

								animSliding(animDict);
							}
						}, 10);
					}
				});

			}

		}

		catch(Exception e){
			return;
		}

	}

	/**
	 * Releases the drawables of the whole layout before the base class tears the view down;
	 * System.gc is only a hint to the runtime.
	 */
	@Override
	public void onDestroyView() {

		CleanupHelper.unbindDrawables(layout);

		System.gc();
		super.onDestroyView();

	}

	/**
	 * Moves toView by the given deltas in 100 ms while a value animator sets a random rotation on
	 * each frame, between -359 and 359 degrees, with the sign flipped every frame.
	 * AnimatorSet.setDuration applies to every child, so the 20 ms set on the rotation animator
	 * also becomes 100 ms. complete runs at the end unless closing has begun.
	 */
	private void animateFall3( int deltaX,  int deltaY, View toView, final ColorGameActivity.CompletionHandler complete) {
		AnimatorSet animSet = new AnimatorSet();

		Random mRandom = new Random();
		ArrayList allAnimations = new ArrayList();

		ValueAnimator randValue = ValueAnimator.ofFloat(0f, 1f);
		randValue.setDuration(20);
		randValue.setInterpolator(new LinearInterpolator());

		final Random rand = mRandom;
		final View fmac = toView;

		final int[] rotate = new int[1];
		randValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			boolean IsClockWise = false;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (animation.getCurrentPlayTime() <= animation.getDuration()) {

					float fanim = animation.getAnimatedFraction();

						int angle = rand.nextInt(360) * (rand.nextInt(3) - 1);

					if (IsClockWise) {
						angle = -angle;
					}

					IsClockWise = !IsClockWise;

					rotate[0] += angle;
					fmac.setRotation(angle);

				}

			}

		});
		allAnimations.add(randValue);

		allAnimations.add(ObjectAnimator.ofFloat(toView, "translationY", deltaY));
		allAnimations.add(ObjectAnimator.ofFloat(toView, "translationX", deltaX));

		animSet.playTogether((ValueAnimator[])allAnimations.toArray(new ValueAnimator[allAnimations.size()]));
		animSet.setDuration(100);
		animSet.setInterpolator(new LinearInterpolator());

		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				try {
	                if (closingStarted) {
	                	return;
	                }

					if (complete != null) {
						complete.execute();
					}
			} catch (Exception ex) {
                
            }
			}
		});

		animSet.start();
	}


	/**
	 * Writes nothing to the bundle and does not call the base method.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

	}


	/**
	 * Callback run after a slide animation; the calls in this class pass no arguments.
	 */
	public interface DemoCompletionHandler {

		void execute(Object... objects);

	}

	/**
	 * Supplies the guide pages from resid and textid. isViewFromObject and destroyItem cast page
	 * roots to LinearLayout, so both page layouts need a LinearLayout root.
	 */
	class CustomPagerAdapter extends PagerAdapter implements View.OnClickListener {

		Context mContext;
		LayoutInflater mLayoutInflater;

		public CustomPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Five pages, one for each resid entry.
			return resid.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((LinearLayout) object);
		}

		/**
		 * Sets the view to wrap its width and fill its height (-2 and -1 are WRAP_CONTENT and
		 * MATCH_PARENT) and aligns it to the top, for either linear or frame layout params.
		 */
		protected void adjustViewSize(View subView) {

			MyApplication.getInstance().WIDTH_RATIO();



			if(subView.getLayoutParams() instanceof LinearLayout.LayoutParams){


				LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)subView.getLayoutParams();
				imageParams.width= -2;
				imageParams.height= -1;
				imageParams.gravity= Gravity.TOP;
				subView.setLayoutParams(imageParams);
			}
			else{


				FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams)subView.getLayoutParams();
				imageParams.width= -2;
				imageParams.height= -1;
				imageParams.gravity= Gravity.TOP;
				subView.setLayoutParams(imageParams);
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			int mypos= resid[position];
			MyApplication.getInstance().getSizeName();
			View itemView;

			// A normal page shows its image and caption; the 9999 entry gets the closing layout,
			// whose finish button closes the fragment through this adapter's onClick.
			if (mypos != 9999) {

				itemView = mLayoutInflater.inflate(R.layout.how_item, container, false);
				ImageView imgView = (ImageView) itemView.findViewById(R.id.imageView);
				imgView.setImageResource(resid[position]);


				TextView lblView = (TextView) itemView.findViewById(R.id.lblhow);
				lblView.setText(getString(textid[position]));
				double HEIGHT_RATIO = MyApplication.getInstance().HEIGHT_RATIO();
				float scaledTextSize = (float)  (lblView.getTextSize()*HEIGHT_RATIO);
				lblView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
			}
			else {
				itemView = mLayoutInflater.inflate(R.layout.how_to_last, container, false);

				Button btnOk = (Button) itemView.findViewById(R.id.btnFinish);
				btnOk.setOnClickListener(this);

				TextView lblView = (TextView) itemView.findViewById(R.id.lblhow);
				lblView.setText(getString(textid[position]));
				double HEIGHT_RATIO = MyApplication.getInstance().HEIGHT_RATIO();
				float scaledTextSize = (float)  (lblView.getTextSize()*HEIGHT_RATIO);
				lblView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);


			}
			setFonts(itemView);
			container.addView(itemView);




			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {


			container.removeView((LinearLayout) object);
		}

		/**
		 * Only the finish button uses this listener; it closes the fragment the same way the
		 * fragment's close buttons do.
		 */
		@Override
		public void onClick(View v) {
			Constants.PLAY_SOUND_CLICK();
			doClose(v);
		}

	}

}
