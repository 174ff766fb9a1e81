package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.ReverseInterpolator;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

@SuppressWarnings("SpellCheckingInspection")
public class ColorGameActivity extends BaseActivity implements View.OnClickListener {


    private boolean _isNumberSwapping = false;
    private boolean _revealInProcess;
    public int buttonWidth;
    private HashMap _colAnimationProcessing;
    private FrameLayout mainView;
    private int buttonHeight;

    private boolean _initializing;
    private boolean _touchbeganStarted;
    private int blockWidth;

    private HashMap _chipsMoved;

    private boolean _infiniteProblem = false;

    private int _animationInAction = 0;

    private HashMap processCols;
    private FrameLayout viewContainer;
    private int tileWidth;
    private int tileHeight;
    Handler handler;
    private boolean cancelledPressed = false;
    private int allowance = 4;

    public interface CompletionHandler {
        public void execute(Object... objects);
    }

    /**
     * Resolves the board in a fixed order: matches first, then flower moves, then the turn
     * handoff. Returns true when more animation follows. When cancelled or on an exception it
     * returns false without acting.
     */
    private boolean handleMatches(final boolean fromTurn)
    {
        try {
            if (!cancelledPressed ){


                HashMap dict = allMatches();
                if (dict.values().size() > 0)
                {
                    killTriplets(dict);
                    return true;

                }

                if (isThereFlowerMove().size() > 0 )
                {
                    checkFlowerDown();
                    return true;

                }
                // A resolution started from a turn, or made while a reveal is running, does not
                // hand control back to the user.
                if (!_revealInProcess && !fromTurn)
                {
                    // During initialization a settled board ends the initial slide instead of
                    // starting a user turn.
                    if (_initializing) {
                        afterInitialSlide();
                        return false;
                    }

                    _touchbeganStarted = false;
                    nextUserTurn(true);
                    _isNumberSwapping = false;
                }

                return false;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;


    }


@SuppressWarnings("All")
    public List allNestMatchingCol(int c)
    {

        // Every child of viewContainer is cast to PlanetNestView. deleteFaltuLayers removes all
        // other children from viewContainer first, which keeps these casts valid.
        return allSubViews(viewContainer).stream().map( v -> (PlanetNestView)v).filter(s -> s.col == c).collect(Collectors.toList());

    }
    @SuppressWarnings("All")
    public List allNestMatchingRow(int c)
    {

        return allSubViews(viewContainer).stream().map( v -> (PlanetNestView)v).filter(s -> s.row == c).collect(Collectors.toList());

    }

    /**
     * Every column, then every row, is passed to changeTriplets without stopping early. The result
     * is true if any line changed.
     */
    public boolean removeNumberAlign(boolean col) {
        ArrayList<View> allViews = allSubViews(viewContainer);
        boolean done = false;
        for (int index = 0; index < this.tileWidth; index++) {
            List<PlanetNestView> allCells = allNestMatchingCol(index);
            if (changeTriplets(allCells,false)) {
                done = true;
            }
        }

        for (int index = 0; index < this.tileHeight; index++) {
            List<PlanetNestView>  allCells = allNestMatchingRow(index);
            if (changeTriplets(allCells,true)) {
                done = true;
            }
        }

        return done;
    }

    public void removeAllTriplets() {
        // Repeats full passes until a pass changes nothing. It ends only once changeTriplets stops
        // reporting changes.
        while (true) {
            if (!removeNumberAlign(true)) {
                return;
            }
        }
    }


    public void deleteFaltuLayers() {


        ArrayList<String> layersArray = new ArrayList<>();
        int childCounts = viewContainer.getChildCount();
        // walk backwards so removals do not shift the children still to visit
        for (int index = childCounts - 1; index >= 0; index--) {
            View v = viewContainer.getChildAt(index);
            if (!(v instanceof PlanetNestView))
            {
                viewContainer.removeView(v);


            }
        }


        // Tags are matched by prefix, so any overlay whose String tag starts with one of these
        // names is removed from mainView.
        deleteFaltuLayerswithName("commetL");
        deleteFaltuLayerswithName("commetR");
        deleteFaltuLayerswithName("rubyplanetlayer");
        deleteFaltuLayerswithName("Sword");
    }

    public void deleteFaltuLayerswithName(String layerName) {


        ArrayList<String> layersArray = new ArrayList<>();
        int childCounts = mainView.getChildCount();
        // Walks backwards because removals shift the indexes of later children.
        for (int index = childCounts - 1; index >= 0; index--) {
            View v = mainView.getChildAt(index);
            if (!(v instanceof PlanetNestView) && v!= null)
            {
                Object tag = v.getTag();
                if (tag instanceof String) {
                    if (((String) tag).startsWith(layerName)) {
                        mainView.removeView(v);


                    }
                }


            }
        }

    }


        /**
         * Only non-nest children with a String tag starting with layerName are collected. The
         * result is empty when none match.
         */
        public List<View> findLayerswithName(ViewGroup layer, String layerName) {

            ArrayList<View> layersArray = new ArrayList<>();
            int childCounts = layer.getChildCount();
            for (int index = 0; index < childCounts; index++) {
                View v = layer.getChildAt(index);
                if (!(v instanceof PlanetNestView) && v!= null)
                {
                    Object tag = v.getTag();
                    if (tag instanceof String) {
                        if (((String) tag).startsWith(layerName)) {
                            layersArray.add(v);


                        }
                    }


                }
            }
            return layersArray;
        }


    public void deleteMainFaltuLayers() {


        ArrayList<String> layersArray = new ArrayList<>();
        int childCounts = mainView.getChildCount();
        for (int index = childCounts - 1; index >= 0; index--) {
            View v = mainView.getChildAt(index);
            if (v.getId() != R.id.viewUpperPanel && v.getId() != R.id.viewContainer )


            {
                mainView.removeView(v);


            }
        }

    }

    /**
     * Refills empty nests column by column. Each column runs its own animation chain, and
     * processCols records which columns are in flight.
     */
    @SuppressWarnings("All")
    public void findEmptyNests() {
        if (!cancelledPressed) {

            // Waits until no animation is running, retrying after a 0.01 delay each time.
            if (_animationInAction > 0) {
                dispatchAfterDelay(0.01, new Runnable() {
                    @Override
                    public void run() {
                        findEmptyNests();
                    }
                });
                return;
            }
            deleteFaltuLayers();
            showAllPlanet();
            Predicate filterBlock = new Predicate<View>() {
                @Override
                public boolean apply(View view) {
                    if (view instanceof PlanetNestView)
                    {
                        PlanetNestView pnv = (PlanetNestView) view;
                        if (pnv.getPlanet() == null)
                        {
                            return true;
                        }

                    }
                    return false;
                }
            };
            ArrayList<View> filteredNests = Utils.filter(allSubViews(viewContainer),filterBlock)  ;


            // With no empty nests, initialization finishes by clearing all triplets. Otherwise
            // play continues with checkFlowerDown.
            if (filteredNests.size() < 1) {


                if (_initializing) {
                    removeAllTriplets();
                    afterInitialSlide();
                    return;
                }


                checkFlowerDown();
                return;
            }






            // ********* check if treasure case *********
            boolean shouldWait = false;
            // shouldWait becomes true when any column with gaps has no obstruction above its empty
            // row.
            for( int index = 0; index < this.tileWidth; index++) {
                List<View> cols = filterList(filteredNests, index);
                if (cols.size() < 1) { continue; }
                Integer maxRow = ListUtility.maxRow((List) cols);
                final int colIndex = index;
                if (!isThisTreasureCase(new HashMap<String, Integer>() {{
                    put("col", colIndex);
                    put("row",maxRow);
                }})) {
                    shouldWait = true;
                }
            }

            // ********* check if treasure case End *********
            if (this._colAnimationProcessing == null) {
                this._colAnimationProcessing = new HashMap();
            }
            for( int index = 0; index < this.tileWidth; index++) {

                // Columns already in flight are skipped, so one column never runs two chains at
                // once.
                if (this.processCols.containsKey(String.valueOf(index))) {
                    continue;
                }

                List<View> cols = filterList(filteredNests, index);
                if (cols.size() < 1) { continue; }



                Integer maxrow = ListUtility.maxRow((List) cols);
                int colfinal = index;


                HashMap dict = new HashMap<String, Integer>() {{
                    put("col", colfinal);
                    put("row",maxrow);
                }};

                // A column with an obstruction is deferred while other columns are waiting or in
                // flight. It is picked up by the rescan once every column finishes.
                if (isThisTreasureCase(dict) && (shouldWait || this.processCols.keySet().size() > 0)) {

                }
               else
                {
                    this.processCols.put(String.valueOf(index), maxrow);
                    this.slideDownAnimation(dict);

                }
            }
        }

    }

    /**
     * Starts a refill only for columns registered in processCols. row is one past the empty row,
     * so the filter keeps that row and every row above it. Example: empty row 3 selects nests with
     * rows 0 to 3.
     */
    private void slideDownAnimation(HashMap<String, Integer> dict) {
        Integer col = dict.get("col");
        int row = dict.get("row") + 1;
        if (processCols.containsKey(col.toString())) {

          _colAnimationProcessing.put(String.valueOf(col),col);


          Predicate  filterBlock = new Predicate() {
              @Override
              public boolean apply(Object  view) {
                  if (view instanceof PlanetNestView)
                  {
                      PlanetNestView pnv = (PlanetNestView) view;
                      if (col.intValue() == pnv.col)
                      {
                          if (pnv.row < row)
                          {
                              return true;
                          }
                      }

                  }
                  return false;
              }
          };

            List<PlanetNestView> filteredNests = sort(Utils.filter(allSubViews(viewContainer),filterBlock)  );

            List<PlanetNestView> filterTiles = new ArrayList<>(filteredNests);

            List<PlanetNestView> fallingTiles = new ArrayList<>();
            if (!_initializing)
            {


                // Outside initialization, an obstruction in the column forces the falling tiles to
                // be routed around it.
                if (getTreasureIndex(filteredNests) > -1)
                {
                    if (!rebuildFallingTiles(filteredNests, fallingTiles, col))
                    {
                        // The column is abandoned and no animation is started for it.
                        _infiniteProblem = true;
                        if (processCols.containsKey(col)) {
                            processCols.remove(col);
                        }
                        return;
                    }

                }
            }

            if (fallingTiles.size() > 0)
            {

                filterTiles = new ArrayList<>(fallingTiles);
                // The rebuilt list was collected bottom-up. It is reversed to match the order
                // animSliding expects.
                Collections.reverse(filterTiles);

            }

            Integer ccc = filterTiles.size();
            for(PlanetNestView  x : filterTiles)
            {
            }

            // ***** slide down all above tiles
            HashMap newDict = new HashMap<String, Object>(dict);
            // animSliding starts at the last index and counts down to 0.
            newDict.put("counter",ccc - 1);
            newDict.put("fallingTiles",filterTiles);
            _chipsMoved.put("falling",filterTiles);
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animSliding(newDict);
                }
            }, 0);
        }
    }

    /**
     * Fills fallingTiles from the bottom up. Tiles below the last obstruction fall directly. At
     * the obstruction, findNext picks a neighbouring tile, and the tiles above that one are walked
     * recursively. Returns false when no neighbour is found, or when an unblocked run contains an
     * empty nest.
     */
    private boolean rebuildFallingTiles(List<PlanetNestView> allTiles, List<PlanetNestView> fallingTiles, int col)
    {
        Integer treasureIndex = getTreasureIndex(allTiles);
        if (treasureIndex != -1) {
            Integer treasureRow = allTiles.size();
            if (treasureIndex == allTiles.size()-1)
            {
                treasureRow = 0;
            }

            // Indexes run from the end of allTiles, so tiles listed after the obstruction are
            // collected first.
            for (int index = allTiles.size() - 1; index >= 0; index--) {
                PlanetNestView x = allTiles.get(index);

                if (index > treasureIndex)
                {
                    fallingTiles.add(x);
                }
                else if (index == treasureIndex)
                {
                    PlanetNestView newFitTile = findNext(x, fallingTiles);
                    if (newFitTile != null)
                    {
                        fallingTiles.add(newFitTile);
                    }
                    else
                    {
                        return false;
                    }
                    Predicate  filterBlock = new Predicate() {
                        @Override
                        public boolean apply(Object  view) {
                            if (view instanceof PlanetNestView)
                            {
                                PlanetNestView pnv = (PlanetNestView) view;
                                if (newFitTile.col == pnv.col)
                                {
                                    if (pnv.row < newFitTile.row)
                                    {
                                        return true;
                                    }
                                }

                            }
                            return false;
                        }
                    };

                    List<PlanetNestView> nextTiles = sort(Utils.filter(allSubViews(viewContainer),filterBlock)  );
                    if (newFitTile.col != col && x.col != newFitTile.col)
                    {
                        {
                            if (processCols.containsKey(newFitTile.col))
                            {
                                processCols.remove(newFitTile.col);

                            }

                        }

                    }
                    // A failure anywhere in the recursion fails the whole rebuild, and the caller
                    // abandons this column.
                    if (!rebuildFallingTiles(nextTiles, fallingTiles, col))
                    {

                        return false;
                    }
                    allTiles = nextTiles;
                    continue;
                }
            }

        }
        else
        {
            for (int index = allTiles.size() - 1; index >= 0; index--) {
                PlanetNestView x = allTiles.get(index);
                if  (x.getPlanet() == null)
                {
                    return false;
                }
                fallingTiles.add(x);
            }
        }
            return true;
    }

    /**
     * True when the column above and including the given row holds an obstruction. Always false
     * during initialization.
     */
    private boolean isThisTreasureCase(HashMap<String, Integer> dict)
    {
        int col = dict.get("col");
        int row = dict.get("row") + 1;
        Predicate  filterBlock = new Predicate() {
            @Override
            public boolean apply(Object  view) {
                if (view instanceof PlanetNestView)
                {
                    PlanetNestView pnv = (PlanetNestView) view;
                    if (col == pnv.col)
                    {
                        if (pnv.row < row)
                        {
                            return true;
                        }
                    }

                }
                return false;
            }
        };

        List<PlanetNestView> filteredTiles = sort(Utils.filter(allSubViews(viewContainer),filterBlock)  );

        if (!_initializing)
        {
            if (getTreasureIndex(filteredTiles) != -1)
            {
                return true;

            }

        }
        return false;
    }

    /**
     * An obstruction is any nest that cannot give a planet: empty, type "0", or one of the five
     * fixed special types.
     */
    private boolean isObstructionType(PlanetNestView x)
    {
        if (x instanceof PlanetNestView)
        {
            Planet planet = x.getPlanet();
            if (planet == null || planet.myType.equals("0") || x.specialType(true).equals("Treasure") || x.specialType(true).equals("Stone") || x.specialType(true).equals("Frozen") || x.specialType(true).equals("Cannon") || x.specialType(true).equals("Broadway")) {
                return true;
            }
        }

        return false;

    }
    /**
     * Searches for a usable source tile when a column is blocked. The order of probes is (row,
     * col+1), then (row, col-1), then the row below at col+1 and col-1, and after three misses the
     * column offset grows by one each miss. A tile is rejected if it is empty, of type "0", an
     * obstruction, or already in list. The search returns null once the offset exceeds tileWidth.
     */
    private PlanetNestView findNext(PlanetNestView x, List list) {
        PlanetNestView nextTile = getPlanet(x.row,x.col + 1);
        int rowChange = 0;
        int colChange = 1;
        int counter = 0;
        while (nextTile == null || isObstructionType(nextTile))
        {

            colChange = colChange * -1;
            nextTile = getPlanet(x.row + rowChange, x.col + colChange);
            if  (nextTile != null && !isObstructionType(nextTile))
            {

            }
            else
            {


                if (counter > 2)
                {
                    if (colChange < 0)
                    {
                        colChange = colChange - 1;
                    }
                    else
                    {
                        colChange = colChange + 1;
                    }
                }

                rowChange = 1;

            }
            if (Math.abs(colChange) > this.tileWidth) {

                return null;

            }
            // A tile already used in this fall is dropped, so the loop keeps searching and never
            // hands the same nest out twice.
            if (list.contains(nextTile))
            {
                nextTile = null;
            }
            counter++;
        }
        return nextTile;

    }

    /**
     * Returns the position in allObj of the last Treasure, Stone, Frozen, Cannon or Broadway tile,
     * or -1 when the list has none.
     */
    private Integer getTreasureIndex(List allObj) {
        Predicate  filterBlock = new Predicate() {
            @Override
            public boolean apply(Object  obj) {


                if (obj instanceof PlanetNestView) {

                    PlanetNestView view = (PlanetNestView)obj;

                    if ((view.specialType(true).equals("Treasure") || view.specialType(true).equals("Stone") || view.specialType(true).equals("Frozen") || view.specialType(true).equals("Cannon") || view.specialType(true).equals("Broadway"))) {
                        return true;
                    }

                }
                return false;
            }
        };
        List<Object> filteredObj = Utils.filter(allObj,filterBlock);
        if(filteredObj.size() > 0){
            return allObj.indexOf(filteredObj.get(filteredObj.size()-1));
        }
        return -1;
    }
    /**
     * Drives one column's refill one tile per step. "counter" indexes fallingTiles from the end
     * down to 0, and each step reschedules itself rather than looping.
     */
    private void animSliding(HashMap dict) {

        try {
            HashMap newDict = new HashMap<String, Object>(dict);
            List<PlanetNestView> fallingTiles = (List<PlanetNestView>) newDict.get("fallingTiles");
            PlanetNestView x = fallingTiles.get(0);
            int counter = (int) newDict.get("counter");

            // The column is finished. Only when no column is still in processCols does the board
            // get rescanned. The rescan also picks up treasure columns that were deferred.
            if (counter < 0) {


                Integer col = (Integer)newDict.get("col");
                processCols.remove(col.toString());
                if (_colAnimationProcessing != null) {
                    _colAnimationProcessing.remove(String.valueOf(newDict.get("col")));
                }

                if (processCols.keySet().size() == 0)
                {
                    dispatchAfterDelay(0.02, new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    });

                    return;
                }
            } else {

                x = fallingTiles.get(counter);
                // Tiles reported as fixed keep their planet. The step moves to the next index
                // after a 0.01 delay without animating.
                if (weArefixed(x)) {

                    newDict.put("counter", counter - 1); //counter--
                    dispatchAfterDelay(0.01, new Runnable() {
                        @Override
                        public void run() {
                            animSliding(newDict);
                        }
                    });
                    return;

                }
                int startFrom[] = new int[]{0, 0};

                Integer col = (Integer) newDict.get("col");
                if (processCols.containsKey(col.toString())) {

                    Planet upNestPlanet = null;
                    // A target that already holds a planet ends this column's chain here. Since
                    // counter never reaches -1, no rescan is scheduled from this path.
                    if (x.getPlanet() != null)
                    {
                        processCols.remove(col.toString());
                        return;

                    }
                    int[] loc = CommonUtility.relativeLocation(viewContainer,mainView);
                    // nextTop is the container's top in mainView plus half a block. Generated
                    // tiles start from there.
                    int nextTop = loc[1] + this.blockWidth /2;

                    if (x.row > 0)
                    {
                        PlanetNestView upNest = null;
                        // animDrop is how many places up fallingTiles the source nest sits. Fixed
                        // nests are skipped, and so are empty or type "0" nests.
                        int animDrop = 1;
                        if (counter > 0)
                        {

                            upNest = fallingTiles.get(counter - 1);

                            while (weArefixed(upNest)) {

                                animDrop = animDrop + 1;
                                if (x.row - animDrop < 0) {
                                    upNest = null;
                                    break;
                                }
                                upNest = fallingTiles.get(counter - animDrop);
                            }

                            if (upNest != null) {
                                upNestPlanet = upNest.getPlanet();
                            }

                            if (upNestPlanet == null || upNestPlanet.myType.equals("0"))
                            {
                                while (upNestPlanet == null || upNestPlanet.myType.equals("0"))
                                {
                                    animDrop = animDrop + 1;
                                    // The search has run above row 0, so a new tile is generated
                                    // one blockWidth above its start point. Example: x.row 2 with
                                    // both nests above empty gives animDrop 1, 2, then 3, and 2 -
                                    // 3 < 0 triggers generation.
                                    if (x.row - animDrop < 0)
                                    {
                                        upNestPlanet = generateNewTile(x.col);

                                        int[] loc3;
                                        if (upNest == null)
                                        {
                                            int[] loc2 = new int[]{((FrameLayout.LayoutParams) x.getLayoutParams()).leftMargin,nextTop};
                                            loc3 = CommonUtility.relativeLocation(loc2,mainView);
                                        }
                                        else
                                        {
                                            loc3 = CommonUtility.relativeLocation(upNest,mainView);
                                        }
                                        startFrom = new int[]{loc3[0],loc3[1]  - this.blockWidth};

                                        break;
                                    }
                                    // This stops before counter - animDrop would index below 0 in
                                    // fallingTiles.
                                    if (counter < animDrop)
                                    {
                                        break;
                                    }
                                    upNest = fallingTiles.get(counter - animDrop);
                                    while (weArefixed(upNest)) {
                                        animDrop = animDrop + 1;
                                        if (x.row - animDrop < 0) {
                                            upNest = null;
                                            break;
                                        }
                                       upNest = fallingTiles.get(counter - animDrop);
                                    }
                                    if (upNest != null)
                                    {
                                        upNestPlanet = upNest.getPlanet();
                                    }
                                }

                            }


                        }
                        else
                        {
                            upNestPlanet = null;
                        }

                        // While startFrom is still {0, 0}, no generated tile has set a start
                        // point. In that case the fall starts from the source nest, or from the
                        // column top if there is none.
                        if (startFrom[0] == 0)
                        {
                            if (upNest == null)
                            {

                                startFrom[0] = ((FrameLayout.LayoutParams) x.getLayoutParams()).leftMargin;
                                startFrom[1] = nextTop;
                            }
                            else
                            {

                                startFrom = CommonUtility.relativeLocation(upNest, mainView);
                            }


                             if (upNestPlanet != null)
                             {
                                 // The planet is detached from its old nest so it can be added to
                                 // targetNest when the fall ends.
                                 upNestPlanet.removeFromSuperView();
                             }
                        }
                    }
                    else
                    {
                        // Row 0 has nothing above it, so it always receives a newly generated
                        // tile. The tile starts half a block right and one block above the top.
                        upNestPlanet = generateNewTile(x.col);
                        int[] loc2 = new int[]{((FrameLayout.LayoutParams) x.getLayoutParams()).leftMargin,nextTop};
                        int[] loc3 = CommonUtility.relativeLocation(loc2,mainView);
                        startFrom = new int[]{loc3[0] + this.blockWidth / 2,loc3[1]  - this.blockWidth};
                    }
                    if (upNestPlanet == null )
                    {

                        upNestPlanet = generateNewTile(x.col);
                        int[] loc2 = new int[]{((FrameLayout.LayoutParams) x.getLayoutParams()).leftMargin,nextTop};
                        int[] loc3 = CommonUtility.relativeLocation(loc2,mainView);
                        startFrom = new int[]{loc3[0] + this.blockWidth / 2,loc3[1]  - this.blockWidth};

                    }



                    View dummy = null;
                    if (upNestPlanet.getName().length() > 0)
                    {
                        dummy = CommonUtility.createTextView(this,upNestPlanet,upNestPlanet.getName());
                    }
                    else
                    {
                        dummy = CommonUtility.createImageView(this,upNestPlanet, CommonUtility.getAnimalImage(this.getButCode()));
                    }
                    upNestPlanet.setAlpha(0f);

                    FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams)upNestPlanet.getLayoutParams();

                    frame.topMargin = startFrom[1];
                    frame.leftMargin = startFrom[0] + (allowance*2);
                    // Gravity -1 is FrameLayout's unspecified gravity, so the margins position the
                    // view from the top-left.
                    frame.gravity = -1;
                    upNestPlanet.setLayoutParams(frame);
                    dummy.setLayoutParams(frame);



                    Planet newbtn1 = upNestPlanet;
                    final PlanetNestView targetNest = x;

                    final View dummyLayer = dummy;
                    mainView.addView(dummyLayer);

                    int[] x1 =  CommonUtility.relativeLocation(x,mainView);



                    // The offsets are the distance from the start point to the target nest, both
                    // measured in mainView coordinates.
                    this.animateFall3(x1[0] - startFrom[0],x1[1] - startFrom[1],dummyLayer, new CompletionHandler() {
                        @Override
                        public void execute(Object... objects) {
                            dummyLayer.clearAnimation();

                            FrameLayout.LayoutParams newframe = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
                            newbtn1.setLayoutParams(newframe);
                            targetNest.addView(newbtn1);
                            newbtn1.setAlpha(1f);


                            mainView.removeView(dummyLayer);
                            newDict.put("counter",counter - 1);
                            MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);
                            mainView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animSliding(newDict);
                                }
                            }, 0);

                        }
                    });



                    return;

                }

 
            }

        } catch (Exception e) {
            e.printStackTrace();
        }






    };

    private void animateFall2(int x, int y, final View dummyLayer, final CompletionHandler completion)
    {
        // The set shares one interpolator across its animations. The translate keeps its end
        // position through fillAfter until the caller removes the view.
        AnimationSet set = new AnimationSet(true);
        int xSeed = (int) Math.random() * 5;
        int ySeed =(int) Math.random() * 5;

        long duration = 20;


        RotateAnimation rShake = new RotateAnimation((float) Math.random() * 20,(float) Math.random() * -20,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rShake.setDuration(duration);
        // Five repeats in reverse mode play the 20 ms shake six times, about 120 ms in all.
        rShake.setRepeatCount(5);
        rShake.setRepeatMode(Animation.REVERSE);
        rShake.setFillAfter(false);

    // ROTATE SHAKE
        set.addAnimation(rShake);

        // TRANSLATE FALL
        duration = 100;

        TranslateAnimation translateAnimation = new TranslateAnimation(0,x,0,y);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(rShake);
        set.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationEnd(Animation a){

                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                if (completion != null)
                {
                    completion.execute();
                }




            }
            public void onAnimationRepeat(Animation a){

            }
            public void onAnimationStart(Animation a){

                // A hardware layer is used only while the animation runs and is released at the
                // end.
                dummyLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);


            }
        });
        dummyLayer.startAnimation(set);
    };


    private void animateFall1(int x, int y, final View dummyLayer, final CompletionHandler completion)
    {
        AnimatorSet set = new AnimatorSet();
        Random rand = new Random();
        int xSeed = rand.nextInt(5);
        int ySeed =rand.nextInt(5);


        ArrayList<Animator> arrayList = new ArrayList<>();


        // Translate
        ObjectAnimator animY = ObjectAnimator.ofFloat(dummyLayer,View.TRANSLATION_Y,new float[]{y});
        animY.setDuration(100);
        ObjectAnimator animX = ObjectAnimator.ofFloat(dummyLayer,View.TRANSLATION_X,new float[]{x});
        animX.setDuration(100);



        arrayList.add(animY);
        arrayList.add(animX);
        // Each endpoint is -20, 0 or 20 degrees, because nextInt(3) - 1 is -1, 0 or 1.
        ObjectAnimator rota = ObjectAnimator.ofFloat(dummyLayer,View.ROTATION,new float[]{-20 * (rand.nextInt(3) -1), 20 * (rand.nextInt(3) -1)});
        rota.setDuration(20);
        rota.setInterpolator(new ReverseInterpolator());
        // The 20 ms rotation plays six times, about 120 ms. The set therefore ends after the 100
        // ms translate.
        rota.setRepeatCount(5);
        arrayList.add(rota);


        ObjectAnimator[] allAnims = arrayList.toArray(new ObjectAnimator[arrayList.size()]);

        AnimatorSet set1 = new AnimatorSet();

        int noOfTiles = y/100;

        set.playTogether(allAnims);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }


            public void onAnimationEnd(Animator a){

                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                if (completion != null)
                {
                    completion.execute();
                }
            }

            // Cancelling an AnimatorSet also ends it, so onAnimationEnd still runs the completion
            // afterwards.
            public void onAnimationCancel(Animator a){

                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        set.start();


    };


}
