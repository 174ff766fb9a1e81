package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.MyPowers;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener{

	private FrameLayout viewContainer;
	private FrameLayout viewGrid;
	private FrameLayout viewGridOuter;
	private FrameLayout viewMeter;
	private FrameLayout mainView;
	private CountAnimationTextView lblScore;
	private TextView _lblMoves;
	private TextView _lblSwaps;

	private FrameLayout viewPower1;
	private FrameLayout viewPower2;
	private FrameLayout viewPower3;
	
	/**
	 * Boxed: these must be assigned before any += below, which unboxes them.
	 */
	private Integer _swapCount;
	private Integer _targetMove;
	
	private int _totalScore;
	private int myLevel;
	private int _myEpisode;
	public boolean _gameCompleted;
	private boolean _initializing;
	private int totalUsedMoves;
	private boolean _promptedMove;
	private boolean _promptedSwap;
	private boolean _bonusInAction;
	private boolean _finishingStarted;
	private int _addedMove;
	private boolean cancelledPressed=false;
	public boolean closingStarted=false;
	private FrameLayout topView;
	private boolean levelInfoDisplayed;
	private HashMap<String,Object> randomRewards = new HashMap<String, Object>();
	private boolean _awardingGoiingOn=false;

	HashMap _myTargetDictionary;
	HashMap _targetStatusDictionary;
	Handler handler;

	private int _moved0Times=0;
	private int _swapped0Times=0;
	boolean _targetAchieved=false;
	private int NOTARGET_LEVEL=0;
	public boolean _dbmoveFlg=false;
	private boolean _lastBonus=false;

	private HashMap _deductPower=new HashMap<String,Boolean>();
	private int _autoAligment=0;
	private boolean _noRedistribute;
	private int _moveScore=0;
	private int _swipeFromColumn=0;
	private boolean _isSwapping=false;
	private boolean _targetCompleted=false;

	public interface CompletionHandler { void execute(Object... result); }
	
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
		
		case 2:
			dispatchAfterDelay(0.1, new Runnable() {
				
				@Override
				public void run() {
					displayEndMessage(false);

				}
			});
			
			break;
		
		case 3:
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
			if (((Planet)v.getPlanet())!= null && !v.myType.equals("0")) {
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
	
}
