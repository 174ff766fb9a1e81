package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.PlayConstants;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.MatrixState;
import com.quaviren.models.PathView;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Game screen for the planet grid. It keeps an undo stack of grid snapshots and runs the swap,
 * ring, pair and power moves on the nests held in viewContainer.
 */
public class ColorGameActivity extends BaseActivity implements View.OnClickListener {
    private boolean _initializing;
    private int _totalScore;
    private MatrixState currentState;
    private FrameLayout mainView;
    private ViewGroup storyView;
    private int tileHeight;
    private int tileWidth;
    private ArrayList<String[]> typesArray;
    private FrameLayout viewContainer;
    /**
     * Older snapshots are pushed here each time copyMatrixState replaces currentState, so the top
     * of the stack is the state before the latest one.
     */
    private Stack<MatrixState> matrixStates = new Stack<MatrixState>();
    private int _chipCount = 0;
    /**
     * Set when a power starts in usePower, alongside disableView, to mark a power as in progress.
     */
    private boolean _usingPowerInProgres = false;

    /**
     * Callback whose arguments vary by caller, passed as varargs.
     */
    public interface CompletionHandler {
        void execute(Object... args);
    }

    // Orders the nests so that those closest to the given nest come first.
    private List sortByDistance(List nests, PlanetNestView nest) {
        // The list passed in is sorted in place and returned as the same object. Equal distances
        // compare as 1.
        Collections.sort(nests, new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView first, PlanetNestView second) {
                int[] corner = nest.getTopCorner();
                int[] firstCorner = first.getTopCorner();
                int[] secondCorner = second.getTopCorner();
                // Distances are measured between top corners, not centres.
                double firstDistance = CommonUtility.distance(corner, firstCorner);
                if (CommonUtility.distance(corner, secondCorner) > firstDistance) {
                    return -1;
                }
                return 1;
            }
        });
        return nests;
    }

    private void animateDrawingLine(Path path) {
        PathView pathView = new PathView(this);
        pathView.setLayoutParams(mainView.getLayoutParams());
        mainView.addView(pathView);
        pathView.setPath(path);
        // The path view's phase is animated from 1 to 0 over 3000 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(pathView, "phase", new float[]{1.0F, 0.0F});
        animator.setDuration(3000L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the path view is removed in
                // both cases.
                ColorGameActivity.this.mainView.removeView(pathView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}
        });
        animator.start();
    }

    /**
     * Snapshots the grid. The current snapshot is pushed onto the stack before being replaced, so
     * the first call pushes nothing.
     */
    private void copyMatrixState() {
        if (matrixStates == null) {
            matrixStates = new Stack<MatrixState>();
        }
        MatrixState previousState = this.currentState;
        if (previousState != null) {
            matrixStates.push(previousState);
        }
        String score = String.valueOf(_totalScore);
        // The score is stored as a string with a second field of "0". The nests come from the live
        // container at this moment.
        this.currentState = new MatrixState(score, "0", allSubNests(viewContainer));
        this.currentState.setChipCount(_chipCount);
    }

    private boolean checkForTrapped(int index, int powerType) {
        // Power type 16 checks a column, and every other type checks a row. The index is read as a
        // column or a row to match.
        boolean useRow = powerType != 16;
        Predicate trappedFilter = new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) object;
                    if (ColorGameActivity.this.isNewTrapped(nest, powerType)) {
                        return true;
                    }
                }
                return false;
            }
        };
        // True when at least one nest in that row or column counts as newly trapped.
        return Utils.filter(useRow ? getButtonRowView(index, null) : getButtonColView(index, null), trappedFilter).size() > 0;
    }

    /**
     * Reads the layout tag table by row, then column. An index outside the table throws.
     */
    private String specialAt(int row, int col) {
        return typesArray.get(row)[col];
    }

    /**
     * Decides whether a nest is trapped by the nests in the row above it. While _initializing, the
     * early exits are skipped and tags come from typesArray instead of the views.
     */
    private boolean isNewTrapped(PlanetNestView nest, int powerType) {
        boolean trapped = true;
        if (!_initializing) {
            if (nest.specialType(true).equals("Frozen")) {
                return false;
            }
            if (nest.specialType(true).equals("Cannon")) {
                return false;
            }
            List columnNests = getButtonColView(nest.col, null);
            // A nest in the same row as the first nest returned for its column is never trapped.
            if (columnNests.size() > 0 && nest.row == ((PlanetNestView) columnNests.get(0)).row) {
                return false;
            }
            // A stone with _stoneCounter at 2 is not trapped.
            if (nest.specialType(true).equals("Stone") && nest._stoneCounter == 2) {
                return false;
            }
        }
        Predicate rowAboveFilter = new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    // Only nests in the row directly above, with columns inside 0 to tileWidth -
                    // 1, are considered.
                    if (view.row == nest.row - 1 && view.col >= 0 && view.col <= ColorGameActivity.this.tileWidth - 1) {
                        return true;
                    }
                }
                return false;
            }
        };
        List nestsAbove = Utils.filter(allSubViews(viewContainer), rowAboveFilter);
        List adjacentAbove = Utils.filter(nestsAbove, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    // This narrows the row above to the columns nest.col - 1 through nest.col + 1.
                    if (view.col >= nest.col - 1 && view.col <= nest.col + 1) {
                        return true;
                    }
                }
                return false;
            }
        });
        Iterator iterator = nestsAbove.iterator();
        boolean allAboveTrapped;
        // allAboveTrapped is true when every nest above is of a trapped type, and also when there
        // are no nests above at all.
        while (true) {
            if (!iterator.hasNext()) {
                allAboveTrapped = true;
                break;
            }
            if (!isTrappedType((PlanetNestView) iterator.next())) {
                allAboveTrapped = false;
                break;
            }
        }
        // Past the early exits, only power type 6 can report a trapped nest. Every other type gets
        // false here.
        if (powerType != 6) {
            return false;
        }
        List sideNests = Utils.filter(nestsAbove, new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    if (view.row == nest.row && view.col == nest.col - 1 || view.col == nest.col + 1) {
                        return true;
                    }
                }
                return false;
            }
        });
        int row = nest.row;
        // When every nest above is trapped, the result stays true. Otherwise one untrapped
        // neighbour above clears it, and a single untrapped side nest clears it too.
        if (!allAboveTrapped) {
            for (PlanetNestView adjacent : (List<PlanetNestView>) adjacentAbove) {
                if (adjacent != null && !isTrappedType(adjacent)) {
                    trapped = false;
                    break;
                }
            }
            if (trapped) {
                for (PlanetNestView side : (List<PlanetNestView>) sideNests) {
                    if (!isTrappedType(side)) {
                        return false;
                    }
                }
            }
            return trapped;
        }
        return trapped;
    }

    /**
     * The tags "T", "S", "4" and "<" count as trapped, and an empty tag does not. During
     * initialization the tag comes from the layout table, so the row and column must be inside it.
     */
    private boolean isTrappedType(PlanetNestView view) {
        if (view instanceof PlanetNestView) {
            int row = view.row;
            int col = view.col;
            String tag;
            if (_initializing) {
                tag = specialAt(row, col);
            } else {
                tag = view.getTagValue();
            }
            if (tag.equals("")) {
                return false;
            }
            if (tag.equals("T") || tag.equals("S") || tag.equals("4") || tag.equals("<")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the nests a power may target. Types 3 and 5 pick stone planets, 6 picks special or
     * plain nests, 15 picks the first column, and 16 picks the bottom row. Any other type returns
     * null, so callers that iterate must pass one of these.
     */
    private List<PlanetNestView> possiblePositions(int type) {
        if (type != 3 && type != 5) {
            if (type != 6) {
                if (type != 15) {
                    if (type != 16) {
                        return null;
                    }
                    Predicate bottomRowFilter = new Predicate() {
                        @Override
                        public boolean apply(Object object) {
                            if (object instanceof PlanetNestView) {
                                PlanetNestView nest = (PlanetNestView) object;
                                // Only bottom-row nests qualify. Each is kept if its line is not
                                // trapped, or if a nest directly above it is untrapped, or if that
                                // nest is a stone on counter 1.
                                if (nest.row == ColorGameActivity.this.tileHeight - 1) {
                                    if (!ColorGameActivity.this.checkForTrapped(nest.row, type)) {
                                        return true;
                                    }
                                    Predicate aboveFilter = new Predicate() {
                                        @Override
                                        public boolean apply(Object candidate) {
                                            if (candidate instanceof PlanetNestView) {
                                                PlanetNestView view = (PlanetNestView) candidate;
                                                // The bounds col > c - 1 and col < c + 1 admit only
                                                // the same column.
                                                if (view.row == nest.row - 1 && view.col > nest.col - 1
                                                        && view.col < nest.col + 1) {
                                                    return true;
                                                }
                                            }
                                            return false;
                                        }
                                    };
                                    ColorGameActivity activity = ColorGameActivity.this;
                                    for (PlanetNestView above : (List<PlanetNestView>) (List) Utils.filter(
                                            activity.allSubViews(activity.viewContainer), aboveFilter)) {
                                        if (!ColorGameActivity.this.isTrappedType(above)) {
                                            return true;
                                        }
                                        if (nest.col == above.col && above.specialType(true).equals("Stone")
                                                && above._stoneCounter == 1) {
                                            return true;
                                        }
                                    }
                                }
                            }
                            return false;
                        }
                    };
                    return Utils.filter(allSubViews(viewContainer), bottomRowFilter);
                }
                Predicate firstColumnFilter = new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        if (object instanceof PlanetNestView) {
                            PlanetNestView view = (PlanetNestView) object;
                            if (view.col == 0 && !ColorGameActivity.this.checkForTrapped(view.row, type)) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
                return Utils.filter(allSubViews(viewContainer), firstColumnFilter);
            }
            Predicate specialFilter = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        // A trapped nest is excluded before any special type is checked.
                        if (ColorGameActivity.this.isNewTrapped(view, type)) {
                            return false;
                        }
                        if (view.specialType(true).equals("Frozen")) {
                            return true;
                        }
                        if (view.specialType(true).equals("Stone")) {
                            return true;
                        }
                        if (view.specialType(true).equals("Cannon")) {
                            return true;
                        }
                        if (view.specialType(true).equals("EasyNet")) {
                            return true;
                        }
                        // A plain type "1" nest qualifies only when it is not special and does not
                        // carry a ring.
                        if (view.myType.equals("1") && !view.isSpecial(true) && !view.specialType(true).endsWith("ring")) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            return Utils.filter(allSubViews(viewContainer), specialFilter);
        }
        Predicate stoneFilter = new Predicate() {
            @Override
            public boolean apply(Object object) {
                if (object instanceof PlanetNestView) {
                    PlanetNestView view = (PlanetNestView) object;
                    if (view.myType == PlayConstants.StonePlanet
                            && !ColorGameActivity.this.checkForTrapped(view.row, type)) {
                        return true;
                    }
                }
                return false;
            }
        };
        return Utils.filter(allSubViews(viewContainer), stoneFilter);
    }

    /**
     * Returns 0 for no ring swap, 1 for a Diamondring swap, 2 for two Rubyrings and 3 for other
     * ring pairs. Every non-zero result needs direction below 3, and a special planet on either
     * side gives 0.
     */
    private int isRingSwap(Map map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        int direction = (Integer) map.get("direction");
        if (!firstPlanet.isSpecial(false) && !secondPlanet.isSpecial(false)) {
            Predicate ringFilter = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    if (object instanceof PlanetNestView) {
                        PlanetNestView view = (PlanetNestView) object;
                        if (view.specialType(true).endsWith("ring")) {
                            return true;
                        }
                        if (view.specialType(false).equals("EasyNet")
                                && view.getPlanet().specialType(true).endsWith("ring")) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            PlanetNestView firstView = (PlanetNestView) map.get("firstView");
            PlanetNestView secondView = (PlanetNestView) map.get("secondView");
            List tagValues = ListUtility.PtagValues(Utils.filter(new ArrayList<>(Arrays.asList(new PlanetNestView[]{firstView,
                    secondView})), ringFilter));
            // If the set built from the joined ring tags has more than one element, the result is
            // 3 before any of the named ring checks.
            if (new ArrayList<>(CommonUtility.break2Set(TextUtils.join("", tagValues))).size() > 1 && direction < 3) {
                return 3;
            }
            // This must stay ahead of the Rubyring test, because a Diamondring on either side
            // wins.
            if ((firstPlanet.specialType(false).endsWith("Diamondring") || secondPlanet.specialType(false).endsWith("Diamondring"))
                    && direction < 3) {
                return 1;
            }
            if (firstPlanet.specialType(false).endsWith("Rubyring") && secondPlanet.specialType(false).endsWith("Rubyring")
                    && direction < 3) {
                return 2;
            }
            if (firstPlanet.specialType(false).endsWith("ring") && secondPlanet.specialType(false).endsWith("ring")
                    && direction < 3) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Explodes every nest whose planet shares the target's name, plus the diamond's own nest.
     * Swaps involving "Beer" do nothing. The method always returns false.
     */
    private boolean makeDiamondSwap(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        String diamondName = firstPlanet.getName();
        String targetName = secondPlanet.getName();
        if (!firstPlanet.specialType(true).equals("Beer") && !secondPlanet.specialType(true).equals("Beer")) {
            Planet diamondPlanet;
            if (secondPlanet.specialType(true).equals("Diamondring")) {
                diamondName = secondPlanet.getName();
                targetName = firstPlanet.getName();
                diamondPlanet = secondPlanet;
            } else {
                diamondPlanet = firstPlanet;
            }
            boolean bothDiamonds;
            if (secondPlanet.specialType(true).equals("Diamondring") && firstPlanet.specialType(true).equals("Diamondring")) {
                diamondName = secondPlanet.getName();
                targetName = firstPlanet.getName();
                bothDiamonds = true;
            } else {
                // With only one diamond, secondPlanet is pointed at the diamond and firstPlanet is
                // cleared. Later code then uses secondPlanet's nest as the explosion centre.
                secondPlanet = diamondPlanet;
                bothDiamonds = false;
                firstPlanet = null;
            }
            String finalName = targetName;
            Predicate sameNameFilter = new Predicate() {
                @Override
                public boolean apply(Object object) {
                    return object instanceof PlanetNestView && ((PlanetNestView) object).getPlanet().getName().equals(finalName);
                }
            };
            PlanetNestView firstView = (PlanetNestView) map.get("firstView");
            PlanetNestView secondView = (PlanetNestView) map.get("secondView");
            ArrayList matches = Utils.filter(allSubViews(viewContainer), sameNameFilter);
            addScore(matches, ListUtility.genericPropertyValues(ListUtility.nestPlanet(matches), "name"));
            setMyAnimationInAction(1);
            ArrayList matchesCopy = new ArrayList<>(matches);
            List explodingNests = new ArrayList<>(matchesCopy);
            explodingNests.add(secondPlanet.getParent());
            List diamondNests = new ArrayList<>();
            diamondNests.add(secondPlanet.getParent());
            if (bothDiamonds) {
                String finalName1 = diamondName;
                Predicate diamondNameFilter = new Predicate() {
                    @Override
                    public boolean apply(Object object) {
                        return object instanceof PlanetNestView
                                && ((PlanetNestView) object).getPlanet().getName().equals(finalName1);
                    }
                };
                ArrayList diamondMatches = Utils.filter(allSubViews(viewContainer), diamondNameFilter);
                addScore(diamondMatches, ListUtility.genericPropertyValues(ListUtility.nestPlanet(diamondMatches), "name"));
                explodingNests.addAll(diamondMatches);
                if (firstPlanet != null) {
                    explodingNests.add(firstPlanet.getParent());
                }
                diamondNests.add(firstPlanet.getParent());
            }
            // The nests are deduplicated, since the diamond's nest or a same-named nest can appear
            // in more than one list.
            HashSet uniqueNests = new HashSet<>(explodingNests);
            xplosionDiamondAnimation(new ArrayList<>(uniqueNests), diamondNests, null);
        }
        return false;
    }

    private boolean makeRubySwap(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        setMyAnimationInAction(1);
        List centerNests = new ArrayList<>();
        centerNests.add(firstPlanet.getParent());
        List swappedNests = new ArrayList<>();
        swappedNests.add(firstPlanet.getParent());
        swappedNests.add(secondPlanet.getParent());
        // The break is centred on the first planet's nest, and both swapped nests are passed as
        // well.
        breakTheChips(3, centerNests, 2, swappedNests, null);
        return false;
    }

    private boolean makeRingSwap(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        int breakType;
        // The break type is 1 only when both planets are Firering, and 2 otherwise.
        if (!firstPlanet.specialType(false).equals(secondPlanet.specialType(false))
                || !secondPlanet.specialType(false).equals("Firering")) {
            breakType = 2;
        } else {
            breakType = 1;
        }
        setMyAnimationInAction(1);
        List nests = new ArrayList<>();
        nests.add(firstPlanet.getParent());
        nests.add(secondPlanet.getParent());
        breakTheChips(breakType, nests, breakType, nests, null);
        return false;
    }

    // Returns a code for the kind of ring combination, or the sum of the numeric tags.
    private int isRingMove(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        PlanetNestView firstView = (PlanetNestView) map.get("firstView");
        String secondTags = ((PlanetNestView) map.get("secondView")).getTagsValue();
        String firstTags = firstView.getTagsValue();
        List ringPlanets = new ArrayList<>();
        List ringTags = new ArrayList<>();
        if (firstPlanet.specialType(false).endsWith("ring")) {
            ringPlanets.add(firstPlanet);
            ringTags.add(firstTags);
        }
        if (secondPlanet.specialType(false).endsWith("ring")) {
            ringPlanets.add(secondPlanet);
            ringTags.add(secondTags);
        }
        firstTags.equals(secondTags);
        if (firstPlanet.specialType(false).endsWith("Diamondring") && secondPlanet.specialType(false).endsWith("Diamondring")) {
            return 7;
        }
        if (firstPlanet.specialType(false).endsWith("Rubyring") && secondPlanet.specialType(false).endsWith("Rubyring")) {
            return 6;
        }
        if (firstPlanet.specialType(false).endsWith("Firering") && secondPlanet.specialType(false).endsWith("Firering")) {
            return 8;
        }
        // Empty or non-digit tags count as 0. For example, tags "6" and "7" sum to 13. A digit
        // string too long for an int makes parseInt throw.
        int tagSum = (!firstTags.equals("") && TextUtils.isDigitsOnly(firstTags) ? Integer.parseInt(firstTags) : 0)
                + (!secondTags.equals("") && TextUtils.isDigitsOnly(secondTags) ? Integer.parseInt(secondTags) : 0);
        if (firstPlanet.specialType(false).endsWith("ring") && secondPlanet.specialType(false).endsWith("ring") && tagSum > 0) {
            // For two rings, sums of 13 and 15 map to 7 and 14 maps to 6. Any other sum is
            // returned as is.
            switch (tagSum) {
                case 13:
                case 15:
                    return 7;
                case 14:
                    return 6;
                default:
                    break;
            }
        }
        return tagSum;
    }

    /**
     * Returns 2 when the tags form "(" with ")" or "<" with ">" in either order, and 0 otherwise.
     * An empty nest tag falls back to the planet's tag.
     */
    private int isPairSwap(HashMap map) {
        Planet firstPlanet = (Planet) map.get("btn1");
        Planet secondPlanet = (Planet) map.get("btn2");
        PlanetNestView firstView = (PlanetNestView) map.get("firstView");
        String secondTags = ((PlanetNestView) map.get("secondView")).getTagsValue();
        String firstTags = firstView.getTagsValue();
        if (firstTags.equals("")) {
            firstTags = firstPlanet.getTagsValue();
        }
        if (secondTags.equals("")) {
            secondTags = secondPlanet.getTagsValue();
        }
        if (secondTags.equals("(") && firstTags.equals(")") || firstTags.equals("(") && secondTags.equals(")")) {
            return 2;
        }
        if (secondTags.equals("<") && firstTags.equals(">") || firstTags.equals("<") && secondTags.equals(">")) {
            return 2;
        }
        return 0;
    }

    private View getStoryForTag(String tag) {
        // The story view is tagged with the decimal character code of the tag's first character,
        // so "<" looks up "60". An empty tag throws.
        int charValue = tag.charAt(0);
        return storyView.findViewWithTag(String.valueOf(charValue));
    }

    /**
     * The castle branch and the jail/key branch are independent checks. The method always returns
     * false.
     */
    private boolean makePairSwap(HashMap map) {
        PlanetNestView firstView = (PlanetNestView) map.get("firstView");
        PlanetNestView secondView = (PlanetNestView) map.get("secondView");
        if (secondView.specialType(true).equals("Broadway")) {
            int[] castleLocation = CommonUtility.relativeLocation(getStoryForTag("<"), viewContainer);
            MyApplication.getInstance().getSoundManager().playSound(R.raw.entercastle);
            // Both planets are hidden at once so they don't show while the castle animation runs.
            // They are removed only in the completion callback.
            firstView.getPlanet().setVisibility(View.INVISIBLE);
            secondView.getPlanet().setVisibility(View.INVISIBLE);
            // The flag ensures the achievement is pushed only the first time.
            if (!AccomplishmentsOutbox.getInstance().mCastleAchievement) {
                AccomplishmentsOutbox.getInstance().mCastleAchievement = true;
                GoogleManager.getInstance().pushAccomplishments(this);
            }
            secondView.openCastle(this, firstView, castleLocation, new PlanetNestView.CompletionHandler() {
                @Override
                public void execute(Object... args) {
                    // Planets are checked for null because either may already have been removed
                    // before the callback fires.
                    if (firstView.getPlanet() != null) {
                        firstView.getPlanet().removeFromSuperView();
                    }
                    if (secondView.getPlanet() != null) {
                        secondView.getPlanet().removeFromSuperView();
                    }
                    ColorGameActivity.this.updateStories("<");
                    // The empty-nest search is queued rather than run inline, so it happens after
                    // this callback returns.
                    ColorGameActivity.this.dispatchAfterDelay(0.0, new Runnable() {
                        @Override
                        public void run() {
                            ColorGameActivity.this.findEmptyNests();
                        }
                    });
                }
            });
        }
        if (secondView.specialType(true).equals("Jail") || secondView.specialType(true).equals("Key")) {
            PlanetNestView jailView;
            PlanetNestView keyView;
            // Whichever side holds the Jail opens, and the other side is used as the key.
            if (secondView.specialType(true).equals("Jail")) {
                jailView = secondView;
                keyView = firstView;
            } else {
                keyView = secondView;
                jailView = firstView;
            }
            jailView.openPrison(this, keyView, CommonUtility.relativeLocation(getStoryForTag(")"), viewContainer),
                    new PlanetNestView.CompletionHandler() {
                @Override
                public void execute(Object... args) {
                    if (firstView.getPlanet() != null) {
                        firstView.getPlanet().removeFromSuperView();
                    }
                    if (secondView.getPlanet() != null) {
                        secondView.getPlanet().removeFromSuperView();
                    }
                    ColorGameActivity.this.updateStories(")");
                    // The empty-nest search runs after a 0.2 delay here, instead of 0 as in the
                    // castle case.
                    ColorGameActivity.this.dispatchAfterDelay(0.20000000298023224, new Runnable() {
                        @Override
                        public void run() {
                            ColorGameActivity.this.findEmptyNests();
                        }
                    });
                }
            });
        }
        return false;
    }

    /**
     * Starts a power. Input is disabled first, then one mask frame is built per candidate nest for
     * createMaskView.
     */
    private void usePower(String powerName, int powerType) {
        _usingPowerInProgres = true;
        disableView();
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        List<PlanetNestView> positions = possiblePositions(powerType);
        List maskFrames = new ArrayList<>();
        if (powerType != 16 && powerType != 15) {
            for (PlanetNestView nest : positions) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nest.getLayoutParams());
                // Positions are made relative to mainView so the masks line up with the overlay.
                int[] location = CommonUtility.relativeLocation(nest, mainView);
                params.leftMargin = location[0];
                params.topMargin = location[1];
                maskFrames.add(params);
            }
        } else {
            for (PlanetNestView nest : (List<PlanetNestView>) sort(possibleRocketPositions(powerType))) {
                if (eligibleForRocket(nest, powerType)) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nest.getLayoutParams());
                    int[] location = CommonUtility.relativeLocation(nest, mainView);
                    params.leftMargin = location[0];
                    params.topMargin = location[1];
                    maskFrames.add(params);
                    continue;
                }
                // Ineligible rocket positions add a null placeholder, so mask indexes stay aligned
                // with the sorted positions.
                maskFrames.add(null);
            }
        }
        createMaskView(maskFrames, 1, powerName, 0, null);
    }
}
