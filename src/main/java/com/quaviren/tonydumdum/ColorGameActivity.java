package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.quaviren.MyApplication;
import com.quaviren.ReverseInterpolator;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.PowerHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.AdMobManager;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.AssetManager;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.MaskView;
import com.quaviren.models.MatrixState;
import com.quaviren.models.MyPowers;
import com.quaviren.models.PathView;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AnimationDrawableCallback;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.AnimationHelper;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.MyStringUtil;
import com.quaviren.utility.RingUtility;
import com.quaviren.utils.Utils;
import com.qwerjk.better_text.MagicTextView;
import com.zys.brokenview.BrokenAnimator;
import com.zys.brokenview.BrokenConfig;
import com.zys.brokenview.BrokenView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import rb.popview.PopField;

/**
 * Game screen activity. It handles taps on the three power slots itself; other views are wired in
 * linkViews.
 *
 * Game screen that resolves matched nests: fire and diamond blast layers, planet splits, the
 * frozen, easy-net and stone special cells, and the story counters shown as done/total.
 *
 * Game screen that groups matched chips into patterns, turns four-chip lines, lines of five or
 * more, and L and T shapes into bonus chips, and breaks them with an animation.
 *
 * Game screen. Every tap handler first checks viewEnabled, refreshStarted, closingStarted and
 * _windowPopped, so no action runs while a popup is open, the board is refreshing or the screen is
 * closing.
 *
 * Hint search over the tile grid: it scans runs of equal-valued tiles per column and row and fills
 * the hint lists, then draws a hint as an animated path.
 *
 * Game screen for the planet grid. It keeps an undo stack of grid snapshots and runs the swap,
 * ring, pair and power moves on the nests held in viewContainer.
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
	/**
	 * Holds the chips moved this turn under "users" and "falling"; these are read when choosing a
	 * bonus holder.
	 */
	private HashMap _chipsMoved;
	private HashMap _specialElements;

	private int _aRow;
	private int _aCol;
	private int _kaputLimit;
	private int _shapeShifterNext;

	private boolean levelInfoDisplayed = false;


	private boolean _killingFlower;

	private boolean _bonusInAction;


	// Offset added to a cell tag to tag the snapshot views the rocket flies over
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




	/**
	 * Offset added to nest tags when looking them up in the border layer, so they cannot clash
	 * with nest tags.
	 */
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
	/**
	 * Rank order for bonus "tag" values in findPriorityPattern; a later position sorts later.
	 */
	private ArrayList<String> bonusPriority = new ArrayList<>(Arrays.asList(new String[]{"6", "8", "7"}));

	private FrameLayout viewGrid;
	/**
	 * Snapshots for undo. Stack order means the last snapshot pushed is the first one restored.
	 *
	 * Older snapshots are pushed here each time copyMatrixState replaces currentState, so the top
	 * of the stack is the state before the latest one.
	 */
	private Stack<MatrixState> matrixStates = new Stack<>();

	private int _totalChanges;

	private MatrixState currentState;
	private boolean time2Reward;

	private HashMap<String,Integer> matrixProperties;



	long startTime = 0;
	long endTime = 0;



	private TextView lblTime;
	/**
	 * Both counters are unboxed in the < 1 comparisons of animateNumberSwap, so they must be set
	 * before the first swap; a null would throw there.
	 *
	 * Boxed: these must be assigned before any += below, which unboxes them.
	 */
	private Integer _swapCount;
	/**
	 * Counts of attempts made with no swaps or moves left, used to decide when the out-of stock
	 * prompt is shown again.
	 */
	private int _moved0Times = 0;

	private int NOTARGET_LEVEL = 0;



	int _invalidMoveTip = 0;
	private ArrayList initialMoves;
	private ArrayList playMoves;

	private boolean _targetCompleted = false;




	private boolean _lastBonus;


	private int _pendingBomb;


	/**
	 * Set when a power starts in usePower, alongside disableView, to mark a power as in progress.
	 */
	private boolean _usingPowerInProgres ;



	/**
	 * Each entry is the run's tiles followed by the tile or tiles to swap in; the combo finders
	 * append here without clearing.
	 */
	List<List<PlanetNestView>> _swapsHints = new ArrayList<>();
	List<List<PlanetNestView>> _movesHints = new ArrayList<>();
	/**
	 * Plus hints come from pairs that sum to the run value, minus hints from pairs whose
	 * difference gives it.
	 */
	List<List<PlanetNestView>> _movesPlusHints = new ArrayList<>();
	List<List<PlanetNestView>> _movesMinusHints = new ArrayList<>();

	HashMap<Integer, List<PlanetNestView>> _bonusesDictionary;
	private int _swapsCountdown ;
	private int _movesCountdown;

	HashMap _bonusRemoves = new HashMap<>();
	private BrokenView mBrokenView;

	/**
	 * Upper bound on tiles generated during a bonus before both step flags are switched on.
	 */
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
	/**
	 * This cap is checked against undoCounter. undoCounter only grows on paid undos, so only paid
	 * users run into the limit.
	 */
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
	/**
	 * Layout names that mark a nest as special. fill0PlanetNests fills these nests.
	 */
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
	/**
	 * drop3Planets uses this count when asked for zero or fewer chips.
	 */
	private int _dropCount = 3;
	private int swipeFromColumn = -1;
	private int swipeFromRow = -1;
	private PointF _prevlocation = null;
	private boolean _infiniteProblem = false;
	/**
	 * Above zero while a break animation runs; killTriplets waits until it is zero.
	 */
	private int _animationInAction = 0;
	/**
	 * Entries are HashMaps holding a "nest" and a "tag". prepareBeforBreaking consumes the ones
	 * whose nest is broken.
	 */
	//Contains the pending special bonus entries (nest and tag).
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
			if (position != 1 && position != 4) {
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
		if (_levelDictionary == null) return;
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
		// initialProcessing stops before setMovesSwaps, and viewDidAppear builds no board.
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
			enableHint = pref.getBoolean("com.quaviren.tonydumdum.enablehint",true);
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



    // Saves the current board, or the last stored state while a swap is still running
    void saveBeforeLeaving() {
        MatrixState state;
        // A live snapshot is taken only when no swap or animation is running and input is enabled.
        // Otherwise the board may be mid-move, so the last stored state is used instead.
        if (!this._isNumberSwapping && !this._stillAnimating && this.viewEnabled) {
            state = new MatrixState(String.valueOf(this._totalScore), "0", allSubNests(this.viewContainer));
            state.setChipCount(this._chipCount);
            state.setUndoCount(this.undoCounter);
        } else {
            // This consumes the top stored state instead of copying it. It throws on an empty
            // stack, so callers must check matrixStates first, as onPause does.
            state = this.matrixStates.pop();
            state.setUndoCount(this.undoCounter);
        }

        if (state != null)
            MyApplication.getInstance().SaveGame(state);
    }

    @Override
    public void onPause() {
        this.stopHintTimer();
        // A game is saved only if some state was ever stored and the activity is not already
        // closing or finishing.
        if(!this.matrixStates.isEmpty() && !this.closingStarted && !this._finishingStarted) {
            this.saveBeforeLeaving();
        }

        // Music keeps running while movingToGO is set.
        if (!this.movingToGO)
            MusicManager.pause();

        super.onPause();

    }

    public void viewDidAppear() {
        // On the first call, input is disabled and the board is built on the next main-thread
        // message. Powers are shown one second later. Later calls only re-enable input and show
        // the meter.
        if (_levelDictionary == null) return;
        if (!this.mlevelInfoDisplayed) {
            this.disableView();
            this.mlevelInfoDisplayed = true;
            this.mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildNumberMatrix();
                }
            },0);

            this.mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayPowers();
                }
            }, 1000);


        } else {
            this.enableView();
            this.viewMeter.setVisibility(View.VISIBLE);
        }
    }

    public void enableHintTimer(boolean enable) {
        if (enable) {
            this.enableHint = true;
            this.resetHintTimer();
        }
        else {
            this.stopHintTimer();
            this.enableHint = false;
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is refreshed while a popup window is showing.
        if (this._windowPopped)
            return;

        this.resetHintTimer();

        showAllPlanet();

        AdMobManager.getInstance().loadRewardedAD(this,null);
    }

    private void showAllPlanet() {

        ArrayList<PlanetNestView> nests = allSubNests(viewContainer);
        for (PlanetNestView nest : nests) {
            if (nest.getPlanet() != null)
                nest.getPlanet().setVisibility(View.VISIBLE);
        }
    }

    /**
     * This nulls most collections, so any game method called afterwards throws. It must only run
     * during teardown.
     */
    private void cleanup() {

        this._levelDictionary.clear();
        this._levelDictionary = null;

        this._consecutiveTipCounter.clear();
        this._consecutiveTipCounter = null;

        this._displayedTipCounter.clear();
        this._displayedTipCounter = null;

        this.displayArray.clear();
        this.displayArray = null;

        this.typesArray.clear();
        this.typesArray = null;

        this._enabledNests.clear();
        this._enabledNests = null;

        this._nonBlurredNests.clear();
        this._nonBlurredNests = null;

        this._chipsMoved.clear();
        this._chipsMoved = null;

        this.processCols.clear();
        this.processCols = null;

        this._leftRandoms.clear();
        this._leftRandoms = null;

        this.playMoves.clear();
        this.playMoves = null;

        this.matrixProperties.clear();
        this.matrixProperties = null;

        this._swapsHints.clear();
        this._movesHints.clear();
        this._movesPlusHints.clear();
        this._movesMinusHints.clear();

        this.matrixStates.clear();
        this.matrixStates = null;


    }

    @Override
    public void onDestroy() {
        // Pending handler messages are dropped before the fields they might use are cleared.
        if (this.handler != null)
            this.handler.removeCallbacksAndMessages(null);

        stopAds();
        // A screen closed other than through ExitToMain or the game-over paths still holds its
        // receiver, which the application would otherwise keep.
        if (this.mMessageReceiver != null) {
            MyApplication.getInstance().unRegisterBraodcast(this.mMessageReceiver);
            this.mMessageReceiver = null;
        }
        this.cleanup();

        destroyPlanets();
        CleanupHelper.unbindDrawables(this.mainView.getRootView());
        System.gc();

        super.onDestroy();
    }

    private void destroyPlanets() {
        ArrayList<PlanetNestView> planets = new ArrayList<PlanetNestView>();
        int count = viewContainer.getChildCount();
        // Only direct children of viewContainer are visited. Each nest's planet is detached before
        // its views are removed.
        for (int i=0; i< count; i++) {
            View view = viewContainer.getChildAt(i);
            if (view instanceof PlanetNestView) {
                PlanetNestView nestView = (PlanetNestView) view;
                nestView.clearAnimation();
                Planet planet = nestView.getPlanet();
                if (planet != null) {
                    planet.clearAnimation();
                    planet.removeFromSuperView();
                }
                nestView.removeAllViews();
            }
        }
    }

    public void ExitToMain() {
        // The closingStarted guard makes exit run once, even if it is triggered from both the back
        // key and the dialog.
        if (closingStarted)
            return;

        this.closingStarted = true;
        DBHelper.exhaustLife();

        MyApplication.getInstance().startNextLifeTimer();

        // The receiver is nulled after unregistering so it is never unregistered twice.
        if (this.mMessageReceiver != null) {
            MyApplication.getInstance().unRegisterBraodcast(this.mMessageReceiver);
            this.mMessageReceiver = null;
        }

        stopAds();
        MyApplication.getInstance().addADS2Session();

        MusicManager.stop();
        BaseUtility.startNextActivity(this, ActivityConstants.EPISODECONTROLLER, true);

    }

    public void doStartOver(View sender) {
        // refreshStarted blocks a second restart dialog while one is open. Cancel clears it and
        // re-enables input.
        if (!this.viewEnabled || this._windowPopped || this.refreshStarted || this.closingStarted)
            return;

        this.refreshStarted = true;
        this.disableView();
        DialogHelper.displayConfirmationWithTitle(this.getString( R.string.are_you_sure), this.getString( R.string.restart_game), this, this.getString(R.string.cancel), this.getString(R.string.ok), new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                StartOver();
            }

            @Override
            public void onCancel() {
                refreshStarted = false;
                enableView();
            }
        });

    }

    //reset the game state to its initial values
    private void startOverInit() {
        this.matrixStates.clear();
        this.matrixStates = new Stack<>();

        this._totalScore = 0;
        this._consecutiveTipCounter = new HashMap<String, Integer>();
        this._displayedTipCounter = new HashMap();
        this._shapeShifterNext = 0;
        this.totalUsedMoves = 0;
        this.oddAligment = 0;
        // _dropCount goes back to 3, the same as its field initializer.
        this._dropCount = 3;
        this._chipdrop = 0;
        this._previousName = "";
        this._moveScore = 0;
        this._addedMove = 0;
        this.undoCounter = 0;
        this._enabledNests = new HashMap();
        this._nonBlurredNests = new HashMap();
        this._chipsMoved = new HashMap();
        this.processCols = new HashMap();
        this._startRandoms = null;
        this._leftRandoms = new ArrayList();
        this.moves = 0;
        this.initialMoves = new ArrayList();
        this.playMoves = new ArrayList();
        this.matrixProperties = new HashMap();

        this._swipeFromColumn = -1;

        this._initializing = true;
        this._chipCount =0;



    }

    public void StartOver() {
        currentState = null;
        this.lblScore.cancelAnimation();

        this.startOverInit();

        this.undoCounter = 0;

        // Old planets are detached from their nests before the board is refilled from the preset.
        ArrayList<PlanetNestView> nests = allSubNests(viewContainer);
        for (PlanetNestView nest : nests) {
            if (nest.getPlanet() != null) {
                nest.clearAnimation();
                Planet planet = nest.getPlanet();
                planet.removeFromSuperView();
                planet.clearAnimation();
            }
        }
        this.deleteFaltuLayers();
        this.refreshStarted = false;
        this._initializing = true;
        // The saved game is cleared before refilling, and the score is then reset to 0 along with
        // its label.
        MyApplication.getInstance().ClearGame();

        this.fillFromPreset();
        _totalScore =0;
        this.lblScore.countAnimation(0, 0);
        this.findEmptyNests();

        this.displayPowers();

    }

    public void ExitGame() {
        DialogHelper.displayConfirmationWithTitle(this.getString(R.string.exit_game),
                this.getString(R.string.are_you_sure) , this, this.getString(R.string.cancel), this.getString(R.string.ok), new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                cancelledPressed = true;
                ExitToMain();
            }

            @Override
            public void onCancel() { }
        });
    }

    @Override
    public void onBackPressed() {
        if (this.closingStarted)
            return;

        // Only the top back-stack fragment is handled. A MessageFragment is continued. Any other
        // fragment is flagged as cancelled and closed, and it must be a BaseFragment for the cast
        // to succeed.
        int cnt = getSupportFragmentManager().getBackStackEntryCount();
        if (cnt > 0) {
            String tag           = getSupportFragmentManager().getBackStackEntryAt(cnt-1).getName();
            Fragment fragment    = getSupportFragmentManager().findFragmentByTag(tag);

            if (fragment instanceof MessageFragment)
                ((MessageFragment) fragment).doContinue(null);
            else {
                if (fragment instanceof MessageFragment)
                    ((MessageFragment)fragment).cancelledPressed = true;

                if (fragment instanceof DemoFragment)
                    ((DemoFragment)fragment).cancelledPressed = true;

                ((BaseFragment)fragment).doClose(null);
            }
        } else {
            // With no fragment open, the back key asks before leaving the game.
            this.ExitGame();
        }
    }

    public void linkViews() {
        this.topView = (FrameLayout)this.findViewById(R.id.topView);
        this.mainView = (FrameLayout)this.findViewById(R.id.mainView);
        this.viewContainer = (FrameLayout)this.findViewById(R.id.viewContainer);
        this.viewGrid = (FrameLayout)this.findViewById(R.id.viewGrid);
        this.viewGridOuter = (FrameLayout)this.findViewById(R.id.viewGridOuter);
        this.viewMeter = (FrameLayout)this.findViewById(R.id.viewMeter);

        this.viewPower1 = (FrameLayout)this.findViewById(R.id.power1);
        this.viewPower2 = (FrameLayout)this.findViewById(R.id.power2);
        this.viewPower3 = (FrameLayout)this.findViewById(R.id.power3);
        this.viewPowers = this.findViewById(R.id.viewPowers);

        this.starryView = (ImageView)this.findViewById(R.id.starryView);
        this.starryContainer = (FrameLayout)this.findViewById(R.id.starryContainer);
        this.backgroundImage = (ImageView)this.findViewById(R.id.backgroundImage);

        this.viewHint = (FrameLayout)this.findViewById(R.id.viewHint);
        this.lblHint = (TextView)this.findViewById(R.id.lblHint);
        this.btnHint = (ImageButton)this.findViewById(R.id.btnHint);

        this.viewUndo = (FrameLayout)this.findViewById(R.id.viewUndo);
        this.lblUndo = (TextView)this.findViewById(R.id.lblUndo);
        this.btnUndo = (ImageButton)this.findViewById(R.id.btnUndo);

        this.viewUndo.setVisibility(View.INVISIBLE);
        this.viewHint.setVisibility(View.INVISIBLE);

        this.lblScores = (TextView)this.findViewById(R.id.lblScores);
        this.lblScore = (CountAnimationTextView)this.findViewById(R.id.lblScore);
        this.storyView = (ViewGroup)this.findViewById(R.id.storyView);

        this.btnMenu =  (Button)this.findViewById(R.id.btnMenu);

        this._lblMoves = (TextView)this.findViewById(R.id.txtMoves);
        this._lblSwaps = (TextView)this.findViewById(R.id.txtSwaps);

        this.setSwiperTouches();
        this.mBrokenView = BrokenView.add2Window(this);
    }

    private PlanetNestView getButterlyBlock() {
        Predicate beerFilter = new Predicate() {
            @Override
            public boolean apply(Object o) {
                if (o instanceof PlanetNestView && (((PlanetNestView)o).specialType(true).equals("Beer")))
                    return true;

                return false;
            }
        };


        // This returns the first nest whose specialType(true) is "Beer", or null if there is none.
        List views = Utils.filter(allSubViews(viewContainer), beerFilter);
        PlanetNestView beer = null;
        if (!views.isEmpty()) {
            beer = (PlanetNestView) views.get(0);
        }
        return beer;

    }

    public void changeAnimal() {
        PlanetNestView nest;
        nest = getButterlyBlock();
        // changeAnimal does nothing when no such nest exists.
        if (nest != null)
            nest.getPlanet().setAnimal();
    }

    void adjustViewMeterSize(double ratio) {
        // Exceptions from the ratio lookups are ignored so the meter is still made visible.
        try {
            MyApplication.getInstance().HEIGHT_RATIO();
            MyApplication.getInstance().WIDTH_RATIO();
        }
        catch(Exception err) {

        }
        this.viewMeter.setVisibility(View.VISIBLE);
    }

    public void setSwiperTouches() {

        viewContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for ACTION_DOWN is what keeps the MOVE, UP and CANCEL events of
                // the gesture coming to this listener. Other actions return false and are left
                // unhandled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchesBegan(v, event);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchesMoved(v, event);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchesEnded(v, event);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchesCancelled(v, event);

                } else {
                    return false;
                }
                return true;
            }
        });
    }

    public void touchesBegan(View button, MotionEvent event) {
        // Input is blocked here only when a swap and an animation are both in progress.
        if (_isNumberSwapping && _stillAnimating)
            return;

        if (_gameCompleted)
            return;

        if (this._windowPopped)
            return;

        if (!this.viewEnabled)
            return;

        // A new touch stops any running glow animation.
        if(mglowAnimatorSet!= null && mglowAnimatorSet.isRunning())
            mglowAnimatorSet.cancel();

        float x = event.getX();
        float y = event.getY();
        PointF pt = new PointF(x,y) ;

        Point indexes = new Point(-1,-1);
        if (convertPoint(pt, indexes)) {
            PlanetNestView nest = getPlanet(indexes.y, indexes.x);
            Planet planet = nest.getPlanet();
            // A swipe can start only from a type "1" planet that canMove allows. Otherwise
            // swipeFromColumn stays -1 and the following MOVE events are ignored.
            if (planet != null && (planet.myType.equals("1")) && canMove(nest)) {
                swipeFromColumn = indexes.x;swipeFromRow = indexes.y;
                _prevlocation = pt;
            }
        }

    }

    private void touchesMoved(View view, MotionEvent event) {

        if (_gameCompleted) {
            swipeFromColumn = -1;
            return;
        }

        if (this._windowPopped) {
            swipeFromColumn = -1;
            return;
        }

        if (!this.viewEnabled) {
            swipeFromColumn = -1;
            return;
        }

        // if the beginning of a swipe was invalid, ignore it.
        if (swipeFromColumn != -1) {
            if(mglowAnimatorSet!= null && mglowAnimatorSet.isRunning())
                mglowAnimatorSet.cancel();

            _touchbeganStarted = true;

            float x = event.getX(),
                    y = event.getY();

            PointF pt = new PointF(x,y) ;

            float mm_dx = _prevlocation.x - x;
            float mm_dy = _prevlocation.y - y;
            int dir = 0; //neither left nor right

            // The swipe fires only once the finger has moved more than MIN_DISTANCE pixels on
            // either axis from the touch-down point.
            boolean canMove = (Math.abs(mm_dx) > MIN_DISTANCE) | (Math.abs(mm_dy) > MIN_DISTANCE);
            if (canMove) {
                // determine if it was a horizontal or vertical swipe
                boolean hv = Math.abs(mm_dx) > Math.abs(mm_dy); //horizontal
                // mm_dx and mm_dy are the previous point minus the current one, so a positive
                // value means the finger moved left or up. For example, going from x=100 to x=50
                // gives dx=50, which is over 40 and horizontal, so the direction is 2 (left). When
                // |dx| equals |dy|, the swipe counts as vertical.
                dir = (hv ? (mm_dx > 0 ? 2 : 1) : (mm_dy > 0 ? 4 : 8));
                if (dir != 0) {
                    Planet planet = getPlanet(swipeFromRow, swipeFromColumn).getPlanet();
                    this._moveDropped =1;
                    cancelInvalidAnim();

                    this.applyNumberSwipe(planet, dir);

                    // only need one successful swipe
                    swipeFromColumn = -1;
                    this._prevlocation = new PointF(-1,-1);

                } else
                    //...no valid swipe direction
                {
                    swipeFromColumn = -1;

                    _touchbeganStarted = false;
                    this._prevlocation = new PointF(-1,-1);

                }
            }


        }
    }

    private void touchesMoved2(View view, MotionEvent event) {

        if (_gameCompleted) {
            swipeFromColumn = -1;
            return;
        }

        if (this._windowPopped) {
            swipeFromColumn = -1;
            return;
        }

        if (!this.viewEnabled) {
            swipeFromColumn = -1;
            return;
        }

        // if the beginning of a swipe was invalid, ignore it.
        if (swipeFromColumn != -1) {
            _touchbeganStarted = true;

            float x = event.getX(),
                    y = event.getY();

            PointF pt = new PointF(x,y) ;

            Point indexes = new Point(-1,-1);
            if (convertPoint(pt, indexes)) {
                int dir = 0; //neither left nor right
                // Here the direction comes from the grid cell under the finger rather than a pixel
                // distance. A column change takes precedence over a row change.
                if (indexes.x < swipeFromColumn)
                    dir = 2;
                else if (indexes.x > swipeFromColumn)
                    dir = 1;
                else if (indexes.y < swipeFromRow)
                    dir = 4;
                else if (indexes.y > swipeFromRow)
                    dir = 8;

                if (dir != 0) {
                    Planet planet = getPlanet(swipeFromRow, swipeFromColumn).getPlanet();
                    this._moveDropped =1;
                    cancelInvalidAnim();

                    this.applyNumberSwipe(planet, dir);

                    // only need one successful swipe
                    swipeFromColumn = -1;


                } else
                    //...no valid swipe direction
                {
                    _touchbeganStarted = false;
                }
            }
        }
    }

    private void touchesEnded(View view, MotionEvent event) {
        // Both origin indices are reset so a stale origin cannot trigger a swipe on the next
        // gesture.
        swipeFromColumn = swipeFromRow = -1;
    }

    private void touchesCancelled(View view, MotionEvent event) {
        this.touchesEnded(view, event);
    }

    private boolean convertPoint(PointF from, Point toIndex) {
        // tileWidth*blockWidth is the grid's pixel width. For example, with blockWidth 80, x=250
        // gives column 3. Points outside the grid yield (-1,-1) and false. x is the column and y
        // is the row, so callers pass (indexes.y, indexes.x) to getPlanet.
        if ((from.x >= 0) && (from.x < this.tileWidth*this.blockWidth) && (from.y >= 0) && (from.y < this.tileHeight*this.blockHeight)) {
            toIndex.x = (int)from.x / this.blockWidth;
            toIndex.y = (int)from.y / this.blockHeight;
            return true;
        } else {
            toIndex.x = -1;
            toIndex.y = -1;
            return false;
        }
    }

    private void applyNumberSwipe(View planet, int direction) {

        PlanetNestView planetNest = (PlanetNestView)planet.getParent();
        PlanetNestView nest = (PlanetNestView)planet.getParent();
        int row=nest.row;
        int col=nest.col;

        // Direction codes are 1 right, 2 left, 4 up and 8 down. Values 1 to 3 are treated as
        // horizontal and values above 3 as vertical further on. Any other code aborts.
        switch (direction) {
            case 1: //right
                col += 1;
                break;

            case 2: //left
                col -= 1;
                break;

            case 4: //up
                row -= 1;
                break;

            case 8: //down
                row += 1;
                break;


            default:
                return;
        }

        // A target off the board comes back null, so the swipe is dropped. Every rejection clears
        // _touchbeganStarted.
        PlanetNestView toView = getPlanet(row, col);
        if (toView == null) {
            this._touchbeganStarted = false;
            return;
        }

        if (toView.getPlanet() == null) {
            this._touchbeganStarted = false;
            return;
        }
        // Swaps into an empty nest or a "Frozen" nest are refused.
        if (toView.specialType(true).equals("Frozen")) {
            this._touchbeganStarted = false;
            return;
        }
        this.swapNumberTile(planetNest,toView ,direction);
    }

    public void swapNumberTile(PlanetNestView fromView, PlanetNestView toView, int direction) {
        if (fromView == null) {
            this._touchbeganStarted = false;
            return;
        }
        Planet from = fromView.getPlanet();
        Planet to = toView.getPlanet();

        // Type "0" is an empty tile, and neither side of a swap may be empty.
        if (from.myType.equals("0") || to.myType.equals("0")) { //empty
            this._touchbeganStarted = false;
            return;
        }

        int row = fromView.row;
        int col = fromView.col;

        // Pairs that onlyHorizontal accepts may not be swapped vertically.
        if (onlyHorizontal(from, to) && (direction > 3 )) {
            this._touchbeganStarted = false;
            return;
        }

        // a type "3" cell between the two tiles blocks the swap
        if (direction <= 3) {
            if (direction == 1) { //right
                // A type "3" entry marks a barrier on the right or lower edge of its cell, so both
                // directions across one edge test the same entry. Moving right from col 2 to col 3
                // tests t[2], and moving left from col 3 to col 2 also tests t[2].
                String[] t = this.typesArray.get(row);
                if ((t[col]).equals("3")) {
                    this._touchbeganStarted = false;
                    return;
                }
            } else //left
            {
                String[] t = this.typesArray.get(row);
                if ((t[col-1]).equals("3")) {
                    this._touchbeganStarted = false;
                    return;
                }
            }
        } else {
            if (direction == 8) //down
            {
                String[] t = this.typesArray.get(row);
                if ((t[col]).equals("3")) {
                    this._touchbeganStarted = false;
                    return;
                }
            } else //up
            {
                // Up checks the row above, and down checks the current row. Moving row 4 to row 3
                // and moving row 3 to row 4 both test row 3.
                String[] t = this.typesArray.get(row-1);
                if ((t[col]).equals("3")) {
                    this._touchbeganStarted = false;
                    return;
                }
            }
        }

        if (from == null) {
            this._touchbeganStarted = false;
            return;
        }
        if (!(from.getParent() instanceof PlanetNestView)) {
            this._touchbeganStarted = false;
            return;
        }
        if (to == null) {
            this._touchbeganStarted = false;
            return;
        }

        if (!(to.getParent() instanceof PlanetNestView)) {
            this._touchbeganStarted = false;
            return;
        }

        // Any exception from the swap animation is printed and swallowed, so a failed swap does
        // not bring down the touch handler.
        try {
            animateNumberSwap(from, to, direction);
        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Completion callback for the ring animations. The callers here invoke it with no arguments.
     *
     * Callback run when an animation sequence ends. The handlers in this file ignore the
     * arguments.
     *
     * Callback run when an animation finishes; revealBackSlowly calls it with no arguments.
     *
     * slideToFill runs this with no arguments once the planet has landed.
     *
     * Callback whose arguments vary by caller, passed as varargs.
     */
    public interface CompletionHandler {
        /**
         * Callback taking any number of results.
         */
        void execute(Object ... args);
    }

    public void animateNumberSwap(Planet btn1, Planet btn2, int direction) {
        PlanetNestView firstView = btn1.superview();
        PlanetNestView secondView = btn2.superview();
        long startTime = System.currentTimeMillis();
        // Directions below 4 are swaps and spend _swapCount; 4 and above are moves and spend
        // _targetMove. With no swaps left, the first attempt prompts and returns. Later attempts
        // fall through and are played. When the count reaches 6, 11, 16 and so on, the flag is
        // cleared so the following attempt prompts again.
        if(direction < 4 && _swapCount < 1) {
            _swapped0Times++;
            if(!_promptedSwap) {
                confirmEnableSwaps();
                return;
            }
            else if((_swapped0Times % 5) == 1) {
                _promptedSwap = false;
            }
        }

        // Moves are prompted only once: nothing shown here clears _promptedMove, so after the
        // first prompt every move attempt with none left falls through.
        if(direction > 3 && _targetMove < 1) {
            if(!_promptedMove) {
                _moved0Times++;
                confirmEnableMoves();
                return;
            }
        }

        final HashMap dict = new HashMap();
        dict.put("btn1", btn1);
        dict.put("btn2", btn2);
        dict.put("firstView", firstView);
        dict.put("secondView", secondView);
        dict.put("direction", direction);


        int mtype = checkMovement(btn1, btn2, direction);

        // Key and Tony chips always count as a slide move
        if(mtype < 0 && (btn1.specialType(true).equals("Key") || btn2.specialType(true).equals("Key")))
                mtype = 1;

        if(mtype < 0 && (btn1.specialType(true).equals("Tony") || btn2.specialType(true).equals("Tony")))
                mtype = 1;

        // Runs after the Key and Tony overrides, so a move that inValidMove rejects is still -1
        // even with those chips.
        if(inValidMove(btn1, btn2, direction)) {
            mtype = -1;
        }

        // Set before branching so every outcome below, including the invalid one, starts with the
        // animating flag raised.
        _stillAnimating = true;
        nextUserTurn(false);

        int specialMove = isSpecialMove(btn1, btn2, direction);
        if(specialMove > 0) {
            boolean specialInvalid = false;
            // A special swap with no swaps left is played as a plain swap (mtype 0), while a
            // special move with no moves left becomes -2.
            if(direction < 4) {
                if (_swapCount < 1) {
                    mtype = 0;
                    specialInvalid = true;
                }
            }

            if(direction > 3) {
                if (_targetMove < 1) {
                    specialInvalid = true;
                    mtype = -2;
                }
            }

            // Codes 1 and 2 start the bounce animation here without returning, so the mtype branch
            // below still runs as well.
            if (!specialInvalid && specialMove < 3) {
                makingMoveForTreasure(dict, specialMove);
            }

        }

        // Applies only with Tony as btn1 and Broadway as btn2, and runs after the validity check,
        // so it forces a swap even on a move marked invalid.
        if (btn2.specialType(true).equals("Broadway") && btn1.specialType(true).equals("Tony")) {
            mtype = 0;
        }

        if (btn2.specialType(true).equals("Jail") || btn1.specialType(true).equals("Jail")){
            // A Jail and a Key in either order force a swap, also overriding an invalid result.
            if ((btn2.specialType(true).equals("Jail") ? btn1.specialType(true).equals("Key") : btn2.specialType(true).equals("Key"))){
                mtype = 0;
            }
        }

        // A forced swap in a move direction with no moves left becomes -2, which plays the
        // bounce-back animation with specialMove 1 instead of swapping.
        if(mtype == 0) {
            if(direction > 3) {
                if(_targetMove < 1) {
                    mtype = -2;
                }
            }
        }

        if(mtype > 0) {
            _revealInProcess = true;
            // _chipsMoved must already hold a map here; both nests are recorded for the slide and
            // swap outcomes only.
            _chipsMoved.put("users", new ArrayList<>(Arrays.asList(firstView, secondView)));
            slideMeOver(dict);
        }
        else if(mtype == 0) {
            _chipsMoved.put("users", new ArrayList<>(Arrays.asList(firstView, secondView)));
            prepareSwap(btn1, btn2, mtype, direction, false);
        }
        else if(mtype == -2){
            _moveDropped = 0;
            makingMoveForTreasure(dict, 1);
        }
        else {
            _moveDropped = 0;
            nextUserTurn(true);
        }
    }

    public View getViewContainer(){
        return viewContainer;
    }

    public View getMainView(){
        return mainView;
    }

    public View getTopView(){
        return topView;
    }

    private void makingMoveForTreasure(final HashMap data, int specialMove) {
        final Planet btn1 = (Planet)data.get("btn1");
        final Planet btn2 = (Planet)data.get("btn2");
        final int direction = (int)data.get("direction");
        PlanetNestView view2 = btn1.superview();

        String icoName = "";

        View dummyLayer;
        // A chip with no name is drawn as an image chosen from getButCode().
        if(btn1.getName().length() > 0) {
            dummyLayer = CommonUtility.createTextView(this, btn1, btn1.getName());
        }
        else {
            icoName = CommonUtility.getAnimalImage(getButCode());
            dummyLayer = CommonUtility.createImageView(this, btn1, icoName);
        }

        int[] loc = CommonUtility.relativeLocation(view2, viewContainer);
        FrameLayout.LayoutParams params_cur = (FrameLayout.LayoutParams) btn1.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(params_cur.width, params_cur.height,0);
        params.topMargin = loc[1];
        params.leftMargin = loc[0];
        // Unspecified gravity lets the margins alone place the copy over btn1's nest in
        // viewContainer coordinates.
        params.gravity = -1;
        dummyLayer.setLayoutParams(params);

        viewContainer.addView(dummyLayer);
        // The real chip is hidden so only the copy is seen moving; makeSpecialMove restores its
        // alpha at the end.
        btn1.setAlpha(0);

        final ImageView whiteCircle;
        HashMap dict2 = new HashMap();
        dict2.put("btn1",btn1);
        dict2.put("btn2", btn2);
        dict2.put("firstView", data.get("firstView"));
        dict2.put("secondView", data.get("secondView"));
        dict2.put("specialMove", specialMove);
        dict2.put("direction", direction);

        whiteCircle = CommonUtility.createImageView(this, btn1 ,"backglow");
        whiteCircle.setLayoutParams(params);
        viewContainer.addView(whiteCircle,params);
        // The glow is added after the copy, so the copy is brought back in front of it.
        dummyLayer.bringToFront();

        makeSpecialMove(dict2, whiteCircle, dummyLayer);
    }

    private void makeSpecialMove(HashMap data, final ImageView whiteLayer, final View imageview) {
        final Planet btn1 = (Planet)data.get("btn1");
        final Planet btn2 = (Planet)data.get("btn2");
        PlanetNestView view1 = (PlanetNestView) data.get("firstView");
        PlanetNestView view2 = (PlanetNestView) data.get("secondView");
        final int direction = (int)data.get("direction");
        //Animate
        int[] loc1 = CommonUtility.relativeLocation(view1, viewContainer);
        int[] loc2 = CommonUtility.relativeLocation(view2, viewContainer);


        // Offset from the first nest to the second in viewContainer coordinates, e.g. nests at
        // (100,200) and (180,240) give X 80 and Y 40.
        final int loc2Y = loc2[1]-loc1[1];
        final int loc2X = loc2[0]-loc1[0];

        ObjectAnimator posAnim = ObjectAnimator.ofPropertyValuesHolder(imageview,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, loc2Y),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, loc2X));

        posAnim.setDuration(1 * 160);

        ObjectAnimator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(whiteLayer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f));


        AnimatorSet animSetSwap = new AnimatorSet();

        // In the first 160 ms the copy slides onto the second nest while the glow shrinks to half
        // size and fades out.
        animSetSwap.play(alphaAnim).with(posAnim);
        animSetSwap.setDuration(1*160);

        animSetSwap.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //Enable HW layer while animating
                whiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override

            public void onAnimationEnd(Animator animation) {
                whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                MyApplication.getInstance().getSoundManager().playSound(R.raw.wrong_move);
                // Translation is absolute from the layout position, so with X 80 and Y 40 the copy
                // goes from (80,40) to (-80,-20), past its start. Y halves with integer division,
                // so 41 gives -20.
                ObjectAnimator posAnim2 = ObjectAnimator.ofPropertyValuesHolder(imageview,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, loc2Y * -1 / 2),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, loc2X * -1));

                posAnim2.setDuration(1*160);
                posAnim2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        whiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Overlays are removed and btn1 made visible again only when the return
                        // leg finishes; btn1 was hidden with alpha 0 when the copy was made.
                        whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                        whiteLayer.clearAnimation();
                        imageview.clearAnimation();
                        btn1.setAlpha(1.0f);
                        viewContainer.removeView(whiteLayer);
                        viewContainer.removeView(imageview);
                        _noRedistribute = true;

                        String message = getString(R.string.demo_invalid_move);
                        int predictedVal = btn1.getIntName() + btn2.getIntName();
                        int x = btn1.getIntName();
                        int y = btn2.getIntName();
                        String operator = "+";
                        if(direction == 4){
                            x = btn2.getIntName();
                            y = btn1.getIntName();
                            predictedVal = x - y;
                            operator = "-";
                        }

                        message = String.format(Locale.US, "%d%s%d=%d", x, operator, y, predictedVal);
                        if(predictedVal == 0) {
                            message = String.format(Locale.US, "%d%s%d= %d", x, operator, y, predictedVal);
                        }
                        message = getString(R.string.demo_invalid_sum);
                        dispatchAfterDelay(0.1f, new Runnable() {
                            @Override
                            public void run() {
                                findEmptyNests();
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                posAnim2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //Disable HW layer
                whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });

        animSetSwap.start();
        return;
    }

    /**
     * Special case for jail-break: moves the jail and key chips into the view container and animates them.
     * @param data HashMap having information about the cards swapped
     * @param specialMove the special move code
     */
    private void makingMoveForPrison(HashMap data, int specialMove) {
        Planet btn1 = (Planet)data.get("btn1");
        Planet btn2 = (Planet)data.get("btn2");
        int direction = (int)data.get("direction");
        final Planet jailChip;
        final Planet keyChip;
        // The chip whose specialType(false) is "Jail" is taken as the jail; otherwise btn2 is the
        // jail and btn1 the key.
        if(btn1.specialType(false).equals("Jail")) {
            jailChip = btn1;
            keyChip = btn2;
        }
        else {
            jailChip = btn2;
            keyChip = btn1;
        }

        PlanetNestView jailView = jailChip.superview();
        PlanetNestView keyView = keyChip.superview();
        HashMap dict2 = new HashMap();
        dict2.put("btn1", btn1);
        dict2.put("btn2", btn2);
        dict2.put("jailChip", jailChip);
        dict2.put("keyChip", keyChip);
        dict2.put("jailView", jailView);
        dict2.put("keyView", keyView);
        dict2.put("specialMove", specialMove);
        dict2.put("direction", direction);


        // A view can have only one parent, so each chip leaves its nest before being added to
        // viewContainer.
        jailChip.removeFromSuperView();
        keyChip.removeFromSuperView();

        int[] loc2 = CommonUtility.relativeLocation(jailView, viewContainer);
        FrameLayout.LayoutParams params_cur = (FrameLayout.LayoutParams) jailChip.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(params_cur.width, params_cur.height, 0);
        params.topMargin = loc2[1];
        params.leftMargin = loc2[0];
        params.gravity = -1;
        viewContainer.addView(jailChip);

        loc2 = CommonUtility.relativeLocation(keyView, viewContainer);
        params_cur = (FrameLayout.LayoutParams) jailChip.getLayoutParams();
        params = new FrameLayout.LayoutParams(params_cur.width, params_cur.height, 0);
        params.topMargin = loc2[1];
        params.leftMargin = loc2[0];
        params.gravity = -1;
        viewContainer.addView(keyChip);

        makeJailMove(dict2);
    }

    /**
     * A helper method to animate two chips and make them vanish to open the jail.
     * @param data HashMap containing information about the two cards involved in the animation
     */


    private void makeJailMove(final HashMap data) {
        final Planet jailChip = (Planet)data.get("jailChip");
        final PlanetNestView jailView = (PlanetNestView) data.get("jailView");
        final Planet btn1 = (Planet)data.get("btn1");
        final PlanetNestView keyView = (PlanetNestView) data.get("keyView");
        final int direction = (int)data.get("direction");


        final Planet keyChip = (Planet)data.get("keyChip");
        MyApplication.getInstance().getSoundManager().playSound(R.raw.freefromjail);

        ArrayList<PlanetNestView> views = new ArrayList(Arrays.asList(jailView, keyView));
        // Both chips head for the centre of the two nests. With a centre of (150,200) and the jail
        // chip at (100,200), dx1 is 50 and dy1 is 0.
        double[] center = CommonUtility.centerOfNests(views, this.viewContainer);
        int[] loc1 = CommonUtility.relativeLocation(jailChip, viewContainer);
        int[] loc2 = CommonUtility.relativeLocation(keyChip, viewContainer);
        int dx1 = (int)center[0] - loc1[0];
        int dy1 = (int)center[1] - loc1[1];
        int dx2 = (int)center[0] - loc2[0];
        int dy2 = (int)center[1] - loc2[1];

        ObjectAnimator posAnim1 = ObjectAnimator.ofPropertyValuesHolder(jailChip,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, dy1),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dx1));

        ObjectAnimator posAnim2 = ObjectAnimator.ofPropertyValuesHolder(keyChip,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, dy2),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dx2));




        posAnim1.setDuration(1*160);
        posAnim2.setDuration(1*160);


        AnimatorSet animSetSwap = new AnimatorSet();

        animSetSwap.play(posAnim1).with(posAnim2);
        animSetSwap.setDuration(1 * 160);

        animSetSwap.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both chips are hidden rather than removed, and the move is counted before the
                // prison opens toward the story tagged ")".
                jailChip.setVisibility(View.INVISIBLE);
                keyChip.setVisibility(View.INVISIBLE);

                accountForMove(direction, false);

                int[] loc = CommonUtility.relativeLocation(getStoryForTag(")"), viewContainer);
                jailView.openPrison(ColorGameActivity.this, keyView, loc,new PlanetNestView.CompletionHandler() {
                    @Override
                    public void execute(Object... args) {
                        // Any planet the nests still hold is removed before the ")" story is
                        // updated and empty nests are refilled.
                        if(jailView.getPlanet() != null)
                            jailView.getPlanet().removeFromSuperView();

                        if(keyView.getPlanet() != null)
                            keyView.getPlanet().removeFromSuperView();

                        updateStories(")");
                        dispatchAfterDelay(0.2f, new Runnable() {
                            @Override
                            public void run() {
                                findEmptyNests();
                            }
                        });
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animSetSwap.start();
    }

    /**
     * A method for helper to ask the user to enable swaps in the game in the event user runs out of swaps
     */
    private void confirmEnableSwaps() {
        // Set before the dialog so further attempts while it is up fall through instead of
        // stacking dialogs. Declining leaves the flag set.
        _promptedSwap = true;
        final int powerCode = CommonUtility.powerCode("swaps");
        String message = "You have run out of swaps! Would you like more swaps?";
        String title = "Out of Swaps";
        String busterName = CommonUtility.boosterName(powerCode);
        DialogHelper.displayConfirmationWithTitle(title, message, this, "No", "Yes", new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                // The hint timer and time bombs are paused before the purchase flow starts.
                stopHintTimer();
                pauseTimeBombs();
                goOnPurchase("swaps");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A helper method to ask the user to enable moves in the game in the event user runs out of moves.
     */
    private void confirmEnableMoves() {
        // Set before the dialog; declining leaves it set, so moves are not offered again.
        _promptedMove = true;
        final int powerCode = CommonUtility.powerCode("moves");
        String message = "You have run out of moves! Would you like more moves?";
        String title = "Out of Moves";
        String busterName = CommonUtility.boosterName(powerCode);

        DialogHelper.displayConfirmationWithTitle(title, message, this, "No", "Yes", new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                stopHintTimer();
                pauseTimeBombs();
                goOnPurchase("moves");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Cancels the invalid-move animation and clears the current message.
     * @param message the invalid-move message (not used)
     */
    private void setInvalidMessage(String message) {
        cancelInvalidAnim();
        clearMessage();
    }

    /**
     * A helper method to swap the chips in the two nests
     * @param chip1 the first planet being swapped
     * @param chip2 the second planet being swapped
     * @param mtype type of the move
     * @param direction direction of the swap
     * @param reveal when false, a glow is added behind the non-Beer chips
     */
    private void prepareSwap(Planet chip1, Planet chip2, int mtype, int direction, boolean reveal) {
        final PlanetNestView view1 = chip1.superview();
        final PlanetNestView view2 = chip2.superview();
        int[] loc1 = CommonUtility.relativeLocation(chip1, viewContainer);
        int[] loc2 = CommonUtility.relativeLocation(chip2, viewContainer);

        View dummyLayer1;
        // Only a named chip with no special type is drawn as text; special chips use their special
        // image.
        if(!chip2.getName().isEmpty() && chip2.specialType(false).equals("")) {
            dummyLayer1 = CommonUtility.createTextView(this, chip2, chip2.getName());
        }
        else {
            dummyLayer1 = CommonUtility.createImageView(this, chip2, CommonUtility.getSpecialImage(chip2.specialType(false)));
        }

        // Assumes the created view already carries FrameLayout.LayoutParams; the cast fails
        // otherwise.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dummyLayer1.getLayoutParams();
        params.leftMargin = loc2[0];
        params.topMargin = loc2[1];
        dummyLayer1.setLayoutParams(params);


        View dummyLayer2;
        if(!chip1.getName().isEmpty() && chip1.specialType(false).equals("")) {
            dummyLayer2 = CommonUtility.createTextView(this, chip1, chip1.getName());
        }
        else {
            dummyLayer2 = CommonUtility.createImageView(this, chip1, CommonUtility.getSpecialImage(chip1.specialType(false)));
        }
        params = (FrameLayout.LayoutParams) dummyLayer2.getLayoutParams();
        params.leftMargin = loc1[0];
        params.topMargin = loc1[1];
        dummyLayer2.setLayoutParams(params);

        // Both real chips are hidden while their copies animate.
        chip1.setAlpha(0);
        chip2.setAlpha(0);
        // Beer chips never get a glow. Glows are added before the copies, so the copies draw above
        // them.
        if(!reveal) {
            if(!chip1.specialType(false).equals("Beer")) {
                ImageView whiteCircle1 = CommonUtility.createImageView(this, dummyLayer2, "backglow");
                whiteCircle1.setTag("whiteCircle");
                viewContainer.addView(whiteCircle1);
            }

            if(!chip2.specialType(false).equals("Beer")) {
                ImageView whiteCircle2 = CommonUtility.createImageView(this, dummyLayer1, "backglow");
                whiteCircle2.setTag("whiteCircle");
                viewContainer.addView(whiteCircle2);
            }
        }


        viewContainer.addView(dummyLayer1);
        viewContainer.addView(dummyLayer2);


        final HashMap dict = new HashMap();
        dict.put("btn1", chip1);
        dict.put("btn2", chip2);
        dict.put("firstView", view1);
        dict.put("secondView", view2);


        dict.put("btn1", chip1);
        // The keys cross over: "dummyLayer1" holds chip1's copy (dummyLayer2) and "dummyLayer2"
        // holds chip2's copy, so swapMeOver receives each copy under the key matching its own
        // chip.
        dict.put("dummyLayer1", dummyLayer2);
        dict.put("dummyLayer2", dummyLayer1);
        dict.put("direction", direction);
        dict.put("mtype", mtype);

        dict.put("rev", reveal);

        dispatchAfterDelay(0.1, new Runnable() {
            @Override
            public void run() {
                swapMeOver(dict);
            }
        });
    }

	private void swapMeOver(final HashMap dict) { 
		final Planet btn1=(Planet) dict.get("btn1");
		final Planet btn2=(Planet) dict.get("btn2");
		final PlanetNestView firstView=(PlanetNestView) dict.get("firstView");
		final PlanetNestView secondView=(PlanetNestView) dict.get("secondView");
		final View dummyLayer1=(View) dict.get("dummyLayer1");
		final View dummyLayer2=(View) dict.get("dummyLayer2");
		final Integer direction=(Integer) dict.get("direction");
		final int mtype=(Integer) dict.get("mtype");
		final boolean rev=(Boolean) dict.get("rev"); 
		// Glows tagged "whiteCircle" by slideMeOver. Only the first two are faded and removed.
		final List whiteLayers=CommonUtility.viewWithTags(allSubViews(viewContainer),"whiteCircle");
		ImageView wl1=null,wl2=null;
		if (whiteLayers.size()>0) wl1=(ImageView) whiteLayers.get(0); 
		if(whiteLayers.size()>1) wl2=(ImageView) whiteLayers.get(1);
		
		ArrayList<ObjectAnimator> df=new ArrayList<ObjectAnimator>();
		// r3 and r4 repeat r2 and r1, so dx2 = -dx1: with the first nest at (100,200) and the
		// second at (160,200), dummyLayer1 moves +60 and dummyLayer2 moves -60, crossing over.
		int[] r1=firstView.getTopCorner(); 
		int[] r2=secondView.getTopCorner();
		int[] r3=secondView.getTopCorner(); 
		int[] r4=firstView.getTopCorner();
		int dx1=r2[0]-r1[0];
		int dy1=r2[1]-r1[1]; 
		df.add(ObjectAnimator.ofPropertyValuesHolder(dummyLayer1,PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dx1),PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, dy1)));
		int dx2=r4[0]-r3[0]; 
		int dy2=r4[1]-r3[1];
		ObjectAnimator a2=ObjectAnimator.ofPropertyValuesHolder(dummyLayer2,PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dx2),PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, dy2));
		a2.setStartDelay(10);
		df.add(a2);
		if(wl1!=null)
		{
			ObjectAnimator a3=ObjectAnimator.ofPropertyValuesHolder(wl1,
					PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f),
					PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f),
					PropertyValuesHolder.ofFloat(View.ALPHA, 0f)
					);
			a3.setStartDelay(10);
			df.add(a3);	
		}
		if(wl2!=null)
		{
			ObjectAnimator a4=ObjectAnimator.ofPropertyValuesHolder(wl2,
					PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f),
					PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f),
					PropertyValuesHolder.ofFloat(View.ALPHA, 0f)
					);
			a4.setStartDelay(10);
			df.add(a4);	
			
		}
		
		 MyApplication.getInstance().getSoundManager().playSound(R.raw.swap); 
		final AnimatorSet set=new AnimatorSet();
		// One 160 ms duration covers the crossing and the glow fade together.
		set.setDuration(160); 
		set.playTogether((ObjectAnimator[]) df.toArray(new ObjectAnimator[df.size()]));
		 
		
		set.addListener(new Animator.AnimatorListener(){ 
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) { 
				dummyLayer1.clearAnimation();
				dummyLayer2.clearAnimation(); 
				if(whiteLayers.size()>0)
				{
					((View)whiteLayers.get(0)).clearAnimation();
					viewContainer.removeView((View)whiteLayers.get(0));
				}
				if(whiteLayers.size()>1)
				{
					((View)whiteLayers.get(1)).clearAnimation();
					viewContainer.removeView((View)whiteLayers.get(1));
				}
				// Both planets share one centred params object of buttonWidth by buttonHeight
				// before they change nests.
				FrameLayout.LayoutParams lf=new FrameLayout.LayoutParams(buttonWidth, buttonHeight,Gravity.CENTER); 
				// Both planets leave their parents before either is re-added, because Android
				// rejects adding a view that still has a parent.
				btn2.removeFromSuperView();
				btn1.removeFromSuperView();
				btn2.setLayoutParams(lf);
				btn1.setLayoutParams(lf);
				
				
				firstView.addPlanet(btn2);
				secondView.addPlanet(btn1);
				btn1.setAlpha(1);
				btn2.setAlpha(1);
				
				viewContainer.removeView(dummyLayer1);
				viewContainer.removeView(dummyLayer2); 
				// With direction below 4 and no swaps left (_swapCount below 1), the swap is
				// undone. _swapCount and _targetMove are unboxed here and must be non-null.
				boolean reversed=direction<4&&_swapCount<1;
				if(direction>3&&_targetMove>0)
				{
					
				}
				if (direction<4&&_swapCount>0)
					if (reverseSwap(btn1, btn2))reversed=true;
				// A negative mtype or a reversed swap skips move accounting and match handling and
				// sends the planets back instead.
				if(mtype>=0&&!reversed){  
					if (!rev){
						MyApplication.getInstance().getSoundManager().playSound(R.raw.swap);
					}
					else
					{
						MyApplication.getInstance().getSoundManager().playSound(R.raw.wrong_move);
					}
					accountForMove(direction, rev);
					int ringSwap=isRingSwap(dict);
					if (ringSwap>0)
					{
						// 1 is a diamond swap, 2 a ruby swap, any other positive value a ring
						// swap. Pair swaps are checked only when there is no ring swap.
						if (ringSwap==1) 
							makeDiamondSwap(dict);
						else if(ringSwap==2)
							makeRubySwap(dict);
						else
							makeRingSwap(dict);
					}else {
						int pairSwap=isPairSwap(dict);
						if (pairSwap>0)
							makePairSwap(dict);
						else
							dispatchAfterDelay(00, new Runnable() { 
								@Override
								public void run() { 
									handleMatches(false);
								}
							});
						  
					}
				}
				else{
					// swap the planets back to where they came from
					int xdirection=4;
					if (direction==4) xdirection=8; 
					final int finalddirection=xdirection;
					dispatchAfterDelay(00, new Runnable() {
						@Override
						public void run() {
							// The arguments are btn2 then btn1, the reverse of this swap.
							// Direction 4 returns as 8 and every other direction returns as 4.
							prepareSwap(btn2, btn1, 0, finalddirection, true);
						}
					});
					 
				}
				
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
		});
		set.start();
	}

	/**
	 * True means the swap is undone: two planets with the same name (not " " or "Z") where neither
	 * special type ends in "ring", or two planets whose special types both end in "Beer".
	 */
	private boolean reverseSwap(Planet btn1,Planet btn2)
	{
		 
		if (!btn1.getName().equals(" ")&&!btn1.getName().equals("Z") && btn1.getName().equals(btn2.getName())) {
			
			if (!btn1.specialType(false).endsWith("ring")&&!btn2.specialType(false).endsWith("ring")) {
				return true;
			}
		}
		if (btn1.specialType(false).endsWith("Beer")&&btn2.specialType(false).endsWith("Beer"))
		{
			return true;
		}
		return false;
	}

	private void slideMeOver(final HashMap dict)
	{
		final Planet btn1	=(Planet) dict.get("btn1");
		final Planet btn2	=(Planet) dict.get("btn2");
		final PlanetNestView secondView =(PlanetNestView) dict.get("secondView"); 
		final PlanetNestView firstView=(PlanetNestView) dict.get("firstView");
		final int direction=(Integer) dict.get("direction");
		final int ringType=isRingMove(dict);
		final int[] firstMargins=CommonUtility.relativeLocation(firstView, viewContainer);
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) firstView.getLayoutParams();
		params.leftMargin = firstMargins[0];
		params.topMargin = firstMargins[1];
		firstView.removeView(btn1); 
		final ImageView myWhiteLayer=CommonUtility.createImageView(this, btn1, "backglow");
		myWhiteLayer.setTag("whiteCircle");
		// The glow is added before btn1 so it draws beneath the planet. Its tag lets swapMeOver
		// find and fade it.
		viewContainer.addView(myWhiteLayer, params);
		viewContainer.addView(btn1, params);
		 
		final int[] marr=CommonUtility.relativeLocation(firstView, viewContainer);
		final int[] marr2=CommonUtility.relativeLocation(secondView, viewContainer);
		final int x=marr2[0]-marr[0]; 
		final int y=marr2[1]-marr[1];
		AnimatorSet set=new AnimatorSet();
		ObjectAnimator slideAnimator=ObjectAnimator.ofPropertyValuesHolder(btn1,PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y),
				PropertyValuesHolder.ofFloat(View.ALPHA,0.2f));
		ObjectAnimator glowAnimator=ObjectAnimator.ofPropertyValuesHolder(myWhiteLayer,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f),
				PropertyValuesHolder.ofFloat(View.ALPHA, 0f)
				);
		// The glow shrinks and fades only after the planet's 140 ms slide, about 280 ms in total.
		// The interpolator applies to both.
		AnimatorSet.Builder xb=set.play(slideAnimator.setDuration(140));
		xb.before(glowAnimator.setDuration(140));
		set.setInterpolator(new AnticipateOvershootInterpolator());
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				myWhiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				 
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			// End and cancel run the same steps, so the move is counted and the reveal starts even
			// when the slide is cancelled.
			@Override
			public void onAnimationEnd(Animator animation) {
				myWhiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
				 
				myWhiteLayer.clearAnimation();
				btn1.clearAnimation();
				CommonUtility.removeFromSuperView(myWhiteLayer);
				CommonUtility.removeFromSuperView(btn1);
				btn1.removeFromSuperView();
				btn1.setAlpha(0);
				accountForMove(direction, false);
				MyApplication.getInstance().getSoundManager().playSound(R.raw.move);
				if(ringType>0)
				{
					// Stored so nowReveal can pass it to revealNewNumber as the ring tag.
					dict.put("ringType", ringType);
				}
				
				try {
					showMagicReveal(dict);				 
				} catch (Exception e)
				{
				}
				 
				  
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				myWhiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
				 
				myWhiteLayer.clearAnimation();
				btn1.clearAnimation();
				CommonUtility.removeFromSuperView(myWhiteLayer);
				CommonUtility.removeFromSuperView(btn1);
				btn1.removeFromSuperView();
				btn1.setAlpha(0);
				accountForMove(direction, false);
				MyApplication.getInstance().getSoundManager().playSound(R.raw.move);
				if(ringType>0)
				{
					dict.put("ringType", ringType);
				}
				
				try {
					showMagicReveal(dict);				 
				} catch (Exception e)
				{
				}
				
			}
		});
		set.start();
		
		
		 
	}

	/**
	 * Neither planet is Key or Tony: both names must parse as integers. Direction 8 sums them, any
	 * other direction subtracts. With n1=3 and n2=5, direction 8 gives "8" and others give "2".
	 * With n1=5 and n2=3 the result is "-2".
	 */
	private String newPlanetsValue(HashMap dic)
	{   
		Planet btn1=(Planet) dic.get("btn1");
		Planet btn2=(Planet) dic.get("btn2");int number;
		// This key holds the move direction, despite the variable name.
		int mtype=(Integer) dic.get("direction");
		String rname;
		if(!btn1.specialType(true).equals("Key")&&!btn2.specialType(true).equals("Key"))
		if(!btn1.specialType(true).equals("Tony")&&!btn2.specialType(true).equals("Tony")) {
			int n1=Integer.parseInt(btn1.getName());
			int n2=Integer.parseInt(btn2.getName());
			if (mtype==8) 			 number=n1+n2;
			else number =n2-n1; 
		}  
		
		else 
		{
			rname = randomTileName();
			number=Integer.parseInt(rname) ;
		}
		else  {
			rname = randomTileName();
			number=Integer.parseInt(rname);
		}
		// Locale.US keeps the digits ASCII so the string parses back as an integer.
		return  String.format(Locale.US,"%d", number);
	} 

	private void showNewnumber(final HashMap dict, final ImageView whiteGlow){
		Planet dummyLayer=(Planet) dict.get("btn2");
		PlanetNestView palnetsbox=dummyLayer.superview();
		// The glow starts almost transparent and grows to full scale and opacity over 200 ms
		// before the number appears.
		whiteGlow.setAlpha(0.1f);
		whiteGlow.bringToFront();
		ObjectAnimator glowAnimator=ObjectAnimator.ofPropertyValuesHolder(whiteGlow,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f),
				PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
				);
		glowAnimator.setDuration(200);glowAnimator.setStartDelay(10);
		AnimatorSet set=new AnimatorSet();
		set.play(glowAnimator);
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				whiteGlow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				 
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				whiteGlow.setLayerType(View.LAYER_TYPE_NONE, null);
				 
				whiteGlow.clearAnimation();
				whiteGlow.bringToFront();
				
				try {
					nowReveal(dict, whiteGlow);				
				} catch (Exception e) {
					e.printStackTrace();
				}
				
								
			}
			// On cancel the glow never reaches nowReveal, so no new number is revealed.
			@Override
			public void onAnimationCancel(Animator animation) {
				whiteGlow.setLayerType(View.LAYER_TYPE_NONE, null);
				 
				
			}
		});
		set.start();
	
	}

	private void nowReveal(final HashMap dict,final ImageView whiteGlow){
		 final Planet btn2=(Planet) dict.get("btn2");
		
		PlanetNestView palnetsbox=btn2.superview();
		String newValue=newPlanetsValue(dict);
		int direction=0;
		if (dict.containsKey("direction")) {
			Integer carr=(Integer) dict.get("direction");
			  
			 direction = (int) carr;
		}
		// Without a stored ring type the tag is the empty string.
		String ringTag="";
		if(dict.containsKey("ringType"))
		{
			ringTag=((Integer)dict.get("ringType")).toString();
		}  
		btn2.revealNewNumber(newValue,ringTag);
		// btn2 stays hidden while a text copy of the new value is revealed in its nest. The
		// completion makes it visible again.
		btn2.setAlpha(0);
		
		 TextView duminumber = CommonUtility.createTextView(this,btn2, newValue);
		 palnetsbox.addView(duminumber);
		whiteGlow.bringToFront();
		revealBackSlowly(palnetsbox,duminumber,whiteGlow , new CompletionHandler() {
			
			@Override
			public void execute(Object... args) {
			
				_revealInProcess=false;
				btn2.setAlpha(1.0f);
		
				// Only direction 4 checks for matches after the reveal. Other directions, or no
				// direction, end the animation chain at once.
				if(!dict.containsKey("direction")||((Integer) dict.get("direction"))!=4){
					_stillAnimating=false;
					// The shared dict is emptied here, so nothing may read its entries after the
					// chain ends.
					dict.clear();
					
					dispatchAfterDelay(00, new Runnable() {
						@Override
						public void run() {
							findEmptyNests();							
						}
					});	
				}
				else {
				boolean endAnimations=handleMatches(true);
				if(!endAnimations)
				{
					_stillAnimating=false;
					dict.clear();
					dispatchAfterDelay(00, new Runnable() {
						@Override
						public void run() {
							findEmptyNests();							
						}
					});	
				}
				}
				
			}

			
		});
	
	} 

	private void breakAndThenFind(final HashMap dict) {
		// With blast planets present, this only sets animation state 1 and skips match handling.
		if(dict.containsKey("blastPlanets"))
		{
			List planetsTobeBroke=(List) dict.get("blastPlanets");
			setMyAnimationInAction(1);
			return;
		}
		
		boolean breakedPlanets=handleMatches(false);
		// Nothing broke, so the animation chain ends and empty nests are looked for.
		if (!breakedPlanets)
		{	
			_stillAnimating=false;
			dispatchAfterDelay(00, new Runnable() {
				@Override
				public void run() {
					findEmptyNests();							
				}
			});	
		}
		 
	}

	 /**
	  * Nests of type "1" set the line. If the first two share a row, the whole row is taken,
	  * otherwise the column. One such nest gives its column, none gives column 0.
	  */
	 private List containingRowCol(final List planeNests)
	    {
	    	List myPlanets=Utils.filter(planeNests, new Predicate<View>() {

				@Override
				public boolean apply(View planeNest) {
					PlanetNestView planetView=(PlanetNestView) planeNest;
					if(planetView.myType.equals("1")) return true;
					return false;
				}
			});
	    	boolean col = true;
	    	int commxy=0;  
	    	if (myPlanets.size()>1&&((PlanetNestView)myPlanets.get(0)).row==((PlanetNestView)myPlanets.get(1)).row)
			col=false; 
	    	if (myPlanets.size()>0) {
	    		commxy=((PlanetNestView)myPlanets.get(0)).col; 
	    		if (!col)
	    			commxy=((PlanetNestView)myPlanets.get(0)).row;
	    	}
	    	if(col)
			return this.getButtonColView(commxy , null);
			  return this.getButtonRowView(commxy , null);
	    	
	    	
	    }

	   private List getButtonColView(final int colIndex , List planets)
		{
			List myPlanets=planets;
			// A null list means every subview of the container. A given list is copied before
			// filtering.
			if(myPlanets==null)
			myPlanets=allSubViews(viewContainer);
			else {
				myPlanets=new ArrayList(planets);
			}
			List  myCols;
			myCols = Utils.filter(myPlanets, new Predicate<View>() {
				@Override
				public boolean apply(View view) {
					if(view instanceof PlanetNestView)
					{
						PlanetNestView pm=(PlanetNestView) view;
						// Nests of type "0" never count as part of a column or row.
						if (!pm.myType.equals("0")&&pm.col==colIndex)
							return true;
						
					}
					return false;
				}
			});
			 myCols=sort(myCols);
			return myCols;
			
		}

	    private List findDiagnolPlanets(final List planeNests) {
			List mydiagnolPlanets= new ArrayList(); 
			for (Object object : planeNests) {
				PlanetNestView planetView=(PlanetNestView) object;
				int row=planetView.row;int col=planetView.col;
				// Nests on either diagonal through (row, col) match. For (2,3), sum 5 covers (1,4)
				// and (4,1), and difference -1 covers (0,1) and (3,4).
				final int msum=row+col;final int mdif= row-col;
				List diagnoalplanets=Utils.filter(allSubViews(viewContainer), new Predicate<View>() {
					@Override
					public boolean apply(View object) { 
						if(object instanceof PlanetNestView)
						{
							PlanetNestView pm=(PlanetNestView) object;
							if( (!pm.myType.equals("0"))&&((pm.row+pm.col==msum)||pm.row-pm.col==mdif) )
							{  
								return true;
							} 	
						}
						
						
						return false;
					}
				});
				mydiagnolPlanets.addAll(diagnoalplanets);
			} 
			// drop duplicates shared by several diagonals
			mydiagnolPlanets=new ArrayList(new HashSet(mydiagnolPlanets)); 
			return mydiagnolPlanets;
			
		}

	    private List getButtonRowView(final int rowIndex , List planets){
	    	List myPlanets=planets;
			if(myPlanets==null) 
				myPlanets=allSubViews(viewContainer);
			else {
				myPlanets=new ArrayList(planets);
			}
			List  myRows;
			myRows = Utils.filter(myPlanets, new Predicate<View>() {

				@Override
				public boolean apply(View view) {
					PlanetNestView pv=null;
					if (view instanceof PlanetNestView) 
						pv=(PlanetNestView) view;else return false;
					if (!pv.myType.equals("0")&&pv.row==rowIndex)
						return true;
					return false;
				}
			});
			 myRows=sort(myRows);
			return myRows;
		} 

		 private void breakTheChips(int breakType, List breakedPlanets, int extraMoveType,List matchSpecialMoves,List alignedBatch)
			{  
				List breakPlanets=breakedPlanets;
				 
				switch (breakType) {
				case 1://horizontal or vertical break
					
					breakPlanets=containingRowCol(breakedPlanets);
					break;
				case 2://cube break
					breakPlanets=findSurroundingPlanets(breakedPlanets);
					// A cube break always plays the surrounding explosion, whatever move type was
					// passed in.
					extraMoveType=4;
					break;
				case 3://diagnol break
					breakPlanets=findDiagnolPlanets(breakedPlanets);
					break;
				default:
					
					break;
				}
				
				try {
					// If this throws, the unprepared area from the switch above is exploded as is.
					breakPlanets=prepareBeforBreaking(breakPlanets, extraMoveType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (extraMoveType) {
				// Types 10 and 1 share the fire explosion. The type is passed along so it can tell
				// them apart.
				case 10:
				case 1: 
					xplosionFireAnimation(breakPlanets,extraMoveType,matchSpecialMoves,alignedBatch);
					break;
				case 2:
					xplosionRubyAnimation(breakPlanets,matchSpecialMoves,alignedBatch);
					break;
				case 3:
					xplosionDiamondAnimationAlign(breakPlanets,extraMoveType,matchSpecialMoves,alignedBatch);
					
					break;
				case 4:
					xplosionSurroundingAnimation(breakPlanets,alignedBatch);
					break;
				case 5:   
					xplosionByRocket(breakPlanets,true);
					
					break;
				case 6: 
					xplosionByRocket(breakPlanets,false);
						
					break;
					
				default: 
					try {
						simpleXplosionAnimation(breakPlanets,0,alignedBatch);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			} 

	    /**
	     * Time bombs are the nests whose tag value is "/".
	     */
	    private List timeBombs(List planetNests) {
	    	return  Utils.filter(planetNests, new Predicate<View>() {

				@Override
				public boolean apply(View planetNest) { 
					if(planetNest instanceof PlanetNestView)
					{
						PlanetNestView palnetNest=(PlanetNestView) planetNest;
						if (palnetNest.getTagsValue().equals("/")) return true;
					}
					return false;
				}
			});
		}

    /**
     * Runs the fire-ring explosion. Fire rings in ringCA send a blast along a row or column. Rings
     * after the first alternate between row and column. When the last ring's animation completes,
     * stones are broken, ice is crushed and cleanup runs. Falls back to simpleXplosionAnimation
     * when ringCA holds no fire ring or rings is empty.
     */
    private void xplosionFireAnimation(List ringCA, int ringMode, List rings, List nextCA) {
		AssetManager.getInstance().getSpritesCGFromDictionary("fireball_", 3);
		AssetManager.getInstance().getSpritesCGFromDictionary("firecommet_", 4);
		AssetManager.getInstance().getSpritesCGFromDictionary("frblast_", 7);
		
		// Matches nests whose planet special type ends in "Firering". It excludes frozen nests and
		// planets named "?".
		Predicate<View> firePredicate = new Predicate<View>() {			
			@Override
			public boolean apply(View input) {
				if (input instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) input;
					Planet planetType = nest.getPlanet(); 
					
					if (planetType.specialType(false).endsWith("Firering")) {
						if (nest.specialType(true).equals("Frozen")) {
							return false;
						}
							
						if (!planetType.getName().equals("?")) {
							return true;
						}
					}
				}
				return false;
			}
		};
		
		shredEasyNet(nextCA, 0);
		
		List fireCAs = Utils.filter(ringCA, firePredicate);
		// targetCA gathers every nest touched by any ring. The last callback hands it to
		// NowBreakStones and crushIce. restTargets is the working copy that gets filtered.
		List targetCA = new ArrayList<PlanetNestView>(ringCA);
		List<View>	restTargets = new ArrayList<View>(ringCA);
		
		// Stone and frozen nests are removed from the targets before destroyInPath runs on them.
		List exculdedList = excludeStoneBreaking(restTargets);
		
		restTargets.removeAll(exculdedList);
		
		exculdedList = excludeFrozenBreaking(restTargets);
		restTargets.removeAll(exculdedList);
		
		shredEasyNet(restTargets, 0);

		int i=0;
		
		
		List xplosionCA = destroyInPath(restTargets);
		
		List addChain = addAdjacentStones(nextCA, false);
		List temp =  new ArrayList<View>(xplosionCA);
		
		if (fireCAs.size() == 0) {
			simpleXplosionAnimation(temp, 0, nextCA);
			return;
		}
		
		if (rings.size() == 0) {
			simpleXplosionAnimation(temp, 0, nextCA);
			return;
		}

		// After sorting, rings.get(0) decides the starting mode and dimension.
		temp = sort(temp);
		rings = sort(rings);
		
		// ============ first, get the dimension of ring ===========
		boolean[] adjustMode = new boolean[1];
		adjustMode[0] = true;
		
		int[] dimensionIndex = new int[1];
		giveMyDimension((PlanetNestView) rings.get(0), temp, adjustMode, dimensionIndex);
		
		List extraCA = null;
		Predicate<View> ringPredicate = null;
		
		extraCA = new ArrayList<PlanetNestView>();
		Integer totalRingChain = Integer.valueOf(rings.size());

		// Final copies for the callbacks. nextCA is reassigned inside the loop, so finalNestCA
		// keeps the list passed in.
		final List finaltargetCA = targetCA;
		final List finalNestCA = nextCA;
		final List finalAddChain = addChain;
		
		for (final Object obj : rings) {
			final PlanetNestView firering = (PlanetNestView) obj;
			List nextTargetChain = new ArrayList<View>(temp);
			
			if (adjustMode[0]) {
				ringPredicate = new Predicate<View>() {			
					@Override
					public boolean apply(View input) {
						if (input instanceof PlanetNestView) {
							PlanetNestView nest = (PlanetNestView)input;
							if (nest.row != dimensionIndex[0]) {
								return true;
							}
						}
						return false;
					}
				};
			} else {
				ringPredicate = new Predicate<View>() {			
					@Override
					public boolean apply(View input) {
						if (input instanceof PlanetNestView) {
							PlanetNestView nest = (PlanetNestView)input;
							if (nest.col != dimensionIndex[0]) {
								return true;
							}
						}
						return false;
					}
				};
			}
			
			// Nests not on this ring's row or column, chosen by adjustMode, go to extraCA and are
			// removed from this ring's chain. The last callback explodes them separately.
			nextCA = Utils.filter(nextTargetChain, ringPredicate);
			extraCA.addAll(nextCA);
			nextTargetChain.removeAll(extraCA);	

			// extraCA is one list shared by every ring, so the last callback sees the off-line
			// nests gathered from all rings.
			final List finalExtraCA = extraCA;

			// From the second ring on, the mode flips on every ring, so rings alternate row and
			// column. The new row or column's nests are then prepared and filtered like the first
			// set.
			if (i > 0) {
				adjustMode[0] = !adjustMode[0]; 
				List butns;
				if (adjustMode[0] == true) {
					butns = getButtonRowView(firering.row, null); 
					targetCA.addAll(butns);
					nextCA = prepareBeforBreaking(butns, 1);
				} else {
					butns = getButtonColView(firering.col, null); 
					targetCA.addAll(butns);
					nextCA = prepareBeforBreaking(butns, 1);
				}
				
				exculdedList = excludeStoneBreaking(nextCA);
				nextCA.removeAll(exculdedList);
				
				exculdedList = excludeFrozenBreaking(nextCA);
				nextCA.removeAll(exculdedList);
				
				shredEasyNet(nextCA, 0);
			
				nextTargetChain = new ArrayList<View>(destroyInPath(nextCA));
			}

			// With exactly two rings, the second ring is taken out of the first ring's chain, so
			// the first pass does not blast it.
			if (totalRingChain == 2 && i == 0) {
				nextTargetChain.remove((PlanetNestView) rings.get(i+1));
			}

			int[] arrDim = new int[1];
			addFireLayers(nextTargetChain, adjustMode[0], firering, arrDim); 
			final int firingRed = i;
			final List allRings = rings;

			List specialCA = isSpecialCASeOfRing(nextTargetChain);
			
			FireAnimations(specialCA, adjustMode[0], firering, arrDim[0], new CompletionHandler() {
				
				@Override
				public void execute(Object... args) {
					// Ring tags must be Integers. The fireball, comet and blast views are found by
					// a two-digit tag, e.g. tag 3 gives "fireball03".
					String fireBallName = String.format("fireball%02d", (Integer) firering.getTag());
					View fireBall = mainView.findViewWithTag(fireBallName);
					mainView.removeView(fireBall);
					
					// Only the callback of the last ring, by loop index, breaks stones and crushes
					// ice. Earlier rings only remove their fireball view.
					if (firingRed == allRings.size() -1) {
						List allList = new ArrayList(finaltargetCA);
						allList.addAll(finalAddChain);
						
						NowBreakStones(allList);
						
						crushIce(finaltargetCA);
						if (finalExtraCA.size() > 0) {
							simpleXplosionAnimation(finalExtraCA, 0, finalNestCA);
						} else {
							decrementAnimationSmooth(finalNestCA);
						}
					}
					
				}
			});
			i++;
		}
    }

	/**
	 * Plays the fireball on one ring. It sends two comets outward in opposite directions along the
	 * ring's row (adjustMode true) or column, and blasts and shrinks each nest in specialCA.
	 * xAction runs after the last nest's shrink ends.
	 */
	private void FireAnimations(List specialCA, final boolean adjustMode, final PlanetNestView firering, final int dim, final CompletionHandler xAction) {
		MyApplication.getInstance().getSoundManager().playSound(R.raw.fireball);
		
		String fireBallName = String.format("fireball%02d", (Integer) firering.getTag());
		final ImageView fireBall = (ImageView) mainView.findViewWithTag(fireBallName);
		List<Bitmap> fireBallAnimation;
		
		fireBallAnimation = AssetManager.getInstance().getSpritesCGFromDictionary("fireball_", 3);
			
		// Row mode uses the fireball frames as loaded. Column mode uses the rotated frames.
		AnimationDrawable frame = CommonUtility.getSpriteDrawble(this, adjustMode ? fireBallAnimation : AssetManager.getInstance().rotateSprite("fireball_", 3, 4), 400);

		fireBall.setAdjustViewBounds(true);
		fireBall.setScaleType(ImageView.ScaleType.FIT_XY);
		
		fireBall.setImageDrawable(frame);
		frame.setVisible(true, false);
		frame.setOneShot(true);
		frame.start();
		
		// 2. commet animation
		String commetLname = String.format("commetL%02d", (Integer) firering.getTag());
		final ImageView fireCommetLEffect = (ImageView) mainView.findViewWithTag(commetLname);;
		fireCommetLEffect.bringToFront();
		
		List<Bitmap> commetsLTargetAnimation = AssetManager.getInstance().getSpritesCGFromDictionary("firecommet_", 4);

		if (!adjustMode) {
			commetsLTargetAnimation = AssetManager.getInstance().rotateSprite("firecommet_", 4, 4);
		}
		
		FrameLayout.LayoutParams lpCommetLParam = (FrameLayout.LayoutParams) fireCommetLEffect.getLayoutParams();
		int layoutW = lpCommetLParam.width;
		int layoutH = lpCommetLParam.height;
		
		int commetTargetX = 0, commetTargetY = 0;
		
		if (adjustMode) {
			// Moves the left comet until its right edge reaches the parent's left edge. Example:
			// leftMargin 300 and width 100 give -400. The column case moves it up past the top in
			// the same way.
			commetTargetX = - lpCommetLParam.leftMargin - layoutW;
			commetTargetY = 0;
		} else {
			commetTargetY = - lpCommetLParam.topMargin - layoutH;
			commetTargetX = 0;
		}

		TranslateAnimation commentsTargetAnimation = new TranslateAnimation(0, commetTargetX, 0, commetTargetY);
		commentsTargetAnimation.setDuration(900);
		commentsTargetAnimation.setFillAfter(true);
		fireCommetLEffect.setAdjustViewBounds(true);
		fireCommetLEffect.setScaleType(ImageView.ScaleType.FIT_XY);
		final AnimationDrawable fireTargetCommetLDrawable = CommonUtility.getSpriteDrawble(this, commetsLTargetAnimation, 400);
		
		fireCommetLEffect.setImageDrawable(fireTargetCommetLDrawable);
		// The sprite plays at once, but the comet only starts moving 400 ms later.
		commentsTargetAnimation.setStartOffset(400);
		fireTargetCommetLDrawable.setVisible(true, false);
		// The comet sprite loops until its view is removed at the end of the translation.
		fireTargetCommetLDrawable.setOneShot(false);
		fireTargetCommetLDrawable.start();						
		fireCommetLEffect.setAnimation(commentsTargetAnimation);
		
		commentsTargetAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				fireCommetLEffect.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mainView.removeView(fireCommetLEffect);
			}
		});		
		
		// =================== r ======================
		String commetRName = String.format("commetR%02d", (Integer) firering.getTag());
		final ImageView fireCommetREffect = (ImageView) mainView.findViewWithTag(commetRName);
		fireCommetREffect.setVisibility(View.VISIBLE);
		fireCommetREffect.bringToFront();
		
		
		FrameLayout.LayoutParams lpCommetRParam = (FrameLayout.LayoutParams) fireCommetREffect.getLayoutParams();
		FrameLayout.LayoutParams lptView = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
		List<Bitmap> commetsTargetAnimation;
		int targetCommetX, targetCommetY;
 		
		if (adjustMode) {
			commetsTargetAnimation = AssetManager.getInstance().rotateSprite("firecommet_", 4, 1);
			// Moves the right comet so its left edge reaches the container's width. The column
			// case moves it down by the container height plus its top margin.
			targetCommetX = lptView.width - lpCommetRParam.leftMargin;
			targetCommetY = 0;
		} else {
			commetsTargetAnimation = AssetManager.getInstance().rotateSprite("firecommet_", 4, 8);
			targetCommetY = lptView.height + lpCommetRParam.topMargin;
			targetCommetX = 0;
		}
		
		TranslateAnimation commentsTargetRAnimation = new TranslateAnimation(0, targetCommetX, 0, targetCommetY);
		commentsTargetRAnimation.setDuration(900);
		commentsTargetRAnimation.setFillAfter(true);
		commentsTargetRAnimation.setStartOffset(400);
		final AnimationDrawable fireTargetCommetRDrawable = CommonUtility.getSpriteDrawble(this, commetsTargetAnimation, 400);
		fireCommetREffect.setAdjustViewBounds(true);
		fireCommetREffect.setScaleType(ImageView.ScaleType.FIT_XY);
		
		fireCommetREffect.setImageDrawable(fireTargetCommetRDrawable);
		fireTargetCommetRDrawable.setVisible(true, false);
		fireTargetCommetRDrawable.setOneShot(false);		
		fireTargetCommetRDrawable.start();						
		fireCommetREffect.setAnimation(commentsTargetRAnimation);
		
		commentsTargetRAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				fireCommetREffect.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mainView.removeView(fireCommetREffect);
			}
		});
		
		// The fireball view is removed when its one-shot sprite finishes.
		frame.setCallback(new AnimationDrawableCallback(frame, fireBall) {			
			@Override
			public void onAnimationCompleted() {
				frame.stop();
				mainView.removeView(fireBall);
			}

			@Override
			public void onAnimationAdvanced(int current, int numberOfFrames) {
			}
		});
		
		// animate specialCA, delaying each blast by its distance from the ring
		int total = 0;
		int index = 0;
		long blastDuration = 400;			
		
		// Staggers each blast by its distance from the ring position dim, scaled to 0..300 ms by
		// integer division. total is never less than dim. Example: tileWidth 8 and dim 2 give
		// total 6. Entry 0 gets 300*2/6 = 100 ms, and entry 2 gets 0 ms.
		total = Math.abs(tileWidth - dim);
		if (total < dim) {
			total = dim; 
		}
		
		for (int i=0; i<specialCA.size(); i++) {
			index = Math.abs(dim - i);
			index = 300 * index / total;
			final PlanetNestView normalNest = (PlanetNestView) specialCA.get(i); 
			// specialCA may hold nulls. Those positions still count toward i and therefore toward
			// the delay.
			if (normalNest == null) continue;
			
			// The planet starts shrinking at 400 + index ms, 50 ms after its blast sprite begins
			// growing at 350 + index.
			final long duration	= blastDuration + index;
			
			String blastName = String.format("xplodeFire%02d", (Integer) firering.getTag());
			final ImageView frblast = (ImageView) normalNest.findViewWithTag(blastName);
			List<Bitmap> blastAnimation = AssetManager.getInstance().getSpritesCGFromDictionary("frblast_", 7);
			final AnimationDrawable blastFrame = CommonUtility.getSpriteDrawble(this, blastAnimation, 400);
			frblast.setAdjustViewBounds(true);
			frblast.setScaleType(ImageView.ScaleType.FIT_XY);
			
			frblast.setImageDrawable(blastFrame);
			
			ScaleAnimation blastAniation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			
			blastAniation.setDuration(500);
			blastAniation.setFillAfter(false);
			blastAniation.setStartOffset(350 + index);
			
			frblast.setAnimation(blastAniation);
			blastAniation.setAnimationListener(new Animation.AnimationListener() {					
				@Override
				public void onAnimationStart(Animation animation) {
					blastFrame.setVisible(true, false);
					blastFrame.setOneShot(true);
					blastFrame.start();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					blastFrame.stop();
					frblast.setImageDrawable(null);
					normalNest.removeView(frblast);
				}
			});
			
			// The planet shrinks to nothing about its center and is then removed from its nest.
			// fillAfter false does not restore it, because the view is gone by then.
			ScaleAnimation explodeAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			
			explodeAnimation.setDuration(500);
			explodeAnimation.setFillAfter(false);
			
			Planet p = normalNest.getPlanet();
			
			explodeAnimation.setStartOffset(duration);
			p.setAnimation(explodeAnimation);
			
			final int index2 = i;
			
			explodeAnimation.setAnimationListener(new Animation.AnimationListener() {					

				@Override
				public void onAnimationStart(Animation animation) {
					frblast.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					normalNest.removeView(frblast);
					normalNest.removeView(p);

					// The completion handler runs once, from the end of the last entry's shrink. A
					// null last entry is skipped, so it never schedules that end.
					if (index2 == specialCA.size() - 1) {
						if (xAction != null)
							xAction.execute();
					}					
				}
			});
			
			explodeAnimation.setStartOffset(duration);
			
			explodeAnimation.start();
		}
	}	

	/**
	 * Diamond variant of FireAnimations. It removes the fireball at once, uses diamond sprites
	 * that play once instead of looping, and sizes both streaks to half a block across the ring's
	 * line. The per-nest blasts, timing and completion rule match FireAnimations.
	 */
	private void DiamondFireAlignAnimations(List specialCA, boolean ringMode, PlanetNestView firering, int dim, final CompletionHandler diamondAction) {
		MyApplication.getInstance().getSoundManager().playSound(R.raw.diamondcrush);
		String fireBallName = String.format("fireball%02d", (Integer) firering.getTag());
		final ImageView fireBall = (ImageView) mainView.findViewWithTag(fireBallName);
		
		mainView.removeView(fireBall);		
		
		// 2. commet animation
		String commetLname = String.format("commetL%02d", (Integer) firering.getTag());
		final ImageView fireCommetLEffect = (ImageView) mainView.findViewWithTag(commetLname);;
		fireCommetLEffect.bringToFront();
		
		List<Bitmap> commetsLTargetAnimation = AssetManager.getInstance().getSpritesCGFromDictionary("diamond_", 3);
	
		if (!ringMode) {
			commetsLTargetAnimation = AssetManager.getInstance().rotateSprite("diamond_", 3, 4);
		}
		
		FrameLayout.LayoutParams lpCommetLParam = (FrameLayout.LayoutParams) fireCommetLEffect.getLayoutParams();
		
		int commetTargetX = 0, commetTargetY = 0;
		
		if (ringMode) {
			// Row mode makes the streak half a block tall. Column mode makes it half a block wide.
			lpCommetLParam.height = blockHeight / 2;
			lpCommetLParam.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			commetTargetX = - lpCommetLParam.leftMargin - lpCommetLParam.width;
			commetTargetY = 0;
		} else {
			lpCommetLParam.width = blockHeight / 2;
			lpCommetLParam.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			commetTargetY = - lpCommetLParam.topMargin - lpCommetLParam.height;
			commetTargetX = 0;
		}

		TranslateAnimation commentsTargetAnimation = new TranslateAnimation(0, commetTargetX, 0, commetTargetY);
		commentsTargetAnimation.setDuration(900);
		commentsTargetAnimation.setFillAfter(true);
		fireCommetLEffect.setAdjustViewBounds(true);
		fireCommetLEffect.setScaleType(ImageView.ScaleType.FIT_XY);
		final AnimationDrawable fireTargetCommetLDrawable = CommonUtility.getSpriteDrawble(this, commetsLTargetAnimation, 400);
		
		fireCommetLEffect.setImageDrawable(fireTargetCommetLDrawable);
		commentsTargetAnimation.setStartOffset(400);
		fireTargetCommetLDrawable.setVisible(true, false);
		fireTargetCommetLDrawable.setOneShot(true);
		fireTargetCommetLDrawable.start();						
		fireCommetLEffect.setAnimation(commentsTargetAnimation);
		
		commentsTargetAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				fireCommetLEffect.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mainView.removeView(fireCommetLEffect);
			}
		});		
		
		// =================== r ======================
		String commetRName = String.format("commetR%02d", (Integer) firering.getTag());
		final ImageView fireCommetREffect = (ImageView) mainView.findViewWithTag(commetRName);
		fireCommetREffect.setVisibility(View.VISIBLE);
		fireCommetREffect.bringToFront();
		
		
		FrameLayout.LayoutParams lpCommetRParam = (FrameLayout.LayoutParams) fireCommetREffect.getLayoutParams();
		FrameLayout.LayoutParams lptView = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
		List<Bitmap> commetsTargetAnimation;
		int targetCommetX, targetCommetY;
 		
		if (ringMode) {
			commetsTargetAnimation = AssetManager.getInstance().rotateSprite("diamond_", 3, 1);
			
			lpCommetRParam.height = blockHeight / 2;
			lpCommetRParam.width = FrameLayout.LayoutParams.WRAP_CONTENT;			
			targetCommetX = lptView.width - lpCommetRParam.leftMargin;
			targetCommetY = 0;
		} else {
			commetsTargetAnimation = AssetManager.getInstance().rotateSprite("diamond_", 3, 8);

			lpCommetRParam.width = blockHeight / 2;
			lpCommetRParam.height = FrameLayout.LayoutParams.WRAP_CONTENT;			
			targetCommetY = lptView.height + lpCommetRParam.topMargin;
			targetCommetX = 0;
		}
		
		TranslateAnimation commentsTargetRAnimation = new TranslateAnimation(0, targetCommetX, 0, targetCommetY);
		commentsTargetRAnimation.setDuration(900);
		commentsTargetRAnimation.setFillAfter(true);
		commentsTargetRAnimation.setStartOffset(400);
		final AnimationDrawable fireTargetCommetRDrawable = CommonUtility.getSpriteDrawble(this, commetsTargetAnimation, 400);
		fireCommetREffect.setAdjustViewBounds(true);
		fireCommetREffect.setScaleType(ImageView.ScaleType.FIT_XY);
		
		fireCommetREffect.setImageDrawable(fireTargetCommetRDrawable);
		fireTargetCommetRDrawable.setVisible(true, false);
		fireTargetCommetRDrawable.setOneShot(true);		
		fireTargetCommetRDrawable.start();						
		fireCommetREffect.setAnimation(commentsTargetRAnimation);
		
		commentsTargetRAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				fireCommetREffect.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mainView.removeView(fireCommetREffect);
			}
		});
		
		// animate specialCA, delaying each blast by its distance from the ring
		int total = 0;
		int index = 0;
		long blastDuration = 400;			
		
		total = Math.abs(tileWidth - dim);
		if (total < dim) {
			total = dim; 
		}
		
		for (int i=0; i<specialCA.size(); i++) {
			index = Math.abs(dim - i);
			index = 300 * index / total;
			final PlanetNestView normalNest = (PlanetNestView) specialCA.get(i); 
			if (normalNest == null) continue;
			
			final long duration	= blastDuration + index;
			
			String blastName = String.format("xplodeFire%02d", (Integer) firering.getTag());
			final ImageView frblast = (ImageView) normalNest.findViewWithTag(blastName);
			List<Bitmap> blastAnimation = AssetManager.getInstance().getSpritesCGFromDictionary("frblast_", 7);
			final AnimationDrawable blastFrame = CommonUtility.getSpriteDrawble(this, blastAnimation, 400);
			frblast.setAdjustViewBounds(true);
			frblast.setScaleType(ImageView.ScaleType.FIT_XY);
			
			frblast.setImageDrawable(blastFrame);
			
			ScaleAnimation blastAniation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			
			blastAniation.setDuration(500);
			blastAniation.setFillAfter(false);
			blastAniation.setStartOffset(350 + index);
			
			frblast.setAnimation(blastAniation);
			blastAniation.setAnimationListener(new Animation.AnimationListener() {					
				@Override
				public void onAnimationStart(Animation animation) {
					blastFrame.setVisible(true, false);
					blastFrame.setOneShot(true);
					blastFrame.start();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					blastFrame.stop();
					frblast.setImageDrawable(null);
					normalNest.removeView(frblast);
				}
			});
			
			ScaleAnimation explodeAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			
			explodeAnimation.setDuration(500);
			explodeAnimation.setFillAfter(false);
			
			Planet p = normalNest.getPlanet();
			
			explodeAnimation.setStartOffset(duration);
			p.setAnimation(explodeAnimation);
			
			final int index2 = i;
			
			explodeAnimation.setAnimationListener(new Animation.AnimationListener() {					

				@Override
				public void onAnimationStart(Animation animation) {
					frblast.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					normalNest.removeView(frblast);
					normalNest.removeView(p);

					if (index2 == specialCA.size() - 1) {
						if (diamondAction != null)
							diamondAction.execute();
					}					
				}
			});
			
			explodeAnimation.setStartOffset(duration);
			
			explodeAnimation.start();
		}
	}

    /**
     * Fires a sword from each ruby ring in the batch. If mustBreakRelaxation is non-empty, its
     * rings fire instead of the ones found by the filter. The final completion breaks stones and
     * ice, then either explodes the leftover cells normally or calls decrementAnimationSmooth.
     */
    private void xplosionRubyAnimation(final List arrayLists, List mustBreakRelaxation, final List buttonBatch) {
        // The return value is discarded, so only this call's side effects matter.
        AssetManager.getInstance().getSpritesCGFromDictionary("sword_", 5);
        // Accepts a ring only if its planet is non-null, its outer special type ends with
        // "Rubyring", its inner type is not "Frozen" and its planet name is not "?".
        Predicate<View> rubyfire = new Predicate<View>() {
            @Override
            public boolean apply(View input) {
                if (input instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) input;
                    Planet planet = view.getPlanet();
                    if (planet != null) {
                        String type = planet.specialType(false);
                        if (type.endsWith("Rubyring")) {
                            String type2 = view.specialType(true);
                            if (type2.equals(("Frozen"))) {
                                return false;
                            }
                            boolean result = !planet.getName().equals("?");
                            return result;
                        }
                    }
                }
                return false;
            }
        };

        // Kept apart from the working copies so the completion breaks stones and ice over the
        // whole incoming batch.
        final List originalBatch = new ArrayList(arrayLists);

        // Whatever excludeStoneBreaking and then excludeFrozenBreaking return is dropped from this
        // copy before destroyInPath sees it. arrayLists itself is not modified.
        final List superBatch = new ArrayList(arrayLists);
        List uniqueStones = excludeStoneBreaking(superBatch);
        superBatch.removeAll(uniqueStones);
        List notFrozen = excludeFrozenBreaking(superBatch);
        superBatch.removeAll(notFrozen);
        final List allBatch = destroyInPath(superBatch);
        final List allbarStones = Utils.filter(allBatch, rubyfire);// find out the only breakable ring stones
        // These planets stay almost transparent while the swords fly and are set visible again in
        // the final completion.
        List brokenupRings = isSpecialCASeOfRing(allBatch);
        for (PlanetNestView eachring : (List<PlanetNestView>) brokenupRings) {

            eachring.getPlanet().setAlpha(0.01f);
        }

        final List animationBatch = new ArrayList(allBatch);
        // A non-empty mustBreakRelaxation overrides the filtered ruby rings entirely.
        List allRangeBatch = allbarStones;
        if (mustBreakRelaxation.size() > 0)
            allRangeBatch = mustBreakRelaxation;

        // With no ring to fire, the whole batch takes the plain explosion and no completion is
        // registered.
        if (allRangeBatch.size() == 0) {
            //nothing to destroy just allow matches

            simpleXplosionAnimation(animationBatch, 0, buttonBatch);
            return;
        }
        final Integer ringCount = allRangeBatch.size();
        // The same list is passed to findMyBatch for every ranger. Whatever is still in it when
        // the swords finish gets the plain explosion.
        final List allRingsLeft = new ArrayList(animationBatch);
        final HashMap<Object, List> rangeLists = new HashMap<>();
        // All batches are worked out before any animation starts, so every ranger draws from
        // allRingsLeft before a completion clears it. Entries are keyed by view tag, so rangers
        // with equal tags would share one batch.
        for (PlanetNestView ranger : (List<PlanetNestView>) allRangeBatch) {
            List rangeBatch = findMyBatch(allRingsLeft, ranger);
            rangeLists.put(ranger.getTag(), rangeBatch);

        }


        // Array holder so the anonymous handler can read a counter that the loop keeps changing.
        final int[] rangeCount = new int[]{0};

        for (final PlanetNestView ranger : (List<PlanetNestView>) allRangeBatch) {
            final List rangeBatch = rangeLists.get(ranger.getTag());

            RingUtility.addPlanetSplices(ColorGameActivity.this, rangeBatch, ranger);
            RingUtility.addPlanetExplosions(ColorGameActivity.this, rangeBatch, ranger);
            RingUtility.addSwordLayer(ColorGameActivity.this, ranger);
            RubyAnimations(rangeBatch, ranger, new CompletionHandler() {
                @Override
                public void execute(Object... params) {
                    // The tag must be an Integer; for example, tag 3 gives "SwordKeeper03".
                    String key = String.format("SwordKeeper%02d", (Integer) (ranger.getTag()));
                    ImageView imgView = (ImageView) mainView.findViewWithTag(key);
                    CommonUtility.removeFromSuperView(imgView);
                    // rangeCount is advanced once per ring as the animations are started
                    if (rangeCount[0] == ringCount) {
                        if (brokenupRings.size() > 0) {
                            for (PlanetNestView ring : (List<PlanetNestView>) brokenupRings) {
                                ring.getPlanet().setVisibility(View.VISIBLE);
                            }
                            brokenupRings.clear();
                        }
                        // Every cell in this ranger's batch loses its planet and its explosion
                        // layer, for example "xplosion03" for tag 3.
                        for (int i = 0; i < rangeBatch.size(); i++) {
                            PlanetNestView eachButton = (PlanetNestView) rangeBatch.get(i);
                            Planet planet = eachButton.getPlanet();
                            if (planet != null) {

                                planet.setVisibility(View.INVISIBLE);
                                planet.removeFromSuperView();
                            }


                            String xtag = String.format("xplosion%02d", (Integer) (ranger.getTag()));
                            ImageView radius = (ImageView) eachButton.findViewWithTag(xtag);
                            if (radius != null)
                                CommonUtility.removeFromSuperView(radius);
                        }

                        NowBreakStones(originalBatch);
                        crushIce(originalBatch);
                        crushIce(buttonBatch);

                        // Clearing after the hand-off means a later completion sends no cell
                        // to the plain explosion twice; such completions fall through to
                        // decrementAnimationSmooth instead.
                        if (allRingsLeft.size() > 0) {
                            simpleXplosionAnimation(allRingsLeft, 0, buttonBatch);
                            allRingsLeft.clear();
                        } else
                            decrementAnimationSmooth(buttonBatch);
                    }


                }
            });
            // Incremented after RubyAnimations returns. The completions run later from animator
            // callbacks, so by then the loop has already counted every ring.
            rangeCount[0]++;
        }
    }

    /**
     * Finds this ranger's sword layers (tags "SwordNN_k") and flies each one 600 scaled units
     * diagonally, checking collisions with the planet layers on every frame. The closure runs once
     * per sword layer that ends.
     */
    private void RubyAnimations(List rangeBatch, final PlanetNestView ranger, final CompletionHandler closure) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.swordkeeper);

        String swordPrefix = String.format("Sword%02d_", (Integer) ranger.getTag());
        String shootingPlanet = String.format("rubyplanetlayer%02d_", (Integer) ranger.getTag());
        List buttonsLayers = findLayers(swordPrefix, mainView);
        //  distance calculation
        List planetLayers = findLayers(shootingPlanet, mainView);
        // The left and top maxima may come from different planet layers. The point they form is
        // used only to measure how far from the ranger the collisions reach.
        int leftMax = ListUtility.maxpropertyValues(planetLayers, "Left");
        int topMax = ListUtility.maxpropertyValues(planetLayers, "Top");
        Point max = new Point(leftMax, topMax);

        int[] rangerLocation = CommonUtility.relativeLocation(ranger, mainView);

        double maxdistance = RingUtility.distanceInPosition(max, new Point(rangerLocation[0], rangerLocation[1]));


        for (View view : (List<View>) buttonsLayers) {
            final ImageView swordLayer = (ImageView) view;
            // The tag suffix selects the direction: "Sword03_2" gives 2. A suffix that is not a
            // number throws NumberFormatException.
            String[] strlist = TextUtils.split((String) swordLayer.getTag(), "_");
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) swordLayer.getLayoutParams();
            int tagValue = Integer.parseInt(strlist[1]);
            Point translatePoint = new Point(layoutParams.leftMargin, layoutParams.topMargin);
            List swordAnimation = new ArrayList();
            int xFace = -Constants.W(600.0);
            int yFace = -Constants.W(600.0);
            // Screen y grows downward. Case 1 flies up-right, 2 down-right, 3 down-left, and any
            // other value up-left, using the unrotated frames.
            switch (tagValue) {
                case 1:

                    swordAnimation = AssetManager.getInstance().rotateSprite("sword_", 5, 4);
                    xFace = Constants.W(600.0);
                    yFace = -Constants.W(600.0);

                    break;
                case 2:
                    swordAnimation = AssetManager.getInstance().rotateSprite("sword_", 5, 1);
                    xFace = Constants.W(600.0);
                    yFace = Constants.W(600.0);
                    break;
                case 3:
                    xFace = -Constants.W(600.0);
                    yFace = Constants.W(600.0);
                    swordAnimation = AssetManager.getInstance().rotateSprite("sword_", 5, 8);
                    break;
                default:
                    swordAnimation = AssetManager.getInstance().getSpritesCGFromDictionary("sword_", 5);
                    break;
            }

            final AnimationDrawable animationDrawable = CommonUtility.getSpriteDrawble(this, swordAnimation, 500);
            swordLayer.setAdjustViewBounds(true);
            swordLayer.setScaleType(ImageView.ScaleType.FIT_XY);
            swordLayer.setImageDrawable(animationDrawable);
            animationDrawable.setVisible(true, false);
            // One pass of the frames only, so the sprite does not loop after the sword has flown
            // off.
            animationDrawable.setOneShot(true);
            ScaleAnimation sacleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
            sacleAnimation.setDuration(500);
            sacleAnimation.setFillAfter(true);

            PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, xFace);
            PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, yFace);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(swordLayer, pvhx, pvhy);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Layers that are hit are removed from the shared list, so each planet layer
                    // is reported at most once across all swords of this ranger.
                    List found = checkCollisionRing(swordLayer, planetLayers, ranger, maxdistance);
                    planetLayers.removeAll(found);
                    // Keeps the sword drawn above the planet layers it crosses.
                    mainView.bringChildToFront(swordLayer);

                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            // Uses the same 500 figure passed for the sprite and the unused scale animation.
            animatorSet.setDuration(500);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    // The sprite frames start together with the movement, not when the layer is
                    // set up.
                    animationDrawable.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationDrawable.stop();
                    // A null closure simply ends the animation.
                    if (closure != null)
                        closure.execute();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }

    /**
     * Diamond rings burn along a row or column. The first ring's line comes from giveMyDimension,
     * and each later ring switches between row and column.
     */
    private void xplosionDiamondAnimationAlign(final List batch, int i, final List fireRings, final List buttonBatch) {
        AssetManager.getInstance().getSpritesCGFromDictionary("diamondblast_", 6);
        // Same rule as the ruby filter but for "Diamondring". The planet is not checked for null
        // here.
        Predicate<View> diaqmondFire = new Predicate<View>() {
            @Override
            public boolean apply(View input) {
                if (input instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) input;
                    Planet planet = view.getPlanet();
                    String type = planet.specialType(false);
                    if (type.endsWith("Diamondring")) {
                        String type2 = view.specialType(true);
                        if (type2.equals(("Frozen"))) {
                            return false;
                        }
                        boolean result = !planet.getName().equals("?");
                        return result;
                    }
                }
                return false;
            }
        };
        shredEasyNet(buttonBatch, 0);
        final List diamondCanyon = Utils.filter(batch, diaqmondFire);

        final List superBatch = new ArrayList(batch);

        List justRingBatch = new ArrayList(batch);
        List uniqueStones = excludeStoneBreaking(justRingBatch);
        justRingBatch.removeAll(uniqueStones);
        List notFrozen = excludeFrozenBreaking(justRingBatch);
        justRingBatch.removeAll(notFrozen);

        shredEasyNet(justRingBatch, 0);
        List allBatches = destroyInPath(justRingBatch);
        // Collected before any animation so the final completion can break them together with
        // superBatch.
        final List alleastStones = addAdjacentStones(buttonBatch, false);

        List animateBacth = new ArrayList(allBatches);

        // With no diamond ring in the batch, or no fire rings given, everything takes the plain
        // explosion.
        if (diamondCanyon.size() == 0) {
            simpleXplosionAnimation(animateBacth, 0, buttonBatch);
            return;
        }

        if (fireRings.size() == 0) {
            simpleXplosionAnimation(animateBacth, 0, buttonBatch);
            return;
        }
        // allBatches now refers to the sorted copy. allRingsArray is sorted the same way, so index
        // 0 is the ring used for giveMyDimension.
        allBatches = sort(animateBacth);
        final List allRingsArray = sort(fireRings);


        // Array holders are filled by giveMyDimension and read by the predicates when they run.
        // The comment on xplosionDiamondAnimationX marks true as row.
        final boolean[] directionToggle = new boolean[]{true};
        final int[] line = new int[1];  // let's find out onething common which we will require in all of our alignment breaking.
        giveMyDimension((PlanetNestView) allRingsArray.get(0), allBatches, directionToggle, line);
        final List allRingsLeft = new ArrayList();
        Integer count = allRingsArray.size();

        int counter = 0;  // let's find how many rings will release fireball


        for (final PlanetNestView ring : (List<PlanetNestView>) allRingsArray) {

            final List ringBatch = new ArrayList(allBatches);

            // When the direction is row, cells outside row line[0] go to allRingsLeft; otherwise
            // cells outside column line[0] do. Only the line stays in ringBatch. allRingsLeft
            // grows with every ring.
            allRingsLeft.addAll((directionToggle[0]) ? Utils.filter(ringBatch, new Predicate<View>() {
                @Override
                public boolean apply(View input) {
                    if (input instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) input;
                        return view.row != line[0];
                    }
                    return false;
                }
            }) : Utils.filter(ringBatch, new Predicate<View>() {
                @Override
                public boolean apply(View input) {
                    if (input instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) input;
                        return view.col != line[0];
                    }
                    return false;
                }
            }));
            ringBatch.removeAll(allRingsLeft);

            //if next ring then toggle the break dierction to other dimension
            if (counter > 0) {
                List nextRowBatch = new ArrayList();
                directionToggle[0] = !directionToggle[0];
                if (directionToggle[0]) {
                    nextRowBatch = getButtonRowView(ring.row, null);
                    // Added to superBatch so the final stone and ice breaking covers the new line
                    // too.
                    superBatch.addAll(nextRowBatch);
                    nextRowBatch = prepareBeforBreaking(nextRowBatch, 1);


                } else {
                    nextRowBatch = getButtonColView(ring.col, null);
                    superBatch.addAll(nextRowBatch);
                    nextRowBatch = prepareBeforBreaking(nextRowBatch, 1);
                }

                List nextUniqueStones = excludeStoneBreaking(nextRowBatch);
                nextRowBatch.removeAll(nextUniqueStones);
                List nextNotFrozen = excludeFrozenBreaking(nextRowBatch);
                nextRowBatch.removeAll(nextNotFrozen);
                shredEasyNet(nextRowBatch, 0);
                List pathNests = destroyInPath(nextRowBatch);
                ringBatch.clear();
                ringBatch.addAll(pathNests);
            }
            // with two rings, the first one leaves the second ring out of its batch
            if (count == 2 && counter == 0) {
                int next = counter + 1;
                PlanetNestView nextRing = (PlanetNestView) allRingsArray.get(next);
                ringBatch.remove(nextRing);
            }


            // Filled by addDiamondFireLayers and handed on to the fire animation.
            final int[] frameCount = new int[1];
            addDiamondFireLayers(ringBatch, directionToggle[0], ring, frameCount);
            // Captured per ring because counter keeps changing after the handler is created.
            final int index = counter;
            DiamondFireAlignAnimations(isSpecialCASeOfRing(ringBatch), directionToggle[0], ring, frameCount[0], new CompletionHandler() {

                @Override
                public void execute(Object... params) {

                    String finalTag = String.format("fireball%02d", (Integer) ring.getTag());
                    View finalball = mainView.findViewWithTag(finalTag);
                    mainView.removeView(finalball);
                    // Only the completion of the last ring in sorted order runs the final
                    // breaking. Earlier rings only remove their fireball, for example
                    // "fireball02".
                    if (index == allRingsArray.size() - 1) {
                        List allCollect = new ArrayList(superBatch);
                        allCollect.addAll(alleastStones);
                        NowBreakStones(allCollect);
                        crushIce(superBatch);


                        if (allRingsLeft.size() > 0) {

                            simpleXplosionAnimation(allRingsLeft, 0, buttonBatch);
                        } else {
                            decrementAnimationSmooth(buttonBatch);
                        }
                    }
                }
            });

            counter++;


        }

    }

    /**
     * Each ring in mustBreakRelaxation throws its planets at its share of the batch. Once every
     * ring's completion has run, decrementAnimationSmooth(null) is called.
     */
    private void xplosionDiamondAnimation(final List arrayLists, final List mustBreakRelaxation, final List buttonBatch) {
        AssetManager.getInstance().getSpritesCGFromDictionary("diamondblast_", 6);
        Predicate<View> rubyfire = new Predicate<View>() {
            @Override
            public boolean apply(View input) {
                if (input instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) input;
                    Planet planet = view.getPlanet();
                    String type = planet.specialType(false);
                    if (type.endsWith("Diamondring")) {
                        String type2 = view.specialType(true);
                        if (type2.equals(("Frozen"))) {
                            return false;
                        }
                        boolean result = !planet.getName().equals("?");
                        return result;
                    }
                }
                return false;
            }
        };
        final List originalBatch = new ArrayList(arrayLists);

        final List ringBatch = Utils.filter(originalBatch, rubyfire);
        if (ringBatch.size() == 0)// nothing diamond here don't even touch these matched buttons
        {
            simpleXplosionAnimation(originalBatch, 0, buttonBatch);
            return;
        }
        // The firing rings themselves are kept out of the cells they break.
        final List allBatch = isSpecialCASeOfRing(originalBatch);
        allBatch.removeAll(mustBreakRelaxation);
        final Integer ringCount = mustBreakRelaxation.size();


        final int[] rangeCount = new int[]{0};
        for (Object raw : mustBreakRelaxation) {
            final List findViews = new ArrayList();
            final PlanetNestView ring = (PlanetNestView) raw;
            MyApplication.getInstance().getSoundManager().playSound(R.raw.diamondcrush);
            List targetBatch = allBatch;
            // With exactly two rings, a ring whose value differs from the average of both "name"
            // values takes its own batch from findMyDiamondBatch, and that batch is removed from
            // the shared list. Values 3 and 5 average 4, so each ring takes its own batch. Values
            // 4 and 4 leave both on the shared list.
            if (ringCount == 2) {
                List values = ListUtility.propertyPValues(mustBreakRelaxation, "name");
                if (ListUtility.sumProperty(values) / values.size() != ring.getIntValue()) {
                    targetBatch = RingUtility.findMyDiamondBatch(allBatch, ring);
                    allBatch.removeAll(targetBatch);
                }
            }

            if (targetBatch.size() == 0) {
                //nothing to destroy just allow matches
                decrementAnimationSmooth(buttonBatch);
                return;
            }

            RingUtility.addPlanetsLayer(ColorGameActivity.this, targetBatch, ring, mustBreakRelaxation);
            RingUtility.addDiamondThrowerLayer(ColorGameActivity.this, ring, targetBatch, mustBreakRelaxation);
            RingUtility.addDiamondPlanetExplosions(ColorGameActivity.this, targetBatch, ring);
            // When the throw ends, the "DiamondKeeperNN" layer is removed. A ring still typed
            // Diamond is broken; otherwise its planet becomes fully opaque again.
            DiamondAnimations(ring, mustBreakRelaxation, new CompletionHandler() {
                @Override
                public void execute(Object... params) {
                    crushIce(arrayLists);

                    String rangerTag = String.format("DiamondKeeper%02d", (Integer) (ring.getTag()));
                    View planetThrower = mainView.findViewWithTag(rangerTag);
                    CommonUtility.removeFromSuperView(planetThrower);
                    //knockout ring;

                    if (ring.specialType(true).startsWith("Diamond")) {

                        if (ring.getPlanet() != null)
                            ring.getPlanet().breakRing();
                    } else if (ring.getPlanet() != null)
                        ring.getPlanet().setAlpha(1.0f);
                    // Counted inside the completion, so the last ring to finish triggers the final
                    // call. The >= test still holds if the count overshoots.
                    rangeCount[0]++;
                    if (rangeCount[0] >= ringCount) {
                        decrementAnimationSmooth(null);
                    }

                }
            });

        }

    }

    /**
     * Like xplosionDiamondAnimation, but it also breaks stones and ice at the end. With a null
     * mustBreakRelaxation, only the first diamond ring found fires, and only along its own line.
     */
    private void xplosionDiamondAnimationX(final List batch, final List mustBreakRelaxation, final List buttonBatch) {
        AssetManager.getInstance().getSpritesCGFromDictionary("diamondblast_", 6);
        Predicate<View> diaqmondFire = new Predicate<View>() {
            @Override
            public boolean apply(View input) {
                if (input instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) input;
                    Planet planet = view.getPlanet();
                    String type = planet.specialType(false);
                    if (type.endsWith("Diamondring")) {
                        String type2 = view.specialType(true);
                        if (type2.equals(("Frozen"))) {
                            return false;
                        }
                        boolean result = !planet.getName().equals("?");
                        return result;
                    }
                }
                return false;
            }
        };
        shredEasyNet(buttonBatch, 0);
        List justDiamondBatch = new ArrayList(batch);
        List uniqueStones = excludeStoneBreaking(justDiamondBatch);
        justDiamondBatch.removeAll(uniqueStones);
        shredEasyNet(justDiamondBatch, 0);
        List allBatches = destroyInPath(justDiamondBatch);
        List diamondCanyon = Utils.filter(allBatches, diaqmondFire);

        if (diamondCanyon.size() == 0) {
            //nothing to destroy just allow matches
            simpleXplosionAnimation(allBatches, 0, buttonBatch);
            return;
        }
        final List allRings = isSpecialCASeOfRing(allBatches);
        final List alleastStones = addAdjacentStones(buttonBatch, false);
        final List allRingsChecklist;
        // The single firing ring is taken out of allRings so it does not break itself.
        if (mustBreakRelaxation == null) {
            allRingsChecklist = new ArrayList(Arrays.asList(diamondCanyon.get(0)));
            allRings.removeAll(allRingsChecklist);
        } else {
            allRings.removeAll(mustBreakRelaxation);
            allRingsChecklist = mustBreakRelaxation;
        }

        final Integer ringCount = allRingsChecklist.size();
        final int[] rangeCount = new int[]{0};
        for (Object raw : allRingsChecklist) {
            final List<View> singleRingsBatch = new ArrayList<>();
            final PlanetNestView ring = (PlanetNestView) raw;
            MyApplication.getInstance().getSoundManager().playSound(R.raw.diamondcrush);
            List targetBatch = allRings;
            if (ringCount == 2) {
                List values = ListUtility.propertyPValues(allRingsChecklist, "name");
                if (ListUtility.sumProperty(values) / values.size() != ring.getIntValue()) {
                    targetBatch = RingUtility.findMyDiamondBatch(allRings, ring);
                    allRings.removeAll(targetBatch);
                }
            }


            // Cells off the ring's row or column are split off and given a plain explosion right
            // away. The extra animation is registered with incrementAnimationInAction first.
            if (mustBreakRelaxation == null) {
                final boolean[] directionToggle = new boolean[]{true};
                final int[] line = new int[1];  // let's find out onething common which we will require in all of our alignment breaking.
                giveMyDimension(ring, targetBatch, directionToggle, line);

                if (directionToggle[0]/*row*/) {

                    singleRingsBatch.addAll(Utils.filter(targetBatch, new Predicate<View>() {
                        @Override
                        public boolean apply(View input) {
                            if (input instanceof PlanetNestView) {
                                PlanetNestView view = (PlanetNestView) input;
                                return view.row != line[0];
                            }
                            return false;
                        }
                    }));


                } else {

                    singleRingsBatch.addAll(Utils.filter(targetBatch, new Predicate<View>() {
                        @Override
                        public boolean apply(View input) {
                            if (input instanceof PlanetNestView) {
                                PlanetNestView view = (PlanetNestView) input;
                                return view.col != line[0];
                            }
                            return false;
                        }
                    }));

                }
                if (singleRingsBatch.size() > 0) {

                    // Copied first, because targetBatch may still be the shared allRings list used
                    // by the other ring.
                    targetBatch = new ArrayList(targetBatch);
                    targetBatch.removeAll(singleRingsBatch);
                    incrementAnimationInAction();
                    simpleXplosionAnimation(singleRingsBatch, 0, buttonBatch);
                }
            }
            // With nothing left for the throw, stones and ice are broken at once and the method
            // returns, so later rings in the checklist are not animated.
            if (targetBatch.size() == 0) {
                //nothing to destroy just allow matches
                targetBatch = new ArrayList(batch);
                targetBatch.addAll(alleastStones);
                NowBreakStones(targetBatch);
                crushIce(batch);
                crushIce(buttonBatch);

                decrementAnimationSmooth(buttonBatch);
                return;
            }

            final List localComplexStones = new ArrayList(singleRingsBatch);

            RingUtility.addPlanetsLayer(ColorGameActivity.this, targetBatch, ring, mustBreakRelaxation);
            RingUtility.addDiamondThrowerLayer(ColorGameActivity.this, ring, targetBatch, mustBreakRelaxation);

            DiamondAnimations(ring, mustBreakRelaxation, new CompletionHandler() {
                @Override
                public void execute(Object... params) {
                    String rangerTag = String.format("DiamondKeeper%02d", (Integer) (ring.getTag()));
                    View planetThrower = mainView.findViewWithTag(rangerTag);
                    CommonUtility.removeFromSuperView(planetThrower);
                    if (ring.specialType(true).startsWith("Diamond")) {
                        if (ring.getPlanet() != null)
                            ring.getPlanet().breakRing();
                    } else if (ring.getPlanet() != null)
                        ring.getPlanet().setAlpha(1.0f);
                    rangeCount[0]++;
                    // Stones and ice from the batch and the adjacent stones break only once every
                    // ring's completion has run.
                    if (rangeCount[0] >= ringCount) {
                        List targetBatch = new ArrayList(batch);
                        targetBatch.addAll(alleastStones);
                        NowBreakStones(targetBatch);
                        crushIce(batch);
                        crushIce(buttonBatch);

                        decrementAnimationSmooth(buttonBatch);
                    }

                }
            });

        }
    }

	/**
	 * For the ring's Integer tag, finds the planet layers and shooters named with that tag padded
	 * to two digits; a tag of 3 gives "planetlayer03_" and "Shooter03_". Each shooter flies to a
	 * screen edge, and completion runs once, when every planet layer has been hit. With no planet
	 * layers the update listener returns at once, so completion is not run from here.
	 */
	private void DiamondAlignAnimations(final PlanetNestView rubyRing, final boolean isRow, final CompletionHandler completion) {
		String planetLayerName = String.format("planetlayer%02d_",(Integer)rubyRing.getTag());
		final List planetlayers = this.findLayers(planetLayerName, mainView);
		List shooterLayers = this.findLayers(String.format("Shooter%02d_", (Integer)rubyRing.getTag()), mainView);

		int[] relative = CommonUtility.relativeLocation(rubyRing, mainView); // location where diamond will start
		// Single-element arrays let the anonymous listeners change shared state. One flag serves
		// all shooters, so completion fires only once however many shooters are still moving.
		final boolean[] isCompleted = { false };
		final int[] sho0tingCounter = { 0 };
		for (final ImageView shooterLayer : (List<ImageView>)shooterLayers) {
			ScaleAnimation scaleAnim = new ScaleAnimation(1, 2, 1, 2,
					Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
					.5f);

			scaleAnim.setDuration(1200);
			scaleAnim.setFillAfter(true);
			final AnimationDrawable shooterAnimation = (AnimationDrawable) shooterLayer.getDrawable();
			shooterAnimation.setOneShot(true);
			shooterAnimation.setVisible(true, false);

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shooterLayer.getLayoutParams();

			float endX = 0;
			float endY = 0;

			// A shooter tag has the form "<prefix>_<number>", so "Shooter03_05" gives 5. A tag
			// with no "_" or a non-numeric second part throws here.
			int column = Integer.parseInt(TextUtils.split((String)shooterLayer.getTag(), "_")[1]);
			int rrow = (Integer)rubyRing.getTag();
			// Only one axis moves and the other translation stays 0. If the ring's tag is below
			// the shooter's number, the shooter heads for the far edge, else the near edge. With
			// relative x = 200 on a 1080-wide screen, endX is 880 or -200.
			if (isRow) {
				endX = -relative[0];
				if (rrow < column) {
					endX = Constants.SCREENWIDTH - relative[0];
				}
			} else {
				endY = -relative[1];
				if (rrow < column) {
					endY = Constants.SCREENHEIGHT - relative[1];
				}
			}
			ObjectAnimator animatorX = ObjectAnimator.ofPropertyValuesHolder(shooterLayer,
					PropertyValuesHolder.ofFloat(View.TRANSLATION_X, endX),
					PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, endY));
			animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
	                        // Other shooters keep sending frames after completion, so the flag
	                        // stops later frames from deleting layers or running completion again.
	                        if (planetlayers.isEmpty() || isCompleted[0]) return;
	                        Float value = (Float) animation.getAnimatedValue();
	                        List collided = checkCollisionDiamonAlign(shooterLayer,planetlayers,rubyRing);
	                        if (!collided.isEmpty()) {
	                            // Hit layers leave the shared list, so later frames from any
	                            // shooter test only the layers still standing.
	                            planetlayers.removeAll(collided);
	                        }
	                        if (planetlayers.isEmpty()){
	                            deleteFaltuLayerswithName(planetLayerName);
	                            if (completion != null && !isCompleted[0]) {
	                            	isCompleted[0] = true;
	                            	shooterAnimation.stop();
	                            	shooterLayer.clearAnimation();
	                            	completion.execute();}
	                        }
	                    }

				});
			AnimatorSet animatorSetScaleShooter = new AnimatorSet();
			animatorSetScaleShooter.play(animatorX);
			animatorSetScaleShooter.setInterpolator(new AccelerateInterpolator());
			// The set's 500 ms duration applies to the animator it plays.
			animatorSetScaleShooter.setDuration(500);
			animatorSetScaleShooter.addListener( new Animator.AnimatorListener() {
				@Override
	            public void onAnimationStart(Animator animation) {
	            	shooterAnimation.start();
	            }
	            
	            @Override
	            public void onAnimationEnd(Animator animation) {
	                    shooterAnimation.stop();
	                    CommonUtility.removeFromSuperView(shooterLayer);
	                    shooterLayer.clearAnimation();
	                    sho0tingCounter[0]++;
	            }

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			animatorSetScaleShooter.start();
		}
	}

	/**
	 * Each planet layer is paired with the shooter "ShooterNN_MM", and planets with no such
	 * shooter are skipped. A non-null swaps list only switches on alignSwap for the explosions.
	 */
	private void DiamondAnimations(final PlanetNestView rubyRing,final List swaps, final CompletionHandler completion) {
		final List planetlayers = this.findLayers(String.format("planetlayer%02d_",(Integer)rubyRing.getTag()), mainView);
		final String shooterTag = String.format("Shooter%02d_", (Integer)rubyRing.getTag());
		final boolean[] isCompleted = { false };
		FrameLayout.LayoutParams params= (FrameLayout.LayoutParams)viewContainer.getLayoutParams();
		int relativeX = params.leftMargin;
		int relativeY = params.topMargin;
		
		for (final ImageView planetLayer : (List<ImageView>)planetlayers) {
			// The part after "_" is the planet number. It is also the stone's view tag in
			// viewContainer, so stones must be tagged with an Integer for the lookup to match.
			int planetTag = Integer.parseInt(TextUtils.split((String) planetLayer.getTag(), "_")[1]);
			final String shooterLayername = String.format("Shooter%02d_%02d", (Integer)rubyRing.getTag(),planetTag);
			final ImageView shooterLayer = (ImageView) mainView.findViewWithTag(shooterLayername);
			if (shooterLayer != null) {
				ScaleAnimation scaleAnim = new ScaleAnimation(1, 2, 1, 2,
						Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
						.5f);

				scaleAnim.setDuration(500);
				scaleAnim.setFillAfter(true);
				final AnimationDrawable shooterAnimation = (AnimationDrawable) shooterLayer.getDrawable();
				shooterAnimation.setOneShot(true);
				shooterAnimation.setVisible(true, false);

				int[] center1 = CommonUtility.absoluteLocation(shooterLayer);
				PlanetNestView stone = (PlanetNestView) viewContainer.findViewWithTag(planetTag);
				String str = String.format("ringxplosion%02d_%02d",(Integer)rubyRing.getTag(),stone.getTag());
				int[] center2 = CommonUtility
						.absoluteLocation(mainView.findViewWithTag(str));
				// The shooter stops one button size short of the explosion centre, along the line
				// between them. For angle 0 and buttonWidth 100, xx = 100, so endX is the gap
				// minus 100.
				double angle = CommonUtility.angle2Point(center1, center2);
				float xx = (float) Math.cos(angle) * buttonWidth;
				float yy = (float) Math.sin(angle) * buttonHeight;
				Constants.RADIANS_TO_DEGREES(angle);
				
				float endX = center2[0] - center1[0] - xx;
				float endY = center2[1] - center1[1];
				// The vertical offset is applied only to stones below the ring. For stones left of
				// the ring the two xx terms cancel, so the shooter covers the full horizontal gap.
				if (stone.row > rubyRing.row)
					endY -= yy;
				if (stone.col < rubyRing.col)
					endX += xx;
				
				ObjectAnimator animatorX = ObjectAnimator.ofPropertyValuesHolder(shooterLayer,
						PropertyValuesHolder.ofFloat(View.TRANSLATION_X, endX),
						PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, endY));
				animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						View shooter = mainView.findViewWithTag(shooterTag);
	                    boolean alignSwap = swaps != null;
	                    String planetLayerTag = String.format("planetlayer%02d_%02d", (Integer)rubyRing.getTag(),stone.getTag());
	                    View planetLayer = mainView.findViewWithTag(planetLayerTag);
	                    List collided = checkCollisionDiamond(shooterLayer,planetLayer,rubyRing,alignSwap, completion);
	                    if (!collided.isEmpty()) {
	                        planetlayers.removeAll(collided);
	                        removeShooters(shooterTag,planetTag,rubyRing,alignSwap,completion);
	                    }
	                    // This only marks the pass as done. Completion is reached through
	                    // removeShooters, not from here.
	                    if (planetlayers.isEmpty()) {
	                        isCompleted[0] = true;
	                    }

	                }
					});
				AnimatorSet animatorSetScaleShooter = new AnimatorSet();
				animatorSetScaleShooter.play(animatorX);
				animatorSetScaleShooter.setInterpolator(new AccelerateInterpolator());
				animatorSetScaleShooter.setDuration(500);
				animatorSetScaleShooter.addListener( new Animator.AnimatorListener() {
					@Override
	                public void onAnimationStart(Animator animation) {
	                	shooterAnimation.start();
	                }
	                
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                        shooterAnimation.stop();
	                        boolean alignSwap = swaps != null;
	                        // End and cancel both explode the planet, so a cancelled flight still
	                        // clears its target.
	                        removeShooters(shooterLayername,planetTag,rubyRing,alignSwap,completion);
	                   }

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
		                    shooterAnimation.stop();
		                    boolean alignSwap = swaps != null;
		                    removeShooters(shooterLayername,planetTag,rubyRing,alignSwap,completion);
					}

					
				});
				animatorSetScaleShooter.start();
			}
		}
	
		Handler handler = new Handler();
		// Fallback: if the shooters have not finished after 1.5 s, clear the remaining ones and complete
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	// The Handler is created anew on each call, so this clears only this method's own
		    	// posts.
		    	handler.removeCallbacksAndMessages(null);
                if (!isCompleted[0]) {
	                isCompleted[0] = true;
	                for (ImageView planetLayer : (List<ImageView>)planetlayers) {
	                    int tagPlanet = Integer.parseInt(TextUtils.split((String)planetLayer.getTag(), "_")[1]);
	                    String sname = String.format("Shooter%02d_%02d", (Integer)rubyRing.getTag(),tagPlanet);
	                    // The fallback always passes alignSwap as true, whatever swaps held.
	                    boolean alignSwap = true;
	                    removeShooters(sname,tagPlanet,rubyRing,alignSwap,completion);
	                    CommonUtility.removeFromSuperView(planetLayer);
                    }
	                // Views are detached inside the loop, but the list is emptied only afterwards.
	                // Removing from the list while iterating it would throw
	                // ConcurrentModificationException.
	                planetlayers.clear();
                    isCompleted[0] = true;
                    if (completion != null)
                    	completion.execute();
                }
		    }
		}, 1500);
	}

	/**
	 * If the named shooter is still present, its animation is stopped and the target planet starts
	 * exploding. Completion is then run directly only when no layer matching shooterName is found.
	 */
	private void removeShooters(String shooterName,int tagPlanet, PlanetNestView rRing, boolean alignSwap, final CompletionHandler completion) {

			View shooter = mainView.findViewWithTag(shooterName);
			if (shooter != null) {
				shooter.clearAnimation();
				PlanetNestView targetPlanet = (PlanetNestView)viewContainer.findViewWithTag(tagPlanet);
				RingUtility.planetStartExploding(this, targetPlanet, rRing, alignSwap,shooter,completion);
			}
			List layers = findLayers(shooterName,mainView);
			if (layers != null && !layers.isEmpty())
				return;
			if (completion!=null)
				completion.execute();
		}

	/**
	 * Completion runs once, after the last of count explosion layers ends. An empty list never
	 * runs the loop, so completion is never run. Every stone must hold a "ringxplosionNN" child,
	 * because the lookup result is used unchecked.
	 */
	private void xplodePlanetLayers(List<PlanetNestView> adjacentStones, final PlanetNestView rubyRing, final CompletionHandler completion) {
		final int[] index = { 0 };
		final int count = adjacentStones.size();
		for (int j = 0; j < adjacentStones.size(); j++) {
			PlanetNestView planet = adjacentStones.get(j);
			final ImageView xplosionLayer = (ImageView) planet.findViewWithTag(String.format("ringxplosion%02d", (Integer) rubyRing.getTag()));
			xplosionLayer.setVisibility(View.VISIBLE);
			final AnimationDrawable explosionAnim = (AnimationDrawable) xplosionLayer.getDrawable();
			explosionAnim.setOneShot(true);
			explosionAnim.setVisible(true, true);
			final PlanetNestView nest = planet;
			// A pivot of (0, 0) makes the layer grow from its top-left corner.
			ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0);
			scaleAnim.setDuration(500);
			scaleAnim.setFillAfter(true);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					explosionAnim.start();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					explosionAnim.stop();
					xplosionLayer.clearAnimation();
						nest.removeView(xplosionLayer);
					// complete once every explosion layer has finished
					if (++index[0] == count) {
						if (completion != null)
							completion.execute();
					}
				}
			});
			xplosionLayer.setAnimation(scaleAnim);
			scaleAnim.startNow();
		}
	}

	private void xplodePlanetLayer(String shooterName, PlanetNestView rubyRing) {
		// The number after "_" in shooterName picks the planet, so "Shooter03_05" targets the
		// stone tagged 5.
		int hitPlanet = Integer.parseInt(TextUtils.split(shooterName, "_")[1]);
		PlanetNestView planet = (PlanetNestView) viewContainer.findViewWithTag(hitPlanet);
		final ImageView xplosionLayer = (ImageView) planet.findViewWithTag(String.format("ringxplosion%02d", (Integer)rubyRing.getTag()));

		xplosionLayer.setVisibility(View.VISIBLE);
		final AnimationDrawable explosionAnim = (AnimationDrawable) xplosionLayer.getDrawable();

		ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		scaleAnim.setDuration(500);
		scaleAnim.setFillAfter(true);
		xplosionLayer.setAnimation(scaleAnim);

		scaleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				explosionAnim.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				explosionAnim.stop();
			}
		});
		scaleAnim.start();
	}

	/**
	 * The steps run in this order: nets are shredded, stones are filtered and broken in their
	 * path, then neighbours are added. Only then do the rings pick the animation. A ring is a
	 * planet whose special type ends in "ring", is not frozen and is not named "?".
	 */
	private void xplosionSurroundingAnimation(List stones,
			final List alignedLayers) {
		AssetManager.getInstance().getSpritesCGFromDictionary(
				"explosion_", 14);
		Predicate<View> isRing= new Predicate<View>() {
			@Override
			public boolean apply(View obj) {
				if (!(obj instanceof PlanetNestView))
					return false;
				PlanetNestView stone = (PlanetNestView)obj;
				Planet planet = stone.getPlanet();
				if (planet.specialType(false).endsWith("ring")) {
					
					if(stone.specialType(true).equals("Frozen")){
						return false;
					}else if(planet.getName().equals("?")){
						return false;
					}else{
						return true;
                    }
				}
				return false;
			}
		};
		final List _alignedLayers = alignedLayers;

        shredEasyNet(_alignedLayers, 0);
		// The copy keeps the caller's stones list unchanged while excluded stones are removed.
		List copyStones = new ArrayList(stones);
		copyStones.removeAll(excludeStoneBreaking(copyStones));
		copyStones.removeAll(excludeFrozenBreaking(copyStones));
		shredEasyNet(copyStones, 0);
		copyStones = destroyInPath(copyStones);

		addAdjacentStones(_alignedLayers, false);

		List rings = Utils.filter(stones, isRing);
		// With no ring, a plain explosion runs instead and the surrounding layer is never touched.
		if (rings.size() == 0) {
			simpleXplosionAnimation(copyStones,0, _alignedLayers);
			return;
		}

		// Only the first ring found drives the surrounding animation.
		final PlanetNestView ring = (PlanetNestView) rings.get(0);
		copyStones = isSpecialCASeOfRing(copyStones);
		
		final List batch = new ArrayList(copyStones);//create shallow copy
		
		RingUtility.addSurroundingAnimationLayer(this,rings,batch);
		RingUtility.addPlanetExplosions(this,batch,ring);
		MyApplication.getInstance().getSoundManager().playSound(R.raw.bigexplosion);

		SurroundingAnimations(batch, ring,new CompletionHandler() 	{
			@Override
			public void execute(Object... objects) {
                // Runs after the surrounding animation ends or is cancelled. Stones are broken and
                // ice crushed only once the overlay has played.
                String surroundingTag = String.format("surrounding_%02d", (Integer)ring.getTag());
                ImageView surroudingLayer = (ImageView) mainView.findViewWithTag(surroundingTag);
                List surroundingPlanets = ListUtility.nestPlanetNotNull(batch);
                if (surroundingPlanets != null && surroundingPlanets.size() > 0)
                    ListUtility.removeFromSuperView(surroundingPlanets);
                
				NowBreakStones(batch);
				crushIce(batch);
				decrementAnimationSmooth(_alignedLayers);
			
			}
		});
	}

	/**
	 * Plays the ring's surrounding overlay, which scales in from its corner and fades out from a
	 * 400 ms offset. Each stone is then swapped for a copy layer that shrinks away, followed by
	 * the stone's explosion layer. Completion runs when the explosion-layer set ends or is
	 * cancelled.
	 */
	private void SurroundingAnimations(List stoneArray, final PlanetNestView rubyRing,final CompletionHandler completion) {

		List batch = new ArrayList(stoneArray);//create shallow copy
		String surroundingTag = String.format("surrounding_%02d", (Integer)rubyRing.getTag());
		final ImageView surroudingLayer = (ImageView) mainView.findViewWithTag(surroundingTag);
		final AnimationDrawable explosionAnim = (AnimationDrawable) surroudingLayer.getDrawable();
		explosionAnim.setOneShot(true);
		explosionAnim.setVisible(true, true);
		ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		scaleAnim.setFillAfter(true);
		scaleAnim.setDuration(500);

		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setFillAfter(true);
		alphaAnim.setStartOffset(400);
		alphaAnim.setDuration(100);

		final AnimationSet setAnim = new AnimationSet(true);
		setAnim.addAnimation(scaleAnim);
		setAnim.addAnimation(alphaAnim);
		setAnim.setDuration(500);
		surroudingLayer.setAnimation(setAnim);
		setAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				explosionAnim.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				explosionAnim.stop();
				surroudingLayer.clearAnimation();
				// Alpha stays 0 after clearAnimation drops the fill-after state, so the overlay
				// does not pop back into view.
				surroudingLayer.setAlpha(0);
			}
		});
		setAnim.start();
		ArrayList<ObjectAnimator> objectAnimators = new ArrayList<ObjectAnimator>();
		final ArrayList<ObjectAnimator> objectAnimatorsLayer = new ArrayList<ObjectAnimator>();
		final ArrayList<AnimationDrawable> objectAnimations = new ArrayList<AnimationDrawable>();
		for (int i = 0; i < batch.size(); i++) {
			final PlanetNestView block = (PlanetNestView) batch.get(i);
			Planet planet = block.getPlanet();
			// The copy stands in for the planet, which is hidden and detached right after, so the
			// shrink plays on the copy alone.
			ImageView dummyLayer = CommonUtility.createCopyLayer(this, block);
			dummyLayer.setTag("dummyLayer");
			ImageView xplosionLayer = (ImageView) block.findViewWithTag(String.format("ringxplosion%02d", (Integer)rubyRing.getTag()));
			xplosionLayer.setVisibility(View.VISIBLE);
			AnimationDrawable explosionAnim2 = (AnimationDrawable) xplosionLayer.getDrawable();
			explosionAnim2.setOneShot(true);
			explosionAnim2.setVisible(true, true);
			objectAnimations.add(explosionAnim2);
			viewContainer.addView(dummyLayer);
			if (planet != null) {
				planet.setAlpha(0);
				planet.removeFromSuperView();
			}
			ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(dummyLayer,
			        View.SCALE_X, 1,0);
			ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(dummyLayer,
			        View.SCALE_Y, 1,0);
			ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(dummyLayer, View.ALPHA, 1f, 0f);
			objectAnimators.addAll(Arrays.asList(animatorScaleX,animatorScaleY,fadeAnim));
			ObjectAnimator animatorScaleXLayer = ObjectAnimator.ofFloat(xplosionLayer,
			        View.SCALE_X, 1,0);
			ObjectAnimator animatorScaleYLayer = ObjectAnimator.ofFloat(xplosionLayer,
			        View.SCALE_Y, 1,0);
            
			ObjectAnimator fadeAnimLayer = ObjectAnimator.ofFloat(xplosionLayer, View.ALPHA, 1f, 0f);
			objectAnimatorsLayer.addAll(Arrays.asList(animatorScaleXLayer,animatorScaleYLayer,fadeAnimLayer));                
		}
		AnimatorSet animatorSet1 = new AnimatorSet();
		animatorSet1.setDuration(600);
		animatorSet1.playTogether(objectAnimators.toArray(new ObjectAnimator[objectAnimators.size()]));
		
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        // The explosion layers start shrinking only after the 600 ms copy animation, so about 1100
        // ms pass before completion.
        animatorSet.setStartDelay(600);
        animatorSet.playTogether(objectAnimatorsLayer.toArray(new ObjectAnimator[objectAnimatorsLayer.size()]));
        
        animatorSet1.setInterpolator(new AnticipateOvershootInterpolator());
        animatorSet1.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            for (final View dummy : (List<View>) CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer") ) {
            	// Hardware layers are used only while the copies animate. They are reset before
            	// each copy is removed.
            	dummy.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // Every view in viewContainer tagged "dummyLayer" is removed, on both end and
                // cancel, so no copy is left behind.
                for (View dummy : (List<View>) CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer") ) {
                	dummy.setLayerType(View.LAYER_TYPE_NONE, null);
                	viewContainer.removeView(dummy);
                }
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                for (View dummy : (List<View>) CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer") ) {
                	dummy.setLayerType(View.LAYER_TYPE_NONE, null);
                	viewContainer.removeView(dummy);
                }
            }
        });
        animatorSet1.start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				for (AnimationDrawable animationDrawable : objectAnimations) {
					animationDrawable.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				for (AnimationDrawable animationDrawable : objectAnimations) {
					animationDrawable.stop();
				}
				// Explosion layers are detached only after their drawables stop. This runs before
				// completion, so the completion handler sees stones without them.
				for (int i = 0; i < batch.size(); i++) {
				    PlanetNestView block = (PlanetNestView) batch.get(i);
				    ImageView xplosionLayer = (ImageView) block.findViewWithTag(String.format("ringxplosion%02d", (Integer)rubyRing.getTag()));
				    xplosionLayer.clearAnimation();
					block.removeView(xplosionLayer);
    			}
				if (completion != null) {
					completion.execute();
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			    if (completion != null) {
                    completion.execute();
                }
			}
		});
		animatorSet.start();
	}

    private void splitPlanetAnimation(ImageView[] imageArray, final PlanetNestView rubyRing, double ratio, final int count){

        final int[] counter = {0};

        for(final ImageView view:imageArray){

            String tag = (String) view.getTag();

            Point viewOrigin = new Point(view.getLeft(), view.getTop());
            Point ringOrigin = new Point(rubyRing.getLeft(), rubyRing.getTop());

            // Tags need at least four "_"-separated parts with integers in the third and fourth;
            // anything else throws when parsed.
            String[] iss = TextUtils.split(tag, "_");

            Integer myPosition = Integer.parseInt(iss[3]);
            Integer planetType = Integer.parseInt(iss[2]);
            double dist = RingUtility.distanceInPosition(viewOrigin, ringOrigin);

            double xOffset;
            int xOffSetInPixels=0;
            // Type 1 gets a positive x offset and every other type a negative one of the same
            // size; y offset is always positive before the position flips it.
            if( planetType == 1 ){
                xOffset =  ( Utils.dpToPx(5,this)    / dist)*ratio/8;
                xOffSetInPixels= Utils.dpToPx(5,this);
            }else{
                xOffset = -( Utils.dpToPx(5,this)   / dist)  * ratio/8;
                xOffSetInPixels=Utils.dpToPx(5,this);
            }
            // With dpToPx giving 10, dist 20 and ratio 16 the offset is 10 / 20 * 16 / 8 = 1.0.
            // The int casts below truncate, so any offset under 1 means no movement.
            double yOffset = ( xOffSetInPixels / dist)* ratio/8;

            int xSteps=0, ySteps=0;

            // Position 0 and the other position move along opposite vectors, so the two pieces
            // pull apart.
            if(myPosition == 0) {
                xSteps = (int) xOffset;
                ySteps = (int) -yOffset;
            }else{
                xSteps = (int) -xOffset;
                ySteps = (int) yOffset;
            }

            TranslateAnimation animation = new TranslateAnimation( 0, xSteps, 0, ySteps);
            animation.setDuration(100);
            // Keeps each piece at its moved position after the 100 ms run instead of snapping
            // back.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The counter is shared by every view in the array, so the planet layer
                    // explodes only when the second animation ends, not once per view.
                    counter[0]++;
                    String tag = (String) view.getTag();
                    if(counter[0] == 2) xplodePlanetLayer(tag, rubyRing);
                    if(count==2){
                        // The ring's tag must be an integer for %02d; tag 7 gives
                        // "rubyplanetlayer07_".
                        String rubyPlanetKey = String.format("rubyplanetlayer%02d_", rubyRing.getTag());
                        List<View> fireViews = findLayers(rubyPlanetKey,mainView);
                        for(View v:fireViews)mainView.removeView(v);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            view.setAnimation(animation);
            animation.start();


        }
    }

    private List findMyBatch(final List batch, final PlanetNestView itsEnd){

        List elligible = new ArrayList();
        ArrayList<PlanetNestView> diagnols = new ArrayList<>(Arrays.asList(itsEnd));
        elligible.addAll(findDiagnolPlanets(diagnols));

        ArrayList<View> candidates = Utils.filter(elligible, new Predicate<View>() {
            @Override
            public boolean apply(View input) {
                if (batch.contains(input))return true;
                return false;
            }
        });
        // Mutates the caller's batch: the diagonal neighbours of itsEnd that it contained are
        // moved out and returned.
        batch.removeAll(candidates);
        return candidates;
    }

    private List isSpecialCASeOfRing(List batch){

        final List tempBonus = new ArrayList();
        List tempNest = new ArrayList();
        for(PlanetNestView nest:(List<PlanetNestView>)batch){
            final HashMap bonus = checkSpecialRing(nest);
            if (bonus != null){
                nest.getPlanet().tagSpecial((String) bonus.get("tag"));
                tempBonus.add(bonus);
                tempNest.add(nest);
            }
        }
        // Each matched bonus leaves the pending list so it is used once; the ring nests are
        // removed from the same batch object that is returned.
        _specialBonus.removeAll(tempBonus);
        batch.removeAll(tempNest);
        return batch;

    }

    private void addDiamondFireLayers(List batch, boolean isHorizontal, PlanetNestView movedNest, int[] index){

        Drawable drawObj = getResources().getDrawable(R.drawable.diamondsprite_02);
        // One cell of the diamond sprite is taken as a third of its width and half its height.
        int commetHeight =  drawObj.getIntrinsicHeight()/2;
        int commetWidth = drawObj.getIntrinsicWidth()/3;
        int width = blockWidth, offsetX = 0;
        int height = blockHeight, offsetY = 0;

        if(isHorizontal){
            width = commetWidth;
            offsetX = blockWidth;
        }else {
            height = commetHeight;
            offsetY = blockWidth;
        }

        int movedNestLocation[] = {0,0};
        FrameLayout.LayoutParams naturalFrame = (FrameLayout.LayoutParams) movedNest.getLayoutParams();
        movedNestLocation[0] = naturalFrame.leftMargin;
        movedNestLocation[1] = naturalFrame.topMargin;
        int diamondPosition[] = CommonUtility.relativeLocation(movedNestLocation, viewContainer);
        //Location relative to the ViewContainer ...
        int fireLayerFrame[] = new int[4];
        // Insets the fireball by allowance/2 on each axis, which is 2 with allowance 4.
        fireLayerFrame[0]=diamondPosition[0] + allowance/2;
        fireLayerFrame[1]=diamondPosition[1] + allowance/2;
        fireLayerFrame[2]=width;
        fireLayerFrame[3]=height;


        Drawable drawable = getResources().getDrawable(R.drawable.diamond_01);
        int intrinsicheight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();

                    ImageView fireImageView = CommonUtility.createImageView(this,fireLayerFrame,0);
                    fireImageView.setTag( String.format("fireball%02d",movedNest.getTag()));
                    mainView.addView(fireImageView);

                    fireLayerFrame[0] = diamondPosition[0] - offsetX;
                    fireLayerFrame[1] = diamondPosition[1] - offsetY;

                    if(!isHorizontal){
                        // Centres the diamond across the line of travel: with blockWidth 100 and
                        // an image height of 40 it shifts by 50 - 20 = 30.
                        fireLayerFrame[0] += (blockWidth/2 - intrinsicheight/2);
                    }else{
                        fireLayerFrame[1] += (blockWidth/2 - intrinsicheight/2);
                    }

                    ImageView diamondImageViewL = CommonUtility.createImageView(this,fireLayerFrame,0);
                    diamondImageViewL.setTag(String.format("commetL%02d",movedNest.getTag()));
                    diamondImageViewL.setImageResource(R.drawable.diamond_01);
                    mainView.addView(diamondImageViewL);
                    FrameLayout.LayoutParams layerFrame = (FrameLayout.LayoutParams) diamondImageViewL.getLayoutParams() ;
                    layerFrame.height = blockHeight;
                    layerFrame.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    // Both comets start hidden and are only placed here for a later animation.
                    diamondImageViewL.setVisibility(View.INVISIBLE);


                    // The right comet starts two blocks past the moved nest minus the image
                    // length, on the far side of the blast; the left one sits one block before.
                    fireLayerFrame[0] = (diamondPosition[0] - (intrinsicWidth * (isHorizontal?1:0)))+ offsetX*2;
                    fireLayerFrame[1] = (diamondPosition[1] - (intrinsicWidth * (!isHorizontal?1:0)))+ offsetY*2;

                    if(!isHorizontal){
                        fireLayerFrame[0] += (blockWidth/2 - intrinsicheight/2);
                    }else{
                        fireLayerFrame[1] += (blockWidth/2 - intrinsicheight/2);
                    }

                    ImageView diamondImageViewR = CommonUtility.createImageView(this, fireLayerFrame, 0);
                    diamondImageViewR.setTag(String.format("commetR%02d",movedNest.getTag()));
                    diamondImageViewR.setVisibility(View.INVISIBLE);
                    FrameLayout.LayoutParams layerFrame2 = (FrameLayout.LayoutParams) diamondImageViewR.getLayoutParams() ;
                    layerFrame2.height = blockHeight;
                    layerFrame2.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    mainView.addView(diamondImageViewR);

        //Adding Fire layer on each nest...
        for(int i=0;i<batch.size();i++){
            PlanetNestView nest = (PlanetNestView) batch.get(i);

            // index[0] is an out-parameter receiving the moved nest's position in batch; it keeps
            // its old value when the moved nest is absent.
            if(nest.equals(movedNest))index[0]=i;
            //if nest is a place of ring skip it ...
            if ( checkSpecialRing(nest) != null) continue;

            //Create Each Fire View...
            ImageView fireView = CommonUtility.createImageView(this,new int[]{0,0,blockWidth,blockHeight},0);
            // Every fire view of this move carries the moved nest's tag, not its own nest's, so
            // all of them can be found by that one tag.
            fireView.setTag(String.format("xplodeFire%02d",movedNest.getTag()));
            nest.addView(fireView);
            fireView.setVisibility(View.INVISIBLE);

            Planet planetOnNest = nest.getPlanet();
            FrameLayout.LayoutParams nestParams = (FrameLayout.LayoutParams) planetOnNest.getLayoutParams();
            // Centering the planet keeps it in the middle of the nest now that a full-block fire
            // view sits over it.
            nestParams.gravity = Gravity.CENTER;
            planetOnNest.setLayoutParams(nestParams);
        }
    }

    private void addFireLayers(List batch, boolean isHorizontal, PlanetNestView movedNest, int[] index){

            Drawable drawObj1 = getResources().getDrawable(R.drawable.fireball_01);
            int layWidth = drawObj1.getIntrinsicWidth();

            Drawable drawObj2 = getResources().getDrawable(R.drawable.firecommet_01);
            int commetWidth = drawObj2.getIntrinsicWidth();

            // Horizontal blasts use a strip as wide as the fireball image and one block high;
            // vertical ones use a block-wide strip as tall as that image.
            int width = layWidth, offsetX = 0;
            int height = blockHeight, offsetY = 0;

            if(isHorizontal){
                offsetX = blockWidth;
            }else {
                width = blockWidth;
                height = layWidth;
                offsetY = blockWidth;
            }

                int movedNestLocation[] = {0,0};
                FrameLayout.LayoutParams naturalFrame = (FrameLayout.LayoutParams) movedNest.getLayoutParams();
                movedNestLocation[0] = naturalFrame.leftMargin;
                movedNestLocation[1] = naturalFrame.topMargin;
                int fireLocation[] = CommonUtility.relativeLocation(movedNestLocation, viewContainer);
                //This is actually virtual location ...we need to put item on location ..
                int fireFrame[] = new int[4];
                fireFrame[0]=fireLocation[0] - offsetX;
                fireFrame[1]=fireLocation[1] - offsetY;
                fireFrame[2]=width;
                fireFrame[3]=height;

                int fireCommetFrameLeft[] = new int[4];
                fireCommetFrameLeft[0] = fireLocation[0] - offsetX;
                fireCommetFrameLeft[1] = fireLocation[1] - offsetY;
                fireCommetFrameLeft[2] = width;
                fireCommetFrameLeft[3] = height;

                int fireCommetFrameRight[] = new int[4];
                // For a horizontal move at x 300 with 100 px blocks and a 60 px comet, the right
                // comet's left edge is 300 - 60 + 200 = 440.
                fireCommetFrameRight[0] = fireLocation[0] - (commetWidth * (isHorizontal?1:0))+offsetX*2;
                fireCommetFrameRight[1] = fireLocation[1] - (commetWidth * (!isHorizontal?1:0))+offsetY*2;
                fireCommetFrameRight[2] = width;
                fireCommetFrameRight[3] = height;


                    ImageView fireImageView = CommonUtility.createImageView(this,fireFrame,0);
                    fireImageView.setTag( String.format("fireball%02d",movedNest.getTag()));
                    mainView.addView(fireImageView);

                    ImageView fireCommetViewL = CommonUtility.createImageView(this,fireCommetFrameLeft,0);
                    fireCommetViewL.setTag(String.format("commetL%02d",movedNest.getTag()));
                    mainView.addView(fireCommetViewL);
                    fireCommetViewL.setVisibility(View.INVISIBLE);

                    ImageView fireCommetViewR = CommonUtility.createImageView(this,fireCommetFrameRight,0);
                    fireCommetViewR.setTag(String.format("commetR%02d",movedNest.getTag()));
                    fireCommetViewR.setVisibility(View.INVISIBLE);
                    mainView.addView(fireCommetViewR);

        //Adding Fire layer on each nest...
        for(int i=0;i<batch.size();i++){
            PlanetNestView nest = (PlanetNestView) batch.get(i);

            if(nest.equals(movedNest))index[0]=i;
            //if nest is a place of ring skip it ...
            if ( checkSpecialRing(nest) != null) continue;

            //Create Each Fire View...
            ImageView fireView = CommonUtility.createImageView(this,new int[]{0,0,blockWidth,blockHeight},0);
            fireView.setTag(String.format("xplodeFire%02d",movedNest.getTag()));
            nest.addView(fireView);
            fireView.setVisibility(View.INVISIBLE);

            Planet planetOnNest = nest.getPlanet();
            FrameLayout.LayoutParams nestParams = (FrameLayout.LayoutParams) planetOnNest.getLayoutParams();
            nestParams.gravity = Gravity.CENTER;
            planetOnNest.setLayoutParams(nestParams);
        }
    }

    private HashMap checkSpecialRing(PlanetNestView nest) {

        // Only nests whose special type ends in "ring" are checked, and only while bonuses are
        // pending; the first bonus whose "nest" tag matches is returned and its "tag" reapplied to
        // the nest.
        if(nest.specialType(true).endsWith("ring")&&_specialBonus.size()>0) {
            for (Object ring : _specialBonus) {
                if (ring instanceof HashMap) {
                    HashMap bonus = (HashMap) ring;
                    PlanetNestView tempNest = (PlanetNestView) bonus.get("nest");
                    if (tempNest.getTag() ==  nest.getTag()) {
                        nest.tagSpecial((String) bonus.get("tag"));
                        return bonus;
                    }
                }
            }
        }
        return null;
    }

    private List destroyInPath(List batch){

        // Time bombs in the path are defused rather than exploded, and the pending bomb count
        // resets.
        List bombs = timeBombs(batch);

        for(PlanetNestView nest:(List<PlanetNestView>) bombs){
            nest.destroyBomb();
            _pendingBomb=0;

        }
        batch.removeAll(bombs);
        // return batch without the time bombs
        return batch;
    }

    private void simpleXplosionAnimation(final List batch, int phase, final List rewards){

        MyApplication.getInstance().getSoundManager().playSound(R.raw.breaks);
        // The break sound plays even when there is nothing to destroy.
        if( batch.size() == 0){
                return;
        }

        // Work on a copy so the frozen split below is applied separately to the animated batch and
        // to the breakage list.
        ArrayList destroyBreakings = new ArrayList(batch);
        //excludeFrozenBreaking
        List FrozenNests = excludeFrozenBreaking(destroyBreakings);
        destroyBreakings.removeAll(FrozenNests);
        batch.removeAll(FrozenNests);

        crushIce(FrozenNests);
        crushIce(rewards);

        shredEasyNet(destroyBreakings,0);
        shredEasyNet(rewards,0);

        List stones = new ArrayList();

        // Stones around the blast are handled only in phase 0; other phases animate the batch
        // alone.
        if(phase==0) {

            stones = addAdjacentStones(destroyBreakings, false);
            destroyBreakings.removeAll(stones);

            if(_bonusRemoves != null && _bonusRemoves.size() > 0){

                // Bonus removals are keyed by the sum of the batch's row values; rows 2, 3 and 4
                // give key 9. The entry is removed after use so it applies only once.
                int bcIndex = ListUtility.sumPropertyValues(batch, "row");

                // When no entry exists for the key this is null, and addAdjacentStones then
                // returns an empty list.
                List bcToBreak = (List)_bonusRemoves.get(bcIndex);
                List bcStones = addAdjacentStones(bcToBreak ,false);
                stones.addAll(bcStones);
                destroyBreakings.removeAll(bcStones);
                _bonusRemoves.remove(bcIndex);
            }

            List brokens = breakStones(destroyBreakings,false);
            destroyBreakings.removeAll(brokens);
            stones.addAll(brokens);

            //Check Out For Rewards TO break stones
            List reward_Stones = addAdjacentStones(rewards,false);
            destroyBreakings.removeAll(reward_Stones);
            stones.addAll(reward_Stones);
        }
        // Every nest was frozen and has already been crushed, so there is nothing to animate and
        // stones break right away.
        if(batch.size()==0){
            breakStones(stones,true);
            NowBreakStones(batch);
            decrementAnimationSmooth(rewards);
        }
        else {
            final List animations = new ArrayList();
            // Copied because the listener runs later and needs the stones collected now.
            final List allStones = new ArrayList(stones);
            for (int j = 0; j < batch.size(); j++) {
                PlanetNestView nest = (PlanetNestView) batch.get(j);
                final Planet planet = nest.getPlanet();
                // The copy is what animates; the real planet is hidden and detached at once, so
                // the nest already looks empty underneath.
                ImageView nestCopy = CommonUtility.createCopyLayer(this, nest);
                nestCopy.setTag("dummyLayer");
                viewContainer.addView(nestCopy);

                if (planet != null) {
                    planet.setAlpha(0);
                    planet.removeFromSuperView();
                }

                animations.addAll(Arrays.asList(
                        ObjectAnimator.ofFloat(nestCopy, View.SCALE_X, 1, 0),
                        ObjectAnimator.ofFloat(nestCopy, View.SCALE_Y, 1, 0),
                        ObjectAnimator.ofFloat(nestCopy, View.ALPHA, 1.0f, 0f)
                ));

            }

            AnimatorSet animator = new AnimatorSet();
            animator.setDuration(600);
            animator.playTogether((Animator[]) animations.toArray(new ObjectAnimator[animations.size()]));
            animator.setInterpolator(new AnticipateOvershootInterpolator());
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Hardware layers are used only while the copies scale and fade, and are
                    // dropped again before the copies are removed.
                    for (View dummy : (List<View>) CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer")) {
                        dummy.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    for (View dummy : (List<View>) CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer")) {
                        dummy.setLayerType(View.LAYER_TYPE_NONE, null);
                        viewContainer.removeView(dummy);
                    }
                    breakStones(allStones,true);
                    NowBreakStones(batch);
                    decrementAnimationInAction();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                    for (View dummy : (List<View>) CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer")) {
                               dummy.setLayerType(View.LAYER_TYPE_NONE, null);
                               viewContainer.removeView(dummy);

                    }
                    breakStones(allStones,true);
                    NowBreakStones(batch);
                    decrementAnimationInAction();

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.start();
        }
    }

    private List addAdjacentStones(List source,boolean explode){

        List stones = new ArrayList();
        //Handle Stones Around the exploing Area ...
        if(source==null)return stones;

        // A null source yields an empty list.
        List stoneNests = findADjacentNests(source);
        List stonesFull = breakStones(stoneNests,explode);

        for(PlanetNestView nest:(List<PlanetNestView>)stonesFull){
            if(nest._stoneCounter==0)
                stones.add(nest);
        }
        return stonesFull;
    }

    private List excludeFrozenBreaking( List batch) {
        List frozenNest = new ArrayList();
        frozenNest.addAll(Utils.filter(batch, new Predicate<View>() {
            @Override
            public boolean apply(View input) {

                if( input instanceof PlanetNestView ){
                    PlanetNestView ringRuby = (PlanetNestView) input;
                    boolean hasRuby = ringRuby.specialType(false).equals("Frozen");
                    if (hasRuby)return true;
                }
                return false;
            }
        }));
        return frozenNest;
    }

    public void crushIce(List batch) {

        if(batch != null){
        List<View> candidates = Utils.filter(batch,new Predicate<View>() {
            @Override
            public boolean apply(View input) {

                if( input instanceof PlanetNestView ){
                    PlanetNestView nest = (PlanetNestView) input;
                    boolean temp = nest.specialType(false).equals("Frozen");
                    if (temp == true )return true;
                }
                return false;
            }
        });

        // Each frozen nest advances the "4" story once before its ice is broken.
        for(int i=0;i<candidates.size();i++)updateStories("4");

            for(PlanetNestView nest:(List<PlanetNestView>)(List<?>)candidates)nest.breakSpecial("4");
        }
    }

    public void explodeView(final View view,final Point path,int index){

        // Only one broken animation runs per view; a view that already has one is skipped.
        BrokenAnimator iceAnimator = mBrokenView.getAnimator(view);
        int[] cords = CommonUtility.myCenter(view);
        Point point = new Point(cords[0], cords[1]);
        BrokenConfig config = new BrokenConfig();

        if (iceAnimator == null) {

            BrokenAnimator animator = mBrokenView.createAnimator(view, point, config,path);
            if(index == 9){

                config.fallDuration = 1000;
                config.breakDuration = 50;

            }
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    public void explodeView(final View view){

            BrokenAnimator iceAnimator = mBrokenView.getAnimator(view);
            int[] cords = CommonUtility.myCenter(view);
            Point point = new Point(cords[0], cords[1]);
            BrokenConfig config = new BrokenConfig();

        if (iceAnimator == null) {

            BrokenAnimator animator = mBrokenView.createAnimator(view, point, config, null);
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    private void decrementSpecialTarget(String hashKey,String type){

        String key = String.format("%s-%s",hashKey,type);

        // Keys are "hashKey-type"; an absent key is ignored, and a present value must be an
        // Integer.
        if (_afterTarget.containsKey(key)) {

            int temp = (int) _afterTarget.get(key);
            temp = temp - 1;
            _afterTarget.put(key, temp);

        }
    }

    private void shredEasyNet( final List batch, int count) {

        if(batch != null){

        List easyNest = Utils.filter(batch,new Predicate<View>() {
            @Override
            public boolean apply(View input) {

                if( input instanceof PlanetNestView ){
                    PlanetNestView nest = (PlanetNestView) input;
                    boolean temp = nest.specialType(false).equals("EasyNet");
                    if (temp)return true;
                }
                return false;
            }
        });

            if(easyNest.size()>0) {

                char tagKeY = "E".charAt(0);

                // The story view tag is the letter's character code as a string, the same lookup
                // as updateStories; without that view no easy net is broken.
                View target = storyView.findViewWithTag(String.valueOf((int) tagKeY));
                if (target != null) {
                    int cords[] = CommonUtility.relativeCenter(target, getTopView());
                    Point end = new Point(cords[0], cords[1]);
                    for (PlanetNestView nest : (List<PlanetNestView>) easyNest) {

                        nest.breakEasyNet(count, end);
                        updateStories("E");

                    }

                }
            }
        }
    }

    private void NowBreakStones(List batch){
                breakStones(batch,true);
    }

    public List breakStones(List batch,boolean complete){

        // The ArraySet drops duplicates, so a stone reached from several exploding nests takes
        // only one hit per call.
        Set uniqueItems = new ArraySet(batch);
        List stones = Utils.filter(new ArrayList(Arrays.asList(uniqueItems.toArray())), new Predicate<View>() {
            @Override
            public boolean apply(View input) {

                if( input instanceof PlanetNestView ){
                    PlanetNestView stone = (PlanetNestView) input;
                    boolean temp = stone.specialType(false).equals("Stone");
                    if (temp == true )return true;
                }
                return false;
            }
        });

            // With complete set, nests whose counter is still 1 are picked before breakStone runs,
            // because that hit takes them to zero; their planets are removed first and each counts
            // once toward the "S" story.
            if(complete) {

                List parentNests = Utils.filter(stones, new Predicate<View>() {
                     @Override
                     public boolean apply(View input) {

                         if (input instanceof PlanetNestView) {
                             PlanetNestView brokenStone = (PlanetNestView) input;
                             boolean temp = brokenStone._stoneCounter == 1;
                             if (temp)
                                 return true;
                         }
                         return false;
                     }
                 });

                 //Removing Planets from the Stones ...

                 Iterator planetsRemove = ListUtility.nestPlanets(parentNests).iterator();
                 while (planetsRemove.hasNext()) {
                     ((Planet) planetsRemove.next()).removeFromSuperView();
                 }

                for (PlanetNestView nest : (List<PlanetNestView>) stones)
                    nest.breakStone(1);

                for (int i=0;i<parentNests.size();i++)updateStories("S");
            }

        return stones;

    }

    private void updateStories(String comp){

        char tagKeY = comp.charAt(0);
        View target = storyView.findViewWithTag( String.valueOf((int) tagKeY ) );

        if(target != null){

        TextView textChild = (TextView) target.findViewWithTag( String.valueOf(1) );

        // Story text is "done/total": "3/10" becomes "4/10" and "4" is stored under comp. Text
        // without a slash is left as is.
        List targetStatus = Arrays.asList(((String) textChild.getText()).split("/"));

        if ( targetStatus.size() > 1 ) {
            int completedVal = Integer.parseInt( (String) targetStatus.get(0) ) + 1;
            int midVal = Integer.parseInt( (String) targetStatus.get(1) );
            String targetS = String.format("%d/%d", completedVal, midVal );
            _targetStatusDictionary.put(comp,String.valueOf( completedVal ));
            textChild.setText(targetS);
        }
    }
}

    /**
     * Returns the stone nests in batch without changing batch.
     */
    private List excludeStoneBreaking( List batch) {
        List stones = new ArrayList();
        stones.addAll(Utils.filter(batch, new Predicate<View>() {
            @Override
            public boolean apply(View input) {

                if( input instanceof PlanetNestView ){
                    PlanetNestView stone = (PlanetNestView) input;
                    boolean temp = stone.specialType(false).equals("Stone");
                    if (temp == true )return true;
                }
                return false;
            }

        }));
        return stones;
    }

    private List prepareBeforBreaking(List chipsFound, int pos) {
        List frozens = excludeStoneBreaking(chipsFound);
        excludeFrozenBreaking(chipsFound);
        //prepare chests and edges
        chipsFound.removeAll(Utils.filter(chipsFound, new Predicate<View>(){
            @Override
            public boolean apply(View view) {
                if (view instanceof PlanetNestView){

                    PlanetNestView pnv = (PlanetNestView) view;

                    if (pnv.specialType(true).equals("Treasure")){
                        return true;
                    }

                    if (pnv.specialType(true).equals("Cannon")){
                        return false;
                    }

                    if ((pnv.getPlanet()!= null) && (pnv.getPlanet().getName().equals("?"))){
                        return false;
                    }

                    if ((pnv.specialType(true).equals("Stone") ) || (pnv.specialType(true).equals("Frozen")) ||  (pnv.specialType(true).equals("EasyNet"))){
                        return false;
                    }

                    if (pnv.isSpecial(true)){
                        return true;
                    }

                    if (pnv.getPlanet() == null){
                        return true;
                    }


                    return false;
                }else{
                    return false;
                }
            }
        }));


        // The ArraySet removes duplicates, so a nest listed twice is broken and scored once.
        ArraySet<Object> objects = new ArraySet<Object>(chipsFound);
        final List mCustomArrayList = new ArrayList<Object>(Arrays.asList(objects.toArray()));
        // This copy is taken before bonus nests leave mCustomArrayList, so those nests still
        // score. Only the nests returned by excludeStoneBreaking are kept out of scoring.
        final List removables = new ArrayList<Object>(mCustomArrayList);
        removables.removeAll(frozens);




        List specsWithBatch = new ArrayList<Object>();
        if (_specialBonus.size() > 0) {
            if (_bonusRemoves == null) {
                _bonusRemoves = new HashMap();
            }


            List trophyList = new ArrayList<Object>();
            for (Object specialPlanet : _specialBonus) {

                if (specialPlanet instanceof HashMap) {
                    HashMap rrP = (HashMap) specialPlanet;
                    PlanetNestView rrNest = (PlanetNestView) rrP.get("nest");

                    if (mCustomArrayList.contains(rrNest)) {

                        // Ring-type bonuses stay in the break list and in _specialBonus for a
                        // later pass.
                        if (!rrNest.specialType(true).endsWith("ring")) {
                            rrNest.getPlanet().tagSpecial((String) rrP.get("tag"));
                            specsWithBatch.add(specialPlanet);
                            mCustomArrayList.remove(rrNest);
                            trophyList.add(rrNest);
                        }
                    }
                }
            }

            // The key is the sum of the "row" values of the nests left after bonus ones are
            // removed, not a single row. A later batch with the same sum replaces this entry, and
            // an empty trophy list is stored as well.
            int curRow = ListUtility.sumPropertyValues(mCustomArrayList, "row");
            _bonusRemoves.put(curRow, trophyList);

            _specialBonus.removeAll(specsWithBatch);
            //for special planets with batch
        }


        final List newPlanets = ListUtility.nestValues(removables);
       final List finalChpns = removables;
        // removables is a separate list and the values are read now, so later changes to
        // chipsFound do not alter this score.
        dispatchAfterDelay(0.10000000149011612, new Runnable() {
            @Override
            public void run() {
                addScore(finalChpns, newPlanets);
            }
        });


        return mCustomArrayList;
    }

    private void addScore(final List chipsList, List<String> newPlanets2) {
        int chipName = 4;
        int totalNumbers = 0;

        String aChip = "4";

        // Blank names and "Z" are skipped. Any other name must parse as an integer, or this throws
        // NumberFormatException. The last valid name sets the colour: "3", "5", "" gives a total
        // of 8, the score "80" and the colour of chip 5.
        for (String aNName : newPlanets2) {
            if (!aNName.trim().equals("") && !aNName.equals("Z")) {
                aChip = aNName;
                chipName = Integer.parseInt(aNName);
                totalNumbers += Integer.parseInt(aNName);
            }
        }


        // This is counted before the zero-total return, and only for positive odd chips. With no
        // valid name chipName stays 4, so nothing is counted.
        if (chipName % 2 == 1)
            oddAligment += 1;

        if (totalNumbers == 0) {
            return;
        }
        final String scoreString = String.valueOf(totalNumbers * 10);
        final double[] center = CommonUtility.centerOfNests(chipsList, mainView);
        final String chipname = aChip;
        dispatchAfterDelay(0.0, new Runnable() {
            @Override
            public void run() {
                showAnimatedScore(scoreString, center, Integer.parseInt(chipname));
            }
        });


    }

    private void showAnimatedScore(String str, final double[] center, int chiptype) {
        int chipColour;
        switch (chiptype) {
            case 1:
                chipColour = Color.argb(255, 233, 191, 79);
                break;
            case 2:
                chipColour = Color.argb(0xff, 222, 201, 112);
                break;
            case 3:
                chipColour = Color.argb(255, 188, 198, 155);
                break;
            case 4:
                chipColour = Color.argb(255, 165, 195, 198);
                break;
            case 5:
                chipColour = Color.argb(255, 161, 187, 211);
                break;
            case 6:
                chipColour = Color.argb(255, 180, 166, 199);
                break;
            case 7:
                chipColour = Color.argb(255, 209, 149, 163);
                break;
            case 8:
                chipColour = Color.argb(255, 235, 129, 127);
                break;
            case 9:
                chipColour = Color.argb(255, 248, 115, 102);
                break;

            default:
                // Values outside 1 to 9 take the colour of chip 9.
                chipColour = Color.argb(255, 248, 115, 102);
                break;
        }
        int mwidth = 200;

        String sizeN = MyApplication.getInstance().getSizeName();

        if (sizeN.equals("xlarge")) {
            mwidth = 400;
        }

        final MagicTextView guide4 = new MagicTextView(this);
        final String scoreString = str;

        FrameLayout.LayoutParams iP = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, mwidth);
        iP.gravity = -1;

        iP.topMargin = (int) center[1];
        iP.leftMargin = (int) center[0];
        guide4.setLayoutParams(iP);
        guide4.setText(str);

        guide4.addInnerShadow(0, -1F, 0F, Color.WHITE);
        guide4.addOuterShadow(0, -1F, 0F, Color.WHITE);

        guide4.setStroke(2, Color.WHITE);

        int scrollFontSize = 36;

        String sizeName = MyApplication.getInstance().getSizeName();

        if (sizeName.equals("xlarge"))
            scrollFontSize = 2 * scrollFontSize;



        // 36, or 72 on xlarge, is scaled by the height ratio and truncated: 36 at a ratio of 1.5
        // gives 54.
        int v8 = (int)((0.0 + scrollFontSize)*MyApplication.getInstance().HEIGHT_RATIO());
        mainView.addView(guide4);

        guide4.setTextSize(v8);
        guide4.setTextColor(chipColour);

        guide4.setTypeface(FontManager.getDimboFont());

        ScaleAnimation zoomAni = new ScaleAnimation(0.05f, 1.00f,
                0.05f, 1.00f);

        zoomAni.setDuration(850);

        zoomAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                guide4.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                guide4.setLayerType(View.LAYER_TYPE_NONE, null);
                AnimationHelper.fadeSlowly(guide4);

                // The total only rises when the zoom ends, 850 ms after the popup appears, so
                // _totalScore and the 10K check lag the visible number. Each popup still in flight
                // adds its own share when it finishes.
                final int scoreAdd = Integer.parseInt(scoreString);
                int withScore = scoreAdd + _totalScore;
                int fromScore = _totalScore;
                _moveScore += scoreAdd;
                _totalScore = withScore;
                //check achievement
                check10K();


                setScoreCounter(withScore, fromScore, scoreAdd, 0);
            }



            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guide4.setAnimation(zoomAni);

        zoomAni.start();
    }

    protected void check10K() {


        // The score must be strictly above 10000. The flag is set before the push, so the push
        // happens once while the flag stays set.
        if ((_totalScore > 10000) && (!AccomplishmentsOutbox.getInstance().m10KAchievement)) {
            AccomplishmentsOutbox.getInstance().m10KAchievement = true;
            GoogleManager.getInstance().pushAccomplishments(ColorGameActivity.this);
        }

    }

    protected void adjustTextSize(View child) {
        if (child instanceof TextView) {
            double sFactor = MyApplication.getInstance().HEIGHT_RATIO();

            TextView tView = (TextView) child;
            // The size starts from the current pixel size times the height ratio. On xlarge
            // screens the width ratio replaces it only when patch9 is set. The size is set in
            // pixels, so calling this twice scales the text twice.
            float fontSize = (float) (sFactor * tView.getTextSize());

            String sizeN = MyApplication.getInstance().getSizeName();

            if (sizeN.equals("xlarge")) {
                sFactor = MyApplication.getInstance().WIDTH_RATIO();

                if (patch9) {
                    fontSize = (float) (sFactor * tView.getTextSize());
                }

            }

            tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }

    private synchronized void setScoreCounter(final int newScore, int curScore, int gap, int duration) {

        dispatchAfterDelay(0, new Runnable() {
            @Override
            public void run() {

                starryRating(newScore);
            }
        });

        int countGap = duration;

        lblScore.setCountAnimationListener(new CountAnimationTextView.CountAnimationListener() {
            @Override
            public void onAnimationStart(Object sender) {
                if (refreshStarted) {
                    lblScore.cancelAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Object sender) {
                // While the board is still initializing, the label goes back to "0" after any
                // count finishes.
                if (_initializing) {
                    lblScore.setText("0");
                }
            }
        });
        // A duration of 0 or less means the default 2500 ms count.
        if (countGap <= 0)
            countGap = 2500;
        lblScore.setAnimationDuration(countGap).countAnimation(curScore, newScore);
    }

    private void starryRating(Integer starryValue) {
        // Any exception, such as a star view not found by its tag, is swallowed and can leave the
        // stars partly lit.
        try {

            if (_targetAchieved) {

                int stage = 0;
                // A negative score still earns one star once the target is achieved, and so does
                // any score that stagesOfScoreStar puts below stage 1.
                if (starryValue.intValue() > -1) {
                    stage = stagesOfScoreStar(starryValue);
                } else {
                    stage = 1;
                }
                if (stage < 1) {
                    if (_targetAchieved) {
                        stage = 1;
                    }
                }


                if (stage >= 1) {

                    // light up the gray stars up to the reached stage
                    ImageView tagedView = null;
                    // Stars are found by the tags "gray0" to "gray2". The loop lights the stars
                    // before the reached stage, and the line after it lights the star at the
                    // stage. Stage 2 lights gray0 and gray1; any stage above 3 lights all three.
                    for (int st = 0; st < 3; st++) {
                        tagedView = (ImageView) starryContainer.findViewWithTag("gray" + st);
                        if ((st + 1) == stage)
                            break;
                        tagedView.setImageResource(R.drawable.yellowsmallstar_01);
                    }
                    tagedView.setImageResource(R.drawable.yellowsmallstar_01);
                }

            }

        } catch (Exception eem) {

        }
    }

    private void revealBackSlowly(final PlanetNestView nestContainer, final View seeBack, final View backView, final CompletionHandler completion) {
        ObjectAnimator aniBack = ObjectAnimator.ofPropertyValuesHolder(backView, PropertyValuesHolder.ofFloat(View.SCALE_X, (float) 1.3),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, (float) 1.3),
                PropertyValuesHolder.ofFloat(View.ALPHA, (float) 0.7));

        ObjectAnimator aniFront = ObjectAnimator.ofPropertyValuesHolder(seeBack, PropertyValuesHolder.ofFloat(View.ALPHA, (float) 0.0));

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(aniBack).with(aniFront);
        animatorSet.setDuration(100);

        // On end both helper views are removed from the nest before completion runs. Cancel only
        // drops the hardware layers.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                seeBack.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                backView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                seeBack.setLayerType(View.LAYER_TYPE_NONE, null);
                backView.setLayerType(View.LAYER_TYPE_NONE, null);
                backView.clearAnimation();
                seeBack.clearAnimation();
                nestContainer.removeView(backView);
                nestContainer.removeView(seeBack);
                if (completion != null) {
                    completion.execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                seeBack.setLayerType(View.LAYER_TYPE_NONE, null);
                backView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();

    }

    private void showNewMagicReveal(final HashMap animDict) {
        Planet realPlanet = (Planet) animDict.get("btn2");
        PlanetNestView vplanet = realPlanet.superview();


        final String didNumber = newPlanetsValue(animDict);




        int whatDirection = 0;
        if (animDict.containsKey("direction")) {
            whatDirection = (Integer) animDict.get("direction");
        }


        final ArrayList centers = new ArrayList();


        final Planet pan = realPlanet;
        final TextView txSource = CommonUtility.createTextView(ColorGameActivity.this, realPlanet, realPlanet.getName());

        int[] neshLocation = CommonUtility.relativeLocation(vplanet, viewContainer);
        FrameLayout.LayoutParams neshParams = (FrameLayout.LayoutParams) txSource.getLayoutParams();

        // Gravity -1 lets the left and top margins place the copy at the nest's position inside
        // viewContainer.
        neshParams.gravity = -1;


        neshParams.leftMargin = neshLocation[0];
        neshParams.topMargin = neshLocation[1];
        txSource.setLayoutParams(neshParams);

        viewContainer.addView(txSource);

        // The planet takes its new number before the overlay carrying the old name is popped away.
        realPlanet.revealNewNumber(didNumber, "1");

        mPopField.popView(txSource, new PopField.PCompletionHandler() {
            @Override
            public void execute(Object... args) {

                _revealInProcess = false;
                pan.setAlpha(1f);
                // Only direction 4 re-checks matches here. If handleMatches reports a match it
                // takes over, and _stillAnimating and animDict are left as they are. Otherwise the
                // caller's animDict is cleared and findEmptyNests is dispatched.
                if ((animDict.containsKey("direction")) && (((Integer) animDict.get("direction")) == 4)) {
                    if (handleMatches(true)) {
                        return;
                    }
                }
                _stillAnimating = false;
                animDict.clear();

                dispatchAfterDelay(0.0, new Runnable() {
                    @Override
                    public void run() {
                        findEmptyNests();
                    }
                });
            }
        });


    }

    private void showMagicReveal(final HashMap animDict) {
        final Planet realPlanet = (Planet) animDict.get("btn2");

        final PlanetNestView btnSuper = realPlanet.superview();


        final ImageView imageView = CommonUtility.createImageView(ColorGameActivity.this, realPlanet, "backglow");

        imageView.setTag("white");
        // The glow starts at 1% scale, so it is invisible when first added to the nest.
        imageView.setScaleX((float) 0.01);
        imageView.setScaleY((float) 0.01);

        btnSuper.addView(imageView);


        MyApplication.getInstance().getSoundManager().playSound(R.raw.move);

        showNewnumber(animDict, imageView);
    }

    private boolean inValidMove(Planet selectedSword, Planet targetSword, int mDir) {

        // Directions above 3 are moves and 0 to 3 are swaps, as in checkMovement and
        // accountForMove. A move with a "?" chip or a Beer is refused. A Broadway is only accepted
        // when paired with a Tony, in any direction.
        if ((mDir > 3) && ((selectedSword.getName().equals("?") || targetSword.getName().equals("?")))) {
            return true;
        }

        if ((mDir > 3) && ((selectedSword.specialType(true).equals("Beer") || targetSword.specialType(true).equals("Beer")))) {
            return true;
        }


        if (selectedSword.specialType(true).equals("Broadway") || targetSword.specialType(true).equals("Broadway")) {
            if (((selectedSword.specialType(true).equals("Broadway") && (!targetSword.specialType(true).equals("Tony")))
                    || ((targetSword.specialType(true).equals("Broadway") && !selectedSword.specialType(true).equals("Tony"))))) {
                return true;
            }
        }

        return false;

    }

    /**
     * 0 is a plain move, including a Tony onto a Broadway. 1 is a move onto a Treasure, Broadway,
     * Stone or Cannon. 2 is a 9 played onto a Treasure that is not itself 9. 3 is a Key meeting a
     * Jail from either side. mDir is never read.
     */
    private int isSpecialMove(Planet selectedSword, Planet targetSword, int mDir) {

        if (targetSword.specialType(true).equals("Treasure")) {
            if (targetSword.getName().equals("9") ) {
                return 1;
            }
            if ((selectedSword.getName().equals("9") ) ) {
                return 2;
            }

            return 1;
        }
        if (targetSword.specialType(true).equals("Broadway")) {
            if (selectedSword.specialType(true).equals("Tony")) {
                return 0;
            }
            return 1;
        }

        if (targetSword.specialType(true).equals("Stone")) {
            return 1;
        }
        if (targetSword.specialType(true).equals("Cannon")) {
            return 1;
        }


        //trigger special
        if (targetSword.specialType(true).equals("Jail") || selectedSword.specialType(true).equals("Jail")) {
            if (targetSword.specialType(true).equals("Jail")) {
                if (selectedSword.specialType(true).equals("Key")) {
                    return 3;
                }
            } else {
                if (targetSword.specialType(true).equals("Key")) {
                    return 3;
                }
            }
        }

        if (selectedSword.specialType(true).equals("?")) {
            if (targetSword.specialType(true).equals("?")) {
                return 0;
            }

        }


        return 0;
    }

    /**
     * Returns 0 for a swap and -2 for a refused move. A valid direction-8 move returns 1 and any
     * other valid move returns 2. Chips whose getIntName is 0 or less skip the value checks.
     */
    private int checkMovement(Planet selectedSword, Planet targetSword, int mDir) {
        if (mDir < 4) {
            _consecutive0Move = 0;
            _consecutive9Move = 0;
            _consecutiveTipCounter.put("move:0",0);
            return 0;
        }

        _consecutiveTipCounter.put("swap:0",0);
        // With no moves left every move is refused, before the "move:0" tip counter is reset.
        if (_targetMove.intValue() < 1)
            return -2;

        _consecutiveTipCounter.put("move:0",0);

        if (mDir == 8) {
            _consecutive0Move = 0;
            // Direction 8 adds the two values and is refused when the sum exceeds
            // Constants.MAXADDNUMBER. During teaching the move is still refused but does not count
            // toward tips.
            if (selectedSword.getIntName() > 0 && targetSword.getIntName() > 0
                    && selectedSword.getIntName() + targetSword.getIntName() > Constants.MAXADDNUMBER) {

                if (!_teachingInProgress){
                    this._invalidMoveTip++;
                    _consecutive9Move++;
                }else{
                    _consecutive9Move = 0;
                }


                return -2;
            } else {
                return 1;
            }
        } else {
            _consecutive9Move = 0;
            // Other moves need the target to be larger than the selected chip. 3 onto 5 is
            // allowed; 5 onto 3 or 4 onto 4 is refused.
            if (selectedSword.getIntName() > 0 && targetSword.getIntName() > 0
                    && targetSword.getIntName() - selectedSword.getIntName() < 1) {

                if (!_teachingInProgress){
                    this._invalidMoveTip++;
                    _consecutive0Move++;
                }else{
                    _consecutive0Move = 0;
                }


                 return -2;
            }

            return 2;

        }


    }

    /**
     * A Key with a Jail in either order, or a Tony selected onto a Broadway, may go in any
     * direction. Any other pairing that includes a Key, Jail or Tony is horizontal only, and that
     * includes a Broadway selected onto a Tony.
     */
    public boolean onlyHorizontal(Planet selectedSword, Planet targetSword) {

        if (selectedSword.specialType(true).equals("Key") && targetSword.specialType(true).equals("Jail")) {
            return false;
        }

        if (selectedSword.specialType(true).equals("Jail") && targetSword.specialType(true).equals("Key")) {
            return false;
        }

        if (selectedSword.specialType(true).equals("Tony") && targetSword.specialType(true).equals("Broadway")) {
            return false;
        }

        if (selectedSword.specialType(true).equals("Key") || targetSword.specialType(true).equals("Key")
                || selectedSword.specialType(true).equals("Jail") || targetSword.specialType(true).equals("Jail")) {
            return true;
        }
        if (selectedSword.specialType(true).equals("Tony") || targetSword.specialType(true).equals("Tony")) {
            return true;
        }
        return false;

    }

    public void setMovesSwaps() {

        _targetMove = 10;
        _stepCount = 35;
        if (_levelDictionary.containsKey("moves")) {
            // Level values are read as Strings. A non-String value throws ClassCastException and a
            // non-numeric one throws NumberFormatException.
            _targetMove = Integer.parseInt((String) _levelDictionary.get("moves"));
        }


        _swapCount = 25;
        _enableSwap = true;
        if (_levelDictionary.containsKey("swaps")) {
            _swapCount = Integer.parseInt((String) _levelDictionary.get("swaps"));
        }

        // Below level 11 the swap count is always 25, whatever the level sets. onInitView resets
        // myLevel to 0, so the level has to be set after onInitView and before this call for this
        // rule to see it.
        if (myLevel < 11)
            _swapCount = 25;

        if (_levelDictionary.containsKey("stepcount")) {
            _stepCount =  Integer.parseInt((String) _levelDictionary.get("stepcount"));
        }


        // _chipdrop keeps its earlier value when the level has no "chipdrops"; only _dropCount
        // falls back to 3.
        if (_levelDictionary.containsKey("chipdrops")) {
            _chipdrop =  Integer.parseInt((String) _levelDictionary.get("chipdrops"));
            if (_chipdrop > 0 ){
                _dropCount = 2;
            }else{
                _dropCount = 3;
            }
        }else{
            _dropCount = 3;
        }

        _lblMoves.setText(_targetMove.toString());
        _lblSwaps.setText(_swapCount.toString());
    }

    private void disableView() {
        viewEnabled = false;
    }

    private void enableView() {
        viewEnabled = true;
    }

    public void onInitView() {
        // Input stays off while the board is set up. _initializing also makes the score label
        // return to "0" after each count.
        disableView();

        _consecutiveTipCounter = new HashMap();
        _displayedTipCounter  = new HashMap();
        displayArray = new ArrayList();
        typesArray = new ArrayList();


        _shapeShifterNext = 0;

        totalUsedMoves = 0;

        _addedMove = 0;

        _enabledNests = new HashMap();
        _nonBlurredNests = new HashMap();

        _chipsMoved = new HashMap();

        _windowPopped = false;
        _moveNumber = 0;

        _aRow = 0;
        _aCol = 0;

        processCols = new HashMap();

        _leftRandoms = new ArrayList();
        myLevel = 0;
        _myEpisode = 0;
        moves = 0;
        _started = false;
        _isWord = false;
        _isSwapping = false;
        _isNumberSwapping = false;
        _stillAnimating = false;
        _targetCompleted = false;

        initialMoves = new ArrayList();
        playMoves = new ArrayList();
        matrixProperties = new HashMap();

        _swipeFromColumn = -1;

        _initializing = true;

        lblScore.setText("0");
    }

    private void accountForMove(final int direction, boolean onlyCounterDisplay) {

        if (direction > 3) {

            if (!onlyCounterDisplay) {
                _targetMove = _targetMove - 1;
                totalUsedMoves += 1;
                _swapsInRow = 0;
            }
        } else {

            // Swaps stop at 0 and are counted even when onlyCounterDisplay is set. Moves are
            // counted only when it is not set and have no floor here; checkMovement refuses moves
            // once none are left.
            if (_swapCount > 0) {
                _swapCount = _swapCount - 1;
                _swapsInRow++;
            }
        }

        if (!onlyCounterDisplay) {

            // The labels and _totalChanges change on the UI thread, and not at all when
            // onlyCounterDisplay is set. A swap counted that way leaves the swap label unchanged
            // until the next update.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (direction > 3) {
                        _lblMoves.setText(_targetMove.toString());
                        _totalChanges += 1;
                    } else {
                        _lblSwaps.setText(_swapCount.toString());
                        _totalChanges += 1;
                    }
                }
            });
        }


    }

	@Override
	protected void onStart() {
		super.onStart();
		movingToGO = false;
		// Odd episodes play colorgame_bg. Even and negative odd episodes (remainder -1) play
		// colorgame_bg1.
		if(_myEpisode%2==1)
			MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.colorgame_bg, true);
		else
			MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.colorgame_bg1, true);

		viewDidAppear();
	}

	public void setNumbers() {
		// Builds one-character entries "1" to "9". toUpperCase has no effect on digits.
		String constantsAlphabets = "123456789";
		_alphabets = new String[constantsAlphabets.length()];
		for (int i = 0; i < constantsAlphabets.length(); i++) {
			String temp = constantsAlphabets.substring(i, i + 1).toUpperCase();
			_alphabets[i] = temp;
		}

	}

	private void buildNumberMatrix() {
		setNumbers();
		FrameLayout.LayoutParams containerViewParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
		int difference = viewMeter.getLayoutParams().height;

		// First sizing leaves room for the meter. For example, a 1920 screen with a 200 meter
		// gives 1730.
		containerViewParams.height = Constants.SCREENHEIGHT - difference + 10;
		viewContainer.setLayoutParams(containerViewParams);
		numberMatrixFromDictionary();

		// Guard so targets, needle stars and tiles are added only once, even if this method runs
		// again.
		if (!_arrangementDone) {
			FrameLayout.LayoutParams _containerViewParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
			_containerViewParams.width = tileWidth * blockWidth;
			_containerViewParams.height = tileHeight * blockHeight;
			_containerViewParams.leftMargin = Constants.SCREENWIDTH / 2 - _containerViewParams.width / 2;
			_containerViewParams.topMargin = Constants.SCREENHEIGHT / 2 - _containerViewParams.height / 2;


			readSolution();
			setPlanetDisplay();
			addTargetsToStory();
			setTheNeedle();
			laydowndarkTiles();
			keepPanelsHidden();
			_arrangementDone = true;
		}
		// Fixed tags so the three layers can be found with findViewWithTag.
		viewContainer.setTag(95);
		viewGrid.setTag(96);
		viewGridOuter.setTag(97);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
		FrameLayout.LayoutParams otherParams = (FrameLayout.LayoutParams) viewGrid.getLayoutParams();
		FrameLayout.LayoutParams otherbParams = (FrameLayout.LayoutParams) viewMeter.getLayoutParams();
		otherParams.width = params.width;
		otherParams.height = params.height;
		otherParams.leftMargin = Constants.SCREENWIDTH / 2 - otherParams.width / 2;
		// The grid is centred in the space above the meter. For example, screen 1920, meter 200
		// and grid 1200 give a top of 260. viewGrid and viewGridOuter share this params object.
		otherParams.topMargin = (Constants.SCREENHEIGHT - otherbParams.height) / 2 - otherParams.height / 2;
		viewGrid.setLayoutParams(otherParams);
		viewGridOuter.setLayoutParams(otherParams);

		int defaultMargin = Utils.dpToPx(50, this);
		if (MyApplication.getInstance().getSizeName().equals("xlarge"))
			defaultMargin = Utils.dpToPx(90, this);
		if (params.topMargin < defaultMargin)
			params.topMargin = defaultMargin + 10;

		params.leftMargin = Constants.SCREENWIDTH / 2 - params.width / 2;
		params.topMargin = (Constants.SCREENHEIGHT - otherbParams.height) / 2 - params.height / 2;
		viewContainer.setLayoutParams(params);

		MyApplication.getInstance().HEIGHT_RATIO();
		MyApplication.getInstance().WIDTH_RATIO();
		if (patch9) {
			adjustViewMeterSize(1);
		}

		otherbParams = (FrameLayout.LayoutParams) viewMeter.getLayoutParams();
		MyApplication.getInstance().HEIGHT_RATIO();

		startingAnimation(null);

	}

	private void drawMyBorder() {
		View border = CommonUtility.createCopyViewLayer(this, viewContainer);
		FrameLayout.LayoutParams layouParamsOuter = (FrameLayout.LayoutParams) border.getLayoutParams();
		// Grows the copied layer by 18 px in each dimension, 9 per side. This matches the 9.0f
		// growth that drawNEWOutSideTiles uses for the offsets.
		layouParamsOuter.width += 18.0f;
		layouParamsOuter.height += 18.0f;
		border.setLayoutParams(layouParamsOuter);
		border.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		viewGridOuter.addView(border);
		border.setTag(String.valueOf(borderTag));
		for (int i = 0; i < tileHeight; i++) {
			for (int j = 0; j < tileWidth; j++) {
				PlanetNestView nestView = getPlanet(i, j);

				String display = tilingBorder(i, j, nestView);
				// The split treats each run of '/' as a separator. The "blank.png" and "m" results
				// mark cells with no border.
				String[] corners = display.split("/+");


				if (corners.length > 0) {
					String first = corners[0];
					if (first.equals("blank.png") || first.equals("m"))
						continue;

				}

				drawNEWOutSideTiles(corners, (ViewGroup) border, nestView, 9.0f);
			}
		}
	}

	private void drawNEWOutSideTiles(String[] corners, ViewGroup border, PlanetNestView nestView, float growthofImage) {
		for (int i = 0; i < corners.length; i++) {
			String cornername = corners[i];
			int[] coordinates = CommonUtility.relativeLocation(nestView, viewContainer);
			float[] coords = {(float) coordinates[0], (float) coordinates[1]};
			// The name must be one letter followed by digits. For example, "o12" gives 12, which
			// picks the offset case below.
			int tagIndex = Integer.parseInt(cornername.substring(1));
			int tag = -1;
			List cTags = borderTags(nestView);
			final List finalcTags = cTags;
			Predicate isPlanet = new Predicate<View>() {
				@Override
				public boolean apply(View input) {
					PlanetNestView planet = (PlanetNestView) input;
					if (finalcTags.contains(planet.getTag()))
						return true;
					else return false;
				}
			};

			List cornerPlanet = Utils.filter(allSubViews(border), isPlanet);
			if (cornerPlanet.size() > 0) {
				// The sum of the matching views' tags decides the variant. 13, 11 and 14 collapse
				// to 3. With more than one match, 12 or 3 adds a suffix, so "o5" with tag 3
				// becomes "N53".
				tag = ListUtility.sumPropertyValues(cornerPlanet, "tag");
				if (tag == 0)
					tag = 0;
				if (tag != 4 && tagIndex != 8)
					cornername = String.format("N%d", tagIndex);

				if (tag == 13 || tag == 11 || tag == 14)
					tag = 3;

				if (cornerPlanet.size() > 1) {
					if (tag == 12 || tag == 3)
						cornername = String.format("N%d%d", tagIndex, tag);
				}


			}
			int drawableID = CommonUtility.getResourceId(this, cornername, "drawable");
			BitmapDrawable drw = (BitmapDrawable) getResources().getDrawable(drawableID);
			int halfHeight = drw.getBitmap().getHeight() / 2;
			int halfWidth = drw.getBitmap().getWidth() / 2;

			int nestWidth = nestView.getWidth();
			int nestHeight = nestView.getHeight();
			// Indexes without a case (3, 11, 12, 15) stay at the nest's own relative position.
			// nestWidth / 2 is integer division done before the float add.
			switch (tagIndex) {
				case 1:
					coords[0] += -nestWidth / 2 - halfWidth;
					coords[1] += -19.0f - growthofImage;
					break;
				case 2:
					coords[0] += nestWidth / 2 - halfWidth;
					coords[1] += -19.0f - growthofImage;
					break;
				case 4:
					coords[0] += -nestWidth / 2 - halfWidth;
					coords[1] += nestHeight / 2 - 2.0f - growthofImage - halfHeight;
					break;
				case 5:
					coords[0] += -nestWidth / 2 + 1.0f - growthofImage;
					coords[1] += -nestHeight / 2;
					break;
				case 6:
					coords[0] += nestWidth / 2 - 1.0f + growthofImage;
					coords[1] += -nestHeight / 2;
					break;
				case 7:
					coords[0] += -nestWidth / 2 + 1.0f - growthofImage;
					coords[1] += nestHeight / 2 - 2 - growthofImage - halfHeight;
					break;
				case 8:
					coords[0] += 0.0f;
					coords[1] += nestHeight / 2 - 2.0f - growthofImage - halfHeight;
					break;
				case 9:
					coords[0] += -nestWidth / 2 - 1.0f - growthofImage;
					coords[1] += nestHeight / 2 - 2.0f - growthofImage - halfHeight;
					break;
				case 10:
					coords[0] += nestWidth / 2 - 1.0f + growthofImage;
					coords[1] += nestHeight / 2 - 2.0f - growthofImage - halfHeight;
					break;
				case 13:
					coords[0] += 0.0f;
					coords[1] += 2.0f;
					break;
				case 14:
					coords[0] += 0.0f;
					coords[1] += -2.0f;
					break;
			}
			ImageView iconView = CommonUtility.createImageView(this, nestView, drawableID);
			iconView.setTag(cornername.substring(1));
			border.addView(iconView);
		}

	}

	List<String> borderTags(PlanetNestView nestView) {
		final int finalrow = nestView.row;
		final int finalcol = nestView.col;
		Predicate isInRange = new Predicate<View>() {
			@Override
			public boolean apply(View input) {
				PlanetNestView planet = (PlanetNestView) input;
				// With integer rows and columns, these bounds match only the view at exactly the
				// same row and column.
				if (planet.row > finalrow - 1 && planet.row < finalrow + 1 && planet.col > finalcol - 1 && planet.col < finalcol + 1)
					return true;
				else return false;
			}
		};
		List planets = Utils.filter(allSubViews(viewContainer), isInRange); // returns the filtered list
		List<String> tags = ListUtility.tagValues(planets);
		List asigned = new ArrayList();
		for (String aTag : tags) {
			if (aTag == null)
				continue;
			// Tags are moved up by borderTag so they line up with tags in the border layer.
			// Non-numeric tags make parseInt throw.
			asigned.add(Integer.parseInt(aTag) + borderTag);
		}

		return asigned;

	}

	/**
	 * Bitmask of neighbours: 4 above, 8 below, 1 left, 2 right. A "0" cell sums the "1" neighbours
	 * it touches, so a blank with filled cells above and to the left gives 5, which returns "i5".
	 * A blank outside the played area always gets 0, which returns "blank.png".
	 */
	private String tilingBorder(int currentRow, int currentCol, PlanetNestView nestView) { //find the neighbours of this particular nest
		int index = 0;
		if (displayAtRow(currentRow, currentCol).equals("0")) {
			if (!amIInCornerBlank(currentRow, currentCol)) {
				index = 0;
				if ((currentRow > 0) && displayAtRow(currentRow - 1, currentCol).equals("1"))
					index += 4;
				if (currentRow < tileHeight - 1 && displayAtRow(currentRow + 1, currentCol).equals("1"))
					index += 8;
				if (currentCol > 0 && displayAtRow(currentRow, currentCol - 1).equals("1"))
					index += 1;

				if (currentCol < tileWidth - 1 && displayAtRow(currentRow, currentCol + 1).equals("1"))
					index += 2;
			} else
				index = 0;
			switch (index) {
				case 1:
					return "i1";
				case 2:
					return "i2";
				case 3:
					return "i1+i2";
				case 4:
					return "i4";
				case 5:
					return "i5";
				case 6:
					return "i6";
				case 7:
					return "i7";
				case 8:
					return "i8";
				case 9:
					return "i9";
				case 10:
					return "i10";
				case 11:
					return "i11";
				case 12:
					return "i4+i8";
				case 13:
					return "i13";
				case 14:
					return "i14";
				case 15:
					return "i15";
				default:
					return "blank.png";
			}

		}
		// For a filled cell the grid edge sets the base bits. The top-left cell gives 4+1=5,
		// top-right 6, bottom-left 9, bottom-right 10, and an inner cell 0.
		if ((currentRow > 0) && (currentRow < (tileHeight - 1))) {
			if (currentCol > 0 && currentCol < (tileWidth - 1)) {
				index = 0;
			} else if (currentCol == 0) {
				index = 1;
			} else if (currentCol == (tileWidth - 1)) {
				index = 2;
			} else {
				index = 0;
			}
		} else if (currentRow == 0) {
			if (currentCol > 0 && currentCol < (tileWidth - 1))
				index = 4;
			else if (currentCol == 0)
				index = 5;
			else if (currentCol == (tileWidth - 1))
				index = 6;
			else
				index = 0;
		} else if (currentRow == (tileHeight - 1)) {
			if (currentCol > 0 && currentCol < (tileWidth - 1))
				index = 8;
			else if (currentCol == 0)
				index = 9;
			else if (currentCol == (tileWidth - 1))
				index = 10;
			else
				index = 0;
		} else
			index = 0;

		// Add a side's bit only when that neighbour is a blank outside the played area, so the
		// border also wraps cut-out corners. A result of 0 returns "m", which drawMyBorder skips.
		if (currentRow > 0) {
			if (displayAtRow(currentRow - 1, currentCol).equals("0")) {
				if (amIInCornerBlank(currentRow - 1, currentCol))
					index += 4;
			}
		}
		if (currentRow < (tileHeight - 1)) {
			if (displayAtRow(currentRow + 1, currentCol).equals("0")) {
				if (amIInCornerBlank(currentRow + 1, currentCol))
					index += 8;
			}
		}
		if (currentCol < tileWidth - 1) {
			if (displayAtRow(currentRow, currentCol + 1).equals("0")) {
				if (amIInCornerBlank(currentRow, currentCol + 1))
					index += 2;
			}
		}
		if (currentCol > 0) {
			if (displayAtRow(currentRow, currentCol - 1).equals("0")) {
				if (amIInCornerBlank(currentRow, currentCol - 1))
					index += 1;
			}
		}
		switch (index) {
			case 1:
				return "o1";
			case 2:
				return "o2";
			case 3:
				return "o3";
			case 4:
				return "o4";
			case 5:
				return "o5";
			case 6:
				return "o6";
			case 7:
				return "o7";
			case 8:
				return "o8";
			case 9:
				return "o9";
			case 10:
				return "o10";
			case 11:
				return "o11";
			case 12:
				return "o12";
			case 13:
				return "o13";
			case 14:
				return "o14";
			case 15:
				return "o15";
			default:
				return "m";
		}
	}

	/**
	 * A cell is outside the played area when it lies before the first or after the last entry of
	 * its row list, or above the first or below the last entry of its column list. Each while runs
	 * at most once and acts as an "if not empty".
	 */
	private boolean amIInCornerBlank(int row, int col) {
		boolean inCornerBlank = false;
		List rows = getButtonRowView(row, null);
		while (rows.size() > 0) {
			PlanetNestView left = (PlanetNestView) rows.get(0);
			if (col < left.col) {
				return true;
			}
			PlanetNestView right = (PlanetNestView) rows.get(rows.size() - 1);
			if (col > right.col) {
				return true;
			}
			break;
		}

		List cols = getButtonColView(col, null);
		while (cols.size() > 0) {
			PlanetNestView top = (PlanetNestView) cols.get(0);
			if (row < top.row) {
				inCornerBlank = true;
				break;
			}
			PlanetNestView bottom = (PlanetNestView) cols.get(cols.size() - 1);
			if (row > bottom.row) {
				inCornerBlank = true;
				break;
			}
			break;
		}

		return inCornerBlank;
	}

	/**
	 * Same test as amIInCornerBlank, but true when the cell is itself the first or last entry of
	 * its row or column.
	 */
	private boolean amIInCorner(int row, int col) {
		boolean inCornerBlank = false;
		List rows = getButtonRowView(row, null);
		while (rows.size() > 0) {
			PlanetNestView left = (PlanetNestView) rows.get(0);
			if (col == left.col) {
				return true;
			}
			PlanetNestView right = (PlanetNestView) rows.get(rows.size() - 1);
			if (col == right.col) {
				return true;
			}
			break;
		}

		List cols = getButtonColView(col, null);
		while (cols.size() > 0) {
			PlanetNestView top = (PlanetNestView) cols.get(0);
			if (row == top.row) {
				inCornerBlank = true;
				break;
			}
			PlanetNestView bottom = (PlanetNestView) cols.get(cols.size() - 1);
			if (row == bottom.row) {
				inCornerBlank = true;
				break;
			}
			break;
		}

		return inCornerBlank;
	}

	private void setTheNeedle() {

		// Three stars share the starry view's width, with 2 px left for each gap.
		int needleWidth = ((FrameLayout.LayoutParams) starryView.getLayoutParams()).width / 3;
		needleWidth = needleWidth - 2;
		// Measured height is 0 if the view has not been measured yet, which puts the stars at the
		// top.
		float vGap = starryView.getMeasuredHeight();
		int vMargin = (int) (vGap / 2) - needleWidth / 2;
		for (int i = 0; i < 3; i++) {
			ImageView vi = CommonUtility.createImageLayer(this, R.drawable.graysmallstar_01, new int[]{needleWidth, needleWidth}, View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vi.getLayoutParams();
			params.topMargin = vMargin;
			// For a width of 90, the needle is 28 and the left margins are 2, 32 and 62, so the
			// last star ends at 90.
			params.leftMargin = i * needleWidth + (i + 1) * 2; //2 is the margins around needle and no of margins 1,2,3 respectively
			vi.setLayoutParams(params);
			vi.setTag("gray" + i);
			starryContainer.addView(vi);

		}
		starryView.setVisibility(View.GONE);
	}

	private void addTargetsToStory() {
		if (_myTargetDictionary == null) {
			_myTargetDictionary = new HashMap();
			_targetStatusDictionary = new HashMap();
		}
		// Targets are keyed "1".."n", each holding "key:count". A gap in the numbering gives a
		// null value and split throws. A non-numeric count makes parseInt throw.
		HashMap targetDictionary = (HashMap) _levelDictionary.get("target");
		int targets = targetDictionary.keySet().size();

		int marginOfTarget = (int) getResources().getDimension(R.dimen.color_story_dim1);
		int marginBetweenTargets = (int) getResources().getDimension(R.dimen.color_story_dim2);
		int size = (int) getResources().getDimension(R.dimen.color_story_dim3);
		int sizeOfText = (int) getResources().getDimension(R.dimen.story_text_size);
		// Resource sizes below 14 or above 50 are swapped for fixed sets of sizes and margins.
		if(sizeOfText<14){
			sizeOfText = 18;
			marginOfTarget = 30;
			marginBetweenTargets = 45;
			size = 40;
		}
		if(sizeOfText>50){
			sizeOfText = 45;
			marginOfTarget = 70;
			marginBetweenTargets = 90;
			size = 80;
		}

		int scoreOnly = 1;
		int startMargin = 0;
		for (int i = 0; i < targetDictionary.keySet().size(); i++) {
			String DictionaryName = String.format("%d", i + 1);
			String targetValue = (String) targetDictionary.get(DictionaryName);
			String[] targetKeys = targetValue.split(":");
			String key = targetKeys[0];
			int val = Integer.parseInt(targetKeys[1]);
			_myTargetDictionary.put(key, targetKeys[1]);
			_targetStatusDictionary.put(key, String.valueOf(0));
			// The score target reuses the existing view tagged "12" and does not move later
			// targets along.
			if(key.equals("score")){
				TextView scoreTarget = (TextView)storyView.findViewWithTag("12");
				scoreTarget.setText(String.format("Target: %d",Integer.parseInt(targetKeys[1])));
				scoreTarget.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)scoreTarget.getLayoutParams();
				params.gravity = Gravity.LEFT;
				params.leftMargin = Utils.dpToPx(marginOfTarget, this)+Utils.dpToPx(marginBetweenTargets, this)*startMargin;
				continue;
			}
			char keyToChar = key.charAt(0);
			int image = 0;
			View part = LayoutInflater.from(this).inflate(R.layout.tgt_view, null);
			int sizePx = Utils.dpToPx(size, this);
			FrameLayout.LayoutParams partParams = new FrameLayout.LayoutParams(sizePx, sizePx, Gravity.LEFT);
			partParams.leftMargin = Utils.dpToPx(marginOfTarget, this)+Utils.dpToPx(marginBetweenTargets, this)*startMargin;
			part.setLayoutParams(partParams);
			switch (keyToChar) {
				case '4':
					image = R.drawable.frozencell_01;
					break;
				case ')':
					image = R.drawable.prison_tgt;
					break;
				case 'S':
					image = R.drawable.stone;
					break;
				case '<':
					image = R.drawable.castle_tgt;
					break;
				case 'T':
					image = R.drawable.treasuretgt;
					break;
				case 'R':
					image = R.drawable.flower_tgt;
					break;
				case 'E':
					image = R.drawable.net_target;
					break;
				case 'M':
					image = R.drawable.beer_tgt;
					break;
			}
			TextView num = (TextView) part.findViewWithTag("1");
			String numText = String.format("0/%d", val);
			num.setTypeface(FontManager.getFont());
			num.setText(numText);
			num.setTextSize(sizeOfText);
			ImageView iv = (ImageView) part.findViewWithTag("2");
			iv.setImageResource(image);
			part.setVisibility(View.VISIBLE);
			storyView.addView(part);
			// Item targets are tagged with the key's char code, so 'S' becomes "83". Keys not in
			// the switch keep image 0.
			part.setTag(String.valueOf((int) keyToChar));
			startMargin++;
			scoreOnly = 0;
		}
		storyView.setVisibility(View.VISIBLE);
		// The score label shows only when every target is a score.
		if(scoreOnly == 0)
			storyView.findViewWithTag("12").setVisibility(View.INVISIBLE);
	}

	private void promptForSaveGame(final MatrixState oldState) {

		final CharSequence[] items = {getString(R.string.resume_saved), getString(R.string.new_game)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.resume_or_restart));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// 0 resumes: it waits 1.0 before clearing and replaying oldState. 1 clears and
				// starts fresh. Cancelling starts fresh without clearing.
				switch (item) {
					default:
						break;
					case 1:
						MyApplication.getInstance().ClearGame();
						startingAnimation(null);
						break;
					case 0:

						pd = new ProgressDialog(ColorGameActivity.this);
						pd.setMessage(getString(R.string.get_saved_game));
						pd.getWindow().setGravity(Gravity.CENTER);
						pd.setCancelable(false);
						pd.show();
						dispatchOnUIAfterDelay(1.0, new Runnable() {
							@Override
							public void run() {
								MyApplication.getInstance().ClearGame();
								startingAnimation(oldState);
							}
						});
						break;
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				startingAnimation(null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void tagSpecialNests() {
		for (int i = 0; i < tileHeight; i++) {
			for (int j = 0; j < tileWidth; j++) {
				String code = typesArray.get(i)[j];
				// "1" cells are plain. Other codes are tagged only if found in multipliers or
				// specialNests, and all others are left untagged.
				if (!code.equals("1")) {
					PlanetNestView nestView = getPlanet(i, j);
					if (Arrays.asList(multipliers).contains(code)) {
						nestView.tagSpecial(code);
					} else if (Arrays.asList(specialNests).contains(code)) {
						nestView.tagSpecial(code);
					}
				}
			}
		}
		displayTime();
	}

    private int getRow(int _nest) {
        // Nest tags are 1-based. Example: with tileWidth 7, nest 8 gives row 1. Rows outside the
        // grid wrap to the opposite edge.
        int _row = (_nest - 1) / tileWidth;
        if (_row > (tileHeight - 1)) {
            _row = 0;
        }
        else if (_row < 0) {
            _row = tileHeight - 1;
        }
        return _row;
    }

    private int getCol(int _nest) {
        // Example: with tileWidth 7, nest 8 gives 0 and nest 7 gives -1, which wraps to column 6,
        // the last column.
        int _col = _nest % tileWidth -1;
        if (_col > (tileWidth - 1)) {
            _col = 0;
        }
        else if (_col < 0) {
            _col = tileWidth - 1;
        }
        return _col;
    }

    private void fill0PlanetNests() {
        int _size = viewContainer.getChildCount();
        for (int i = 0; i < _size; i++) {
            PlanetNestView _nestView = (PlanetNestView)viewContainer.getChildAt(i);

            String _name = typesArray.get(_nestView.row)[_nestView.col];
            // Fills only nests of type "0" and special nests. fillSpecialPlanets handles the rest.
            if (_nestView.myType.equals("0") || Arrays.asList(specialNests).contains(_name)) {
                Planet _newPlanet = null;

                char _firstLetter = _name.charAt(0);
                if (Arrays.asList(specialNestsDummy).contains(_name)) {
                    _newPlanet = generateDummyPlanet();
                }
                else if (Arrays.asList(specialNestsSpecials).contains(_name)){
                    // Of the special nests, only g, h and i get a real planet, taken from the
                    // preset or drawn at random. The others get the placeholder "Z" planet.
                    if (_firstLetter > 'f' && _firstLetter < 'k') {
                        if (_levelDictionary.containsKey("preset")) {
                            // The preset holds one space-separated string per row, with one
                            // character per column. A "0" in the preset leaves that nest empty.
                            String[] preset = ((String)_levelDictionary.get("preset")).split(" ");
                            int row = getRow((int)_nestView.getTag());
                            int col = getCol((int)_nestView.getTag());
                            String currentValue = preset[row].substring(col, col+1);
                            _newPlanet = generateFixedPlanet(currentValue);
                        }
                        else {
                            _newPlanet = generateNewTile(-1);
                        }

                    }
                    else {
                        _newPlanet = generateDummyPlanet();
                    }
                    _newPlanet.tagSpecial(_name);
                }
                else {
                    if (_levelDictionary.containsKey("preset")) {
                        String[] preset = ((String)_levelDictionary.get("preset")).split(" ");
                        int row = getRow((int)_nestView.getTag());
                        int col = getCol((int)_nestView.getTag());
                        String currentValue = preset[row].substring(col, col+1);
                        if (!currentValue.equals("0")) {
                            _newPlanet = generateFixedPlanet(currentValue);
                        }
                        else {
                            _newPlanet = null;
                        }

                    }
                    else {
                        _newPlanet = generateNewTile(-1);
                    }
                }
                if (_newPlanet != null) {
                    if (!_name.equals("1")) {
                        _newPlanet.tagSpecial(_name);
                    }

                    _nestView.addPlanet(_newPlanet);
                }
            }
        }
        displayTime();
    }

    public void initializeRandomArray() {
        ArrayList _tempArr = new ArrayList();
        ArrayList <Integer>_intArr = new ArrayList();
        for (String _valueStr : _alphabets) {
            // Every entry in _alphabets must parse as an integer, or this throws
            // NumberFormatException.
            Integer _int = Integer.parseInt(_valueStr);
            _intArr.add(_int);
        }
        switch (_matrixType) {
            // Type 2 keeps only odd values and types 1 and 3 keep only even values. Values left
            // out go to _leftRandoms so that extendedRandom can add them later.
            case 2:
            {
                ArrayList _newArr = new ArrayList();
                for(int val: _intArr) {
                    if (val % 2 != 0) {
                        _newArr.add(val);
                    }
                }
                _tempArr.addAll(_newArr);
                break;
            }
            case 1:
            case 3: {
                ArrayList _newArr = new ArrayList();
                for (int val : _intArr) {
                    if (val % 2 == 0) {
                        _newArr.add(val);
                    }
                }
                _tempArr.addAll(_newArr);
                break;
            }
            case 5: {
                for (String _valueStr : _customNumbers) {
                    _tempArr.add(Integer.parseInt(_valueStr));
                }
                break;
            }
            default:
                _tempArr.addAll(_intArr);
                break;
        }
        _startRandoms = new ArrayList(_tempArr);

        _leftRandoms.addAll(_intArr);
        _leftRandoms.removeAll(_startRandoms);
    }

    public int randomIndex(int randomLength) {
        Random r = new Random();
        int randomIndex = r.nextInt(randomLength);
        return randomIndex;
    }

    public ArrayList extendedRandom() {
        _chipCount ++;
        switch (_matrixType) {
            case 2:
            case 3: {
                // One extra value from the excluded set is added for each full _stepCount chips.
                // Example: with a step of 35, chip 70 gives 2 extra draws, which may repeat.
                // _leftRandoms must not be empty once _chipCount reaches _stepCount.
                int _remainder = _chipCount / _stepCount;
                ArrayList _newArray = new ArrayList();
                for (int i = 0; i < _remainder; i++) {
                    Collections.shuffle(_leftRandoms);
                    _newArray.add(_leftRandoms.get(0));
                }
                _newArray.addAll(_startRandoms);
                if (_chipdrop != 0 && _chipCount < _chipdrop) {
                    return _newArray;
                }
                _dropCount = 3;
                return _newArray;
            }
            case 1:
            case 5: {
                // Returns the shared pool itself rather than a new list, so callers must not
                // modify it.
                return _startRandoms;
            }
            default: {
                ArrayList _newArray = new ArrayList();
                for (String valueStr : _alphabets) {
                    Integer _int = Integer.parseInt(valueStr);
                    _newArray.add(_int);
                }
                return _newArray;
            }
        }
    }

    public String randomTileName() {
        if (!_initializing) {
            if (_levelDictionary.containsKey("fallingchips")) {
                if (_fallingChipsArray == null) {
                    Object _chipObj = _levelDictionary.get("fallingchips");
                    String[] _newArr = CommonUtility.breakToArray((String)_chipObj);
                    List _asList = Arrays.asList(_newArr);
                    List<String> _tmpArr = new ArrayList();
                    _tmpArr.addAll(_asList);
                    // The list is reversed and then taken from the end, so scripted chips come out
                    // in the order the level lists them. They are used only after initialisation,
                    // and once they run out, random names take over.
                    Collections.reverse(_tmpArr);
                    _fallingChipsArray = new ArrayList(_tmpArr);
                }
                if (_fallingChipsArray.size() > 0) {
                    String obj = _fallingChipsArray.get(_fallingChipsArray.size() - 1);
                    _fallingChipsArray.remove(_fallingChipsArray.size() - 1);
                    return obj;
                }
            }
        }
        if (_startRandoms == null) {
            initializeRandomArray();
        }
        ArrayList _tmpRandoms = new ArrayList(_startRandoms);
        if (!_initializing) {
            _tmpRandoms = extendedRandom();
        }
        String _tempName = String.format(Locale.US,"%d", _tmpRandoms.get(randomIndex(_tmpRandoms.size())));
        // Rejects a repeat of the last name. If the pool has only one distinct value and it equals
        // _previousName, this loop never ends.
        while (_tempName.equals(_previousName)) {
            _tempName = String.format(Locale.US,"%d", _tmpRandoms.get(randomIndex(_tmpRandoms.size())));
        }
        _previousName = _tempName;
        return _tempName;
    }

    private Planet generateNewTile(Integer _col) {
        if (_colCounter == null) {
            _colCounter = new HashMap<Integer, Integer>();
        }
        // A special stored for this column takes priority over a random tile and is used once. A
        // column of -1 marks the initial fill, which skips both this and the "after" counting.
        if (!_initializing && _specialElements != null && _specialElements.containsKey(_col)) {
            Planet _existingTile = (Planet)_specialElements.get(_col);
            _specialElements.remove(_col);
            return _existingTile;
        }
        String _tmpName = randomTileName();
        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);

        Planet retVal = new Planet(this, null, _params, _tmpName, 1);
        retVal.setDisplay("1");

        if (_col >= 0 && !_initializing) {
            if (!_colCounter.containsKey(_col)) {
                _colCounter.put(_col, 0);
            }
            _colCounter.put(_col, _colCounter.get(_col) + 1);
            int _counter = _colCounter.get(_col);

            String _colObj = _col.toString();
            // The "after" map goes from a column to intervals, and each interval maps to "name
            // limit [score]". The per-column counter injects the special on every multiple of the
            // interval.
            HashMap _afterDict = (HashMap) _levelDictionary.get("after");
            if (_afterDict != null && _afterDict.containsKey(_colObj)) {
                HashMap _tempDict = (HashMap)_afterDict.get(_colObj);
                Set _tempkeys = _tempDict.keySet();
                for (Object _key : _tempkeys) {

                    String _keyObj = (String) _key;
                    int _iter = Integer.parseInt(_keyObj);

                    int _remainder = _counter % _iter;
                    if (_remainder != 0) {
                        continue;
                    }

                    String _specialName = "";
                    int _maxLimit = 0;
                    int _scoreValue = 0;
                    String _string = (String) _tempDict.get(_keyObj);
                    String[] _values = _string.split(" ");
                    if (_values.length < 2) {
                        continue;
                    }
                    _specialName = _values[0];
                    // "*" means no limit on how often the special appears
                    if (_values[1].equals("*")) {
                        if (_specialName.equals("1")) {
                            continue;
                        }
                        retVal = generateDummyPlanet();
                        retVal.tagSpecial(_specialName);
                        continue;
                    }

                    // A special is placed while the counter divided by the interval is at most the
                    // limit. Example: interval 5 and limit 2 place it at tiles 5 and 10, but not
                    // at 15 (15/5 = 3).
                    _maxLimit = Integer.parseInt(_values[1]);
                    _remainder = _counter / Integer.parseInt(_keyObj);
                    if (_remainder <= _maxLimit) {
                        // The name "1" places no special planet but still counts against the
                        // target.
                        if (!_specialName.equals("1")) {
                            retVal = generateDummyPlanet();
                            retVal.tagSpecial(_specialName);
                        }

                        decrementSpecialTarget(_specialName, _colObj);

                        if (_values.length > 2) {
                            _scoreValue = Integer.parseInt(_values[2]);
                        }
                    }
                }
            }
        }
        // Counts the tiles generated during a bonus. Past MAXKAPUT, both step flags are switched
        // on.
        if (_bonusInAction) {
            _kaputLimit ++;
            if (_kaputLimit > MAXKAPUT) {
                _randomRowsStep = true;
                _allRingsStep = true;
            }
        }
        return retVal;
    }

    private Planet generateFixedPlanet(String _name) {
        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
        Planet retVal = new Planet(this, null, _params, _name, 1);
        retVal.setDisplay("1");
        return retVal;
    }

    private Planet generateDummyPlanet() {
        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
        Planet retVal = new Planet(this, null, _params, "Z", 1);
        retVal.setDisplay("1");
        return retVal;
    }

    private void fillSpecialPlanets() {
        Predicate p = new Predicate<PlanetNestView>() {
            @Override
            public boolean apply(PlanetNestView input) {
                // Selects nests of type "3" and non-zero, non-special-nest positions whose layout
                // name is a special planet.
                if (input.myType.equals("3")) {
                    return true;
                }
                String _name = typesArray.get(input.row)[input.col];
                if (!input.myType.equals("0") && !Arrays.asList(specialNests).contains(_name)) {
                    if (Arrays.asList(specialPlanets).contains(_name)) {
                        return true;
                    }
                    if (Arrays.asList(specialNestsSpecials).contains(_name)) {

                    }
                }
                return false;
            }
        };
        ArrayList<PlanetNestView> _list = allSubNests(viewContainer);
        Collection allSubs = Utils.filter(_list, p);
        Iterator iterator = allSubs.iterator();
        while (iterator.hasNext()) {
            PlanetNestView _view = (PlanetNestView)iterator.next();

            String _name = typesArray.get(_view.row)[_view.col];
            String _planetName = typesArray.get(_view.row)[_view.col];
            if (displayAtRow(_view.row, _view.col).equals("3")) {
                _view.addPlanet(generateDummyPlanet());
                continue;
            }
            if (!_planetName.equals("1")) {
                Planet _newPlanet;
                if (Arrays.asList(specialPlanetsDummy).contains(_planetName)) {
                    _newPlanet = generateDummyPlanet();
                }
                else {
                    _newPlanet = generateNewTile(-1);
                }
                if (_planetName.equals("T")) {
                    // A "T" planet always shows the number 1.
                    _newPlanet.setNewNumber("1");
                }
                _newPlanet.setDisplay(_view.myType);
                _newPlanet.tagSpecial(_planetName);
                _view.addPlanet(_newPlanet);

            }
            else {
                _view.addPlanet(generateNewTile(-1));
            }

        }
    }

    private void fillTargetDictionary() {
        _afterTarget = new HashMap();
        if (_levelDictionary.containsKey("after")) {
            Map _afterDict = (Map)_levelDictionary.get("after");
            Set _afterKeys = _afterDict.keySet();
            for (Object obj : _afterKeys) {
                HashMap _tempdict = (HashMap)_afterDict.get(obj);
                int _size = _tempdict.size();
                if (_size > 0) {
                    // Only the first value of each column's map is used. This is a HashMap, so
                    // when a column has several intervals, which one comes first is not defined.
                    // Example: column "2" with {"5": "g 3"} stores "g-2" mapped to 3.
                    String[] _allValues = (String[])_tempdict.values().toArray(new String[_size]);
                    String[] _tempArray = _allValues[0].split(" ");
                    if (_tempArray.length > 1) {
                        int _counter = Integer.parseInt(_tempArray[1]);
                        String _key = String.format("%s-%s", _tempArray[0], obj);
                        _afterTarget.put(_key, _counter);
                    }
                }
            }
        }
    }

    private void startingAnimation(MatrixState _state) {
        // Nests are tagged before filling, and the two fill passes cover nests from different
        // sets. View changes are posted to the UI thread.
        tagSpecialNests();
        fill0PlanetNests();
        fillSpecialPlanets();
        fillTargetDictionary();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewContainer.setVisibility(View.VISIBLE);
                disableView();
                MyApplication.getInstance().disissPD();
                findEmptyNests();
            }
        });

    }

    private void slideViews(final List<View> _viewObj, final boolean _offset, final CompletionHandler _completion) {
        int _pos = Constants.SCREENWIDTH;
        int duration = PlayConstants.STARTING_DURATION;
        // true slides one screen width over the full duration. false slides two widths in half the
        // time.
        if (!_offset) {
            _pos = _pos * 2;
            duration = duration/2;
        }
        final List<Animator> animList = new ArrayList<Animator>();
        PropertyValuesHolder holder = null;
        for (View v : _viewObj) {
            // A single value animates from the current translation to this absolute offset.
            holder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, _pos);
            PropertyValuesHolder[] holderArray = { holder, };
            ObjectAnimator objectAnim = ObjectAnimator.ofPropertyValuesHolder(v, holderArray);
            animList.add(objectAnim);
            v.setVisibility(View.VISIBLE);
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(duration);
        animSet.playTogether(animList);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                for (View _view: _viewObj) {
                    _view.clearAnimation();
                }
                if ( _completion != null) {
                    _completion.execute();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        animSet.start();

    }

    private void slideBack(List<View> _views) {
        for (View _view: _views) {
            FrameLayout.LayoutParams _params = (FrameLayout.LayoutParams)_view.getLayoutParams();
            // Moves the view by its layout margin, not by translation, so the shift persists after
            // animations are cleared.
            _params.leftMargin += Constants.SCREENWIDTH;
            _view.setLayoutParams(_params);
        }
    }

    /**
     * The delay is in seconds. Handler() binds to the calling thread's looper, so the caller must
     * be on a looper thread. Each call replaces the field, but earlier posts still run.
     */
    public void dispatchAfterDelay(double _afterTime, Runnable _completion) {
        handler = new Handler();
        handler.postDelayed(_completion, (long)(_afterTime * 1000));
    }

    public void dispatchOnUIAfterDelay(double _afterTime, Runnable _completion) {
        mainView.postDelayed(_completion, (long)(_afterTime * 1000));
    }

    private void resetHintTimer() {
        if (!enableHint) {
            return;
        }
        // Cancels any pending hint first, so at most one hint is waiting. The hint shows after 2.5
        // seconds.
        stopHintTimer();
        timerHandler = new Handler();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHint();
            }
        }, 2500);
    }

    public void allPopusRemoved() {
        resetHintTimer();
    }

    private void stopHintTimer() {
        if (!enableHint) {
            return;
        }
        if (timerHandler != null) {
            // A null token removes every callback and message on this handler.
            timerHandler.removeCallbacksAndMessages(null);
        }
        timerHandler = null;
    }

    public void initiateTimeOnNest(PlanetNestView nestView) {
        String obj = (String)_levelDictionary.get("bomb");
        String[] tmpArr = null;
        // When the level has no "bomb", the nest gets a null array.
        if (obj != null) {
            tmpArr = obj.split(":");
        }
        nestView.startMyTimer(this, tmpArr);
    }

    public ArrayList<View> allSubViews(ViewGroup _view) {
        ArrayList _tempArr = new ArrayList();
        int _size = _view.getChildCount();
        for (int i = 0; i < _size; i++) {
            View _tmpView = _view.getChildAt(i);
            _tempArr.add(_tmpView);
        }
        return _tempArr;
    }

    public ArrayList<PlanetNestView> allSubNests(ViewGroup _view) {
        ArrayList _tempArr = new ArrayList();
        int _size = _view.getChildCount();
        for (int i = 0; i < _size; i++) {
            View _tmpView = _view.getChildAt(i);
            if (_tmpView instanceof PlanetNestView) {
                _tempArr.add(_tmpView);
            }
        }
        return _tempArr;
    }

    private ArrayList<View> filterList(ArrayList<View> _list, final int _id) {
        Predicate p = new Predicate<View>() {
            @Override
            public boolean apply(View input) {
                // Every view in the list must be a PlanetNestView, or this cast throws.
                if (((PlanetNestView)input).col == _id) {
                    return true;
                }
                return false;
            }
        };
        return Utils.filter(_list, p);
    }

    public boolean changeTriplets(List _list, boolean b) {
        String _joinStr = TextUtils.join("", ListUtility.nestValues(_list));
        // Finds a run of three or more equal digits. The string index is used as the list index
        // below, so every nest value must be exactly one character.
        Pattern pattern = Pattern.compile("(\\d)\\1{2,}");   // the pattern to search for
        Matcher matcher = pattern.matcher(_joinStr);
        boolean isChanged = false;
        if (matcher.find()) {
            // The pattern has one group, so this runs once with i = 0, which covers the whole
            // match. Only the first run in the list is handled, because find() is called once.
            for (int i = 0; i<matcher.groupCount(); i++) {
                int _start = matcher.start(i);
                int _end = matcher.end(i);
                ArrayList _subList = new ArrayList(_list.subList(_start, _end));

                List<String> _tmpList1 = CommonUtility.break2Set(TextUtils.join("", ListUtility.nestValues(_subList)));
                ArrayList _planetList = ListUtility.nestPlanet(_subList);
                String _lastName = _tmpList1.get(_tmpList1.size() -1);
                Iterator iterator = _planetList.iterator();
                while (iterator.hasNext()) {
                    Planet _planet = (Planet)iterator.next();
                    if (_planet.getName().length() == 0) {
                        continue;
                    }
                    String _newName = randomTileName();
                    // Each planet in the run gets a name that differs from the one before it, so
                    // the same run cannot form again. _lastName starts from the last entry that
                    // break2Set returns for the run.
                    while(_newName.equals(_lastName)) {
                        _newName = randomTileName();
                    }
                    _planet.setNewNumber(_newName);
                    _lastName = _newName;
                }
                isChanged = true;
            }
            return isChanged;
        }
        return isChanged;
    }

    private List sort(List<PlanetNestView> _nestList) {
        final Comparator<PlanetNestView> COMPARATOR = new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView s1, PlanetNestView s2) {

                // This never returns 0, so nest tags must be unique. The list is sorted in place,
                // and the same list is returned.
                if ((int)s1.getTag() > (int)s2.getTag()) {return 1;}
                else return -1;
            }
        };
        Collections.sort(_nestList,COMPARATOR);
        return _nestList;
    }

    private List reverseSort(List<PlanetNestView> _nestList) {
        final Comparator<PlanetNestView> COMPARATOR = new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView s1, PlanetNestView s2) {
                if ((int)s1.getTag() > (int)s2.getTag()) {return -1;}
                else return 1;
            }
        };
        Collections.sort(_nestList,COMPARATOR);
        return _nestList;
    }

    private List findTriplets(List _list, boolean b) {
        String _joinStr = String.format(Locale.US,"%s:", TextUtils.join(":", ListUtility.nestDoubleValues(sort(_list))));
        List retVal = new ArrayList();

        Pattern pattern = Pattern.compile("(\\d+:)\\1{2,}");   // the pattern to search for
        Matcher matcher = pattern.matcher(_joinStr);

        while (matcher.find()) {
            int _pos = matcher.start();
            int _length = matcher.end() - _pos;
            // Each value is joined as a token plus ":", and the position is divided by 3, so this
            // assumes every token from nestDoubleValues is two characters long. Example:
            // "05:05:05:07:" matches at 0 with length 9, giving nests 0 to 3. The indices refer to
            // the list after sort() has reordered it in place.
            retVal.add(new ArrayList(_list.subList(_pos / 3, (_pos / 3) + (_length / 3))));
        }
        return retVal;
    }

    private HashMap allMatches() {
        HashMap retVal = new HashMap();
        int _pos =0;
        // Column matches are stored first and row matches after them, under consecutive keys
        // starting at 0. Example: two column runs and one row run give keys 0, 1 and 2. Row and
        // column runs can share nests.
        for (int i = 0; i < tileWidth; i++) {
            final int _id = i;
            Predicate p = new Predicate() {
                @Override
                public boolean apply(Object input) {
                    if (input instanceof PlanetNestView && ((PlanetNestView) input).getCol() == _id) {
                        return true;
                    }
                    return false;
                }
            };
            Collection _allSubs =Utils.filter(allSubViews(viewContainer), p);
            List arry = findTriplets((ArrayList)_allSubs, false);
            if (arry.size() > 0) {
                for (ArrayList arr2 : (List<ArrayList>)arry) {
                    retVal.put(_pos++, arr2);
                }
            }
        }

        for (int i = 0; i < tileHeight; i++) {
            final int j = i;
            Predicate p = new Predicate() {
                @Override
                public boolean apply(Object input) {
                    if (input instanceof PlanetNestView && ((PlanetNestView) input).getRow() == j) {
                        return true;
                    }
                    return false;
                }
            };
            Collection _allSubs =Utils.filter(allSubViews(viewContainer), p);
            List arry = findTriplets((ArrayList)_allSubs, true);
            if (arry.size() > 0) {
                for (ArrayList arr2 : (List<ArrayList>)arry) {
                    retVal.put(_pos++, arr2);
                }
            }
        }
        return retVal;
    }

    /**
     * Picks which chip of a pattern holds its bonus. The last chip the user moved is preferred,
     * then the last falling chip, and the result is null when neither is in the pattern. When more
     * than one pending bonus already sits on a chip with this chip's tag, the first candidate is
     * used instead of the last.
     */
    private Object patternMakerChip(final List chips) {
        Object mychip = null;
        List usersChips = (List) _chipsMoved.get("users");
        List mybonues = null;
        if (usersChips != null && usersChips.size() > 0) {
            mybonues = Utils.filter(chips, new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return usersChips.contains(view);
                    }
                    return false;
                }
            });
            int index = mybonues.size();
            if (index > 0) {
                mychip =  mybonues.get(mybonues.size() - 1);
                final Object mynode = mychip;
                //Also see if this chip brings special bonus as well.
                if (_specialBonus.size() > 0) {
                    Predicate predicate =  new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            // getTag() values are compared with ==, that is by reference.
                            return object instanceof PlanetNestView ? ((PlanetNestView)object).getTag() == ((PlanetNestView)mynode).getTag() : false;
                        }
                    };
                    List mpatternHits= Utils.filter(_specialBonus, predicate);
                    if (mpatternHits != null && mpatternHits.size() >1) {
                        mychip = mybonues.get(0);
                    }
                }
                if (mychip !=null) {
                    return mychip;
                }
            }
        }
        List fallingChips = (List)_chipsMoved.get("falling");
        Predicate myfallingpredicate =  new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    return fallingChips.contains(view);
                }
                return false;
            }
        };
        if (fallingChips != null) {
            mybonues = Utils.filter(chips,myfallingpredicate);
        }

        if (mybonues.size() > 0) {
            mychip = mybonues.get(mybonues.size() - 1);
            //Also see if this chip brings special bonus as well.
            if (_specialBonus.size()>0) {
                mychip = mybonues.get(mybonues.size() - 1);
                final Object mynode = mychip;
                Predicate predicate =  new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        return object instanceof PlanetNestView ? ((PlanetNestView)object).getTag() == ((PlanetNestView)mynode).getTag() : false;
                    }
                };
                List mpatternHits= Utils.filter(_specialBonus, predicate);
                if (mpatternHits != null && mpatternHits.size() >1){
                    mychip = mybonues.get(0);
                }
            }
            return mychip;
        }

        return mychip;
    }

    /**
     * Same choice as patternMakerChip but limited to user-moved chips; it returns null when none
     * of them is in chips.
     */
    private Object patternMakerChipUsers(final List chips){
        //Picks the user-moved chip of this pattern that should hold the bonus.
        final List usersChips= (List)_chipsMoved.get("users");
        List mybonues = Utils.filter(chips, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView)object;
                    return usersChips.contains(view);
                }
                return false;
            }
        });
        Object mychip = null;
        if (mybonues.size() > 0) {
            mychip = mybonues.get(mybonues.size() - 1);
            final Object mynode = mychip;
            //Also see if this chip brings special bonus as well.
            if (_specialBonus.size() >0) {
                Predicate predicate =  new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        return object instanceof PlanetNestView ? ((PlanetNestView)object).getTag() == ((PlanetNestView)mynode).getTag() : false;
                    }
                };
                List mpatternHits= Utils.filter(_specialBonus, predicate);
                if (mpatternHits != null && mpatternHits.size() > 1){
                    mychip = mybonues.get(0);
                }
            }
            return mychip;
        }
        return mychip;
    }

    /**
     * Groups match lines into patterns. chips maps a key to the chips of one line, and lines
     * sharing a chip merge into one pattern. Result keys are "0", "1" and so on in loop order.
     * Each value has "chips", a PlanetNestView array, and, when a shape was found, "bonus" holding
     * "nest" and "tag".
     */
    private HashMap findLandT( HashMap chips ){
        //try to alwasy get only one T pattern as well as l pattern
        //Finding holder for this chip based on some sort of priority.
        HashMap results =  new HashMap();
        HashMap lrPatternHit = new HashMap();
        HashMap mybonusPattern = new HashMap();
        Integer patternCounters = 0;
        boolean markPatternFire = false;
        ArrayList processed = new ArrayList();
        ArrayList keys = new ArrayList(chips.keySet());
        for (int i = 0 ; i <keys.size(); i++){
            Object key = keys.get(i);
            // A line already merged into an earlier pattern is skipped, so each line ends up in
            // one pattern only.
            if (processed.contains(key))
                continue;
            List value = (List) chips.get(key);
            if (value.size() == 4)
            {
                List tagTemp = ListUtility.nestValues(value);
                String joinStr= TextUtils.join("",tagTemp);
                ArrayList newArray= new ArrayList(CommonUtility.break2Set(joinStr)) ;
                // A single entry from break2Set means every chip in the line gives the same value
                // from nestValues. Only then does a four-chip line earn tag "8".
                if (newArray.size() ==  1) {
                    // The bonus goes to the chip patternMakerChip picks, or to the line's last
                    // chip when it picks none.
                    Object mynode = patternMakerChip(value);
                    if (mynode == null)
                        mynode = value.get(value.size()-1);
                    HashMap tempHold = new HashMap();
                    tempHold.put("nest", mynode);
                    tempHold.put("tag", "8");
                    String ltag =  (String) tagTemp.get(0);
                    lrPatternHit.put("8", tempHold);
                    // The leaderboard is updated on every hit. The achievement is pushed only the
                    // first time its flag is set.
                    CommonUtility.updateFireLeaderboard(this);
                    //Notify Google
                    if (!AccomplishmentsOutbox.getInstance().mFireAchievement) {
                        AccomplishmentsOutbox.getInstance().mFireAchievement =  true;
                        GoogleManager.getInstance().pushAccomplishments(this);
                        markPatternFire = true;
                    }

                }
            }
            //look for diamond pattern, tag 7
            if (value.size() >= 5) {
                List tagTemp = ListUtility.nestValues(value);
                String joinStr= TextUtils.join("",tagTemp);
                ArrayList newArray= new ArrayList(CommonUtility.break2Set(joinStr)) ;
                if (newArray.size() ==  1) {
                    Object mynode = patternMakerChip(value);
                    if (mynode == null)
                        mynode = value.get(value.size()-1);
                    HashMap tempHold = new HashMap();
                    tempHold.put("nest", mynode);
                    tempHold.put("tag", "7");
                    CommonUtility.updateDiamondLeaderboard(this);

                    //Notify Google
                    if (!AccomplishmentsOutbox.getInstance().mDiamondAchivement) {
                        AccomplishmentsOutbox.getInstance().mDiamondAchivement =  true;
                        GoogleManager.getInstance().pushAccomplishments(this);
                        markPatternFire = true;
                    }

                    lrPatternHit.put("7", tempHold);

                }
            }
            final List processedFirst = value;
            Predicate masterPred  = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return processedFirst.contains(view);
                    }
                    return false;
                }
            };

            HashSet _mynewMatrix =  new HashSet(value);
            List spokes = (List) new ArrayList();
            // Only later keys are scanned. An earlier key that shared a chip would already have
            // merged this one and marked it processed.
            for (int j = (i+1); j < keys.size(); j++) {
                Object nextKey = keys.get(j);
                List nextValue = (List) chips.get(nextKey);
                List cName = Utils.filter(nextValue, masterPred);
                if (cName.size() > 0){
                    _mynewMatrix.addAll(nextValue);
                    processed.add(nextKey);
                    // The last chip shared with each crossing line becomes a spoke, the candidate
                    // corner or centre of an L or T.
                    spokes.add(cName.get(cName.size() - 1));
                }
            }
            if (spokes.size() > 0) {
                for (Object spoke: (ArrayList<Object>)spokes) {
                    // Wraps the single spoke in a list because findSurroundingPlanets takes a
                    // list.
                    ArrayList spokePtr =  new ArrayList(Arrays.asList(spoke));
                    List spokelists = findSurroundingPlanets(spokePtr);

                    final List tempSpokePtr = spokelists;
                    List biPredicate = Utils.filter(_mynewMatrix, new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            if (object instanceof PlanetNestView) {
                                PlanetNestView view = (PlanetNestView) object;
                                return tempSpokePtr.contains(view);
                            }
                            return false;
                        }
                    });

                    // More than three merged chips around the spoke count as a T, three or fewer
                    // as an L, and both carry tag "6". A later spoke overwrites an earlier one
                    // under the same "T" or "L" key.
                    if (biPredicate.size() > 3){
                        HashMap tempHold = new HashMap();
                        tempHold.put("nest", spoke);
                        tempHold.put("tag", "6");
                        lrPatternHit.put("T", tempHold);
                        //Update out leaderboard
                        CommonUtility.updateRubyLeaderboard(this);
                        //Notify Google
                        if (!AccomplishmentsOutbox.getInstance().mRubyAchivement) {
                            AccomplishmentsOutbox.getInstance().mRubyAchivement = true;
                            GoogleManager.getInstance().pushAccomplishments(this);
                            markPatternFire = true;
                        }
                    }
                    else{

                        HashMap tempHold = new HashMap();
                        tempHold.put("nest", spoke);
                        tempHold.put("tag", "6");
                        lrPatternHit.put("L", tempHold);
                        //Update out leaderboard
                        CommonUtility.updateRubyLeaderboard(this);
                        //Notify Google
                        if (!AccomplishmentsOutbox.getInstance().mRubyAchivement) {
                            AccomplishmentsOutbox.getInstance().mRubyAchivement = true;
                            GoogleManager.getInstance().pushAccomplishments(this);
                            markPatternFire = true;
                        }

                    }

                } //End of for array loop
            }

            //Drop chips that already belong to an earlier pattern
            for (Object pkey : results.keySet()) {
                HashMap patternEntry = (HashMap) results.get(pkey);
                List myvalue= new ArrayList(Arrays.asList(patternEntry.get("chips")));
                List tempXs = Utils.filter(_mynewMatrix,new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        if (object instanceof PlanetNestView) {
                            PlanetNestView view = (PlanetNestView) object;
                            return myvalue.contains(view);
                        }
                        return false;
                    }
                });
                for (Object node:tempXs) {
                    _mynewMatrix.remove(node);
                }
            }

            final List nestBonus = CommonUtility.dictValues(results);
            Predicate blacklistedKeys = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof HashMap) {
                        HashMap myhash = (HashMap) object;
                        Object mynode= myhash.get("nest");
                        // With no earlier patterns, nothing is filtered out.
                        return nestBonus.size() ==0 ? true : !nestBonus.contains(mynode);
                    }
                    return false;
                }
            };


            if (lrPatternHit.size()>0) {
                List m  = new ArrayList(lrPatternHit.values());

                m = Utils.filter(m, blacklistedKeys);
                // When several shapes are found, tag "7" comes first, then "6", then "8". The
                // first hit of the best tag becomes the bonus. Example: a diamond hit and a fire
                // hit together give the diamond.
                final List tagsSet = new ArrayList(Arrays.asList("7", "6","8"));
                final List temparr = m;
                for (Object val:tagsSet){
                    final String pattern= (String)val;
                    Predicate bonusPatternKeys = new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            if (object instanceof HashMap) {
                                HashMap tempNode = (HashMap) object;
                                String patternTag = (String) tempNode.get("tag");
                                return patternTag.equals(pattern);
                            }
                            return false;
                        }
                    };
                    List prioritizedKeys = Utils.filter(temparr,bonusPatternKeys);
                    if (prioritizedKeys.size() > 0) {
                        mybonusPattern= (HashMap) prioritizedKeys.get(0);
                        break;
                    }
                }

            }

            HashMap tempHold = new HashMap();
            tempHold.put("chips", _mynewMatrix.toArray(new PlanetNestView[_mynewMatrix.size()]));

            if (mybonusPattern != null && mybonusPattern.keySet().size()> 0) {
                tempHold.put("bonus", mybonusPattern);
            }
            results.put(patternCounters.toString(), tempHold);
            patternCounters++;

        } //end of main for loop

        //Push accomplishments when a pattern achievement was unlocked
        if (markPatternFire) {
            // The LOR flag is set once fire, ruby and diamond are all unlocked, and the final push
            // carries it.
            if (AccomplishmentsOutbox.getInstance().mFireAchievement && AccomplishmentsOutbox.getInstance().mRubyAchivement && AccomplishmentsOutbox.getInstance().mDiamondAchivement)
                AccomplishmentsOutbox.getInstance().mLORAchievement = true;

            GoogleManager.getInstance().pushAccomplishments(this);

        }


        return results;
    }

    /**
     * Breaks one matched pattern per call. The match map is grouped into patterns, one pattern is
     * picked and passed to breakinBatches, and pending bonuses are trimmed to the nests being
     * broken now.
     */
    private void killTriplets(final HashMap chipNodes) {
        if (chipNodes.size() == 0)
            return;
        // Before sliding is done, triplets are removed directly, with no patterns, bonuses or
        // animation.
        if (!_slidingDone){
            removeAllTriplets();
            return;
        }
        // While an animation runs, the same map is retried every 0.1 until _animationInAction
        // drops to zero, so two breaks never overlap.
        if (_animationInAction >0){
            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    killTriplets(chipNodes);
                }
            });
            return;
        }
        //group the matched chips into patterns
        HashMap patternMap = findLandT(chipNodes);
        // Marked busy before breaking, so any call that arrives meanwhile goes through the retry
        // above.
        setMyAnimationInAction(1);
        List selectedArray = new ArrayList();
        //pick the pattern to break
        if (patternMap.values().size() >1){
            HashMap resolve = findPriorityPattern(patternMap);
            List nodes =Arrays.asList((PlanetNestView[]) resolve.get("chips"));
            selectedArray.addAll(nodes);
            if (resolve.containsKey("bonus") && ((HashMap)resolve.get("bonus")).size() >0){
                _specialBonus.add(resolve.get("bonus"));
            }
        }
        else{
            //send whole in list
            ArrayList providedList =  new ArrayList(patternMap.values());
            // chipNodes is non-empty and findLandT always emits an entry for its first key, so
            // there is at least one pattern here.
            HashMap lastValue = (HashMap) providedList.get(providedList.size()- 1);
            List nodes=Arrays.asList((PlanetNestView[]) lastValue.get("chips"));
            selectedArray.addAll(nodes);
            if (lastValue.containsKey("bonus") && ((HashMap)lastValue.get("bonus")).size() >0){
                _specialBonus.add(lastValue.get("bonus"));
            }
        }
        // Counts one for each pattern handed to breakinBatches.
        _autoAligment ++;

        if (this._specialBonus.size() > 0){
            //check if the seleced chips has these special bonus.
            final List ringNests = ListUtility.valueHashKeys(_specialBonus,"nest");
            List providedOnes = Utils.filter(selectedArray, new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return ringNests.contains(view);
                    }
                    return false;
                }
            });
            // If the broken chips hold some pending bonus nests, only those entries are kept and
            // the rest are dropped. If none is hit, the whole list is cleared. Example: bonuses on
            // nests A and B, and a break containing A, leave only A's entry.
            if (providedOnes.size() > 0) {
                //means we found some match
                ArrayList refrenceArry = new ArrayList();
                for (Object obj : _specialBonus) {
                    if (!providedOnes.contains((PlanetNestView)((HashMap) obj).get("nest")))
                        refrenceArry.add(obj);
                }
                _specialBonus.removeAll(refrenceArry);
            }
            else
                _specialBonus.clear();


        }
        // A failure while breaking is printed and not passed up to the caller.
        try {
            breakinBatches(0,selectedArray );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Breaks one chosen pattern. Ring holders in it widen the set of chips to break, and
     * animationType tells breakTheChips which widening was used.
     */
    private void breakinBatches(int batchSize, final List rankSet){
        //Find the ring chips in the batch and widen the batch by what the rings break
        List providedSet = new ArrayList(rankSet);
        Predicate masterPred  = new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    // A chip counts as a ring holder either itself or as an EasyNet chip whose
                    // planet is a ring. Only these holders widen the break.
                    if (view.specialType(true).endsWith("ring") || (view.specialType(false).equals("EasyNet") && view.getPlanet().specialType(true).endsWith("ring")))
                        return true;
                    else
                        return false;

                }
                return false;
            }
        };
        final List holders = Utils.filter(providedSet,masterPred);

        int animationType = 0;

        List ptags = ListUtility.PtagValues(holders);
        String joinStr= TextUtils.join("",ptags);
        List temp = new ArrayList(CommonUtility.break2Set(joinStr));
        // Holders with more than one distinct tag take the last branch. An empty holder list has
        // no distinct tags and counts as not odd.
        boolean isOddBreaker =   temp.size() >1 ? true : false;

        boolean isSufficientSize = false;
        if (isOddBreaker == false) {
            isSufficientSize = false;
            int discount = 0;
            for (String st : (List<String>) ptags) {
                if (st.equals("6")) {
                    discount += 1;
                }
            }

            // Counts tag "6" holders; only one or two of them select the diagonal break. A mix
            // with other tags never counts here because isOddBreaker is then true.
            if (discount > 0 && discount < 3) {
                isSufficientSize = true;
            }
        }

        boolean isSufficientSizeS = false;
        if (isOddBreaker == false) {
            isSufficientSizeS = false;
            int discount = 0;
            for (String st : (List<String>) ptags) {
                if (st.equals("7")) {
                    discount += 1;
                }
            }

            // Same count for tag "7" holders, which select the row or column break. This branch is
            // tested before the tag "6" one, so it wins when both could apply.
            if (discount > 0 && discount < 3) {
                isSufficientSizeS = true;
            }
        }
        int originalHolder = holders.size();
        List containeradjuster = new ArrayList(providedSet);
        // Only batches with one or two ring holders go through the tag branches below. Three
        // holders widen to their surroundings. Zero holders leave animationType at 0, so only the
        // batch itself breaks. More than three are handled after this chain.
        if (originalHolder != 1 && originalHolder != 2) {
            if (originalHolder == 3) {
                containeradjuster.addAll(findSurroundingPlanets(holders));
                animationType = 4;
            }
        }
        else if (isSufficientSizeS) {
            final List tempClient = holders;
            //chips in the same row as the first ring
            List sameRowNests = Utils.filter(providedSet,new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return view.row == ((PlanetNestView)tempClient.get(0)).row;
                    }
                    return false;
                }
            });
            if (sameRowNests.size() > 1) {
                List rowColNests = containingRowCol(sameRowNests);
                containeradjuster.addAll(rowColNests);
            } else {
                //meaning we are here only one misfit detected
                boolean [] isHorizontal = {true};

                int [] rowOrCol = new int[1];
                giveMyDimension((PlanetNestView) holders.get(0),containeradjuster,isHorizontal,rowOrCol);
                ArrayList subviews =  allSubViews(viewContainer);
                List permittedHolder;
                if (isHorizontal[0] == false)
                    permittedHolder= getButtonColView(rowOrCol[0],subviews);
                else
                    permittedHolder= getButtonRowView(rowOrCol[0],subviews);

                containeradjuster.addAll(permittedHolder);
            }

            animationType = 3;
        }
        else if (isOddBreaker == false)
        {
            if (isSufficientSize) {
                List corresponding = Utils.filter(holders,new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        if (object instanceof PlanetNestView) {
                            PlanetNestView view = (PlanetNestView) object;
                            return view.getPlanet().getTagsValue().equals("6");
                        }
                        return false;
                    }
                });
                List diagonalNests = findDiagnolPlanets(corresponding);
                containeradjuster.addAll(diagonalNests);
                animationType = 2;
            } else if (holders.size() > 1) {

                List rowColNests = containingRowCol(holders);
                containeradjuster.addAll(rowColNests);
                animationType = 10;
            } else {
                //meaning we are here only one misfit detected
                boolean[] isHorizontal = {true};
                int[] rowOrCol = {0};
                giveMyDimension((PlanetNestView) holders.get(0), containeradjuster, isHorizontal, rowOrCol);

                List permittedHolder;
                if (isHorizontal[0] == true)
                    permittedHolder = getButtonRowView(rowOrCol[0], null);
                else
                    permittedHolder = getButtonColView(rowOrCol[0], null);

                containeradjuster.addAll(permittedHolder);
                animationType = 1;
            }
        }
        else{
            //check the size of the batch
            if (providedSet.size() > 3) {
                boolean [] myisHorizontal= new boolean[1];
                boolean isCountablePattern = isAdjacent(holders,myisHorizontal);

                if (isCountablePattern){
                    List sortedHolders = sort(holders);
                    PlanetNestView randomHolder;
                    if (myisHorizontal[0]) {
                        int holderI = ((PlanetNestView) sortedHolders.get(0)).col;
                        //getting tester for i-1 and i+2
                        final List holderList = new ArrayList(Arrays.asList(holderI - 1, holderI + 2));
                        //for getting the correct node either its -1 or +2
                        List rowCandidates = Utils.filter(providedSet, new Predicate() {
                            @Override
                            public boolean apply(Object object) {
                                if (object instanceof PlanetNestView) {
                                    PlanetNestView view = (PlanetNestView) object;
                                    return holderList.contains(view.col);
                                }
                                return false;
                            }
                        });
                        randomHolder = (PlanetNestView) rowCandidates.get(rowCandidates.size() - 1);

                    } else {
                        int holderI = ((PlanetNestView) holders.get(0)).row;
                        //getting tester for i-1 and i+2
                        final List holderList = new ArrayList(Arrays.asList(holderI - 1, holderI + 2));
                        //for getting the correct node either its -1 or +2
                        List rowCandidates = Utils.filter(providedSet, new Predicate() {
                            @Override
                            public boolean apply(Object object) {
                                if (object instanceof PlanetNestView) {
                                    PlanetNestView view = (PlanetNestView) object;
                                    return holderList.contains(view.row);
                                }
                                return false;
                            }
                        });
                        randomHolder = (PlanetNestView) rowCandidates.get(rowCandidates.size() - 1);
                    }
                    final List inboundHolder = new ArrayList(holders);
                    inboundHolder.add(randomHolder);
                    containeradjuster.addAll(findSurroundingPlanets(inboundHolder));
                }
                else{
                    containeradjuster.addAll(findSurroundingPlanets(holders));
                }
            }
            else{
                containeradjuster.addAll(findSurroundingPlanets(containeradjuster));

            }
            animationType = 4;
        }

        // More than three holders always widen to their surroundings, and this overrides any
        // animationType set above.
        if (holders.size() > 3){
            containeradjuster.addAll(findSurroundingPlanets(holders));
            animationType = 4;
        }

        //remove the duplicates from the new array
        Set uniqSet = new HashSet(containeradjuster);
        final List uniqueArray = new ArrayList(Arrays.asList(uniqSet.toArray()));
        Set notifierSet = new HashSet(providedSet);
        final List notifierChips = new ArrayList(Arrays.asList(notifierSet.toArray()));
        //Finally animate break animation
        final int breakeLogic =  animationType;
        dispatchAfterDelay(0.0, new Runnable() {
            @Override
            public void run() {
                breakTheChips(0, uniqueArray, breakeLogic, holders, notifierChips);
            }
        });

    }

    /**
     * Chooses whether the holder's break runs along a row or a column. The result comes back
     * through the one-element arrays: upDown[0] true means a row with its index in columnOrRow[0],
     * false means a column with its index there. Some paths leave upDown untouched, so callers
     * must set it to true first, as both callers do.
     */
    private void giveMyDimension(final PlanetNestView holder, List partner, boolean [] upDown, int [] columnOrRow)
    {
        //containsFilter holds the partners sharing a row or column with the holder
        final String myName =  holder.getPlanet().getName();
        List containsFilter = Utils.filter(partner, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    return holder.row == view.row || holder.col == view.col ? true : false;
                }
                return false;
            }
        });

        boolean collisionOccur = false;

        List containsPredicate = Utils.filter(containsFilter, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    return holder.row != view.row ? true : false;
                }
                return false;
            }
        });

        int columnCounter = containsPredicate.size();
        // The minus one leaves room for the holder itself, which is in partner and always shares
        // its own row. Example: the holder plus two chips above it in its column gives
        // containsFilter 3 and 2 off-row chips; 2 >= 2, so column.
        if (columnCounter >= containsFilter.size() - 1) {
            upDown[0] = false;
            columnOrRow[0] = holder.col;
            collisionOccur = true;
        }

        containsPredicate = Utils.filter(containsFilter, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    return holder.col != view.col ? true : false;
                }
                return false;
            }
        });

        columnCounter = containsPredicate.size();
        // Checked after the column test, so when both hold, the row wins. Example: if
        // containsFilter holds only the holder, both counts are 0 >= 0 and the result is the
        // holder's row.
        if (columnCounter >= containsFilter.size() - 1) {
            upDown[0] = true;
            columnOrRow[0] = holder.row;
            collisionOccur = true;
        }




        if (collisionOccur == false ) {

            //look for a chip of another planet in the same row or column
            List contArr = Utils.filter(containsFilter, new Predicate() {

                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        return !myName.equals(view.getPlanet().getName());

                    }
                    return false;
                }

            });

            // The first partner from a different planet decides. If it is in the holder's row,
            // that row is used and upDown keeps the caller's value. Otherwise it shares the
            // holder's column and that column is used.
            if (contArr.size()>0) {
                PlanetNestView sampleObject = (PlanetNestView)contArr.get(0);
                columnOrRow[0] = sampleObject.row;
                if (sampleObject.row != holder.row) {
                    upDown[0] = false;
                    columnOrRow[0] = sampleObject.col;
                }

            }

            else {
                //this one wasnt descion maker, we can now check the possible announcment that may exist in adjcent row or col
                final int inputRow = holder.row;
                List colHandler = getButtonColView(holder.col,null);
                Predicate colPredicate = new Predicate() {

                    @Override
                    public boolean apply(Object object) {
                        if (object instanceof PlanetNestView) {
                            PlanetNestView view = (PlanetNestView) object;
                            return !colHandler.contains(view);

                        }
                        return false;
                    }

                };
                List containsPredicator = Utils.filter(containsFilter, colPredicate);

                // The first partner outside the holder's column view decides. One in the holder's
                // row gives the holder's column; any other gives the holder's row.
                if (containsPredicator.size()> 0){
                    Object predicateValue = containsPredicator.get(0);
                    if (((PlanetNestView)predicateValue).row == holder.row) {
                        upDown[0] = false;
                        columnOrRow[0] = holder.col;

                    }
                    else
                    {
                        upDown[0] = true;
                        columnOrRow[0] = holder.row;
                    }
                }
                else{
                    List rowHandler = getButtonRowView(inputRow,null);
                    new Predicate() {

                        @Override
                        public boolean apply(Object object) {
                            if (object instanceof PlanetNestView) {
                                PlanetNestView view = (PlanetNestView) object;
                                return !rowHandler.contains(view);

                            }
                            return false;
                        }

                    };
                    containsPredicator = Utils.filter(containsFilter, colPredicate);
                    if (containsPredicator.size()> 0){
                        Object predicateValue = containsPredicator.get(0);
                        if (((PlanetNestView)predicateValue).row == holder.row) {
                            upDown[0] = false;
                            columnOrRow[0] = holder.col;

                        }
                        else
                        {
                            upDown[0] = true;
                            columnOrRow[0] = holder.row;
                        }

                    }
                    else{
                        upDown[0] = true;
                        columnOrRow[0] = holder.row;
                    }

                }

            }
        }
    }

    /**
     * Only the first two entries after sort are compared, and obj1 must be the lower one. isRow[0]
     * becomes false for a vertical pair (same col, rows n and n+1) and true for a horizontal pair.
     * With fewer than two items or a non-adjacent pair, the result is false and isRow is left
     * untouched.
     */
    private boolean isAdjacent(List gotItem,boolean[] isRow){

        if(gotItem.size() > 1){


            gotItem = sort(gotItem);
            PlanetNestView obj1 = (PlanetNestView)gotItem.get(0);
            PlanetNestView obj2 = (PlanetNestView)gotItem.get(1);
            if(obj1.row + 1 == obj2.row && obj1.col == obj2.col){
                isRow[0] = false;
                return true;
            }
          if(obj1.col + 1 == obj2.col && obj1.row == obj2.row){
              isRow[0] = true;
                return true;
          }
        }


        return false;

    }

    /**
     * Picks one pattern from the values of bonusGot, each a map with "chips" and "bonus" entries,
     * ranked against the "users" list in _chipsMoved. Any exception during ranking is swallowed.
     */
    private HashMap findPriorityPattern(HashMap bonusGot) {

        ArrayList allBonus = new ArrayList(bonusGot.values());
        List sorted = new ArrayList(allBonus);

        try {
            final List userChips = (List) this._chipsMoved.get("users");

            Predicate inUserChips = new Predicate() {
                @Override
                public boolean apply(Object obj) {
                    if (obj instanceof PlanetNestView) {
                        PlanetNestView pnv = (PlanetNestView) obj;
                        if (userChips.contains(pnv)) {
                            return true;
                        }
                    }
                    return false;
                }
            };

            Predicate isFirstUserChip = new Predicate() {
                @Override
                public boolean apply(Object obj) {
                    if (obj instanceof PlanetNestView) {
                        PlanetNestView pnv = (PlanetNestView) obj;
                        if (((PlanetNestView) userChips.get(0)).equals(pnv)) {
                            return true;
                        }
                    }
                    return false;
                }
            };

            // Collections.sort is ascending, so a positive result places first after second.
            // Patterns holding the first user chip sort toward the end, then those holding any
            // user chip, then those with a non-empty bonus.
            Collections.sort(sorted, new Comparator<HashMap>() {
                @Override
                public int compare(HashMap first, HashMap second) {
                    ArrayList firstChips = new ArrayList(Arrays.asList(first.get("chips")));
                    HashMap firstBonus = (HashMap) first.get("bonus");
                    ArrayList secondChips = new ArrayList(Arrays.asList(second.get("chips")));
                    HashMap secondBonus = (HashMap) second.get("bonus");

                    List firstUserHits = Utils.filter(firstChips, inUserChips);
                    List secondUserHits = Utils.filter(secondChips, inUserChips);

                    List firstLeadHits;
                    List secondLeadHits;
                    if (userChips != null && userChips.size() > 0) {
                        firstLeadHits = Utils.filter(firstChips, isFirstUserChip);
                        secondLeadHits = Utils.filter(secondChips, isFirstUserChip);
                    } else {
                        firstLeadHits = null;
                        secondLeadHits = null;
                    }

                    if (firstLeadHits != null && firstLeadHits.size() > 0) {
                        return 1;
                    }
                    if (secondLeadHits != null && secondLeadHits.size() > 0) {
                        return -1;
                    }
                    if (firstUserHits.size() > 0) {
                        return 1;
                    }
                    if (secondUserHits.size() > 0) {
                        return -1;
                    }
                    if (firstBonus != null && firstBonus.values().size() > 0) {
                        return 1;
                    }
                    if (secondBonus != null && secondBonus.values().size() > 0) {
                        return -1;
                    }
                    if (firstBonus == null && secondBonus == null) {
                        return 0;
                    }
                    if (firstBonus.values().size() > 0 && secondBonus.values().size() > 0) {
                        // Tags absent from bonusPriority give indexOf -1, so they rank ahead of
                        // "6", "8" and "7". Among listed tags, a later position ranks later.
                        if (ColorGameActivity.this.bonusPriority.indexOf(firstBonus.get("tag"))
                                > ColorGameActivity.this.bonusPriority.indexOf(secondBonus.get("tag"))) {
                            return 1;
                        }
                        return -1;
                    }
                    return 0;
                }
            });

            if (userChips != null && userChips.size() > 1) {

                Predicate isSecondUserChip = new Predicate() {
                    @Override
                    public boolean apply(Object obj) {
                        if (obj instanceof PlanetNestView) {
                            PlanetNestView pnv = (PlanetNestView) obj;
                            if (((PlanetNestView) userChips.get(1)).equals(pnv)) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                // When two or more user chips are listed, the first pattern holding the second one
                // wins over the sorted head.
                for (int i = 0; i < sorted.size(); i++) {
                    HashMap pattern = (HashMap) sorted.get(i);
                    if (Utils.filter(new ArrayList(Arrays.asList(pattern.get("chips"))), isSecondUserChip).size() > 0) {
                        return pattern;
                    }
                }
            }
        } catch (Exception e) {
            // fall back to the patterns in their current order
        }

        // The result is null only when bonusGot has no values.
        return sorted.size() > 0 ? (HashMap) sorted.get(0) : null;
    }

    /**
     * Counts one more running animation.
     */
    private void incrementAnimationInAction() {

        int oldVal = this._animationInAction;

        int newVal = this._animationInAction + 1;


        this._animationInAction = newVal;

        if (newVal == oldVal - 1 && newVal > -1) {

            this._stillAnimating = false;


            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    ColorGameActivity.this.findEmptyNests();
                }
            });
        }


    }

    private void decrementAnimationSmooth(List result) {

        int oldVal = this._animationInAction;

        int newVal = this._animationInAction - 1;


        this._animationInAction = newVal;
        // This fires on every decrement that leaves the counter at zero or above, not only on
        // reaching zero. A step from 2 to 1 also schedules findEmptyNests with no delay.
        if (newVal == oldVal - 1 && newVal > -1) {
            this._stillAnimating = false;

            if (result != null) {
                dispatchAfterDelay(0.0, new Runnable() {
                    @Override
                    public void run() {
                        ColorGameActivity.this.findEmptyNests();
                    }
                });
            }
            else {
                dispatchAfterDelay(0.0, new Runnable() {
                    @Override
                    public void run() {
                        ColorGameActivity.this.findEmptyNests();
                    }
                });


            }
        }


    }

    private void decrementAnimationInAction(){

        int oldVal = this._animationInAction;

        int newVal = this._animationInAction - 1;


        this._animationInAction = newVal;

        // As in decrementAnimationSmooth, but after a 0.1 delay. A decrement below zero only
        // stores the negative value.
        if (newVal == oldVal - 1 && newVal > -1) {
            this._stillAnimating = false;

            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    ColorGameActivity.this.findEmptyNests();
                }
            });
        }
    }

    private void setMyAnimationInAction(int animationValue) {

        int oldVal = this._animationInAction;
        boolean changed = oldVal != animationValue;


        this._animationInAction = animationValue;

        // This fires only for a step of exactly one down to a non-negative value. A step from 3 to
        // 2 schedules findEmptyNests; 3 to 0 or 2 to 3 does not.
        if(changed && this._animationInAction == oldVal-1 && animationValue > -1){

            this._stillAnimating = false;

            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    ColorGameActivity.this.findEmptyNests();
                }
            });

        }

    }

    /**
     * Maps each column index, as a String such as "4", to its count of empty nests. Columns with
     * none are left out, so an empty map means a full board. dropOneChip parses the keys back with
     * Integer.parseInt.
     */
    private HashMap findEmptyColumn(){

        HashMap emptyWidthDict = new HashMap();

        Integer col = 0;

        while (col < this.tileWidth){


            final int finalCol = col;
            Predicate newPred = new Predicate<View>() {
                @Override
                public boolean apply(View obj) {
                    // The cast comes before the instanceof test, so every child of viewContainer
                    // is expected to be a PlanetNestView.
                    PlanetNestView pnv = (PlanetNestView)obj;

                    if(pnv instanceof PlanetNestView && pnv.col == finalCol && pnv.getPlanet() == null){


                        return true;
                    }

                    return false;

                }
            };


            List colFiltered = Utils.filter(allSubViews(this.viewContainer), newPred);

            if (colFiltered.size() > 0) {

                emptyWidthDict.put(col.toString(),colFiltered.size());

            }

            col++;

        }


        return emptyWidthDict;

    }

    private boolean isDropPossible() {
        HashMap colHash = findEmptyColumn();
        int count = 0;
        for (Object c : colHash.values()){

            count += (Integer)c;
        }

        // The total is taken across all columns and is fixed at 3, whatever count drop3Planets is
        // asked for. For example, {"0":1, "4":2} allows a drop.
        return count >= 3;

    }

    private void drop3Planets(int count) {
        final List drop3  = new ArrayList();
        // This copy is decremented below, so no column is picked more often than it has empty
        // nests.
        HashMap emptyCol = new HashMap(this.findEmptyColumn());
        if (!isDropPossible()) {

            this._gameCompleted = true;
            this.gameFinished(false);
            return;
        }

        if (count <= 0) {
            count = this._dropCount;
        }
        // Picks uniformly among columns with room left, not weighted by their empty count. With
        // {"2":1, "5":3}, column 2 receives at most one chip.
        while (drop3.size() < count) {
            List emptyKey = new ArrayList(emptyCol.keySet());
            String rand = (String) emptyKey.get(this.randomIndex(emptyKey.size()));

            drop3.add(rand);
            Integer cnt = (Integer) emptyCol.get(rand);
            emptyCol.put(rand, (cnt - 1));
            if (cnt - 1 < 1) {
                emptyCol.remove(rand);
            }
        }

        dropOneChip(drop3);

        if (this._gameCompleted) {
            nextUserTurn(true);
        }
    }

    private void dropOneChip( List toDropArr){

        // An empty list ends the chain: _moveDropped resets and matches are checked once every
        // chip has landed.
        if(toDropArr.size() == 0){
            this._moveDropped = 0;

            dispatchAfterDelay(0.0, new Runnable() {
                @Override
                public void run() {


                    ColorGameActivity.this.handleMatches(false);

                }
            });

            return;
        }



        // Keys are consumed from the end of the list.
        String first = (String)toDropArr.get(toDropArr.size()-1);


        // remove(Object) drops the first equal key, not necessarily the entry just read. Equal
        // keys name the same column, so the list still shrinks by exactly one per call.
        toDropArr.remove(first);

        final int col =  Integer.parseInt(first);


                    // the lowest empty nest of the column: bottom row or resting on a filled nest
                    Predicate colPred = new Predicate() {
                        @Override
                        public boolean apply(Object obj1) {

                            if (obj1 instanceof PlanetNestView) {
                                PlanetNestView pnv = (PlanetNestView) obj1;
                                if (pnv.col == col && pnv.getPlanet() == null) {
                                    // Row tileHeight - 1 is the bottom row, so getPlanet(pnv.row +
                                    // 1, ...) below is reached only for rows that have a next row.
                                    if (pnv.row == ColorGameActivity.this.tileHeight - 1) {

                                        return true;
                                    }

                                    PlanetNestView above = ColorGameActivity.this.getPlanet(pnv.row + 1, pnv.col);
                                    if (above.getPlanet() != null) {

                                        return true;
                                    }
                                }
                            }

                            return false;

                        }


                    };

        List colItems = Utils.filter(allSubViews(viewContainer), colPred);


        // The next chip is dropped only after this one lands. The landing nest is then found again
        // on the updated column, so two chips sent to one column stack.
        final List finalToDropArr = new ArrayList(toDropArr);

        // If the column has no landing nest, neither the remaining drops nor handleMatches are
        // run.
        if(colItems.size() > 0){
            slideToFill((PlanetNestView)colItems.get(colItems.size()-1), null, false, new CompletionHandler() {
                @Override
                public void execute(Object... args) {
                    ColorGameActivity.this.dispatchAfterDelay(0, new Runnable() {
                        @Override
                        public void run() {
                            ColorGameActivity.this.dropOneChip(finalToDropArr);
                        }
                    });
                }
            });


        }
    }

    private boolean timeForButterFly() {

        Predicate butterPred = new Predicate() {
            @Override
            public boolean apply(Object obj) {


                 return (obj instanceof PlanetNestView && ((PlanetNestView)obj).specialType(true).equals("Beer") );
            }
        };

        // True when no nest's specialType(true) equals "Beer".
        return Utils.filter(allSubViews(this.viewContainer), butterPred).size() < 1;

    }

    private boolean redistributeChips(){


                        // Scans from the bottom row upward and moves at most one planet per call.
                        // The completion's findEmptyNests carries the filling on.
                        for(int row = this.tileHeight - 1; row >= 0;row--) {

                            final int tRow = row;
                            Predicate rowPred = new Predicate() {
                                @Override
                                public boolean apply(Object obj) {


                                    if (obj instanceof PlanetNestView) {
                                        PlanetNestView pvn = (PlanetNestView) obj;

                                        if (pvn.row == tRow && pvn.getPlanet() == null) {
                                            // skipped only when both upper diagonal nests exist and are empty
                                            PlanetNestView topLeft = ColorGameActivity.this.getPlanet(pvn.row - 1, pvn.col - 1);
                                            if (topLeft != null && topLeft.getPlanet() == null) {
                                                PlanetNestView topRight = ColorGameActivity.this.getPlanet(pvn.row - 1, pvn.col + 1);
                                                if (topRight != null && topRight.getPlanet() == null) {
                                                    return false;
                                                }
                                            }
                                            return true;
                                        }

                                    }

                                    return false;
                                }
                            };
                            List rowArr = Utils.filter(allSubViews(viewContainer), rowPred);
                            if (rowArr.size() > 0) {
                                Integer cnt = rowArr.size();
                                for(int j=0; j<cnt;j++){
                                    PlanetNestView toFill = (PlanetNestView) rowArr.get(j);
                                    // The upper-left neighbour is tried first, then the
                                    // upper-right. A nest with neither filled is passed over, and
                                    // the next one in the row is tried.
                                    PlanetNestView source = getPlanet(toFill.row - 1, toFill.col - 1);
                                    if( source == null || source.getPlanet() == null)
                                    {
                                        source = getPlanet(toFill.row - 1, toFill.col + 1);
                                        if (source == null || source.getPlanet() == null) {
                                            source = null;

                                        }

                                    }


                                    if(source != null){
                                        slideToFill(toFill, source, false, new CompletionHandler() {
                                            @Override
                                            public void execute(Object... args) {
                                                ColorGameActivity.this.dispatchAfterDelay(0.01, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ColorGameActivity.this.findEmptyNests();
                                                    }
                                                });
                                            }
                                        });
                                        return true;
                                    }
                                }
                            }
                        }

        // False means no diagonal slide was possible on any row.
        return false;

    }

    private PlanetNestView butterFlyDropStack() {


            PlanetNestView butterflyPosition = null;
        // Rows are scanned from 0. A hit on row 0 is kept only until a later row has one, and the
        // first hit on any other row ends the scan. Within a row, the first match in child order
        // is used.
        for(int row = 0; row < this.tileHeight;row++){
            final int tRow = row;
            Predicate butterPred = new Predicate() {
                @Override
                public boolean apply(Object obj) {

                    if (obj instanceof PlanetNestView) {
                        PlanetNestView pvn = (PlanetNestView) obj;

                        if(pvn.row == tRow && pvn.getPlanet() != null){

                            if( pvn.row > 0){
                                PlanetNestView above = ColorGameActivity.this.getPlanet(pvn.row-1,pvn.col);

                                if(above != null && above.getPlanet() != null){

                                    return  false;
                                }

                            }

                            // Only the top of a stack counts, meaning nothing is filled at row -
                            // 1. "Beer" pieces are never chosen.
                            return !pvn.specialType(true).equals("Beer");

                        }
                    }

                    return false;
                }
            };

            List butterArr = Utils.filter(allSubViews(this.viewContainer), butterPred);

            if(butterArr.size() > 0){
                butterflyPosition = (PlanetNestView)butterArr.get(0);
                if (butterflyPosition.row != 0) {
                    break;
                }
            }


        }

        return butterflyPosition;
    }

    /**
     * Every exit clears _touchbeganStarted and ends in nextUserTurn(true), either now or after the
     * last piece lands.
     */
    private void dropNewButterFLy(){

        PlanetNestView butt = butterFlyDropStack();
        // A row-0 result has no nest at row - 1, so it ends the turn the same way as no result.
        if(butt != null && butt.row != 0){
            PlanetNestView toFill = this.getPlanet(butt.row - 1,butt.col);
            if(toFill == null ){

                this._touchbeganStarted = false;
                this._isNumberSwapping = false;

                nextUserTurn(true);

                return;

            }
            else{
                MyApplication.getInstance().getSoundManager().playSound(R.raw.new_butterfly);


                slideToFill(toFill, null, true, new CompletionHandler() {
                    @Override
                    public void execute(Object... args) {
                        ColorGameActivity.this._touchbeganStarted = false;

                        // Drops repeat while timeForButterFly holds. _isNumberSwapping is cleared
                        // only after the next drop or nextUserTurn has been started.
                        if(ColorGameActivity.this. timeForButterFly()){
                            ColorGameActivity.this.dropNewButterFLy();
                        }
                        else{
                            ColorGameActivity.this.nextUserTurn(true);
                        }


                        ColorGameActivity.this._isNumberSwapping = false;
                    }
                });
                return;
            }
        }
        else{
            this._touchbeganStarted = false;
            this._isNumberSwapping = false;
            nextUserTurn(true);
        }
    }

    /**
     * Moves one planet into hole. With no source, a new planet is made: generateNewTile for the
     * column, or a dummy tagged according to Constants.butterflymilestone when butterfly is set.
     * With a source, that nest's planet is detached and travels from there.
     */
    private void slideToFill(final PlanetNestView hole,PlanetNestView source,boolean butterfly,CompletionHandler completion)
    {

        int[] gotLoc = new int[2];
        final Planet p;
        if(source == null){
            if(!butterfly)
                p = generateNewTile(hole.col);
            else{
                p = generateDummyPlanet();
                if(Constants.butterflymilestone > 0)
                    p.tagSpecial("M");
                else
                    p.tagButterfly(2);
            }


            gotLoc[0] =  (( FrameLayout.LayoutParams)hole.getLayoutParams()).leftMargin;
            // The new planet starts half a block above the container top, so it falls in from
            // outside the board.
            gotLoc[1] = -this.blockHeight/2;

        }
        else{
            p = source.getPlanet();
            gotLoc = CommonUtility.relativeLocation(source,this.viewContainer);

            p.removeFromSuperView();
        }


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) p.getLayoutParams();

        layoutParams.topMargin = gotLoc[1];
        layoutParams.leftMargin = gotLoc[0];
        layoutParams.gravity = -1;

        p.setLayoutParams(layoutParams);



       int[] holeLoc = CommonUtility.relativeLocation(hole,this.viewContainer);


        final View fakeP;

        int dx = holeLoc[0] - gotLoc[0];
        int dy =  holeLoc[1] - gotLoc[1];

        if(p.getName().length() > 0){

            fakeP = CommonUtility.createTextView(ColorGameActivity.this,p,p.getName());


        }
        else {
            fakeP = CommonUtility.createImageView(ColorGameActivity.this,p ,CommonUtility.getResourceId(this, CommonUtility.getAnimalImage(getButCode()),"drawable"));

        }
        p.setAlpha(0.0f);
        viewContainer.addView(fakeP);

        animateFall3(dx, dy, fakeP, new CompletionHandler() {
            @Override
            public void execute(Object... args) {
                // Fresh centred params replace the start-position margins before the planet joins
                // the hole.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonWidth,buttonHeight, Gravity.CENTER);
                p.setLayoutParams(layoutParams );
                hole.addPlanet(p);
                p.setAlpha(1.0f);
                viewContainer.removeView(fakeP);
                MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);

                if (completion != null) {
                    completion.execute();
                }
            }
        });

    }

    /**
     * Shows text in a full-width label over mainView that grows from 5% to full size and then
     * fades. completion runs right after fadeSlowly is called.
     */
    private void showAnimatedMessage(String text,int color,int duration,CompletionHandler completion){


        int HEIGHT ;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            HEIGHT = 400;
        } else {
            HEIGHT = 200;
        }
        final MagicTextView titleLable = new MagicTextView(ColorGameActivity.this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, HEIGHT);


        // Centres the label vertically; a measured height of 1920 with HEIGHT 400 gives a top
        // margin of 760. Before mainView is measured this is 0, giving -HEIGHT/2.
        params.topMargin = mainView.getMeasuredHeight()/2 - HEIGHT/2;
        params.leftMargin = 0;

        titleLable.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLable.setLayoutParams(params);
        titleLable.setText(text);
        titleLable.addInnerShadow(0f, -1f, 0f, Color.WHITE);
        titleLable.addOuterShadow(0f, -1f, 0f, Color.WHITE);

        titleLable.setStroke(2f, Color.WHITE);

        int fontSize = 0;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            // The size is 72 on "xlarge" and 36 otherwise, scaled by HEIGHT_RATIO and truncated. A
            // ratio of 1.5 gives 108 or 54.
            fontSize = (int) (72* MyApplication.getInstance().HEIGHT_RATIO());
        } else {
            fontSize = (int) (36* MyApplication.getInstance().HEIGHT_RATIO());

        }



        mainView.addView(titleLable);

        titleLable.setTextSize(fontSize);
        titleLable.setTextColor(color);
        titleLable.setTypeface(FontManager.getDimboFont());

        ScaleAnimation scale = new ScaleAnimation(0.05f, 1.0f, 0.05f,
                1.0f);

        // set duration
        scale.setDuration(700);
        // A duration of 0 or less keeps the 700 default.
        if(duration > 0) {

            scale.setDuration(duration);
        }

        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                // The hardware layer is kept only while the label scales and is dropped before the
                // fade starts.
                titleLable.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                titleLable.setLayerType(View.LAYER_TYPE_NONE, null);


                AnimationHelper.fadeSlowly(titleLable);

                if(completion!= null)
                    completion.execute();


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        titleLable.setAnimation(scale);
        scale.start();

    }

    private void showAnimatedMessageToView(final View viewToanimate,String text,int color,CompletionHandler completion){


        int HEIGHT ;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            HEIGHT = 400;
        } else {
            HEIGHT = 200;
        }
        final MagicTextView titleLable = new MagicTextView(ColorGameActivity.this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, HEIGHT);


        params.topMargin = mainView.getMeasuredHeight()/2 - HEIGHT/2;
        params.leftMargin = 0;

        titleLable.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLable.setLayoutParams(params);
        titleLable.setText(text);
        titleLable.addInnerShadow(0f, -1f, 0f, Color.WHITE);
        titleLable.addOuterShadow(0f, -1f, 0f, Color.WHITE);

        titleLable.setStroke(2f, Color.WHITE);

        int fontSize = 0;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            fontSize = (int) (72* MyApplication.getInstance().HEIGHT_RATIO());
        } else {
            fontSize = (int) (36* MyApplication.getInstance().HEIGHT_RATIO());

        }



        mainView.addView(titleLable);

        titleLable.setTextSize(fontSize);
        titleLable.setTextColor(color);
        titleLable.setTypeface(FontManager.getDimboFont());

        int[] viewTarget = CommonUtility.relativeLocation(viewToanimate,mainView);

        FrameLayout.LayoutParams lbParam  = (FrameLayout.LayoutParams) titleLable.getLayoutParams();

        // Offset from the label's own top-left to viewToanimate's position in mainView. The
        // translation and the 700 scale run together in one set with a shared interpolator.
        int dx = viewTarget[0] - lbParam.leftMargin;

        int dy =viewTarget[1] - lbParam.topMargin;


        AnimationSet as = new AnimationSet(true);

        TranslateAnimation midAnim = new TranslateAnimation(0,dx,0,dy);
        midAnim.setFillAfter(true);



        as.addAnimation(midAnim);

        ScaleAnimation scale = new ScaleAnimation(0.05f, 1.0f, 0.05f,
                1.0f);

        // set duration
        scale.setDuration(700);
        as.addAnimation(scale);


        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                titleLable.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                titleLable.setLayerType(View.LAYER_TYPE_NONE, null);


                AnimationHelper.fadeSlowly(titleLable);

                if(completion!= null)
                    completion.execute();


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        as.start();

    }

    private void awardBonusUnlock(int index) {

      String un =  AnimalConfig.getInstance().unLock(index);



        // Null from unLock means the index unlocks nothing. An already purchased animal is also
        // left alone.
        if(un!=null && AnimalConfig.getInstance().getPurchaseANIMAL(un) == false){


            // Held at 1 while the unlock is shown and reset to 0 on both exits, overwriting
            // whatever count was there.
            this._animationInAction = 1;
            int what = 1;
            int Nstr = R.string.butterfly;
            // butterfly maps to 0, rabbit to 3 and dog to 1. Any other name maps to -1 and keeps
            // the butterfly string.
            switch (un) {
                case "butterfly":
                    what = 0;
                    break;
                case "rabbit":
                    what = 3;
                    Nstr = R.string.rabbit;
                    break;
                case "dog":
                    what = 1;
                    Nstr = R.string.dog;
                    break;
                default:
                    what = -1;
                    break;

            }


            // When this is already the current animal, nothing is shown and the animal is not
            // marked purchased.
            if(AnimalConfig.getInstance().getCurrentANIMAL() == what){
                this._animationInAction = 0;
                return; // no need to change

            }

            int col = Color.argb(255, 233, 191, 79);
            String str = String.format(getString(R.string.unlocked), getString(Nstr));

            MyApplication.getInstance().getSoundManager().playSound(R.raw.bonus_swap);

            showAnimatedMessage(str, col, 0,null);

            AnimalConfig.getInstance().setPurchaseANIMAL(un);
            AnimalConfig.getInstance().setCurrentANIMAL(what);
            this._animationInAction = 0;
        }


    }

    /**
     * Resolves the board in a fixed order: matches first, then flower moves, then the turn
     * handoff. Returns true when more animation follows. When cancelled or on an exception it
     * returns false without acting.
     */
    private boolean handleMatches(final boolean fromTurn)
    {
        try {
            if (!cancelledPressed ){


                HashMap dict = allMatches();
                if (dict.values().size() > 0)
                {
                    killTriplets(dict);
                    return true;

                }

                if (isThereFlowerMove().size() > 0 )
                {
                    checkFlowerDown();
                    return true;

                }
                // A resolution started from a turn, or made while a reveal is running, does not
                // hand control back to the user.
                if (!_revealInProcess && !fromTurn)
                {
                    // During initialization a settled board ends the initial slide instead of
                    // starting a user turn.
                    if (_initializing) {
                        afterInitialSlide();
                        return false;
                    }

                    _touchbeganStarted = false;
                    nextUserTurn(true);
                    _isNumberSwapping = false;
                }

                return false;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;


    }

@SuppressWarnings("All")
    public List allNestMatchingCol(int c)
    {

        // Every child of viewContainer is cast to PlanetNestView. deleteFaltuLayers removes all
        // other children from viewContainer first, which keeps these casts valid.
        return allSubViews(viewContainer).stream().map( v -> (PlanetNestView)v).filter(s -> s.col == c).collect(Collectors.toList());

    }

    @SuppressWarnings("All")
    public List allNestMatchingRow(int c)
    {

        return allSubViews(viewContainer).stream().map( v -> (PlanetNestView)v).filter(s -> s.row == c).collect(Collectors.toList());

    }

    /**
     * Every column, then every row, is passed to changeTriplets without stopping early. The result
     * is true if any line changed.
     */
    public boolean removeNumberAlign(boolean col) {
        ArrayList<View> allViews = allSubViews(viewContainer);
        boolean done = false;
        for (int index = 0; index < this.tileWidth; index++) {
            List<PlanetNestView> allCells = allNestMatchingCol(index);
            if (changeTriplets(allCells,false)) {
                done = true;
            }
        }

        for (int index = 0; index < this.tileHeight; index++) {
            List<PlanetNestView>  allCells = allNestMatchingRow(index);
            if (changeTriplets(allCells,true)) {
                done = true;
            }
        }

        return done;
    }

    public void removeAllTriplets() {
        // Repeats full passes until a pass changes nothing. It ends only once changeTriplets stops
        // reporting changes.
        while (true) {
            if (!removeNumberAlign(true)) {
                return;
            }
        }
    }

    public void deleteFaltuLayers() {


        ArrayList<String> layersArray = new ArrayList<>();
        int childCounts = viewContainer.getChildCount();
        // walk backwards so removals do not shift the children still to visit
        for (int index = childCounts - 1; index >= 0; index--) {
            View v = viewContainer.getChildAt(index);
            if (!(v instanceof PlanetNestView))
            {
                viewContainer.removeView(v);


            }
        }


        // Tags are matched by prefix, so any overlay whose String tag starts with one of these
        // names is removed from mainView.
        deleteFaltuLayerswithName("commetL");
        deleteFaltuLayerswithName("commetR");
        deleteFaltuLayerswithName("rubyplanetlayer");
        deleteFaltuLayerswithName("Sword");
    }

    public void deleteFaltuLayerswithName(String layerName) {


        ArrayList<String> layersArray = new ArrayList<>();
        int childCounts = mainView.getChildCount();
        // Walks backwards because removals shift the indexes of later children.
        for (int index = childCounts - 1; index >= 0; index--) {
            View v = mainView.getChildAt(index);
            if (!(v instanceof PlanetNestView) && v!= null)
            {
                Object tag = v.getTag();
                if (tag instanceof String) {
                    if (((String) tag).startsWith(layerName)) {
                        mainView.removeView(v);


                    }
                }


            }
        }

    }

        /**
         * Only non-nest children with a String tag starting with layerName are collected. The
         * result is empty when none match.
         */
        public List<View> findLayerswithName(ViewGroup layer, String layerName) {

            ArrayList<View> layersArray = new ArrayList<>();
            int childCounts = layer.getChildCount();
            for (int index = 0; index < childCounts; index++) {
                View v = layer.getChildAt(index);
                if (!(v instanceof PlanetNestView) && v!= null)
                {
                    Object tag = v.getTag();
                    if (tag instanceof String) {
                        if (((String) tag).startsWith(layerName)) {
                            layersArray.add(v);


                        }
                    }


                }
            }
            return layersArray;
        }

    public void deleteMainFaltuLayers() {


        ArrayList<String> layersArray = new ArrayList<>();
        int childCounts = mainView.getChildCount();
        for (int index = childCounts - 1; index >= 0; index--) {
            View v = mainView.getChildAt(index);
            if (v.getId() != R.id.viewUpperPanel && v.getId() != R.id.viewContainer )


            {
                mainView.removeView(v);


            }
        }

    }

    /**
     * Refills empty nests column by column. Each column runs its own animation chain, and
     * processCols records which columns are in flight.
     */
    @SuppressWarnings("All")
    public void findEmptyNests() {
        if (!cancelledPressed) {

            // Waits until no animation is running, retrying after a 0.01 delay each time.
            if (_animationInAction > 0) {
                dispatchAfterDelay(0.01, new Runnable() {
                    @Override
                    public void run() {
                        findEmptyNests();
                    }
                });
                return;
            }
            deleteFaltuLayers();
            showAllPlanet();
            Predicate filterBlock = new Predicate<View>() {
                @Override
                public boolean apply(View view) {
                    if (view instanceof PlanetNestView)
                    {
                        PlanetNestView pnv = (PlanetNestView) view;
                        if (pnv.getPlanet() == null)
                        {
                            return true;
                        }

                    }
                    return false;
                }
            };
            ArrayList<View> filteredNests = Utils.filter(allSubViews(viewContainer),filterBlock)  ;


            // With no empty nests, initialization finishes by clearing all triplets. Otherwise
            // play continues with checkFlowerDown.
            if (filteredNests.size() < 1) {


                if (_initializing) {
                    removeAllTriplets();
                    afterInitialSlide();
                    return;
                }


                checkFlowerDown();
                return;
            }






            // ********* check if treasure case *********
            boolean shouldWait = false;
            // shouldWait becomes true when any column with gaps has no obstruction above its empty
            // row.
            for( int index = 0; index < this.tileWidth; index++) {
                List<View> cols = filterList(filteredNests, index);
                if (cols.size() < 1) { continue; }
                Integer maxRow = ListUtility.maxRow((List) cols);
                final int colIndex = index;
                if (!isThisTreasureCase(new HashMap<String, Integer>() {{
                    put("col", colIndex);
                    put("row",maxRow);
                }})) {
                    shouldWait = true;
                }
            }

            // ********* check if treasure case End *********
            if (this._colAnimationProcessing == null) {
                this._colAnimationProcessing = new HashMap();
            }
            for( int index = 0; index < this.tileWidth; index++) {

                // Columns already in flight are skipped, so one column never runs two chains at
                // once.
                if (this.processCols.containsKey(String.valueOf(index))) {
                    continue;
                }

                List<View> cols = filterList(filteredNests, index);
                if (cols.size() < 1) { continue; }



                Integer maxrow = ListUtility.maxRow((List) cols);
                int colfinal = index;


                HashMap dict = new HashMap<String, Integer>() {{
                    put("col", colfinal);
                    put("row",maxrow);
                }};

                // A column with an obstruction is deferred while other columns are waiting or in
                // flight. It is picked up by the rescan once every column finishes.
                if (isThisTreasureCase(dict) && (shouldWait || this.processCols.keySet().size() > 0)) {

                }
               else
                {
                    this.processCols.put(String.valueOf(index), maxrow);
                    this.slideDownAnimation(dict);

                }
            }
        }

    }

    /**
     * Starts a refill only for columns registered in processCols. row is one past the empty row,
     * so the filter keeps that row and every row above it. Example: empty row 3 selects nests with
     * rows 0 to 3.
     */
    private void slideDownAnimation(HashMap<String, Integer> dict) {
        Integer col = dict.get("col");
        int row = dict.get("row") + 1;
        if (processCols.containsKey(col.toString())) {

          _colAnimationProcessing.put(String.valueOf(col),col);


          Predicate  filterBlock = new Predicate() {
              @Override
              public boolean apply(Object  view) {
                  if (view instanceof PlanetNestView)
                  {
                      PlanetNestView pnv = (PlanetNestView) view;
                      if (col.intValue() == pnv.col)
                      {
                          if (pnv.row < row)
                          {
                              return true;
                          }
                      }

                  }
                  return false;
              }
          };

            List<PlanetNestView> filteredNests = sort(Utils.filter(allSubViews(viewContainer),filterBlock)  );

            List<PlanetNestView> filterTiles = new ArrayList<>(filteredNests);

            List<PlanetNestView> fallingTiles = new ArrayList<>();
            if (!_initializing)
            {


                // Outside initialization, an obstruction in the column forces the falling tiles to
                // be routed around it.
                if (getTreasureIndex(filteredNests) > -1)
                {
                    if (!rebuildFallingTiles(filteredNests, fallingTiles, col))
                    {
                        // The column is abandoned and no animation is started for it.
                        _infiniteProblem = true;
                        if (processCols.containsKey(col.toString())) {
                            processCols.remove(col.toString());
                        }
                        return;
                    }

                }
            }

            if (fallingTiles.size() > 0)
            {

                filterTiles = new ArrayList<>(fallingTiles);
                // The rebuilt list was collected bottom-up. It is reversed to match the order
                // animSliding expects.
                Collections.reverse(filterTiles);

            }

            Integer fallingCount = filterTiles.size();
            for(PlanetNestView  x : filterTiles)
            {
            }

            // ***** slide down all above tiles
            HashMap newDict = new HashMap<String, Object>(dict);
            // animSliding starts at the last index and counts down to 0.
            newDict.put("counter",fallingCount - 1);
            newDict.put("fallingTiles",filterTiles);
            _chipsMoved.put("falling",filterTiles);
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animSliding(newDict);
                }
            }, 0);
        }
    }

    /**
     * Fills fallingTiles from the bottom up. Tiles below the last obstruction fall directly. At
     * the obstruction, findNext picks a neighbouring tile, and the tiles above that one are walked
     * recursively. Returns false when no neighbour is found, or when an unblocked run contains an
     * empty nest.
     */
    private boolean rebuildFallingTiles(List<PlanetNestView> allTiles, List<PlanetNestView> fallingTiles, int col)
    {
        Integer treasureIndex = getTreasureIndex(allTiles);
        if (treasureIndex != -1) {
            Integer treasureRow = allTiles.size();
            if (treasureIndex == allTiles.size()-1)
            {
                treasureRow = 0;
            }

            // Indexes run from the end of allTiles, so tiles listed after the obstruction are
            // collected first.
            for (int index = allTiles.size() - 1; index >= 0; index--) {
                PlanetNestView x = allTiles.get(index);

                if (index > treasureIndex)
                {
                    fallingTiles.add(x);
                }
                else if (index == treasureIndex)
                {
                    PlanetNestView newFitTile = findNext(x, fallingTiles);
                    if (newFitTile != null)
                    {
                        fallingTiles.add(newFitTile);
                    }
                    else
                    {
                        return false;
                    }
                    Predicate  filterBlock = new Predicate() {
                        @Override
                        public boolean apply(Object  view) {
                            if (view instanceof PlanetNestView)
                            {
                                PlanetNestView pnv = (PlanetNestView) view;
                                if (newFitTile.col == pnv.col)
                                {
                                    if (pnv.row < newFitTile.row)
                                    {
                                        return true;
                                    }
                                }

                            }
                            return false;
                        }
                    };

                    List<PlanetNestView> nextTiles = sort(Utils.filter(allSubViews(viewContainer),filterBlock)  );
                    if (newFitTile.col != col && x.col != newFitTile.col)
                    {
                        {
                            if (processCols.containsKey(newFitTile.col))
                            {
                                processCols.remove(newFitTile.col);

                            }

                        }

                    }
                    // A failure anywhere in the recursion fails the whole rebuild, and the caller
                    // abandons this column.
                    if (!rebuildFallingTiles(nextTiles, fallingTiles, col))
                    {

                        return false;
                    }
                    allTiles = nextTiles;
                    continue;
                }
            }

        }
        else
        {
            for (int index = allTiles.size() - 1; index >= 0; index--) {
                PlanetNestView x = allTiles.get(index);
                if  (x.getPlanet() == null)
                {
                    return false;
                }
                fallingTiles.add(x);
            }
        }
            return true;
    }

    /**
     * True when the column above and including the given row holds an obstruction. Always false
     * during initialization.
     */
    private boolean isThisTreasureCase(HashMap<String, Integer> dict)
    {
        int col = dict.get("col");
        int row = dict.get("row") + 1;
        Predicate  filterBlock = new Predicate() {
            @Override
            public boolean apply(Object  view) {
                if (view instanceof PlanetNestView)
                {
                    PlanetNestView pnv = (PlanetNestView) view;
                    if (col == pnv.col)
                    {
                        if (pnv.row < row)
                        {
                            return true;
                        }
                    }

                }
                return false;
            }
        };

        List<PlanetNestView> filteredTiles = sort(Utils.filter(allSubViews(viewContainer),filterBlock)  );

        if (!_initializing)
        {
            if (getTreasureIndex(filteredTiles) != -1)
            {
                return true;

            }

        }
        return false;
    }

    /**
     * An obstruction is any nest that cannot give a planet: empty, type "0", or one of the five
     * fixed special types.
     */
    private boolean isObstructionType(PlanetNestView x)
    {
        if (x instanceof PlanetNestView)
        {
            Planet planet = x.getPlanet();
            if (planet == null || planet.myType.equals("0") || x.specialType(true).equals("Treasure") || x.specialType(true).equals("Stone") || x.specialType(true).equals("Frozen") || x.specialType(true).equals("Cannon") || x.specialType(true).equals("Broadway")) {
                return true;
            }
        }

        return false;

    }

    /**
     * Searches for a usable source tile when a column is blocked. The order of probes is (row,
     * col+1), then (row, col-1), then the row below at col+1 and col-1, and after three misses the
     * column offset grows by one each miss. A tile is rejected if it is empty, of type "0", an
     * obstruction, or already in list. The search returns null once the offset exceeds tileWidth.
     */
    private PlanetNestView findNext(PlanetNestView x, List list) {
        PlanetNestView nextTile = getPlanet(x.row,x.col + 1);
        int rowChange = 0;
        int colChange = 1;
        int counter = 0;
        while (nextTile == null || isObstructionType(nextTile))
        {

            colChange = colChange * -1;
            nextTile = getPlanet(x.row + rowChange, x.col + colChange);
            if  (nextTile != null && !isObstructionType(nextTile))
            {

            }
            else
            {


                if (counter > 2)
                {
                    if (colChange < 0)
                    {
                        colChange = colChange - 1;
                    }
                    else
                    {
                        colChange = colChange + 1;
                    }
                }

                rowChange = 1;

            }
            if (Math.abs(colChange) > this.tileWidth) {

                return null;

            }
            // A tile already used in this fall is dropped, so the loop keeps searching and never
            // hands the same nest out twice.
            if (list.contains(nextTile))
            {
                nextTile = null;
            }
            counter++;
        }
        return nextTile;

    }

    /**
     * Returns the position in allObj of the last Treasure, Stone, Frozen, Cannon or Broadway tile,
     * or -1 when the list has none.
     */
    private Integer getTreasureIndex(List allObj) {
        Predicate  filterBlock = new Predicate() {
            @Override
            public boolean apply(Object  obj) {


                if (obj instanceof PlanetNestView) {

                    PlanetNestView view = (PlanetNestView)obj;

                    if ((view.specialType(true).equals("Treasure") || view.specialType(true).equals("Stone") || view.specialType(true).equals("Frozen") || view.specialType(true).equals("Cannon") || view.specialType(true).equals("Broadway"))) {
                        return true;
                    }

                }
                return false;
            }
        };
        List<Object> filteredObj = Utils.filter(allObj,filterBlock);
        if(filteredObj.size() > 0){
            return allObj.indexOf(filteredObj.get(filteredObj.size()-1));
        }
        return -1;
    }

    /**
     * Drives one column's refill one tile per step. "counter" indexes fallingTiles from the end
     * down to 0, and each step reschedules itself rather than looping.
     */
    private void animSliding(HashMap dict) {

        try {
            HashMap newDict = new HashMap<String, Object>(dict);
            List<PlanetNestView> fallingTiles = (List<PlanetNestView>) newDict.get("fallingTiles");
            PlanetNestView x = fallingTiles.get(0);
            int counter = (int) newDict.get("counter");

            // The column is finished. Only when no column is still in processCols does the board
            // get rescanned. The rescan also picks up treasure columns that were deferred.
            if (counter < 0) {


                Integer col = (Integer)newDict.get("col");
                processCols.remove(col.toString());
                if (_colAnimationProcessing != null) {
                    _colAnimationProcessing.remove(String.valueOf(newDict.get("col")));
                }

                if (processCols.keySet().size() == 0)
                {
                    dispatchAfterDelay(0.02, new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    });

                    return;
                }
            } else {

                x = fallingTiles.get(counter);
                // Tiles reported as fixed keep their planet. The step moves to the next index
                // after a 0.01 delay without animating.
                if (weArefixed(x)) {

                    newDict.put("counter", counter - 1); //counter--
                    dispatchAfterDelay(0.01, new Runnable() {
                        @Override
                        public void run() {
                            animSliding(newDict);
                        }
                    });
                    return;

                }
                int startFrom[] = new int[]{0, 0};

                Integer col = (Integer) newDict.get("col");
                if (processCols.containsKey(col.toString())) {

                    Planet upNestPlanet = null;
                    // A target that already holds a planet ends this column's chain here. Since
                    // counter never reaches -1, no rescan is scheduled from this path.
                    if (x.getPlanet() != null)
                    {
                        processCols.remove(col.toString());
                        return;

                    }
                    int[] loc = CommonUtility.relativeLocation(viewContainer,mainView);
                    // nextTop is the container's top in mainView plus half a block. Generated
                    // tiles start from there.
                    int nextTop = loc[1] + this.blockWidth /2;

                    if (x.row > 0)
                    {
                        PlanetNestView upNest = null;
                        // animDrop is how many places up fallingTiles the source nest sits. Fixed
                        // nests are skipped, and so are empty or type "0" nests.
                        int animDrop = 1;
                        if (counter > 0)
                        {

                            upNest = fallingTiles.get(counter - 1);

                            while (weArefixed(upNest)) {

                                animDrop = animDrop + 1;
                                if (x.row - animDrop < 0) {
                                    upNest = null;
                                    break;
                                }
                                upNest = fallingTiles.get(counter - animDrop);
                            }

                            if (upNest != null) {
                                upNestPlanet = upNest.getPlanet();
                            }

                            if (upNestPlanet == null || upNestPlanet.myType.equals("0"))
                            {
                                while (upNestPlanet == null || upNestPlanet.myType.equals("0"))
                                {
                                    animDrop = animDrop + 1;
                                    // The search has run above row 0, so a new tile is generated
                                    // one blockWidth above its start point. Example: x.row 2 with
                                    // both nests above empty gives animDrop 1, 2, then 3, and 2 -
                                    // 3 < 0 triggers generation.
                                    if (x.row - animDrop < 0)
                                    {
                                        upNestPlanet = generateNewTile(x.col);

                                        int[] loc3;
                                        if (upNest == null)
                                        {
                                            int[] loc2 = new int[]{((FrameLayout.LayoutParams) x.getLayoutParams()).leftMargin,nextTop};
                                            loc3 = CommonUtility.relativeLocation(loc2,mainView);
                                        }
                                        else
                                        {
                                            loc3 = CommonUtility.relativeLocation(upNest,mainView);
                                        }
                                        startFrom = new int[]{loc3[0],loc3[1]  - this.blockWidth};

                                        break;
                                    }
                                    // This stops before counter - animDrop would index below 0 in
                                    // fallingTiles.
                                    if (counter < animDrop)
                                    {
                                        break;
                                    }
                                    upNest = fallingTiles.get(counter - animDrop);
                                    while (weArefixed(upNest)) {
                                        animDrop = animDrop + 1;
                                        if (x.row - animDrop < 0) {
                                            upNest = null;
                                            break;
                                        }
                                       upNest = fallingTiles.get(counter - animDrop);
                                    }
                                    if (upNest != null)
                                    {
                                        upNestPlanet = upNest.getPlanet();
                                    }
                                }

                            }


                        }
                        else
                        {
                            upNestPlanet = null;
                        }

                        // While startFrom is still {0, 0}, no generated tile has set a start
                        // point. In that case the fall starts from the source nest, or from the
                        // column top if there is none.
                        if (startFrom[0] == 0)
                        {
                            if (upNest == null)
                            {

                                startFrom[0] = ((FrameLayout.LayoutParams) x.getLayoutParams()).leftMargin;
                                startFrom[1] = nextTop;
                            }
                            else
                            {

                                startFrom = CommonUtility.relativeLocation(upNest, mainView);
                            }


                             if (upNestPlanet != null)
                             {
                                 // The planet is detached from its old nest so it can be added to
                                 // targetNest when the fall ends.
                                 upNestPlanet.removeFromSuperView();
                             }
                        }
                    }
                    else
                    {
                        // Row 0 has nothing above it, so it always receives a newly generated
                        // tile. The tile starts half a block right and one block above the top.
                        upNestPlanet = generateNewTile(x.col);
                        int[] loc2 = new int[]{((FrameLayout.LayoutParams) x.getLayoutParams()).leftMargin,nextTop};
                        int[] loc3 = CommonUtility.relativeLocation(loc2,mainView);
                        startFrom = new int[]{loc3[0] + this.blockWidth / 2,loc3[1]  - this.blockWidth};
                    }
                    if (upNestPlanet == null )
                    {

                        upNestPlanet = generateNewTile(x.col);
                        int[] loc2 = new int[]{((FrameLayout.LayoutParams) x.getLayoutParams()).leftMargin,nextTop};
                        int[] loc3 = CommonUtility.relativeLocation(loc2,mainView);
                        startFrom = new int[]{loc3[0] + this.blockWidth / 2,loc3[1]  - this.blockWidth};

                    }



                    View dummy = null;
                    if (upNestPlanet.getName().length() > 0)
                    {
                        dummy = CommonUtility.createTextView(this,upNestPlanet,upNestPlanet.getName());
                    }
                    else
                    {
                        dummy = CommonUtility.createImageView(this,upNestPlanet, CommonUtility.getAnimalImage(this.getButCode()));
                    }
                    upNestPlanet.setAlpha(0f);

                    FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams)upNestPlanet.getLayoutParams();

                    frame.topMargin = startFrom[1];
                    frame.leftMargin = startFrom[0] + (allowance*2);
                    // Gravity -1 is FrameLayout's unspecified gravity, so the margins position the
                    // view from the top-left.
                    frame.gravity = -1;
                    upNestPlanet.setLayoutParams(frame);
                    dummy.setLayoutParams(frame);



                    Planet newbtn1 = upNestPlanet;
                    final PlanetNestView targetNest = x;

                    final View dummyLayer = dummy;
                    mainView.addView(dummyLayer);

                    int[] x1 =  CommonUtility.relativeLocation(x,mainView);



                    // The offsets are the distance from the start point to the target nest, both
                    // measured in mainView coordinates.
                    this.animateFall3(x1[0] - startFrom[0],x1[1] - startFrom[1],dummyLayer, new CompletionHandler() {
                        @Override
                        public void execute(Object... objects) {
                            dummyLayer.clearAnimation();

                            FrameLayout.LayoutParams newframe = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
                            newbtn1.setLayoutParams(newframe);
                            targetNest.addView(newbtn1);
                            newbtn1.setAlpha(1f);


                            mainView.removeView(dummyLayer);
                            newDict.put("counter",counter - 1);
                            MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);
                            mainView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animSliding(newDict);
                                }
                            }, 0);

                        }
                    });



                    return;

                }

 
            }

        } catch (Exception e) {
            e.printStackTrace();
        }






    };

    private void animateFall2(int x, int y, final View dummyLayer, final CompletionHandler completion)
    {
        // The set shares one interpolator across its animations. The translate keeps its end
        // position through fillAfter until the caller removes the view.
        AnimationSet set = new AnimationSet(true);
        int xSeed = (int) Math.random() * 5;
        int ySeed =(int) Math.random() * 5;

        long duration = 20;


        RotateAnimation rShake = new RotateAnimation((float) Math.random() * 20,(float) Math.random() * -20,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rShake.setDuration(duration);
        // Five repeats in reverse mode play the 20 ms shake six times, about 120 ms in all.
        rShake.setRepeatCount(5);
        rShake.setRepeatMode(Animation.REVERSE);
        rShake.setFillAfter(false);

    // ROTATE SHAKE
        set.addAnimation(rShake);

        // TRANSLATE FALL
        duration = 100;

        TranslateAnimation translateAnimation = new TranslateAnimation(0,x,0,y);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(rShake);
        set.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationEnd(Animation a){

                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                if (completion != null)
                {
                    completion.execute();
                }




            }
            public void onAnimationRepeat(Animation a){

            }
            public void onAnimationStart(Animation a){

                // A hardware layer is used only while the animation runs and is released at the
                // end.
                dummyLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);


            }
        });
        dummyLayer.startAnimation(set);
    };

    private void animateFall1(int x, int y, final View dummyLayer, final CompletionHandler completion)
    {
        AnimatorSet set = new AnimatorSet();
        Random rand = new Random();
        int xSeed = rand.nextInt(5);
        int ySeed =rand.nextInt(5);


        ArrayList<Animator> arrayList = new ArrayList<>();


        // Translate
        ObjectAnimator animY = ObjectAnimator.ofFloat(dummyLayer,View.TRANSLATION_Y,new float[]{y});
        animY.setDuration(100);
        ObjectAnimator animX = ObjectAnimator.ofFloat(dummyLayer,View.TRANSLATION_X,new float[]{x});
        animX.setDuration(100);



        arrayList.add(animY);
        arrayList.add(animX);
        // Each endpoint is -20, 0 or 20 degrees, because nextInt(3) - 1 is -1, 0 or 1.
        ObjectAnimator rota = ObjectAnimator.ofFloat(dummyLayer,View.ROTATION,new float[]{-20 * (rand.nextInt(3) -1), 20 * (rand.nextInt(3) -1)});
        rota.setDuration(20);
        rota.setInterpolator(new ReverseInterpolator());
        // The 20 ms rotation plays six times, about 120 ms. The set therefore ends after the 100
        // ms translate.
        rota.setRepeatCount(5);
        arrayList.add(rota);


        ObjectAnimator[] allAnims = arrayList.toArray(new ObjectAnimator[arrayList.size()]);

        AnimatorSet set1 = new AnimatorSet();

        int noOfTiles = y/100;

        set.playTogether(allAnims);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }


            public void onAnimationEnd(Animator a){

                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                if (completion != null)
                {
                    completion.execute();
                }
            }

            // Cancelling an AnimatorSet also ends it, so onAnimationEnd still runs the completion
            // afterwards.
            public void onAnimationCancel(Animator a){

                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        set.start();


    };

    private void animateFall3(int stopX, int stopY, final View tileToAnimate, final CompletionHandler handler) {

        AnimatorSet falls = new AnimatorSet();
        final Random rand = new Random();
        ArrayList<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        ValueAnimator anim1 = ValueAnimator.ofFloat(0f, 1f);
        anim1.setDuration(PlayConstants.FALL_DURATION);
        anim1.setInterpolator(new OvershootInterpolator());
        final int[] rot = new int[1];
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean clockwise = false;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // On the first update the flag flips and the rotation is 0. Later updates pick
                // -40, -80 or -120 degrees at random.
                if (valueAnimator.getCurrentPlayTime() <= valueAnimator.getDuration()) {
                    int nextRandom = rand.nextInt(3) + 1;
                    int rotation;
                    if (clockwise) {
                        rotation = nextRandom * -40;
                        rot[0] = rotation;
                    } else {
                        clockwise = !clockwise;
                        rotation = -1 * rot[0];
                    }

                    tileToAnimate.setRotation(rotation);
                }
            }
        });
        anims.add(anim1);

        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(tileToAnimate,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, stopY),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, stopX));
        anims.add(anim2);

        falls.playTogether(anims.toArray(new ValueAnimator[anims.size()]));
        // The set's duration and linear interpolator apply to both child animators.
        falls.setDuration(PlayConstants.FALL_DURATION);
        falls.setInterpolator(new LinearInterpolator());

        falls.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A hardware layer is used only while the tile moves; it is reset on both end and
                // cancel.
                tileToAnimate.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tileToAnimate.setLayerType(View.LAYER_TYPE_NONE, null);
                // handler is optional.
                if (handler != null) {
                    handler.execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                tileToAnimate.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        falls.start();
    }

    private void changeIfSame(PlanetNestView nest, Planet cube) {
        // Only applies while the board is being filled, and never to a blank cube.
        if (_initializing && !cube.getName().equals(" ")) {
            final int x = nest.row;
            final int y = nest.col;

            Predicate<PlanetNestView> columnTestForMiniMonsterAndRings = new Predicate<PlanetNestView>() {
                @Override
                public boolean apply(PlanetNestView pv) {
                    // Keeps rows x-1 to x+1 in column y, at most three nests. The nest itself must
                    // be among them, or indexOf gives -1 and set throws.
                    return (pv.row > x - 2 && pv.row < x + 2 && pv.col == y);
                }
            };

            List<PlanetNestView> vertColInputList = Utils.filter(allSubNests(viewContainer), columnTestForMiniMonsterAndRings);
            int nestIndex = vertColInputList.indexOf(nest);
            List<String> vertCompareList = ListUtility.nestValues(vertColInputList);
            // Puts the candidate name in the nest's own slot so the check tests the cube as if it
            // were already placed.
            vertCompareList.set(nestIndex, cube.getName());

            Predicate<PlanetNestView> rowTestForMiniMonsterAndRings = new Predicate<PlanetNestView>() {
                @Override
                public boolean apply(PlanetNestView pv) {
                    return (pv.col > y - 2 && pv.col < y + 2 && pv.row == x);
                }
            };

            List<PlanetNestView> horizRowInputList = Utils.filter(allSubNests(viewContainer), rowTestForMiniMonsterAndRings);
            List<String> horizCompareList = ListUtility.nestValues(horizRowInputList);
            horizCompareList.set(horizRowInputList.indexOf(nest), cube.getName());

            List<List<String>> iterateList = new ArrayList<List<String>>(Arrays.asList(vertCompareList, horizCompareList));
            for (List<String> list :
                    iterateList) {
                String listOfString = TextUtils.join("", list);
                // Matches any digit repeated three or more times in a row. For example, "343"
                // passes and "3335" matches, so the cube's name is drawn again.
                Pattern pattern = Pattern.compile("(\\d)\\1{2,}");
                Matcher matcher = pattern.matcher(listOfString);
                if (matcher.find()) {
                    String randomTileName = randomTileName();
                    // Draws again until the name differs from cube.getMap().
                    while (randomTileName.equals(cube.getMap())) {
                        randomTileName = randomTileName();
                    }
                    cube.setNewNumber(randomTileName);
                }
            }
        }
    }

    private int checkNestType(PlanetNestView nest) {
        if (nest.specialTags.contains("4"))
            return 4;
        return 0;
    }

    private String displayAtRow(int x, int y) {
        // displayArray is indexed by row first, then column.
        return displayArray.get(x)[y];
    }

    private String displayAt(PlanetNestView nest) {
        return displayAtRow(nest.row, nest.col);
    }

    /**
     * A nest is fixed if it has special tag 4, shows "0", or holds Broadway, Treasure, Stone or
     * Cannon. While initializing, rings, Tony and any special nest are fixed as well.
     */
    private boolean weArefixed(PlanetNestView nest) {
        boolean fixedWe = false;
        if (checkNestType(nest) == 4)
            fixedWe = true;
        if (displayAt(nest).equals("0"))
            fixedWe = true;

        if (nest.specialType(true).equals("Broadway")) {
            fixedWe = true;
        }
        if (nest.specialType(true).equals("Treasure")) {
            fixedWe = true;
        }
        if (nest.specialType(true).equals("Stone")) {
            fixedWe = true;
        }
        if (nest.specialType(true).equals("Cannon")) {
            fixedWe = true;
        }
        if (_initializing) {
            if (nest.specialType(true).endsWith("ring")) {
                fixedWe = true;
            }
            if (nest.specialType(true).equals("Tony")) {
                fixedWe = true;
            }
            if (nest.isSpecial(true)) {
                return true;
            }
        }
        return fixedWe;
    }

    private int bottomRow(final int col) {
        Predicate nestPredicate = new Predicate() {
            @Override
            public boolean apply(Object input) {
                if (input instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) input;
                    return (nest.col == col && nest.myType.equals("1"));
                }
                return false;
            }
        };
        List<PlanetNestView> mixedhits = Utils.filter(allSubViews(viewContainer), nestPredicate);
        // The lowest nest in the column whose myType is "1".
        return ListUtility.maxRow(mixedhits);
    }

    private List isThereFlowerMove() {
        Predicate nestPredicate = new Predicate() {
            @Override
            public boolean apply(Object input) {
                if (!(input instanceof PlanetNestView)) return false;
                PlanetNestView view = (PlanetNestView) input;
                Planet cube = view.getPlanet();
                if (cube == null) return false;
                if (view.getPlanet().getName().equals("?")) return false;

                if (cube.specialType(false).equals("Beer")) {
                    if (view.specialType(true).equals("Frozen"))
                        return false;
                    // Only pieces resting in the lowest playable row of their column count, and
                    // frozen nests never do.
                    if (view.row == bottomRow(view.col))
                        return true;
                }
                if (cube.specialType(false).equals("Tony") ||
                        cube.specialType(false).equals("Key") ||
                        cube.specialType(false).equals("Jail")) {
                    if (view.specialType(true).equals("Frozen"))
                        return false;
                    if (view.row == bottomRow(view.col))
                        return true;
                }
                return false;
            }
        };
        return Utils.filter(allSubViews(viewContainer), nestPredicate);
    }

    public void checkFlowerDown() {
        // Blocks re-entry while tiles are being removed. killFlowerTiles clears the flag at its
        // start when given a non-empty list.
        if (_killingFlower) return;
        List iterate = isThereFlowerMove();
        if (iterate.size() < 1) {
            if (checkTargetReached()) {
                _targetCompleted = true;
            }
            if (handleMatches(false)) {
                return;
            }
        } else {
            try {
                _killingFlower = true;
                killFlowerTiles(iterate);
            } catch (Exception ex) {

            }
        }
    }

    private void killFlowerTiles(final List<PlanetNestView> iterate) {
        if (iterate.size() > 0) {
            _killingFlower = false;
            // Arrays so the anonymous callbacks can read and update the counts.
            final int[] completed = new int[1];
            final int[] breaking = new int[1];
            boolean isOneOfThem = false;
            for (PlanetNestView view :
                    iterate) {
                final String code = view.getTagValue();
                if (code.equals("M") || code.equals("R")) {
                    if (view.specialType(false).equals("Frozen")) continue;
                    isOneOfThem = true;
                    breaking[0]++;
                    view.breakTarget(this, code, CommonUtility.relativeLocation(getStoryForTag(code), topView), new PlanetNestView.CompletionHandler() {
                        @Override
                        public void execute(Object... args) {
                            updateStories(code);
                            // completed counts finished callbacks. findEmptyNests runs on the
                            // callback that arrives when completed is breaking[0] - 1, before
                            // the increment; with 3 breaking views that is the third callback.
                            if (completed[0] == breaking[0] - 1) {
                                dispatchAfterDelay(0, new Runnable() {
                                    @Override
                                    public void run() {
                                        findEmptyNests();
                                    }
                                });
                            }
                            completed[0]++;
                        }
                    });
                }
            }
            if (!isOneOfThem) {
                for (PlanetNestView view :
                        iterate) {
                    String pTag = view.getTagValue();
                    if (pTag.equals(">") || !pTag.equals("(") || !pTag.equals(")")) {
                        Planet cube = view.getPlanet();
                        cube.removeFromSuperView();
                        isOneOfThem = true;

                        if (_specialElements == null) {
                            _specialElements = new HashMap();
                        }
                        int number = randomIndex(tileWidth);
                        // Draws keys until one is unused, so each removed cube has its own key.
                        // This only ends while unused values remain.
                        while (_specialElements.containsKey(number)) {
                            number = randomIndex(tileWidth);
                        }
                        _specialElements.put(number, cube);
                    }
                }
                if (isOneOfThem) {
                    dispatchAfterDelay(0, new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    });
                }
            }
        }

    }

    private void afterInitialSlide() {
        // Clears initializing, so weArefixed and changeIfSame stop applying their setup-only
        // rules.
        _initializing = false;

        _slidingDone = true;
        _readyToPlay = false;
        startBasedOnMessages();
    }

    /**
     * Runs as a chain of steps: align popup, then start-of-level powers, then play. Each
     * unfinished step returns here, and its callback sets the step flag and calls this method
     * again. Reordering the checks changes which step runs first.
     */
    private void startBasedOnMessages() {

        disableView();
        _teachingStep = true;
        if (!_popAlignStep) {
            popupAlignMessage();
            return;
        }
        _popAlignStep = true;
        if (!_applyPowerStep) {
            checkForPowerApply(2);
            return;
        }
        _applyPowerStep = true;

        _readyToPlay = true;
        _gameStarted = true;
        setHintPreference();

        // _levelDictionary must hold a "play power" map, or keySet below fails on null.
        Map customLevelDictionary = (Map) _levelDictionary.get("play power");
        View[] powers = new View[]{viewPower1, viewPower2, viewPower3};

        Map freePower = (Map)_levelDictionary.get("play power");
        @SuppressWarnings("unchecked")
        List<String> playPowerKeys = new ArrayList(freePower.keySet());

        // Only power views whose tag is a key in "play power" become rewards, alongside the moves
        // and swaps labels.
        for (View fxView : powers) {
            String tag = (String) fxView.getTag();
            if (playPowerKeys.contains(tag)) {
                randomRewards.put(tag, fxView);
            }

        }
        randomRewards.put("MOVES", _lblMoves);
        randomRewards.put("SWAPS", _lblSwaps);

        nextUserTurn(true);

    }

    String getRandomReward() {

        // Picks one key uniformly. On an empty map nextInt(0) throws, and the map is only filled
        // once play starts.
        int random = new Random().nextInt(randomRewards.keySet().size());
        return (String) randomRewards.keySet().toArray()[random];
    }

    private boolean checkForPowerApply(int step) {
        // Step 1 handles moves, step 3 handles swaps, and step 2 handles rings and then the other
        // powers.
        if (step == 1 && _nextLevelPowers.containsKey("moves")) {
            if (_nextLevelPowers.get("moves") > 0) {
                return userPowerSwapOrMoves();
            }
        } else if (step == 3 && _nextLevelPowers.containsKey("swaps")) {
            if (_nextLevelPowers.get("swaps") > 0) {
                return userPowerSwapOrMoves();
            }
        } else if (step == 2) {

            Set<String> allPowers = _nextLevelPowers.keySet();
            List<String> allRings = new ArrayList<String>();
            for (String power :
                    allPowers) {
                if (power.contains("ring")) {
                    allRings.add(power);
                }
            }

            // Any key containing "ring" sends all rings through the ring animation first. The
            // chain comes back here from animateApplyRingPowers, and only then are the other
            // powers applied.
            if (allRings.size() > 0) {
                applyRingsPower(allRings);
                return true;
            }

            for (String power :
                    _nextLevelPowers.keySet()) {
                Integer value = _nextLevelPowers.get(power);
                if (value > 0) {
                    Integer powerCode = CommonUtility.powerCode(power);
                    if (powerCode != 1) {
                        List<PlanetNestView> possiblePositions = possiblePositions(powerCode);
                        if (possiblePositions.size() > 0) {
                            usePower(power, powerCode);
                            return true;
                        } else {
                            // A power with nowhere to go is set to 0 so later passes skip it
                            // instead of retrying it.
                            _nextLevelPowers.put(power, 0);
                        }
                    }
                }
            }
            // Reached once no power is left to apply, which ends the power step and resumes the
            // start sequence.
            _applyPowerStep = true;
            startBasedOnMessages();

        }

        return false;
    }

    private void applyRingsPower(final List<String> power) {

        List<Integer> ringCodes = new ArrayList<Integer>();
        for (String powerN :
                power) {
            int count = _nextLevelPowers.get(powerN);
            for (int i = 0; i < count; i++) {
                Integer code = CommonUtility.powerCode(powerN);

                // Loads powers from the database when the session has none yet.
                MyPowers pDict = SessionHelper.getMyPowers();
                if (pDict == null) {
                    DBHelper.getPowers();
                    pDict = SessionHelper.getMyPowers();
                }

                pDict.getPBalance(powerN);
                ringCodes.add(code);
                // Each applied ring takes one unit off its count, and the key is removed at zero.
                // After this loop no ring keys remain, so checkForPowerApply(2) does not pick
                // rings again.
                int newCount = _nextLevelPowers.get(powerN) - 1;
                _nextLevelPowers.put(powerN, newCount);
                if (newCount == 0) {
                    _nextLevelPowers.remove(powerN);
                }
            }
        }
        if (ringCodes.size() == 0) {
            return;
        }

        Predicate nestPredicate = new Predicate() {
            @Override
            public boolean apply(Object input) {
                if (input instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) input;
                    return nest.myType.equals("1") && !nest.isSpecial(true);
                }
                return false;
            }
        };
        List<PlanetNestView> ringTargets = Utils.filter(allSubViews(viewContainer), nestPredicate);
        HashMap<PlanetNestView, Integer> nestNumberHash = new HashMap<PlanetNestView, Integer>();
        // Picks a random plain, non-special nest for each ring code; j-- retries on a repeat, so a
        // nest gets at most one ring. This only ends if there are at least as many candidate nests
        // as ring codes.
        for (int j = 0; j < ringCodes.size(); j++) {

            PlanetNestView planetNestView = ringTargets.get(randomIndex(ringTargets.size()));
            if (!nestNumberHash.containsKey(planetNestView)) {
                nestNumberHash.put(planetNestView, ringCodes.get(j));
            } else {
                j--;
            }
        }
        applyRingToMatrix(nestNumberHash);
    }

    private void applyRingToMatrix(HashMap<PlanetNestView, Integer> nestNumberHash) {
        List<ImageView> boosterViews = new ArrayList<ImageView>();

        for (PlanetNestView nest :
                nestNumberHash.keySet()) {
            Integer number = nestNumberHash.get(nest);
            String tag = String.format("ring:%d:%s", number, nest.getTag());
            int imageResId = CommonUtility.boosterunlockImage(number);
            // The image is 4 by 4 blocks, centred on the screen. With a screen width of 1080 and a
            // blockWidth of 60, it is 240 wide with a left margin of 540 - 120 = 420.
            ImageView levelUpImage = CommonUtility.createImageView(this, new int[]{0, 0, blockWidth * 4, blockHeight * 4}, imageResId);
            levelUpImage.setTag(tag);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) levelUpImage.getLayoutParams();
            params.leftMargin = Constants.SCREENWIDTH / 2 - (blockWidth * 2);
            params.topMargin = Constants.SCREENHEIGHT / 2 - (blockHeight * 2);
            levelUpImage.setLayoutParams(params);
            mainView.addView(levelUpImage);
            boosterViews.add(levelUpImage);
        }
        dispatchAfterDelay(0.1, new Runnable() {
            @Override
            public void run() {
                animateApplyRingPowers(boosterViews);
            }
        });

    }

    private void animateApplyRingPowers(final List<ImageView> levelUpImage) {
        // Takes the last image and removes it from the list, so each round shrinks the list by
        // one. The list must not be empty when this is called.
        final ImageView imageLayer = levelUpImage.get(levelUpImage.size() - 1);
        levelUpImage.remove(imageLayer);

        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        set.addAnimation(rotate);

        // Shrinks to a quarter about the top-left corner while rotating once and sliding onto the
        // nest. FillAfter keeps the final pose until the view is removed.
        ScaleAnimation scale = new ScaleAnimation(1, 0.25f, 1, 0.25f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        scale.setFillAfter(true);
        set.addAnimation(scale);
        set.setDuration(500);

        String imageTag = (String) imageLayer.getTag();
        String[] arrTags = TextUtils.split(imageTag, ":");
        // The tag is "ring:<code>:<nestTag>" as built in applyRingToMatrix, so index 1 is the
        // power code and index 2 the nest tag. Both must parse as integers, and the nest's own tag
        // must be an Integer equal to the parsed value, or findViewWithTag returns null.
        final int code = Integer.parseInt(arrTags[1]);
        int finalTag = Integer.parseInt(arrTags[2]);

        final PlanetNestView nest = (PlanetNestView) viewContainer.findViewWithTag(finalTag);
        int[] targetLoc = CommonUtility.relativeLocation(nest, mainView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayer.getLayoutParams();
        int dX = targetLoc[0] - params.leftMargin;
        int dY = targetLoc[1] - params.topMargin;

        TranslateAnimation slideAnim = new TranslateAnimation(0, dX, 0, dY);
        slideAnim.setFillAfter(true);
        set.addAnimation(slideAnim);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageLayer.setLayerType(View.LAYER_TYPE_NONE, null);

                Planet cube = nest.getPlanet();

                // Codes 10, 11 and 12 tag the cube with specials "8", "6" and "7". Any other code
                // leaves the cube unchanged, but DBHelper.usePower below still charges one unit of
                // it.
                switch (code) {
                    case 10:
                        cube.tagSpecial("8");
                        break;
                    case 11:
                        cube.tagSpecial("6");
                        break;
                    case 12:
                        cube.tagSpecial("7");
                        break;
                }

                mainView.removeView(imageLayer);

                DBHelper.usePower(PowerHelper.skuName(code), 1);

                // When no images remain, control returns to checkForPowerApply(2). The ring keys
                // were already removed from _nextLevelPowers, so that step moves on to the other
                // powers.
                if (levelUpImage.size() == 0) {
                    checkForPowerApply(2);
                } else {
                    dispatchAfterDelay(1, new Runnable() {
                        @Override
                        public void run() {
                            animateApplyRingPowers(levelUpImage);
                        }
                    });
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageLayer.startAnimation(set);
    }

    private boolean popupAlignMessage() {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        Bundle bundle = new Bundle();
        bundle.putInt("level", myLevel);
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        MyApplication.getInstance().getSoundManager().playSound(R.raw.francois);
        ActivityHelper.loadMyFragment(this, bundle, new NextFragment(), ActivityConstants.PopupWindowNextLevel, false);
        return true;
    }

    /**
     * Resumes the start sequence after the align popup; without setting the flag, the popup would
     * show again.
     */
    public void continueAfterPopupAlignMessage() {
        _popAlignStep = true;
        startBasedOnMessages();
    }

    private void gameFinished(boolean success) {
        // The guard makes the finish sequence run only once per game.
        if (_finishingStarted) return;
        _finishingStarted = true;
        stopHintTimer();
        pauseTimeBombs();
        MusicManager.pause();
        stopAds();
        disableView();
        SessionHelper.setAttribute(success, "Win");
        letThemFall(success);
    }

    private int calculateStars() {
        _finalRating = stagesOfScoreStar(_totalScore);

        return _finalRating;
    }

    /**
     * The "stars" map holds score thresholds as strings under the keys "1" to "n". With thresholds
     * 1000, 2000 and 3000, a score of 2500 breaks at star 3 and returns 2. A score of 5000 returns
     * 3, and a score of 500 returns 0, or 1 if the target was achieved. Without a "stars" map the
     * result is -1, and a missing key or a non-numeric value makes parseInt throw.
     */
    private int stagesOfScoreStar(int totalScore) {

        int star;
        Map stars = (Map) _levelDictionary.get("stars");

        if (stars == null)
            return -1;

        for (star = 1; star < stars.size() + 1; star++) {
            int _starScoreFinal = Integer.parseInt((String) stars.get(Integer.toString(star)));
            if (totalScore < _starScoreFinal)
                break;
        }
        star = star - 1;
        if (star < 1 && _targetAchieved)
            return 1;

        return star;
    }

    private void letThemFall(boolean success) {
        disableView();
        if (success) {
            int stars = calculateStars();
            DBHelper.updateLevelMoves(myLevel, totalUsedMoves, stars, _totalScore);
            DBHelper.updateLevelCompletion(myLevel);

            // Advances only when this is the player's highest reached level, so replaying an
            // earlier level does not move progress.
            if (myLevel >= SessionHelper.getMyLevel()) {
                DBHelper.moveToNextLevel();
            }

            CommonUtility.updateLeaderboardLevel(this, myLevel);
            CommonUtility.updateLeaderboardScore(this, _totalScore);

            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    displayEndMessage(true);
                }
            });

        } else {
            displayOutOfMoves();
        }
    }

	public void showWinOrLoss()
	{
		boolean win = (Boolean)SessionHelper.getAttribute("Win");
		if (win)
		{
			int stars=calculateStars();
			// The score comes from the label text, so it must hold a plain integer or parseInt
			// throws NumberFormatException.
			int score=Integer.parseInt(lblScore.getText().toString());
			HashMap hm=new HashMap();
            hm.put("myLevel", myLevel);
            hm.put("stars", stars);
            hm.put("result", win);
            hm.put("moves", totalUsedMoves);
            hm.put("score",score);
            hm.put("episode", _myEpisode);
            // Only wins are logged to analytics. Losses instead carry the target and status maps
            // for the failed popup.
            AnalyticsEventLogger.getInstance().logAnalyticsEvent("myLevel",hm);
            displayGameOver(win,hm);
		}
		else
		{
			// The result is unused, but the call refreshes _targetStatusDictionary. The line after
			// it then overwrites "score" with an Integer.
			boolean levelTarget=checkTargetReached();
			int score=Integer.parseInt(lblScore.getText().toString());
			_targetStatusDictionary.put("score", score);
            HashMap hm=new HashMap();
            hm.put("myLevel", myLevel);
            hm.put("stars", 0);
            hm.put("result", win);
            hm.put("statusTarget", _targetStatusDictionary);
            hm.put("targetDictionary", _myTargetDictionary);
            hm.put("episode",_myEpisode);
            hm.put("score",score);
            displayGameOver(win,hm);
		}
	}

	private void displayOutOfMoves()
	{
		// Only one popup at a time. doContinue and awardBonusReward clear _windowPopped again.
		if (_windowPopped) return;
		_windowPopped = true;
        ActivityHelper.loadMyFragment(this,null,new OutofMovesFragment(),ActivityConstants.PopupWindowOutOfMoves, false);

	}

	private void displayEndMessage(boolean win)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("Win", win);
		if (win)
		{
		    try
            {
			    MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.win,true);
            }
            catch(Exception e)
            {
            }
		}
		ActivityHelper.loadMyFragment(this, bundle, new GameOverFragment(), ActivityConstants.PopupWindowEndGame, false);
	}

	public void moveNext(int NextLevel)
	{
		switch (NextLevel) {
		case 0: // next level
			boolean win = (Boolean)SessionHelper.getAttribute("Win");
			// Lives are only checked above LIFEFREE_LEVEL. With none left, the out-of-lives popup
			// replaces loading the next level.
			if ((myLevel > Constants.LIFEFREE_LEVEL) && (SessionHelper.getMyLives() <= 0)) {
				MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
				Bundle b=new Bundle();
				b.putInt("colorfrom", NextLevel);
				ActivityHelper.loadMyFragment(this, b, new MessageFragment(), ActivityConstants.PopupWindowOutOfLives, false);
			} else {
				SessionHelper.setAttribute(myLevel, Constants.sessLEVEL);
				loadNewGame();
			}
			break;
		
		case Constants.NextGameOption.NextGameOptionLoss:
			dispatchAfterDelay(0.1, new Runnable() {
				
				@Override
				public void run() {
					displayEndMessage(false);

				}
			});
			
			break;
		
		case Constants.NextGameOption.NextGameOptionEpisode:
			// Guards against a second exit while the first is still starting the next activity.
			if (!closingStarted)
			{
				closingStarted=true;
				if (mMessageReceiver != null) { // stop listening for broadcasts
					MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
					mMessageReceiver = null;}
				MusicManager.stop();
				BaseUtility.startNextActivity(this, ActivityConstants.EPISODECONTROLLER,true);
			}
			break;

		default:
			break;
		}
		
	}

	private void loadNewGame() {
        levelInfoDisplayed = false;
		// Timers are stopped before the activity restarts so they do not fire on the closing
		// screen.
		stopHintTimer(); // when closing the screen stop the timers
		pauseTimeBombs();
        BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER,true); 	
	}

	private void pauseTimeBombs() {
		Predicate predicate = new Predicate() {
			@Override
			public boolean apply(Object obj) {
				return (obj instanceof PlanetNestView) && ((PlanetNestView) obj).getTagsValue().equals("/");
			}
		};
		List allBombs = Utils.filter(allSubViews(viewContainer), predicate);
		if (allBombs.size() != 0) {
			for (PlanetNestView p: (List<PlanetNestView>) allBombs) {
				
			}
				
		}
	}

	private  boolean showMiddlePopups(int colorFrom)
	{
		boolean hasOccurred=false;
		if (!MyApplication.getInstance().loggedout)
		{
			if (MyApplication.getInstance().checkReachability())
			{
			    hasOccurred=checkNewMessage(colorFrom);
			}
		}

        if (!MyApplication.getInstance().loggedout)
        {
            MyApplication.getInstance().checkReachability();
        }

		return hasOccurred;
	}

	private boolean checkNewMessage(int colorFrom) {
		Bundle b=new Bundle();
		b.putInt("colorfrom", colorFrom);
		// A top message takes priority over member messages. true means a popup was opened.
		if (DBHelper.getMyTopMessage() != null)
		{
			ActivityHelper.loadMyFragment(this, b, new MessageFragment(), ActivityConstants.PopupWindowGothelp, false);
			return true;
		}
		else if (DBHelper.getMemberMessages(0) != null && DBHelper.getMemberMessages(0).size() > 0) {
			ActivityHelper.loadMyFragment(this, b, new MessageFragment(), ActivityConstants.PopupWindowFriendsMessage, false);
			return true;
		}
		return false;
	}

	private void slideMe(List<View> views,final CompletionHandler completion) {

		List<Animator> animatorList = new ArrayList<Animator>();
		for ( View v : views) {
			// Every view slides right by one screen width together. Animator cancellation also
			// reports an end, so completion runs even then.
			PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, Constants.SCREENWIDTH);
			ObjectAnimator rotate = ObjectAnimator.ofPropertyValuesHolder(v, holder);
			animatorList.add(rotate);
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorList);
		animatorSet.setDuration(PlayConstants.GAMEOVER_SLIDE);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (completion != null) {
					completion.execute();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animatorSet.start();

	}

	public void keepThePanelsHiddenAnimated() {
		ArrayList<Animator> animators = new ArrayList<Animator>();
		// The meter drops 400 px over 300 ms. After that, the board views slide out, and the
		// result is posted to run after the current callback returns.
		ObjectAnimator animator0 = ObjectAnimator.ofFloat(viewMeter, "translationY", 400);
		animators.add(animator0);

		ObjectAnimator[] ObjArray = animators.toArray(new ObjectAnimator[animators.size()]);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjArray);
		animatorSet.setDuration(300);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				viewMeter.clearAnimation();
				final List<View> toBeAnimatedViews = new ArrayList<View>(Arrays.asList((View) viewContainer.getParent(), viewGrid, viewGridOuter));
				slideViews(toBeAnimatedViews, false, new CompletionHandler() {
					@Override
					public void execute(Object... viewList) {
						mainView.postDelayed(new Runnable() {
							@Override
							public void run() {
								showWinOrLoss();
							}
						}, 0);
					}
				});
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		animatorSet.start();
	}

	/**
	 * Both codes are always tried with no short-circuit, so one call can use up both the moves and
	 * the swaps balance.
	 */
	private boolean userPowerSwapOrMoves() {
		String[] strArray={"moves","swaps"};
		boolean flag=false;
		for (int i = 0; i < strArray.length; i++) {
		if (usePowerMoves(strArray[i])){flag=true;}
		}
		return flag;
	}

	private boolean usePowerMoves(String code) {
		// The count is read now, but it is added to the counters, shown on the labels and deducted
		// from the database only when the fall animation ends. The method returns true before
		// that.
		final int powerCode=CommonUtility.powerCode(code); 
		final int count=SessionHelper.getMyPowers().getPBalance(code);
		if (count > 0) {
			MyApplication.getInstance().getSoundManager().playSound(R.raw.additionalmovesb);
			TextView myLabel=_lblMoves;
			if (code.equals("swaps"))
			{
				myLabel=_lblSwaps;
			}
			int myCount=Integer.parseInt(myLabel.getText().toString());
			letPowerFall(myLabel, code, new CompletionHandler() {
				
				@Override
				public void execute(Object... result) {
				switch (powerCode) {
				case 4:
					_swapCount+=count;
					_lblSwaps.setText(String.valueOf(_swapCount));
					DBHelper.deductPower("swaps");
					// A power was actually applied, so the flag raised in doContinue is cleared.
					_dbmoveFlg=false;
					break;
				case 1:
					_targetMove+=count;
					_addedMove+=count;
					_lblMoves.setText(String.valueOf(_targetMove));
					DBHelper.deductPower("moves");
					_dbmoveFlg=false;
					break;
				default:
					break;
				}
				}
			});
			return true;

		} else {
			return false;
		}		
	}

	private void letPowerFall(View fromView, String code, final CompletionHandler completion) {
		// The badge starts at viewPower1's center (fallTo) and is translated by the offset to the
		// label's center (fallFrom). For example, fallTo (100,900) and fallFrom (300,200) give a
		// translation of (200,-700).
		int[] fallFrom=CommonUtility.relativeCenter(fromView,getTopView());
		int[] fallTo=CommonUtility.relativeCenter(viewPower1,getTopView());
		final FrameLayout numberView = new FrameLayout(this);
		FrameLayout.LayoutParams mvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		mvlp.gravity=Gravity.NO_GRAVITY;
		mvlp.topMargin=fallTo[1];
		mvlp.leftMargin=fallTo[0];
		numberView.setLayoutParams(mvlp);
		topView.addView(numberView);
		numberView.setBackgroundColor(Color.TRANSPARENT);
		ImageView imageView = CommonUtility.createImageLayer(this, R.drawable.number_holder,new int[] {98,98},Gravity.CENTER);
		TextView textView = new TextView(this);
		FrameLayout.LayoutParams tvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		tvlp.gravity=Gravity.CENTER;
		textView.setLayoutParams(tvlp);
		textView.setTextColor(Color.argb(255, 123, 9, 40));
		textView.setBackgroundColor(Color.TRANSPARENT);
		CommonUtility.powerCode(code);
		textView.setText(String.valueOf(SessionHelper.getMyPowers().getPBalance(code)));
		numberView.addView(imageView);
		numberView.addView(textView);
		numberView.setTag(998);
		
		int fromX=fallTo[0];
		int fromY=fallTo[1];
		int toX=fallFrom[0]-fromX;
		int toY=fallFrom[1]-fromY;
		TranslateAnimation spin = new TranslateAnimation(0,toX, 0,toY);
		spin.setDuration(1000);
		// The badge stays at its end position until onAnimationEnd removes it from the view tree.
		spin.setFillAfter(true);
		spin.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationStart(Animation animation) {		        
		    }

		    @Override
		    public void onAnimationEnd(Animation animation) {
		    	CommonUtility.removeFromSuperView(numberView);
		    	if (completion != null) {
		    		completion.execute();
		    	}
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    }
		});
		numberView.startAnimation(spin);
	}

	private Button btnWithPower(String code) {
		Button btn = null;
		// If no panel's tagged button has matching text, the last panel's button is returned.
		for (FrameLayout f: new FrameLayout[] {viewPower1,viewPower2,viewPower3}) {
			btn = (Button) f.findViewWithTag(String.valueOf(12));
			if (btn.getText().equals(code)) {
				return btn;
			}
		}
		return btn;		
	}

	public void doContinue(String from) {
		MyPowers myPowers=SessionHelper.getMyPowers();
		if (myPowers == null) {
			DBHelper.getPowers();
			myPowers=SessionHelper.getMyPowers();
		}
		int balance=myPowers.getPBalance("moves");
		int swapBalance=myPowers.getPBalance("swaps");	
		// _dbmoveFlg marks that a stored power is about to be used. usePowerMoves clears it once
		// the power lands.
		if (balance>0 || swapBalance>0)
		{
			_gameCompleted=false;
			_finishingStarted=false;
			_dbmoveFlg=true;
		}

		if (!userPowerSwapOrMoves()) // no moves or swaps were used
		{
			displayPowers(); // show powers after continue
		}
		// These resets run whether or not a power was used, so play can resume after the popup
		// closes.
		_windowPopped = false;
		_isSwapping=false;
		_gameCompleted=false;
		_finishingStarted=false;
		if (!_initializing)	{ resetHintTimer();}
	}

	/**
	 * Runs at most once per screen; moveNext case 3 shares the closingStarted flag, so only one of
	 * the two can leave the screen. The receiver is nulled after unregistering so it is never
	 * unregistered twice.
	 */
	private void displayGameOver(boolean win,final HashMap map) {
		if (closingStarted){return;}
		closingStarted=true;
		stopAds();
		if (mMessageReceiver != null) { // stop listening for broadcasts
		MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
		mMessageReceiver = null;}
		SessionHelper.setAttribute(map, "GameStatus");
		if (win) {
			BaseUtility.startNextActivity(this, ActivityConstants.PopupWindowLevelComplete,true);
		} else {
			// A loss costs a life and starts the refill timer before the failed popup opens.
			DBHelper.exhaustLife();
			MyApplication.getInstance().startNextLifeTimer();
            BaseUtility.startNextActivity(this, ActivityConstants.PopupWindowLevelFailed,true);
		}
	}

	/**
	 * Works on a copy of the target map. The "score" target is compared with _totalScore and
	 * written back to the status map as a String. Every other key's status must be at least its
	 * target; for example, target {"red":"10"} with status {"red":"7"} fails. The first unmet key
	 * stops the loop.
	 */
	private boolean levelCleared() {
		boolean totalCleared = true;
		HashMap targetDictionary=new HashMap<String, Object>(_myTargetDictionary);
		boolean scoreCleared=true;
		for (Object kk: targetDictionary.keySet())
		{
			if (((String)kk).equals("score"))
			{
				String levelIDName=(String)targetDictionary.get("score");
				scoreCleared = (_totalScore >= Integer.parseInt(levelIDName)?true:false);
				_targetStatusDictionary.put("score", String.valueOf(_totalScore));
			}
			else
			{
				String levelIDName=(String)targetDictionary.get(kk);
				int levelValue=Integer.parseInt(levelIDName);
				int myStatusTarget=Integer.parseInt((String) _targetStatusDictionary.get(kk));
				if (myStatusTarget <  levelValue)
				{
					totalCleared=false;
					break;
				}
			}
		}		
		// Side effects on success: _targetAchieved is set and the star rating is scheduled, even
		// when the caller discards the result.
		if (totalCleared && scoreCleared)
		{
			_targetAchieved=true;
				
			dispatchAfterDelay(0.1, new Runnable() {
				
				@Override
				public void run() {
					starryRating(-1);
					
				}
			});
		}
		return totalCleared && scoreCleared;	
		
	}

	/**
	 * Above NOTARGET_LEVEL only the targets count. At or below it, the level also needs fewer than
	 * 3 moves and no swaps left.
	 */
	private boolean checkTargetReached() {
		if (myLevel > NOTARGET_LEVEL ) 
			{
				return levelCleared();
			}
		return levelCleared() && (myLevel <= NOTARGET_LEVEL )&& _targetMove < 3 && _swapCount < 1;
	}

	private void nextUserTurn(boolean allowScore) {
		if (cancelledPressed){return;}
		if (allowScore)
		{
		 // A finished game with its last bonus done goes straight to the end sequence, before any
		 // prompts or turn reset.
		 if ( _gameCompleted && _lastBonus && !_finishingStarted ) {
			gameFinished(_targetCompleted);
			return;
		 }
		}
		if (allowScore){
			// The enable prompts fire from the third zero-use turn onward, and only once each.
			if (!_promptedSwap && _swapped0Times > 2) { confirmEnableSwaps(); }
			if (!_promptedMove && _moved0Times > 2) { confirmEnableMoves(); }
			int msgCheck=checkBeforNextTurn();
			// 2 means retry this turn shortly unless a popup has opened meanwhile; 3 means stop
			// here.
			if (msgCheck==2)
			{	
				dispatchAfterDelay(0.01, new Runnable() {
					
					@Override
					public void run() {
						if (!_windowPopped)
						{
							nextUserTurn(true);
						}
					}
				});
				return;
			} else if (msgCheck==3){return;}
		}

		// The board state is copied before interaction is re-enabled.
		if (allowScore){copyMatrixState();}
		if (!allowScore)
		{
			// stop interaction
			disableView();
		} else {
			removeFlawPlanet();
			enableView();
		}
		if (allowScore)
		{
			if (_deductPower.containsKey("hints"))
			{
				// Clearing first ensures that only one hint is charged per turn.
				_deductPower.clear();
				DBHelper.usePower("hints", 1);
				
				mainView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						displayPowers();
						
					}
				}, 100);
			}
		}
		if (allowScore && !_initializing) {
			resetHintTimer();
		}

		if (allowScore && !_bonusInAction)
		{
		ShowVoicesMessage(); // show voice message 			
		}
		// Per-turn state is reset last; -1 means no swipe column.
		_noRedistribute=false;
		_autoAligment=0;
		_moveScore=0;
		_swipeFromColumn=-1;

	}

	private void removeFlawPlanet() {
		Planet candidate=null;
		for (PlanetNestView v: allSubNests(viewContainer)) {
			// Every nest whose type is not "0" has its planet fully shown again.
			if (v.getPlanet()!= null && !v.myType.equals("0")) {
				candidate= v.getPlanet();
				candidate.setVisibility(View.VISIBLE);
				candidate.setAlpha(1);							
			}	
		}
	}

	private void awardBonusReward(final Integer bonus,final String key) {
		// Awards run one at a time. A busy flag makes later calls poll every 0.1 until the running
		// award's final completion clears it. awardBonusSwap shares the same flag.
		if (_awardingGoiingOn) { // wait until previous completion
			dispatchAfterDelay(0.1, new Runnable() {
				@Override
				public void run() {
					awardBonusReward(bonus, key);
				}
			});
			return;
		}
		_awardingGoiingOn=true;
		final TextView lblView;
		View lview=(View) randomRewards.get(key);
		// MOVES and SWAPS map straight to their counter labels; other rewards use the child view
		// tagged "11".
		if (key.equals("MOVES") || key.equals("SWAPS")) {
			lblView = (TextView) lview;
		} else {
			lblView = (TextView)	lview.findViewWithTag("11");
		}
		showTextAnimation("Bonus " + key + "!",new CompletionHandler() {
			
			@Override
			public void execute(Object... result) {
				final String bonusStr = String.format("+%d", bonus);
				MyApplication.getInstance().getSoundManager().playSound(R.raw.bonus_swap);
				animateBonus(lblView, bonusStr, new CompletionHandler() {
					
					@Override
					public void execute(Object... result2) {
						if (key.equals("MOVES") || key.equals("SWAPS")) {
							if (key.equals("SWAPS")) {
								_swapCount += bonus; _lblSwaps.setText(_swapCount.toString());
							} else {
								_targetMove += bonus; _lblMoves.setText(_targetMove.toString());
							}
						} else {
							String ss = lblView.getText().toString();
							int myIntVal = 0;
							myIntVal += Integer.valueOf("0");
							myIntVal += bonus;
							ss = myIntVal + "";
							lblView.setText(ss);
						}
						_awardingGoiingOn=false;
                        _windowPopped = false;
					}
				});
			}
		});
	}

	private void awardBonusSwap(final Integer bonus) {
		if (_awardingGoiingOn) { // wait until previous completion
			dispatchAfterDelay(0.1, new Runnable() {
				@Override
				public void run() {
					awardBonusSwap(bonus);
				}
			});
			return;
		}
		_awardingGoiingOn=true;
		showTextAnimation("Bonus Swap!",new CompletionHandler() {
			
			@Override
			public void execute(Object... result) {
				final String bonusStr = String.format("+%d", bonus);
				MyApplication.getInstance().getSoundManager().playSound(R.raw.bonus_swap);
				animateBonus(_lblSwaps, bonusStr, new CompletionHandler() {
					
					@Override
					public void execute(Object... result2) {
						_swapCount += bonus;
						_lblSwaps.setText(_swapCount.toString());
						_awardingGoiingOn=false;
					}
				});
			}
		});
	}

private void animateBonus(View what, final String number, final CompletionHandler completion) {

	int controlCenter[] = CommonUtility.relativeCenter(what, getTopView());

	// the number is shown as a text view framed over a background image

	final FrameLayout performer = new FrameLayout(this);
	performer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

	performer.setBackgroundColor(0);

	ImageView imageView = CommonUtility.createImageLayer(this,
			R.drawable.number_holder, new int[] { 98, 98 }, Gravity.CENTER);
	TextView tv = new TextView(this);
	tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

	tv.setTextColor(Color.argb(255, 123, 9, 40));
	tv.setBackgroundColor(0);
	tv.setText(number);
	performer.addView(imageView);
	performer.addView(tv);
	performer.setTag(998);
	this.topView.addView(performer);

	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.topView
			.getLayoutParams();
	int xC = lp.width / 2;
	int yC = lp.height / 2;

	// fall back to the screen center when the top view has no fixed size
	if (xC == 0) {
		xC = Constants.SCREENWIDTH / 2;
		yC = Constants.SCREENHEIGHT / 2;
	}

	// The offset moves the performer from the top view's center to the center of the target view.
	int dx = controlCenter[0] - xC;
	int dy = controlCenter[1] - yC;

	TranslateAnimation an = new TranslateAnimation(Animation.ABSOLUTE, 0,
			Animation.ABSOLUTE, dx, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
			dy);
	an.setDuration(1500);
	an.setFillAfter(true);

	an.setAnimationListener(new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {

		}

		// The performer is removed before the completion runs, so the callback never sees it on
		// screen.
		public void onAnimationEnd(Animation animation) {
			performer.removeAllViews();
			CommonUtility.removeFromSuperView(performer);
			if (completion != null) {
				completion.execute();
			}

		}
	});

	performer.setAnimation(an);
	an.start();

}

	private void showTextAnimation(String testString, CompletionHandler blockHandler) {
		
		showAnimatedMessage(testString, Color.argb(255, 0, 144, 255), 0, blockHandler);
	
	}

	/**
	 * _moveScore of 800 or more takes priority. The "Nice" branch fires only when _autoAligment is
	 * exactly 4, and 5 triggers nothing. Counters are reset only when a message fires, and the
	 * return is nonzero only then.
	 */
	private float ShowVoicesMessage(){
		
		if (_moveScore >= 800){
			_moveScore = 0;
			_autoAligment = 0;
			dispatchAfterDelay(0, new Runnable() {
				public void run() {
					showMeText("Beautiful");
				}
			});

			MyApplication.getInstance().getSoundManager().playSound(R.raw.beautiful);
			dispatchAfterDelay(1, new Runnable() {
				public void run() {
					awardBonusSwap(1);
				}
			});
			return 3f;
		} else if (_autoAligment > 5){
			_autoAligment = 0;
			_moveScore = 0;
			dispatchAfterDelay(0.1, new Runnable() {
				public void run() {
					showMeText("Super");
				}
			});
			MyApplication.getInstance().getSoundManager().playSound(R.raw.superm);

			dispatchAfterDelay(1, new Runnable() {
				public void run() {
						awardBonusSwap(1);
				}
			});
			return 3.1f;
		} else if (_autoAligment > 3 && _autoAligment < 5  ){
			_autoAligment = 0;
			_moveScore = 0;
			dispatchAfterDelay(0.1, new Runnable() {
				public void run() {
					showMeText("Nice");
				}
			});
			
			MyApplication.getInstance().getSoundManager().playSound(R.raw.nice);
			return 1.5f;
		}
		return 0f;
		
	}

	private void showMeText(String text){
		showAnimatedMessage(text, Color.argb(0, 144, 255, 255), 0, null);

	}

	/**
	 * Returns false on an empty board. It stops at the first nest with a valid move.
	 */
	private boolean checkMovePossible(){
	    final ArrayList<View> views = allSubViews(viewContainer);
	    final ArrayList<View> result = Utils.filter(views, new Predicate<View>() {
	        public boolean apply(View arg0) {
	        	if (arg0 instanceof PlanetNestView) {
					PlanetNestView ch = (PlanetNestView) arg0;
					return ch.getPlanet()!=null;
	        	}
				return false;
	        }
	    });
	    
	    for (int i = 0; i< result.size(); i++){
	    	PlanetNestView pn = (PlanetNestView) result.get(i);
	    	if (testMove(pn))
	    		return true;
	    }
	    
	    
	    return false;
	}

	/**
	 * Planet names are parsed as integers, so a non-numeric name throws NumberFormatException. Any
	 * filled horizontal neighbour counts as a move. A "Beer" planet on either side rules out
	 * vertical moves only.
	 */
	private boolean testMove(final PlanetNestView p){
		
		Planet my = p.getPlanet();
		ArrayList adjacents = findADjacentNests(Arrays.asList(p));
		
		for (int i = 0; i<adjacents.size(); i++){
			PlanetNestView pn = (PlanetNestView) adjacents.get(i);
			Planet cp = pn.getPlanet();
			if (cp==null)
				continue;
			
			// a horizontal neighbour can always be swapped
			if (pn.row == p.row)
				return true;
			
			if (my.specialType(true).equals("Beer") || cp.specialType(true).equals("Beer"))
				continue;
			
			// The neighbour is in the next row
			if (pn.row > p.row){
				if (Integer.parseInt(my.getName()) > Integer.parseInt(cp.getName()))
					return true;
				// both numbers can be added and stay below the maximum
				if (Integer.parseInt(my.getName())+Integer.parseInt(cp.getName()) <  Constants.MAXADDNUMBER)
					return true;
			}else{
				// The neighbour is in the previous row
				if (Integer.parseInt(cp.getName()) > Integer.parseInt(my.getName()))
					return true;
				// both numbers can be added and stay below the maximum
				if (Integer.parseInt(my.getName())+Integer.parseInt(cp.getName()) <  Constants.MAXADDNUMBER)
					return true;
			}
			
			
		}
		
		return false;
		
	}

	/**
	 * Collects the 3x3 block around each source, including the source itself, limited to nests of
	 * type "1". The set removes nests shared by overlapping blocks.
	 */
	private List findSurroundingPlanets(List<PlanetNestView> source){
	    final HashSet hset = new HashSet();
	    for (int i=0; i< source.size(); i++)
	    {
	    	PlanetNestView sourceNest = source.get(i);
		    final int cellrow = sourceNest.row;
		    final int cellcol = sourceNest.col;
	    	final ArrayList<View> result = Utils.filter(allSubViews(viewContainer), new Predicate<View>() {
		        public boolean apply(View arg0) {
		        	if (arg0 instanceof PlanetNestView) {
						PlanetNestView ch = (PlanetNestView) arg0;
						List neighbourCols = Arrays.asList(cellcol - 1, cellcol, cellcol + 1);
						List rows = Arrays.asList(cellrow - 1, cellrow , cellrow + 1);
						
						return (rows.contains(ch.row) && neighbourCols.contains(ch.col)) && ch.myType.equals("1");
						}
		        	 
						return false;
		        
		        }
		    });
	    	hset.addAll(result);
    	}
	    return new ArrayList(hset);
		
	}	

	/**
	 * Only the four orthogonal neighbours of type "1" are collected. The source itself and
	 * diagonal nests are excluded.
	 */
	private ArrayList findADjacentNests(List<PlanetNestView> source){
	
		
	    final HashSet hset = new HashSet();
	    for (int i=0; i< source.size(); i++)
	    {
	    	PlanetNestView sourceNest = source.get(i);
		    final int cellrow = sourceNest.row;
		    final int cellcol = sourceNest.col;
    	final ArrayList<View> result2 = Utils.filter(allSubViews(viewContainer), new Predicate<View>() {
	        public boolean apply(View arg0) {
	        	if (arg0 instanceof PlanetNestView) {
					PlanetNestView ch = (PlanetNestView) arg0;
					List neighbourCols = Arrays.asList(cellcol - 1, cellcol + 1);
					return (ch.row ==cellrow && neighbourCols.contains(ch.col)) && ch.myType.equals("1");
				}
				return false;
	        }
	    	});
	    	hset.addAll(result2);
    	final ArrayList<View> result3 = Utils.filter(allSubViews(viewContainer), new Predicate<View>() {
	        public boolean apply(View arg0) {
	        	if (arg0 instanceof PlanetNestView) {
					PlanetNestView ch = (PlanetNestView) arg0;
					List rows = Arrays.asList(cellrow - 1, cellrow + 1);
					
					return (ch.col ==cellcol && rows.contains(ch.row)) && ch.myType.equals("1");
					}

					return false;
	        }
		    });
		    hset.addAll(result3);
		}
	    return new ArrayList(hset);
	}	

	/**
	 * Returns 2 when the game ended or a bonus is already running, 3 when the end-of-level bonus
	 * countdown has just started, and 0 to continue play.
	 */
	private int checkBeforNextTurn(){

		// No moves and no swaps left: the game is over
		if (_targetMove < 1 && _swapCount < 1 && !_dbmoveFlg){
			if (myLevel > NOTARGET_LEVEL){
				_gameCompleted = true;
				gameFinished(checkTargetReached());
				return 2;
			}
			if (!checkTargetReached()){
				_gameCompleted = true;
				gameFinished(false);
				return 2;
			}
			_gameCompleted = true;
			gameFinished(true);
			return 2;
		}

		if (checkTargetReached())
			_targetCompleted = true;

		if (_targetCompleted && !_lastBonus){
			stopHintTimer();
			pauseTimeBombs();
			if (!_bonusInAction){
				if (_targetMove >= 0 || _swapCount >= 0 || myLevel < (NOTARGET_LEVEL + 1)){
					// The remaining swaps and moves are copied so that the countdown can zero them
					// one by one without touching the level counters.
					_swapsCountdown = _swapCount;
					_movesCountdown = _targetMove;
					showDumDumMessage();
					_bonusInAction = true;
					dumdumSwapsMoves();
					return 3;
				}
				_lastBonus = true;
			}else{
				breakOneOne(0);
			}
			return 2;
		}
		return 0;
	}

    /**
     * Picks one random row and one random column that contain no ring piece. The do-while loops
     * keep drawing until one is found, so at least one such row and column must exist.
     */
    private void explosionOnFinish(){
    	Predicate pred = new Predicate<PlanetNestView>() {
			public boolean apply(PlanetNestView v) {
				if (v instanceof PlanetNestView) {
					PlanetNestView vr = v;
					return vr.specialType(true).endsWith("ring");
				}else{
					return false;					
				}
            }
    	};  
    	int row;
    	List<PlanetNestView> list;
    	do{
    		row = randomIndex(tileHeight);
    		list = getButtonRowView(row,null);
    	}while (!Utils.filter(list, pred).isEmpty());
    	
		int col;
		List<PlanetNestView> list2;
		do{
			col = randomIndex(tileWidth);
    		list2 = getButtonColView(col,null);

		}while (!Utils.filter(list2, pred).isEmpty());    	
    	
		// Key 0 holds the column and key 1 the row. breakOneOne consumes and removes one entry per
		// call.
		final HashMap<Integer, List<PlanetNestView>> bonusLines = new HashMap<Integer, List<PlanetNestView>>();
		bonusLines.put(0, list2);
		bonusLines.put(1, list);
    	
		_bonusesDictionary = bonusLines;
		
		breakOneOne(0);
    }

    /**
     * _bonusesDictionary must be set before this runs. explosionOnFinish and breakRingsAfterTarget
     * fill it.
     */
    private void breakOneOne(final int animation){

		// wait until running animations are done
		if (_animationInAction > 0){
			 dispatchAfterDelay(0.1,new Runnable() {
				public void run() {
					breakOneOne(animation);
					}
			 });	
			return;				
		}
     	
   	 
       Set<Integer> ratingSet = _bonusesDictionary.keySet();
       if (!ratingSet.isEmpty()){
           
           Object keyObject = ratingSet.iterator().next();
           final List matchingFinal = _bonusesDictionary.get(keyObject);
           _bonusesDictionary.remove(keyObject); 
       
           incrementAnimationInAction();
           // Once the random row and column are used up, the remaining breaks are done with type 4
           // instead of 0.
           if (_randomRowsStep){
        	   breakTheChips(0,matchingFinal,4,null,null);	        	   
           }else{
        	   breakTheChips(0,matchingFinal,0,null,null);	        	   
           }
           
       }else{
    	   
           // After the dictionary empties, rings are processed one at a time. The game is only
           // marked finished when no ring remains.
           _randomRowsStep = true;
           breakRingsAfterTarget();
           if (_randomRowsStep && _allRingsStep){
        	   // all bonuses are broken: mark the game as completed
        	   // and check for matches one last time
               _lastBonus = true;
               _gameCompleted = true;
               handleMatches(false);
           }
       }
      
	}    

    /**
     * Only the first ring found is handled per call. Its 3x3 neighbourhood is queued and matches
     * are handled after 0.1 s.
     */
    private boolean breakRingsAfterTarget(){

    	if (_allRingsStep)
    		return false;
			
		
		Predicate pred = new Predicate<PlanetNestView>() {
			public boolean apply(PlanetNestView v) {
				if (v instanceof PlanetNestView) {
					PlanetNestView vr = v;
					return vr.specialType(true).endsWith("ring");
				}else{
					return false;					
				}
            }
    	};    
    	
    	ArrayList list = Utils.filter(allSubNests(viewContainer), pred);

    	if (list.size() == 0)
    	{
    	  // all done with processing
    	 	_allRingsStep = true;	
    		return false;
    	}
    	
		PlanetNestView ml = (PlanetNestView) list.get(0);
		List z = new ArrayList<PlanetNestView>(Arrays.asList(ml));
		List<PlanetNestView> surroundingNests = findSurroundingPlanets(z);

		_bonusesDictionary.put(0, surroundingNests);
		
		dispatchAfterDelay(0.1, new Runnable() {
			public void run() {
					handleMatches(false);
			}
		});
		
    	return true;
	
    }

	private void showDumDumMessage(){
		int color = Color.parseColor("#0090ff");
		// One index selects both the sound and the text, so both arrays must keep the same length
		// and order.
		int rInt = randomIndex(dumdumMessages.length);
		int res = dumdumMessages[rInt];
		String mesage = dumdumTextMessages[rInt];
		MyApplication.getInstance().getSoundManager().playSound(res);
		showAnimatedMessage(mesage, color, 300, null);
		
	}

	/**
	 * Swaps are paid out before moves. Each payout zeroes its countdown in the animation callback
	 * and calls this again. Once both countdowns reach 0, the final explosion starts.
	 */
	private void dumdumSwapsMoves(){
		
		if (_movesCountdown == 0 && _swapsCountdown == 0){
			explosionOnFinish();
			return;
		}
		
		if (_swapsCountdown > 0 ){		
			awardSwapScore(150, 0);		
		}else{ 
			if (_movesCountdown > 0 )	
				awardSwapScore(20, 1);		
		}  
		
	}

	/**
	 * The payout is the marker times the remaining count. For example, 3 swaps at 150 give 450.
	 * The total score is updated before the animation starts.
	 */
	private void awardSwapScore(Integer scoreMarker, final int type){
		
		int animLen;
		final String testString;
		
		if (type==0){
			scoreMarker = scoreMarker *_swapsCountdown;
			testString =  String.format("%d", scoreMarker) ;
			animLen = 700;
		}else{
			scoreMarker = scoreMarker *_movesCountdown;
			testString =  String.format("%d", scoreMarker) ;
			animLen = 700;
		}

		final int scoreEarned = scoreMarker;
		int color = Color.argb(255, 233,191,79);
		int prevScore = _totalScore;
		_totalScore = _totalScore + scoreEarned;
		setScoreCounter(_totalScore,prevScore,scoreEarned,700);
  		showAnimatedMessage(testString, color, animLen, new CompletionHandler() {
			public void execute(Object... args) {
				
				if (type==0){
					_swapsCountdown = 0;
					_lblSwaps.setText(String.
									  format("%d", _swapsCountdown));
				}else{
					_movesCountdown = 0;
					_lblMoves.setText(String.
							  format("%d", _movesCountdown));					
				}
				
					dispatchAfterDelay(0.0, new Runnable() {
						public void run() {
							dumdumSwapsMoves();
						}
					});
				
			}
		});				
	}

	/**
	 * Only empty nests are filled. In each row string, character j of "preset" gives the tile: "0"
	 * is empty, "1" is random, anything else is fixed. The matching character of "special" tags
	 * either the fixed planet or the empty nest.
	 */
	public void fillFromPreset(){
		
		for (int i = 0; i < tileHeight ; i++) {
			for (int j=0; j < tileWidth; j++) {
				PlanetNestView planet = getPlanet(i,j);
				Planet p = null;
				if (planet.getPlanet() == null){
					String preset = (String) _levelDictionary.get("preset");
					String[] presets = preset.split(" ");
					String spec = (String) _levelDictionary.get("special");
					String[] specials = spec.split(" ");
					String aT = presets[i].substring(j, j+1);
					String aX = specials[i].substring(j, j+1);

					// A special value of "1" marks an ordinary cell, so no special tag is applied.
					if (aX.equals("1")){
						// If a planet is visible
						if ((!aT.equals("0")))
						{
							if (aT.equals("1")){
								// A normal planet
								p = generateNewTile(-1);
							}else{
								// A preset planet
								p = generateFixedPlanet(aT);
							}
						}

					}else{
						if ((!aT.equals("0")))
						{
							p = generateFixedPlanet(aT);
							p.tagSpecial(aX);
						}else{
							planet.tagSpecial(aX);
						}
					}

				}
				if (p!=null)
					planet.addPlanet(p);
			}
			
		}
	
		displayTime();

	}	

	/**
	 * The "solution" string needs at least four space-separated fields. sX is the length of the
	 * fourth field minus sC.
	 */
	private void readSolution(){
		
		 String sol1 = (String) _levelDictionary.get("solution");
		 String[] sols = sol1.split(" ");
		 sY = Integer.parseInt(sols[2]);
		 sR = Integer.parseInt(sols[2]);
		 sC = Integer.parseInt(sols[2]);
		 _solutionColumn = sols[3];
		 sX = _solutionColumn.length() - sC;
		 
	}

	private PlanetNestView getPlanet(int slot){
		return (PlanetNestView) viewContainer.findViewWithTag(slot);
	}

	/**
	 * Nest views are tagged 1-based in row-major order, matching the counter in layoutViewTiles.
	 * For example, with tileWidth 7, row 2 column 3 has tag 2*7+3+1 = 18. Indices outside the grid
	 * return null without a lookup.
	 */
	private PlanetNestView getPlanet(int i, int j) {
		if ((i < 0 || i > tileHeight-1) || (j < 0 || j > tileWidth-1))
			return null;
		// nest views are tagged row by row starting at 1
		return getPlanet(i*tileWidth+j+1);
	}

	private void setPlanetDisplay(){
		
		for (int i = 0; i < tileHeight ; i++) {
			
			for (int j=0; j < tileWidth; j++) {
				
				PlanetNestView planet = getPlanet(i,j);
				String display = displayAtType(i,j);
				planet.setDisplay(display);
			}
			
		}	
		
		displayTime();
		
	}

	private String displayAtType(int i, int j) {
		String[] row = displayArray.get(i);
		return row[j];
	}

	/**
	 * The nest layout params must already exist, so this runs after layoutViewTiles. Hidden cells,
	 * with display "0", get resource 0 and show no image.
	 */
	private void laydowndarkTiles(){
		
		FrameLayout frame = new FrameLayout(this,null, 0);
		int width = tileWidth * (blockWidth);
		int height =   tileHeight * (blockHeight);
		frame.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.TOP));
		frame.setTag(99);

		viewGrid.addView(frame);
		
		for (int i = 0; i < tileHeight ; i++) {
			for (int j=0; j < tileWidth; j++) {
				PlanetNestView planet = getPlanet(i,j);
				// alternate the two background tiles like a checkerboard
				int resource = (i % 2 + j % 2) % 2 == 0 ?  R.drawable.md : R.drawable.mt;
				String display = displayAtRow(i,j);
				boolean x = !display.equals("0");				
				if (!x) resource = 0;
				int w = planet.getLayoutParams().width;
				int h = planet.getLayoutParams().height;
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) planet.getLayoutParams();
				ImageView k = new ImageView(this, null, 0);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,h,Gravity.TOP);
				lp.leftMargin = p.leftMargin;
				lp.topMargin = p.topMargin;
				k.setPadding(0,0,0,0);
				k.setLayoutParams(lp);
				k.setImageResource(resource);
				k.setScaleType(ImageView.ScaleType.FIT_XY);
				frame.addView(k);
			}
			
		}	
		
		displayTime();
		
	}

	private void generateDisplayMatrix(){
        String dString = (String) _levelDictionary.get("display");
        dString = dString.trim();
        String[] ds1 = dString.split(" ");
        int length = 0;
        for (int i=0; i<ds1.length ; i++ ) {
            String[] ds2 = CommonUtility.breakToArray(ds1[i]);
			length = ds2.length;
			displayArray.add(ds2);
        }
    	// The width comes from the last row, so all rows are expected to be the same length as it.
    	setMatrix(ds1.length,length);
  		displayTime();
    }	

	private void generateSpecialMatrix(){
        typesArray = new ArrayList<String[]>();
        String dString = (String) _levelDictionary.get("special");
        dString = dString.trim();
        String[] ds1 = dString.split(" ");
        for (int i=0; i<ds1.length ; i++ ) {
            String[] ds2 = CommonUtility.breakToArray(ds1[i]);
            typesArray.add(ds2);
        }
        
  		displayTime();

        
    }	

    private void setMatrix(int height,int width){
    	
    	tileWidth = width;
    	tileHeight = height;

    }

    /**
     * The order matters: the display matrix sets the grid size, and layoutViewTiles reads it.
     */
    private void numberMatrixFromDictionary(){
    	generateDisplayMatrix();
    	generateSpecialMatrix();
        layoutViewTiles();
    }   

    /**
     * This needs tileWidth and tileHeight from setMatrix, so generateDisplayMatrix must run first.
     * A tileWidth of 0 would divide by zero.
     */
    private void layoutViewTiles() {
		// determine the size of each block from the screen width,
		// shrinking it when the grid does not fit the screen height

		int wtemp;
		int htemp;
		int hOffset = 0;

		wtemp = Constants.SCREENWIDTH / tileWidth;

        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			wtemp = Constants.SCREENWIDTH / tileWidth + 0;
		}
		
		// The first guess for the block size is the screen width per column minus 20 px. For
		// example, a width of 1080 with 9 columns gives 120 - 20 = 100 px.
		htemp = (Constants.SCREENWIDTH / tileWidth) - 20;

		hOffset = Utils.dpToPx(90, this);
		hOffset = Utils.dpToPx(50, this);
		
		int correctGridHeight = tileHeight * htemp + 20;
		
		// The meter's measured height is counted twice, plus the offset. Before the meter is
		// measured, this reads 0.
		int reservedHeight = viewMeter.getMeasuredHeight() + hOffset + viewMeter.getMeasuredHeight();
		// When the grid would run past the screen height, the blocks shrink so that tileHeight
		// blocks plus 20 px fit the remaining space.
		if (correctGridHeight + reservedHeight > Constants.SCREENHEIGHT){
			patch9 = true;
			correctGridHeight = Constants.SCREENHEIGHT - (reservedHeight + 20);
			htemp = correctGridHeight / tileHeight;
		}
		
		// Blocks are always square, using the height-derived size. The buttons are allowance px
		// smaller on each axis.
		wtemp = htemp;
		
		
		blockWidth = wtemp;
		blockHeight = htemp;

		buttonWidth = wtemp - allowance;
		buttonHeight = htemp - allowance;
		MyApplication.getInstance().blockWidth = blockWidth;
		MyApplication.getInstance().blockHeight = blockHeight;
		
		// Now we are ready for Layout
		FrameLayout.LayoutParams lp;
		PlanetNestView v;
		
		int count = 0;
		int xo = 0;
		int yo = 0; 
		
		for (int i = 0; i < tileHeight ; i++) {
			xo = 0;
			for (int j=0; j < tileWidth; j++) {
				lp = new FrameLayout.LayoutParams(htemp, htemp);
				lp.leftMargin = xo; 
				lp.topMargin = yo;
				v = new PlanetNestView(this,null);
				v.setLayoutParams(lp);
				xo = xo + htemp;
				count++;
				// The tags run 1 to tileWidth*tileHeight row by row, which is the numbering
				// getPlanet(i, j) relies on.
				v.setTag(count);
				v.setRowCol(i, j);
				viewContainer.addView(v);
			}
			yo = yo + htemp;
		}	
		displayTime();
		
	}	

    /**
     * Starts the emission at fromPosition and waits one step before walking the curve.
     * firstControlPoint is appended as the final point, so the walk ends there and not at
     * endPoint.
     */
    public void trailFrom (float[] fromPosition, float[] firstControlPoint, float[] secondControlPoint,
                                           float[] endPoint, final long singleduration, final CompletionHandler completion) {
        final List allPoints = CommonUtility.getAllPointsOnCurve (fromPosition, firstControlPoint, secondControlPoint, endPoint);
        allPoints.add(firstControlPoint);
        startEmissionAt(CommonUtility.floatToInt(fromPosition));
        mainView.postDelayed(new Runnable() {
            public void run() {
                animateMagicToPosition (allPoints, singleduration, completion);
            }
        }, singleduration);
    }

    /**
     * Consumes allPoints one point per `duration` ms by removing the head each step. The caller's
     * list is emptied, and completion runs once it is empty. An empty list completes at once.
     */
    public void animateMagicToPosition(final List allPoints, final long duration, final CompletionHandler completion) {
        if (allPoints.size() == 0) {
            if (completion != null) {
                completion.execute();
            }
        } else {
            float[] movePoint = (float[]) allPoints.get(0);
            allPoints.remove(movePoint);
            CommonUtility.floatToInt(movePoint);
            mainView.postDelayed(new Runnable() {
                public void run() {
                    animateMagicToPosition (allPoints, duration, completion);
                }
            }, duration);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void doMenu (View sender ) {
        if (viewEnabled && !refreshStarted && !closingStarted && !_windowPopped) {
            _windowPopped = true;
            ActivityHelper.loadMenuFragment(this, null);
        }
    }

    /**
     * Undo restores the top snapshot: score, then planets. Paid users are charged against
     * undoCounter; other users spend one "undos" power.
     */
    public void doUndo (View sender) {

        if (closingStarted
                || _windowPopped
                || refreshStarted
                || !viewEnabled
        ) {
            return;
        }

        boolean ispaiduser = MyApplication.getInstance().isPaidUser();

        int undos;
        // A balance of 1 keeps paid users out of the purchase branch. Their only limit is
        // MAXUNDOINGAME.
        if (ispaiduser) {
            undos = 1;
        } else {
            MyPowers mypowers = SessionHelper.getMyPowers ();
            if (mypowers == null) {
                mypowers = new MyPowers();
            }
            undos = mypowers.getPBalance("undos");
        }

        // The limit is checked before the balance, so a paid user at 15 undos sees the limit
        // toast, not a purchase.
        if (undoCounter >= MAXUNDOINGAME) {

            MyApplication.getInstance().showNotificationToast(getString(R.string.undo_limit), 0);
            enableView();

        } else if (undos < 1) {

            // goOnPurchase appends to toPuchaseskuList, so the list is reset here to hold only
            // this key.
            toPuchaseskuList = new ArrayList<>();
            goOnPurchase("undos");

        } else {

            disableView();

            // With no snapshot left, the dialog handlers re-enable the view that disableView()
            // turned off above.
            if (matrixStates.isEmpty()) {

                DialogHelper.displayConfirmationWithTitle(getString(R.string.undo_limit), null, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                    @Override
                    public void onCancel() {
                        enableView();
                    }
                    @Override
                    public void onOK() {
                        enableView();
                    }
                });

            } else {

                final MatrixState state = matrixStates.pop();
                List matrix = state.getMatrix ();

                lblScore.setText(String.valueOf(state.getScore()));
                _totalScore = state.getScore ();
                state.getButterflies ();

                // Every planet is removed before the rebuild. Nests with no "planet" entry in the
                // snapshot therefore end up empty.
                ArrayList<PlanetNestView> subNests = allSubNests(viewContainer);

                for (PlanetNestView nest: subNests) {
                    if (nest.getPlanet() != null) {
                        nest.getPlanet().removeFromSuperView();
                    }
                }

                Log.d(TAG, "BeforMatrix" + matrix);

                for (Object o : matrix) {
                    Map<String,Object> ma = (Map)o;

                    // Each matrix entry names its nest by "tag" and holds the planet settings
                    // under "planet".
                    if (ma.containsKey("planet")) {
                        Object key = ma.get("tag");
                        PlanetNestView nest = viewContainer.findViewWithTag(key);
                        Map<String, Object> planetsetting = (Map)ma.get("planet");
                        nest.addPlanet (Planet.makePlanet (ColorGameActivity.this, new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER), planetsetting));
                    }
                }

                // Paid undos count toward the cap. Unpaid undos spend one stored power and leave
                // undoCounter alone.
                if (ispaiduser) {
                    undoCounter++;
                } else {
                    DBHelper.usePower("undos", 1);
                }

                currentState = state;

                // Power counts are redrawn 1000 ms later. The view is re-enabled at once.
                mainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayPowers();
                    }
                }, 1000);

                enableView();
            }

        }
    }

    public void doHint1 (View sender) {
        if (closingStarted || _windowPopped || !viewEnabled || refreshStarted) {
            return;
        }

        toPuchaseskuList = new ArrayList<>();
    }

    public void doHint (View sender) {
        if (closingStarted || _windowPopped || !viewEnabled || refreshStarted) {
            return;
        }

        MyPowers mypowers = SessionHelper.getMyPowers ();
        if (mypowers == null) {
            mypowers = new MyPowers();
        }

        if (mypowers.getPBalance("hints") < 1) {
            goOnPurchase("hints");
        } else {
            disableView();
            showHint();
        }
    }

    public void applyPowerFromNextLevel (HashMap hmap) {
        _nextLevelPowers = new HashMap(hmap);
    }

    public void outMovesClosed () {
        _dbmoveFlg = false;
        _gameCompleted = false;
        viewEnabled = true;
        _finishingStarted = false;
    }

    public void poppedWindowClosed () {
        MusicManager.resume();
        _windowPopped = false;
        closingStarted = false;
    }

    /**
     * _windowPopped is set before any check, so repeated taps cannot start a second query or
     * dialog. Each failure path clears it again.
     */
    public void goOnPurchase (String key) {
        if (!_windowPopped) {

            _windowPopped = true;
            if (!MyApplication.getInstance().checkReachability()) {
                DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                    @Override
                    public void onCancel() {
                        _windowPopped = false;
                    }
                        @Override
                        public void onOK() {
                        _windowPopped = false;
                    }
                });
            } else {

                try {
                    _windowPopped = true;
                    skuList = new ArrayList<>();
                    skuList.add(key);
                    // Accumulates. Callers reset toPuchaseskuList first when they need it to hold
                    // one key.
                    toPuchaseskuList.addAll(skuList);

                    MyBillingHelper.getInstance().initwQuery(this, skuList, new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {
                        @Override
                        public void onSuccess(BillingResult billingResult, List<SkuDetails> skuDetails) {
                            handleQueryResult(billingResult, skuDetails);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            _windowPopped = false;
                        }
                    });

                } catch (Exception e) {

                    DialogHelper.displayConfirmationWithTitle(getString(R.string.error), e.getMessage(), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onCancel() {
                            _windowPopped = false;
                        }
                        @Override
                        public void onOK() {
                            _windowPopped = false;
                        }
                   });
                }
            }
        }
    }

    /**
     * Builds one Bundle entry per SKU and opens the purchase popup. Nothing happens once
     * closingStarted is set.
     */
    private void handleQueryResult (BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (!closingStarted) {
            Bundle args = new Bundle ();
            for (Object o: skuDetailsList) {
                 HashMap map = new HashMap<>();
                 SkuDetails skuDetails = (SkuDetails) o;
                 String price = skuDetails.getPrice ();
                 map.put ("description", skuDetails.getDescription ());
                 String sku = skuDetails.getSku ();
                 map.put ("price", price);
                 map.put ("sku", sku);
                 map.put ("title", skuDetails.getTitle ());
                 map.put ("details", skuDetails);
                 // Entries are keyed by title, so two SKUs with the same title keep only the last
                 // one.
                 args.putSerializable (skuDetails.getTitle (), map);
             }

            // An empty result means none of the queried SKUs came back. The error dialog then
            // clears _windowPopped.
            if (args.size() > 0) {
                try {
                    ActivityHelper.loadMyFragment(this, args, new PurchaseFragment(), ActivityConstants.PopupWindowPurchase);
                    skuList.clear ();
                    toPuchaseskuList.clear ();
                } catch (Exception e) {
                    skuList.clear ();
                    toPuchaseskuList.clear ();
                }
            } else {
                skuList.clear ();
                DialogHelper.displayConfirmationWithTitle(getString(R.string.error), getString(R.string.not_avail_purchase), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                    @Override
                    public void onCancel() {
                        _windowPopped = false;
                    }
                    @Override
                    public void onOK() {
                        _windowPopped = false;
                    }
                });
            }
        }
    }

    void loadPurchaseFragment (Bundle args) {
        try {
            ActivityHelper.loadMyFragment(this, args, new PurchaseFragment(), ActivityConstants.PopupWindowPurchase);
        } catch (Exception e) {

        }
    }

    void loadChoseFragment (Bundle args) {
        try {
            ActivityHelper.loadMyFragment (this, args, new ChooseCharacterFragment (), ActivityConstants.PopupWindowChose);
        } catch (Exception e) {

        }
    }

    void displayDialog (String text) {
        DialogHelper.displayConfirmationWithTitle(getString(R.string.error), text, ColorGameActivity.this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onCancel() {
                _windowPopped = false;
            }
            @Override
            public void onOK() {
                _windowPopped = false;
            }
        });
    }

    /**
     * Finds the hint candidates and shows the first one. The hint cost is only recorded in
     * _deductPower; no balance is changed in this method.
     */
    private void showHint () {

        if (_windowPopped || !_readyToPlay) {
            return;
        }

        // The lists are cleared so hints from an earlier board are never shown.
        _swapsHints = new ArrayList();
        _movesHints = new ArrayList();
        _movesPlusHints = new ArrayList();
        _movesMinusHints = new ArrayList();

        findHints ();

        boolean foundhint = false;
        List planetSubViews = null;
        List<PlanetNestView> hintItem = null;

        // Move hints beat swap hints, and minus moves beat plus moves. Only the first candidate is
        // shown.
        if (_movesHints.size() > 0) {
            foundhint = true;
            hintItem = _movesMinusHints.size() > 0 ? _movesMinusHints.get(0) : _movesPlusHints.get(0);
            if (hintItem.size() > 0) {
                // Hints with fewer than three nests go through displayAddHint. Longer ones go
                // through displayHint.
                if (hintItem.size() < 3) {
                    displayAddHint(hintItem);
                } else {
                    displayHint (hintItem);
                }
                planetSubViews = ListUtility.valueKeys(hintItem, "getPlanet");
            } else {
                foundhint = false;
            }

        } else if (_swapsHints.size() > 0) {
            foundhint = true;
            planetSubViews = ListUtility.valueKeys(_swapsHints.get(0), "getPlanet");
            displayHint(_swapsHints.get(0));
        }

        if (!foundhint) {
            MyApplication.getInstance().showNotificationToast(getString(R.string.hint_not_available), 0);
            enableView();
            return;
        } else {
            if (planetSubViews != null) {
                glowPlanetOnce(planetSubViews, new CompletionHandler() {
                    @Override
                    public void execute(Object... args) {
                    }
                });
            }
        }

        if (_deductPower == null) {
            _deductPower = new HashMap();
        }
        // The value 1 overwrites any earlier entry, so repeated hints before the entry is used
        // still record 1.
        _deductPower.put("hints", 1);
        enableView();
    }

    /**
     * Fades the given planets out and back once, then restores full alpha. Each call replaces
     * mglowAnimatorSet.
     */
    private void glowPlanetOnce (final List<Planet> planets, final CompletionHandler completion) {

        List<ObjectAnimator> animationList = new ArrayList<>();
        for (Planet planet: planets) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(planet, View.ALPHA, 1.0f, 0.0f);
            // One repeat in REVERSE mode makes two passes of 300 ms each, about 600 ms in all.
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animationList.add(animator);
        }

        mglowAnimatorSet = new AnimatorSet();
        mglowAnimatorSet.setDuration (300);
        ObjectAnimator[] arry = animationList.toArray(new ObjectAnimator[animationList.size()]);
        mglowAnimatorSet.playTogether(arry);

        mglowAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {

                // Alpha is reset on both end and cancel, so a cancelled glow never leaves planets
                // hidden.
                for (Planet planet: planets) {
                    planet.clearAnimation();
                    planet.setAlpha(1);
                }
                if (completion != null) {
                    completion.execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (Planet planet: planets) {
                    planet.clearAnimation();
                    planet.setAlpha(1);
                }
                if (completion != null) {
                    completion.execute();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mglowAnimatorSet.start();
    }

    /**
     * Scans a row or column for pairs of equal adjacent digits and passes each pair to the row or
     * column combo finder.
     */
    private void findHintsForRow (List nestsrow, boolean forRow) {

        String rowstring = TextUtils.join("", ListUtility.nestValues(nestsrow));
        // Matches two identical adjacent digits, for example "55" in "3557".
        Pattern pattern = Pattern.compile("(\\d)\\1");
        int length = rowstring.length ();
        Matcher m = pattern.matcher (rowstring);

        if (m.find()) {
            if (forRow) {
                findComboForRow(m, nestsrow);
                int startIdx = m.start (0);
                m.end (0);

                // Drops everything up to and including the match start, then pads back to the
                // original length. Match positions therefore still index into nestsrow. Example:
                // "3111" matches at 1, then becomes "11" padded to 4 chars, which matches at 2.
                // Overlapping pairs are found this way.
                rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                m = pattern.matcher (rowstring);
                // As long as the padding is not a digit, each new match starts further right, so
                // the loop ends.
                while (m.find()) {
                    findComboForRow (m, nestsrow);
                    startIdx = m.start (0);
                    m.end (0);
                    rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                    m = pattern.matcher (rowstring);
                }
            } else {
                findComboForCol (m, nestsrow);
                int startIdx = m.start (0);
                m.end (0);
                rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                m = pattern.matcher (rowstring);
                while (m.find()) {
                    findComboForCol (m, nestsrow);
                    startIdx = m.start (0);
                    m.end (0);
                    rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                    m = pattern.matcher (rowstring);
                }
            }
        }
    }

    /**
     * Same overlapping pair scan as findHintsForRow, but it feeds the mid combo finders.
     */
    private void findMidHintsForRow (List nestsrow, boolean forRow) {

        String rowstring = TextUtils.join("", ListUtility.nestValues(nestsrow));
        Pattern pattern = Pattern.compile("(\\d)\\1");
        Matcher m = pattern.matcher (rowstring);
        int length = rowstring.length ();
        if (m.find ()) {
            if (forRow) {
                findMidComboForRow (m, nestsrow);
                int startIdx = m.start (0);
                m.end (0);
                rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                m = pattern.matcher (rowstring);
                while (m.find()) {
                    findMidComboForRow(m, nestsrow);
                    startIdx = m.start (0);
                    m.end (0);
                    rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx+1), length);
                    m = pattern.matcher (rowstring);
                }
            } else {
                findMidComboForCol (m, nestsrow);
                int startIdx = m.start (0);
                m.end (0);
                rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx+1), length);
                m = pattern.matcher (rowstring);
                while (m.find()) {
                    findMidComboForCol(m, nestsrow);
                    startIdx = m.start (0);
                    m.end (0);
                    rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx+1), length);
                    m = pattern.matcher (rowstring);
                }
            }
        }
    }

    /**
     * For one equal pair in a row, collects swap hints from the nests two to the left and two to
     * the right. It then collects move hints from the corner nests.
     */
    private void findComboForRow (Matcher m, List nestsrow){
        // This pattern has one group, so groupCount() is 1 and only i = 0 runs. That is the whole
        // two-digit match.
        for (int i = 0; i < m.groupCount(); i++) {
            int startIdx = m.start (i);
            int endIdx = m.end (i);

            ArrayList<PlanetNestView> repeatSubList = new ArrayList(nestsrow.subList(startIdx, endIdx));
            if (repeatSubList.size() == 0) {
                continue;
            }
            int repeatedValue = repeatSubList.get(0).getIntValue();

            // The nest two left of the pair must hold the same value. Example: values 5,2,5,5 with
            // the pair at 2..3 check index 0 and find 5.
            int startSubRepeat = startIdx - 2;
            if (startSubRepeat >= 0) {
                ArrayList<PlanetNestView> repeatLeftList = new ArrayList(nestsrow.subList(startSubRepeat, startIdx));
                if (!ListUtility.nestPlanet(repeatLeftList).contains(null)) {
                    if (repeatLeftList.get(0).getIntValue() == repeatedValue) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (repeatLeftList);
                        _swapsHints.add(combolist);
                    }
                }
            }
            int nestslength = nestsrow.size ();
            // Mirrors the left check. The far nest, at endIdx + 1, must equal the pair's value.
            if (endIdx + 2 <= nestslength) {
                ArrayList<PlanetNestView> repeatRightList = new ArrayList(nestsrow.subList(endIdx, endIdx+2));
                int rlen = repeatRightList.size ();
                if (rlen > 0 && !ListUtility.nestPlanets(repeatRightList).contains(null)) {
                    if (repeatRightList.get(rlen - 1).getIntValue() == repeatedValue) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (repeatRightList);
                        _swapsHints.add(combolist);
                    }
                }
            }

            List<List<PlanetNestView>> cornerlists = findRowCorner(repeatSubList);

            for (List<PlanetNestView> cornerlist: cornerlists) {
                // Single nests are skipped. Two-nest corners are skipped when their rows are more
                // than 1 apart.
                if (cornerlist.size() < 2) {
                    continue;
                }
                if (cornerlist.size() == 2) {
                    List orows = ListUtility.valueKeys(cornerlist, "getRow");
                    if (Math.abs((Integer) orows.get(orows.size() - 1) - (Integer) orows.get(0)) > 1) {
                        continue;
                    }
                }
                boolean bsinglecolum = false;
                boolean bbottomcolum = false;

                int rtgsum = 0;
                int rtgdminus = 0;
                List<PlanetNestView> sublist0 = null;
                int ptgsum0 = 0;

                // More than two nests turns on both kinds of check. A two-nest corner gets one
                // kind, chosen by whether its first nest shares the pair's row.
                if (cornerlist.size() > 2) {

                    bsinglecolum = true;
                    bbottomcolum = true;
                } else {
                    PlanetNestView pnv = cornerlist.get(0);
                    PlanetNestView r0 = repeatSubList.get(0);
                    if (pnv.row == r0.row) {
                        bsinglecolum = true;
                    } else {
                        bbottomcolum = true;
                    }
                }
                if (bbottomcolum) {

                    // Example: first two corner values 7 and 2 give rtgsum 9, rtgdminus 5 and
                    // ptgsum0 7.
                    sublist0 = cornerlist.subList(0, 2);

                    rtgsum = ListUtility.sumValue(sublist0);
                    rtgdminus = sublist0.get(0).getIntValue() - sublist0.get(1).getIntValue();

                    List sublist = cornerlist.subList(0, 1);

                    ptgsum0 = ListUtility.sumValue(sublist);
                }

                List<PlanetNestView> sublist1 = null;
                List<PlanetNestView> sublist2 = null;
                int ptgdminus2 = 0;
                int ptgdminus = 0;
                if (bsinglecolum) {

                    // With three or more nests, both overlapping pairs (1..2 and 0..1) are tried
                    // as differences.
                    if (bbottomcolum) {
                        sublist1 = cornerlist.subList(1, 3);
                        sublist2 = cornerlist.subList(0, 2);
                    } else {
                        sublist1 = cornerlist.subList(0, 2);
                    }
                    // A difference is only taken when neither nest's value is the blank " ".
                    if (sublist1 != null && sublist1.size() > 1 && !ListUtility.nestValues(sublist1).contains(" ")) {
                        ptgdminus = sublist1.get(0).getIntValue() - sublist1.get(1).getIntValue();
                    }

                    if (sublist2 != null && sublist2.size() > 1 && !ListUtility.nestValues(sublist2).contains(" ")) {
                        ptgdminus2 = sublist2.get(0).getIntValue() - sublist2.get(1).getIntValue();
                    }
                }
                // The checks run in this order and the first match wins: sum goes to plus hints;
                // the three differences go to minus hints; the single value goes to a column scan.
                if (rtgsum == repeatedValue) {

                    List targetkeys = ListUtility.valueKeys(sublist0, "getTagsValue");

                    boolean beerFound;
                    // Targets tagged "4" or holding a Beer special are never offered as hints.
                    if (targetkeys.contains("4")) {
                        beerFound = true;
                    } else {
                        beerFound = false;
                    }

                    if (toSpecialForHint(sublist0)) {
                        beerFound = true;
                    }

                    if (!beerFound) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (sublist0);
                        _movesPlusHints.add(combolist);
                    }
                } else if (rtgdminus == repeatedValue) {

                    boolean beerFound;
                    List targetkeys = ListUtility.valueKeys(sublist0, "getTagsValue");
                    if (targetkeys.contains("4")) {
                        beerFound = true;
                    } else {
                        beerFound = false;
                    }
                    if (toSpecialForHint(sublist0)) {
                        beerFound = true;
                    }

                    if (!beerFound) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (sublist0);
                        _movesMinusHints.add(combolist);
                    }
                } else if (ptgdminus == repeatedValue) {

                    boolean beerFound;
                    List targetkeys = ListUtility.valueKeys(sublist1, "getTagsValue");
                    if (targetkeys.contains("4")) {
                        beerFound = true;
                    } else {
                        beerFound = false;
                    }
                    if (toSpecialForHint(sublist1)) {
                        beerFound = true;
                    }

                    if (!beerFound) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (sublist1);
                        _movesMinusHints.add(combolist);
                    }
                } else if (ptgdminus2 == repeatedValue) {

                    boolean beerFound;
                    List targetkeys = ListUtility.valueKeys(sublist2, "getTagsValue");
                    if (targetkeys.contains("4")) {
                        beerFound = true;
                    } else {
                        beerFound = false;
                    }
                    if (toSpecialForHint(sublist2)) {
                        beerFound = true;
                    }

                    if (!beerFound) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (sublist2);
                        _movesMinusHints.add(combolist);
                    }
                } else if (ptgsum0 == repeatedValue) {

                    // Scans consecutive nests below pnvp in its column. List order comes from
                    // allSubNests.
                    PlanetNestView pnvp = sublist0.get(0);
                    // nests below pnvp in the same column
                    Predicate<PlanetNestView> filterColumn = new Predicate<PlanetNestView>() {
                        @Override
                        public boolean apply(PlanetNestView arg0) {
                            return arg0.col == pnvp.getCol() && arg0.row > pnvp.row;
                        }
                    };
                    List containerSubList = Utils.filter (allSubNests(viewContainer), filterColumn);

                    int j = 0;
                        while (j < containerSubList.size() - 1) {
                        // j is advanced here, before any continue, so a skipped pair still moves
                        // the scan forward.
                        PlanetNestView point1 = (PlanetNestView) containerSubList.get(j++);
                        PlanetNestView point2 = (PlanetNestView) containerSubList.get(j);

                        if (point1.getIntValue() == 0 || point2.getIntValue() == 0) {
                            continue;
                        } else {
                            int idiffs = point1.getIntValue() - point2.getIntValue();
                            int isums = point1.getIntValue() + point2.getIntValue();
                            // Pairs are kept when the first is larger (minus hint) or the sum is
                            // under 10 (plus hint). Examples: 7,3 becomes a minus hint; 2,5
                            // becomes a plus hint; 4,8 is skipped.
                            if (!(idiffs > 0 || isums < 10)) {
                                continue;
                            }
                            ArrayList<PlanetNestView> bandlists = new ArrayList();
                            if (idiffs > 0) {
                                bandlists.add(point1);
                                bandlists.add(point2);
                                _movesMinusHints.add(bandlists);
                            } else {
                                bandlists.add(point1);
                                bandlists.add(point2);
                                _movesPlusHints.add(bandlists);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True as soon as any nest's specialType(true) is "Beer". An empty list gives false.
     */
    private boolean toSpecialForHint (List<PlanetNestView> array) {
        Iterator<PlanetNestView> iterator = array.iterator();
        while (iterator.hasNext()) {
            PlanetNestView pnv = iterator.next();
            if (pnv.specialType(true).equals ("Beer")) {
                return true;
            }
        }
        return false;
    }

	/**
	 * i counts from 0 up to but not including groupCount, so with one capture group only group 0,
	 * the whole match, is visited.
	 */
	private void findComboForCol(Matcher m, List<PlanetNestView> list) {
		int count = m.groupCount();
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));
			// The run's value is taken from its first tile; the neighbour pairs are tested against
			// it.
			int nval = cNest.get(0).getIntValue();
			int nextStart = start - 2;
			// Only look before the run when two whole tiles fit, so subList stays in bounds.
			if (nextStart > -1) {
				List<PlanetNestView> aList = new ArrayList<PlanetNestView>(list
						.subList(nextStart, start));
				List nval2 = ListUtility.nestValues(aList);
				// A pair containing a " " value is skipped.
				if (!nval2.contains(" ")) {
					int sum = ListUtility.sumValue(aList);
					int diff = ListUtility.diffValue(aList.get(0),
							aList.get(1));
					if (sum == nval || diff == nval) {

						// A pair counts as special if toSpecialForHint says so or any tile's tag
						// value is "4"; special pairs give no hint.
						boolean isSpecial = toSpecialForHint(aList);

						if (ListUtility.valueKeys(aList, "getTagsValue").contains("4")) {
							isSpecial = true;
						}
						
						if (toSpecialForHint(aList)) {
							isSpecial = true;
						}
						
						if (!isSpecial) {

							List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
							bList.addAll(cNest);
							bList.addAll(aList);

							// Sum takes priority, so a pair matching both ways, such as 0 and 5
							// against 5, is filed only as a plus hint.
							if (sum == nval) {
								_movesPlusHints.add(bList);
							} else {
								_movesMinusHints.add(bList);
							}
						}
					}
				}
			}
			int nextEnd = end + 2;
			// nextEnd may equal list.size() because subList's end is exclusive.
			if (nextEnd <= list.size()) {
				List<PlanetNestView> aList = new ArrayList<PlanetNestView>(list
						.subList(end, nextEnd));
				List nval2 = ListUtility.nestValues(aList);
				if (!nval2.contains(" ")) {
					int sum = ListUtility.sumValue(aList);
					int diff = ListUtility.diffValue(aList.get(0),
							aList.get(1));
					if (sum == nval || diff == nval) {
						// A difference match is always kept; a sum match is kept only when the run
						// itself is not special.
						if ((sum != nval) || !toSpecialForHint(cNest)) {
							List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
							bList.addAll(cNest);
							bList.addAll(aList);

							if (sum == nval) {
								_movesPlusHints.add(bList);
							} else {
								_movesMinusHints.add(bList);
							}
						}
					}
				}
			}
			// findColCorner builds its result from a HashSet, so which candidate ends up first,
			// and becomes the hint, is not fixed.
			List<PlanetNestView> cornerList = findColCorner(cNest);
			List<PlanetNestView> aList = ListUtility.matching(cornerList,
					String.valueOf(nval));
			final int col = cNest.get(0).col;
			List<PlanetNestView> removeList = new ArrayList<PlanetNestView>();

			for (PlanetNestView aResult : aList) {
				final PlanetNestView pathNest = getPlanet(aResult.row, col);
				if (!canMove(pathNest)) {
					removeList.add(aResult);
				}

				if (aResult.specialType(true).equals("Frozen")) {
					removeList.add(aResult);
				}
			}

			// Rejects are collected first and removed after the loop, so aList is never changed
			// while it is being iterated.
			aList.removeAll(removeList);

			if (aList.size() > 0) {
				List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
				bList.addAll(cNest);
				bList.add(aList.get(0));
				_swapsHints.add(bList);
			}

		}

	}

	private void findMidComboForRow(Matcher m, List<PlanetNestView> list) {
		int count = m.groupCount();
		PlanetNestView nextNest;
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));
			int nval = cNest.get(0).getIntValue();
			// The middle tile of the run is the one that would be swapped out.
			final PlanetNestView tobeSwapped = cNest.get(1);

			// Frozen middle tiles get no hints.
			if ((tobeSwapped == null)
					|| !tobeSwapped.specialType(true).equals("Frozen")) {

				/*
				 * First
				 */

				Predicate<PlanetNestView> e = new Predicate<PlanetNestView>() {
					@Override
					public boolean apply(PlanetNestView aNest) {
						return (aNest.col == tobeSwapped.col)
								&& (aNest.row == (tobeSwapped.row - 1));
					}
				};

				List<PlanetNestView> oList = Utils.filter(
						allSubNests(viewContainer), e);

				if (oList.size() > 0) {
					nextNest = oList.get(0);
					if ((nextNest != null)
							&& !nextNest.specialType(true).equals("Frozen")) {
						// A pair holding a "Beer" tile never yields a hint.
						boolean toSpecial = toSpecialForHintA(new PlanetNestView[] {
								nextNest, tobeSwapped });
						int sum = nextNest.getIntValue()
								+ tobeSwapped.getIntValue();
						if (!toSpecial) {
							if (sum == nval) {
								List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
								bList.addAll(cNest);
								bList.add(nextNest);
								_movesPlusHints.add(bList);
							}
						}
					}
				}

				/*
				 * Second
				 */

				e = new Predicate<PlanetNestView>() {
					@Override
					public boolean apply(PlanetNestView aNest) {
						return (aNest.col == tobeSwapped.col)
								&& (aNest.row == (tobeSwapped.row + 1));
					}
				};

				oList = Utils.filter(allSubNests(viewContainer), e);

				if (oList.size() > 0) {
					nextNest = oList.get(0);
					if ((nextNest != null)
							&& !nextNest.specialType(true).equals("Frozen")) {
						boolean toSpecial = toSpecialForHintA(new PlanetNestView[] {
								nextNest, tobeSwapped });
						int diff = tobeSwapped.getIntValue()
								+ nextNest.getIntValue();
						if (!toSpecial) {
							if (diff == nval) {
								List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
								bList.addAll(cNest);
								bList.add(nextNest);
								_movesMinusHints.add(bList);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * True if any tile is "Beer"; an empty array gives false.
	 */
	private boolean toSpecialForHintA(PlanetNestView[] list) {
		for (PlanetNestView nextNest : list) {
			if (nextNest.specialType(true).equals("Beer")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects type "1" tiles diagonal to the run's tiles: above the first tile and below every
	 * later tile, because cnt only tells the first tile from the rest.
	 */
	private List findColCorner(List<PlanetNestView> nestList) {

		HashSet ret = new HashSet<PlanetNestView>();
		final boolean threeTile = (nestList.size() > 1);
		PlanetNestView firstNest, secondNest;

		if (threeTile) {
			firstNest = nestList.get(0);
			secondNest = nestList.get(1);
		}

		int cnt = 0;
		final List<PlanetNestView> mList = sort(nestList);

		for (PlanetNestView nNest : mList) {
			final int row = nNest.row;
			final int col = nNest.col;
			final List<Integer> rowS = Arrays.asList(row - 1, row + 1);
			final List<Integer> colS = Arrays.asList(col - 1, col + 1);

			Predicate e = null;
			Predicate eA = null;

			PlanetNestView upperNest;

			if (threeTile) {
				e = new Predicate<PlanetNestView>() {
					@Override
					public boolean apply(PlanetNestView aNest) {
						return (aNest instanceof PlanetNestView)
								&& aNest.myType.equals("1")
								&& rowS.contains(aNest.row)
								&& colS.contains(aNest.col);
					}
				};

				if (cnt == 0) {
					eA = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest instanceof PlanetNestView)
									&& (aNest.row < row);
						}

					};

					// If the tile straight above the first tile exists and is not type "1", that
					// tile adds no corners.
					upperNest = getPlanet(row - 1, col);
					if ((upperNest != null) && !upperNest.myType.equals("1")) {
						cnt++;
						continue;
					}
				} else {
					eA = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest instanceof PlanetNestView)
									&& (aNest.row > row);
						}
					};

					upperNest = getPlanet(row + 1, col);

					if ((upperNest != null) && !upperNest.myType.equals("1")) {
						cnt++;
						continue;
					}
				}

			}

			if (eA != null) {
				e = Predicates.and(e, eA);
			}

			List<PlanetNestView> oList = Utils.filter(
					allSubViews(viewContainer), e);
			if (oList.size() > 0) {
				ret.addAll(oList);
			}
			cnt++;
		}

		// Duplicates found from neighbouring tiles collapse in the set; the order of the result is
		// undefined.
		return new ArrayList<Object>(Arrays.asList(ret.toArray()));
	}

	private List findRowCorner(List<PlanetNestView> nestList) {

		HashSet ret = new HashSet();
		final boolean threeTile = (nestList.size() > 1);
		PlanetNestView firstNest, secondNest;
		ArrayList<PlanetNestView> someList = new ArrayList<PlanetNestView>(
				nestList);

		if (threeTile) {
			firstNest = nestList.get(0);
			secondNest = nestList.get(1);
		}

		int cnt = 0;
		final List<PlanetNestView> mList = sort(nestList);

		for (PlanetNestView nNest : mList) {
			final int row = nNest.row;
			final int col = nNest.col;
			// Unlike the column case, this also admits tiles in the same row, giving left and
			// right neighbours as well as diagonals.
			final List<Integer> rowS = Arrays.asList(row - 1, row, row + 1);
			final List<Integer> colS = Arrays.asList(col - 1, col + 1);

			Predicate e = new Predicate<View>() {
				@Override
				public boolean apply(View aView) {
					PlanetNestView aNest = (PlanetNestView) aView;
					return (aNest instanceof PlanetNestView)
							&& aNest.myType.equals("1")
							&& rowS.contains(aNest.row)
							&& colS.contains(aNest.col);
				}
			};

			Predicate eA = null;

			if (threeTile) {
				// The first tile looks left, every later tile looks right.
				if (cnt == 0) {
					eA = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest instanceof PlanetNestView)
									&& (aNest.col < col);
						}
					};

				} else {
					eA = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest instanceof PlanetNestView)
									&& (aNest.col > col);
						}
					};
				}
			}

			if (eA != null) {
				e = Predicates.and(e, eA);
			}

			List<PlanetNestView> oList = Utils.filter(
					allSubViews(viewContainer), e);

			if (oList.size() > 0) {
				// Each tile's whole neighbour list is added as one element, so the result is a
				// list of lists.
				ret.add(oList);
			}

			cnt++;
		}

		return new ArrayList<Object>(Arrays.asList(ret.toArray()));
	}

	/**
	 * A tile without a planet, or one of the listed special types, can't be moved.
	 */
	private boolean canMove(PlanetNestView nNest) {

		if (nNest.getPlanet() == null)
			return false;

		if (nNest.specialType(true).equals("Frozen"))
			return false;

		if (nNest.specialType(true).equals("Treasure"))
			return false;

		if (nNest.specialType(true).equals("Broadway"))
			return false;

		if (nNest.specialType(true).equals("Stone"))
			return false;

		if (nNest.specialType(true).equals("Cannon"))
			return false;

		return true;

	}

	private void findHints() {
		// Columns first, then rows from the last row upward; each line has its own try, so an
		// exception in one line doesn't stop the rest.
		for (int i = 0; i < tileWidth; i++) {
			try {
				List<PlanetNestView> pList = allNestMatchingCol(i);
				List<PlanetNestView> bList = sort(pList);
				findHintsForRow(bList, false);
				findMidHintsForRow(bList, false);
				findSpecialHint(bList, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		for (int j = tileHeight - 1; j >= 0; j--) {
			try {

				List<PlanetNestView> pList = allNestMatchingRow(j);
				List<PlanetNestView> bList = sort(pList);

				findHintsForRow(bList, true);
				findSpecialHint(bList, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "Our Hints " + _movesPlusHints.toString());
		Log.d(TAG, "Our Hints " + _movesMinusHints.toString());

		// Plus hints always come before minus hints in _movesHints, and nothing here clears it, so
		// each call appends again.
		_movesHints.addAll(_movesPlusHints);
		_movesHints.addAll(_movesMinusHints);

	}

	private void findSpecialHint(List<PlanetNestView> nestList, boolean myBool) {
		String nval = TextUtils.join("", ListUtility.nestValues(nestList));
		// Every 1 becomes 0 before matching, so the pattern sees 1 and 0 as the same digit.
		nval = nval.replace("1", "0");

		// Looks for a digit, one or two characters other than it, then the same digit again as a
		// back-reference (java.util.regex takes no back-reference inside [...]).
		String pat = myBool ? "(\\d)(?:(?!\\1)\\d){1,2}\\1" : "(\\d)(?:(?!\\1).){1,2}\\1";
		Pattern p = Pattern.compile(pat);
		Matcher m = p.matcher(nval);
		int length = nval.length();

		if (m.find()) {
			if (myBool) {
				do {
					findSpecialMidRow(m, nestList);
					int start = m.start(0);
					int end = m.end(0);
					// The rescan starts one character past the previous match start, so
					// overlapping matches are each found; the tail is padded to the original
					// length so offsets still index nestList.
					String repChar = MyStringUtil.padLeft(
							nval.substring(start + 1), length);
					repChar.length();
					m = p.matcher(repChar);
				} while (m.find());
			} else {
				do {
					findSpecialMidCol(m, nestList);
					int start = m.start(0);
					int end = m.end(0);
					String repChar = MyStringUtil.padLeft(
							nval.substring(start + 1), length);
					repChar.length();
					m = p.matcher(repChar);
				} while (m.find());
			}

		}

	}

	private void findSpecialMidCol(Matcher m, List<PlanetNestView> list) {
		int count = m.groupCount();
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));
			if ((cNest.size() >= 3)
					&& (cNest.get(0).getPlanet() != null)) {
				int nval = cNest.get(0).getIntValue();
				// For a four-tile run such as 5,2,3,5, the inner pair 2,3 sums to 5 and gives a
				// plus hint.
				if (cNest.size() == 4) {
					List<List<PlanetNestView>> pList = new ArrayList<List<PlanetNestView>>();
					pList.add(cNest.subList(1, 3));

					// The second inner pair is checked only when the second tile already equals
					// the run value.
					if (cNest.get(1).getIntValue() == nval) {
						pList.add(cNest.subList(2, 4));
					}

					for (List<PlanetNestView> pNest : pList) {
						int sum = ListUtility.sumValue(pNest);
						// Pairs with a zero value are skipped.
						if (pNest.get(0).getIntValue() == 0
								|| pNest.get(1).getIntValue() == 0) {
							continue;
						}

						// Difference is first minus second, so its sign depends on order; 7,2
						// against 5 matches, 2,7 does not.
						long diff = pNest.get(0).getIntValue()
								- pNest.get(1).getIntValue();

						if ((diff == nval) || (sum == nval)) {

							if (sum == nval) {
								// The run itself is stored with no extra tile.
								_movesPlusHints.add(cNest);
							} else {
								_movesMinusHints.add(cNest);
							}
						}
					}
				} else {
					// Three-tile run: a horizontal neighbour of the middle tile with the run value
					// gives a swap hint.
					final PlanetNestView tobeSwapped = cNest.get(1);
					if (tobeSwapped.getPlanet() != null) {
						final List<Integer> allC = new ArrayList<Integer>(
								Arrays.asList(tobeSwapped.col - 1,
										tobeSwapped.col + 1));
						Predicate e = new Predicate<PlanetNestView>() {
							@Override
							public boolean apply(PlanetNestView aNest) {
								return (aNest.row == tobeSwapped.row)
										&& allC.contains(aNest.col);
							}
						};
						List<PlanetNestView> oList = Utils.filter(
								allSubNests(viewContainer), e);
						if (oList.size() > 0) {
							for (PlanetNestView bNest : oList) {
								if ((bNest.getPlanet() != null)
										&& (bNest.getIntValue() == nval)) {
									List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
									bList.addAll(cNest);
									bList.add(bNest);
									_swapsHints.add(bList);
								}
							}
						}
					}
				}
			}
		}
	}

	private void findSpecialMidRow(Matcher m, List<PlanetNestView> list) {
		int count = m.groupCount();
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));

			// Only three-tile runs are handled here.
			if ((cNest.size() == 3) && (cNest.size() != 0)
					&& (cNest.get(0).getPlanet() != null)) {
				int nval = cNest.get(0).getIntValue();
				final PlanetNestView tobeSwapped = cNest.get(1);

				if ((tobeSwapped != null)
						&& (tobeSwapped.getPlanet() != null)) {
					final List<Integer> allC = new ArrayList<Integer>(
							Arrays.asList(tobeSwapped.row - 1,
									tobeSwapped.row + 1));
					Predicate e = new Predicate<PlanetNestView>() {
						@Override
						public boolean apply(PlanetNestView aNest) {
							return (aNest.col == tobeSwapped.col)
									&& allC.contains(aNest.row);
						}
					};
					List<PlanetNestView> oList = Utils.filter(
							allSubNests(viewContainer), e);

					if (oList.size() > 0) {

						for (PlanetNestView bNest : oList) {

							if (bNest.getPlanet() == null) {
								continue;
							}

							if (bNest.getIntValue() == 0) {
								continue;
							}

							if (tobeSwapped.getIntValue() == 0) {
								continue;
							}

							long sum = 0;
							long diff = 0;

							long lowerSum = 0;
							// set whenever the neighbour lies below the swapped nest
							boolean isUpperDiff = false;
							PlanetNestView upperNest = null;

							// A neighbour above gives a sum and a difference (neighbour minus
							// middle); a neighbour below gives middle minus neighbour.
							if (bNest.row < tobeSwapped.row) {
								sum = bNest.getIntValue()
										+ tobeSwapped.getIntValue();
								diff = bNest.getIntValue()
										- tobeSwapped.getIntValue();
							} else if (bNest.row > tobeSwapped.row) {
								isUpperDiff = true;
								// Example: run value 4, middle 7, neighbour below 3 gives 4, a
								// minus hint.
								lowerSum = tobeSwapped.getIntValue()
										- bNest.getIntValue();
								// The tile above the middle is looked up only for a positive
								// result and when the middle is not in row 0.
								if (lowerSum > 0 && (tobeSwapped.row > 0)) {
									upperNest = getPlanet(
											tobeSwapped.row - 1,
											tobeSwapped.col);
								}

							}

							long upperDiffVal = 0;

							if (upperNest != null) {
								upperDiffVal = upperNest.getIntValue();
							}

							// For a neighbour below, sum stays 0, so it reaches this list only
							// when the run value is 0.
							if (sum == nval) {
								List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
								bList.addAll(cNest);
								bList.add(bNest);
								_movesPlusHints.add(bList);
							}

							if ((!isUpperDiff && diff == nval) || lowerSum == nval) {
								List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
								bList.addAll(cNest);
								bList.add(bNest);
								_movesMinusHints.add(bList);
							}

							if (isUpperDiff) {
								// The tile above the middle joins the hint when its own value
								// equals the run value.
								if ((lowerSum > 0) && upperDiffVal == nval) {
									List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
									bList.addAll(cNest);
									bList.add(upperNest);
									_movesMinusHints.add(bList);
								}
							}
						}
					}
				}
			}
		}
	}

	private void findMidComboForCol(Matcher m, List<PlanetNestView> list) {

		int count = m.groupCount();
		PlanetNestView nextNest;
		for (int i = 0; i < count; i++) {
			int start = m.start(i);
			int end = m.end(i);
			List<PlanetNestView> cNest = new ArrayList<PlanetNestView>(list
					.subList(start, end));

			if ((cNest.size() >= 3) && (cNest.size() != 0)
					&& (cNest.get(0).getPlanet() != null)) {
				int nval = cNest.get(0).getIntValue();
				final PlanetNestView tobeSwapped = cNest.get(1);

				if ((tobeSwapped != null)
						&& (tobeSwapped.getPlanet() != null)) {
					// Frozen middle tiles get no swap hint.
					if (!tobeSwapped.specialType(true).equals("Frozen")) {
						final List<Integer> allC = new ArrayList<Integer>(
								Arrays.asList(tobeSwapped.col - 1,
										tobeSwapped.col + 1));
						Predicate e = new Predicate<PlanetNestView>() {
							@Override
							public boolean apply(PlanetNestView aNest) {
								return (aNest.row == tobeSwapped.row)
										&& allC.contains(aNest.col);
							}
						};
						List<PlanetNestView> oList = Utils.filter(
								allSubNests(viewContainer), e);

						List<PlanetNestView> matching = ListUtility.matching(
								oList, String.valueOf(nval));
						List<PlanetNestView> aList = new ArrayList<PlanetNestView>();
						final int col = cNest.get(0).col;
						for (PlanetNestView aNest : matching) {
							nextNest = getPlanet(aNest.row, col);

							// A neighbour is rejected when the tile at its row in the run's column
							// can't move, or when it is frozen itself.
							if (!canMove(nextNest)) {
								aList.add(aNest);
							}

							if (aNest.specialType(true).equals("Frozen")) {
								aList.add(aNest);
							}
						}

						matching.removeAll(aList);

						if (matching.size() > 0) {
							List<PlanetNestView> bList = new ArrayList<PlanetNestView>();
							bList.addAll(cNest);
							bList.add(matching.get(0));
							_swapsHints.add(bList);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws through the tiles in list order; the first point starts the path, every later one adds
	 * a line.
	 */
	private void displayAddHint(List<PlanetNestView> list) {
		int i = 0;
		final Path path = new Path();

		for (PlanetNestView mNest : list) {
			int[] mLoc = CommonUtility.relativeLocation(mNest, mainView);

			if (i == 0) {
				path.moveTo(mLoc[0], mLoc[1]);
			} else {
				path.lineTo(mLoc[0], mLoc[1]);
			}

			i++;
		}

		animateDrawingLine(path);
	}

	private void displayHint(List<PlanetNestView> list) {
		List<Object> rowList = ListUtility.valueKeys(list, "getRow");
		List<Object> colList = ListUtility.valueKeys(list, "getCol");

		// The row and column most tiles share decide which line the hint is drawn along.
		final int row = (Integer) ListUtility.findMaxOccurance(rowList);
		final int col = (Integer) ListUtility.findMaxOccurance(colList);

		List<View> btnRowList = getButtonRowView(row, list);
		List<View> btnColList = getButtonColView(col, list);

		boolean isRow = true;

		// On a tie the row is kept.
		if (btnColList.size() > btnRowList.size()) {
			btnRowList = btnColList;
			isRow = false;
		}

		PlanetNestView oNest = null;

		final List<View> fixedBatch = btnRowList;
		Predicate e = new Predicate<PlanetNestView>() {
			@Override
			public boolean apply(PlanetNestView aNest) {
				return !fixedBatch.contains(aNest);
			}
		};

		// oList1 holds tiles off the chosen line, oList2 tiles on it.
		List<PlanetNestView> oList1 = Utils.filter(list, e);
		List<PlanetNestView> oList2 = Utils.filter(list, Predicates.not(e));

		if (oList1.size() > 0) {
			// With several off-line tiles, the path starts at the last one.
			oNest = oList1.get(oList1.size() - 1);
		}

		List<PlanetNestView> mList = new ArrayList<PlanetNestView>();
		final Path path = new Path();

		if (oList1.size() > 0) {
			int[] nLoc = CommonUtility.relativeCenter(oNest, mainView);
			path.moveTo(nLoc[0], nLoc[1]);
			List<PlanetNestView> bList = sortByDistance(oList2, oNest);

			// With fewer than three on-line tiles, the tile where the off-line tile would land on
			// the line is put in front of the path.
			if (bList.size() < 3) {
				PlanetNestView plNest = null;
				if (isRow) {
					plNest = getPlanet(row, oNest.col);
				} else {
					plNest = getPlanet(oNest.row, col);
				}
				bList.add(0, plNest);
			}

			for (PlanetNestView mNest : bList) {
				int[] mLoc = CommonUtility.relativeCenter(mNest, mainView);
				path.lineTo(mLoc[0], mLoc[1]);
			}

		} else {

			int i = 0;

			for (PlanetNestView mNest : (List<PlanetNestView>) sort(oList2)) {
				int[] mLoc = CommonUtility.relativeCenter(mNest, mainView);

				if (i == 0) {
					path.moveTo(mLoc[0], mLoc[1]);
				} else {
					path.lineTo(mLoc[0], mLoc[1]);
				}

				i++;
			}
		}

		animateDrawingLine(path);
	}

    // Orders the nests so that those closest to the given nest come first.
    private List sortByDistance(List nests, PlanetNestView nest) {
        // The list passed in is sorted in place and returned as the same object. Equal distances
        // compare as 1.
        Collections.sort(nests, new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView first, PlanetNestView second) {
                int[] corner = nest.getTopCorner();
                int[] firstCorner = first.getTopCorner();
                int[] secondCorner = second.getTopCorner();
                // Distances are measured between top corners, not centres.
                double firstDistance = CommonUtility.distance(corner, firstCorner);
                if (CommonUtility.distance(corner, secondCorner) > firstDistance) {
                    return -1;
                }
                return 1;
            }
        });
        return nests;
    }

    private void animateDrawingLine(Path path) {
        PathView pathView = new PathView(this);
        pathView.setLayoutParams(mainView.getLayoutParams());
        mainView.addView(pathView);
        pathView.setPath(path);
        // The path view's phase is animated from 1 to 0 over 3000 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(pathView, "phase", new float[]{1.0F, 0.0F});
        animator.setDuration(3000L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the path view is removed in
                // both cases.
                ColorGameActivity.this.mainView.removeView(pathView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}
        });
        animator.start();
    }

    /**
     * Snapshots the grid. The current snapshot is pushed onto the stack before being replaced, so
     * the first call pushes nothing.
     */
    private void copyMatrixState() {
        if (matrixStates == null) {
            matrixStates = new Stack<MatrixState>();
        }
        MatrixState previousState = this.currentState;
        if (previousState != null) {
            matrixStates.push(previousState);
        }
        String score = String.valueOf(_totalScore);
        // The score is stored as a string with a second field of "0". The nests come from the live
        // container at this moment.
        this.currentState = new MatrixState(score, "0", allSubNests(viewContainer));
        this.currentState.setChipCount(_chipCount);
    }

    private boolean checkForTrapped(int index, int powerType) {
        // Power type 16 checks a column, and every other type checks a row. The index is read as a
        // column or a row to match.
        boolean useRow = powerType != 16;
        Predicate trappedFilter = new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) object;
                    if (ColorGameActivity.this.isNewTrapped(nest, powerType)) {
                        return true;
                    }
                }
                return false;
            }
        };
        // True when at least one nest in that row or column counts as newly trapped.
        return Utils.filter(useRow ? getButtonRowView(index, null) : getButtonColView(index, null), trappedFilter).size() > 0;
    }

    /**
     * Reads the layout tag table by row, then column. An index outside the table throws.
     */
    private String specialAt(int row, int col) {
        return typesArray.get(row)[col];
    }

    /**
     * Decides whether a nest is trapped by the nests in the row above it. While _initializing, the
     * early exits are skipped and tags come from typesArray instead of the views.
     */
    private boolean isNewTrapped(PlanetNestView nest, int powerType) {
        boolean trapped = true;
        if (!_initializing) {
            if (nest.specialType(true).equals("Frozen")) {
                return false;
            }
            if (nest.specialType(true).equals("Cannon")) {
                return false;
            }
            List columnNests = getButtonColView(nest.col, null);
            // A nest in the same row as the first nest returned for its column is never trapped.
            if (columnNests.size() > 0 && nest.row == ((PlanetNestView) columnNests.get(0)).row) {
                return false;
            }
            // A stone with _stoneCounter at 2 is not trapped.
            if (nest.specialType(true).equals("Stone") && nest._stoneCounter == 2) {
                return false;
            }
        }
        Predicate rowAboveFilter = new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    // Only nests in the row directly above, with columns inside 0 to tileWidth -
                    // 1, are considered.
                    if (view.row == nest.row - 1 && view.col >= 0 && view.col <= ColorGameActivity.this.tileWidth - 1) {
                        return true;
                    }
                }
                return false;
            }
        };
        List nestsAbove = Utils.filter(allSubViews(viewContainer), rowAboveFilter);
        List adjacentAbove = Utils.filter(nestsAbove, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    // This narrows the row above to the columns nest.col - 1 through nest.col + 1.
                    if (view.col >= nest.col - 1 && view.col <= nest.col + 1) {
                        return true;
                    }
                }
                return false;
            }
        });
        Iterator iterator = nestsAbove.iterator();
        boolean allAboveTrapped;
        // allAboveTrapped is true when every nest above is of a trapped type, and also when there
        // are no nests above at all.
        while (true) {
            if (!iterator.hasNext()) {
                allAboveTrapped = true;
                break;
            }
            if (!isTrappedType((PlanetNestView) iterator.next())) {
                allAboveTrapped = false;
                break;
            }
        }
        // Past the early exits, only power type 6 can report a trapped nest. Every other type gets
        // false here.
        if (powerType != 6) {
            return false;
        }
        List sideNests = Utils.filter(nestsAbove, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    if (view.row == nest.row && view.col == nest.col - 1 || view.col == nest.col + 1) {
                        return true;
                    }
                }
                return false;
            }
        });
        int row = nest.row;
        // When every nest above is trapped, the result stays true. Otherwise one untrapped
        // neighbour above clears it, and a single untrapped side nest clears it too.
        if (!allAboveTrapped) {
            for (PlanetNestView adjacent : (List<PlanetNestView>) adjacentAbove) {
                if (adjacent != null && !isTrappedType(adjacent)) {
                    trapped = false;
                    break;
                }
            }
            if (trapped) {
                for (PlanetNestView side : (List<PlanetNestView>) sideNests) {
                    if (!isTrappedType(side)) {
                        return false;
                    }
                }
            }
            return trapped;
        }
        return trapped;
    }

    /**
     * The tags "T", "S", "4" and "<" count as trapped, and an empty tag does not. During
     * initialization the tag comes from the layout table, so the row and column must be inside it.
     */
    private boolean isTrappedType(PlanetNestView view) {
        if (view instanceof PlanetNestView) {
            int row = view.row;
            int col = view.col;
            String tag;
            if (_initializing) {
                tag = specialAt(row, col);
            } else {
                tag = view.getTagValue();
            }
            if (tag.equals("")) {
                return false;
            }
            if (tag.equals("T") || tag.equals("S") || tag.equals("4") || tag.equals("<")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the nests a power may target. Types 3 and 5 pick stone planets, 6 picks special or
     * plain nests, 15 picks the first column, and 16 picks the bottom row. Any other type returns
     * null, so callers that iterate must pass one of these.
     */
    private List<PlanetNestView> possiblePositions(int type) {
        if (type != 3 && type != 5) {
            if (type != 6) {
                if (type != 15) {
                    if (type != 16) {
                        return null;
                    }
                    Predicate bottomRowFilter = new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            if (object instanceof PlanetNestView) {
                                PlanetNestView nest = (PlanetNestView) object;
                                // Only bottom-row nests qualify. Each is kept if its line is not
                                // trapped, or if a nest directly above it is untrapped, or if that
                                // nest is a stone on counter 1.
                                if (nest.row == ColorGameActivity.this.tileHeight - 1) {
                                    if (!ColorGameActivity.this.checkForTrapped(nest.row, type)) {
                                        return true;
                                    }
                                    Predicate aboveFilter = new Predicate() {
                                        @Override
                                        public boolean apply(Object candidate) {
                                            if (candidate instanceof PlanetNestView) {
                                                PlanetNestView view = (PlanetNestView) candidate;
                                                // The bounds col > c - 1 and col < c + 1 admit only
                                                // the same column.
                                                if (view.row == nest.row - 1 && view.col > nest.col - 1
                                                        && view.col < nest.col + 1) {
                                                    return true;
                                                }
                                            }
                                            return false;
                                        }
                                    };
                                    ColorGameActivity activity = ColorGameActivity.this;
                                    for (PlanetNestView above : (List<PlanetNestView>) (List) Utils.filter(
                                            activity.allSubViews(activity.viewContainer), aboveFilter)) {
                                        if (!ColorGameActivity.this.isTrappedType(above)) {
                                            return true;
                                        }
                                        if (nest.col == above.col && above.specialType(true).equals("Stone")
                                                && above._stoneCounter == 1) {
                                            return true;
                                        }
                                    }
                                }
                            }
                            return false;
                        }
                    };
                    return Utils.filter(allSubViews(viewContainer), bottomRowFilter);
                }
                Predicate firstColumnFilter = new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        if (object instanceof PlanetNestView) {
                            PlanetNestView view = (PlanetNestView) object;
                            if (view.col == 0 && !ColorGameActivity.this.checkForTrapped(view.row, type)) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
                return Utils.filter(allSubViews(viewContainer), firstColumnFilter);
            }
            Predicate specialFilter = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        // A trapped nest is excluded before any special type is checked.
                        if (ColorGameActivity.this.isNewTrapped(view, type)) {
                            return false;
                        }
                        if (view.specialType(true).equals("Frozen")) {
                            return true;
                        }
                        if (view.specialType(true).equals("Stone")) {
                            return true;
                        }
                        if (view.specialType(true).equals("Cannon")) {
                            return true;
                        }
                        if (view.specialType(true).equals("EasyNet")) {
                            return true;
                        }
                        // A plain type "1" nest qualifies only when it is not special and does not
                        // carry a ring.
                        if (view.myType.equals("1") && !view.isSpecial(true) && !view.specialType(true).endsWith("ring")) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            return Utils.filter(allSubViews(viewContainer), specialFilter);
        }
        Predicate stoneFilter = new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    if (view.myType == PlayConstants.StonePlanet
                            && !ColorGameActivity.this.checkForTrapped(view.row, type)) {
                        return true;
                    }
                }
                return false;
            }
        };
        return Utils.filter(allSubViews(viewContainer), stoneFilter);
    }

    /**
     * Returns 0 for no ring swap, 1 for a Diamondring swap, 2 for two Rubyrings and 3 for other
     * ring pairs. Every non-zero result needs direction below 3, and a special planet on either
     * side gives 0.
     */
    private int isRingSwap(Map map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        int direction = (Integer) map.get("direction");
        if (!firstPlanet.isSpecial(false) && !secondPlanet.isSpecial(false)) {
            Predicate ringFilter = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        if (view.specialType(true).endsWith("ring")) {
                            return true;
                        }
                        if (view.specialType(false).equals("EasyNet")
                                && view.getPlanet().specialType(true).endsWith("ring")) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            PlanetNestView firstView = (PlanetNestView) map.get("firstView");
            PlanetNestView secondView = (PlanetNestView) map.get("secondView");
            List tagValues = ListUtility.PtagValues(Utils.filter(new ArrayList<>(Arrays.asList(new PlanetNestView[]{firstView,
                    secondView})), ringFilter));
            // If the set built from the joined ring tags has more than one element, the result is
            // 3 before any of the named ring checks.
            if (new ArrayList<>(CommonUtility.break2Set(TextUtils.join("", tagValues))).size() > 1 && direction < 3) {
                return 3;
            }
            // This must stay ahead of the Rubyring test, because a Diamondring on either side
            // wins.
            if ((firstPlanet.specialType(false).endsWith("Diamondring") || secondPlanet.specialType(false).endsWith("Diamondring"))
                    && direction < 3) {
                return 1;
            }
            if (firstPlanet.specialType(false).endsWith("Rubyring") && secondPlanet.specialType(false).endsWith("Rubyring")
                    && direction < 3) {
                return 2;
            }
            if (firstPlanet.specialType(false).endsWith("ring") && secondPlanet.specialType(false).endsWith("ring")
                    && direction < 3) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Explodes every nest whose planet shares the target's name, plus the diamond's own nest.
     * Swaps involving "Beer" do nothing. The method always returns false.
     */
    private boolean makeDiamondSwap(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        String diamondName = firstPlanet.getName();
        String targetName = secondPlanet.getName();
        if (!firstPlanet.specialType(true).equals("Beer") && !secondPlanet.specialType(true).equals("Beer")) {
            Planet diamondPlanet;
            if (secondPlanet.specialType(true).equals("Diamondring")) {
                diamondName = secondPlanet.getName();
                targetName = firstPlanet.getName();
                diamondPlanet = secondPlanet;
            } else {
                diamondPlanet = firstPlanet;
            }
            boolean bothDiamonds;
            if (secondPlanet.specialType(true).equals("Diamondring") && firstPlanet.specialType(true).equals("Diamondring")) {
                diamondName = secondPlanet.getName();
                targetName = firstPlanet.getName();
                bothDiamonds = true;
            } else {
                // With only one diamond, secondPlanet is pointed at the diamond and firstPlanet is
                // cleared. Later code then uses secondPlanet's nest as the explosion centre.
                secondPlanet = diamondPlanet;
                bothDiamonds = false;
                firstPlanet = null;
            }
            String finalName = targetName;
            Predicate sameNameFilter = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    return object instanceof PlanetNestView && ((PlanetNestView) object).getPlanet().getName().equals(finalName);
                }
            };
            PlanetNestView firstView = (PlanetNestView) map.get("firstView");
            PlanetNestView secondView = (PlanetNestView) map.get("secondView");
            ArrayList matches = Utils.filter(allSubViews(viewContainer), sameNameFilter);
            addScore(matches, ListUtility.genericPropertyValues(ListUtility.nestPlanet(matches), "name"));
            setMyAnimationInAction(1);
            ArrayList matchesCopy = new ArrayList<>(matches);
            List explodingNests = new ArrayList<>(matchesCopy);
            explodingNests.add(secondPlanet.getParent());
            List diamondNests = new ArrayList<>();
            diamondNests.add(secondPlanet.getParent());
            if (bothDiamonds) {
                String finalName1 = diamondName;
                Predicate diamondNameFilter = new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        return object instanceof PlanetNestView
                                && ((PlanetNestView) object).getPlanet().getName().equals(finalName1);
                    }
                };
                ArrayList diamondMatches = Utils.filter(allSubViews(viewContainer), diamondNameFilter);
                addScore(diamondMatches, ListUtility.genericPropertyValues(ListUtility.nestPlanet(diamondMatches), "name"));
                explodingNests.addAll(diamondMatches);
                if (firstPlanet != null) {
                    explodingNests.add(firstPlanet.getParent());
                }
                diamondNests.add(firstPlanet.getParent());
            }
            // The nests are deduplicated, since the diamond's nest or a same-named nest can appear
            // in more than one list.
            HashSet uniqueNests = new HashSet<>(explodingNests);
            xplosionDiamondAnimation(new ArrayList<>(uniqueNests), diamondNests, null);
        }
        return false;
    }

    private boolean makeRubySwap(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        setMyAnimationInAction(1);
        List centerNests = new ArrayList<>();
        centerNests.add(firstPlanet.getParent());
        List swappedNests = new ArrayList<>();
        swappedNests.add(firstPlanet.getParent());
        swappedNests.add(secondPlanet.getParent());
        // The break is centred on the first planet's nest, and both swapped nests are passed as
        // well.
        breakTheChips(3, centerNests, 2, swappedNests, null);
        return false;
    }

    private boolean makeRingSwap(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        int breakType;
        // The break type is 1 only when both planets are Firering, and 2 otherwise.
        if (!firstPlanet.specialType(false).equals(secondPlanet.specialType(false))
                || !secondPlanet.specialType(false).equals("Firering")) {
            breakType = 2;
        } else {
            breakType = 1;
        }
        setMyAnimationInAction(1);
        List nests = new ArrayList<>();
        nests.add(firstPlanet.getParent());
        nests.add(secondPlanet.getParent());
        breakTheChips(breakType, nests, breakType, nests, null);
        return false;
    }

    // Returns a code for the kind of ring combination, or the sum of the numeric tags.
    private int isRingMove(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        PlanetNestView firstView = (PlanetNestView) map.get("firstView");
        String secondTags = ((PlanetNestView) map.get("secondView")).getTagsValue();
        String firstTags = firstView.getTagsValue();
        List ringPlanets = new ArrayList<>();
        List ringTags = new ArrayList<>();
        if (firstPlanet.specialType(false).endsWith("ring")) {
            ringPlanets.add(firstPlanet);
            ringTags.add(firstTags);
        }
        if (secondPlanet.specialType(false).endsWith("ring")) {
            ringPlanets.add(secondPlanet);
            ringTags.add(secondTags);
        }
        firstTags.equals(secondTags);
        if (firstPlanet.specialType(false).endsWith("Diamondring") && secondPlanet.specialType(false).endsWith("Diamondring")) {
            return 7;
        }
        if (firstPlanet.specialType(false).endsWith("Rubyring") && secondPlanet.specialType(false).endsWith("Rubyring")) {
            return 6;
        }
        if (firstPlanet.specialType(false).endsWith("Firering") && secondPlanet.specialType(false).endsWith("Firering")) {
            return 8;
        }
        // Empty or non-digit tags count as 0. For example, tags "6" and "7" sum to 13. A digit
        // string too long for an int makes parseInt throw.
        int tagSum = (!firstTags.equals("") && TextUtils.isDigitsOnly(firstTags) ? Integer.parseInt(firstTags) : 0)
                + (!secondTags.equals("") && TextUtils.isDigitsOnly(secondTags) ? Integer.parseInt(secondTags) : 0);
        if (firstPlanet.specialType(false).endsWith("ring") && secondPlanet.specialType(false).endsWith("ring") && tagSum > 0) {
            // For two rings, sums of 13 and 15 map to 7 and 14 maps to 6. Any other sum is
            // returned as is.
            switch (tagSum) {
                case 13:
                case 15:
                    return 7;
                case 14:
                    return 6;
                default:
                    break;
            }
        }
        return tagSum;
    }

    /**
     * Returns 2 when the tags form "(" with ")" or "<" with ">" in either order, and 0 otherwise.
     * An empty nest tag falls back to the planet's tag.
     */
    private int isPairSwap(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        PlanetNestView firstView = (PlanetNestView) map.get("firstView");
        String secondTags = ((PlanetNestView) map.get("secondView")).getTagsValue();
        String firstTags = firstView.getTagsValue();
        if (firstTags.equals("")) {
            firstTags = firstPlanet.getTagsValue();
        }
        if (secondTags.equals("")) {
            secondTags = secondPlanet.getTagsValue();
        }
        if (secondTags.equals("(") && firstTags.equals(")") || firstTags.equals("(") && secondTags.equals(")")) {
            return 2;
        }
        if (secondTags.equals("<") && firstTags.equals(">") || firstTags.equals("<") && secondTags.equals(">")) {
            return 2;
        }
        return 0;
    }

    private View getStoryForTag(String tag) {
        // The story view is tagged with the decimal character code of the tag's first character,
        // so "<" looks up "60". An empty tag throws.
        int charValue = tag.charAt(0);
        return storyView.findViewWithTag(String.valueOf(charValue));
    }

    /**
     * The castle branch and the jail/key branch are independent checks. The method always returns
     * false.
     */
    private boolean makePairSwap(HashMap map) {
        PlanetNestView firstView = (PlanetNestView) map.get("firstView");
        PlanetNestView secondView = (PlanetNestView) map.get("secondView");
        if (secondView.specialType(true).equals("Broadway")) {
            int[] castleLocation = CommonUtility.relativeLocation(getStoryForTag("<"), viewContainer);
            MyApplication.getInstance().getSoundManager().playSound(R.raw.entercastle);
            // Both planets are hidden at once so they don't show while the castle animation runs.
            // They are removed only in the completion callback.
            firstView.getPlanet().setVisibility(View.INVISIBLE);
            secondView.getPlanet().setVisibility(View.INVISIBLE);
            // The flag ensures the achievement is pushed only the first time.
            if (!AccomplishmentsOutbox.getInstance().mCastleAchievement) {
                AccomplishmentsOutbox.getInstance().mCastleAchievement = true;
                GoogleManager.getInstance().pushAccomplishments(this);
            }
            secondView.openCastle(this, firstView, castleLocation, new PlanetNestView.CompletionHandler() {
                @Override
                public void execute(Object... args) {
                    // Planets are checked for null because either may already have been removed
                    // before the callback fires.
                    if (firstView.getPlanet() != null) {
                        firstView.getPlanet().removeFromSuperView();
                    }
                    if (secondView.getPlanet() != null) {
                        secondView.getPlanet().removeFromSuperView();
                    }
                    ColorGameActivity.this.updateStories("<");
                    // The empty-nest search is queued rather than run inline, so it happens after
                    // this callback returns.
                    ColorGameActivity.this.dispatchAfterDelay(0.0, new Runnable() {
                        @Override
                        public void run() {
                            ColorGameActivity.this.findEmptyNests();
                        }
                    });
                }
            });
        }
        if (secondView.specialType(true).equals("Jail") || secondView.specialType(true).equals("Key")) {
            PlanetNestView jailView;
            PlanetNestView keyView;
            // Whichever side holds the Jail opens, and the other side is used as the key.
            if (secondView.specialType(true).equals("Jail")) {
                jailView = secondView;
                keyView = firstView;
            } else {
                keyView = secondView;
                jailView = firstView;
            }
            jailView.openPrison(this, keyView, CommonUtility.relativeLocation(getStoryForTag(")"), viewContainer),
                    new PlanetNestView.CompletionHandler() {
                @Override
                public void execute(Object... args) {
                    if (firstView.getPlanet() != null) {
                        firstView.getPlanet().removeFromSuperView();
                    }
                    if (secondView.getPlanet() != null) {
                        secondView.getPlanet().removeFromSuperView();
                    }
                    ColorGameActivity.this.updateStories(")");
                    // The empty-nest search runs after a 0.2 delay here, instead of 0 as in the
                    // castle case.
                    ColorGameActivity.this.dispatchAfterDelay(0.20000000298023224, new Runnable() {
                        @Override
                        public void run() {
                            ColorGameActivity.this.findEmptyNests();
                        }
                    });
                }
            });
        }
        return false;
    }

    /**
     * Starts a power. Input is disabled first, then one mask frame is built per candidate nest for
     * createMaskView.
     */
    private void usePower(String powerName, int powerType) {
        _usingPowerInProgres = true;
        disableView();
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        List<PlanetNestView> positions = possiblePositions(powerType);
        List maskFrames = new ArrayList<>();
        if (powerType != 16 && powerType != 15) {
            for (PlanetNestView nest : positions) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nest.getLayoutParams());
                // Positions are made relative to mainView so the masks line up with the overlay.
                int[] location = CommonUtility.relativeLocation(nest, mainView);
                params.leftMargin = location[0];
                params.topMargin = location[1];
                maskFrames.add(params);
            }
        } else {
            for (PlanetNestView nest : (List<PlanetNestView>) sort(possibleRocketPositions(powerType))) {
                if (eligibleForRocket(nest, powerType)) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nest.getLayoutParams());
                    int[] location = CommonUtility.relativeLocation(nest, mainView);
                    params.leftMargin = location[0];
                    params.topMargin = location[1];
                    maskFrames.add(params);
                    continue;
                }
                // Ineligible rocket positions add a null placeholder, so mask indexes stay aligned
                // with the sorted positions.
                maskFrames.add(null);
            }
        }
        createMaskView(maskFrames, 1, powerName, 0, null);
    }

    /**
     * powerName must be non-null; an empty string builds the mask without a power name. holes must
     * be either a List or a FrameLayout.LayoutParams, because any other type fails the cast.
     */
    public void createMaskView(Object holes, int direction, String powerName, int maskColor, HashMap options) {
        FrameLayout.LayoutParams __params = new FrameLayout.LayoutParams(topView.getMeasuredWidth(),
                topView.getMeasuredHeight());
        if (powerName.length() > 0) {
            myMask = new MaskView(this, null, __params, powerName);
        } else {
            myMask = new MaskView(this, null, __params, null);
        }
        FrameLayout.LayoutParams __lp = (FrameLayout.LayoutParams) myMask.getLayoutParams();
        Point __origin = CommonUtility.Origin(myMask);
        // map the requested direction onto the mask's direction flags
        if (direction > 2) {
            // A direction of 4 maps to 8, and 3 or anything above 4 maps to 4.
            if (direction == 4) {
                myMask.direction = 8;
            } else {
                myMask.direction = 4;
            }
        } else if (direction == 1) {
            myMask.direction = 2;
        } else {
            // Every other value, including 0, 2 and negatives, maps to 1.
            myMask.direction = 1;
        }
        __lp.leftMargin = __origin.x;
        __lp.topMargin = __origin.y;
        __lp.width = topView.getMeasuredWidth();
        __lp.height = topView.getMeasuredHeight();
        myMask.setLayoutParams(__lp);
        // 0 means "use the default", a near-black mask at alpha 178 of 255 (about 70% opaque).
        // Because of this, a fully transparent mask cannot be requested.
        if (maskColor == 0) {
            maskColor = Color.argb(178, 1, 1, 1);
        }
        myMask.maskColor = maskColor;
        if (holes instanceof List) {
            myMask.setHoles((List) holes);
        } else {
            myMask._holeRect = (FrameLayout.LayoutParams) holes;
        }
        if (options != null && options.containsKey("pointto")) {
            // Targets must match exactly and contain no spaces; unknown names are ignored. The
            // value must be a String, or the cast fails.
            String[] __targets = ((String) options.get("pointto")).split(",");
            List __focusControls = new ArrayList();
            for (String __target : __targets) {
                if (__target.equals("swap")) {
                    __focusControls.add(_lblSwaps);
                } else if (__target.equals("move")) {
                    __focusControls.add(_lblMoves);
                } else if (__target.equals("score")) {
                    __focusControls.add(lblScore);
                } else if (__target.equals("target")) {
                    __focusControls.add(storyView);
                }
            }
            myMask.focusControls = __focusControls;
        }
        topView.addView(myMask);
        // Dynamite masks get no background color and draw their holes instead of adding them.
        if (!powerName.equals("dynamite")) {
            myMask.setBackgroundColor(maskColor);
            myMask.addHoles();
        } else {
            myMask.drawHoles();
        }
        _isSwapping = false;
    }

    /**
     * Code 15 returns the nests in column 0 and code 16 returns the nests in row tileHeight - 1.
     * Any other code returns an empty list.
     */
    List<PlanetNestView> possibleRocketPositions(int powerCode) {
        ArrayList<PlanetNestView> __posViews = new ArrayList<PlanetNestView>();
        if (powerCode == 15) {
            Predicate __predicate = new Predicate() {
                @Override
                public boolean apply(final Object o) {
                    return o instanceof PlanetNestView && ((PlanetNestView) o).col == 0;
                }
            };
            return (List<PlanetNestView>) Utils.filter(allSubViews(viewContainer), __predicate);
        } else if (powerCode == 16) {
            Predicate __predicate = new Predicate() {
                @Override
                public boolean apply(final Object o) {
                    return o instanceof PlanetNestView && ((PlanetNestView) o).row == tileHeight - 1;
                }
            };
            return (List<PlanetNestView>) Utils.filter(allSubViews(viewContainer), __predicate);
        }
        return __posViews;
    }

    /**
     * A null nest or an unknown code is never eligible. For code 16 with a trapped row, the nest
     * is eligible if any nest in the row above is not trapped, or if the nest directly above is
     * Frozen or a Stone at counter 1. For row 0 nothing is above it.
     */
    private boolean eligibleForRocket(final PlanetNestView nest, int powerCode) {
        if (powerCode == 15) {
            if (nest != null && !checkForTrapped(nest.row, powerCode)) {
                return true;
            }
        } else if (powerCode == 16 && nest != null) {
            if (!checkForTrapped(nest.row, powerCode)) {
                return true;
            }
            // nests of the row just above this one
            Predicate __predicate = new Predicate() {
                @Override
                public boolean apply(final Object o) {
                    if (o instanceof PlanetNestView) {
                        PlanetNestView __view = (PlanetNestView) o;
                        if (__view.row == nest.row - 1 && __view.col >= 0
                                && __view.col <= tileWidth - 1) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            for (Object __item : Utils.filter(allSubViews(viewContainer), __predicate)) {
                PlanetNestView __above = (PlanetNestView) __item;
                if (!isTrappedType(__above)) {
                    return true;
                }
                if (nest.col == __above.col && __above.specialType(true).equals("Stone") && __above._stoneCounter == 1) {
                    return true;
                }
                if (nest.col == __above.col && __above.specialType(true).equals("Frozen")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * round is unboxed, so a null value throws.
     */
    public void doApplyPowerRocket(Integer round, boolean shouldShow) {
        doApplyNewPower(round, shouldShow);
    }

    /**
     * true spends a rocket and breaks a column with type 5; false spends a shark and breaks a row
     * with type 6. The power is deducted before any animation starts.
     */
    public void doApplyNewPower(int round, boolean shouldShow) {
        List<PlanetNestView> __powerItems = null;
        int __breakType;
        // Clearing the swipe origin stops a half-finished swipe from acting after the power.
        swipeFromRow = -1;
        swipeFromColumn = -1;
        cancelPurchase(null);
        disableView();
        if (shouldShow) {
            DBHelper.usePower("rocket", 1);
            __powerItems = getButtonColView(round, null);
            __breakType = 5;
        } else {
            DBHelper.usePower("shark", 1);
            __powerItems = getButtonRowView(round, null);
            __breakType = 6;
        }
        // A zero delay still defers the panel refresh until after this call returns; errors from
        // it are swallowed.
        mainView.postDelayed(new Runnable() {
            public void run() {
                try {
                	displayPowers();
				} catch (Exception e) {
				}                
            }
        }, 0);
        // The animation counter is raised before the break begins.
        incrementAnimationInAction();
        breakTheChips(0, __powerItems, __breakType, null, null);
    }

    private void accountForPowerUSe(Integer powerCode) {
        String  __powerName = PowerHelper.powerCodeName(powerCode);
        DBHelper.usePower(__powerName, 1);
        this._conversionStarted = false;
        mainView.postDelayed(new Runnable() {
            public void run() {
                try {
                	displayPowers();
				} catch (Exception e) {
				}                
            }
        }, 1000);


    }

    /**
     * Re-entry is ignored while a conversion is running, and nothing happens unless a power is
     * being used. The power button is found by a tag equal to powerCode.
     */
    public void selectedSpaceBender(final View nestView, String powerCode) {
        if (_conversionStarted) {
            return;
        }

        Integer __powerCode = CommonUtility.powerCode(powerCode);
        if (this._usingPowerInProgres) {
            _conversionStarted = true;
            cancelPurchase(null);
            disableView();
            final View __sourceView = viewPowers.findViewWithTag(powerCode);
            if (__sourceView != null) {
                PowerAnimation(nestView, __sourceView, __powerCode);
            }
        }
    }

    /**
     * A null sender only removes the teaching mask. A real sender also clears the popup and
     * power-in-use flags and re-enables the view.
     */
    public void cancelPurchase(View sender) {
        if (sender != null) {
            _windowPopped = false;
            _usingPowerInProgres = false;
            enableView();
        }
        removeTeachingView();
    }

    private void hidePanels(boolean hidePanel) {
        if (hidePanel) {
            viewPowers.setVisibility(View.INVISIBLE);
            viewMeter.setVisibility(View.INVISIBLE);
        } else {
            viewPowers.setVisibility(View.VISIBLE);
            viewMeter.setVisibility(View.VISIBLE);
        }
    }

    private void removeTeachingView() {
        if (myMask != null) {
            topView.removeView(myMask);
            myMask = null;
        }
    }

    /**
     * Only code 6 produces a view, a one-shot sprite tagged "dynamite".
     */
    private View giveMePower(int powerCode) {
        if (powerCode != 6) {
            return null;
        }
        List __sprites = CommonUtility.getSprites(this, "dynamitetipsprite_01", 2, 5, 0, 9);
        Bitmap __firstFrame = (Bitmap) __sprites.get(0);
        int[] __frame = new int[]{0, 0, __firstFrame.getWidth(), __firstFrame.getHeight()};
        ImageView __power = CommonUtility.createImageView(this, __frame, 0);
        __power.setAdjustViewBounds(true);
        __power.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AnimationDrawable __sprite = CommonUtility.getSpriteDrawble(this, __sprites, 500);
        __sprite.setOneShot(true);
        __sprite.setVisible(true, true);
        __power.setImageDrawable(__sprite);
        __power.setTag("dynamite");
        return __power;
    }

    /**
     * sourceView is the nest being targeted and powerView is the power button in the panel. The
     * image starts at the button and is translated by the difference. For example, a button at
     * (100, 900) and a nest at (300, 400) give a translation of (200, -500).
     */
    private void PowerAnimation(final View sourceView, final View powerView, final int powerCode) {
        // This cast is only valid for code 6; any other code gets null from giveMePower and fails
        // on the next line.
        final ImageView __power = (ImageView) giveMePower(powerCode);
        int[] __powerLoc = CommonUtility.relativeLocation(powerView, mainView);
        FrameLayout.LayoutParams __pp = (FrameLayout.LayoutParams) __power.getLayoutParams();
        __pp.leftMargin = __powerLoc[0];  
        __pp.topMargin = __powerLoc[1];

        int[] _sourceLoc = CommonUtility.relativeLocation(sourceView, mainView);
        int _moveToX = _sourceLoc[0] - __powerLoc[0];
        int _moveToY = _sourceLoc[1] - __powerLoc[1];
        mainView.addView(__power);
        ObjectAnimator _translateXAnimation = 
        		ObjectAnimator.ofPropertyValuesHolder(__power,
        				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, _moveToY), 
        				PropertyValuesHolder.ofFloat(View.TRANSLATION_X, _moveToX));
        
        AnimatorSet s = new AnimatorSet();
        
        s.play(_translateXAnimation);
        s.setInterpolator(new AccelerateInterpolator());
        s.setDuration(2000);
        s.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				convertAfterEffect(sourceView, __power, powerCode);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
        	
        });
        
        s.start();
        

    }

    /**
     * Only power code 6 has an after effect. The flag makes sure the blast runs exactly once,
     * whether the sprite callback or the 1100 ms timer fires first; both paths stop the sprite and
     * remove the image before blasting.
     */
    private void convertAfterEffect(final View nestView, final View vPower, final int _darkPowerCode) {
        if (_darkPowerCode == 6) {
            final boolean[] flag = new boolean[]{false};
            // giveMePower tagged this image "dynamite", and findViewWithTag also matches the view
            // itself, so this returns vPower.
            final ImageView ssu_main = (ImageView) vPower.findViewWithTag("dynamite");
            final AnimationDrawable sprite   = (AnimationDrawable) ssu_main.getDrawable();
            sprite.setCallback(new AnimationDrawableCallback(sprite, ssu_main) {
				
				@Override
				public void onAnimationCompleted() {
	                if (!flag[0]) {
	                    flag[0] = true;
	                    sprite.stop();
	                    mainView.removeView(ssu_main);
	                    blastTheChips(nestView, vPower, _darkPowerCode);
	                }
				}
				
				@Override
				public void onAnimationAdvanced(int index, int total) {
				}
			});
            
            sprite.start();

            // fallback in case the sprite never reports completion
            final Handler __handler = new Handler();
            __handler.postDelayed(new Runnable() {
                public void run() {
                    __handler.removeCallbacksAndMessages(null);
                    if (!flag[0]) {
                        flag[0] = true;
                        sprite.stop();
                        mainView.removeView(ssu_main);
                        blastTheChips(nestView, vPower, _darkPowerCode);
                    }
                }
            }, 1100);
        }
    }

    private void blastTheChips(final View nestView, final View vPower, final int pPowerCode) {
        final PlanetNestView __nestView = (PlanetNestView) nestView;

        List __sprites = CommonUtility.getSprites(this, "dynamiteexplosionsprite", 2, 5, 0, 9);
        final AnimationDrawable __dynamite = CommonUtility.getSpriteDrawble(this, __sprites, 400);
        __dynamite.setOneShot(true);
        __dynamite.setVisible(true, true);
        int[] __nestloc = CommonUtility.relativeLocation(nestView, mainView);
        Bitmap __firstFrame = (Bitmap) __sprites.get(0);
        int h = __firstFrame.getHeight();
        int w = __firstFrame.getWidth();
        int[] __frame = new int[]{__nestloc[0], __nestloc[1], w, h};

        final ImageView x = CommonUtility.createImageView(this, __frame, 0);
        x.setAdjustViewBounds(true);
        x.setScaleType(ImageView.ScaleType.FIT_CENTER);
        x.setImageDrawable(__dynamite);
        mainView.addView(x);

        // Same once-only guard as in convertAfterEffect, here with a 400 ms fallback before the
        // nest is destroyed.
        final boolean[] flag = new boolean[]{false};
		AnimationDrawableCallback mx = new AnimationDrawableCallback( __dynamite, x) {
			
			@Override
			public void onAnimationCompleted() {
                if (!flag[0]) {
                    flag[0] = true;
                    mainView.removeView(x);
                    destoyNest(__nestView, pPowerCode);
                }
			}
			
			@Override
			public void onAnimationAdvanced(int index, int total) {
			}
		};
		__dynamite.setCallback(mx);
        __dynamite.start();

        final Handler __handler = new Handler();
        // fallback in case the explosion never reports completion
        __handler.postDelayed(new Runnable() {
            public void run() {
                __handler.removeCallbacksAndMessages(null);
                if (!flag[0]) {
                    flag[0] = true;
                    mainView.removeView(x);
                    destoyNest(__nestView, pPowerCode);
                }
            }
        }, 400);
    }

    private void destoyNest(final PlanetNestView pNestView, int powerCode) {
        Planet __planet = pNestView.getPlanet();
        MyApplication.getInstance().getSoundManager().playSound(R.raw.dynamite);
        // Only nests that are not EasyNet or Stone get a flying image. Plain nests use a snapshot
        // of their planet, sized blockHeight square.
        if (!pNestView.specialType(true).equals("EasyNet")
                && !pNestView.specialType(true).equals("Stone")) {
            Bitmap __bitmap = null;
            int itemw = blockHeight;
            if (!pNestView.isSpecial(true)) {
                __bitmap = CommonUtility.getMySnap(__planet);
            } else {
                if (pNestView.specialType(true).equals("Frozen")) {
                    itemw = blockWidth;
                    __bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frozencell_01);
                } else if (pNestView.specialType(true).equals("Stone")) {
                    itemw = blockWidth;
                    __bitmap = getMySnapWithNest(pNestView);
                }
            }

            int[] __viewLoc = CommonUtility.relativeLocation(pNestView, mainView);
            FrameLayout.LayoutParams __lp = new FrameLayout.LayoutParams(pNestView.getLayoutParams());
            __lp.leftMargin = __viewLoc[0];
            __lp.topMargin = __viewLoc[1];
            __lp.gravity = Gravity.NO_GRAVITY;

            final ImageView itemImage = CommonUtility.createImageView(this, __bitmap, new int[]{itemw, itemw});
            itemImage.setLayoutParams(__lp);
            if (pNestView.specialType(true).equals("Stone") || pNestView.specialType(true).equals("Frozen")) {
                itemImage.setTag(pNestView.specialType(true));
            }

            mainView.addView(itemImage);

            // explodeView runs on the next main loop turn, and the image is taken out of mainView
            // right after that call.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    explodeView(itemImage);
                    mainView.removeView(itemImage);
                }
            });
        }

        // At most one of the branches below acts on a nest, and plain nests are checked first.
        // Each branch sets this flag so the later specialType checks are skipped.
        boolean _alreadyRemoved = false;
        if (!pNestView.isSpecial(true)) {
            __planet.removeFromSuperView();
            __planet = null;
            _alreadyRemoved = true;
        }
        if (!_alreadyRemoved && pNestView.specialType(true).equals("Frozen")) {
            pNestView.breakSpecial("4");
            updateStories("4");
            _alreadyRemoved = true;

        }
        if (!_alreadyRemoved && pNestView.specialType(true).equals("EasyNet")) {
            // story views are tagged with the character code of their goal
            char fk = "E".charAt(0);
            // The tag is the decimal character code of 'E' as a string, so this looks up the view
            // tagged "69". If no story view has that tag, the net is not broken and no story is
            // updated, yet the nest still counts as handled.
            View maskView = storyView.findViewWithTag(String.valueOf((int) fk));
            if (maskView != null) {
                int[] ddLoc  = CommonUtility.relativeCenter(maskView, getTopView());
                pNestView.breakEasyNet(1, new Point(ddLoc[0], ddLoc[1]));
                updateStories("E");
            }
            _alreadyRemoved = true;

        }
        if (!_alreadyRemoved && pNestView.specialType(true).equals("Cannon")) {
            updateStories("/");
            if (!AccomplishmentsOutbox.getInstance().mCannonAchievement) {
                AccomplishmentsOutbox.getInstance().mCannonAchievement = true;
                GoogleManager.getInstance().pushAccomplishments(this);
            }
            _alreadyRemoved = true;
        }
        if (!_alreadyRemoved && pNestView.specialType(true).equals("?")) {
            _alreadyRemoved = true;
        }
        // A stone loses its planet and updates its story only when its counter is at 1. breakStone
        // runs on every hit.
        if (!_alreadyRemoved && pNestView.specialType(true).equals("Stone")) {
            if (pNestView._stoneCounter == 1) {
                updateStories("S");
                __planet.removeFromSuperView();
                __planet = null;
            }
            pNestView.breakStone(0);
            _alreadyRemoved = true;

        }
        // Any planet that survived the blast is shown at full opacity.
        if (__planet != null) {
            __planet.setAlpha(1.0f);
        }
        dispatchAfterDelay(0, new Runnable() {
            public void run() {
                findEmptyNests();
            }
        });
        // This deducts one unit of the named power and clears _conversionStarted, which lets
        // another space bender selection through.
        accountForPowerUSe(powerCode);
        _windowPopped = false;
    }

	public static boolean canCancelAnimation() {
		return true;
	}

	void startEmissionAt(int[] bucket) {
	}

	private boolean frozenForHint(List arr) {
		return false;
	}

	/**
	 * Fires a rocket (upward, at the last sorted bet's column) or a rhino (rightward, along the
	 * first sorted bet's row) across the board. Each bet holding a planet gets a snapshot view in
	 * mainView, and the snapshots are hit one by one as the sprite passes over them.
	 */
	private void xplosionByRocket(final List betList, final boolean doRocket) {
		boolean rightSide = false;
		final List bets = sort(betList);
		if (doRocket) {
			MyApplication.getInstance().getSoundManager().playSound(R.raw.use_rocket);
		} else {
			MyApplication.getInstance().getSoundManager().playSound(R.raw.use_rhino);
		}
		final List dummyArray = new ArrayList();
		for (Iterator iter = bets.iterator(); iter.hasNext();) {
			PlanetNestView view = (PlanetNestView) iter.next();
			if (view.getPlanet() != null) {
				Planet pcell = view.getPlanet();
				// Snapshots default to button size. Frozen, Stone and EasyNet cells use block size
				// instead.
				int pausedOffset = buttonWidth;
				Bitmap snap;
				// Plain and ring cells lose their planet view here, so only the snapshot shows
				// during the flight. The other special types keep their planet in place.
				if (!view.isSpecial(true)) {
					snap = CommonUtility.getMySnap(pcell);
					pcell.removeFromSuperView();
				} else if (view.specialType(true).endsWith("ring")) {
					snap = CommonUtility.getMySnap(pcell);
					pcell.removeFromSuperView();
				} else if (view.specialType(true).equals("Beer")) {
					snap = null;
				} else if (view.specialType(true).equals("Frozen")) {
					snap = BitmapFactory.decodeResource(getResources(), R.drawable.frozencell_01);
					pausedOffset = blockWidth;
				} else if (view.specialType(true).equals("Stone")) {
					snap = getMySnapWithNest(view);
					pausedOffset = blockWidth;
				} else if (view.specialType(true).equals("EasyNet")) {
					snap = CommonUtility.getMySnap(pcell);
					pausedOffset = blockWidth;
				} else {
					snap = null;
				}
				Point point = CommonUtility.Origin(view);
				final Point origin = CommonUtility.relativeOriginLocation(point, viewContainer);
				ImageView iv = CommonUtility.createImageView(this, snap, new int[] { pausedOffset, pausedOffset });
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
				lp.leftMargin = origin.x;
				lp.topMargin = origin.y;
				mainView.addView(iv);
				dummyArray.add(iv);
				// The cell tag must be an Integer, or this cast throws.
				int tagInt = Integer.valueOf((Integer) view.getTag());
				// For example, cell tag 12 becomes 60012. actionOnCollision subtracts the offset
				// again to find cell 12.
				iv.setTag(Integer.valueOf(rocketBlockTag + tagInt));
			}

		}

		final FrameLayout rocketView = new FrameLayout(this, null);

		PlanetNestView planet;
		// The rhino starts at column 0 of the first bet's row. The rocket starts at row tileHeight
		// - 1 of the last bet's column.
		if (!doRocket) {
			planet = getPlanet(((PlanetNestView) bets.get(0)).row, 0);
			rightSide = true;
		}

		else {
			PlanetNestView cell = (PlanetNestView) bets.get(bets.size() - 1);
			planet = getPlanet(tileHeight - 1, cell.col);
		}

		// This must run before addRocketGlow. A new FrameLayout has no layout params until
		// addRoketAnimation sets them, and the glow reads their width.
		final AnimationDrawable keyAnim = addRoketAnimation(planet, rocketView, doRocket);
		addRocketGlow(rocketView, doRocket);

		mainView.addView(rocketView);

		Point origin = CommonUtility.Origin(rocketView);
		final Point position = new Point(origin.x, origin.y);
		rocketView.setTag(999999999);

		ImageView imageView = (ImageView) rocketView.findViewWithTag("keyanimLayer");
		imageView.setImageDrawable(keyAnim);
		rocketView.setClipChildren(true);
		mainView.bringChildToFront(rocketView);

		// Only one axis moves; the other animator targets a translation of 0. For example, at
		// position.y = 800, endY is -780. At position.x = 100 on a 1080 screen, endX is 980.
		float endX = 0, endY = 0;
		if (rightSide) {
			endX = Constants.SCREENWIDTH - position.x;
		} else {
			endY = 20 - position.y;
		}
		ImageView rocketCloudIV = (ImageView) mainView.findViewWithTag("rocketcloud");
		// The rhino sparkle cloud is only shown until the flight starts.
		mainView.removeView(rocketCloudIV);
		ObjectAnimator moveX = ObjectAnimator.ofFloat(rocketView, View.TRANSLATION_X, endX);
		ObjectAnimator moveY = ObjectAnimator.ofFloat(rocketView, View.TRANSLATION_Y, endY);
		if (rightSide) {
			moveX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// position takes the animated translation, not an absolute coordinate.
					Float value = (Float) animation.getAnimatedValue();
					position.x = value.intValue();
					List arr = checkCollision(rocketView, dummyArray, doRocket);
					// Removing hit snapshots means each one is acted on at most once per flight.
					dummyArray.removeAll(arr);
					mainView.bringChildToFront(rocketView);
				}
			});
		} else {
			moveY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float value = (Float) animation.getAnimatedValue();
					position.y = value.intValue();
					List arr = checkCollision(rocketView, dummyArray, doRocket);
					dummyArray.removeAll(arr);
					mainView.bringChildToFront(rocketView);
				}
			});
		}
		AnimatorSet set = new AnimatorSet();
		// Both axes share one set, so the 1000 ms accelerating timing applies to both.
		set.play(moveY).with(moveX);
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(1000);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				keyAnim.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			// AnimatorSet also calls onAnimationEnd after a cancel, so cleanup runs either way.
			@Override
			public void onAnimationEnd(Animator animation) {
				keyAnim.stop();
				finishRocketAnimation(rocketView);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		set.start();
	}

	/**
	 * Runs once per flight. It removes the glow and the rocket holder with its children.
	 */
	private void finishRocketAnimation(FrameLayout rocketView) {
		ImageView rocketCloudIV = (ImageView) mainView.findViewWithTag("rocketglow");
		mainView.removeView(rocketCloudIV);
		rocketView.removeAllViews();
		mainView.removeView(rocketView);

		decrementAnimationSmooth(null);
	}

	private void actionOnAsynch(List<View> views, boolean isRocket) {
		for (View viewToRemove : views) {
			actionOnCollision(viewToRemove, isRocket);
		}
	}

	/**
	 * Acts on each overlapping view at once. The returned list lets the caller drop those views
	 * from later checks.
	 */
	private List checkCollision(View rocket, List<View> otherviews, boolean isRocket) {
		List collision = new ArrayList();
		for (View currentView : otherviews) {
			if (CommonUtility.isCollisionDetected(rocket, currentView)) {
				collision.add(currentView);
				actionOnCollision(currentView, isRocket);
			}
		}
		return collision;
	}

	/**
	 * Diamond tags have the form "<text>_<n>", and n must parse as an int. With alignment tag 5
	 * and n = 12, the overlay looked up is "ringxplosion05_12". The explosion only starts if that
	 * overlay exists.
	 */
	private List checkCollisionDiamond(final ImageView rocket, View diamond, PlanetNestView alignment, boolean rightSide2, CompletionHandler completionHandler) {
		List collision = new ArrayList();
		if (CommonUtility.isCollisionDetected(rocket, diamond)) {
			collision.add(diamond);

			int tagInt = Integer.parseInt(TextUtils.split((String) diamond.getTag(), "_")[1]);
			PlanetNestView ring = (PlanetNestView) viewContainer.findViewWithTag(tagInt);

			String findTag = String.format("ringxplosion%02d_%02d", alignment.getTag(), tagInt);
			ImageView xplosionRing = (ImageView) mainView.findViewWithTag(findTag);
			if (xplosionRing != null) {
				xplosionRing.setVisibility(View.VISIBLE);
				RingUtility.planetStartExploding(this, ring, alignment, rightSide2, rocket, completionHandler);
			}
		}
		return collision;
	}

	/**
	 * Every hit view needs a matching "ringxplosion" overlay in mainView, because its visibility
	 * is set without a check.
	 */
	private List checkCollisionDiamonAlign(ImageView rocket, List<View> otherviews, PlanetNestView diamond) {
		List collision = new ArrayList();
		for (View currentView : otherviews) {
			if (CommonUtility.isCollisionDetected(rocket, currentView)) {
				collision.add(currentView);

				int tagInt = Integer.parseInt(TextUtils.split((String) currentView.getTag(), "_")[1]);
				PlanetNestView ring = (PlanetNestView) viewContainer.findViewWithTag(tagInt);

				String findTag = String.format("ringxplosion%02d_%02d", diamond.getTag(), tagInt);
				ImageView xplosionRing = (ImageView) mainView.findViewWithTag(findTag);
				xplosionRing.setVisibility(View.VISIBLE);

				// Special cells are handled by type and their overlay is removed. Any other cell
				// is set off with planetDiamondFire.
				if (ring.specialType(true).equals("Frozen")) {
					ArrayList frozen = new ArrayList(Arrays.asList(ring));
					CommonUtility.removeFromSuperView(currentView);
					crushIce(frozen);
					CommonUtility.removeFromSuperView(xplosionRing);

				} else if (ring.specialType(true).equals("Stone")) {
					breakStones(new ArrayList(Arrays.asList(ring)), true);
					CommonUtility.removeFromSuperView(xplosionRing);
				} else if (ring.specialType(true).equals("Cannon")) {
					ring.destroyBomb();
					updateStories("/");
					CommonUtility.removeFromSuperView(xplosionRing);
				} else if (ring.specialType(true).equals("EasyNet")) {
					shredEasyNet(new ArrayList(Arrays.asList(ring)), 1);
					CommonUtility.removeFromSuperView(xplosionRing);
				} else
					RingUtility.planetDiamondFire(this, ring, diamond, false, rocket, null);
			}
		}
		return collision;
	}

	/**
	 * Ring tags have four "_" parts, and the last one is 0 or 1. The partner half has the other
	 * value. For example, tag "r_3_4_0" on planet 7 looks up "rubyplanetlayer07_3_4_01". Both
	 * halves are added to the result.
	 */
	private List checkCollisionRing(ImageView view, List<View> ring2, PlanetNestView planet, double delay) {
		List collision = new ArrayList();
		for (View ring2view : ring2) {
			if (CommonUtility.isCollisionDetected(view, ring2view)) {
				collision.add(ring2view);
				String[] arr = TextUtils.split((String) ring2view.getTag(), "_");
				int connectToTag = Integer.parseInt(arr[3]) == 0 ? 1 : 0;
				String findTag = String.format("rubyplanetlayer%02d_%s_%s_%02d", planet.getTag(), arr[1], arr[2], connectToTag);
				ImageView destroyView = (ImageView) mainView.findViewWithTag(findTag);
				collision.add(destroyView);
				splitPlanetAnimation(new ImageView[] { (ImageView) ring2view, destroyView }, planet, delay, ring2.size());
			}
		}
		return collision;
	}

	private void keepPanelsHidden() {
	}

	private int getButCode() {
		return 1;
	}

	/**
	 * The view must carry the Integer tag set in xplosionByRocket, so subtracting the offset gives
	 * the cell tag.
	 */
	private void actionOnCollision(View viewToRemove, boolean ofRocket) {
		int col = ((Integer) viewToRemove.getTag()) - rocketBlockTag;
		PlanetNestView ring = (PlanetNestView) viewContainer.findViewWithTag(col);
		if (ring.specialType(true).equals("Frozen")) {
			crushIce(new ArrayList(Arrays.asList(ring)));
		} else if (ring.specialType(true).equals("Stone")) {
			breakStones(new ArrayList(Arrays.asList(ring)), true);
		} else if (ring.specialType(true).equals("Cannon")) {
			ring.destroyBomb();
			updateStories("/");
		} else if (ring.specialType(true).equals("EasyNet")) {
			shredEasyNet(new ArrayList(Arrays.asList(ring)), 1);
		}
		if (viewToRemove != null) {
			// Posted to the main looper, so the view is exploded and removed after the current
			// animation update returns.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					explodeView(viewToRemove);
					mainView.removeView(viewToRemove);
				}
			});
		}
	}

	/**
	 * The glow is sized as board height by holder width. The rocket glow sits one board height
	 * above the holder. The rhino glow is shifted right by a quarter of the holder width, for
	 * example 30 for a width of 120.
	 */
	private void addRocketGlow(View rocketView, boolean doRocket) {
		List sprites;
		if (doRocket) {
			sprites = CommonUtility.getSprites(this, "rocket_glow_01", 1, 6, 0, 5);
		} else {
			sprites = CommonUtility.getSprites(this, "rhino_glow_01", 6, 1, 0, 5);
		}
		FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();

		// The glow loops for the whole flight. The flight sprite at 391 plays once and is started
		// with the animator set.
		AnimationDrawable keyAnim = CommonUtility.getSpriteDrawble(this, sprites, 1000);
		keyAnim.setOneShot(false);
		keyAnim.setVisible(true, true);

		FrameLayout.LayoutParams planetParams = (FrameLayout.LayoutParams) rocketView.getLayoutParams();
		ImageView keyAnimLayer = CommonUtility.createImageView(this, new int[] { 0, 0, 1, 1 }, 0);
		keyAnimLayer.setTag("rocketglow");
		keyAnimLayer.setAdjustViewBounds(true);
		keyAnimLayer.setScaleType(ImageView.ScaleType.FIT_XY);
		keyAnimLayer.setImageDrawable(keyAnim);
		keyAnim.start();
		int rowSpan = parentParams.height;
		int colSpan = planetParams.width;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) keyAnimLayer.getLayoutParams();
		Point origin = CommonUtility.Origin(rocketView);
		if (!doRocket) {
			Point topLeft = new Point(origin.x, origin.y);
			Point newOrigin = new Point(topLeft.x + colSpan / 4, topLeft.y);
			params.leftMargin = newOrigin.x;
			params.topMargin = newOrigin.y;

			params.height = rowSpan;
			params.width = colSpan;
		} else {
			Point topLeft = new Point(origin.x, origin.y);
			Point newOrigin = new Point(topLeft.x, topLeft.y - rowSpan);
			params.leftMargin = newOrigin.x;
			params.topMargin = newOrigin.y;

			params.height = rowSpan;
			params.width = colSpan;
		}
		keyAnimLayer.setLayoutParams(params);
		mainView.addView(keyAnimLayer);
	}

	private AnimationDrawable addRoketAnimation(View planetView, final FrameLayout rocketHolder, boolean doRocket) {
		int imageAnimationDuration = 1000;
		Point convertedOrigin = CommonUtility.Origin(planetView);

		convertedOrigin = CommonUtility.relativeOriginLocation(convertedOrigin, viewContainer);

		List sprites;
		if (doRocket) {
			sprites = CommonUtility.getSprites(this, "rocketsprite_01", 1, 5, 0, 4);
		} else {
			sprites = CommonUtility.getSprites(this, "rhinosprite_01", 3, 3, 0, 8);
		}
		Bitmap img = (Bitmap) sprites.get(0);

		AnimationDrawable keyAnim = CommonUtility.getSpriteDrawble(this, sprites, imageAnimationDuration);
		keyAnim.setOneShot(true);
		keyAnim.setVisible(true, true);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) planetView.getLayoutParams();
		// The planet's own params are replaced. The holder is always button-sized.
		lp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
		rocketHolder.setLayoutParams(lp);

		ImageView keyAnimLayer = CommonUtility.createImageView(this, new int[] { 0, 0, 1, 1 }, 0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) keyAnimLayer.getLayoutParams();
		params.height = img.getHeight();
		params.width = img.getWidth();
		params.gravity = Gravity.CENTER;
		keyAnimLayer.setLayoutParams(params);
		if (!doRocket) {
			// The rhino starts 50 px left of the container edge. The rocket starts one sprite
			// height below its cell.
			lp.leftMargin = -50;
			lp.topMargin = convertedOrigin.y;
		} else {
			lp.leftMargin = convertedOrigin.x;
			lp.topMargin = convertedOrigin.y + img.getHeight();
		}
		keyAnimLayer.setTag("keyanimLayer");
		rocketHolder.addView(keyAnimLayer);
		addRocketCloud(doRocket, rocketHolder);
		return keyAnim;
	}

	/**
	 * Only the rhino gets a cloud. xplosionByRocket removes it again by its "rocketcloud" tag.
	 */
	private void addRocketCloud(boolean doRocket, View alignmentView) {
		if (doRocket) {
			return;
		}
		List sprites = null;
		if (!doRocket) {
			sprites = CommonUtility.getSprites(this, "rhino_sparklesprite_01", 2, 3, 0, 5);
		}

		Bitmap img = (Bitmap) sprites.get(0);

		ImageView cloudImageView = CommonUtility.createImageView(this, new int[] { 0, 0, img.getWidth(), img.getHeight() }, 0);
		cloudImageView.setTag("rocketcloud");
		mainView.addView(cloudImageView);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cloudImageView.getLayoutParams();

		Point origin = CommonUtility.Origin(alignmentView);
		params.leftMargin = origin.x;
		params.topMargin = origin.y;
	}

	private Bitmap getMySnapWithNest(View view) {
		if (view instanceof PlanetNestView) {
			PlanetNestView nest = (PlanetNestView) view;
			nest.getPlanet();
			return CommonUtility.getMySnap((PlanetNestView) view);
		}
		return CommonUtility.getMySnap(view);
	}

	/**
	 * Matches by substring on the tag text, with Integer tags read as decimal. For example, name
	 * "12" matches tags 112 and "x_12". Views with no tag, or a tag of another type, never match.
	 */
	public List findLayers(final String name, ViewGroup planetView) {
		Predicate predicate = new Predicate<View>() {
			@Override
			public boolean apply(View view) {
				Object tagObj = view.getTag();
				if (tagObj != null) {
					String tagStr = null;
					if (tagObj instanceof Integer) {
						tagStr = ((Integer) tagObj).toString();
					} else if (tagObj instanceof String) {
						tagStr = (String) tagObj;
					}

					if (tagStr != null && tagStr.contains(name))
						return true;
				}
				return false;
			}
		};
		List allSubViews = CommonUtility.allSubViews(planetView);
		return Utils.filter(allSubViews, predicate);
	}

	private void cancelInvalidAnim() {

	}

	private void showHint1() {
	}

	public void stopAds() {
	}

	private void displayTime() {
	}

	private boolean showInviteLeadersAlternate(int inLevel) {
		return false;
	}

	private void clearMessage() {

	}

	public class MyTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Every touch clears _initializing. The touch is consumed unless a swap is running, in
			// which case the view's own handling runs.
			_initializing = false;
			return !_isSwapping;
		}
	}

	public void rewardPower() {
	}

	public void rewardUndo() {
	}

	}
