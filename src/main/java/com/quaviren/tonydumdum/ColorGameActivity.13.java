package com.quaviren.tonydumdum;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.qwerjk.better_text.MagicTextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.managers.FontManager;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.AnimationHelper;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

    private boolean _isNumberSwapping = false;
    private boolean _stillAnimating = false;
    public boolean _gameCompleted;
    private boolean _touchbeganStarted;

    /**
     * drop3Planets uses this count when asked for zero or fewer chips.
     */
    private int _dropCount = 3;
    private FrameLayout mainView;
    /**
     * Rank order for bonus "tag" values in findPriorityPattern; a later position sorts later.
     */
    private ArrayList<String> bonusPriority = new ArrayList<String>(Arrays.asList("6", "8", "7"));
    private FrameLayout viewContainer;
    private int blockHeight;
    private int tileWidth;
    private int tileHeight;
    private int _animationInAction = 0;
    private int _moveDropped = 0;
    private HashMap _chipsMoved;
    Handler handler;
/**
 * slideToFill runs this with no arguments once the planet has landed.
 */
public interface CompletionHandler {
    public void execute(Object... args);

}
    /**
     * Only the first two entries after sort are compared, and obj1 must be the lower one. isRow[0]
     * becomes false for a vertical pair (same col, rows n and n+1) and true for a horizontal pair.
     * With fewer than two items or a non-adjacent pair, the result is false and isRow is left
     * untouched.
     */
    private boolean isAdjacent(List gotItem,boolean[] isRow){

        if(gotItem.size() > 1){


            gotItem = sort(gotItem);
            PlanetNestView obj1 = (PlanetNestView)gotItem.get(0);
            PlanetNestView obj2 = (PlanetNestView)gotItem.get(1);
            if(obj1.row + 1 == obj2.row && obj1.col == obj2.col){
                isRow[0] = false;
                return true;
            }
          if(obj1.col + 1 == obj2.col && obj1.row == obj2.row){
              isRow[0] = true;
                return true;
          }
        }


        return false;

    }

    public int buttonWidth;


    private int buttonHeight;

    /**
     * Picks one pattern from the values of bonusGot, each a map with "chips" and "bonus" entries,
     * ranked against the "users" list in _chipsMoved. Any exception during ranking is swallowed.
     */
    private HashMap findPriorityPattern(HashMap bonusGot) {

        ArrayList allBonus = new ArrayList(bonusGot.values());
        List sorted = new ArrayList(allBonus);

        try {
            final List userChips = (List) this._chipsMoved.get("users");

            Predicate inUserChips = new Predicate() {
                @Override
                public boolean apply(Object obj) {
                    if (obj instanceof PlanetNestView) {
                        PlanetNestView pnv = (PlanetNestView) obj;
                        if (userChips.contains(pnv)) {
                            return true;
                        }
                    }
                    return false;
                }
            };

            Predicate isFirstUserChip = new Predicate() {
                @Override
                public boolean apply(Object obj) {
                    if (obj instanceof PlanetNestView) {
                        PlanetNestView pnv = (PlanetNestView) obj;
                        if (((PlanetNestView) userChips.get(0)).equals(pnv)) {
                            return true;
                        }
                    }
                    return false;
                }
            };

            // Collections.sort is ascending, so a positive result places first after second.
            // Patterns holding the first user chip sort toward the end, then those holding any
            // user chip, then those with a non-empty bonus.
            Collections.sort(sorted, new Comparator<HashMap>() {
                @Override
                public int compare(HashMap first, HashMap second) {
                    ArrayList firstChips = new ArrayList(Arrays.asList(first.get("chips")));
                    HashMap firstBonus = (HashMap) first.get("bonus");
                    ArrayList secondChips = new ArrayList(Arrays.asList(second.get("chips")));
                    HashMap secondBonus = (HashMap) second.get("bonus");

                    List firstUserHits = Utils.filter(firstChips, inUserChips);
                    List secondUserHits = Utils.filter(secondChips, inUserChips);

                    List firstLeadHits;
                    List secondLeadHits;
                    if (userChips != null && userChips.size() > 0) {
                        firstLeadHits = Utils.filter(firstChips, isFirstUserChip);
                        secondLeadHits = Utils.filter(secondChips, isFirstUserChip);
                    } else {
                        firstLeadHits = null;
                        secondLeadHits = null;
                    }

                    if (firstLeadHits != null && firstLeadHits.size() > 0) {
                        return 1;
                    }
                    if (secondLeadHits != null && secondLeadHits.size() > 0) {
                        return -1;
                    }
                    if (firstUserHits.size() > 0) {
                        return 1;
                    }
                    if (secondUserHits.size() > 0) {
                        return -1;
                    }
                    if (firstBonus != null && firstBonus.values().size() > 0) {
                        return 1;
                    }
                    if (secondBonus != null && secondBonus.values().size() > 0) {
                        return -1;
                    }
                    if (firstBonus == null && secondBonus == null) {
                        return 0;
                    }
                    if (firstBonus.values().size() > 0 && secondBonus.values().size() > 0) {
                        // Tags absent from bonusPriority give indexOf -1, so they rank ahead of
                        // "6", "8" and "7". Among listed tags, a later position ranks later.
                        if (ColorGameActivity.this.bonusPriority.indexOf(firstBonus.get("tag"))
                                > ColorGameActivity.this.bonusPriority.indexOf(secondBonus.get("tag"))) {
                            return 1;
                        }
                        return -1;
                    }
                    return 0;
                }
            });

            if (userChips != null && userChips.size() > 1) {

                Predicate isSecondUserChip = new Predicate() {
                    @Override
                    public boolean apply(Object obj) {
                        if (obj instanceof PlanetNestView) {
                            PlanetNestView pnv = (PlanetNestView) obj;
                            if (((PlanetNestView) userChips.get(1)).equals(pnv)) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                // When two or more user chips are listed, the first pattern holding the second one
                // wins over the sorted head.
                for (int i = 0; i < sorted.size(); i++) {
                    HashMap pattern = (HashMap) sorted.get(i);
                    if (Utils.filter(new ArrayList(Arrays.asList(pattern.get("chips"))), isSecondUserChip).size() > 0) {
                        return pattern;
                    }
                }
            }
        } catch (Exception e) {
            // fall back to the patterns in their current order
        }

        // The result is null only when bonusGot has no values.
        return sorted.size() > 0 ? (HashMap) sorted.get(0) : null;
    }


    /**
     * Counts one more running animation.
     */
    private void incrementAnimationInAction() {

        int oldVal = this._animationInAction;

        int newVal = this._animationInAction + 1;


        this._animationInAction = newVal;

        if (newVal == oldVal - 1 && newVal > -1) {

            this._stillAnimating = false;


            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    ColorGameActivity.this.findEmptyNests();
                }
            });
        }


    }

    private void decrementAnimationSmooth(List result) {

        int oldVal = this._animationInAction;

        int newVal = this._animationInAction - 1;


        this._animationInAction = newVal;
        // This fires on every decrement that leaves the counter at zero or above, not only on
        // reaching zero. A step from 2 to 1 also schedules findEmptyNests with no delay.
        if (newVal == oldVal - 1 && newVal > -1) {
            this._stillAnimating = false;

            if (result != null) {
                dispatchAfterDelay(0.0, new Runnable() {
                    @Override
                    public void run() {
                        ColorGameActivity.this.findEmptyNests();
                    }
                });
            }
            else {
                dispatchAfterDelay(0.0, new Runnable() {
                    @Override
                    public void run() {
                        ColorGameActivity.this.findEmptyNests();
                    }
                });


            }
        }


    }

    private void decrementAnimationInAction(){

        int oldVal = this._animationInAction;

        int newVal = this._animationInAction - 1;


        this._animationInAction = newVal;

        // As in decrementAnimationSmooth, but after a 0.1 delay. A decrement below zero only
        // stores the negative value.
        if (newVal == oldVal - 1 && newVal > -1) {
            this._stillAnimating = false;

            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    ColorGameActivity.this.findEmptyNests();
                }
            });
        }
    }

    private void setMyAnimationInAction(int animationValue) {

        int oldVal = this._animationInAction;
        boolean changed = oldVal != animationValue;


        this._animationInAction = animationValue;

        // This fires only for a step of exactly one down to a non-negative value. A step from 3 to
        // 2 schedules findEmptyNests; 3 to 0 or 2 to 3 does not.
        if(changed && this._animationInAction == oldVal-1 && animationValue > -1){

            this._stillAnimating = false;

            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    ColorGameActivity.this.findEmptyNests();
                }
            });

        }

    }



    /**
     * Maps each column index, as a String such as "4", to its count of empty nests. Columns with
     * none are left out, so an empty map means a full board. dropOneChip parses the keys back with
     * Integer.parseInt.
     */
    private HashMap findEmptyColumn(){

        HashMap emptyWidthDict = new HashMap();

        Integer col = 0;

        while (col < this.tileWidth){


            final int finalCol = col;
            Predicate newPred = new Predicate<View>() {
                @Override
                public boolean apply(View obj) {
                    // The cast comes before the instanceof test, so every child of viewContainer
                    // is expected to be a PlanetNestView.
                    PlanetNestView pnv = (PlanetNestView)obj;

                    if(pnv instanceof PlanetNestView && pnv.col == finalCol && pnv.getPlanet() == null){


                        return true;
                    }

                    return false;

                }
            };


            List colFiltered = Utils.filter(allSubViews(this.viewContainer), newPred);

            if (colFiltered.size() > 0) {

                emptyWidthDict.put(col.toString(),colFiltered.size());

            }

            col++;

        }


        return emptyWidthDict;

    }


    private boolean isDropPossible() {
        HashMap colHash = findEmptyColumn();
        int count = 0;
        for (Object c : colHash.values()){

            count += (Integer)c;
        }

        // The total is taken across all columns and is fixed at 3, whatever count drop3Planets is
        // asked for. For example, {"0":1, "4":2} allows a drop.
        return count >= 3;

    }


    private void drop3Planets(int count) {
        final List drop3  = new ArrayList();
        // This copy is decremented below, so no column is picked more often than it has empty
        // nests.
        HashMap emptyCol = new HashMap(this.findEmptyColumn());
        if (!isDropPossible()) {

            this._gameCompleted = true;
            this.gameFinished(false);
            return;
        }

        if (count <= 0) {
            count = this._dropCount;
        }
        // Picks uniformly among columns with room left, not weighted by their empty count. With
        // {"2":1, "5":3}, column 2 receives at most one chip.
        while (drop3.size() < count) {
            List emptyKey = new ArrayList(emptyCol.keySet());
            String rand = (String) emptyKey.get(this.randomIndex(emptyKey.size()));

            drop3.add(rand);
            Integer cnt = (Integer) emptyCol.get(rand);
            emptyCol.put(rand, (cnt - 1));
            if (cnt - 1 < 1) {
                emptyCol.remove(rand);
            }
        }

        dropOneChip(drop3);

        if (this._gameCompleted) {
            nextUserTurn(true);
        }
    }




    private void dropOneChip( List toDropArr){

        // An empty list ends the chain: _moveDropped resets and matches are checked once every
        // chip has landed.
        if(toDropArr.size() == 0){
            this._moveDropped = 0;

            dispatchAfterDelay(0.0, new Runnable() {
                @Override
                public void run() {


                    ColorGameActivity.this.handleMatches(false);

                }
            });

            return;
        }



        // Keys are consumed from the end of the list.
        String first = (String)toDropArr.get(toDropArr.size()-1);


        // remove(Object) drops the first equal key, not necessarily the entry just read. Equal
        // keys name the same column, so the list still shrinks by exactly one per call.
        toDropArr.remove(first);

        final int col =  Integer.parseInt(first);


                    // the lowest empty nest of the column: bottom row or resting on a filled nest
                    Predicate colPred = new Predicate() {
                        @Override
                        public boolean apply(Object obj1) {

                            if (obj1 instanceof PlanetNestView) {
                                PlanetNestView pnv = (PlanetNestView) obj1;
                                if (pnv.col == col && pnv.getPlanet() == null) {
                                    // Row tileHeight - 1 is the bottom row, so getPlanet(pnv.row +
                                    // 1, ...) below is reached only for rows that have a next row.
                                    if (pnv.row == ColorGameActivity.this.tileHeight - 1) {

                                        return true;
                                    }

                                    PlanetNestView above = ColorGameActivity.this.getPlanet(pnv.row + 1, pnv.col);
                                    if (above.getPlanet() != null) {

                                        return true;
                                    }
                                }
                            }

                            return false;

                        }


                    };

        List colItems = Utils.filter(allSubViews(viewContainer), colPred);


        // The next chip is dropped only after this one lands. The landing nest is then found again
        // on the updated column, so two chips sent to one column stack.
        final List finalToDropArr = new ArrayList(toDropArr);

        // If the column has no landing nest, neither the remaining drops nor handleMatches are
        // run.
        if(colItems.size() > 0){
            slideToFill((PlanetNestView)colItems.get(colItems.size()-1), null, false, new CompletionHandler() {
                @Override
                public void execute(Object... args) {
                    ColorGameActivity.this.dispatchAfterDelay(0, new Runnable() {
                        @Override
                        public void run() {
                            ColorGameActivity.this.dropOneChip(finalToDropArr);
                        }
                    });
                }
            });


        }
    }


    private boolean timeForButterFly() {

        Predicate butterPred = new Predicate() {
            @Override
            public boolean apply(Object obj) {


                 return (obj instanceof PlanetNestView && ((PlanetNestView)obj).specialType(true).equals("Beer") );
            }
        };

        // True when no nest's specialType(true) equals "Beer".
        return Utils.filter(allSubViews(this.viewContainer), butterPred).size() < 1;

    }



    private boolean redistributeChips(){


                        // Scans from the bottom row upward and moves at most one planet per call.
                        // The completion's findEmptyNests carries the filling on.
                        for(int row = this.tileHeight - 1; row >= 0;row--) {

                            final int tRow = row;
                            Predicate rowPred = new Predicate() {
                                @Override
                                public boolean apply(Object obj) {


                                    if (obj instanceof PlanetNestView) {
                                        PlanetNestView pvn = (PlanetNestView) obj;

                                        if (pvn.row == tRow && pvn.getPlanet() == null) {
                                            // skipped only when both upper diagonal nests exist and are empty
                                            PlanetNestView topLeft = ColorGameActivity.this.getPlanet(pvn.row - 1, pvn.col - 1);
                                            if (topLeft != null && topLeft.getPlanet() == null) {
                                                PlanetNestView topRight = ColorGameActivity.this.getPlanet(pvn.row - 1, pvn.col + 1);
                                                if (topRight != null && topRight.getPlanet() == null) {
                                                    return false;
                                                }
                                            }
                                            return true;
                                        }

                                    }

                                    return false;
                                }
                            };
                            List rowArr = Utils.filter(allSubViews(viewContainer), rowPred);
                            if (rowArr.size() > 0) {
                                Integer cnt = rowArr.size();
                                for(int j=0; j<cnt;j++){
                                    PlanetNestView toFill = (PlanetNestView) rowArr.get(j);
                                    // The upper-left neighbour is tried first, then the
                                    // upper-right. A nest with neither filled is passed over, and
                                    // the next one in the row is tried.
                                    PlanetNestView source = getPlanet(toFill.row - 1, toFill.col - 1);
                                    if( source == null || source.getPlanet() == null)
                                    {
                                        source = getPlanet(toFill.row - 1, toFill.col + 1);
                                        if (source == null || source.getPlanet() == null) {
                                            source = null;

                                        }

                                    }


                                    if(source != null){
                                        slideToFill(toFill, source, false, new CompletionHandler() {
                                            @Override
                                            public void execute(Object... args) {
                                                ColorGameActivity.this.dispatchAfterDelay(0.01, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ColorGameActivity.this.findEmptyNests();
                                                    }
                                                });
                                            }
                                        });
                                        return true;
                                    }
                                }
                            }
                        }

        // False means no diagonal slide was possible on any row.
        return false;

    }





    private PlanetNestView butterFlyDropStack() {


            PlanetNestView butterflyPosition = null;
        // Rows are scanned from 0. A hit on row 0 is kept only until a later row has one, and the
        // first hit on any other row ends the scan. Within a row, the first match in child order
        // is used.
        for(int row = 0; row < this.tileHeight;row++){
            final int tRow = row;
            Predicate butterPred = new Predicate() {
                @Override
                public boolean apply(Object obj) {

                    if (obj instanceof PlanetNestView) {
                        PlanetNestView pvn = (PlanetNestView) obj;

                        if(pvn.row == tRow && pvn.getPlanet() != null){

                            if( pvn.row > 0){
                                PlanetNestView above = ColorGameActivity.this.getPlanet(pvn.row-1,pvn.col);

                                if(above != null && above.getPlanet() != null){

                                    return  false;
                                }

                            }

                            // Only the top of a stack counts, meaning nothing is filled at row -
                            // 1. "Beer" pieces are never chosen.
                            return !pvn.specialType(true).equals("Beer");

                        }
                    }

                    return false;
                }
            };

            List butterArr = Utils.filter(allSubViews(this.viewContainer), butterPred);

            if(butterArr.size() > 0){
                butterflyPosition = (PlanetNestView)butterArr.get(0);
                if (butterflyPosition.row != 0) {
                    break;
                }
            }


        }

        return butterflyPosition;
    }



    /**
     * Every exit clears _touchbeganStarted and ends in nextUserTurn(true), either now or after the
     * last piece lands.
     */
    private void dropNewButterFLy(){

        PlanetNestView butt = butterFlyDropStack();
        // A row-0 result has no nest at row - 1, so it ends the turn the same way as no result.
        if(butt != null && butt.row != 0){
            PlanetNestView toFill = this.getPlanet(butt.row - 1,butt.col);
            if(toFill == null ){

                this._touchbeganStarted = false;
                this._isNumberSwapping = false;

                nextUserTurn(true);

                return;

            }
            else{
                MyApplication.getInstance().getSoundManager().playSound(R.raw.new_butterfly);


                slideToFill(toFill, null, true, new CompletionHandler() {
                    @Override
                    public void execute(Object... args) {
                        ColorGameActivity.this._touchbeganStarted = false;

                        // Drops repeat while timeForButterFly holds. _isNumberSwapping is cleared
                        // only after the next drop or nextUserTurn has been started.
                        if(ColorGameActivity.this. timeForButterFly()){
                            ColorGameActivity.this.dropNewButterFLy();
                        }
                        else{
                            ColorGameActivity.this.nextUserTurn(true);
                        }


                        ColorGameActivity.this._isNumberSwapping = false;
                    }
                });
                return;
            }
        }
        else{
            this._touchbeganStarted = false;
            this._isNumberSwapping = false;
            nextUserTurn(true);
        }
    }



    /**
     * Moves one planet into hole. With no source, a new planet is made: generateNewTile for the
     * column, or a dummy tagged according to Constants.butterflymilestone when butterfly is set.
     * With a source, that nest's planet is detached and travels from there.
     */
    private void slideToFill(final PlanetNestView hole,PlanetNestView source,boolean butterfly,CompletionHandler completion)
    {

        int[] gotLoc = new int[2];
        final Planet p;
        if(source == null){
            if(!butterfly)
                p = generateNewTile(hole.col);
            else{
                p = generateDummyPlanet();
                if(Constants.butterflymilestone > 0)
                    p.tagSpecial("M");
                else
                    p.tagButterfly(2);
            }


            gotLoc[0] =  (( FrameLayout.LayoutParams)hole.getLayoutParams()).leftMargin;
            // The new planet starts half a block above the container top, so it falls in from
            // outside the board.
            gotLoc[1] = -this.blockHeight/2;

        }
        else{
            p = source.getPlanet();
            gotLoc = CommonUtility.relativeLocation(source,this.viewContainer);

            p.removeFromSuperView();
        }


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) p.getLayoutParams();

        layoutParams.topMargin = gotLoc[1];
        layoutParams.leftMargin = gotLoc[0];
        layoutParams.gravity = -1;

        p.setLayoutParams(layoutParams);



       int[] holeLoc = CommonUtility.relativeLocation(hole,this.viewContainer);


        final View fakeP;

        int dx = holeLoc[0] - gotLoc[0];
        int dy =  holeLoc[1] - gotLoc[1];

        if(p.getName().length() > 0){

            fakeP = CommonUtility.createTextView(ColorGameActivity.this,p,p.getName());


        }
        else {
            fakeP = CommonUtility.createImageView(ColorGameActivity.this,p ,CommonUtility.getResourceId(this, CommonUtility.getAnimalImage(getButCode()),"drawable"));

        }
        p.setAlpha(0.0f);
        viewContainer.addView(fakeP);

        animateFall3(dx, dy, fakeP, new CompletionHandler() {
            @Override
            public void execute(Object... args) {
                // Fresh centred params replace the start-position margins before the planet joins
                // the hole.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonWidth,buttonHeight, Gravity.CENTER);
                p.setLayoutParams(layoutParams );
                hole.addPlanet(p);
                p.setAlpha(1.0f);
                viewContainer.removeView(fakeP);
                MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);

                if (completion != null) {
                    completion.execute();
                }
            }
        });

    }



    /**
     * Shows text in a full-width label over mainView that grows from 5% to full size and then
     * fades. completion runs right after fadeSlowly is called.
     */
    private void showAnimatedMessage(String text,int color,int duration,CompletionHandler completion){


        int HEIGHT ;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            HEIGHT = 400;
        } else {
            HEIGHT = 200;
        }
        final MagicTextView titleLable = new MagicTextView(ColorGameActivity.this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, HEIGHT);


        // Centres the label vertically; a measured height of 1920 with HEIGHT 400 gives a top
        // margin of 760. Before mainView is measured this is 0, giving -HEIGHT/2.
        params.topMargin = mainView.getMeasuredHeight()/2 - HEIGHT/2;
        params.leftMargin = 0;

        titleLable.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLable.setLayoutParams(params);
        titleLable.setText(text);
        titleLable.addInnerShadow(0f, -1f, 0f, Color.WHITE);
        titleLable.addOuterShadow(0f, -1f, 0f, Color.WHITE);

        titleLable.setStroke(2f, Color.WHITE);

        int fontSize = 0;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            // The size is 72 on "xlarge" and 36 otherwise, scaled by HEIGHT_RATIO and truncated. A
            // ratio of 1.5 gives 108 or 54.
            fontSize = (int) (72* MyApplication.getInstance().HEIGHT_RATIO());
        } else {
            fontSize = (int) (36* MyApplication.getInstance().HEIGHT_RATIO());

        }



        mainView.addView(titleLable);

        titleLable.setTextSize(fontSize);
        titleLable.setTextColor(color);
        titleLable.setTypeface(FontManager.getDimboFont());

        ScaleAnimation scale = new ScaleAnimation(0.05f, 1.0f, 0.05f,
                1.0f);

        // set duration
        scale.setDuration(700);
        // A duration of 0 or less keeps the 700 default.
        if(duration > 0) {

            scale.setDuration(duration);
        }

        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                // The hardware layer is kept only while the label scales and is dropped before the
                // fade starts.
                titleLable.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                titleLable.setLayerType(View.LAYER_TYPE_NONE, null);


                AnimationHelper.fadeSlowly(titleLable);

                if(completion!= null)
                    completion.execute();


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        titleLable.setAnimation(scale);
        scale.start();

    }


    private void showAnimatedMessageToView(final View viewToanimate,String text,int color,CompletionHandler completion){


        int HEIGHT ;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            HEIGHT = 400;
        } else {
            HEIGHT = 200;
        }
        final MagicTextView titleLable = new MagicTextView(ColorGameActivity.this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, HEIGHT);


        params.topMargin = mainView.getMeasuredHeight()/2 - HEIGHT/2;
        params.leftMargin = 0;

        titleLable.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLable.setLayoutParams(params);
        titleLable.setText(text);
        titleLable.addInnerShadow(0f, -1f, 0f, Color.WHITE);
        titleLable.addOuterShadow(0f, -1f, 0f, Color.WHITE);

        titleLable.setStroke(2f, Color.WHITE);

        int fontSize = 0;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            fontSize = (int) (72* MyApplication.getInstance().HEIGHT_RATIO());
        } else {
            fontSize = (int) (36* MyApplication.getInstance().HEIGHT_RATIO());

        }



        mainView.addView(titleLable);

        titleLable.setTextSize(fontSize);
        titleLable.setTextColor(color);
        titleLable.setTypeface(FontManager.getDimboFont());

        int[] viewTarget = CommonUtility.relativeLocation(viewToanimate,mainView);

        FrameLayout.LayoutParams lbParam  = (FrameLayout.LayoutParams) titleLable.getLayoutParams();

        // Offset from the label's own top-left to viewToanimate's position in mainView. The
        // translation and the 700 scale run together in one set with a shared interpolator.
        int dx = (int)(viewTarget[0] - lbParam.leftMargin);

        int dy =(int)(viewTarget[1] - lbParam.topMargin);


        AnimationSet as = new AnimationSet(true);

        TranslateAnimation midAnim = new TranslateAnimation(0,dx,0,dy);
        midAnim.setFillAfter(true);



        as.addAnimation(midAnim);

        ScaleAnimation scale = new ScaleAnimation(0.05f, 1.0f, 0.05f,
                1.0f);

        // set duration
        scale.setDuration(700);
        as.addAnimation(scale);


        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                titleLable.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                titleLable.setLayerType(View.LAYER_TYPE_NONE, null);


                AnimationHelper.fadeSlowly(titleLable);

                if(completion!= null)
                    completion.execute();


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        as.start();

    }


    private void awardBonusUnlock(int index) {

      String un =  AnimalConfig.getInstance().unLock(index);



        // Null from unLock means the index unlocks nothing. An already purchased animal is also
        // left alone.
        if(un!=null && AnimalConfig.getInstance().getPurchaseANIMAL(un) == false){


            // Held at 1 while the unlock is shown and reset to 0 on both exits, overwriting
            // whatever count was there.
            this._animationInAction = 1;
            int what = 1;
            int Nstr = R.string.butterfly;
            // butterfly maps to 0, rabbit to 3 and dog to 1. Any other name maps to -1 and keeps
            // the butterfly string.
            switch (un) {
                case "butterfly":
                    what = 0;
                    break;
                case "rabbit":
                    what = 3;
                    Nstr = R.string.rabbit;
                    break;
                case "dog":
                    what = 1;
                    Nstr = R.string.dog;
                    break;
                default:
                    what = -1;
                    break;

            }


            // When this is already the current animal, nothing is shown and the animal is not
            // marked purchased.
            if(AnimalConfig.getInstance().getCurrentANIMAL() == what){
                this._animationInAction = 0;
                return; // no need to change

            }

            int col = Color.argb(255, 233, 191, 79);
            String str = String.format(getString(R.string.unlocked), getString(Nstr));

            MyApplication.getInstance().getSoundManager().playSound(R.raw.bonus_swap);

            showAnimatedMessage(str, col, 0,null);

            AnimalConfig.getInstance().setPurchaseANIMAL(un);
            AnimalConfig.getInstance().setCurrentANIMAL(what);
            this._animationInAction = 0;
        }


    }

}
