package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.managers.AssetManager;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.RingUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener{

	private FrameLayout viewContainer, mainView;
	public int buttonWidth;
	private int buttonHeight;
	public static interface CompletionHandler {
		public void execute(Object... objects);
	}

	Handler handler;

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
}
