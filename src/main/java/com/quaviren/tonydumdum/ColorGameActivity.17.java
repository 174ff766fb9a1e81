package com.quaviren.tonydumdum;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

	public int buttonWidth;
	private int buttonHeight;
	private FrameLayout viewGrid;
	private FrameLayout viewContainer;
	private FrameLayout viewMeter;
	private FrameLayout topView;
    private ArrayList<String[]> displayArray, typesArray;
	private Map<String, Object> _levelDictionary;
	private boolean _randomRowsStep, _allRingsStep;
	int sX, sY, sR, sC;
	private int myLevel, blockWidth, blockHeight;
	private Integer _swapCount;
	private Integer _targetMove;
	private TextView _lblMoves;
	private TextView _lblSwaps;
	public boolean _gameCompleted;
	Handler handler;
	private int[] dumdumMessages = {R.raw.beautiful,
									R.raw.nice,
									R.raw.juggernaut,
									R.raw.superm };
	private String[] dumdumTextMessages = {"Beautiful", "Nice", "Juggernaut", "Super" };
	private int tileWidth, tileHeight;
	private boolean _bonusInAction;
	String _solutionColumn;
	boolean patch9 = false;
	private int NOTARGET_LEVEL = 0;
	public boolean _dbmoveFlg = false;
	private boolean _lastBonus = false;
	private int allowance = 4;
	private int _autoAligment = 0;
	private int _moveScore = 0;
	private boolean _targetCompleted = false;
	private int _animationInAction = 0;
	HashMap<Integer, List<PlanetNestView>> _bonusesDictionary = null;
	private int _swapsCountdown = 0;
	private int _movesCountdown = 0;
	private int _totalScore;
	
	public interface CompletionHandler {
		void execute(Object... args);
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
	int xC = (int) lp.width / 2;
	int yC = (int) lp.height / 2;

	// fall back to the screen center when the top view has no fixed size
	if (xC == 0) {
		xC = (int) Constants.SCREENWIDTH / 2;
		yC = (int) Constants.SCREENHEIGHT / 2;
	}

	// The offset moves the performer from the top view's center to the center of the target view.
	int dx = (int) controlCenter[0] - xC;
	int dy = (int) controlCenter[1] - yC;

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
	    	PlanetNestView czt = (PlanetNestView) source.get(i);
		    final int cellrow = czt.row;
		    final int cellcol = czt.col;
	    	final ArrayList<View> result = Utils.filter(allSubViews(viewContainer), new Predicate<View>() {
		        public boolean apply(View arg0) {
		        	if (arg0 instanceof PlanetNestView) {
						PlanetNestView ch = (PlanetNestView) arg0;
						List yes = Arrays.asList(cellcol - 1, cellcol, cellcol + 1);
						List rows = Arrays.asList(cellrow - 1, cellrow , cellrow + 1);
						
						return (rows.contains(ch.row) && yes.contains(ch.col)) && ch.myType.equals("1");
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
	    	PlanetNestView czt = (PlanetNestView) source.get(i);
		    final int cellrow = czt.row;
		    final int cellcol = czt.col;
    	final ArrayList<View> result2 = Utils.filter(allSubViews(viewContainer), new Predicate<View>() {
	        public boolean apply(View arg0) {
	        	if (arg0 instanceof PlanetNestView) {
					PlanetNestView ch = (PlanetNestView) arg0;
					List yes = Arrays.asList(cellcol - 1, cellcol + 1);
					return (ch.row ==cellrow && yes.contains(ch.col)) && ch.myType.equals("1");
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
					PlanetNestView vr = (PlanetNestView) v;
					return vr.specialType(true).endsWith("ring");
				}else{
					return false;					
				}
            }
    	};  
    	int col;
    	List<PlanetNestView> list;
    	do{
    		col = randomIndex(tileHeight);
    		list = getButtonRowView(col,null);
    	}while (!Utils.filter(list, pred).isEmpty());
    	
		int row;
		List<PlanetNestView> list2;
		do{
			row = randomIndex(tileWidth);
    		list2 = getButtonColView(row,null);

		}while (!Utils.filter(list2, pred).isEmpty());    	
    	
		// Key 0 holds the column and key 1 the row. breakOneOne consumes and removes one entry per
		// call.
		final HashMap<Integer, List<PlanetNestView>> localize_car1 = new HashMap<Integer, List<PlanetNestView>>();
		localize_car1.put(0, list2);
		localize_car1.put(1, list);
    	
		_bonusesDictionary = localize_car1;
		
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
					PlanetNestView vr = (PlanetNestView) v;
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
		List<PlanetNestView> ziz = findSurroundingPlanets(z);

		_bonusesDictionary.put(0, ziz);
		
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
		int hOffson = viewMeter.getMeasuredHeight() + hOffset + viewMeter.getMeasuredHeight();
		// When the grid would run past the screen height, the blocks shrink so that tileHeight
		// blocks plus 20 px fit the remaining space.
		if (correctGridHeight + hOffson > Constants.SCREENHEIGHT){
			patch9 = true;
			correctGridHeight = Constants.SCREENHEIGHT - (hOffson + 20);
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
    
    }
