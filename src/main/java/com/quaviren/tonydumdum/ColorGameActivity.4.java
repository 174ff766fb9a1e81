package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {
	private boolean _stillAnimating=false;
	private boolean _revealInProcess;
	private Integer _swapCount;
	
	private Integer  _targetMove;
	public int buttonWidth;
	private int buttonHeight;
	private FrameLayout viewContainer ;
	
	public interface CompletionHandler {
		void execute(Object... args);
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
		ObjectAnimator anik1=ObjectAnimator.ofPropertyValuesHolder(btn1,PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y),
				PropertyValuesHolder.ofFloat(View.ALPHA,0.2f));
		ObjectAnimator anik2=ObjectAnimator.ofPropertyValuesHolder(myWhiteLayer,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f),
				PropertyValuesHolder.ofFloat(View.ALPHA, 0f)
				);
		// The glow shrinks and fades only after the planet's 140 ms slide, about 280 ms in total.
		// The interpolator applies to both.
		AnimatorSet.Builder xb=set.play(anik1.setDuration(140));
		xb.before(anik2.setDuration(140));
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
		ObjectAnimator afd=ObjectAnimator.ofPropertyValuesHolder(whiteGlow,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f),
				PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
				);
		afd.setDuration(200);afd.setStartDelay(10);
		AnimatorSet set=new AnimatorSet();
		set.play(afd);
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
	    
}
