package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.os.Handler;
import android.util.ArraySet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.qwerjk.better_text.MagicTextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.AnimationHelper;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rb.popview.PopField;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout viewContainer;
    private FrameLayout mainView;
    private FrameLayout starryContainer;
    private CountAnimationTextView lblScore;
    private TextView _lblMoves;
    private TextView _lblSwaps;

    public boolean viewEnabled;

    private int _totalScore;

    private int _myEpisode = 0;
    private int myLevel = 0;
    private HashMap<String, Integer> matrixProperties;
    private HashMap<String, Integer> _consecutiveTipCounter;
    private HashMap _displayedTipCounter;
    private ArrayList<String[]> typesArray;
    private ArrayList<String[]> displayArray;

    private boolean refreshStarted = false;

    boolean patch9 = false;

    private Integer _swapCount;
    private Integer _targetMove;

    boolean _targetAchieved = false;

    int _invalidMoveTip = 0;

    private HashMap _nonBlurredNests;
    private HashMap _enabledNests;
    private HashMap _chipsMoved;

    private int _addedMove;
    private int totalUsedMoves;

    private boolean _revealInProcess;

    private boolean _initializing;

    private int _swipeFromColumn;

    private int _swapsInRow;

    private int _moveNumber;

    Handler handler;

    private int _aRow;

    private int _aCol;

    private HashMap processCols;
    private ArrayList _leftRandoms = new ArrayList<Object>();

    private int _moveScore;

    private int moves;
    private boolean _started;
    private int _shapeShifterNext;

    private boolean _isWord;

    private boolean _isSwapping;

    private boolean _isNumberSwapping;
    private boolean _stillAnimating;
    private boolean _targetCompleted;

    private ArrayList initialMoves;

    private ArrayList playMoves;
    int _consecutive9Move;
    private int oddAligment =0;
    int _consecutive0Move;
    private boolean _enableSwap;

    boolean _teachingInProgress =false;

    /**
     * Callback run when an animation finishes; revealBackSlowly calls it with no arguments.
     */
    public interface CompletionHandler {
        void execute(Object... args);
    }

    private List prepareBeforBreaking(List chipsFound, int pos) {
        List frozens = excludeStoneBreaking(chipsFound);
        excludeFrozenBreaking(chipsFound);
        //prepare chests and edges
        chipsFound.removeAll(Utils.filter(chipsFound, new Predicate<View>(){
            @Override
            public boolean apply(View view) {
                if (view instanceof PlanetNestView){

                    PlanetNestView pnv = (PlanetNestView) view;

                    if (pnv.specialType(true).equals("Treasure")){
                        return true;
                    }

                    if (pnv.specialType(true).equals("Cannon")){
                        return false;
                    }

                    if ((pnv.getPlanet()!= null) && (pnv.getPlanet().getName().equals("?"))){
                        return false;
                    }

                    if ((pnv.specialType(true).equals("Stone") ) || (pnv.specialType(true).equals("Frozen")) ||  (pnv.specialType(true).equals("EasyNet"))){
                        return false;
                    }

                    if (pnv.isSpecial(true)){
                        return true;
                    }

                    if (pnv.getPlanet() == null){
                        return true;
                    }


                    return false;
                }else{
                    return false;
                }
            }
        }));


        // The ArraySet removes duplicates, so a nest listed twice is broken and scored once.
        ArraySet<Object> objects = new ArraySet<Object>(chipsFound);
        final List mCustomArrayList = new ArrayList<Object>(Arrays.asList(objects.toArray()));
        // This copy is taken before bonus nests leave mCustomArrayList, so those nests still
        // score. Only the nests returned by excludeStoneBreaking are kept out of scoring.
        final List removables = new ArrayList<Object>(mCustomArrayList);
        removables.removeAll(frozens);




        List specsWithBatch = new ArrayList<Object>();
        if (_specialBonus.size() > 0) {
            if (_bonusRemoves == null) {
                _bonusRemoves = new HashMap();
            }


            List trophyList = new ArrayList<Object>();
            for (Object specialPlanet : _specialBonus) {

                if (specialPlanet instanceof HashMap) {
                    HashMap rrP = (HashMap) specialPlanet;
                    PlanetNestView rrNest = (PlanetNestView) rrP.get("nest");

                    if (mCustomArrayList.contains(rrNest)) {

                        // Ring-type bonuses stay in the break list and in _specialBonus for a
                        // later pass.
                        if (!rrNest.specialType(true).endsWith("ring")) {
                            rrNest.getPlanet().tagSpecial((String) rrP.get("tag"));
                            specsWithBatch.add(specialPlanet);
                            mCustomArrayList.remove(rrNest);
                            trophyList.add(rrNest);
                        }
                    }
                }
            }

            // The key is the sum of the "row" values of the nests left after bonus ones are
            // removed, not a single row. A later batch with the same sum replaces this entry, and
            // an empty trophy list is stored as well.
            int curRow = ListUtility.sumPropertyValues(mCustomArrayList, "row");
            _bonusRemoves.put(curRow, trophyList);

            _specialBonus.removeAll(specsWithBatch);
            //for special planets with batch
        }


        final List newPlanets = ListUtility.nestValues(removables);
       final List finalChpns = removables;
        // removables is a separate list and the values are read now, so later changes to
        // chipsFound do not alter this score.
        dispatchAfterDelay(0.10000000149011612, new Runnable() {
            @Override
            public void run() {
                addScore(finalChpns, newPlanets);
            }
        });


        return mCustomArrayList;
    }

    private void addScore(final List chipsList, List<String> newPlanets2) {
        int chipName = 4;
        int totalNumbers = 0;

        String aChip = "4";

        // Blank names and "Z" are skipped. Any other name must parse as an integer, or this throws
        // NumberFormatException. The last valid name sets the colour: "3", "5", "" gives a total
        // of 8, the score "80" and the colour of chip 5.
        for (String aNName : newPlanets2) {
            if (!aNName.trim().equals("") && !aNName.equals("Z")) {
                aChip = aNName;
                chipName = Integer.parseInt(aNName);
                totalNumbers += Integer.parseInt(aNName);
            }
        }


        // This is counted before the zero-total return, and only for positive odd chips. With no
        // valid name chipName stays 4, so nothing is counted.
        if (chipName % 2 == 1)
            oddAligment += 1;

        if (totalNumbers == 0) {
            return;
        }
        final String scoreString = String.valueOf(totalNumbers * 10);
        final double[] center = CommonUtility.centerOfNests(chipsList, mainView);
        final String chipname = aChip;
        dispatchAfterDelay(0.0, new Runnable() {
            @Override
            public void run() {
                showAnimatedScore(scoreString, center, Integer.parseInt(chipname));
            }
        });


    }

    private int _totalChanges;
    private Map<String, Object> _levelDictionary;
    /**
     * Entries are HashMaps holding a "nest" and a "tag". prepareBeforBreaking consumes the ones
     * whose nest is broken.
     */
    private ArrayList _specialBonus = new ArrayList<Object>();
    HashMap _bonusRemoves = new HashMap();
    private int _chipdrop;
    private int _dropCount = 3;
    private int _stepCount = 35;
    private PopField mPopField;


    private void showAnimatedScore(String str, final double[] center, int chiptype) {
        int chipColour;
        switch (chiptype) {
            case 1:
                chipColour = Color.argb(255, 233, 191, 79);
                break;
            case 2:
                chipColour = Color.argb(0xff, 222, 201, 112);
                break;
            case 3:
                chipColour = Color.argb(255, 188, 198, 155);
                break;
            case 4:
                chipColour = Color.argb(255, 165, 195, 198);
                break;
            case 5:
                chipColour = Color.argb(255, 161, 187, 211);
                break;
            case 6:
                chipColour = Color.argb(255, 180, 166, 199);
                break;
            case 7:
                chipColour = Color.argb(255, 209, 149, 163);
                break;
            case 8:
                chipColour = Color.argb(255, 235, 129, 127);
                break;
            case 9:
                chipColour = Color.argb(255, 248, 115, 102);
                break;

            default:
                // Values outside 1 to 9 take the colour of chip 9.
                chipColour = Color.argb(255, 248, 115, 102);
                break;
        }
        int mwidth = 200;

        String sizeN = MyApplication.getInstance().getSizeName();

        if (sizeN.equals("xlarge")) {
            mwidth = 400;
        }

        final MagicTextView guide4 = new MagicTextView(this);
        final String scoreString = str;

        FrameLayout.LayoutParams iP = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, mwidth);
        iP.gravity = -1;

        iP.topMargin = (int) center[1];
        iP.leftMargin = (int) center[0];
        guide4.setLayoutParams(iP);
        guide4.setText(str);

        guide4.addInnerShadow(0, -1F, 0F, Color.WHITE);
        guide4.addOuterShadow(0, -1F, 0F, Color.WHITE);

        guide4.setStroke(2, Color.WHITE);

        int scrollFontSize = 36;

        String sizeName = MyApplication.getInstance().getSizeName();

        if (sizeName.equals("xlarge"))
            scrollFontSize = 2 * scrollFontSize;



        // 36, or 72 on xlarge, is scaled by the height ratio and truncated: 36 at a ratio of 1.5
        // gives 54.
        int v8 = (int)((0.0 + scrollFontSize)*MyApplication.getInstance().HEIGHT_RATIO());
        mainView.addView(guide4);

        guide4.setTextSize(v8);
        guide4.setTextColor(chipColour);

        guide4.setTypeface(FontManager.getDimboFont());

        ScaleAnimation zoomAni = new ScaleAnimation(0.05f, 1.00f,
                0.05f, 1.00f);

        zoomAni.setDuration(850);

        zoomAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                guide4.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                guide4.setLayerType(View.LAYER_TYPE_NONE, null);
                AnimationHelper.fadeSlowly(guide4);

                // The total only rises when the zoom ends, 850 ms after the popup appears, so
                // _totalScore and the 10K check lag the visible number. Each popup still in flight
                // adds its own share when it finishes.
                final int scoreAdd = Integer.parseInt(scoreString);
                int withScore = scoreAdd + _totalScore;
                int fromScore = _totalScore;
                _moveScore += scoreAdd;
                _totalScore = withScore;
                //check achievement
                check10K();


                setScoreCounter(withScore, fromScore, scoreAdd, 0);
            }



            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guide4.setAnimation(zoomAni);

        zoomAni.start();
    }

    protected void check10K() {


        // The score must be strictly above 10000. The flag is set before the push, so the push
        // happens once while the flag stays set.
        if ((_totalScore > 10000) && (!AccomplishmentsOutbox.getInstance().m10KAchievement)) {
            AccomplishmentsOutbox.getInstance().m10KAchievement = true;
            GoogleManager.getInstance().pushAccomplishments(ColorGameActivity.this);
        }

    }

    protected void adjustTextSize(View child) {
        if (child instanceof TextView) {
            double sFactor = MyApplication.getInstance().HEIGHT_RATIO();

            TextView tView = (TextView) child;
            // The size starts from the current pixel size times the height ratio. On xlarge
            // screens the width ratio replaces it only when patch9 is set. The size is set in
            // pixels, so calling this twice scales the text twice.
            float fontSize = (float) (sFactor * tView.getTextSize());

            String sizeN = MyApplication.getInstance().getSizeName();

            if (sizeN.equals("xlarge")) {
                sFactor = MyApplication.getInstance().WIDTH_RATIO();

                if (patch9) {
                    fontSize = (float) (sFactor * tView.getTextSize());
                }

            }

            tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }


    private synchronized void setScoreCounter(final int newScore, int curScore, int gap, int duration) {

        dispatchAfterDelay(0, new Runnable() {
            @Override
            public void run() {

                starryRating(newScore);
            }
        });

        int countGap = duration;

        lblScore.setCountAnimationListener(new CountAnimationTextView.CountAnimationListener() {
            @Override
            public void onAnimationStart(Object sender) {
                if (refreshStarted) {
                    lblScore.cancelAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Object sender) {
                // While the board is still initializing, the label goes back to "0" after any
                // count finishes.
                if (_initializing) {
                    lblScore.setText("0");
                }
            }
        });
        // A duration of 0 or less means the default 2500 ms count.
        if (countGap <= 0)
            countGap = 2500;
        lblScore.setAnimationDuration(countGap).countAnimation(curScore, newScore);
    }




    private void starryRating(Integer starryValue) {
        // Any exception, such as a star view not found by its tag, is swallowed and can leave the
        // stars partly lit.
        try {

            if (_targetAchieved) {

                int stage = 0;
                // A negative score still earns one star once the target is achieved, and so does
                // any score that stagesOfScoreStar puts below stage 1.
                if (starryValue.intValue() > -1) {
                    stage = stagesOfScoreStar(starryValue);
                } else {
                    stage = 1;
                }
                if (stage < 1) {
                    if (_targetAchieved) {
                        stage = 1;
                    }
                }


                if (stage >= 1) {

                    // light up the gray stars up to the reached stage
                    ImageView tagedView = null;
                    // Stars are found by the tags "gray0" to "gray2". The loop lights the stars
                    // before the reached stage, and the line after it lights the star at the
                    // stage. Stage 2 lights gray0 and gray1; any stage above 3 lights all three.
                    for (int st = 0; st < 3; st++) {
                        tagedView = (ImageView) starryContainer.findViewWithTag("gray" + st);
                        if ((st + 1) == stage)
                            break;
                        tagedView.setImageResource(R.drawable.yellowsmallstar_01);
                    }
                    tagedView.setImageResource(R.drawable.yellowsmallstar_01);
                }

            }

        } catch (Exception eem) {

        }
    }


    private void revealBackSlowly(final PlanetNestView nestContainer, final View seeBack, final View backView, final CompletionHandler completion) {
        ObjectAnimator aniBack = ObjectAnimator.ofPropertyValuesHolder(backView, PropertyValuesHolder.ofFloat(View.SCALE_X, (float) 1.3),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, (float) 1.3),
                PropertyValuesHolder.ofFloat(View.ALPHA, (float) 0.7));

        ObjectAnimator aniFront = ObjectAnimator.ofPropertyValuesHolder(seeBack, PropertyValuesHolder.ofFloat(View.ALPHA, (float) 0.0));

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(aniBack).with(aniFront);
        animatorSet.setDuration(100);

        // On end both helper views are removed from the nest before completion runs. Cancel only
        // drops the hardware layers.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                seeBack.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                backView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                seeBack.setLayerType(View.LAYER_TYPE_NONE, null);
                backView.setLayerType(View.LAYER_TYPE_NONE, null);
                backView.clearAnimation();
                seeBack.clearAnimation();
                nestContainer.removeView(backView);
                nestContainer.removeView(seeBack);
                if (completion != null) {
                    completion.execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                seeBack.setLayerType(View.LAYER_TYPE_NONE, null);
                backView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();

    }




    private void showNewMagicReveal(final HashMap animDict) {
        Planet realPlanet = (Planet) animDict.get("btn2");
        PlanetNestView vplanet = (PlanetNestView) realPlanet.superview();


        final String didNumber = newPlanetsValue(animDict);




        int whatDirection = 0;
        if (animDict.containsKey("direction")) {
            whatDirection = (Integer) animDict.get("direction");
        }


        final ArrayList centers = new ArrayList();


        final Planet pan = realPlanet;
        final TextView txSource = CommonUtility.createTextView(ColorGameActivity.this, realPlanet, realPlanet.getName());

        int[] neshLocation = CommonUtility.relativeLocation(vplanet, viewContainer);
        FrameLayout.LayoutParams neshParams = (FrameLayout.LayoutParams) txSource.getLayoutParams();

        // Gravity -1 lets the left and top margins place the copy at the nest's position inside
        // viewContainer.
        neshParams.gravity = -1;


        neshParams.leftMargin = neshLocation[0];
        neshParams.topMargin = neshLocation[1];
        txSource.setLayoutParams(neshParams);

        viewContainer.addView(txSource);

        // The planet takes its new number before the overlay carrying the old name is popped away.
        realPlanet.revealNewNumber(didNumber, "1");

        mPopField.popView(txSource, new PopField.PCompletionHandler() {
            @Override
            public void execute(Object... args) {

                _revealInProcess = false;
                pan.setAlpha(1f);
                // Only direction 4 re-checks matches here. If handleMatches reports a match it
                // takes over, and _stillAnimating and animDict are left as they are. Otherwise the
                // caller's animDict is cleared and findEmptyNests is dispatched.
                if ((animDict.containsKey("direction")) && (((Integer) animDict.get("direction")) == 4)) {
                    if (handleMatches(true)) {
                        return;
                    }
                }
                _stillAnimating = false;
                animDict.clear();

                dispatchAfterDelay(0.0, new Runnable() {
                    @Override
                    public void run() {
                        findEmptyNests();
                    }
                });
            }
        });


    }


    private void showMagicReveal(final HashMap animDict) {
        final Planet realPlanet = (Planet) animDict.get("btn2");

        final PlanetNestView btnSuper = realPlanet.superview();


        final ImageView imageView = CommonUtility.createImageView(ColorGameActivity.this, realPlanet, "backglow");

        imageView.setTag("white");
        // The glow starts at 1% scale, so it is invisible when first added to the nest.
        imageView.setScaleX((float) 0.01);
        imageView.setScaleY((float) 0.01);

        btnSuper.addView(imageView);


        MyApplication.getInstance().getSoundManager().playSound(R.raw.move);

        showNewnumber(animDict, imageView);
    }

    private boolean inValidMove(Planet selectedSword, Planet targetSword, int mDir) {

        // Directions above 3 are moves and 0 to 3 are swaps, as in checkMovement and
        // accountForMove. A move with a "?" chip or a Beer is refused. A Broadway is only accepted
        // when paired with a Tony, in any direction.
        if ((mDir > 3) && ((selectedSword.getName().equals("?") || targetSword.getName().equals("?")))) {
            return true;
        }

        if ((mDir > 3) && ((selectedSword.specialType(true).equals("Beer") || targetSword.specialType(true).equals("Beer")))) {
            return true;
        }


        if (selectedSword.specialType(true).equals("Broadway") || targetSword.specialType(true).equals("Broadway")) {
            if (((selectedSword.specialType(true).equals("Broadway") && (!targetSword.specialType(true).equals("Tony")))
                    || ((targetSword.specialType(true).equals("Broadway") && !selectedSword.specialType(true).equals("Tony"))))) {
                return true;
            }
        }

        return false;

    }


    /**
     * 0 is a plain move, including a Tony onto a Broadway. 1 is a move onto a Treasure, Broadway,
     * Stone or Cannon. 2 is a 9 played onto a Treasure that is not itself 9. 3 is a Key meeting a
     * Jail from either side. mDir is never read.
     */
    private int isSpecialMove(Planet selectedSword, Planet targetSword, int mDir) {

        if (targetSword.specialType(true).equals("Treasure")) {
            if (targetSword.getName().equals("9") ) {
                return 1;
            }
            if ((selectedSword.getName().equals("9") ) ) {
                return 2;
            }

            return 1;
        }
        if (targetSword.specialType(true).equals("Broadway")) {
            if (selectedSword.specialType(true).equals("Tony")) {
                return 0;
            }
            return 1;
        }

        if (targetSword.specialType(true).equals("Stone")) {
            return 1;
        }
        if (targetSword.specialType(true).equals("Cannon")) {
            return 1;
        }


        //trigger special
        if (targetSword.specialType(true).equals("Jail") || selectedSword.specialType(true).equals("Jail")) {
            if (targetSword.specialType(true).equals("Jail")) {
                if (selectedSword.specialType(true).equals("Key")) {
                    return 3;
                }
            } else {
                if (targetSword.specialType(true).equals("Key")) {
                    return 3;
                }
            }
        }

        if (selectedSword.specialType(true).equals("?")) {
            if (targetSword.specialType(true).equals("?")) {
                return 0;
            }

        }


        return 0;
    }


    /**
     * Returns 0 for a swap and -2 for a refused move. A valid direction-8 move returns 1 and any
     * other valid move returns 2. Chips whose getIntName is 0 or less skip the value checks.
     */
    private int checkMovement(Planet selectedSword, Planet targetSword, int mDir) {
        if (mDir < 4) {
            _consecutive0Move = 0;
            _consecutive9Move = 0;
            _consecutiveTipCounter.put("move:0",0);
            return 0;
        }

        _consecutiveTipCounter.put("swap:0",0);
        // With no moves left every move is refused, before the "move:0" tip counter is reset.
        if (_targetMove.intValue() < 1)
            return -2;

        _consecutiveTipCounter.put("move:0",0);

        if (mDir == 8) {
            _consecutive0Move = 0;
            // Direction 8 adds the two values and is refused when the sum exceeds
            // Constants.MAXADDNUMBER. During teaching the move is still refused but does not count
            // toward tips.
            if (selectedSword.getIntName() > 0 && targetSword.getIntName() > 0
                    && selectedSword.getIntName() + targetSword.getIntName() > Constants.MAXADDNUMBER) {

                if (!_teachingInProgress){
                    this._invalidMoveTip++;
                    _consecutive9Move++;
                }else{
                    _consecutive9Move = 0;
                }


                return -2;
            } else {
                return 1;
            }
        } else {
            _consecutive9Move = 0;
            // Other moves need the target to be larger than the selected chip. 3 onto 5 is
            // allowed; 5 onto 3 or 4 onto 4 is refused.
            if (selectedSword.getIntName() > 0 && targetSword.getIntName() > 0
                    && targetSword.getIntName() - selectedSword.getIntName() < 1) {

                if (!_teachingInProgress){
                    this._invalidMoveTip++;
                    _consecutive0Move++;
                }else{
                    _consecutive0Move = 0;
                }


                 return -2;
            }

            return 2;

        }


    }




    /**
     * A Key with a Jail in either order, or a Tony selected onto a Broadway, may go in any
     * direction. Any other pairing that includes a Key, Jail or Tony is horizontal only, and that
     * includes a Broadway selected onto a Tony.
     */
    public boolean onlyHorizontal(Planet selectedSword, Planet targetSword) {

        if (selectedSword.specialType(true).equals("Key") && targetSword.specialType(true).equals("Jail")) {
            return false;
        }

        if (selectedSword.specialType(true).equals("Jail") && targetSword.specialType(true).equals("Key")) {
            return false;
        }

        if (selectedSword.specialType(true).equals("Tony") && targetSword.specialType(true).equals("Broadway")) {
            return false;
        }

        if (selectedSword.specialType(true).equals("Key") || targetSword.specialType(true).equals("Key")
                || selectedSword.specialType(true).equals("Jail") || targetSword.specialType(true).equals("Jail")) {
            return true;
        }
        if (selectedSword.specialType(true).equals("Tony") || targetSword.specialType(true).equals("Tony")) {
            return true;
        }
        return false;

    }


    public void setMovesSwaps() {

        _targetMove = 10;
        _stepCount = 35;
        if (_levelDictionary.containsKey("moves")) {
            // Level values are read as Strings. A non-String value throws ClassCastException and a
            // non-numeric one throws NumberFormatException.
            _targetMove = Integer.parseInt((String) _levelDictionary.get("moves"));
        }


        _swapCount = 25;
        _enableSwap = true;
        if (_levelDictionary.containsKey("swaps")) {
            _swapCount = Integer.parseInt((String) _levelDictionary.get("swaps"));
        }

        // Below level 11 the swap count is always 25, whatever the level sets. onInitView resets
        // myLevel to 0, so the level has to be set after onInitView and before this call for this
        // rule to see it.
        if (myLevel < 11)
            _swapCount = 25;

        if (_levelDictionary.containsKey("stepcount")) {
            _stepCount =  Integer.parseInt((String) _levelDictionary.get("stepcount"));
        }


        // _chipdrop keeps its earlier value when the level has no "chipdrops"; only _dropCount
        // falls back to 3.
        if (_levelDictionary.containsKey("chipdrops")) {
            _chipdrop =  Integer.parseInt((String) _levelDictionary.get("chipdrops"));
            if (_chipdrop > 0 ){
                _dropCount = 2;
            }else{
                _dropCount = 3;
            }
        }else{
            _dropCount = 3;
        }

        _lblMoves.setText(_targetMove.toString());
        _lblSwaps.setText(_swapCount.toString());
    }

    private void disableView() {
        viewEnabled = false;
    }

    private void enableView() {
        viewEnabled = true;
    }


    public void onInitView() {
        // Input stays off while the board is set up. _initializing also makes the score label
        // return to "0" after each count.
        disableView();

        _consecutiveTipCounter = new HashMap();
        _displayedTipCounter  = new HashMap();
        displayArray = new ArrayList();
        typesArray = new ArrayList();


        _shapeShifterNext = 0;

        totalUsedMoves = 0;

        _addedMove = 0;

        _enabledNests = new HashMap();
        _nonBlurredNests = new HashMap();

        _chipsMoved = new HashMap();

        _windowPopped = false;
        _moveNumber = 0;

        _aRow = 0;
        _aCol = 0;

        processCols = new HashMap();

        _leftRandoms = new ArrayList();
        myLevel = 0;
        _myEpisode = 0;
        moves = 0;
        _started = false;
        _isWord = false;
        _isSwapping = false;
        _isNumberSwapping = false;
        _stillAnimating = false;
        _targetCompleted = false;

        initialMoves = new ArrayList();
        playMoves = new ArrayList();
        matrixProperties = new HashMap();

        _swipeFromColumn = -1;

        _initializing = true;

        lblScore.setText("0");
    }



    private void accountForMove(final int direction, boolean onlyCounterDisplay) {

        if (direction > 3) {

            if (!onlyCounterDisplay) {
                _targetMove = _targetMove - 1;
                totalUsedMoves += 1;
                _swapsInRow = 0;
            }
        } else {

            // Swaps stop at 0 and are counted even when onlyCounterDisplay is set. Moves are
            // counted only when it is not set and have no floor here; checkMovement refuses moves
            // once none are left.
            if (_swapCount > 0) {
                _swapCount = _swapCount - 1;
                _swapsInRow++;
            }
        }

        if (!onlyCounterDisplay) {

            // The labels and _totalChanges change on the UI thread, and not at all when
            // onlyCounterDisplay is set. A swap counted that way leaves the swap label unchanged
            // until the next update.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (direction > 3) {
                        _lblMoves.setText(_targetMove.toString());
                        _totalChanges += 1;
                    } else {
                        _lblSwaps.setText(_swapCount.toString());
                        _totalChanges += 1;
                    }
                }
            });
        }


    }

}
