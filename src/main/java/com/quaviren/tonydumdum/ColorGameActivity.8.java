package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.RingUtility;
import com.quaviren.utils.Utils;
import com.zys.brokenview.BrokenAnimator;
import com.zys.brokenview.BrokenConfig;
import com.zys.brokenview.BrokenView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Game screen that resolves matched nests: fire and diamond blast layers, planet splits, the
 * frozen, easy-net and stone special cells, and the story counters shown as done/total.
 */
public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup storyView;
    private FrameLayout mainView,viewContainer;


    private int blockWidth,blockHeight;
    HashMap _targetStatusDictionary;
    private HashMap _afterTarget;

    private int _pendingBomb=0;
    private int allowance=4;
    private BrokenView mBrokenView;
    private ArrayList _specialBonus = new ArrayList();
    HashMap _bonusRemoves = new HashMap();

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
                List bcStones = addAdjacentStones((List) bcToBreak ,false);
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

            for(PlanetNestView nest:(List<PlanetNestView>)candidates)nest.breakSpecial("4");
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



}
