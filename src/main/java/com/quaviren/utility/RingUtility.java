/*
 * Builds the overlay layers for a grid board game and drives their animations. It makes sword and
 * diamond keeper sprites, diamond shooters, planet snapshots and split halves, and explosion
 * sprites, and adds each as an ImageView to the activity's main view. Each layer is tagged with a
 * name formatted from the ring's and nests' Integer tags. The explode methods later find layers by
 * those tags, so addPlanetsLayer and addDiamondPlanetExplosions must run for the same ring and
 * nest before planetStartExploding or planetDiamondFire. All shared state lives in the view
 * hierarchy and in MyApplication's block size. Every method casts the activity to
 * ColorGameActivity, so callers must pass one.
 */
package com.quaviren.utility;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.managers.AssetManager;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.tonydumdum.ColorGameActivity;
import com.quaviren.tonydumdum.R;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stateless static helpers. Every method builds its geometry from the MyApplication block width
 * and height and from the margins of FrameLayout.LayoutParams, so the views involved must sit in
 * FrameLayouts.
 */
public class RingUtility {
	
	/**
	 * Stacks four half-width sword sprites and one block-sized keeper image over the ring, all
	 * starting from the ring's position relative to the main view. The keeper is added last, so
	 * the main view draws it above the swords.
	 */
	static public void addSwordLayer(Activity anActivity , PlanetNestView ring ) {
		Resources resources = anActivity.getResources() ;
		
		int blocksize[] = new int[2] ;
		int blockW = MyApplication.getInstance().blockWidth;
		
		blocksize[0] = MyApplication.getInstance().blockWidth;
		blocksize[1] = MyApplication.getInstance().blockHeight;
		
		ImageView mImageView = CommonUtility.createImageLayer(anActivity, R.drawable.swordkeeper_01, blocksize, 0);
		// The ring's tag must be an Integer or this cast throws; %02d pads it, so tag 7 gives
		// "SwordKeeper07".
		int iRand = (Integer) ring.getTag();
		String name = String.format("SwordKeeper%02d", iRand) ;
		mImageView.setTag(name);
		
		ViewGroup mainView = (ViewGroup) ((ColorGameActivity) anActivity).getMainView();
		int swordL[] = CommonUtility.relativeLocation(ring, mainView);
		
		FrameLayout.LayoutParams m_l = (FrameLayout.LayoutParams) mImageView.getLayoutParams()	;
		m_l.leftMargin = swordL[0];
		m_l.topMargin = swordL[1];
		
		// The intrinsic size of the keeper drawable becomes the starting size of each sword view,
		// independent of the block size.
		Drawable extra = resources.getDrawable(R.drawable.swordkeeper_01);
		int swordH = extra.getIntrinsicHeight();
		int swordW = extra.getIntrinsicWidth();
		
		for (int i = 0; i<4; i++) {
			int rect[] = new int[] {swordW, swordH} ;
			ImageView swordView = CommonUtility.createImageLayer(anActivity, R.drawable.swordkeeper_01, rect, 0);
			swordView.setAdjustViewBounds(true);
			swordView.setScaleType(ScaleType.FIT_CENTER);
			iRand = (Integer) ring.getTag();
			name = String.format("Sword%02d_%02d", iRand , i);
			swordView.setTag(name);
			m_l = (FrameLayout.LayoutParams) swordView.getLayoutParams()	;
			m_l.leftMargin = swordL[0] ;
			m_l.topMargin = swordL[1] ;
			
			
			// Halves the width that createImageLayer gave the view; the offsets below use this
			// halved width. If the width was 80 it becomes 40, and case 0 then moves right by 10.
			m_l.width /= 2;

			// Each index takes frame 2 of a differently rotated sword strip. Cases 1 and 2 move
			// right by half a block, and cases 2 and 3 move down by three quarters of the unhalved
			// height.
			switch (i) {
			case 0:
				swordView.setImageBitmap(AssetManager.getInstance().getSpritesCGFromDictionary("sword_", 5).get(2));
				m_l.leftMargin += m_l.width/4;
				break;
			case 1:
				Bitmap ImageB = (Bitmap) AssetManager.getInstance().rotateSprite("sword_", 5, 4).get(2);
				swordView.setImageBitmap(ImageB);
				m_l.leftMargin += blockW/2;
				m_l.topMargin += m_l.height/4;
				break;
			case 2:
				swordView.setImageBitmap((Bitmap) AssetManager.getInstance().rotateSprite("sword_", 5, 1).get(2));
				m_l.leftMargin += blockW/2;
				m_l.topMargin += m_l.height/4 + m_l.height/2; 
				break;
			case 3:
				Bitmap ImageA = (Bitmap) AssetManager.getInstance().rotateSprite("sword_", 5, 8).get(2);
				swordView.setImageBitmap(ImageA);
				m_l.topMargin += m_l.height/4 + m_l.height/2; 
				m_l.leftMargin += m_l.width/4;
			  	break;
			}
			
			// Reapplies the edited params so the new size and margins take effect when the view is
			// added.
			swordView.setLayoutParams(m_l);
			mainView.addView(swordView);
		}
		mainView.addView(mImageView);
	}
	
	/**
	 * Cuts the bitmap into a top and a bottom half at integer height/2; the other two parameters
	 * are not read here. For a height of 81, both halves are 40 rows tall, the second starts at
	 * row 40, and row 80 falls outside both.
	 */
	static public List splitIn2(Bitmap aBitmap , boolean aBoolean , float angle ){
		List arr = new ArrayList() ;
	    Bitmap bitmap1 = Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight()/2 );
		Bitmap bitmap2 = Bitmap.createBitmap(aBitmap, 0, aBitmap.getHeight()/2 , aBitmap.getWidth(), aBitmap.getHeight()/2 );
		arr.add(bitmap1) ;
		arr.add(bitmap2) ;
		return arr ;
	}
	
	/**
	 * For every nest except the ring, snapshots its planet, splits the snapshot into halves,
	 * rotates both halves by an angle chosen from the nest's diagonal relation to the ring, and
	 * pushes them apart around the nest's position. It then hides the real planet, so only the
	 * halves show.
	 */
	static public void addPlanetSplices(Activity anActivity , List<PlanetNestView> nests , PlanetNestView ring ) {
		for (PlanetNestView nest : nests) {
			if (nest.equals(ring)) {
				continue;
			}
			int height = ((FrameLayout.LayoutParams) nest.getLayoutParams()).height ;
			ViewGroup mainView = (ViewGroup) ((ColorGameActivity) anActivity).getMainView();
			Planet planet = nest.getPlanet();
			
			Bitmap bitmap = null;
			bitmap = CommonUtility.getMySnap(planet);
			FrameLayout.LayoutParams m_l = (FrameLayout.LayoutParams) nest.getLayoutParams();
			
			int m[] = CommonUtility.relativeLocation(nest, mainView);
			int modifier = 0 ;
			double xx = 0 ;
			// Default case for a nest on neither of the ring's diagonals: no rotation, and the
			// halves move straight up and down by a quarter of the height (80 gives 20).
			double yy = height / 4 ;
			float theta = 0.0f ;
			// Same anti-diagonal as the ring, since row+col is equal. With height 80 the offsets
			// are 80*0.707/4, about 14 px each way, and the halves are turned -45 degrees.
			if (nest.row + nest.col == ring.row + ring.col) {
				xx = - height * Math.cos(Math.toRadians(45)) / 4 ;
				yy = + height * Math.cos(Math.toRadians(45)) / 4 ;
				theta = -45.0f ;
			}
			else if ( Math.abs(nest.row - nest.col) == Math.abs(ring.row - ring.col)) {
				modifier = 1 ;
				xx = height * Math.cos(Math.toRadians(45)) / 4 ;
				yy = + height * Math.cos(Math.toRadians(45)) / 4 ;
				theta = 45.0f ;
			}
			
			List arr = splitIn2(bitmap, false, 45.0f) ;
			for (int i = 0; i<2; i++) {
				bitmap = (Bitmap) arr.get(i) ;
				Rect frame = null ;
				// A null half skips rotation and falls back to a 78 by 78 frame for the view size.
				if (bitmap != null) {
					bitmap = CommonUtility.rotateBitmap(bitmap, theta);
					frame = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				}
				else {
					frame = new Rect(0, 0, 78,78);
				}
				ImageView imageView = CommonUtility.createImageView(anActivity, bitmap , new int[] {0 , 0});
				FrameLayout.LayoutParams m_l1 = (FrameLayout.LayoutParams) imageView.getLayoutParams()	;
				m_l1.width = frame.width();
				m_l1.height = frame.height();

				// Ring 3, nest 12, modifier 1, second half gives "rubyplanetlayer03_12_01_01".
				// Both tags must be Integers for %02d to format them.
				String name = String.format("rubyplanetlayer%02d_%02d_%02d_%02d", ring.getTag() ,  nest.getTag() , modifier , i);

				imageView.setTag(name);
				// Half 0 moves by (+xx, -yy) and half 1 by (-xx, +yy), so the two halves separate
				// symmetrically around the nest's top-left corner.
				if (i == 0) {
					m_l1.leftMargin = m[0] + (int) xx ;
					m_l1.topMargin = m[1] - (int) yy ;
				}
				else {
					m_l1.leftMargin = m[0] - (int) xx ;
					m_l1.topMargin = m[1] + (int) yy ;
				}
				mainView.addView(imageView);
			}
			planet.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Straight-line distance between two points; (0,0) and (3,4) give 5.0.
	 */
	static public double distanceInPosition(Point pointA , Point pointB) {
		Integer x = pointA.x - pointB.x ;
		Integer y = pointA.y - pointB.y ;
		return Math.sqrt(x * x + y * y );
	}
	
	
	
	/**
	 * Adds one hidden, one-shot explosion view per nest, the ring included, as a child of that
	 * nest rather than of the main view. All of these views share the tag "ringxplosionNN", which
	 * carries only the ring's number.
	 */
	static public void addPlanetExplosions(Activity anActivity , List<PlanetNestView> nests , PlanetNestView ring) {
		int blockW = MyApplication.getInstance().blockWidth;
		int blockH = MyApplication.getInstance().blockHeight;
		
		for (int i = 0; i < nests.size(); i++) {
			PlanetNestView nest = nests.get(i) ;
			// Sprites are reloaded for every nest, so each view gets its own frame list and its
			// own AnimationDrawable.
			List<Bitmap> sprites = CommonUtility.getSprites(anActivity, "explosion_spritesheet", 4, 4, 0, 15);
			ImageView imageView = CommonUtility.createImageView(anActivity , new int[] {0 , 0 , blockW , blockH} , 0);
			
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			
			AnimationDrawable spriteDrawble = CommonUtility.getSpriteDrawble(anActivity, sprites, 500);
			spriteDrawble.setOneShot(true);
			// Stays hidden and stopped until something makes it visible and starts it.
			spriteDrawble.setVisible(false, true);
			
			imageView.setImageDrawable(spriteDrawble);
			
			String explosionName = String.format("ringxplosion%02d", (Integer) ring.getTag() ) ;
			imageView.setTag(explosionName);
			imageView.setVisibility(View.INVISIBLE);
			
			nest.addView(imageView);
		}
	}
	
	/**
	 * Filters the given children down to PlanetNestViews whose planet's name equals the given
	 * nest's planet name. Nests without a planet and non-nest views are excluded, and the given
	 * nest matches itself if it is in the list. Its planet must be non-null, because its name is
	 * read up front.
	 */
	static public List findMyDiamondBatch(List children ,  final PlanetNestView planet) {
		
		final String diamondName = planet.getPlanet().getName();
		
		Predicate diamondSelector = new Predicate<View>(){

			@Override
			public boolean apply(View input) {
				if (input instanceof PlanetNestView) {
					Planet planet = ((PlanetNestView) input).getPlanet() ;
					if (planet == null) {
						return false;
					}
					return planet.getName().equals(diamondName);
				}
				return false;
			}
		};
		
		return Utils.filter(children,diamondSelector);
	}
	
	/**
	 * Keeps subviews whose tag, as a String or as an Integer's decimal text, contains the name
	 * anywhere. "Shooter03_" matches "Shooter03_07", and "planetlayer" also matches
	 * "rubyplanetlayer" tags. Views with any other tag type never match.
	 */
	static public List findLayers(final String name , ViewGroup aView) {
		List arr = CommonUtility.allSubViews(aView);
		
		Predicate filter = new Predicate<View>() {
			@Override
			public boolean apply(View input) {
				Object v = input.getTag() ;
				if (v == null ) return false;
				String t = null;
				if (v instanceof Integer) {
					t = ((Integer) v).toString() ;
				}
				else if (v instanceof String) {
					t =  (String) v ;
				}
				
				if (t != null && t.contains(name)) {
					return true ;
				}
				return false;
			}
		};
		

		return Utils.filter(arr, filter);
	}
	
	/**
	 * For every nest except the ring, places a snapshot at the nest's position and tags it
	 * "planetlayerRR_NN" for planetStartExploding to find. Stone and Frozen nests snapshot the
	 * whole nest rather than the planet. A non-null nopes keeps planets and relabels them with the
	 * ring's planet name, hidden for a later reveal. A null nopes removes plain planets and clears
	 * the ring's own planet.
	 */
	static public void addPlanetsLayer(Activity anActivity , List<PlanetNestView> nests , PlanetNestView ring, List nopes) {

		int blockW = MyApplication.getInstance().blockWidth;
		int blockH = MyApplication.getInstance().blockHeight;
		int origin[] = new int[2] ;
		
		View mainConatiner = ((ColorGameActivity) anActivity).getViewContainer() ;
		FrameLayout.LayoutParams co_l = (FrameLayout.LayoutParams) mainConatiner.getLayoutParams();
		origin[0] = co_l.leftMargin ;
		origin[1] = co_l.topMargin ;
		
		ViewGroup mainView = (ViewGroup) ((ColorGameActivity) anActivity).getMainView();
		
		for (PlanetNestView nest : nests) {
			if (nest.equals(ring)) {
				continue;
			}
			Planet planet = nest.getPlanet();
			Bitmap bitmap = CommonUtility.getMySnap(planet);
			if (nest.specialType(false).equals("Stone")) {
				bitmap = CommonUtility.getMySnap(nest);
			}
			if (nest.specialType(true).equals("Frozen")) {
				bitmap = CommonUtility.getMySnap(nest);
			}
			int offset[] = new int[2] ;
			FrameLayout.LayoutParams m_l = (FrameLayout.LayoutParams) nest.getLayoutParams();
			
			// Position is the container's margins plus the nest's margins; a container at (20,100)
			// and a nest at (80,160) give (100,260).
			offset[0] = origin[0] + m_l.leftMargin ;
			offset[1] = origin[1] + m_l.topMargin ;
			
			ImageView imageView = CommonUtility.createImageView(anActivity , bitmap , new int[] {0, 0} );
			FrameLayout.LayoutParams m_l1 = (FrameLayout.LayoutParams) imageView.getLayoutParams()	;
			m_l1.width = bitmap.getWidth();
			m_l1.height = bitmap.getHeight();
			String name = String.format("planetlayer%02d_%02d", ring.getTag() , nest.getTag());
			imageView.setTag(name);
			
			m_l1.leftMargin = offset[0] ;
			m_l1.topMargin	= offset[1] ;
			
			// Only nests that are neither Frozen nor Stone are changed here. With null nopes,
			// Frozen and Stone planets are left untouched.
			if ((!nest.specialType(true).equals("Frozen") && !nest.specialType(true).equals("Stone"))) {
				if (nopes != null) {
					planet.setNewNumber(ring.getPlanet().getName());
					planet.setVisibility(View.INVISIBLE);
				}
				else {
					planet.removeFromSuperView();
				}
			}
			// Frozen nests are relabelled and hidden only when nopes is non-null, matching plain
			// nests in that case.
			if (nopes != null && nest.specialType(true).equals("Frozen")) {
				planet.setNewNumber(ring.getPlanet().getName());
				planet.setVisibility(View.INVISIBLE);
			}
			mainView.addView(imageView);
		}
		if (nopes == null) {
			
			// With a Diamond ring, its planet view is detached from the ring; any other ring type
			// just hides its planet.
			if (ring.specialType(true).startsWith("Diamond")) {
				ring.removeView(ring.getPlanet());
			}
			else {
				ring.getPlanet().setVisibility(View.INVISIBLE);
			}
		}
	}

	static public List addDiamondThrowerLayer(Activity anActivity , PlanetNestView ring , List<PlanetNestView> nests , List nopes) {
		
		// A diamond keeper sits on the ring; one shooter per target nest is placed
		// around the ring center and rotated towards that nest's center.
		
		Resources resources = anActivity.getResources() ;
		List arr = new ArrayList() ;
		ViewGroup mainView = (ViewGroup) ((ColorGameActivity) anActivity).getMainView();
		
		// Works on a copy, so the reassignments and sorts below never touch the caller's list.
		List candidates = new ArrayList<PlanetNestView>(nests)  ;
		
		int blockW = MyApplication.getInstance().blockWidth;
		int blockH = MyApplication.getInstance().blockHeight;
		
		if (nopes == null) {
			// Without nopes, only the first and last nests in CommonUtility.sort order become
			// targets. An empty list leaves the candidates empty, and only the keeper is added.
			List arr1 = CommonUtility.sort(nests);
			if (arr1.size() > 0) {
				PlanetNestView f = (PlanetNestView) arr1.get(0);
				PlanetNestView l = (PlanetNestView) arr1.get(arr1.size() -1);
				candidates = new ArrayList<PlanetNestView>(Arrays.asList(f,l)); 
			}
		}
		
		List<Bitmap> sprites = CommonUtility.getSprites(anActivity, "diamondsprite_02", 2, 3, 0, 5);
		AnimationDrawable spriteDrawble = CommonUtility.getSpriteDrawble(anActivity, sprites, 400);
		
		// The keeper's diamond sprite loops and is visible at once, unlike the one-shot shooters.
		spriteDrawble.setOneShot(false);
		spriteDrawble.setVisible(true, true);
		
		int rect[] = new int[4] ;
		int centerR[] = CommonUtility.relativeLocation(ring, mainView);
		//origin for diamond is centerR ; 
		rect[0] = centerR[0];
		rect[1] = centerR[1];
		rect[2] = blockW;
		rect[3] = blockH;
		
		ImageView mImageView = CommonUtility.createImageView(anActivity, rect, 0);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ScaleType.FIT_XY);
		mImageView.setTag(String.format("DiamondKeeper%02d", (Integer)ring.getTag() ));
		mImageView.setImageDrawable(spriteDrawble);
		
		mainView.addView(mImageView);
		
		candidates = CommonUtility.sort(candidates);

		View mainConatiner = ((ColorGameActivity) anActivity).getViewContainer() ;
		FrameLayout.LayoutParams co_l = (FrameLayout.LayoutParams) mainConatiner.getLayoutParams();
		int origin[] = new int[2] ;
		origin[0] = co_l.leftMargin ;
		origin[1] = co_l.topMargin ;
		
		Drawable extra = resources.getDrawable(R.drawable.diamond_01);
		int diamondH = extra.getIntrinsicHeight();
		int diamondW = extra.getIntrinsicWidth();

		for (Integer j = 0; j<candidates.size(); j++) {
			PlanetNestView nest = (PlanetNestView) candidates.get(j);
			if (nest.equals(ring)) {
				continue;
			}
			int offset[] = new int[2] ;
			FrameLayout.LayoutParams m_l = (FrameLayout.LayoutParams) nest.getLayoutParams();
			// The target is the nest's center, taken from the container origin plus the nest's
			// margins. The ring's center below uses relativeLocation instead; the two must agree
			// for the angle to be right.
			offset[0] = origin[0] + m_l.leftMargin + blockW/2 ;
			offset[1] = origin[1] + m_l.topMargin + blockH/2 ;
			
			int txt[] = new int[2] ;
			txt[0] = centerR[0]+blockW/2 ;
			txt[1] = centerR[1]+blockH/2 ;
			
			// The angle comes back in radians: the degree conversion below drives the sprite
			// rotation, and Math.sin and Math.cos use it raw.
			double angle = CommonUtility.angle2Point(txt, offset) ;
			int newRect[] = new int[] {diamondW, diamondH};
			mImageView = CommonUtility.createImageLayer(anActivity, R.drawable.diamond_01, newRect, 0);
			mImageView.setAdjustViewBounds(true);
			mImageView.setScaleType(ScaleType.FIT_CENTER);
			String name = String.format("Shooter%02d_%02d", (Integer) ring.getTag() , (Integer) nest.getTag());
			Log.d("Creating Shooters", name);
			Log.d("Creating Shooters angle", Constants.RADIANS_TO_DEGREES(angle) +" ");
			mImageView.setTag(name);
			
			m_l = (FrameLayout.LayoutParams) mImageView.getLayoutParams()	;

	  		//rotate bitmap
	  		List shooters = null;
	  		
	  		shooters = AssetManager.getInstance().rotateSpriteToDegree("diamond_", 3, 9, (float)Constants.RADIANS_TO_DEGREES(angle));
	  		Bitmap bitmap = (Bitmap) shooters.get(0);
	  		mImageView.setImageBitmap(bitmap);
			
			double y_offset = 0 ;
			double x_offset = 0 ;
			
			// Adding 180 degrees flips the angle. The exact float comparisons only fire for
			// axis-aligned angles, so an angle of 0 gives theta 180 and places the shooter one
			// diamond width left of and half a diamond height above the ring center.
			double theta = Constants.RADIANS_TO_DEGREES(angle) + 180;
			if (theta == 0 || theta == 360) {
				x_offset = 0 ;
				y_offset =  -0.5 ;
			}
			else if (theta == 180) {
				x_offset = -1 ;
				y_offset = -0.5 ;
			}
			else if (theta == 270) {
				x_offset = -0.25 ;
				y_offset = Math.sin(angle) * (-3) ;
			}
			else if ( theta == 90) {
				x_offset = -0.25 ;
				y_offset = Math.sin(angle) * 1 ;
			}
			else {
				// General case. At 45 degrees the factors are about -0.707 and -2.707, so a 40 by
				// 30 diamond shifts by about -28 px horizontally and -81 px vertically.
				x_offset = -1 * Math.abs( Math.cos(angle) ) ;
				y_offset = -2 - Math.abs(Math.sin(angle)) * 1 ;
			}
			
			m_l.width = bitmap.getWidth();
			m_l.height = bitmap.getHeight();

			m_l.leftMargin = centerR[0] + blockW/2 + (int) (diamondW * x_offset) ;
			m_l.topMargin	= centerR[1] + blockH/2 + (int)(diamondH * y_offset) ;
			// Angles strictly between 20 and 170 degrees add another half block downwards.
			if (theta > 20 && theta < 170 ){
				m_l.topMargin += blockH/2 ;
			}
			
			mImageView.setLayoutParams(m_l);
			
			//Animation
			AnimationDrawable spriteDrawble1 = CommonUtility.getSpriteDrawble(anActivity, shooters, 350);
			spriteDrawble1.setOneShot(true);
			spriteDrawble1.setVisible(false, false);
			
			mImageView.setImageDrawable(spriteDrawble1);
			// Each shooter is both returned and added to the main view. Its "ShooterRR_NN" tag is
			// what planetStartExploding searches for by prefix.
			arr.add(mImageView);
			
			mainView.addView(mImageView);
	  	}
		  return arr ;
	}
	
	
	/**
	 * Adds one hidden, block-sized, one-shot blast view per nest except the ring, at the nest's
	 * top-left in main view coordinates. Its tag "ringxplosionRR_NN" is the exact name the explode
	 * methods look up.
	 */
	static public void addDiamondPlanetExplosions(Activity anActivity , List<PlanetNestView> nests , PlanetNestView ring) {
		int blockW = MyApplication.getInstance().blockWidth;
		int blockH = MyApplication.getInstance().blockHeight;
		
		int origin[] = new int[2] ;
		
		ViewGroup mainView = (ViewGroup) ((ColorGameActivity) anActivity).getMainView();
		View mainConatiner = ((ColorGameActivity) anActivity).getViewContainer() ;
		FrameLayout.LayoutParams co_l = (FrameLayout.LayoutParams) mainConatiner.getLayoutParams();
		origin[0] = co_l.leftMargin ;
		origin[1] = co_l.topMargin ;
		
		for (int i = 0; i < nests.size(); i++) {
			PlanetNestView nest = nests.get(i) ;
			if (nest.equals(ring)) {
				continue;
			}
			int offset[] = new int[2] ;
			FrameLayout.LayoutParams m_l = (FrameLayout.LayoutParams) nest.getLayoutParams();
			offset[0] = origin[0] + m_l.leftMargin ;
			offset[1] = origin[1] + m_l.topMargin ;
			// Names the same array as offset; nothing is copied.
			int original[] = offset ;
			
			List<Bitmap> sprites = AssetManager.getInstance().getSpritesCGFromDictionary("diamondblast_", 6);
			ImageView imageView = CommonUtility.createImageView(anActivity , new int[] {original[0] , original[1] , blockW , blockH} , 0);

			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ScaleType.CENTER);
			AnimationDrawable spriteDrawble = CommonUtility.getSpriteDrawble(anActivity, sprites, 500);
			spriteDrawble.setOneShot(true);
			spriteDrawble.setVisible(false, false);
			
			imageView.setImageDrawable(spriteDrawble);
			
			String explosionName = String.format("ringxplosion%02d_%02d", ring.getTag() , nest.getTag()) ;
			imageView.setTag(explosionName);
			imageView.setVisibility(View.INVISIBLE);
			
			mainView.addView(imageView);
		}
	}

	/**
	 * Plays a nest's blast, cross-fades its snapshot layer into the real planet, and cleans up
	 * when the blast ends. Both the blast layer and, when the nest has a planet, the snapshot
	 * layer must already exist in the main view, because they are used at once. The completion
	 * handler runs only if no shooter layer of this ring remains at that point.
	 */
	static public void planetStartExploding(final Activity anActivity , final PlanetNestView nest, final PlanetNestView ring, final boolean isSwap, final View alyer, final ColorGameActivity.CompletionHandler c) {
		final ViewGroup mainView = (ViewGroup) ((ColorGameActivity) anActivity).getMainView();
		
		final String planetName = String.format("planetlayer%02d_%02d", ring.getTag() , nest.getTag());

		final ImageView pl =((ImageView) mainView.findViewWithTag(planetName));

		Log.d("Explding ..", planetName + "==" + nest.getTag());
		
		final ImageView xplLayer = (ImageView) mainView.findViewWithTag(String.format("ringxplosion%02d_%02d", ring.getTag() , nest.getTag()));
		
		xplLayer.setVisibility(View.VISIBLE);
		final AnimationDrawable explosionAnim = (AnimationDrawable) xplLayer.getDrawable();
		explosionAnim.setOneShot(true);
		explosionAnim.setVisible(true, true);
		
		// The blast grows from nothing to full size about its center over 500 ms.
		ScaleAnimation sAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F); 
		sAnim.setDuration(500);
		sAnim.setFillAfter(true);
		xplLayer.setAnimation(sAnim);
		
		if (nest.getPlanet() != null) {
			//Realize the new planet
			nest.getPlanet().setVisibility(View.VISIBLE);
			// A start offset of 350 plus a duration of 150 ends the fade at 500 ms, together with
			// the blast's scale.
			AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);	
			fadeInAnim.setDuration(150);
			fadeInAnim.setStartOffset(350);
			fadeInAnim.setFillAfter(true);
			
			nest.getPlanet().setAnimation(fadeInAnim);
			fadeInAnim.start();
			
			// The snapshot shrinks and fades on the same 350 to 500 ms window, so the real planet
			// replaces it in place.
			AnimationSet animationSet = new AnimationSet(true);
			ScaleAnimation sAnim1 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F); 
			AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
			animationSet.addAnimation(fadeOutAnim);
			animationSet.addAnimation(sAnim1);
			animationSet.setDuration(150);
			animationSet.setStartOffset(350);
			animationSet.setFillAfter(true);
			
			pl.setAnimation(animationSet);
			
			animationSet.start();
		}
		
		sAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The sprite frames start together with the scale, so both run over the same half
				// second.
				explosionAnim.start();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				explosionAnim.stop();

				xplLayer.clearAnimation();
				xplLayer.setVisibility(View.INVISIBLE);
				Log.d("in xploding", "end animation");
				
				
				if (nest.getPlanet() != null) {
					Planet realizePlanet = nest.getPlanet();
					realizePlanet.clearAnimation();
					// A swap reveals the nest's own tag value as the planet's new number; the ring
					// nest is excluded.
					if (isSwap && !nest.equals(ring)) {
						String number = nest.getTagsValue() ;
						realizePlanet.revealNewNumber(realizePlanet.getName(), number);
					}
					
					pl.clearAnimation();
					pl.setVisibility(View.INVISIBLE);
					realizePlanet.setVisibility(View.VISIBLE);
				}
				else {
					if (pl != null) {
						CommonUtility.removeFromSuperView(pl);
					}
				}
				
				CommonUtility.removeFromSuperView(alyer);
				if (xplLayer != null) {
					CommonUtility.removeFromSuperView(xplLayer);
				}
				
				//Find Shooters
				String shn = String.format("Shooter%02d_", (Integer) ring.getTag() ); //check if exists anyone
				List shooters = ((ColorGameActivity) anActivity).findLayers(shn , mainView) ;
				if (shooters != null && !shooters.isEmpty()) {

				}
				else if (c != null) {
					c.execute();
				}
			}
		});

		sAnim.start();
	}
	
	/**
	 * Runs the same blast and cross-fade as planetStartExploding. When the blast ends, it detaches
	 * the nest's planet unless the nest is Frozen or Stone.
	 */
	static public void planetDiamondFire(Activity anActivity , final PlanetNestView nest, final PlanetNestView ring, boolean isSwap, View alyer, final ColorGameActivity.CompletionHandler c) {
		ViewGroup mainView = (ViewGroup) ((ColorGameActivity) anActivity).getMainView();
		
		final String planetName = String.format("planetlayer%02d_%02d", ring.getTag() , nest.getTag());
		final ImageView pl =((ImageView) mainView.findViewWithTag(planetName));
		Log.d("Explding ..", planetName + "==" + nest.getTag());
		final ImageView xplLayer = (ImageView) mainView.findViewWithTag(String.format("ringxplosion%02d_%02d", ring.getTag() , nest.getTag()));
		
		xplLayer.setVisibility(View.VISIBLE);
		final AnimationDrawable explosionAnim = (AnimationDrawable) xplLayer.getDrawable();
		explosionAnim.setOneShot(true);
		explosionAnim.setVisible(true, true);
		
		ScaleAnimation sAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F); 
		sAnim.setDuration(500);
		sAnim.setFillAfter(true);
		xplLayer.setAnimation(sAnim);

		if (nest.getPlanet() != null) {
			//Realize the new planet
			nest.getPlanet().setVisibility(View.VISIBLE);
			AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);	
			fadeInAnim.setDuration(150);
			fadeInAnim.setStartOffset(350);
			fadeInAnim.setFillAfter(true);
			
			nest.getPlanet().setAnimation(fadeInAnim);
			fadeInAnim.start();
			
			AnimationSet animationSet = new AnimationSet(true);
			ScaleAnimation sAnim1 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F); 
			AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
			animationSet.addAnimation(fadeOutAnim);
			animationSet.addAnimation(sAnim1);
			animationSet.setDuration(150);
			animationSet.setStartOffset(350);
			animationSet.setFillAfter(true);
			
			pl.setAnimation(animationSet);
			
			animationSet.start();
		}
		
		sAnim.setAnimationListener(new Animation.AnimationListener() {
			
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

				xplLayer.clearAnimation();
				xplLayer.setVisibility(View.INVISIBLE);
				Log.d("in xploding", "end animation Fire");
				
				if (nest.getPlanet() != null) {
					Planet realizePlanet = nest.getPlanet();
					realizePlanet.clearAnimation();
					// Here the Frozen and Stone checks use specialType(false), while
					// addPlanetsLayer checks Frozen with specialType(true).
					if (!nest.specialType(false).equals("Frozen") && !nest.specialType(false).equals("Stone")) {
						CommonUtility.removeFromSuperView(realizePlanet);
					}
				}
			}
		});

		sAnim.start();
	}
	
	
	/**
	 * Adds one large explosion layer, four blocks square, centered on the midpoint of the nests
	 * and tagged with the first ring's number; rings must not be empty. The one-shot drawable is
	 * attached but not started here.
	 */
	static public void addSurroundingAnimationLayer(Activity anActivity , List rings , List nests) {
		int rect[] = new int[4] ;
		int blockW = MyApplication.getInstance().blockWidth;
		int blockH = MyApplication.getInstance().blockHeight;
		
		ViewGroup mainView = (ViewGroup) ((ColorGameActivity) anActivity).getMainView();
		
		PlanetNestView ring = (PlanetNestView) rings.get(0);
		
		List<Bitmap> sprites = AssetManager.getInstance().getSpritesCGFromDictionary("surrexplosion_", 14);
				
		double center[] = CommonUtility.midOfNests(nests, mainView);
		
		rect[0]	= (int) center[0] ;
		rect[1]	= (int) center[1];
		rect[2]	= blockW * 4 ;
		rect[3]	= blockH * 4 ;
		
		ImageView xplosionLayer  = CommonUtility.createImageView(anActivity, rect, 0);
		FrameLayout.LayoutParams m_l = (FrameLayout.LayoutParams) xplosionLayer.getLayoutParams();
		
		// Moves the top-left corner back by half the layer's size so the layer centers on the
		// midpoint. With a block width of 50, the layer is 200 wide and shifts left by 100.
		m_l.leftMargin -= rect[2]/2;
		m_l.topMargin -= rect[3]/2 ;
		
		xplosionLayer.setAdjustViewBounds(true);
		xplosionLayer.setScaleType(ScaleType.CENTER);
		xplosionLayer.setTag(String.format("surrounding_%02d", (Integer)ring.getTag() ));
		AnimationDrawable spriteDrawble = CommonUtility.getSpriteDrawble(anActivity, sprites, 400);

		xplosionLayer.setImageDrawable(spriteDrawble);
		spriteDrawble.setVisible(true, false);
		spriteDrawble.setOneShot(true);
		
		mainView.addView(xplosionLayer);
	}

}
