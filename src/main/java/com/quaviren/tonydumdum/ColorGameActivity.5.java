package com.quaviren.tonydumdum;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.managers.AssetManager;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AnimationDrawableCallback;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Completion callback for the ring animations. The callers here invoke it with no arguments.
     */
    public interface CompletionHandler {
        void execute(Object... args);
    }

    Handler handler;
    private FrameLayout mainView;
    private int tileWidth;
    private int blockHeight;
    private FrameLayout viewContainer;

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
			
				List ncas = destroyInPath(nextCA);
				
				nextTargetChain = new ArrayList<View>(ncas);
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
}
