package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.MatrixState;
import com.quaviren.models.MyPowers;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.MyStringUtil;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Game screen. Every tap handler first checks viewEnabled, refreshStarted, closingStarted and
 * _windowPopped, so no action runs while a popup is open, the board is refreshing or the screen is
 * closing.
 */
public class ColorGameActivity extends BaseActivity implements View.OnClickListener{

    /**
     * This cap is checked against undoCounter. undoCounter only grows on paid undos, so only paid
     * users run into the limit.
     */
    private int MAXUNDOINGAME = 15;
    private String TAG = "ColorGameActivity";
    private int undoCounter = 0;
    public boolean viewEnabled;

    public boolean closingStarted = false;
    private boolean refreshStarted = false;

    public int buttonWidth;
    private int buttonHeight;

    /**
     * Snapshots for undo. Stack order means the last snapshot pushed is the first one restored.
     */
    private Stack<MatrixState> matrixStates = new Stack<>();
    HashMap<String, Integer> _nextLevelPowers = new HashMap<String, Integer>();
    private int _totalScore;
    private CountAnimationTextView lblScore;

    private boolean _finishingStarted;
    public boolean _gameCompleted;
    private boolean _readyToPlay;
    public boolean _dbmoveFlg = false;
    private FrameLayout viewContainer;
    Handler handler;

    AnimatorSet mglowAnimatorSet = new AnimatorSet();

    private List<String> skuList;
    List toPuchaseskuList = new ArrayList<>();

    public interface CompletionHandler {
        void execute(Object... args);
    }

    /**
     * Starts the emission at fromPosition and waits one step before walking the curve.
     * firstControlPoint is appended as the final point, so the walk ends there and not at
     * endPoint.
     */
    public void trailFrom (float[] fromPosition, float[] firstControlPoint, float[] secondControlPoint,
                                           float[] endPoint, final long singleduration, final CompletionHandler completion) {
        final List allPoints = CommonUtility.getAllPointsOnCurve (fromPosition, firstControlPoint, secondControlPoint, endPoint);
        allPoints.add(firstControlPoint);
        startEmissionAt(CommonUtility.floatToInt(fromPosition));
        mainView.postDelayed(new Runnable() {
            public void run() {
                animateMagicToPosition (allPoints, singleduration, completion);
            }
        }, singleduration);
    }

    /**
     * Consumes allPoints one point per `duration` ms by removing the head each step. The caller's
     * list is emptied, and completion runs once it is empty. An empty list completes at once.
     */
    public void animateMagicToPosition(final List allPoints, final long duration, final CompletionHandler completion) {
        if (allPoints.size() == 0) {
            if (completion != null) {
                completion.execute();
            }
        } else {
            float[] movePoint = (float[]) allPoints.get(0);
            allPoints.remove(movePoint);
            CommonUtility.floatToInt(movePoint);
            mainView.postDelayed(new Runnable() {
                public void run() {
                    animateMagicToPosition (allPoints, duration, completion);
                }
            }, duration);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void doMenu (View sender ) {
        if (viewEnabled && !refreshStarted && !closingStarted && !_windowPopped) {
            _windowPopped = true;
            ActivityHelper.loadMenuFragment(this, null);
        }
    }

    /**
     * Undo restores the top snapshot: score, then planets. Paid users are charged against
     * undoCounter; other users spend one "undos" power.
     */
    public void doUndo (View sender) {

        if (closingStarted
                || _windowPopped
                || refreshStarted
                || !viewEnabled
        ) {
            return;
        }

        boolean ispaiduser = MyApplication.getInstance().isPaidUser();

        int undos;
        // A balance of 1 keeps paid users out of the purchase branch. Their only limit is
        // MAXUNDOINGAME.
        if (ispaiduser) {
            undos = 1;
        } else {
            MyPowers mypowers = SessionHelper.getMyPowers ();
            if (mypowers == null) {
                mypowers = new MyPowers();
            }
            undos = mypowers.getPBalance("undos");
        }

        // The limit is checked before the balance, so a paid user at 15 undos sees the limit
        // toast, not a purchase.
        if (undoCounter >= MAXUNDOINGAME) {

            MyApplication.getInstance().showNotificationToast(getString(R.string.undo_limit), 0);
            enableView();

        } else if (undos < 1) {

            // goOnPurchase appends to toPuchaseskuList, so the list is reset here to hold only
            // this key.
            toPuchaseskuList = new ArrayList<>();
            goOnPurchase("undos");

        } else {

            disableView();

            // With no snapshot left, the dialog handlers re-enable the view that disableView()
            // turned off above.
            if (matrixStates.isEmpty()) {

                DialogHelper.displayConfirmationWithTitle(getString(R.string.undo_limit), null, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                    @Override
                    public void onCancel() {
                        enableView();
                    }
                    @Override
                    public void onOK() {
                        enableView();
                    }
                });

            } else {

                final MatrixState state = matrixStates.pop();
                List matrix = state.getMatrix ();

                lblScore.setText(String.valueOf(state.getScore()));
                _totalScore = state.getScore ();
                state.getButterflies ();

                // Every planet is removed before the rebuild. Nests with no "planet" entry in the
                // snapshot therefore end up empty.
                ArrayList<PlanetNestView> subNests = allSubNests(viewContainer);

                for (PlanetNestView nest: subNests) {
                    if (nest.getPlanet() != null) {
                        nest.getPlanet().removeFromSuperView();
                    }
                }

                Log.d(TAG, "BeforMatrix" + matrix);

                for (Object o : matrix) {
                    Map<String,Object> ma = (Map)o;

                    // Each matrix entry names its nest by "tag" and holds the planet settings
                    // under "planet".
                    if (ma.containsKey("planet")) {
                        Object key = ma.get("tag");
                        PlanetNestView nest = viewContainer.findViewWithTag(key);
                        Map<String, Object> planetsetting = (Map)ma.get("planet");
                        nest.addPlanet (Planet.makePlanet (ColorGameActivity.this, new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER), planetsetting));
                    }
                }

                // Paid undos count toward the cap. Unpaid undos spend one stored power and leave
                // undoCounter alone.
                if (ispaiduser) {
                    undoCounter++;
                } else {
                    DBHelper.usePower("undos", 1);
                }

                currentState = state;

                // Power counts are redrawn 1000 ms later. The view is re-enabled at once.
                mainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayPowers();
                    }
                }, 1000);

                enableView();
            }

        }
    }

    public void doHint1 (View sender) {
        if (closingStarted || _windowPopped || !viewEnabled || refreshStarted) {
            return;
        }

        toPuchaseskuList = new ArrayList<>();
    }

    public void doHint (View sender) {
        if (closingStarted || _windowPopped || !viewEnabled || refreshStarted) {
            return;
        }

        MyPowers mypowers = SessionHelper.getMyPowers ();
        if (mypowers == null) {
            mypowers = new MyPowers();
        }

        if (mypowers.getPBalance("hints") < 1) {
            goOnPurchase("hints");
        } else {
            disableView();
            showHint();
        }
    }

    public void applyPowerFromNextLevel (HashMap hmap) {
        _nextLevelPowers = new HashMap(hmap);
    }

    public void outMovesClosed () {
        _dbmoveFlg = false;
        _gameCompleted = false;
        viewEnabled = true;
        _finishingStarted = false;
    }

    public void poppedWindowClosed () {
        MusicManager.resume();
        _windowPopped = false;
        closingStarted = false;
    }

    /**
     * _windowPopped is set before any check, so repeated taps cannot start a second query or
     * dialog. Each failure path clears it again.
     */
    public void goOnPurchase (String key) {
        if (!_windowPopped) {

            _windowPopped = true;
            if (!MyApplication.getInstance().checkReachability()) {
                DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                    @Override
                    public void onCancel() {
                        _windowPopped = false;
                    }
                        @Override
                        public void onOK() {
                        _windowPopped = false;
                    }
                });
            } else {

                try {
                    _windowPopped = true;
                    skuList = new ArrayList<>();
                    skuList.add(key);
                    // Accumulates. Callers reset toPuchaseskuList first when they need it to hold
                    // one key.
                    toPuchaseskuList.addAll(skuList);

                    MyBillingHelper.getInstance().initwQuery(this, skuList, new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {
                        @Override
                        public void onSuccess(BillingResult billingResult, List<SkuDetails> skuDetails) {
                            handleQueryResult(billingResult, skuDetails);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            _windowPopped = false;
                        }
                    });

                } catch (Exception e) {

                    DialogHelper.displayConfirmationWithTitle(getString(R.string.error), e.getMessage(), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onCancel() {
                            _windowPopped = false;
                        }
                        @Override
                        public void onOK() {
                            _windowPopped = false;
                        }
                   });
                }
            }
        }
    }

    /**
     * Builds one Bundle entry per SKU and opens the purchase popup. Nothing happens once
     * closingStarted is set.
     */
    private void handleQueryResult (BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (!closingStarted) {
            Bundle args = new Bundle ();
            for (Object o: skuDetailsList) {
                 HashMap map = new HashMap<>();
                 SkuDetails skuDetails = (SkuDetails) o;
                 String price = skuDetails.getPrice ();
                 map.put ("description", skuDetails.getDescription ());
                 String sku = skuDetails.getSku ();
                 map.put ("price", price);
                 map.put ("sku", sku);
                 map.put ("title", skuDetails.getTitle ());
                 map.put ("details", skuDetails);
                 // Entries are keyed by title, so two SKUs with the same title keep only the last
                 // one.
                 args.putSerializable (skuDetails.getTitle (), map);
             }

            // An empty result means none of the queried SKUs came back. The error dialog then
            // clears _windowPopped.
            if (args.size() > 0) {
                try {
                    ActivityHelper.loadMyFragment(this, args, new PurchaseFragment(), ActivityConstants.PopupWindowPurchase);
                    skuList.clear ();
                    toPuchaseskuList.clear ();
                } catch (Exception e) {
                    skuList.clear ();
                    toPuchaseskuList.clear ();
                }
            } else {
                skuList.clear ();
                DialogHelper.displayConfirmationWithTitle(getString(R.string.error), getString(R.string.not_avail_purchase), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                    @Override
                    public void onCancel() {
                        _windowPopped = false;
                    }
                    @Override
                    public void onOK() {
                        _windowPopped = false;
                    }
                });
            }
        }
    }

    void loadPurchaseFragment (Bundle args) {
        try {
            ActivityHelper.loadMyFragment(this, args, new PurchaseFragment(), ActivityConstants.PopupWindowPurchase);
        } catch (Exception e) {

        }
    }

    void loadChoseFragment (Bundle args) {
        try {
            ActivityHelper.loadMyFragment (this, args, new ChooseCharacterFragment (), ActivityConstants.PopupWindowChose);
        } catch (Exception e) {

        }
    }

    void displayDialog (String text) {
        DialogHelper.displayConfirmationWithTitle(getString(R.string.error), text, ColorGameActivity.this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onCancel() {
                _windowPopped = false;
            }
            @Override
            public void onOK() {
                _windowPopped = false;
            }
        });
    }

    private MatrixState currentState;
    private FrameLayout mainView;
    private HashMap _deductPower = new HashMap();
    List<List<PlanetNestView>> _swapsHints = new ArrayList();
    List<List<PlanetNestView>> _movesHints = new ArrayList();
    List<List<PlanetNestView>> _movesPlusHints = new ArrayList();
    List<List<PlanetNestView>> _movesMinusHints = new ArrayList();
    /**
     * Finds the hint candidates and shows the first one. The hint cost is only recorded in
     * _deductPower; no balance is changed in this method.
     */
    private void showHint () {

        if (_windowPopped || !_readyToPlay) {
            return;
        }

        // The lists are cleared so hints from an earlier board are never shown.
        _swapsHints = new ArrayList();
        _movesHints = new ArrayList();
        _movesPlusHints = new ArrayList();
        _movesMinusHints = new ArrayList();

        findHints ();

        boolean foundhint = false;
        List planetSubViews = null;
        List<PlanetNestView> hintItem = null;

        // Move hints beat swap hints, and minus moves beat plus moves. Only the first candidate is
        // shown.
        if (_movesHints.size() > 0) {
            foundhint = true;
            hintItem = _movesMinusHints.size() > 0 ? _movesMinusHints.get(0) : _movesPlusHints.get(0);
            if (hintItem.size() > 0) {
                // Hints with fewer than three nests go through displayAddHint. Longer ones go
                // through displayHint.
                if (hintItem.size() < 3) {
                    displayAddHint(hintItem);
                } else {
                    displayHint (hintItem);
                }
                planetSubViews = ListUtility.valueKeys(hintItem, "getPlanet");
            } else {
                foundhint = false;
            }

        } else if (_swapsHints.size() > 0) {
            foundhint = true;
            planetSubViews = ListUtility.valueKeys(_swapsHints.get(0), "getPlanet");
            displayHint(_swapsHints.get(0));
        }

        if (!foundhint) {
            MyApplication.getInstance().showNotificationToast(getString(R.string.hint_not_available), 0);
            enableView();
            return;
        } else {
            if (planetSubViews != null) {
                glowPlanetOnce(planetSubViews, new CompletionHandler() {
                    @Override
                    public void execute(Object... args) {
                    }
                });
            }
        }

        if (_deductPower == null) {
            _deductPower = new HashMap();
        }
        // The value 1 overwrites any earlier entry, so repeated hints before the entry is used
        // still record 1.
        _deductPower.put("hints", 1);
        enableView();
    }

    /**
     * Fades the given planets out and back once, then restores full alpha. Each call replaces
     * mglowAnimatorSet.
     */
    private void glowPlanetOnce (final List<Planet> planets, final CompletionHandler completion) {

        List<ObjectAnimator> animationList = new ArrayList<>();
        for (Planet planet: planets) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(planet, View.ALPHA, 1.0f, 0.0f);
            // One repeat in REVERSE mode makes two passes of 300 ms each, about 600 ms in all.
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animationList.add(animator);
        }

        mglowAnimatorSet = new AnimatorSet();
        mglowAnimatorSet.setDuration (300);
        ObjectAnimator[] arry = animationList.toArray(new ObjectAnimator[animationList.size()]);
        mglowAnimatorSet.playTogether(arry);

        mglowAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {

                // Alpha is reset on both end and cancel, so a cancelled glow never leaves planets
                // hidden.
                for (Planet planet: planets) {
                    planet.clearAnimation();
                    planet.setAlpha(1);
                }
                if (completion != null) {
                    completion.execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (Planet planet: planets) {
                    planet.clearAnimation();
                    planet.setAlpha(1);
                }
                if (completion != null) {
                    completion.execute();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mglowAnimatorSet.start();
    }

    /**
     * Scans a row or column for pairs of equal adjacent digits and passes each pair to the row or
     * column combo finder.
     */
    private void findHintsForRow (List nestsrow, boolean forRow) {

        String rowstring = TextUtils.join("", ListUtility.nestValues(nestsrow));
        // Matches two identical adjacent digits, for example "55" in "3557".
        Pattern pattern = Pattern.compile("(\\d)\\1");
        int length = rowstring.length ();
        Matcher m = pattern.matcher (rowstring);

        if (m.find()) {
            if (forRow) {
                findComboForRow(m, nestsrow);
                int startIdx = m.start (0);
                m.end (0);

                // Drops everything up to and including the match start, then pads back to the
                // original length. Match positions therefore still index into nestsrow. Example:
                // "3111" matches at 1, then becomes "11" padded to 4 chars, which matches at 2.
                // Overlapping pairs are found this way.
                rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                m = pattern.matcher (rowstring);
                // As long as the padding is not a digit, each new match starts further right, so
                // the loop ends.
                while (m.find()) {
                    findComboForRow (m, nestsrow);
                    startIdx = m.start (0);
                    m.end (0);
                    rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                    m = pattern.matcher (rowstring);
                }
            } else {
                findComboForCol (m, nestsrow);
                int startIdx = m.start (0);
                m.end (0);
                rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                m = pattern.matcher (rowstring);
                while (m.find()) {
                    findComboForCol (m, nestsrow);
                    startIdx = m.start (0);
                    m.end (0);
                    rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                    m = pattern.matcher (rowstring);
                }
            }
        }
    }

    /**
     * Same overlapping pair scan as findHintsForRow, but it feeds the mid combo finders.
     */
    private void findMidHintsForRow (List nestsrow, boolean forRow) {

        String rowstring = TextUtils.join("", ListUtility.nestValues(nestsrow));
        Pattern pattern = Pattern.compile("(\\d)\\1");
        Matcher m = pattern.matcher (rowstring);
        int length = rowstring.length ();
        if (m.find ()) {
            if (forRow) {
                findMidComboForRow (m, nestsrow);
                int startIdx = m.start (0);
                m.end (0);
                rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx + 1), length);
                m = pattern.matcher (rowstring);
                while (m.find()) {
                    findMidComboForRow(m, nestsrow);
                    startIdx = m.start (0);
                    m.end (0);
                    rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx+1), length);
                    m = pattern.matcher (rowstring);
                }
            } else {
                findMidComboForCol (m, nestsrow);
                int startIdx = m.start (0);
                m.end (0);
                rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx+1), length);
                m = pattern.matcher (rowstring);
                while (m.find()) {
                    findMidComboForCol(m, nestsrow);
                    startIdx = m.start (0);
                    m.end (0);
                    rowstring = MyStringUtil.padLeft(rowstring.substring (startIdx+1), length);
                    m = pattern.matcher (rowstring);
                }
            }
        }
    }

    /**
     * For one equal pair in a row, collects swap hints from the nests two to the left and two to
     * the right. It then collects move hints from the corner nests.
     */
    private void findComboForRow (Matcher m, List nestsrow){
        // This pattern has one group, so groupCount() is 1 and only i = 0 runs. That is the whole
        // two-digit match.
        for (int i = 0; i < m.groupCount(); i++) {
            int startIdx = m.start (i);
            int endIdx = m.end (i);

            ArrayList<PlanetNestView> repeatSubList = new ArrayList(nestsrow.subList(startIdx, endIdx));
            if (repeatSubList.size() == 0) {
                continue;
            }
            int repeatedValue = repeatSubList.get(0).getIntValue();

            // The nest two left of the pair must hold the same value. Example: values 5,2,5,5 with
            // the pair at 2..3 check index 0 and find 5.
            int startSubRepeat = startIdx - 2;
            if (startSubRepeat >= 0) {
                ArrayList<PlanetNestView> repeatLeftList = new ArrayList(nestsrow.subList(startSubRepeat, startIdx));
                if (!ListUtility.nestPlanet(repeatLeftList).contains(null)) {
                    if (repeatLeftList.get(0).getIntValue() == repeatedValue) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (repeatLeftList);
                        _swapsHints.add(combolist);
                    }
                }
            }
            int nestslength = nestsrow.size ();
            // Mirrors the left check. The far nest, at endIdx + 1, must equal the pair's value.
            if (endIdx + 2 <= nestslength) {
                ArrayList<PlanetNestView> repeatRightList = new ArrayList(nestsrow.subList(endIdx, endIdx+2));
                int rlen = repeatRightList.size ();
                if (rlen > 0 && !ListUtility.nestPlanets(repeatRightList).contains(null)) {
                    if (repeatRightList.get(rlen - 1).getIntValue() == repeatedValue) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (repeatRightList);
                        _swapsHints.add(combolist);
                    }
                }
            }

            List<List<PlanetNestView>> cornerlists = findRowCorner(repeatSubList);

            for (List<PlanetNestView> cornerlist: cornerlists) {
                // Single nests are skipped. Two-nest corners are skipped when their rows are more
                // than 1 apart.
                if (cornerlist.size() < 2) {
                    continue;
                }
                if (cornerlist.size() == 2) {
                    List orows = ListUtility.valueKeys(cornerlist, "getRow");
                    if (Math.abs((Integer) orows.get(orows.size() - 1) - (Integer) orows.get(0)) > 1) {
                        continue;
                    }
                }
                boolean bsinglecolum = false;
                boolean bbottomcolum = false;

                int rtgsum = 0;
                int rtgdminus = 0;
                List<PlanetNestView> sublist0 = null;
                int ptgsum0 = 0;

                // More than two nests turns on both kinds of check. A two-nest corner gets one
                // kind, chosen by whether its first nest shares the pair's row.
                if (cornerlist.size() > 2) {

                    bsinglecolum = true;
                    bbottomcolum = true;
                } else {
                    PlanetNestView pnv = cornerlist.get(0);
                    PlanetNestView r0 = repeatSubList.get(0);
                    if (pnv.row == r0.row) {
                        bsinglecolum = true;
                    } else {
                        bbottomcolum = true;
                    }
                }
                if (bbottomcolum) {

                    // Example: first two corner values 7 and 2 give rtgsum 9, rtgdminus 5 and
                    // ptgsum0 7.
                    sublist0 = cornerlist.subList(0, 2);

                    rtgsum = ListUtility.sumValue(sublist0);
                    rtgdminus = sublist0.get(0).getIntValue() - sublist0.get(1).getIntValue();

                    List sublist = cornerlist.subList(0, 1);

                    ptgsum0 = ListUtility.sumValue(sublist);
                }

                List<PlanetNestView> sublist1 = null;
                List<PlanetNestView> sublist2 = null;
                int ptgdminus2 = 0;
                int ptgdminus = 0;
                if (bsinglecolum) {

                    // With three or more nests, both overlapping pairs (1..2 and 0..1) are tried
                    // as differences.
                    if (bbottomcolum) {
                        sublist1 = cornerlist.subList(1, 3);
                        sublist2 = cornerlist.subList(0, 2);
                    } else {
                        sublist1 = cornerlist.subList(0, 2);
                    }
                    // A difference is only taken when neither nest's value is the blank " ".
                    if (sublist1 != null && sublist1.size() > 1 && !ListUtility.nestValues(sublist1).contains(" ")) {
                        ptgdminus = sublist1.get(0).getIntValue() - sublist1.get(1).getIntValue();
                    }

                    if (sublist2 != null && sublist2.size() > 1 && !ListUtility.nestValues(sublist2).contains(" ")) {
                        ptgdminus2 = sublist2.get(0).getIntValue() - sublist2.get(1).getIntValue();
                    }
                }
                // The checks run in this order and the first match wins: sum goes to plus hints;
                // the three differences go to minus hints; the single value goes to a column scan.
                if (rtgsum == repeatedValue) {

                    List targetkeys = ListUtility.valueKeys(sublist0, "getTagsValue");

                    boolean beerFound;
                    // Targets tagged "4" or holding a Beer special are never offered as hints.
                    if (targetkeys.contains("4")) {
                        beerFound = true;
                    } else {
                        beerFound = false;
                    }

                    if (toSpecialForHint(sublist0)) {
                        beerFound = true;
                    }

                    if (!beerFound) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (sublist0);
                        _movesPlusHints.add(combolist);
                    }
                } else if (rtgdminus == repeatedValue) {

                    boolean beerFound;
                    List targetkeys = ListUtility.valueKeys(sublist0, "getTagsValue");
                    if (targetkeys.contains("4")) {
                        beerFound = true;
                    } else {
                        beerFound = false;
                    }
                    if (toSpecialForHint(sublist0)) {
                        beerFound = true;
                    }

                    if (!beerFound) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (sublist0);
                        _movesMinusHints.add(combolist);
                    }
                } else if (ptgdminus == repeatedValue) {

                    boolean beerFound;
                    List targetkeys = ListUtility.valueKeys(sublist1, "getTagsValue");
                    if (targetkeys.contains("4")) {
                        beerFound = true;
                    } else {
                        beerFound = false;
                    }
                    if (toSpecialForHint(sublist1)) {
                        beerFound = true;
                    }

                    if (!beerFound) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (sublist1);
                        _movesMinusHints.add(combolist);
                    }
                } else if (ptgdminus2 == repeatedValue) {

                    boolean beerFound;
                    List targetkeys = ListUtility.valueKeys(sublist2, "getTagsValue");
                    if (targetkeys.contains("4")) {
                        beerFound = true;
                    } else {
                        beerFound = false;
                    }
                    if (toSpecialForHint(sublist2)) {
                        beerFound = true;
                    }

                    if (!beerFound) {
                        ArrayList<PlanetNestView> combolist = new ArrayList();
                        combolist.addAll (repeatSubList);
                        combolist.addAll (sublist2);
                        _movesMinusHints.add(combolist);
                    }
                } else if (ptgsum0 == repeatedValue) {

                    // Scans consecutive nests below pnvp in its column. List order comes from
                    // allSubNests.
                    PlanetNestView pnvp = (PlanetNestView) sublist0.get(0);
                    // nests below pnvp in the same column
                    Predicate<PlanetNestView> filterColumn = new Predicate<PlanetNestView>() {
                        @Override
                        public boolean apply(PlanetNestView arg0) {
                            return arg0.col == pnvp.getCol() && arg0.row > pnvp.row;
                        }
                    };
                    List containerSubList = Utils.filter (allSubNests(viewContainer), filterColumn);

                    int j = 0;
                        while (j < containerSubList.size() - 1) {
                        // j is advanced here, before any continue, so a skipped pair still moves
                        // the scan forward.
                        PlanetNestView point1 = (PlanetNestView) containerSubList.get(j++);
                        PlanetNestView point2 = (PlanetNestView) containerSubList.get(j);

                        if (point1.getIntValue() == 0 || point2.getIntValue() == 0) {
                            continue;
                        } else {
                            int idiffs = point1.getIntValue() - point2.getIntValue();
                            int isums = point1.getIntValue() + point2.getIntValue();
                            // Pairs are kept when the first is larger (minus hint) or the sum is
                            // under 10 (plus hint). Examples: 7,3 becomes a minus hint; 2,5
                            // becomes a plus hint; 4,8 is skipped.
                            if (!(idiffs > 0 || isums < 10)) {
                                continue;
                            }
                            ArrayList<PlanetNestView> bandlists = new ArrayList();
                            if (idiffs > 0) {
                                bandlists.add(point1);
                                bandlists.add(point2);
                                _movesMinusHints.add(bandlists);
                            } else {
                                bandlists.add(point1);
                                bandlists.add(point2);
                                _movesPlusHints.add(bandlists);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True as soon as any nest's specialType(true) is "Beer". An empty list gives false.
     */
    private boolean toSpecialForHint (List<PlanetNestView> array) {
        Iterator<PlanetNestView> iterator = array.iterator();
        while (iterator.hasNext()) {
            PlanetNestView pnv = iterator.next();
            if (pnv.specialType(true).equals ("Beer")) {
                return true;
            }
        }
        return false;
    }

}
