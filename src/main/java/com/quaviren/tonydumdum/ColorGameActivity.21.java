package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.PowerHelper;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.MaskView;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AnimationDrawableCallback;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

    private int blockWidth, blockHeight, tileWidth, tileHeight;
    private FrameLayout topView, mainView, viewContainer;
    private ViewGroup storyView;
    private View viewPowers;
    private FrameLayout viewMeter;
    private TextView _lblMoves, _lblSwaps;
    private CountAnimationTextView lblScore;
    private MaskView myMask = null;
    private boolean _usingPowerInProgres = false, _conversionStarted = false;
    private boolean  _isSwapping = false;
    private int swipeFromColumn = -1, swipeFromRow = -1;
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
}
