package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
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
import java.util.HashMap;
import java.util.List;

// This file is an excerpt of the class ColorGameActivity. It holds the animation routines
// that play ruby and diamond ring explosions, building their batches and chaining the
// follow-up breaks once each animation ends.
// Members used here, declared in other parts:
//   private List getButtonColView(int i, List list)
//   private List getButtonRowView(int i, List list)
//   private void DiamondFireAlignAnimations(List batch, boolean z, PlanetNestView view, int i, CompletionHandler completion)
//   private void DiamondAnimations(PlanetNestView rubyRing, List swaps, CompletionHandler completion)
//   private List findMyBatch(List batch, PlanetNestView view)
//   private List isSpecialCASeOfRing(List list)
//   private void addDiamondFireLayers(List list, boolean z, PlanetNestView view, int[] is)
//   private List destroyInPath(List list)
//   private void simpleXplosionAnimation(List batch, int i, List list1)
//   private List addAdjacentStones(List list, boolean z)
//   private List excludeFrozenBreaking(List list)
//   public void crushIce(List list)
//   private void shredEasyNet(List list, int i)
//   private void NowBreakStones(List list)
//   private List excludeStoneBreaking(List list)
//   private List prepareBeforBreaking(List list, int i)
//   private List sort(List<PlanetNestView> list)
//   private void giveMyDimension(PlanetNestView ring, List list, boolean[] zs, int[] is)
//   private void incrementAnimationInAction()
//   private void decrementAnimationSmooth(List list)
//   private List checkCollisionRing(ImageView view, List<View> list, PlanetNestView view1, double d)
//   public List findLayers(String name, ViewGroup group)
public class ColorGameActivity extends BaseActivity implements View.OnClickListener {
    Handler handler;
    private FrameLayout mainView;

    /**
     * Callback run when an animation sequence ends. The handlers in this file ignore the
     * arguments.
     */
    public interface CompletionHandler {
        void execute(Object... args);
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
                List barbaric = destroyInPath(nextRowBatch);
                ringBatch.clear();
                ringBatch.addAll(barbaric);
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
            List chameeran = allBatch;
            // With exactly two rings, a ring whose value differs from the average of both "name"
            // values takes its own batch from findMyDiamondBatch, and that batch is removed from
            // the shared list. Values 3 and 5 average 4, so each ring takes its own batch. Values
            // 4 and 4 leave both on the shared list.
            if (ringCount == 2) {
                List values = ListUtility.propertyPValues(mustBreakRelaxation, "name");
                if (ListUtility.sumProperty(values) / values.size() != ring.getIntValue()) {
                    chameeran = RingUtility.findMyDiamondBatch(allBatch, ring);
                    allBatch.removeAll(chameeran);
                }
            }

            if (chameeran.size() == 0) {
                //nothing to destroy just allow matches
                decrementAnimationSmooth(buttonBatch);
                return;
            }

            RingUtility.addPlanetsLayer(ColorGameActivity.this, chameeran, ring, mustBreakRelaxation);
            RingUtility.addDiamondThrowerLayer(ColorGameActivity.this, ring, chameeran, mustBreakRelaxation);
            RingUtility.addDiamondPlanetExplosions(ColorGameActivity.this, chameeran, ring);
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
            List chameeran = allRings;
            if (ringCount == 2) {
                List values = ListUtility.propertyPValues(allRingsChecklist, "name");
                if (ListUtility.sumProperty(values) / values.size() != ring.getIntValue()) {
                    chameeran = RingUtility.findMyDiamondBatch(allRings, ring);
                    allRings.removeAll(chameeran);
                }
            }


            // Cells off the ring's row or column are split off and given a plain explosion right
            // away. The extra animation is registered with incrementAnimationInAction first.
            if (mustBreakRelaxation == null) {
                final boolean[] directionToggle = new boolean[]{true};
                final int[] line = new int[1];  // let's find out onething common which we will require in all of our alignment breaking.
                giveMyDimension(ring, chameeran, directionToggle, line);

                if (directionToggle[0]/*row*/) {

                    singleRingsBatch.addAll(Utils.filter(chameeran, new Predicate<View>() {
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

                    singleRingsBatch.addAll(Utils.filter(chameeran, new Predicate<View>() {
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

                    // Copied first, because chameeran may still be the shared allRings list used
                    // by the other ring.
                    chameeran = new ArrayList(chameeran);
                    chameeran.removeAll(singleRingsBatch);
                    incrementAnimationInAction();
                    simpleXplosionAnimation(singleRingsBatch, 0, buttonBatch);
                }
            }
            // With nothing left for the throw, stones and ice are broken at once and the method
            // returns, so later rings in the checklist are not animated.
            if (chameeran.size() == 0) {
                //nothing to destroy just allow matches
                chameeran = new ArrayList(batch);
                chameeran.addAll(alleastStones);
                NowBreakStones(chameeran);
                crushIce(batch);
                crushIce(buttonBatch);

                decrementAnimationSmooth(buttonBatch);
                return;
            }

            final List localComplexStones = new ArrayList(singleRingsBatch);

            RingUtility.addPlanetsLayer(ColorGameActivity.this, chameeran, ring, mustBreakRelaxation);
            RingUtility.addDiamondThrowerLayer(ColorGameActivity.this, ring, chameeran, mustBreakRelaxation);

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
                        List chameeran = new ArrayList(batch);
                        chameeran.addAll(alleastStones);
                        NowBreakStones(chameeran);
                        crushIce(batch);
                        crushIce(buttonBatch);

                        decrementAnimationSmooth(buttonBatch);
                    }

                }
            });

        }
    }
}
