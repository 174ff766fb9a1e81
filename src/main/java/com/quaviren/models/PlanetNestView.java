/*
 * A grid cell view that holds at most one Planet child plus image layers for obstacles such as
 * ice, net, castle, cannon, stone and treasure, and finds each layer again by a fixed numeric view
 * tag. Obstacle codes arrive as strings through tagSpecial, tagSingle or a planet's tagForNest,
 * are kept in specialTags, and specialType and isSpecial read them. The break and open methods
 * copy a layer into the activity's top view at the same screen position, then hide or remove the
 * original. They animate the copy by exploding it, shredding it, scaling it or flying it along a
 * cubic curve to a target point, and then run a CompletionHandler. A separate Handler chain counts
 * a timer label down once per second.
 */
package com.quaviren.models;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.tonydumdum.ColorGameActivity;
import com.quaviren.tonydumdum.DemoFragment;
import com.quaviren.tonydumdum.LoginActivity;
import com.quaviren.tonydumdum.R;
import com.quaviren.ui.AnimationDrawableCallback;
import com.quaviren.utility.CommonUtility;
import com.sunty.droidparticle.ParticleSystem;
import com.sunty.droidparticle.ParticleSystemConfig;
import com.sunty.droidparticle.ParticleSystemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Nests sort by their integer view tag through compareTo, so every nest that is compared or put in
 * a map by getMap needs an Integer tag.
 */
@SuppressLint("ViewConstructor")
public class PlanetNestView extends FrameLayout implements Serializable, Comparable
{
	/**
	 * Callback run when an animation sequence ends; every call in this class passes no arguments.
	 */
	public interface CompletionHandler {
		public void execute(Object... params);
	}
	
	/**
	 * Grid position, set through setRowCol and written out by getMap.
	 */
	public int row,col;
	/**
	 * Display state; addPlanet calls equals on it, so it has to be set before the first planet is
	 * added, and a value of "0" is passed on to the planet.
	 */
	public String myType;
	
	/**
	 * Codes of the obstacles on this nest, for example "4" ice, "E" net, "<" castle, "/" cannon,
	 * "S" stone, "T" treasure. Removal takes out one matching entry only.
	 */
	public ArrayList<String> specialTags;
	public String specialValue;
	
	/**
	 * Tag strings for child layers: specialTag marks the one main obstacle layer, stoneTag the
	 * intact stone on top and stoneTag2 the cracked stone beneath it.
	 */
	int specialTag = 99999;
	int stoneTag = 99998;
	int stoneTag2 = 99996;

	public boolean full;
	int multiplierTag = 99997;
	/**
	 * Tag of the TextView whose number updateTimerLabel reads and counts down.
	 */
	int timerTag = 99995;
	int blazetag = 99994;
	Planet mPlanet;
	/**
	 * The constructors set only one of these two references; most break methods use myContext
	 * directly, so they need a ColorGameActivity host.
	 */
	ColorGameActivity myContext;
	LoginActivity loginContext;
	/**
	 * Countdown keeps ticking while this is at least 1; destroyBomb sets it to 0 so that the next
	 * resetMyTimer stops.
	 */
	int _bombCount;
	/**
	 * Holds the pending one-second tick; null means no tick is scheduled.
	 */
	Handler _canonTimer;
	int _bombIndicator = 0;
	/**
	 * Countdown seconds that startMyTimer uses when it gets no params.
	 */
	int timerLimit = 15;
	/**
	 * Value the label is reset to when a tick finds it already at zero or below.
	 */
	int _timerTime = 0;
	/**
	 * Hits left on a stone: tagSingle sets 2 when it finds 0, and breakStone counts it down.
	 */
	public int _stoneCounter = 0;
	/**
	 * Set by startMyTimer only when it is given a non-null activity.
	 */
	Object delegate;
	
	
	/**
	 * Particle settings kept outside ParticleSystemConfig; loadEmitters reads blend and the rate
	 * fields.
	 */
	static class OtherConfig {
        public int image = 0;
        public int blend = 0;
        public int fps = 40;
        public int pps = 70;
    }

	/**
	 * Field initializers run after super() and before the constructor body, so createConfig runs
	 * for each new nest.
	 */
	OtherConfig mOtherConfig = new OtherConfig();
	ParticleSystemConfig mConfig = createConfig();

    /**
     * Any context that is not a ColorGameActivity is cast to LoginActivity, so a context of a
     * third type makes the constructor throw ClassCastException.
     */
    public PlanetNestView(Context context , AttributeSet attrs) {
    	super(context, attrs);
    	
    	if(context instanceof ColorGameActivity)
    		myContext = (ColorGameActivity) context;		
    	else
    		loginContext = (LoginActivity) context;
		specialTags = new ArrayList<String>();
    }
 
    public PlanetNestView(Context context , AttributeSet attrs, FrameLayout.LayoutParams params) {
    	super(context, attrs);
    	if(context instanceof ColorGameActivity)
    		myContext = (ColorGameActivity) context;		
    	else 
    		loginContext = (LoginActivity) context;
    	// The caller's params object is changed in place (TOP gravity) before it is attached, so
    	// shared params are changed for every view that uses them.
    	params.gravity = Gravity.TOP ;
    	setLayoutParams(params);
    	setPadding(0, 0, 0, 0);
		specialTags = new ArrayList<String>();
    }
    
    /**
     * Flat map of this nest for serialization; the tag is cast to int, so a non-Integer tag
     * throws, and the nested "planet" entry appears only when a planet child exists.
     */
    public Map getMap(){
    	Map json = new HashMap();
    	json.put("row", row);
    	json.put("col", col);
    	json.put("specialTags", specialTags);
    	json.put("specialValue", specialValue);
    	json.put("myType", myType);
    	json.put("tag", (int)this.getTag());
    	
    	if(getPlanet()!= null)
    		json.put("planet",getPlanet().getMap());
    	return  json;
    }

    /**
     * Whichever activity the constructor stored; the callers cast the result to Activity.
     */
    private Context getMyContext()
    {
    	return (myContext == null) ? loginContext : myContext;
    }
    
	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}
	
	public void setRowCol(int row , int col){
		this.row = row;
		this.col = col;
	}

	/**
	 * Joins the tags with no separator, for example ["S","4"] gives "S4". When there are none, it
	 * falls back to the planet's value, and with no planet it returns "".
	 */
	public String getTagsValue()
	{
		String result = TextUtils.join("", specialTags);
		if(result.equals(""))
			if(getPlanet() != null)
				result = getPlanet().getTagsValue();

		return result;
	}
	public void setDisplay(String displayState) {
		this.myType = displayState;
	}
	
	/**
	 * The first character of the first token is checked as a character code: anything above 96
	 * (lower-case letters and beyond) replaces the whole list with ice "4". For example "e"
	 * becomes ice, while "E" stays a net. An empty first token would throw on charAt.
	 */
	public void tagSpecial(String tag){
		String[] tags = CommonUtility.breakToArray(tag);
		if(tags[0].charAt(0)>96)//for lower case
			tags = new String[]{"4"};//treat as ice
		
		for (String tagSingle : tags) {
			tagSingle(tagSingle);
		}
	}

	/**
	 * Builds a frame animation with 60 ms per frame from the net sprites; the tag is cast to
	 * String and parsed, so here it must hold a digit string.
	 */
	@SuppressWarnings("deprecation")
	private AnimationDrawable getspiderNetAnimation(){
	    
	    String val = (String) getTag();
	    int valCode = (Integer.parseInt(val))%2;
	    
	    Context ct = getMyContext();
	    List<Bitmap> sprites = CommonUtility.getSprites(ct,"element_net1_",2,4,0,7);
	    AnimationDrawable ad = new AnimationDrawable();
	    @SuppressWarnings("unused")
		int heightPoss = getWidth(), widthPoss = getHeight();
	    
	    for (int index = 0 ; index < sprites.size(); index++) {
	        Bitmap bm = sprites.get(index);
	        Drawable logo = new BitmapDrawable(ct.getResources(), bm);
	        ad.addFrame(logo, 60);
	    }
	    return ad;
	}
	
	/**
	 * Changes only the tag list; the overlay view stays until something removes it.
	 */
	public void removeSpecialTag(String tag){		
		specialTags.remove(tag);
	}

	/**
	 * Cancels any pending tick and zeroes the count, so a later resetMyTimer stops at once.
	 */
	public void destroyBomb(){
	    disableCannon();
	    _canonTimer = null;
	    _bombCount = 0;
	}

	/**
	 * Two-hit stone. With _stoneCounter at 2 the first call drops it to 1 and explodes a copy of
	 * the intact top stone. The second call finds 1, clears the counter and the "S" tag, and
	 * explodes the cracked layer. Each copy is placed in the top view exactly over the layer it
	 * replaces.
	 */
	public void breakStone(final int xType){
		ViewGroup topView = (ViewGroup) myContext.getTopView();

		MyApplication.getInstance().getSoundManager().playSound(R.raw.stonebreak);
	    // A counter above 1 means the intact stone (stoneTag) is still showing.
	    if (_stoneCounter > 1) {
	        _stoneCounter  -- ;
	        final View stone = findViewWithTag(String.valueOf(stoneTag));

	        final ImageView _image = CommonUtility.createCopyLayer(myContext, stone);
	        _image.setBackgroundResource(R.drawable.custom_stone);
	        _image.setTag("Stone");
	        
	        int[] viewLocation = CommonUtility.relativeLocation(stone, topView);
	        
        	// Margins hold the position relative to the top view, and NO_GRAVITY makes those
        	// margins act as absolute offsets, so the copy lands over the original.
        	LayoutParams layoutParams = new LayoutParams(stone.getLayoutParams());
	        layoutParams.leftMargin = viewLocation[0];
	        layoutParams.topMargin = viewLocation[1];
	        layoutParams.gravity = Gravity.NO_GRAVITY ;
	        _image.setLayoutParams(layoutParams);
	        topView.addView(_image);
	        removeView(stone);

	        // Posting defers the explosion to a later main-thread message, after the copy has been
	        // added and the original removed.
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
	            @Override
	            public void run() {
	                myContext.explodeView(_image, null, xType);
	            }
	        });
	        
	        return;
	    }

	    // Last hit: the stone tag goes, so specialType no longer reports "Stone".
	    _stoneCounter = 0;
	    specialTags.remove("S");
	    
	    final View stone = findViewWithTag(String.valueOf(stoneTag2));
	    final ImageView _image = CommonUtility.createCopyLayer((Activity) getMyContext(), stone);
	    _image.setBackgroundResource(R.drawable.custom_stone);
	    _image.setTag("Stone");
	    int[] viewLocation = CommonUtility.relativeLocation(stone, topView);
	    
    	LayoutParams layoutParams = new LayoutParams(stone.getLayoutParams());
	    layoutParams.leftMargin = viewLocation[0];
        layoutParams.topMargin = viewLocation[1];
        layoutParams.gravity = Gravity.NO_GRAVITY ;
        _image.setLayoutParams(layoutParams);
        topView.addView(_image);
        removeView(stone);
	    
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                myContext.explodeView(_image, null, xType);
            }
        });
	    
	}

	/**
	 * Variant that plays a shred animation first. The copy's net_explode1 background runs through
	 * animateNetShred. Then a net_dummy image takes the copy's place, the net and the copy are
	 * removed, and the dummy is exploded.
	 */
	public void breakEasyNet1(final int xType, final Point storyPoint)
	{
		specialTags.remove("E");
		
		ViewGroup topView = (ViewGroup) myContext.getTopView();
		
		final View net = findViewWithTag(String.valueOf(specialTag));

		final ImageView _image = CommonUtility.createCopyLayer(myContext, net);//creating dummyImageView
		_image.setBackgroundResource(R.drawable.net_explode1);
        int[] viewLocation = CommonUtility.relativeLocation(net, topView);//getting the position to copy the exploded net
        LayoutParams layoutParams = new LayoutParams(net.getLayoutParams());
	    layoutParams.leftMargin = viewLocation[0];
        layoutParams.topMargin = viewLocation[1];
        layoutParams.gravity = Gravity.NO_GRAVITY;
        _image.setLayoutParams(layoutParams);
        
        topView.addView(_image);//adding to topView 
        // The net is kept in the layout but hidden until the shred callback removes it.
        net.setVisibility(INVISIBLE);
        
        
        animateNetShred(_image ,new CompletionHandler() {//shred the net, then explode a dummy copy
			@Override
			public void execute(Object... params) {
				ImageView dummy = CommonUtility.createImageView(myContext, net, R.drawable.net_dummy);
												
				LayoutParams lParams = (LayoutParams)dummy.getLayoutParams();
				int[] position = CommonUtility.relativeLocation(_image, myContext.getTopView());
				
				lParams.leftMargin = position[0];
				lParams.topMargin = position[1];
				lParams.gravity = Gravity.NO_GRAVITY;
				
				dummy.setLayoutParams(lParams);
				// The "nest--" prefix plus this nest's tag lets the dummy be found in the top view
				// later.
				dummy.setTag("nest--"+getTag());
				((ViewGroup)myContext.getTopView()).addView(dummy);
				removeView(net);
				topView.removeView(_image);
				
				new Handler(Looper.getMainLooper()).post(new Runnable() {
		            @Override
		            public void run() {
		                myContext.explodeView(dummy, storyPoint,xType);
		            }
		        });
			}
		});	
	}
	
	/**
	 * Fragment-hosted net break with no shred step. The net layer is replaced by a net_dummy image
	 * at the same spot in the fragment's top view, and the fragment explodes it.
	 */
	public void breakEasyNet(DemoFragment fragment , final int xType, final Point storyPoint)
	{
	    specialTags.remove("E");
	    MyApplication.getInstance().getSoundManager().playSound(R.raw.cobweb);
	    
	    ViewGroup topView = (ViewGroup) fragment.getTopView();
	        
	    View net = findViewWithTag(String.valueOf(specialTag));
		int[] viewLocation = CommonUtility.relativeLocation(net, topView);
		LayoutParams layoutParams = new LayoutParams(net.getLayoutParams());
		layoutParams.leftMargin = viewLocation[0];
	    layoutParams.topMargin = viewLocation[1];
	    layoutParams.gravity = Gravity.NO_GRAVITY;	        
	    net.setVisibility(INVISIBLE);
	    
	    final ImageView netImage = CommonUtility.createImageView(fragment.getActivity(), net,R.drawable.net_dummy);
	    netImage.setLayoutParams(layoutParams);
		netImage.setTag("nest--"+getTag());
	    topView.addView(netImage);
	    removeView(net);
	        
	    // When xType is 1, the planet goes too, unless its type ends with "ring". Because "E" has
	    // already been removed, a nest left with no tags reports its planet's type here.
	    if (xType == 1 && getPlanet()!=null){
	        if(!specialType(true).endsWith("ring"))
	        		getPlanet().removeFromSuperView();
	    }
	        
	    new Handler(Looper.getMainLooper()).post(new Runnable() {
	             @Override
	             public void run() {
	            	 fragment.explodeView(netImage,storyPoint,xType);
	             }
	         });
	}
	
	/**
	 * Activity-hosted version of the net break above; it plays the same sound and puts the dummy
	 * in the same place.
	 */
	public void breakEasyNet(final int xType , final Point storyPoint)
	{
	    specialTags.remove("E");
	    MyApplication.getInstance().getSoundManager().playSound(R.raw.cobweb);
	    
	    ViewGroup topView = (ViewGroup) myContext.getTopView();
	        
	    View net = findViewWithTag(String.valueOf(specialTag));
		int[] viewLocation = CommonUtility.relativeLocation(net, topView);
		LayoutParams layoutParams = new LayoutParams(net.getLayoutParams());
		layoutParams.leftMargin = viewLocation[0];
	    layoutParams.topMargin = viewLocation[1];
	    layoutParams.gravity = Gravity.NO_GRAVITY;	        
	    net.setVisibility(INVISIBLE);
	    
	    final ImageView netImage = CommonUtility.createImageView(myContext, net,R.drawable.net_dummy);
	    netImage.setLayoutParams(layoutParams);
		netImage.setTag("nest--"+getTag());
	    topView.addView(netImage);
	    removeView(net);
	        
	    if (xType == 1 && getPlanet()!=null){
	        if(!specialType(true).endsWith("ring"))
	        		getPlanet().removeFromSuperView();
	    }
	        
	    // The explosion and the removal of the dummy from the top view run in the same posted
	    // message.
	    new Handler(Looper.getMainLooper()).post(new Runnable() {
	             @Override
	             public void run() {
	            	 myContext.explodeView(netImage,storyPoint,9);
	            	 topView.removeView(netImage);
	             }
	         });
	}
	
	/**
	 * Runs only when specialType(true) is "Broadway", meaning "<" is present and none of "/", "E"
	 * or "4" is. A layer the size of this nest is placed over the planet in the top view. The
	 * castle sprite plays while the layer scales from 1.0 to 1.3 over 600 ms. The sprite's last
	 * frame or the 1000 ms fallback, whichever comes first, runs afterCastleOpen once. The
	 * activity must be a ColorGameActivity.
	 */
	public void openCastle(final Activity ct,PlanetNestView nest, final int[] to, final CompletionHandler completion) {
		
		final String tagName = "<";
		if(specialType(true).equals("Broadway")){
		    ViewGroup topView = (ViewGroup) ((ColorGameActivity)ct).getTopView();
			List <Bitmap> sprites = CommonUtility.getSprites(ct,"castlesprite_02",2,3,0,5);
			final ImageView imageViewBg = (ImageView)findViewWithTag(String.valueOf(specialTag));
			
		    final Planet target = getPlanet();
	        final int[] plantViewLocation = CommonUtility.relativeLocation(target, topView);
	        final ImageView imgLayer = CommonUtility.createEmptyLayer(ct, target);
		    LayoutParams layoutParamsCannonLayer = new LayoutParams((LayoutParams) target.getLayoutParams());
		    layoutParamsCannonLayer.gravity = -1;
		    layoutParamsCannonLayer.width = getWidth();
		    layoutParamsCannonLayer.height = getHeight();
		    layoutParamsCannonLayer.topMargin = plantViewLocation[1];
		    layoutParamsCannonLayer.leftMargin = plantViewLocation[0];

		    imgLayer.setLayoutParams(layoutParamsCannonLayer);
		    
		    topView.addView(imgLayer,layoutParamsCannonLayer);
		    
		    final AnimationDrawable gifView = new AnimationDrawable();
	        imgLayer.setAdjustViewBounds(true);
	        imgLayer.setScaleType(ScaleType.FIT_XY);
			getWidth();
		    getHeight();
						
		    for (int index2 = 0 ; index2 < sprites.size(); index2++){
	            Bitmap frameBitmap = sprites.get(index2);
	            Drawable frameBmDrawable = new BitmapDrawable(ct.getResources(), frameBitmap);
	            gifView.addFrame(frameBmDrawable, 60);
	        }										 
						
		    imgLayer.setImageDrawable(gifView);
			LayoutParams layoutParams = (LayoutParams) imgLayer.getLayoutParams();
			
	        ScaleAnimation sa = new ScaleAnimation(1.0f  , 1.3f , 1.0f  , 1.3f);
	        sa.setDuration(600);
	        sa.setStartOffset(0);
	        sa.setFillAfter(true);
	        imgLayer.setAnimation(sa);
 
			// The flag is a one-element array so that both anonymous callbacks can set it; it
			// makes sure afterCastleOpen runs only once.
			final boolean[] completed = {false};
			sa.setAnimationListener(new AnimationListener()
	        {
	        	
	            @Override
	            public void onAnimationStart(Animation arg0) {
	                
	            	// One-shot makes the sprite stop on its last frame, so the completion callback
	            	// can fire instead of the sprite looping.
	            	gifView.setOneShot(true);
			    	gifView.setCallback(new AnimationDrawableCallback(gifView, imgLayer){
						@Override
						public void onAnimationCompleted() 
						{
							if(!completed[0] && completion!= null)
							{
								completed[0] = true;
								afterCastleOpen(ct, imgLayer, to, tagName, completion);
							}
						}
			          
			          @Override
			          public void onAnimationAdvanced(int currentFrameIndex,
			              int totalFrameCount)
			          {
			          }
			        });
		            
			    	gifView.start();						    	
	            
	            }
	            
	            @Override
	            public void onAnimationRepeat(Animation animation) {
	                
	            }
	            
	            @Override
	            public void onAnimationEnd(Animation animation) {
	                
	            }
	        });
	        
	        sa.start();
	        
	        // fallback in case the sprite callback never fires
	        final Handler handler = new Handler();
			// Counted from the time the scale is started: 1000 ms, which is longer than the 600 ms
			// scale, so it normally fires only if the sprite never completes.
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	// This Handler is new and local, so clearing it drops only its own callbacks.
			    	handler.removeCallbacksAndMessages(null);
			    	if(!completed[0] && completion!= null)
					{
						completed[0] = true;
						afterCastleOpen(ct, imgLayer, to, tagName, completion);
					}
			    }
			}, 1000 );
		    
		}
		
	}
	
	/**
	 * Shared second stage for castle and prison: the layer shrinks from 1.0 to 0.7 over 600 ms and
	 * then flies to the target.
	 */
	private void afterCastleOpen(Activity ct, final ImageView imgLayer, final int[] to, final String tagName, final CompletionHandler completion)
	{
		imgLayer.clearAnimation();
    	ScaleAnimation sa2 = new ScaleAnimation(1.0f  , 0.7f , 1.0f  , 0.7f);
        sa2.setDuration(600);
        sa2.setStartOffset(0);
        sa2.setFillAfter(true);
        imgLayer.setAnimation(sa2);
        sa2.setAnimationListener(new AnimationListener()
        {
        	
            @Override
            public void onAnimationStart(Animation arg0) {
                           
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) 
            {
            	// At the end, tagName is taken out of specialTags and the specialTag overlay is
            	// removed from the nest before the layer starts its flight.
            	if(completion != null)
	        	{
            	    specialTags.remove(tagName);			    
				    
				    View cannon = findViewWithTag(String.valueOf(specialTag));
				    removeView(cannon);
				    animateLayerToTarget(ct,imgLayer,to,tagName,completion);
	        	}
            }
        });
        
        sa2.start();						
	}
	
	/**
	 * Prison version of openCastle. The 1.0 to 1.3 scale runs first, the sprite starts when the
	 * scale ends, and the fallback is 1500 ms. It then takes the same afterCastleOpen path and
	 * removes the "(" tag.
	 */
	public void openPrison(final Activity ct,PlanetNestView nest, final int[] to, final CompletionHandler completion){
		
		final String tagName = "(";
		// specialType in this class never returns "Jail" itself, so the match can only come from
		// the planet, and the planet is consulted only when specialTags is empty.
		if(specialType(true).equals("Jail")){
			ViewGroup topView = (ViewGroup) ((ColorGameActivity)ct).getTopView();
			List <Bitmap> sprites = CommonUtility.getSprites(ct,"prisonsprite_01",3,4,0,12);
			final ImageView imageViewBg = (ImageView)findViewWithTag(String.valueOf(specialTag));
			
			final Planet target = getPlanet();
	        final int[] plantViewLocation = CommonUtility.relativeLocation(target, topView);
	        final ImageView imgLayer = CommonUtility.createEmptyLayer(ct, target);
		    LayoutParams layoutParamsCannonLayer = new LayoutParams((LayoutParams) target.getLayoutParams());
		    layoutParamsCannonLayer.gravity = -1;
		    layoutParamsCannonLayer.width = getWidth();
		    layoutParamsCannonLayer.height = getHeight();
		    layoutParamsCannonLayer.topMargin = plantViewLocation[1];
		    layoutParamsCannonLayer.leftMargin = plantViewLocation[0];

		    imgLayer.setLayoutParams(layoutParamsCannonLayer);
		    
		    topView.addView(imgLayer,layoutParamsCannonLayer);
		    
		    final AnimationDrawable gifView = new AnimationDrawable();
	        imgLayer.setAdjustViewBounds(true);
	        imgLayer.setScaleType(ScaleType.FIT_XY);
			getWidth();
		    getHeight();
			
			for (int index2 = 0 ; index2 < sprites.size(); index2++) {
	            Bitmap frameBitmap = sprites.get(index2);
	            Drawable frameBmDrawable = new BitmapDrawable(ct.getResources(), frameBitmap);
	            gifView.addFrame(frameBmDrawable, 60);
	        }	        
			
	        imgLayer.setImageDrawable(gifView);				    									    		
						
	        ScaleAnimation sa = new ScaleAnimation(1.0f  , 1.3f , 1.0f  , 1.3f);
	        sa.setDuration(600);
	        sa.setStartOffset(0);
	        sa.setFillAfter(true);
	        imgLayer.setAnimation(sa);

	        final boolean[] completed = {false};
	        sa.setAnimationListener(new AnimationListener()
	        {
	        	
	            @Override
	            public void onAnimationStart(Animation arg0) {
	                
	            	ScaleAnimation sa2 = new ScaleAnimation(1.0f  , 0.7f , 1.0f  , 0.7f);
		            sa2.setDuration(400);
		            sa2.setStartOffset(600);
		            sa2.setFillAfter(true);	           
		               
		            sa2.setAnimationListener(new AnimationListener()
		            {			            	
			            @Override
			            public void onAnimationStart(Animation arg0) {
			                
			            
			            }
			            
			            @Override
			            public void onAnimationRepeat(Animation animation) {
			                
			            }
			            
			            @Override
			            public void onAnimationEnd(Animation animation) {
			                
			            }
			        });
		            
		            sa2.startNow();
		            
	            }
	            
	            @Override
	            public void onAnimationRepeat(Animation animation) {
	                
	            }
	            
	            // The sprite starts only after the 600 ms scale, so the 1500 ms fallback leaves
	            // about 900 ms for it to finish.
	            @Override
	            public void onAnimationEnd(Animation animation) 
	            {
	                gifView.setOneShot(true);
			    	gifView.setCallback(new AnimationDrawableCallback(gifView, imgLayer){
						@Override
						public void onAnimationCompleted() 
						{		
							if(!completed[0] && completion != null)
							{
							    completed[0] = true;
							    afterCastleOpen(ct, imgLayer, to, tagName, completion);
							}
						}
			          
			          @Override
			          public void onAnimationAdvanced(int currentFrameIndex,
			              int totalFrameCount)
			          {
			          }
			        });
		            
			    	gifView.start();						    	
	            }
	        });
	        
	        sa.start();
	        
	        // fallback in case the sprite callback never fires
	        final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	handler.removeCallbacksAndMessages(null);
			    	if(!completed[0] && completion!= null)
					{
						completed[0] = true;
						afterCastleOpen(ct, imgLayer, to, tagName, completion);
					}
			    }
			}, 1500);	    
		}	
	}
	
	/**
	 * Drops the tag and then animates a target copy toward `to`. The selected media is the
	 * specialTag overlay for "<" or ")", the planet for "M" or "R", and null for anything else.
	 */
	public void breakTarget(Activity ct,String type, int[] to, final CompletionHandler completion){
		
		specialTags.remove(type);
		
		// The checks run in sequence and each later one keeps the earlier result unless its own
		// type matches.
		View media = type.equals("<")?findViewWithTag(String.valueOf(specialTag)):null;
		media = type.equals(")")?findViewWithTag(String.valueOf(specialTag)):media;
	    media = type.equals("M")?getPlanet():media;
	    media = type.equals("R")?getPlanet():media;
	   
		animateBreakTarget(ct,media,type,to,completion);
	}
	
	/**
	 * Picks an image by the first character of type and plays a sound for "M" or "R". It adds a
	 * copy of this nest with that image to the top view, hides the planet, and flies the copy to
	 * `to`. For a type not listed, the image resource stays 0.
	 */
	public void animateBreakTarget(final Activity ct, final View media, final String type , final int[] to, final CompletionHandler completion){
		
		// A leading-zero literal is octal, but 00 is still 0.
		int copyLayerTag = 00;
		switch (type.charAt(0)) {
	        case '<' :
	        	copyLayerTag = R.drawable.castle_tgt;
	        	break;
	        case ')' :
	        	copyLayerTag = R.drawable.prison_tgt;
	        	break;
	        case 'M' :
	        	copyLayerTag = R.drawable.beer_tgt;
	            break;
	        case 'R' :
	        	copyLayerTag = R.drawable.flower_tgt;
	            break;
	    }
		
		// The castle and prison codes play no sound here.
		switch (type.charAt(0)) {
        	case ')' :
        	case '(' :
	        case '<' :
	            break;
	        case 'M' :
	        	MyApplication.getInstance().getSoundManager().playSound(R.raw.beer);
	            break;
	        case 'R' :
	        	MyApplication.getInstance().getSoundManager().playSound(R.raw.flower);
	            break;
	    }
		
		ViewGroup topView = (ViewGroup) ((ColorGameActivity)ct).getTopView();
		final ImageView copyLayer = CommonUtility.createImageView(ct, this, copyLayerTag);
		LayoutParams layoutParams = (LayoutParams) copyLayer.getLayoutParams();
		topView.addView(copyLayer);
		
		// Every type except ')' starts the copy at this nest's position.
		if(!(type.charAt(0) == ')')){
			int[] copyLayerLocation = CommonUtility.relativeLocation(this, topView);
			layoutParams.leftMargin = copyLayerLocation[0];
			layoutParams.topMargin = copyLayerLocation[1];
			
			// animateLayerToTarget reads getX and getY as the start of the flight, so X and Y are
			// set as well as the margins.
			copyLayer.setX(copyLayerLocation[0]);
			copyLayer.setY(copyLayerLocation[1]);
			
			layoutParams.gravity = Gravity.NO_GRAVITY ;
			copyLayer.setLayoutParams(layoutParams);	
		}
		else{	
			
			// ')' starts from the top-view child tagged "elloicky", so that view has to exist;
			// that layer fades out over one second and then removes itself from its parent.
			final View elloickyLayer = topView.findViewWithTag("elloicky");		

	        int[]  viewLocation = CommonUtility.relativeLocation(elloickyLayer, topView);
	        
	        layoutParams.topMargin  = viewLocation[1];
	        layoutParams.leftMargin = viewLocation[0];
	        layoutParams.gravity    =  -1;
	        
			copyLayer.setX(viewLocation[0]);
			copyLayer.setY(viewLocation[1]);
			
			copyLayer.setLayoutParams(layoutParams);
	        
	        
			final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		    fadeOut.setDuration(1000);
		    fadeOut.setFillAfter(true);
		            	    	
	        elloickyLayer.setAnimation(fadeOut);	        
	        fadeOut.setAnimationListener(new AnimationListener() {	            
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	
	            	ViewGroup parentOfEllocky = (ViewGroup)elloickyLayer.getParent();
	            	parentOfEllocky.removeView(elloickyLayer);
	            }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationStart(Animation animation) { }
	        });
	        
	        fadeOut.start();
		}		
		// This needs a planet child; the copy has already been added to the top view at this
		// point.
		getPlanet().setVisibility(INVISIBLE);
		animateLayerToTarget( ct ,copyLayer,to,type,completion);	
	}
	
	/**
	 * The target's background has to be an AnimationDrawable. Completion runs after the last frame
	 * or after the 1100 ms fallback, guarded by the flag. Any exception in the setup, such as a
	 * failed cast, is printed and swallowed, and completion is then never run.
	 */
	private void animateNetShred(final ImageView target , final CompletionHandler completion){
		try
		{
		    AnimationDrawable animationDrawable = (AnimationDrawable) target.getBackground();	
			final boolean[] completed = {false};
		    animationDrawable.setCallback(new AnimationDrawableCallback(animationDrawable,target){

		        @Override
		        public void onAnimationCompleted() {
		        	completed[0]=true;
		        	completion.execute();
		        }
		          
		        @Override
		        public void onAnimationAdvanced(int currentFrameIndex,int totalFrameCount){ }
		        });
		        
		        animationDrawable.start();
		        final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	handler.removeCallbacksAndMessages(null);
				    	if(!completed[0] && completion!= null)
						{
							completed[0] = true;
							completion.execute();
						}
				    }
				}, 1100);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Schedules one tick 1000 ms ahead on a new Handler. updateTimerLabel calls back here after
	 * each tick, which forms a once-per-second chain that ends when _bombCount is below 1.
	 */
	private void resetMyTimer(){ 
	    if (_bombCount < 1) {
	        disableCannon();
	        return;
	    }
	    // Only the most recent Handler holds the pending tick, and pauseMyTimer cancels that one.
	    _canonTimer = new Handler();
	    _canonTimer.postDelayed(new Runnable() {			
			@Override
			public void run() {		
				updateTimerLabel();
			}
		}, 1000);
	}
	
	/**
	 * Reads the number currently shown and steps it down. For example "3" becomes "2", the circles
	 * show, and the next tick is scheduled. "1" becomes "0", the label and both circles are
	 * hidden, and the chain stops. The label text must be an integer, and views tagged
	 * circleWhiteLayer and circleLayer must exist.
	 */
	private void updateTimerLabel(){
		TextView timer = (TextView) findViewWithTag(String.valueOf(timerTag));
	    int _timerTimeLocal =  Integer.parseInt(timer.getText().toString());
	    View _Circle = findViewWithTag("circleWhiteLayer");
	    View _ArcLayer = findViewWithTag("circleLayer");
	    
	    // Only a label already at 0 or below reaches the reset branch further down.
	    if (_timerTimeLocal > 0) {	        
	        _timerTimeLocal = _timerTimeLocal -1;
	        timer.setText(String.valueOf(_timerTimeLocal));
	        
	        if (_timerTimeLocal == 0){
	            timer.setVisibility(INVISIBLE);
	            _Circle.setVisibility(INVISIBLE);
	            _ArcLayer.setVisibility(INVISIBLE);
	            return;
	        }
	        
	        drawCircleBorder(_timerTimeLocal);
	        
	        timer.setVisibility(VISIBLE);
	        _Circle.setVisibility(VISIBLE);
	        _ArcLayer.setVisibility(VISIBLE);
	        resetMyTimer();
	        return;
	    }
	    
	    // Resets the label to _timerTime and restarts the chain.
	    pauseMyTimer();
	    timer.setText(String.valueOf(_timerTime));
	    resetMyTimer();
	}
	
	private void drawCircleBorder(float cuttingPoint){
	}
	
	/**
	 * params[0] is the seconds and params[1] the count, and params[2] is optional. A params array
	 * of length 1 throws on params[1]. With no params it uses timerLimit (15) and a count of
	 * Integer.MAX_VALUE.
	 */
	public void startMyTimer(Activity ct, String params[]){
	    if(ct!= null)
	        delegate = ct;
	    
	    
	    TextView _timerLabel = (TextView) findViewWithTag(String.valueOf(timerTag));
	    
	    _timerTime  = timerLimit;
	    _bombCount = Integer.MAX_VALUE;
	    
	    // Non-numeric entries throw NumberFormatException from parseInt.
	    if (params!= null && params.length>0)
	    {
	        _timerTime = Integer.parseInt(params[0]);
	        _bombCount = Integer.parseInt(params[1]);
	        
	        if (params.length>2)
	          _bombIndicator = Integer.parseInt(params[2]);
	    }
	    
	    _timerLabel.setText(String.valueOf(_timerTime));
	    resetMyTimer();
	}
	
	private void disableCannon(){
		pauseMyTimer();
	}

	/**
	 * The null check lets this be called when no tick is scheduled.
	 */
	public void pauseMyTimer()
	{
		if(_canonTimer != null)
			_canonTimer.removeCallbacksAndMessages(null);
	    _canonTimer = null;
	}
	
	public void breakSpecial(final String tag){
	    breakCode(tag,false);
	}
			
	/**
	 * With stopOnly set, the tag and its overlay are removed at once, with no sound or animation.
	 * Otherwise an image copy goes into the top view, is positioned from this nest's location
	 * relative to the main view, and is exploded in a posted message that then removes the
	 * overlay.
	 */
	public void breakCode(String val , boolean stopOnly ){
		
		specialTags.remove(val);
	    if (!stopOnly && val.equals("4") ){
	    	MyApplication.getInstance().getSoundManager().playSound(R.raw.icecrush);
	    }

	    if (!stopOnly)
	    {
	    	View content = findViewWithTag(String.valueOf(specialTag));
	        
	        Log.d("PlanetNestView" , "selected the nest" + getTag() );
            
            // Digits are parsed to their value, so "4" gives 4. Other codes keep their character
            // code, so "E" gives 69 and "T" gives 84. Any other code leaves finalImage at 0.
            int tagIndex = val.charAt(0);
	        if (tagIndex>=48 && tagIndex<=58)//numbers
	        	tagIndex=Integer.parseInt(val);

	        int finalImage = 00;
	        switch (tagIndex) {
	            case 4 :
	            	finalImage = R.drawable.custom_ice;
	                break;
	            case 69 :
	            	finalImage = R.drawable.net_dummy;
	                break;
	            case 84 :
	            	finalImage = R.drawable.treasuretgt;
	                break;
	        }
            
            final ImageView _image = CommonUtility.createImageView(myContext, content, finalImage);
            LayoutParams layoutParams = (LayoutParams) _image.getLayoutParams();

	        int[] heroViewLocation = CommonUtility.relativeLocation(this, myContext.getMainView());
	        layoutParams.leftMargin = heroViewLocation[0];
	        layoutParams.topMargin = heroViewLocation[1];
	        layoutParams.gravity = Gravity.NO_GRAVITY ;
	        
	        _image.setLayoutParams(layoutParams);
	        _image.setTag("dummyLayer1");
	        
	        // Ice copies are tagged "Frozen" and all others "dummyLayer1", so they can be found in
	        // the top view.
	        if(tagIndex == 4)
	        	_image.setTag("Frozen");
	        
	        ((ViewGroup)myContext.getTopView()).addView(_image);
	        
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
	            @Override
	            public void run() {
	      		  Log.d("PlanetNestView" , "exploding..." );
	                myContext.explodeView(_image);

	        	  View content = findViewWithTag(String.valueOf(specialTag));
		  	     	removeView(content); 
	            }
	        });
                        
	    }
	    else{
	    	View content = findViewWithTag(String.valueOf(specialTag));
	    	removeView(content);
	    }
	    
	}

	/**
	 * Turns one code into an overlay layer placed at the nest's top-left. Every case except "S"
	 * appends the tag, so repeated calls can hold duplicates. Each of those cases also replaces
	 * the existing specialTag layer, so only one main layer exists at a time. Unknown codes add no
	 * tag and no view.
	 */
	public void tagSingle(String tag){
	    // Same code mapping as breakCode: a digit gives its value, anything else its character
	    // code.
	    int _tagType = tag.charAt(0);
	    if (_tagType >= 48 && _tagType <= 58)//numbers
	    	_tagType=Integer.parseInt(tag);
	    
	    switch (_tagType) {
	        case 4: {
	        	specialTags.add(tag);
	            View dummyView = findViewWithTag(String.valueOf(specialTag));
	            removeView(dummyView);

	            ImageView _image = CommonUtility.createImageView((Activity) getMyContext(),this,R.drawable.frozencell_01);
		    	LayoutParams layoutParams = (LayoutParams) _image.getLayoutParams();
		    	layoutParams.topMargin = 0;
		    	layoutParams.leftMargin =0;
		    	layoutParams.gravity = Gravity.NO_GRAVITY ;
		    	_image.setLayoutParams(layoutParams);
		    	_image.setTag(String.valueOf(specialTag));
		    	addView(_image);
	            break;
	        }
	        case 69:// 'E' :
	        {
	        	specialTags.add(tag);
				View dummyView = findViewWithTag(String.valueOf(specialTag));
				removeView(dummyView);

				ImageView DumyImage;
				// The tag is cast to int here; odd tags get the first net image and even tags the
				// second, so neighbouring cells alternate.
				if((int)getTag() % 2 == 1){
		            DumyImage = CommonUtility.createImageView((Activity) getMyContext(),this,R.drawable.element_net1_01);
		        }else
		            DumyImage = CommonUtility.createImageView((Activity) getMyContext(),this,R.drawable.element_net2_01);
				        
				LayoutParams layoutParams = (LayoutParams) DumyImage.getLayoutParams();

				layoutParams.topMargin = 00;
				layoutParams.leftMargin =00;
			    layoutParams.gravity = Gravity.NO_GRAVITY ;
				DumyImage.setLayoutParams(layoutParams);
				DumyImage.setTag(String.valueOf(specialTag));
		        addView(DumyImage);
				break;
			}
	        case 60:// '<' :   
	        {
	        	specialTags.add(tag);
	            View dummyLayer = findViewWithTag(String.valueOf(specialTag));
	            removeView(dummyLayer);

	            ImageView _image = CommonUtility.createImageView((Activity) getMyContext(),this,R.drawable.castle_01);
		    	LayoutParams layoutParams = (LayoutParams) _image.getLayoutParams();
		    	layoutParams.topMargin = 0;
		    	layoutParams.leftMargin =0;
			    layoutParams.gravity = Gravity.NO_GRAVITY ;
				_image.setLayoutParams(layoutParams);
				_image.setTag(String.valueOf(specialTag));

		        addView(_image);
				break;
			}
	        case 47:// '/' :   
	        {
	        	specialTags.add(tag);
				View dummyLayer = findViewWithTag(String.valueOf(specialTag));
				removeView(dummyLayer); 
	             
				ImageView _image = CommonUtility.createImageView((Activity) getMyContext(),this,R.drawable.cannon_01);
		    	LayoutParams layoutParams = (LayoutParams) _image.getLayoutParams();
		    	layoutParams.topMargin = 00;
		    	layoutParams.leftMargin =00;
			    layoutParams.gravity = Gravity.NO_GRAVITY ;
				_image.setLayoutParams(layoutParams);
				_image.setTag(String.valueOf(specialTag));
		        addView(_image);
				break;
			}
	        // Stone uses its own two tags, so it can sit beside the main overlay. The contains
	        // check keeps a repeated stone code from being added twice.
	        case 83:// 'S' :
	        {
	        	if(!specialTags.contains(tag))
	        		specialTags.add(tag);
				removeView(findViewWithTag(String.valueOf(stoneTag)));
				removeView(findViewWithTag(String.valueOf(stoneTag2)));
				// Only a fresh stone gets two hits; a stone already at 1 keeps its single hit
				// left.
				if(_stoneCounter == 0)
					_stoneCounter = 2;
						
				ImageView _image = CommonUtility.createImageView((Activity) getMyContext(),this,R.drawable.cracked_stone);
			    LayoutParams layoutParams = (LayoutParams) _image.getLayoutParams();
			    layoutParams.topMargin = 0;
			    layoutParams.leftMargin =0;
			    layoutParams.gravity = Gravity.NO_GRAVITY ;
			    _image.setLayoutParams(layoutParams);
			    _image.setTag(String.valueOf(stoneTag2));
			    addView(_image);
			    _image = CommonUtility.createImageView((Activity) getMyContext(),this, R.drawable.stone);
			    layoutParams = (LayoutParams) _image.getLayoutParams();
			    layoutParams.topMargin = 0;
			    layoutParams.leftMargin =0;
			    layoutParams.gravity = Gravity.NO_GRAVITY;
				_image.setLayoutParams(layoutParams);
				_image.setTag(String.valueOf(stoneTag));
				// The cracked stone is always added, while the intact stone is added on top only
				// when two hits remain.
				if(_stoneCounter > 1)
					addView(_image);
				break;
			}
	        case 84:// 'T' :
	        {
	        	specialTags.add(tag);
	        	removeView(findViewWithTag(String.valueOf(specialTag)));
		    	ImageView netImage;
		    	if((int)getTag() % 2 == 1){
		    		netImage = CommonUtility.createImageView((Activity) getMyContext(),this, R.drawable.element_net1_01);
		    	}else
		    		netImage = CommonUtility.createImageView((Activity) getMyContext(),this,  R.drawable.element_net2_01);
		        
				LayoutParams layoutParams = (LayoutParams) netImage.getLayoutParams();
				layoutParams.topMargin = 00;
				layoutParams.leftMargin =00;
			    layoutParams.gravity = Gravity.NO_GRAVITY ;
				netImage.setLayoutParams(layoutParams);
				netImage.setTag(String.valueOf(specialTag));
		        addView(netImage);
				break;
			}
	    }

	     // Reset to "0" after every call, whatever the code.
	     specialValue = String.format(Locale.US, "%d",0);
	}
	
	/**
	 * Returns the first Planet among the children in child order, or null when there is none.
	 */
	public Planet getPlanet()
	{
		int i;
		int count  = getChildCount();
		for (i = 0; i < count; ++i){
			View view = getChildAt(i);
			if (view instanceof Planet)
				return (Planet) view;
		}
		return null;
	}
	
	/**
	 * Does nothing if a planet is already present. A pending tagForNest is applied first, so its
	 * overlay exists before the planet is added, and it is cleared so that it runs only once.
	 */
	public void addPlanet(final Planet newPlanet)
	{
		if (getPlanet() == null)
		{
			if(myType.equals("0")){
				newPlanet.setDisplay("0");
			}
			
			if(newPlanet.tagForNest != null && !newPlanet.tagForNest.equals("")){
				this.tagSingle(newPlanet.tagForNest);	
				newPlanet.tagForNest = null;
			}
			
			this.addView(newPlanet);
			
			// The planet was added after the overlay, so it would draw on top; bringing the
			// overlay to the front with translation Z 2 keeps it above the planet.
			View special = findViewWithTag(String.valueOf(specialTag));
			if (special != null){ 
		    	special.bringToFront();
		    	ViewCompat.setTranslationZ(special, 2.0f);
		    	this.invalidate();
	        }
			
			Drawable background = newPlanet.getBackground();
			
			
			// When the planet's background animates, this nest's own background is treated as a
			// frame animation and, if running, is stopped and started again.
			if (background instanceof AnimationDrawable)
			{
				AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();			
				if(frameAnimation!= null && frameAnimation.isRunning()){							
					frameAnimation.stop();
					frameAnimation.setVisible(false, false);	
					frameAnimation.start();
				}
			}
			
			// The cracked stone goes to the front first and then the intact stone, so the intact
			// stone ends up topmost; the planet's background is removed under the stone.
			if(specialType(false).equals("Stone")){
				findViewWithTag(String.valueOf(stoneTag2)).bringToFront();
				findViewWithTag(String.valueOf(stoneTag)).bringToFront();
				
				getPlanet().setBackground(null);
			}
			
			if(specialType(false).equals("Broadway")){
				findViewWithTag(String.valueOf(specialTag)).bringToFront();
				getPlanet().setBackground(null);
			}
		}
	}
	
	/**
	 * Returns {leftMargin, topMargin} from the FrameLayout params, not the on-screen position.
	 */
	public int[] getTopCorner(){
		int[] corner = new int[2];
		LayoutParams layoutParams = (LayoutParams)this.getLayoutParams();
		corner[0] = layoutParams.leftMargin;
		corner[1] = layoutParams.topMargin;
		return corner;
	}

	/**
	 * Reads the planet's specialTags directly when this nest has none, so a planet must be present
	 * in that case.
	 */
	public String getTagValue(){
		String result = TextUtils.join("", specialTags);
		if(result.equals(""))
			result = TextUtils.join("", getPlanet().specialTags);

		return result ;
	}
	
	/**
	 * The planet's name as a number, for example "12" gives 12. No planet, an empty name or a
	 * non-numeric name each give 0.
	 */
	public int getIntValue(){
	    if (getPlanet() !=null)
	    {
	    	if(getPlanet().getName().length() == 0)
	    		return 0;
	    	try
	    	{
	    		return Integer.parseInt(getPlanet().getName());
	    	}
	    	catch (NumberFormatException e) 
	    	{
	    		return 0;
	    	}
	    }
	    return 0;
	}

	/**
	 * One set of particle settings per nest. Scales are multiplied by the factor, so on "xlarge"
	 * the start scale of 1.06 becomes 2.12 and the end scale 0.56. Red ends at 1.0 while green and
	 * blue end near 0.01.
	 */
	static ParticleSystemConfig createConfig()
    {
		// Every size name other than "xlarge" uses a factor of 1.
		int factor = MyApplication.getInstance().getSizeName().equals("xlarge")?2:1;
        ParticleSystemConfig cfg = new ParticleSystemConfig();

        cfg.duration.set(1667.0f, 200.0f);

        cfg.theta.set(264.6f, 36.7f);
        cfg.startVelocity.set(141.6f, 109.4f);
        cfg.endVelocity.set(0.0f, 0.0f);

        cfg.startAngularRate.set(79.0f, 0.0f);
        cfg.endAngularRate.set(0.0f, 0.0f);

        cfg.startSpinRate.set(19.7f, 0.0f);
        cfg.endSpinRate.set(0.0f, 0.0f);

        cfg.startScale.set(factor*1.06f, factor*0.0f);
        cfg.endScale.set(factor*0.28f, factor*0.0f);

        cfg.startAlpha.set(1.0f, 0.445f);
        cfg.endAlpha.set(0.28f, 0.0f);

        cfg.startRed.set(1.0f, 1.0f);
        cfg.endRed.set(1.0f, 0.0f);

        cfg.startGreen.set(1.0f, 0.0f);
        cfg.endGreen.set(0.01f, 0.0f);

        cfg.startBlue.set(1.0f, 0.0f);
        cfg.endBlue.set(0.011f, 0.0f);

        return cfg;
	}

	/**
	 * Creates a particle system on the given view, with an image picked by the current animal:
	 * star for 1 to 3, feather for 0. Any other value sets no image. Blend, config and rate then
	 * come from this nest's settings.
	 */
	private ParticleSystem loadEmitters(ParticleSystemView mPtcSysView){
		
		ParticleSystem mPtcSys = mPtcSysView.createParticleSystem();
		
		switch (AnimalConfig.getInstance().getCurrentANIMAL()) {
			case 1:
			case 2:
			case 3:
				mPtcSys.setPtcImage(((BitmapDrawable)getResources().getDrawable(R.drawable.star_01)).getBitmap());
				break;
			case 0:
				mPtcSys.setPtcImage(((BitmapDrawable)getResources().getDrawable(R.drawable.feather_01)).getBitmap());
				break;
		}
		
        mPtcSys.setPtcBlend(mOtherConfig.blend);
        mPtcSys.setConfig(mConfig);        
        mPtcSys.setPps(mOtherConfig.fps);
        mPtcSys.setPps(mOtherConfig.pps);
        
        return mPtcSys ;
	}

	/**
	 * Flies the copy from its current X/Y along a cubic curve to `to` while it shrinks to 0.4. At
	 * the end the planet is removed from its parent, the copy is removed, and completion runs. If
	 * anything in that end block throws, for example because no planet is left, the exception is
	 * caught and completion does not run.
	 */
	private void animateLayerToTarget (final Activity ct,final ImageView copyView , int[] to, final String medium,
			final CompletionHandler completion){

		final ViewGroup topView = (ViewGroup) ((ColorGameActivity)ct).getTopView();

		float[] from = {copyView.getX(),copyView.getY()};

		List<ValueAnimator> animatorList = new ArrayList<>();
		float[] control1 = {0,0};
		float[] control2 = {0,0};

		// pathForLayerTarget fills control1 and control2 before it builds the curve.
		Path path = pathForLayerTarget(from,to,control1,control2);
		final PathMeasure pathMeasure = new PathMeasure(path,false);

		ValueAnimator anim1 = ValueAnimator.ofFloat(0f, 1f);
		anim1.setDuration(PlayConstants.BUTTERFLY_FLYINGSPEED);
		anim1.addUpdateListener(new AnimatorUpdateListener() {
			float[] point = new float[2];
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				// Distance along the path is length times fraction; for an 800 px path at fraction
				// 0.25, the copy is placed 200 px along the curve.
				pathMeasure.getPosTan(pathMeasure.getLength() * fraction, point, null);
				float imgLayerWidth = copyView.getWidth();
				float imgLayerHeight = copyView.getHeight();
				
				copyView.setX(point[0] );
				copyView.setY(point[1] );

			}});

		animatorList.add(anim1);
		// The scales run in parallel with the path animator inside the same set.
		animatorList.add(ObjectAnimator.ofFloat(copyView, View.SCALE_X, 1.0f,0.4f));
		animatorList.add(ObjectAnimator.ofFloat(copyView, View.SCALE_Y, 1.0f, 0.4f));
		
		AnimatorSet animatorSet = new AnimatorSet();
		// The set's duration is applied to every child, so the move and both scales take the same
		// time.
		animatorSet.setDuration(PlayConstants.BUTTERFLY_FLYINGSPEED);
		animatorSet.playTogether(animatorList.toArray(new ValueAnimator[animatorList.size()]));
		animatorSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			@Override
			public void onAnimationEnd(Animator arg0) {
				try
				{

					getPlanet().removeFromSuperView();
					topView.removeView(copyView);
					if(completion != null)
						completion.execute();
				}
				catch(Exception ex)	{

				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		animatorSet.start();
	}

	/**
	 * Butterfly version of the flight. A particle view the size of the top view is added, the
	 * emitter follows the flying layer, and the layer's own frame animation flaps during the
	 * flight. The layer's drawable must be an AnimationDrawable.
	 */
	private void animateLayerToButterflyTarget (final Activity ct,final ImageView copyLayer , int[] to, final String medium,
			final CompletionHandler completion){

		final ColorGameActivity controller = (ColorGameActivity)ct;
		final ViewGroup topView = (ViewGroup) ((ColorGameActivity)ct).getTopView();

		float[] from = {copyLayer.getX(),copyLayer.getY()};

		final AnimationDrawable flapAnimation = (AnimationDrawable) copyLayer.getDrawable();

		List<ValueAnimator> animatorList = new ArrayList<>();
		float[] control1 = {0,0};
		float[] control2 = {0,0};

		final Path path = pathForLayerTarget(from,to,control1,control2);

		ValueAnimator anim1 = ValueAnimator.ofFloat(0f, 1f);
		anim1.setDuration(PlayConstants.BUTTERFLY_FLYINGSPEED);

		// The emitter view covers the whole top view, so particles can be drawn anywhere along the
		// path.
		final ParticleSystemView mPtcSysView = new ParticleSystemView(ct);
		final LayoutParams rlParams = new LayoutParams(topView.getWidth(), topView.getHeight());
		rlParams.gravity = Gravity.CENTER;
		mPtcSysView.setLayoutParams(rlParams);
		topView.addView(mPtcSysView);

		copyLayer.bringToFront();

		final ParticleSystem mPtcSys = loadEmitters(mPtcSysView);
		anim1.addUpdateListener(new AnimatorUpdateListener() {
			float[] point = new float[2];
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Positions are updated only while play time is within the duration.
				if(animation.getCurrentPlayTime() <= animation.getDuration()){
					float fraction = animation.getAnimatedFraction();
					PathMeasure pathMeasure = new PathMeasure(path,false);
					pathMeasure.getPosTan(pathMeasure.getLength() * fraction, point, null);
					copyLayer.setX(point[0] );
					copyLayer.setY(point[1] );

					// Emitter at the layer's bottom centre: a point of (100,200) on a 40 by 60
					// layer gives (120,260).
					int x = (int)(point[0]+copyLayer.getWidth()/2);
					int y = (int)(point[1]+copyLayer.getHeight());
					mPtcSys.setPtcPosition(x, y);
				}

			}});

		animatorList.add(anim1);
		animatorList.add(ObjectAnimator.ofFloat(copyLayer, View.SCALE_X, 1.0f,0.4f));
		animatorList.add(ObjectAnimator.ofFloat(copyLayer, View.SCALE_Y, 1.0f, 0.4f));

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(PlayConstants.BUTTERFLY_FLYINGSPEED);
		animatorSet.playTogether(animatorList.toArray(new ValueAnimator[animatorList.size()]));
		animatorSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				mPtcSys.start();
				flapAnimation.start();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			// The flap stops first in every case. If the activity is closing, the particles are
			// released at once and the planet, the layer and completion are left alone.
			@Override
			public void onAnimationEnd(Animator arg0) {
				try
				{
					flapAnimation.stop();
					if(controller == null|| controller.closingStarted){

						mPtcSys.stop();
						mPtcSysView.releaseParticleSystem(mPtcSys);
						return;
					}
					getPlanet().removeFromSuperView();
					topView.post(new Runnable(){
						@Override
						public void run() {
							// Posted so that emission stops after this callback, and the view is
							// released 3000 ms later.
							stopEmitter( mPtcSys , mPtcSysView, topView, 3000);
						}					
					});			
					
					topView.removeView(copyLayer);
					if(completion != null)
						completion.execute();
				}
				catch(Exception ex){ }
			}

			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		animatorSet.start();
	}
	
	/**
	 * Stops emitting new particles now and releases the system and removes its view only after
	 * delayTime, so particles already in flight can finish.
	 */
	void stopEmitter(final ParticleSystem mPtcSys , final ParticleSystemView mPtcSysView,
			final ViewGroup topView, int delayTime){
		
		mPtcSys.stop();
		topView.postDelayed(new Runnable() 
		{					
			@Override
			public void run() { mPtcSysView.releaseParticleSystem(mPtcSys);
				topView.removeView(mPtcSysView);
			}
		}, delayTime);
	}
	
	/**
	 * Builds the flight path: a move to `from`, then one cubic segment to `to` through the two
	 * control points that mycontrolPoints computes.
	 */
	Path pathForLayerTarget(float[] from, int[] to, float[] control1 , float[] control2 )
	{
		Path path = new Path();
		mycontrolPoints(from,to,control1,control2);
		path.moveTo(from[0], from[1]);
		path.cubicTo(control1[0], control1[1], control2[0], control2[1], to[0], to[1]);
		return path;
	}

	/**
	 * Computes the two control points. The first is 30% of the screen width right of the start,
	 * capped at screen width minus 20, and 40% of the screen height above it. The second is 20 px
	 * right of and 28 px above the target. With a width of 1080, a height of 1920 and a start of
	 * (600,1000), control1 is (924,232).
	 */
	private void mycontrolPoints(float[] from,int[] to,float[] control1,float[] control2)
	{
		float deltaX = from[0] - to[0] ;
		float deltaY = from[1] - to[1];

		// hh is negative, so adding it moves the control point up the screen.
		float ww = Constants.SCREENWIDTH/2;
		float hh = Constants.SCREENHEIGHT * -1 / 2;
		float part1_control = from[0] + ww * 0.60f ;
		float part2_control = from[1] + hh * 0.80f ;
		
		// The cap keeps the curve from bowing past the right edge; a start of (900, y) would give
		// 1224, which becomes 1060.
		control1[0] = (part1_control > Constants.SCREENWIDTH)?(Constants.SCREENWIDTH-20):part1_control;
		control1[1] = part2_control ;

		// Ending just right of and above the target gives the curve its final approach into `to`.
		control2[0] = to[0]+20;
		control2[1] = to[1] - 28;
	}

	/**
	 * Replaces the butterfly image in the jar layer with one picked by getButCode(upto + 1), sized
	 * to 75% of the jar width in both dimensions.
	 */
	public void addButterfly(final Activity ct,View buttyFromJar , final int[] to,int upto)
	{	
		final ColorGameActivity controller = (ColorGameActivity) ct;
		final ViewGroup topView = (ViewGroup) ((ColorGameActivity)ct).getMainView();

		final ViewGroup buttJarLayer = (ViewGroup) ((ColorGameActivity)ct).findViewById(R.id.aboutus_img);

		List<View> allViews = CommonUtility.allSubViews(buttJarLayer);
		// Matches are searched among all subviews but removed only from the jar layer itself.
		final List <View> viewsFound = CommonUtility.viewWithTags(allViews, "butteflyinJar");

		if(viewsFound.size() > 0){
			for (View view : viewsFound) {
				buttJarLayer.removeView(view);
			}
		}

		// The count is upto + 1, so the image changes once upto + 1 reaches the milestone.
		final int msg = getButCode(upto+1);
		String buttFromJar = CommonUtility.getAnimalImage(msg);
	    // The jar's layout params must be FrameLayout params with an explicit width; a width of
	    // 200 gives a 150 by 150 image.
	    int[] scale = {(int)(((FrameLayout.LayoutParams)buttJarLayer.getLayoutParams()).width * 0.75),
           (int)(((FrameLayout.LayoutParams)buttJarLayer.getLayoutParams()).width * 0.75)};

		final ImageView buttyFromJarView = CommonUtility.createImageLayer(ct, buttFromJar,scale, Gravity.CENTER);// This is an image Laye/imageView
		buttyFromJarView.setTag("butteflyinJar");
		// Index 0 puts the image behind the jar's other children.
		buttJarLayer.addView(buttyFromJarView,0);		
	}

	/**
	 * Returns 2 when count has reached Constants.butterflymilestone, otherwise 1.
	 */
	private int getButCode(int count)
	{
		if(count >= Constants.butterflymilestone)
			return 2;
		return 1;
	}

	/**
	 * Rotates the cap about its left edge at mid-height: 0 to -45 degrees forward, or -45 back to
	 * 0 in reverse, each over one second. fillAfter keeps the final angle, and completion runs at
	 * the end.
	 */
	private void animateOpenCap(View cap , boolean animateForward ,final CompletionHandler completion){
	    RotateAnimation rotateAnimation;

		// Going back first clears the held forward rotation, so the reverse starts from the cap's
		// own state.
		if(animateForward)
			rotateAnimation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		else{
			cap.clearAnimation();
			rotateAnimation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		
	    rotateAnimation.setDuration(1000);
	    rotateAnimation.setRepeatCount(0);
	    rotateAnimation.setFillAfter(true);
	    
	    rotateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(completion != null)
					completion.execute();				
			}
		});
	    
	    cap.startAnimation(rotateAnimation);
	}

	/**
	 * Maps the tags to a type name by fixed priority, and the first match wins; ["S","4"] gives
	 * "Frozen", since ice is checked before stone.
	 */
	public String specialType(boolean checkPlanet)
	{
		if(specialTags.contains("/"))
			return "Cannon";
		else if (specialTags.contains("E"))
			return "EasyNet";
		else if (specialTags.contains("4"))
			return "Frozen";
		else if (specialTags.contains("<"))
			return "Broadway";
		else if (specialTags.contains("T"))
			return "Treasure";
		else if (specialTags.contains("S"))
			return "Stone";

		// The planet is asked only when this nest has no tags and checkPlanet is set; it is asked
		// with false, so the lookup goes one level deep.
		if((specialTags == null || specialTags.size()<1) && checkPlanet){
			Planet planet = getPlanet();
			if( planet != null){

				return planet.specialType(false);
			}				
		}
		return "";
	}

	/**
	 * Ascending order by Integer tag: tags 5 and 12 give -7.
	 */
	@Override
	public int compareTo(Object another) 
	{
		PlanetNestView other = (PlanetNestView) another;
		return (int)this.getTag() - (int)other.getTag();
	}
	
	/**
	 * A nest with tags is special unless "5" is among them; ["5"] gives false and ["E"] gives
	 * true.
	 */
	public boolean isSpecial(boolean checkPlanet)
	{
		// With no tags, the answer comes from the planet, and only when checkPlanet is set and a
		// planet exists.
		if( specialTags != null &&  specialTags.size()>0)
			return !specialTags.contains("5");
		else if (checkPlanet & getPlanet()!= null)
			return getPlanet().isSpecial(false);
		return false;
	}
	
}
