package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.PowerHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.MyPowers;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {
    private int _totalScore;
    private boolean _gameStarted;
    private ArrayList<String[]> displayArray;
    private boolean _teachingStep;
    private boolean _initializing;
    private boolean _finishingStarted;
    private boolean _readyToPlay;
    private boolean _slidingDone;
    private TextView _lblMoves;
    private TextView _lblSwaps;
    Handler handler;
    private FrameLayout viewPower1;
    private FrameLayout viewPower2;
    private FrameLayout viewPower3;
    private FrameLayout viewContainer;
    private boolean _killingFlower;
    private FrameLayout topView;
    private boolean _popAlignStep;
    private HashMap _specialElements;
    private HashMap<String, Object> randomRewards = new HashMap<>();
    private FrameLayout mainView;
    private int totalUsedMoves;
    private Map<String, Object> _levelDictionary;
    private int _finalRating = 0;
    HashMap<String, Integer> _nextLevelPowers = new HashMap<>();
    private int[] clockwise = {4, 5, 6, 1, 2};
    private int blockWidth, blockHeight, tileWidth;
    private int myLevel;
    boolean _targetAchieved = false;
    private boolean _applyPowerStep = false;
    private boolean _targetCompleted = false;

    private void animateFall3(int stopX, int stopY, final View tileToAnimate, final CompletionHandler handler) {

        AnimatorSet falls = new AnimatorSet();
        final Random rand = new Random();
        ArrayList<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        ValueAnimator anim1 = ValueAnimator.ofFloat(0f, 1f);
        anim1.setDuration(PlayConstants.FALL_DURATION);
        anim1.setInterpolator(new OvershootInterpolator());
        final int[] rot = new int[1];
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean clockwise = false;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // On the first update the flag flips and the rotation is 0. Later updates pick
                // -40, -80 or -120 degrees at random.
                if (valueAnimator.getCurrentPlayTime() <= valueAnimator.getDuration()) {
                    int nextRandom = rand.nextInt(3) + 1;
                    int rotation;
                    if (clockwise) {
                        rotation = nextRandom * -40;
                        rot[0] = rotation;
                    } else {
                        clockwise = !clockwise;
                        rotation = -1 * rot[0];
                    }

                    tileToAnimate.setRotation(rotation);
                }
            }
        });
        anims.add(anim1);

        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(tileToAnimate,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, stopY),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, stopX));
        anims.add(anim2);

        falls.playTogether(anims.toArray(new ValueAnimator[anims.size()]));
        // The set's duration and linear interpolator apply to both child animators.
        falls.setDuration(PlayConstants.FALL_DURATION);
        falls.setInterpolator(new LinearInterpolator());

        falls.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A hardware layer is used only while the tile moves; it is reset on both end and
                // cancel.
                tileToAnimate.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tileToAnimate.setLayerType(View.LAYER_TYPE_NONE, null);
                // handler is optional.
                if (handler != null) {
                    handler.execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                tileToAnimate.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        falls.start();
    }

    private void changeIfSame(PlanetNestView nest, Planet cube) {
        // Only applies while the board is being filled, and never to a blank cube.
        if (_initializing && !cube.getName().equals(" ")) {
            final int x = nest.row;
            final int y = nest.col;

            Predicate<PlanetNestView> columnTestForMiniMonsterAndRings = new Predicate<PlanetNestView>() {
                @Override
                public boolean apply(PlanetNestView pv) {
                    // Keeps rows x-1 to x+1 in column y, at most three nests. The nest itself must
                    // be among them, or indexOf gives -1 and set throws.
                    return (pv.row > x - 2 && pv.row < x + 2 && pv.col == y);
                }
            };

            List<PlanetNestView> vertColInputList = Utils.filter(allSubNests(viewContainer), columnTestForMiniMonsterAndRings);
            int nestIndex = vertColInputList.indexOf(nest);
            List<String> vertCompareList = ListUtility.nestValues(vertColInputList);
            // Puts the candidate name in the nest's own slot so the check tests the cube as if it
            // were already placed.
            vertCompareList.set(nestIndex, cube.getName());

            Predicate<PlanetNestView> rowTestForMiniMonsterAndRings = new Predicate<PlanetNestView>() {
                @Override
                public boolean apply(PlanetNestView pv) {
                    return (pv.col > y - 2 && pv.col < y + 2 && pv.row == x);
                }
            };

            List<PlanetNestView> horizRowInputList = Utils.filter(allSubNests(viewContainer), rowTestForMiniMonsterAndRings);
            List<String> horizCompareList = ListUtility.nestValues(horizRowInputList);
            horizCompareList.set(horizRowInputList.indexOf(nest), cube.getName());

            List<List<String>> iterateList = new ArrayList<List<String>>(Arrays.asList(vertCompareList, horizCompareList));
            for (List<String> list :
                    iterateList) {
                String listOfString = TextUtils.join("", list);
                // Matches any digit repeated three or more times in a row. For example, "343"
                // passes and "3335" matches, so the cube's name is drawn again.
                Pattern pattern = Pattern.compile("(\\d)\\1{2,}");
                Matcher matcher = pattern.matcher(listOfString);
                if (matcher.find()) {
                    String randomTileName = randomTileName();
                    // Draws again until the name differs from cube.getMap().
                    while (randomTileName.equals(cube.getMap())) {
                        randomTileName = randomTileName();
                    }
                    cube.setNewNumber(randomTileName);
                }
            }
        }
    }

    private int checkNestType(PlanetNestView nest) {
        if (nest.specialTags.contains("4"))
            return 4;
        return 0;
    }

    private String displayAtRow(int x, int y) {
        // displayArray is indexed by row first, then column.
        return displayArray.get(x)[y];
    }

    private String displayAt(PlanetNestView nest) {
        return displayAtRow(nest.row, nest.col);
    }

    /**
     * A nest is fixed if it has special tag 4, shows "0", or holds Broadway, Treasure, Stone or
     * Cannon. While initializing, rings, Tony and any special nest are fixed as well.
     */
    private boolean weArefixed(PlanetNestView nest) {
        boolean fixedWe = false;
        if (checkNestType(nest) == 4)
            fixedWe = true;
        if (displayAt(nest).equals("0"))
            fixedWe = true;

        if (nest.specialType(true).equals("Broadway")) {
            fixedWe = true;
        }
        if (nest.specialType(true).equals("Treasure")) {
            fixedWe = true;
        }
        if (nest.specialType(true).equals("Stone")) {
            fixedWe = true;
        }
        if (nest.specialType(true).equals("Cannon")) {
            fixedWe = true;
        }
        if (_initializing) {
            if (nest.specialType(true).endsWith("ring")) {
                fixedWe = true;
            }
            if (nest.specialType(true).equals("Tony")) {
                fixedWe = true;
            }
            if (nest.isSpecial(true)) {
                return true;
            }
        }
        return fixedWe;
    }

    private int bottomRow(final int col) {
        Predicate nestPredicate = new Predicate() {
            @Override
            public boolean apply(Object input) {
                if (input instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) input;
                    return (nest.col == col && nest.myType.equals("1"));
                }
                return false;
            }
        };
        List<PlanetNestView> mixedhits = Utils.filter(allSubViews(viewContainer), nestPredicate);
        // The lowest nest in the column whose myType is "1".
        return ListUtility.maxRow(mixedhits);
    }

    private List isThereFlowerMove() {
        Predicate nestPredicate = new Predicate() {
            @Override
            public boolean apply(Object input) {
                if (!(input instanceof PlanetNestView)) return false;
                PlanetNestView view = (PlanetNestView) input;
                Planet cube = view.getPlanet();
                if (cube == null) return false;
                if (view.getPlanet().getName().equals("?")) return false;

                if (cube.specialType(false).equals("Beer")) {
                    if (view.specialType(true).equals("Frozen"))
                        return false;
                    // Only pieces resting in the lowest playable row of their column count, and
                    // frozen nests never do.
                    if (view.row == bottomRow(view.col))
                        return true;
                }
                if (cube.specialType(false).equals("Tony") ||
                        cube.specialType(false).equals("Key") ||
                        cube.specialType(false).equals("Jail")) {
                    if (view.specialType(true).equals("Frozen"))
                        return false;
                    if (view.row == bottomRow(view.col))
                        return true;
                }
                return false;
            }
        };
        return Utils.filter(allSubViews(viewContainer), nestPredicate);
    }

    public void checkFlowerDown() {
        // Blocks re-entry while tiles are being removed. killFlowerTiles clears the flag at its
        // start when given a non-empty list.
        if (_killingFlower) return;
        List iterate = isThereFlowerMove();
        if (iterate.size() < 1) {
            if (checkTargetReached()) {
                _targetCompleted = true;
            }
            if (handleMatches(false)) {
                return;
            }
        } else {
            try {
                _killingFlower = true;
                killFlowerTiles(iterate);
            } catch (Exception ex) {

            }
        }
    }

    private void killFlowerTiles(final List<PlanetNestView> iterate) {
        if (iterate.size() > 0) {
            _killingFlower = false;
            // An array so the anonymous callbacks can update the count.
            final int[] completed = new int[1];
            boolean isOneOfThem = false;
            for (PlanetNestView view :
                    iterate) {
                final String code = view.getTagValue();
                if (code.equals("M") || code.equals("R")) {
                    if (view.specialType(false).equals("Frozen")) continue;
                    isOneOfThem = true;
                    view.breakTarget(this, code, CommonUtility.relativeLocation(getStoryForTag(code), topView), new PlanetNestView.CompletionHandler() {
                        @Override
                        public void execute(Object... args) {
                            updateStories(code);
                            // completed counts finished callbacks. findEmptyNests runs on the
                            // callback that arrives when completed is iterate.size() - 1, before
                            // the increment; with 3 views that is the third callback.
                            if (completed[0] == iterate.size() - 1) {
                                dispatchAfterDelay(0, new Runnable() {
                                    @Override
                                    public void run() {
                                        findEmptyNests();
                                    }
                                });
                            }
                            completed[0]++;
                        }
                    });
                }
            }
            if (!isOneOfThem) {
                for (PlanetNestView view :
                        iterate) {
                    String pTag = view.getTagValue();
                    if (pTag.equals(">") || !pTag.equals("(") || !pTag.equals(")")) {
                        Planet cube = view.getPlanet();
                        cube.removeFromSuperView();
                        isOneOfThem = true;

                        if (_specialElements == null) {
                            _specialElements = new HashMap();
                        }
                        int number = randomIndex(tileWidth);
                        // Draws keys until one is unused, so each removed cube has its own key.
                        // This only ends while unused values remain.
                        while (_specialElements.containsKey(number)) {
                            number = randomIndex(tileWidth);
                        }
                        _specialElements.put(number, cube);
                    }
                }
                if (isOneOfThem) {
                    dispatchAfterDelay(0, new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    });
                }
            }
        }

    }

    private void afterInitialSlide() {
        // Clears initializing, so weArefixed and changeIfSame stop applying their setup-only
        // rules.
        _initializing = false;

        _slidingDone = true;
        _readyToPlay = false;
        startBasedOnMessages();
    }

    /**
     * Runs as a chain of steps: align popup, then start-of-level powers, then play. Each
     * unfinished step returns here, and its callback sets the step flag and calls this method
     * again. Reordering the checks changes which step runs first.
     */
    private void startBasedOnMessages() {

        disableView();
        _teachingStep = true;
        if (!_popAlignStep) {
            popupAlignMessage();
            return;
        }
        _popAlignStep = true;
        if (!_applyPowerStep) {
            checkForPowerApply(2);
            return;
        }
        _applyPowerStep = true;

        _readyToPlay = true;
        _gameStarted = true;
        setHintPreference();

        // _levelDictionary must hold a "play power" map, or keySet below fails on null.
        Map customLevelDictionary = (Map) _levelDictionary.get("play power");
        View[] powers = new View[]{viewPower1, viewPower2, viewPower3};

        Map freePower = (Map)_levelDictionary.get("play power");
        @SuppressWarnings("unchecked")
        List<String> banphids = new ArrayList(freePower.keySet());

        // Only power views whose tag is a key in "play power" become rewards, alongside the moves
        // and swaps labels.
        for (View fxView : powers) {
            String tag = (String) fxView.getTag();
            if (banphids.contains(tag)) {
                randomRewards.put(tag, fxView);
            }

        }
        randomRewards.put("MOVES", _lblMoves);
        randomRewards.put("SWAPS", _lblSwaps);

        nextUserTurn(true);

    }

    String getRandomReward() {

        // Picks one key uniformly. On an empty map nextInt(0) throws, and the map is only filled
        // once play starts.
        int random = new Random().nextInt(randomRewards.keySet().size());
        return (String) randomRewards.keySet().toArray()[random];
    }


    private boolean checkForPowerApply(int step) {
        // Step 1 handles moves, step 3 handles swaps, and step 2 handles rings and then the other
        // powers.
        if (step == 1 && _nextLevelPowers.containsKey("moves")) {
            if (_nextLevelPowers.get("moves") > 0) {
                return userPowerSwapOrMoves();
            }
        } else if (step == 3 && _nextLevelPowers.containsKey("swaps")) {
            if (_nextLevelPowers.get("swaps") > 0) {
                return userPowerSwapOrMoves();
            }
        } else if (step == 2) {

            Set<String> allPowers = _nextLevelPowers.keySet();
            List<String> allRings = new ArrayList<String>();
            for (String power :
                    allPowers) {
                if (power.contains("ring")) {
                    allRings.add(power);
                }
            }

            // Any key containing "ring" sends all rings through the ring animation first. The
            // chain comes back here from animateApplyRingPowers, and only then are the other
            // powers applied.
            if (allRings.size() > 0) {
                applyRingsPower(allRings);
                return true;
            }

            for (String power :
                    _nextLevelPowers.keySet()) {
                Integer value = _nextLevelPowers.get(power);
                if (value > 0) {
                    Integer powerCode = CommonUtility.powerCode(power);
                    if (powerCode != 1) {
                        List<PlanetNestView> possiblePositions = possiblePositions(powerCode);
                        if (possiblePositions.size() > 0) {
                            usePower(power, powerCode);
                            return true;
                        } else {
                            // A power with nowhere to go is set to 0 so later passes skip it
                            // instead of retrying it.
                            _nextLevelPowers.put(power, 0);
                        }
                    }
                }
            }
            // Reached once no power is left to apply, which ends the power step and resumes the
            // start sequence.
            _applyPowerStep = true;
            startBasedOnMessages();

        }

        return false;
    }

    private void applyRingsPower(final List<String> power) {

        List<Integer> ringCodes = new ArrayList<Integer>();
        for (String powerN :
                power) {
            int count = _nextLevelPowers.get(powerN);
            for (int i = 0; i < count; i++) {
                Integer code = CommonUtility.powerCode(powerN);

                // Loads powers from the database when the session has none yet.
                MyPowers pDict = SessionHelper.getMyPowers();
                if (pDict == null) {
                    DBHelper.getPowers();
                    pDict = SessionHelper.getMyPowers();
                }

                pDict.getPBalance(powerN);
                ringCodes.add(code);
                // Each applied ring takes one unit off its count, and the key is removed at zero.
                // After this loop no ring keys remain, so checkForPowerApply(2) does not pick
                // rings again.
                int newCount = _nextLevelPowers.get(powerN) - 1;
                _nextLevelPowers.put(powerN, newCount);
                if (newCount == 0) {
                    _nextLevelPowers.remove(powerN);
                }
            }
        }
        if (ringCodes.size() == 0) {
            return;
        }

        Predicate nestPredicate = new Predicate() {
            @Override
            public boolean apply(Object input) {
                if (input instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) input;
                    return nest.myType.equals("1") && !nest.isSpecial(true);
                }
                return false;
            }
        };
        List<PlanetNestView> ringTargets = Utils.filter(allSubViews(viewContainer), nestPredicate);
        HashMap<PlanetNestView, Integer> nestNumberHash = new HashMap<PlanetNestView, Integer>();
        // Picks a random plain, non-special nest for each ring code; j-- retries on a repeat, so a
        // nest gets at most one ring. This only ends if there are at least as many candidate nests
        // as ring codes.
        for (int j = 0; j < ringCodes.size(); j++) {

            PlanetNestView planetNestView = ringTargets.get(randomIndex(ringTargets.size()));
            if (!nestNumberHash.containsKey(planetNestView)) {
                nestNumberHash.put(planetNestView, ringCodes.get(j));
            } else {
                j--;
            }
        }
        applyRingToMatrix(nestNumberHash);
    }

    private void applyRingToMatrix(HashMap<PlanetNestView, Integer> nestNumberHash) {
        List<ImageView> boosterViews = new ArrayList<ImageView>();

        for (PlanetNestView nest :
                nestNumberHash.keySet()) {
            Integer number = nestNumberHash.get(nest);
            String tag = String.format("ring:%d:%s", number, nest.getTag());
            int imageResId = CommonUtility.boosterunlockImage(number);
            // The image is 4 by 4 blocks, centred on the screen. With a screen width of 1080 and a
            // blockWidth of 60, it is 240 wide with a left margin of 540 - 120 = 420.
            ImageView levelUpImage = CommonUtility.createImageView(this, new int[]{0, 0, blockWidth * 4, blockHeight * 4}, imageResId);
            levelUpImage.setTag(tag);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) levelUpImage.getLayoutParams();
            params.leftMargin = Constants.SCREENWIDTH / 2 - (int) (blockWidth * 2);
            params.topMargin = Constants.SCREENHEIGHT / 2 - (int) (blockHeight * 2);
            levelUpImage.setLayoutParams(params);
            mainView.addView(levelUpImage);
            boosterViews.add(levelUpImage);
        }
        dispatchAfterDelay(0.1, new Runnable() {
            @Override
            public void run() {
                animateApplyRingPowers(boosterViews);
            }
        });

    }

    private void animateApplyRingPowers(final List<ImageView> levelUpImage) {
        // Takes the last image and removes it from the list, so each round shrinks the list by
        // one. The list must not be empty when this is called.
        final ImageView imageLayer = levelUpImage.get(levelUpImage.size() - 1);
        levelUpImage.remove(imageLayer);

        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        set.addAnimation(rotate);

        // Shrinks to a quarter about the top-left corner while rotating once and sliding onto the
        // nest. FillAfter keeps the final pose until the view is removed.
        ScaleAnimation scale = new ScaleAnimation(1, 0.25f, 1, 0.25f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        scale.setFillAfter(true);
        set.addAnimation(scale);
        set.setDuration(500);

        String imageTag = (String) imageLayer.getTag();
        String[] arrTags = TextUtils.split(imageTag, ":");
        // The tag is "ring:<code>:<nestTag>" as built in applyRingToMatrix, so index 1 is the
        // power code and index 2 the nest tag. Both must parse as integers, and the nest's own tag
        // must be an Integer equal to the parsed value, or findViewWithTag returns null.
        final int code = Integer.parseInt(arrTags[1]);
        int finalTag = Integer.parseInt(arrTags[2]);

        final PlanetNestView nest = (PlanetNestView) viewContainer.findViewWithTag(finalTag);
        int[] targetLoc = CommonUtility.relativeLocation(nest, mainView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayer.getLayoutParams();
        int dX = targetLoc[0] - params.leftMargin;
        int dY = targetLoc[1] - params.topMargin;

        TranslateAnimation slideAnim = new TranslateAnimation(0, dX, 0, dY);
        slideAnim.setFillAfter(true);
        set.addAnimation(slideAnim);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageLayer.setLayerType(View.LAYER_TYPE_NONE, null);

                Planet cube = nest.getPlanet();

                // Codes 10, 11 and 12 tag the cube with specials "8", "6" and "7". Any other code
                // leaves the cube unchanged, but DBHelper.usePower below still charges one unit of
                // it.
                switch (code) {
                    case 10:
                        cube.tagSpecial("8");
                        break;
                    case 11:
                        cube.tagSpecial("6");
                        break;
                    case 12:
                        cube.tagSpecial("7");
                        break;
                }

                mainView.removeView(imageLayer);

                DBHelper.usePower(PowerHelper.skuName(code), 1);

                // When no images remain, control returns to checkForPowerApply(2). The ring keys
                // were already removed from _nextLevelPowers, so that step moves on to the other
                // powers.
                if (levelUpImage.size() == 0) {
                    checkForPowerApply(2);
                } else {
                    dispatchAfterDelay(1, new Runnable() {
                        @Override
                        public void run() {
                            animateApplyRingPowers(levelUpImage);
                        }
                    });
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageLayer.startAnimation(set);
    }

    private boolean popupAlignMessage() {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        Bundle bundle = new Bundle();
        bundle.putInt("level", myLevel);
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        MyApplication.getInstance().getSoundManager().playSound(R.raw.francois);
        ActivityHelper.loadMyFragment(this, bundle, new NextFragment(), ActivityConstants.PopupWindowNextLevel, false);
        return true;
    }

    /**
     * Resumes the start sequence after the align popup; without setting the flag, the popup would
     * show again.
     */
    public void continueAfterPopupAlignMessage() {
        _popAlignStep = true;
        startBasedOnMessages();
    }

    private void gameFinished(boolean success) {
        // The guard makes the finish sequence run only once per game.
        if (_finishingStarted) return;
        _finishingStarted = true;
        stopHintTimer();
        pauseTimeBombs();
        MusicManager.pause();
        stopAds();
        disableView();
        SessionHelper.setAttribute(success, "Win");
        letThemFall(success);
    }

    private int calculateStars() {
        _finalRating = stagesOfScoreStar(_totalScore);

        return _finalRating;
    }

    /**
     * The "stars" map holds score thresholds as strings under the keys "1" to "n". With thresholds
     * 1000, 2000 and 3000, a score of 2500 breaks at star 3 and returns 2. A score of 5000 returns
     * 3, and a score of 500 returns 0, or 1 if the target was achieved. Without a "stars" map the
     * result is -1, and a missing key or a non-numeric value makes parseInt throw.
     */
    private int stagesOfScoreStar(int totalScore) {

        int star;
        Map stars = (Map) _levelDictionary.get("stars");

        if (stars == null)
            return -1;

        for (star = 1; star < stars.size() + 1; star++) {
            int _starScoreFinal = Integer.parseInt((String) stars.get(Integer.toString(star)));
            if (totalScore < _starScoreFinal)
                break;
        }
        star = star - 1;
        if (star < 1 && _targetAchieved)
            return 1;

        return star;
    }

    private void letThemFall(boolean success) {
        disableView();
        if (success) {
            int stars = calculateStars();
            DBHelper.updateLevelMoves(myLevel, totalUsedMoves, stars, _totalScore);
            DBHelper.updateLevelCompletion(myLevel);

            // Advances only when this is the player's highest reached level, so replaying an
            // earlier level does not move progress.
            if (myLevel >= SessionHelper.getMyLevel()) {
                DBHelper.moveToNextLevel();
            }

            CommonUtility.updateLeaderboardLevel(this, myLevel);
            CommonUtility.updateLeaderboardScore(this, _totalScore);

            dispatchAfterDelay(0.1, new Runnable() {
                @Override
                public void run() {
                    displayEndMessage(true);
                }
            });

        } else {
            displayOutOfMoves();
        }
    }

    public interface CompletionHandler {
        void execute(Object... args);
    }

}
