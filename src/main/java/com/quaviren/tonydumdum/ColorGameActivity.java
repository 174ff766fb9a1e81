package com.quaviren.tonydumdum;

import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.MaskView;
import com.quaviren.models.MatrixState;
import com.quaviren.models.MyPowers;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;
import com.zys.brokenview.BrokenView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import rb.popview.PopField;

/**
 * Game screen activity. It handles taps on the three power slots itself; other views are wired in
 * linkViews.
 */
public class ColorGameActivity extends BaseActivity   implements View.OnClickListener {

	Handler timerHandler;
	private PopField mPopField;
	ProgressDialog pd;

	private TextView labelMoves;

	/**
	 * Directions are single bits so they can be combined, e.g. Right | Up = 0x1 | 0x4 = 5.
	 */
	public static final int UISwipeGestureRecognizerDirectionRight = 0x1;
	public static final int UISwipeGestureRecognizerDirectionLeft = 0x1 << 1;
	public static final int UISwipeGestureRecognizerDirectionUp = 0x1 << 2;
	public static final int UISwipeGestureRecognizerDirectionDown = 0x1 << 3;

	private FrameLayout viewGridOuter;
	private int blockWidth;
	private int blockHeight;

	private String[] _alphabets;
	private String[] _customNumbers;
	private HashMap _nonBlurredNests;
	private HashMap _afterTarget;


	private boolean _revealInProcess;

	private int _matrixType;
	private int _myEpisode;
	String _solutionColumn;

	private int _totalScore;

	private FrameLayout starryContainer;
	private String stringthemeImage;
	public ImageView testImage;


	private boolean _middlePopShown = false;
	private boolean popupShown = false;

	public int buttonWidth;
	private int buttonHeight;


	private String TAG = "ColorGameActivity";

	private int _addedMove;
	private int _moveNumber;
	private TextView lblScores;
	private TextView lblBestScoreHeading;


	private HashMap<String, Integer> _consecutiveTipCounter;
	private HashMap _displayedTipCounter;


	private int useRhino = 0;
	private int useRocket = 0;


	private boolean powerReward = false;


	private int EMPTYCOUNT = 0;
	private int _movesToUndo = 0;
	private int undoCounter = 0;
	private HashMap _chipsMoved;
	private HashMap _specialElements;

	private int _aRow;
	private int _aCol;
	private int _kaputLimit;
	private int _shapeShifterNext;

	private boolean levelInfoDisplayed = false;


	private boolean _killingFlower;

	private boolean _bonusInAction;


	private static int rocketBlockTag = 60000;


	private boolean _allRingsStep;



	private ArrayList<String[]> displayArray;


	private boolean _readyToPlay;
	private boolean _finishingStarted;
	private int _swapsInRow;

	private boolean cancelledPressed = false;
	public boolean closingStarted = false;



	private ImageView backgroundImage;

	private int invalid8 = 0;
	private int invalid4 = 0;
	private boolean refreshStarted = false;

	private String triggerAnimalChange = null;

	private boolean _enableSwap;
	private boolean _touchbeganStarted;


	private HashMap<String,Object> randomRewards = new HashMap<String,Object>();




	private int borderTag = 30000;
	private boolean movingToGO = false;

	private float MIN_DISTANCE = 40;
	float beginX, beginY = 0;




	private View viewPowers;
	private TextView viewSwapsCounter;
	private TextView viewMovesCounter;
	private View viewUndo;
	private View viewComplexity;
	private View viewNeedle;
	private View viewHint;
	private FrameLayout viewPower1;
	private FrameLayout viewPower2;
	private FrameLayout viewPower3;
	private FrameLayout viewMeter;


	private FrameLayout viewContainer;


	private TextView lblMoves;
	private TextView lblSwaps;
	private String _previousName = "";


	private ArrayList _startRandoms;
	private HashMap<Integer, Integer> _colCounter;

	private TextView target_val_lbl;
	private boolean mlevelInfoDisplayed;
	private boolean REWARDPLAY = false;
	HashMap<String,Integer> _nextLevelPowers = new HashMap<>();
	private ArrayList<String> bonusPriority = new ArrayList<>(Arrays.asList(new String[]{"6", "8", "7"}));

	private FrameLayout viewGrid;
	private Stack<MatrixState> matrixStates = new Stack<>();

	private int _totalChanges;

	private MatrixState currentState;
	private boolean time2Reward;

	private HashMap<String,Integer> matrixProperties;



	long startTime = 0;
	long endTime = 0;



	private TextView lblTime;
	private Integer _swapCount;
	private int _moved0Times = 0;

	private int NOTARGET_LEVEL = 0;



	int _invalidMoveTip = 0;
	private ArrayList initialMoves;
	private ArrayList playMoves;

	private boolean _targetCompleted = false;




	private boolean _lastBonus;


	private int _pendingBomb;


	private boolean _usingPowerInProgres ;



	List<List<PlanetNestView>> _swapsHints = new ArrayList<>();
	List<List<PlanetNestView>> _movesHints = new ArrayList<>();
	List<List<PlanetNestView>> _movesPlusHints = new ArrayList<>();
	List<List<PlanetNestView>> _movesMinusHints = new ArrayList<>();

	HashMap<Integer, List<PlanetNestView>> _bonusesDictionary;
	private int _swapsCountdown ;
	private int _movesCountdown;

	HashMap _bonusRemoves = new HashMap<>();
	private BrokenView mBrokenView;

	private static int MAXKAPUT = 35;
	private static int tutorialtag = 19195;
	private boolean _arrangementDone;
	private HashMap _colAnimationProcessing;
	private HashMap _enabledNests;
	private ArrayList<String> _fallingChipsArray;
	public boolean _gameCompleted;
	private Bitmap _gameSnapShot;
	private boolean _gameStarted;
	private boolean _initializing;
	private TextView _lblMoves;
	private TextView _lblSwaps;
	private Map<String, Object> _levelDictionary;
	HashMap _myTargetDictionary;
	private boolean _noRedistribute;
	private boolean _popAlignStep;
	private boolean _promptedMove;
	private boolean _promptedSwap;
	private boolean _randomRowsStep;
	private boolean _slidingDone;
	private Integer _targetMove;
	HashMap _targetStatusDictionary;
	private boolean _teachingStep;
	private Button btnDemo;
	private ImageButton btnHint;
	private Button btnMenu;
	private ImageButton btnUndo;
	private ImageView butterflyJar;
	private ViewGroup copyTgt;
	private boolean enableHint;
	Handler handler;
	private ImageView imgScorebutterfly;
	private TextView lblButterflyBest;
	private TextView lblHint;
	private TextView lblLevel;
	private CountAnimationTextView lblScore;
	private TextView lblSwapLabel;
	private TextView lblUndo;
	private FrameLayout mainView;
	private int myLevel;
	private HashMap processCols;
	int sC;
	int sR;
	int sX;
	int sY;
	private List<String> skuList;
	private FrameLayout starryLayer;
	private ImageView starryView;
	private ViewGroup storyView;
	private TextView target_lbl;
	private int tileHeight;
	private int tileWidth;
	private FrameLayout topView;
	private int totalUsedMoves;
	private ArrayList<String[]> typesArray;
	public boolean viewEnabled;
	private int MAXUNDOINGAME = 15;
	private int _finalRating = 0;
	private boolean _awardingGoiingOn = false;
	private boolean _introduceUsed = false;
	private String[] multipliers = {"", "", "A", "B", "C"};
	private int[] dumdumMessages = {R.raw.beautiful, R.raw.nice, R.raw.juggernaut, R.raw.superm};
	private String[] dumdumTextMessages = {"Beautiful", "Nice", "Juggernaut", "Super"};
	private String[] finishMessages = {"Non-Stop", "Awesome!", "Big Bang!"};
	private String[] goodMoveMessages = {"Supernova!", "Supersonic!", "Cosmic!"};
	private String[] close2FinishMessages = {"Getting  Close!", "Keep Going!"};
	private String[] hiddenSolveMessages = {"Stunning!"};
	private String[] specialNests = {"4", "T", "<", "S", "g", "h", "i", "m", "r", "k", "p", "c", "?", "/", "E", "6",
			"7", "8"};
	private String[] specialNestsDummy = {"T", "<", "S", "/"};
	private String[] specialNestsSpecials = {"g", "h", "i", "m", "r", "k", "p", "c"};
	private String[] specialPlanets = {"M", "R", "(", ")", ">", "U", "6", "7", "8"};
	private String[] specialPlanetsDummy = {"M", "R", "(", ")", ">", "U"};
	private String[] hiddenPlanets = {"T"};
	private int[] clockwise = {4, 5, 6, 1, 2};
	private int _swapped0Times = 0;
	AnimatorSet mglowAnimatorSet = new AnimatorSet();
	boolean patch9 = false;
	boolean _targetAchieved = false;
	boolean firstTime = false;
	List toPuchaseskuList = new ArrayList<>();
	public boolean _dbmoveFlg = false;
	private ImageView _pointingLayer = null;
	private Button _introduceBtn = null;
	private MaskView myMask = null;
	private boolean _conversionStarted = false;
	private boolean _applyPowerStep = false;
	private int oddAligment = 0;
	private int magicTag = 1100005;
	private int fadingScoreTag = 20004;
	int _consecutive0Move = 0;
	int _consecutive9Move = 0;
	boolean _teachingInProgress = false;
	private ArrayList _leftRandoms = new ArrayList<>();
	private HashMap _deductPower = new HashMap<>();
	private int allowance = 4;
	private int _autoAligment = 0;
	private int _moveScore = 0;
	private int _swipeFromColumn = 0;
	private int moves = 0;
	private boolean _started = false;
	private boolean _isWord = false;
	private boolean _isSwapping = false;
	private boolean _isNumberSwapping = false;
	private boolean _stillAnimating = false;
	private int _chipCount = 0;
	private int _stepCount = 35;
	private int _chipdrop = 0;
	private int _dropCount = 3;
	private int swipeFromColumn = -1;
	private int swipeFromRow = -1;
	private PointF _prevlocation = null;
	private boolean _infiniteProblem = false;
	private int _animationInAction = 0;
	private ArrayList _specialBonus = new ArrayList<>();
	private int _moveDropped = 0;

	/**
	 * Actions are checked one by one, so each intent can match at most one of the three branches.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quaviren.tonydumdum.AD_CLOSED")) {
				// Clearing the popped flag lets doPurchase accept power taps again once an ad has
				// closed.
				ColorGameActivity.this.setWindowPopped(false);
			}
			if (intent.getAction().equals("com.quaviren.tonydumdum.refreshPurchases")) {
				// After a purchase or redeem, the slot counts are rebuilt from the current
				// balances.
				ColorGameActivity.this.displayPowers();
			}
			if (intent.getAction().equals("com.quaviren.tonydumdum.kRedeemNotification")) {
				ColorGameActivity.this.displayPowers();
			}
		}
	};

	private void addBanner() {
		// The banner shows only when the app-wide no-ads switch and the member's ad-free status
		// are both off.
		if (!MyApplication.getInstance().NOADS() && !SessionHelper.IamAdfree()) {
			displayTime();
		}
	}

	public void keepTrackRewards() {
		Map<String, String> powersDictionary = (Map<String, String>) _levelDictionary.get("play power");
		if (powersDictionary != null) {
			// Power keys are read as "1".."n" in order. The value from powerCode is not kept here.
			for (int index = 1; index < powersDictionary.keySet().size() + 1; index++) {
				String power = powersDictionary.get(String.format("%d", index));
				if (power != null) {
					CommonUtility.powerCode(power);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Once closing has started, taps on power slots are ignored.
		if (!closingStarted ) {
			switch (view.getId()) {
				case R.id.power1:
				case R.id.power2:
				case R.id.power3:
					this.doPurchase(view);
					break;
			}
		}
	}

	public void displayHintPowers() {
		MyPowers myPowers = SessionHelper.getMyPowers();
		if (myPowers==null){
			if (DBHelper.getPowers()!=null){
				myPowers = SessionHelper.getMyPowers();
			}else {
				myPowers = new MyPowers();
			}
		}
		String[] powersArr = new String[]{"undos", "hints"};
		for (int i = 0; i < powersArr.length; i++) {
			String power = powersArr[i];
			// A zero or negative balance shows "+" in place of a count.
			int count = myPowers.getPBalance(power);
			switch (power) {
				case "undos":
					if (count > 0) {
						lblUndo.setText(String.valueOf(count));
					} else {
						lblUndo.setText("+");
					}
					break;
				case "hints":
					if (count > 0) {
						lblHint.setText(String.valueOf(count));
					} else {
						lblHint.setText("+");
					}
					break;
			}
		}
	}

	public void displayPowers() {
		int numberofUnlocks =0;
		int numberofPowers = 0;
		Map<String, String> powersDictionary = (Map<String, String>) _levelDictionary.get("play power");
		Map<String, String> unlocksDictionary = (Map<String, String>) _levelDictionary.get("play unlock");
		MyPowers myPowers = SessionHelper.getMyPowers();
		if (myPowers==null){
			if (DBHelper.getPowers()!=null){
				myPowers = SessionHelper.getMyPowers();
			}else {
				myPowers = new MyPowers();
			}
		}

		FrameLayout[] frameCollection =  new FrameLayout[]{
				viewPower1, viewPower2, viewPower3
		};

		if (powersDictionary != null) {
			Set<String> itemSet = powersDictionary.keySet();
			// index of the slot after the last one filled by powers
			numberofPowers = itemSet.size() + 1;
			// Powers take slots "1".."n". More than three entries would index past
			// frameCollection.
			for (int index = 1; index < itemSet.size() + 1; index++) {
				int position = 0;
				String power = powersDictionary.get(String.format("%d", index));
				View designatedView = frameCollection[index -1];
				// The tag holds the power name, or null when that key is missing.
				designatedView.setTag(power);

				// Each slot's children are found by tag: "11" count, "12" button, "13" image, "14"
				// name. The slot layout must set these tags.
				ImageView typeImage = (ImageView) designatedView.findViewWithTag("13");
				ImageButton typeButton = (ImageButton) designatedView.findViewWithTag("12");
				TextView countText = (TextView) designatedView.findViewWithTag("11");
				TextView typeText = (TextView) designatedView.findViewWithTag("14");


				typeButton.setVisibility(View.INVISIBLE);

				if (power != null) {
					position = CommonUtility.powerCode(power);
					int count = myPowers.getPBalance(power);
					if (count > 0) {
						countText.setText(String.format("%d", count));
						countText.setVisibility(View.VISIBLE);
					};
					if (count==0){
						countText.setText("+");
						countText.setVisibility(View.VISIBLE);
					};
					int imageResId = CommonUtility.boosterunlockImage(position);
					typeImage.setImageResource(imageResId);
					List<PlanetNestView> nests = possiblePositions(position);
					countText.bringToFront();
					// Only an empty list locks the slot. A null list falls through to the unlocked
					// look.
					if (nests != null && nests.size() < 1) {
						typeImage.setImageResource(R.drawable.powerlock_01);
						// Text colour 0 is fully transparent, so the power name is kept but not
						// shown. doPurchase reads it back from this view.
						typeText.setText(power);
						typeText.setTextColor(0);
						countText.setText("");
						typeImage.setEnabled(true);
					} else {
						typeImage.setImageResource(imageResId);
						typeImage.setBackgroundResource(R.drawable.level_ripple_background);
						typeText.setText(power);
						typeText.setTextColor(0);
						typeImage.setEnabled(true);
						countText.bringToFront();
						// "swaps" is shown locked while swapping is disabled, but the image stays
						// enabled.
						if (power.equals("swaps")){
							if (!_enableSwap){
								countText.setText("");
								typeImage.setImageResource(R.drawable.powerlock_01);
								typeText.setText(power);
								typeText.setTextColor(0);
								typeImage.setEnabled(true);
							}
						}
					}
				}
			}
		}

		if (unlocksDictionary !=null) {
			Set<String> itemSet = unlocksDictionary.keySet();
			if (numberofPowers < 4) {  // maximum is 4
				int startPoint = numberofPowers;
				if (startPoint > 0) {
					startPoint -= 1; // loop index starts at 1
				}
				// Unlocks carry on from the slot after the last power, and their keys follow that
				// numbering. Example: two powers give numberofPowers 3 and startPoint 2, so unlock
				// key "3" goes in frame 2 (viewPower3). Powers and unlocks together must fit three
				// frames.
				for (int index = 1 + startPoint; index < itemSet.size() + 1 + startPoint; index++) {
					int position = 0;
					View designatedView = frameCollection[index -1];
					ImageButton typeButton = (ImageButton) designatedView.findViewWithTag("12");
					TextView countText = (TextView) designatedView.findViewWithTag("11");
					ImageView typeImage = (ImageView) designatedView.findViewWithTag("13");
					TextView typeText = (TextView) designatedView.findViewWithTag("14");
					String power = unlocksDictionary.get(String.format("%d", index));
					countText.setText("");
					if (power != null) {
						position = CommonUtility.powerCode(power);
						int count = myPowers.getPBalance(power);
						int imageResId = CommonUtility.boosterunlockImage(position);
						typeImage.setImageResource(imageResId);
						// Unlock slots are disabled, so onClick never reaches doPurchase for them.
						designatedView.setEnabled(false);
						typeText.setText(power);
						typeText.setTextColor(0);
					}
				}
			}
		}

	}

	private void doPurchase(View tappedView) {
		Constants.PLAY_SOUND_CLICK();
		// The click sound plays before this guard, so it sounds even when a popup is up or a swap
		// is running.
		if (_windowPopped) { return;}
		if (_isSwapping) return;
		TextView countText = (TextView) tappedView.findViewWithTag("11");
		ImageButton typeButton = (ImageButton) tappedView.findViewWithTag("12");
		TextView typeText = (TextView) tappedView.findViewWithTag("14");
		// The power name comes from the slot's hidden name text, which displayPowers sets.
		String power = typeText.getText().toString();
		int position = CommonUtility.powerCode(power);
		MyPowers myPowers  = SessionHelper.getMyPowers();
		int count = myPowers.getPBalance(power);
		int rewardCount = 0;
		// The hint timer and time bombs are paused before the purchase-or-use decision.
		stopHintTimer();
		pauseTimeBombs();;
		String info = countText.getText().toString();
		// A number shown while the balance is zero counts as a reward count, and the play is
		// flagged as a reward play. "+" means nothing is available.
		if (count == 0 && !info.equals("+")) {
			rewardCount = Integer.parseInt(info);
			REWARDPLAY = true;
		}
		// With no balance and no reward, the purchase flow opens. Otherwise the view is disabled
		// first and re-enabled only if the power has no valid positions.
		if (count < 1 && rewardCount == 0) {
			goOnPurchase(power);
		} else {
			disableView();
			if (!power.equals(1)&&(!power.equals(4))) {
				List<PlanetNestView> nests = possiblePositions(position);
				if (nests.size() > 0) {
					usePower(power, position);
				} else {
					enableView();
				}
			} else {
				if (!power.equals(1) || !power.equals(4)) {
					userPowerSwapOrMoves();
				}
			}
		}
	}

	private void displayIntroducingHand(View view){
		int[] viewPosition = CommonUtility.relativeLocation(view,mainView);
		int[] viewSize = CommonUtility.viewBounds(view);
		int  wide = viewSize[0];
		int  hi = viewSize[1];

		int x = viewPosition[0] + wide/2;
		int y= viewPosition[1] + hi/2;

		// The pointer is created at the origin; x and y above are not applied to it.
		_pointingLayer = CommonUtility.createImageView(this,new int[2],R.drawable.racahand_01);
		// The pointer stays invisible until something else shows it.
		_pointingLayer.setVisibility(View.INVISIBLE);
		_pointingLayer.setTag("IntroducePointer");

		mainView.addView(_pointingLayer);

		animateIntroducingHand();
	}

	private void animateIntroducingHand(){
		float newValue = 15;
		float newXValue = 15;
		int dura = 400;
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.00f, Animation.ABSOLUTE,
				newValue, Animation.RELATIVE_TO_PARENT, 0.00f,
				Animation.RELATIVE_TO_PARENT, newXValue);
		animation.setDuration(dura);
		animation.setFillAfter(true);
		// This later duration replaces the 400 set above, so each sweep takes one second.
		animation.setDuration(1000);
		// The animation repeats without end, reversing each time, so the hand moves back and forth
		// until it is cleared.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new LinearInterpolator());
		// setAnimation attaches the animation without startAnimation; it runs when the view is
		// drawn.
		_pointingLayer.setAnimation(animation);
	}


	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Content must be set before linkViews, and the views must be linked before listeners are
		// attached and before initialProcessing, which uses them.
		setContentView(R.layout.activity_color_game);
		linkViews();
		mPopField = PopField.attach2Window(this);
		viewPower1.setOnClickListener(this);
		viewPower2.setOnClickListener(this);
		viewPower3.setOnClickListener(this);
		initialProcessing();
	}


	protected void initialProcessing() {
		MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.AD_CLOSED");
		MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.refreshPurchases");
		MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.kRedeemNotification");
		displayTime();
		// A failure in onInitView is printed and swallowed, so level loading still runs.
		try {
			onInitView();
		}catch (Exception excpt){
			excpt.printStackTrace();
		}
		// Member stats come from the session, then the database, then the core-data loader.
		MemberStats memberStats = SessionHelper.getMyStatus();
		if (memberStats == null) {
			memberStats = DBHelper.getMemberStats();
			if (memberStats==null) {
				memberStats = DBHelper.loadMemberRecordFromCoreData(null);
			}
		}
		// A level passed through the session is used once and removed, so a later launch does not
		// reuse it. A value of zero or below is left in place and ignored.
		if (SessionHelper.hasAttribute(Constants.sessLEVEL)){
			int level = (int) SessionHelper.getAttribute(Constants.sessLEVEL);
			if (level > 0) {
				myLevel = level;
				SessionHelper.deleteAttribute(Constants.sessLEVEL);
			}
		}
		// Without a passed level, play resumes at the member's stored level.
		if (myLevel<1) {
			myLevel = memberStats.getLevel();
		}
		if (_myEpisode<1) {
			_myEpisode = memberStats.getEpisode();
		}
		// Runs only after level and episode are settled, because it loads the theme and the level
		// data from them.
		afterSetLevel();
		// The outbox flag is set before pushing, so each achievement is pushed only while its flag
		// is still false.
		if (myLevel >= 25 && !AccomplishmentsOutbox.getInstance().mSilverAchievement) {
			AccomplishmentsOutbox.getInstance().mSilverAchievement = true;
				GoogleManager.getInstance().pushAccomplishments(ColorGameActivity.this);

		}
		if (myLevel >= 50 && !AccomplishmentsOutbox.getInstance().mGoldenAchievement) {
			AccomplishmentsOutbox.getInstance().mGoldenAchievement = true;
				GoogleManager.getInstance().pushAccomplishments(ColorGameActivity.this);
		}
		setMovesSwaps();
	}

	private void afterSetLevel() {

		// Locale.US keeps ASCII digits. Episode 3 gives "episodetheme_03"; episode 123 gives
		// "episodetheme_123".
		String working = String.format(Locale.US,"episodetheme_%02d",_myEpisode );
		stringthemeImage = working;
		int imagevalue = CommonUtility.getResourceId(ColorGameActivity.this, working, "drawable");
		backgroundImage.setImageResource(imagevalue);
		_levelDictionary = JsonUtils.loadlevels(myLevel);
		// With no level data, the dialog shows and attempts and type are skipped.
		// initialProcessing still goes on to setMovesSwaps.
		if (_levelDictionary==null){
			DialogHelper.displayConfirmationWithTitle("Max Level Reached",null,this,"OK",null,null);
			return;
		}
		addToLevelAttempts();
		// Type defaults to 1 when the level gives none. The stored type is a string, and a
		// non-numeric value throws NumberFormatException.
		_matrixType = 1;
		if (_levelDictionary.containsKey("type")){
			String toturn = (String)_levelDictionary.get("type");
			_matrixType = Integer.parseInt(toturn);
			if (_matrixType==5){
				String numberstogo = (String)_levelDictionary.get("customType");
				// The lookahead splits between every character, e.g. "123" becomes ["1", "2",
				// "3"].
				_customNumbers = numberstogo.split("(?!^)");
			}
		}
	}



	 public void setHintPreference() {
		SharedPreferences pref = MyApplication.getInstance().preferences;
		try {
			pref.getBoolean("com.quaviren.tonydumdum.enablehint",true);
		}catch (Exception ex){

		}
	}

	private void addToLevelAttempts(){
		LevelStat levelStat = DBHelper.getLevelStat(myLevel);
		// A level with no stat, or a score below 1, counts as first play. It doubles the step
		// count (35 to 70) and adds a new entry. Otherwise one more attempt is recorded.
		if (levelStat==null || levelStat.getScore() < 1) {
			firstTime = true;
			_stepCount *= 2;
			DBHelper.addLevelEntry(myLevel);
		} else {
			int score = levelStat.getScore();
			int butterfly = levelStat.getButterfly();
			DBHelper.updateLevelAttempt(myLevel);
		}
		displayTime();
	}


	}
