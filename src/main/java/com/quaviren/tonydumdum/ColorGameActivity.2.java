package com.quaviren.tonydumdum;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.managers.AdMobManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.MatrixState;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utils.Utils;
import com.zys.brokenview.BrokenView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ColorGameActivity extends BaseActivity implements  View.OnClickListener {

    private int totalUsedMoves;

    public boolean closingStarted = false;
    private boolean refreshStarted = false;

    private ArrayList<String[]> displayArray;
    private ArrayList<String[]> typesArray;

    private Map<String, Object> _levelDictionary;
    private HashMap _displayedTipCounter;
    private HashMap<String, Integer> _consecutiveTipCounter;

    private int _totalScore;

    private int _shapeShifterNext;

    private boolean _initializing;
    private int _moveScore;
    private int _addedMove;
    private HashMap _chipsMoved, processCols;
    private int _swipeFromColumn;

    private ArrayList _startRandoms, _leftRandoms = new ArrayList<>();

    private int moves;
    private ArrayList initialMoves, playMoves;
    private HashMap<String, Integer> matrixProperties;

    public boolean _gameCompleted;

    private boolean enableHint;
    public boolean viewEnabled;
    private boolean _touchbeganStarted;
    private boolean _finishingStarted;

    private boolean mlevelInfoDisplayed;
    private int _chipCount;
    private String _previousName = "";

    Handler handler;

    private TextView lblHint;
    private ImageButton btnHint;
    private View viewHint;

    private TextView lblScores;
    private CountAnimationTextView lblScore;
    private Button btnMenu;

    private ViewGroup storyView;

    private FrameLayout viewMeter, viewContainer, viewGrid, viewGridOuter, topView;
    private FrameLayout mainView;

    private FrameLayout viewPower1, viewPower2, viewPower3;
    private View viewPowers;

    private FrameLayout starryContainer;
    private ImageView starryView;

    private TextView _lblMoves, _lblSwaps;

    List<List<PlanetNestView>> _swapsHints = new ArrayList<>();
    List<List<PlanetNestView>> _movesHints = new ArrayList<>();
    List<List<PlanetNestView>> _movesPlusHints = new ArrayList<>();
    List<List<PlanetNestView>> _movesMinusHints = new ArrayList<>();

    private MatrixState currentState;
    private int tileHeight, tileWidth;
    private BrokenView mBrokenView;
    private int undoCounter = 0;
    private boolean cancelledPressed = false;
    private Stack<MatrixState> matrixStates = new Stack<>();
    private boolean movingToGO = false;
    AnimatorSet mglowAnimatorSet = new AnimatorSet();
    private boolean _isNumberSwapping = false;
    private boolean _stillAnimating = false;
    private int _chipdrop = 0;
    private int _dropCount = 3;
    private int swipeFromColumn = -1;
    private int swipeFromRow = -1;
    private PointF _prevlocation = null;
    private int _moveDropped = 0;

    // Saves the current board, or the last stored state while a swap is still running
    void saveBeforeLeaving() {
        MatrixState state;
        // A live snapshot is taken only when no swap or animation is running and input is enabled.
        // Otherwise the board may be mid-move, so the last stored state is used instead.
        if (!this._isNumberSwapping && !this._stillAnimating && this.viewEnabled) {
            state = new MatrixState(String.valueOf(this._totalScore), "0", allSubNests(this.viewContainer));
            state.setChipCount(this._chipCount);
            state.setUndoCount(this.undoCounter);
        } else {
            // This consumes the top stored state instead of copying it. It throws on an empty
            // stack, so callers must check matrixStates first, as onPause does.
            state = this.matrixStates.pop();
            state.setUndoCount(this.undoCounter);
        }

        if (state != null)
            MyApplication.getInstance().SaveGame(state);
    }

    @Override
    public void onPause() {
        this.stopHintTimer();
        // A game is saved only if some state was ever stored and the activity is not already
        // closing or finishing.
        if(!this.matrixStates.isEmpty() && !this.closingStarted && !this._finishingStarted) {
            this.saveBeforeLeaving();
        }

        // Music keeps running while movingToGO is set.
        if (!this.movingToGO)
            MusicManager.pause();

        super.onPause();

    }

    public void viewDidAppear() {
        // On the first call, input is disabled and the board is built on the next main-thread
        // message. Powers are shown one second later. Later calls only re-enable input and show
        // the meter.
        if (!this.mlevelInfoDisplayed) {
            this.disableView();
            this.mlevelInfoDisplayed = true;
            this.mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildNumberMatrix();
                }
            },0);

            this.mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayPowers();
                }
            }, 1000);


        } else {
            this.enableView();
            this.viewMeter.setVisibility(View.VISIBLE);
        }
    }

    public void enableHintTimer(boolean enable) {
        if (enable) {
            this.enableHint = true;
            this.resetHintTimer();
        }
        else {
            this.stopHintTimer();
            this.enableHint = false;
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is refreshed while a popup window is showing.
        if (this._windowPopped)
            return;

        this.resetHintTimer();

        showAllPlanet();

        AdMobManager.getInstance().loadRewardedAD(this,null);
    }

    private void showAllPlanet() {

        ArrayList<PlanetNestView> nests = allSubNests(viewContainer);
        for (PlanetNestView nest : nests) {
            if (nest.getPlanet() != null)
                nest.getPlanet().setVisibility(View.VISIBLE);
        }
    }

    /**
     * This nulls most collections, so any game method called afterwards throws. It must only run
     * during teardown.
     */
    private void cleanup() {

        this._levelDictionary.clear();
        this._levelDictionary = null;

        this._consecutiveTipCounter.clear();
        this._consecutiveTipCounter = null;

        this._displayedTipCounter.clear();
        this._displayedTipCounter = null;

        this.displayArray.clear();
        this.displayArray = null;

        this.typesArray.clear();
        this.typesArray = null;

        this._enabledNests.clear();
        this._enabledNests = null;

        this._nonBlurredNests.clear();
        this._nonBlurredNests = null;

        this._chipsMoved.clear();
        this._chipsMoved = null;

        this.processCols.clear();
        this.processCols = null;

        this._leftRandoms.clear();
        this._leftRandoms = null;

        this.playMoves.clear();
        this.playMoves = null;

        this.matrixProperties.clear();
        this.matrixProperties = null;

        this._swapsHints.clear();
        this._movesHints.clear();
        this._movesPlusHints.clear();
        this._movesMinusHints.clear();

        this.matrixStates.clear();
        this.matrixStates = null;


    }

    @Override
    public void onDestroy() {
        // Pending handler messages are dropped before the fields they might use are cleared.
        if (this.handler != null)
            this.handler.removeCallbacksAndMessages(null);

        stopAds();
        this.cleanup();

        destroyPlanets();
        CleanupHelper.unbindDrawables(this.mainView.getRootView());
        System.gc();

        super.onDestroy();
    }

    private void destroyPlanets() {
        ArrayList<PlanetNestView> planets = new ArrayList<PlanetNestView>();
        int count = viewContainer.getChildCount();
        // Only direct children of viewContainer are visited. Each nest's planet is detached before
        // its views are removed.
        for (int i=0; i< count; i++) {
            View view = viewContainer.getChildAt(i);
            if (view instanceof PlanetNestView) {
                PlanetNestView nestView = (PlanetNestView) view;
                nestView.clearAnimation();
                Planet planet = nestView.getPlanet();
                if (planet != null) {
                    planet.clearAnimation();
                    planet.removeFromSuperView();
                }
                nestView.removeAllViews();
            }
        }
    }
    public void ExitToMain() {
        // The closingStarted guard makes exit run once, even if it is triggered from both the back
        // key and the dialog.
        if (closingStarted)
            return;

        this.closingStarted = true;
        DBHelper.exhaustLife();

        MyApplication.getInstance().startNextLifeTimer();

        // The receiver is nulled after unregistering so it is never unregistered twice.
        if (this.mMessageReceiver != null) {
            MyApplication.getInstance().unRegisterBraodcast(this.mMessageReceiver);
            this.mMessageReceiver = null;
        }

        stopAds();
        MyApplication.getInstance().addADS2Session();

        MusicManager.stop();
        BaseUtility.startNextActivity(this, ActivityConstants.EPISODECONTROLLER, true);

    }

    public void doStartOver(View sender) {
        // refreshStarted blocks a second restart dialog while one is open. Cancel clears it and
        // re-enables input.
        if (!this.viewEnabled || this._windowPopped || this.refreshStarted || this.closingStarted)
            return;

        this.refreshStarted = true;
        this.disableView();
        DialogHelper.displayConfirmationWithTitle(this.getString( R.string.are_you_sure), this.getString( R.string.restart_game), this, this.getString(R.string.cancel), this.getString(R.string.ok), new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                StartOver();
            }

            @Override
            public void onCancel() {
                refreshStarted = false;
                enableView();
            }
        });

    }
    //reset the game state to its initial values
    private void startOverInit() {
        this.matrixStates.clear();
        this.matrixStates = new Stack<>();

        this._totalScore = 0;
        this._consecutiveTipCounter = new HashMap<String, Integer>();
        this._displayedTipCounter = new HashMap();
        this._shapeShifterNext = 0;
        this.totalUsedMoves = 0;
        this.oddAligment = 0;
        // _dropCount goes back to 3, the same as its field initializer.
        this._dropCount = 3;
        this._chipdrop = 0;
        this._previousName = "";
        this._moveScore = 0;
        this._addedMove = 0;
        this.undoCounter = 0;
        this._enabledNests = new HashMap();
        this._nonBlurredNests = new HashMap();
        this._chipsMoved = new HashMap();
        this.processCols = new HashMap();
        this._startRandoms = null;
        this._leftRandoms = new ArrayList();
        this.moves = 0;
        this.initialMoves = new ArrayList();
        this.playMoves = new ArrayList();
        this.matrixProperties = new HashMap();

        this._swipeFromColumn = -1;

        this._initializing = true;
        this._chipCount =0;



    }

    public void StartOver() {
        currentState = null;
        this.lblScore.cancelAnimation();

        this.startOverInit();

        this.undoCounter = 0;

        // Old planets are detached from their nests before the board is refilled from the preset.
        ArrayList<PlanetNestView> nests = allSubNests(viewContainer);
        for (PlanetNestView nest : nests) {
            if (nest.getPlanet() != null) {
                nest.clearAnimation();
                Planet planet = nest.getPlanet();
                planet.removeFromSuperView();
                planet.clearAnimation();
            }
        }
        this.deleteFaltuLayers();
        this.refreshStarted = false;
        this._initializing = true;
        // The saved game is cleared before refilling, and the score is then reset to 0 along with
        // its label.
        MyApplication.getInstance().ClearGame();

        this.fillFromPreset();
        _totalScore =0;
        this.lblScore.countAnimation(0, 0);
        this.findEmptyNests();

        this.displayPowers();

    }

    public void ExitGame() {
        DialogHelper.displayConfirmationWithTitle(this.getString(R.string.exit_game),
                this.getString(R.string.are_you_sure) , this, this.getString(R.string.cancel), this.getString(R.string.ok), new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                cancelledPressed = true;
                ExitToMain();
            }

            @Override
            public void onCancel() { }
        });
    }

    @Override
    public void onBackPressed() {
        if (this.closingStarted)
            return;

        // Only the top back-stack fragment is handled. A MessageFragment is continued. Any other
        // fragment is flagged as cancelled and closed, and it must be a BaseFragment for the cast
        // to succeed.
        int cnt = getSupportFragmentManager().getBackStackEntryCount();
        if (cnt > 0) {
            String tag           = getSupportFragmentManager().getBackStackEntryAt(cnt-1).getName();
            Fragment fragment    = getSupportFragmentManager().findFragmentByTag(tag);

            if (fragment instanceof MessageFragment)
                ((MessageFragment) fragment).doContinue(null);
            else {
                if (fragment instanceof MessageFragment)
                    ((MessageFragment)fragment).cancelledPressed = true;

                if (fragment instanceof DemoFragment)
                    ((DemoFragment)fragment).cancelledPressed = true;

                ((BaseFragment)fragment).doClose(null);
            }
        } else {
            // With no fragment open, the back key asks before leaving the game.
            this.ExitGame();
        }
    }

    public void linkViews() {
        this.topView = (FrameLayout)this.findViewById(R.id.topView);
        this.mainView = (FrameLayout)this.findViewById(R.id.mainView);
        this.viewContainer = (FrameLayout)this.findViewById(R.id.viewContainer);
        this.viewGrid = (FrameLayout)this.findViewById(R.id.viewGrid);
        this.viewGridOuter = (FrameLayout)this.findViewById(R.id.viewGridOuter);
        this.viewMeter = (FrameLayout)this.findViewById(R.id.viewMeter);

        this.viewPower1 = (FrameLayout)this.findViewById(R.id.power1);
        this.viewPower2 = (FrameLayout)this.findViewById(R.id.power2);
        this.viewPower3 = (FrameLayout)this.findViewById(R.id.power3);
        this.viewPowers = this.findViewById(R.id.viewPowers);

        this.starryView = (ImageView)this.findViewById(R.id.starryView);
        this.starryContainer = (FrameLayout)this.findViewById(R.id.starryContainer);
        this.backgroundImage = (ImageView)this.findViewById(R.id.backgroundImage);

        this.viewHint = (FrameLayout)this.findViewById(R.id.viewHint);
        this.lblHint = (TextView)this.findViewById(R.id.lblHint);
        this.btnHint = (ImageButton)this.findViewById(R.id.btnHint);

        this.viewUndo = (FrameLayout)this.findViewById(R.id.viewUndo);
        this.lblUndo = (TextView)this.findViewById(R.id.lblUndo);
        this.btnUndo = (ImageButton)this.findViewById(R.id.btnUndo);

        this.viewUndo.setVisibility(View.INVISIBLE);
        this.viewHint.setVisibility(View.INVISIBLE);

        this.lblScores = (TextView)this.findViewById(R.id.lblScores);
        this.lblScore = (CountAnimationTextView)this.findViewById(R.id.lblScore);
        this.storyView = (ViewGroup)this.findViewById(R.id.storyView);

        this.btnMenu =  (Button)this.findViewById(R.id.btnMenu);

        this._lblMoves = (TextView)this.findViewById(R.id.txtMoves);
        this._lblSwaps = (TextView)this.findViewById(R.id.txtSwaps);

        this.setSwiperTouches();
        this.mBrokenView = BrokenView.add2Window(this);
    }

    private PlanetNestView getButterlyBlock() {
        Predicate beerFilter = new Predicate() {
            @Override
            public boolean apply(Object o) {
                if (o instanceof PlanetNestView && (((PlanetNestView)o).specialType(true).equals("Beer")))
                    return true;

                return false;
            }
        };


        // This returns the first nest whose specialType(true) is "Beer", or null if there is none.
        List views = Utils.filter(allSubViews(viewContainer), beerFilter);
        PlanetNestView beer = null;
        if (!views.isEmpty()) {
            beer = (PlanetNestView) views.get(0);
        }
        return beer;

    }

    public void changeAnimal() {
        PlanetNestView nest;
        nest = getButterlyBlock();
        // changeAnimal does nothing when no such nest exists.
        if (nest != null)
            nest.getPlanet().setAnimal();
    }

    void adjustViewMeterSize(double ratio) {
        // Exceptions from the ratio lookups are ignored so the meter is still made visible.
        try {
            MyApplication.getInstance().HEIGHT_RATIO();
            MyApplication.getInstance().WIDTH_RATIO();
        }
        catch(Exception err) {

        }
        this.viewMeter.setVisibility(View.VISIBLE);
    }


    private View viewUndo;
    private ImageView backgroundImage;
    private TextView lblUndo;
    private ImageButton btnUndo;

    private HashMap _enabledNests, _nonBlurredNests;

    private int blockHeight, blockWidth, oddAligment;

    public void setSwiperTouches() {

        viewContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for ACTION_DOWN is what keeps the MOVE, UP and CANCEL events of
                // the gesture coming to this listener. Other actions return false and are left
                // unhandled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchesBegan(v, event);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchesMoved(v, event);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchesEnded(v, event);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchesCancelled(v, event);

                } else {
                    return false;
                }
                return true;
            }
        });
    }

    public void touchesBegan(View button, MotionEvent event) {
        // Input is blocked here only when a swap and an animation are both in progress.
        if (_isNumberSwapping && _stillAnimating)
            return;

        if (_gameCompleted)
            return;

        if (this._windowPopped)
            return;

        if (!this.viewEnabled)
            return;

        // A new touch stops any running glow animation.
        if(mglowAnimatorSet!= null && mglowAnimatorSet.isRunning())
            mglowAnimatorSet.cancel();

        float x = event.getX();
        float y = event.getY();
        PointF pt = new PointF(x,y) ;

        Point indexes = new Point(-1,-1);
        if (convertPoint(pt, indexes)) {
            PlanetNestView nest = getPlanet(indexes.y, indexes.x);
            Planet planet = nest.getPlanet();
            // A swipe can start only from a type "1" planet that canMove allows. Otherwise
            // swipeFromColumn stays -1 and the following MOVE events are ignored.
            if (planet != null && (planet.myType.equals("1")) && canMove(nest)) {
                swipeFromColumn = indexes.x;swipeFromRow = indexes.y;
                _prevlocation = pt;
            }
        }

    }
    private float MIN_DISTANCE = 40.0F;
    private void touchesMoved(View view, MotionEvent event) {

        if (_gameCompleted) {
            swipeFromColumn = -1;
            return;
        }

        if (this._windowPopped) {
            swipeFromColumn = -1;
            return;
        }

        if (!this.viewEnabled) {
            swipeFromColumn = -1;
            return;
        }

        // if the beginning of a swipe was invalid, ignore it.
        if (swipeFromColumn != -1) {
            if(mglowAnimatorSet!= null && mglowAnimatorSet.isRunning())
                mglowAnimatorSet.cancel();

            _touchbeganStarted = true;

            float x = event.getX(),
                    y = event.getY();

            PointF pt = new PointF(x,y) ;

            float mm_dx = _prevlocation.x - x;
            float mm_dy = _prevlocation.y - y;
            int dir = 0; //neither left nor right

            // The swipe fires only once the finger has moved more than MIN_DISTANCE pixels on
            // either axis from the touch-down point.
            boolean canMove = (Math.abs(mm_dx) > MIN_DISTANCE) | (Math.abs(mm_dy) > MIN_DISTANCE);
            if (canMove) {
                // determine if it was a horizontal or vertical swipe
                boolean hv = Math.abs(mm_dx) > Math.abs(mm_dy); //horizontal
                // mm_dx and mm_dy are the previous point minus the current one, so a positive
                // value means the finger moved left or up. For example, going from x=100 to x=50
                // gives dx=50, which is over 40 and horizontal, so the direction is 2 (left). When
                // |dx| equals |dy|, the swipe counts as vertical.
                dir = (hv ? (mm_dx > 0 ? 2 : 1) : (mm_dy > 0 ? 4 : 8));
                if (dir != 0) {
                    Planet planet = getPlanet(swipeFromRow, swipeFromColumn).getPlanet();
                    this._moveDropped =1;
                    cancelInvalidAnim();

                    this.applyNumberSwipe(planet, dir);

                    // only need one successful swipe
                    swipeFromColumn = -1;
                    this._prevlocation = new PointF(-1,-1);

                } else
                    //...no valid swipe direction
                {
                    swipeFromColumn = -1;

                    _touchbeganStarted = false;
                    this._prevlocation = new PointF(-1,-1);

                }
            }


        }
    }
    private void touchesMoved2(View view, MotionEvent event) {

        if (_gameCompleted) {
            swipeFromColumn = -1;
            return;
        }

        if (this._windowPopped) {
            swipeFromColumn = -1;
            return;
        }

        if (!this.viewEnabled) {
            swipeFromColumn = -1;
            return;
        }

        // if the beginning of a swipe was invalid, ignore it.
        if (swipeFromColumn != -1) {
            _touchbeganStarted = true;

            float x = event.getX(),
                    y = event.getY();

            PointF pt = new PointF(x,y) ;

            Point indexes = new Point(-1,-1);
            if (convertPoint(pt, indexes)) {
                int dir = 0; //neither left nor right
                // Here the direction comes from the grid cell under the finger rather than a pixel
                // distance. A column change takes precedence over a row change.
                if (indexes.x < swipeFromColumn)
                    dir = 2;
                else if (indexes.x > swipeFromColumn)
                    dir = 1;
                else if (indexes.y < swipeFromRow)
                    dir = 4;
                else if (indexes.y > swipeFromRow)
                    dir = 8;

                if (dir != 0) {
                    Planet planet = getPlanet(swipeFromRow, swipeFromColumn).getPlanet();
                    this._moveDropped =1;
                    cancelInvalidAnim();

                    this.applyNumberSwipe(planet, dir);

                    // only need one successful swipe
                    swipeFromColumn = -1;


                } else
                    //...no valid swipe direction
                {
                    _touchbeganStarted = false;
                }
            }
        }
    }

    private void touchesEnded(View view, MotionEvent event) {
        // Both origin indices are reset so a stale origin cannot trigger a swipe on the next
        // gesture.
        swipeFromColumn = swipeFromRow = -1;
    }

    private void touchesCancelled(View view, MotionEvent event) {
        this.touchesEnded(view, event);
    }


    private boolean convertPoint(PointF from, Point toIndex) {
        // tileWidth*blockWidth is the grid's pixel width. For example, with blockWidth 80, x=250
        // gives column 3. Points outside the grid yield (-1,-1) and false. x is the column and y
        // is the row, so callers pass (indexes.y, indexes.x) to getPlanet.
        if ((from.x >= 0) && (from.x < this.tileWidth*this.blockWidth) && (from.y >= 0) && (from.y < this.tileHeight*this.blockHeight)) {
            toIndex.x = (int)from.x / this.blockWidth;
            toIndex.y = (int)from.y / this.blockHeight;
            return true;
        } else {
            toIndex.x = -1;
            toIndex.y = -1;
            return false;
        }
    }

    private void applyNumberSwipe(View planet, int direction) {

        PlanetNestView planetNest = (PlanetNestView)planet.getParent();
        PlanetNestView nest = (PlanetNestView)planet.getParent();
        int row=nest.row;
        int col=nest.col;

        // Direction codes are 1 right, 2 left, 4 up and 8 down. Values 1 to 3 are treated as
        // horizontal and values above 3 as vertical further on. Any other code aborts.
        switch (direction) {
            case 1: //right
                col += 1;
                break;

            case 2: //left
                col -= 1;
                break;

            case 4: //up
                row -= 1;
                break;

            case 8: //down
                row += 1;
                break;


            default:
                return;
        }

        // A target off the board comes back null, so the swipe is dropped. Every rejection clears
        // _touchbeganStarted.
        PlanetNestView toView = getPlanet(row, col);
        if (toView == null) {
            this._touchbeganStarted = false;
            return;
        }

        if (toView.getPlanet() == null) {
            this._touchbeganStarted = false;
            return;
        }
        // Swaps into an empty nest or a "Frozen" nest are refused.
        if (toView.specialType(true).equals("Frozen")) {
            this._touchbeganStarted = false;
            return;
        }
        this.swapNumberTile(planetNest,toView ,direction);
    }

    public void swapNumberTile(PlanetNestView fromView, PlanetNestView toView, int direction) {
        if (fromView == null) {
            this._touchbeganStarted = false;
            return;
        }
        Planet from = fromView.getPlanet();
        Planet to = toView.getPlanet();

        // Type "0" is an empty tile, and neither side of a swap may be empty.
        if (from.myType.equals("0") || to.myType.equals("0")) { //empty
            this._touchbeganStarted = false;
            return;
        }

        int row = fromView.row;
        int col = fromView.col;

        // Pairs that onlyHorizontal accepts may not be swapped vertically.
        if (onlyHorizontal(from, to) && (direction > 3 )) {
            this._touchbeganStarted = false;
            return;
        }

        // a type "3" cell between the two tiles blocks the swap
        if (direction <= 3) {
            if (direction == 1) { //right
                // A type "3" entry marks a barrier on the right or lower edge of its cell, so both
                // directions across one edge test the same entry. Moving right from col 2 to col 3
                // tests t[2], and moving left from col 3 to col 2 also tests t[2].
                String[] t = this.typesArray.get(row);
                if ((t[col]).equals("3")) {
                    this._touchbeganStarted = false;
                    return;
                }
            } else //left
            {
                String[] t = this.typesArray.get(row);
                if ((t[col-1]).equals("3")) {
                    this._touchbeganStarted = false;
                    return;
                }
            }
        } else {
            if (direction == 8) //down
            {
                String[] t = this.typesArray.get(row);
                if ((t[col]).equals("3")) {
                    this._touchbeganStarted = false;
                    return;
                }
            } else //up
            {
                // Up checks the row above, and down checks the current row. Moving row 4 to row 3
                // and moving row 3 to row 4 both test row 3.
                String[] t = this.typesArray.get(row-1);
                if ((t[col]).equals("3")) {
                    this._touchbeganStarted = false;
                    return;
                }
            }
        }

        if (from == null) {
            this._touchbeganStarted = false;
            return;
        }
        if (!(from.getParent() instanceof PlanetNestView)) {
            this._touchbeganStarted = false;
            return;
        }
        if (to == null) {
            this._touchbeganStarted = false;
            return;
        }

        if (!(to.getParent() instanceof PlanetNestView)) {
            this._touchbeganStarted = false;
            return;
        }

        // Any exception from the swap animation is printed and swallowed, so a failed swap does
        // not bring down the touch handler.
        try {
            animateNumberSwap(from, to, direction);
        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }

}
