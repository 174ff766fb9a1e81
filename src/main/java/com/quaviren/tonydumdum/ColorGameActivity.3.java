package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quaviren.MyApplication;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class ColorGameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counts of attempts made with no swaps or moves left, used to decide when the out-of stock
     * prompt is shown again.
     */
    private int _moved0Times = 0,_swapped0Times = 0;
    private android.widget.FrameLayout viewContainer;
    private android.widget.FrameLayout mainView;
    private android.widget.FrameLayout topView;
    /**
     * Both counters are unboxed in the < 1 comparisons of animateNumberSwap, so they must be set
     * before the first swap; a null would throw there.
     */
    private Integer _swapCount;
    private Integer _targetMove;
    private boolean _stillAnimating = false;

    private boolean _promptedMove, _promptedSwap;
    private boolean _revealInProcess;
    private int _moveDropped = 0;
    private boolean _noRedistribute;
    private HashMap _chipsMoved;


    public interface CompletionHandler {
        /**
         * Callback taking any number of results.
         */
        void execute(Object ... args);
    }

    public void animateNumberSwap(Planet btn1, Planet btn2, int direction) {
        PlanetNestView firstView = (PlanetNestView)btn1.superview();
        PlanetNestView secondView = (PlanetNestView)btn2.superview();
        long startTime = System.currentTimeMillis();
        // Directions below 4 are swaps and spend _swapCount; 4 and above are moves and spend
        // _targetMove. With no swaps left, the first attempt prompts and returns. Later attempts
        // fall through and are played. When the count reaches 6, 11, 16 and so on, the flag is
        // cleared so the following attempt prompts again.
        if(direction < 4 && _swapCount < 1) {
            _swapped0Times++;
            if(!_promptedSwap) {
                confirmEnableSwaps();
                return;
            }
            else if((_swapped0Times % 5) == 1) {
                _promptedSwap = false;
            }
        }

        // Moves are prompted only once: nothing shown here clears _promptedMove, so after the
        // first prompt every move attempt with none left falls through.
        if(direction > 3 && _targetMove < 1) {
            if(!_promptedMove) {
                _moved0Times++;
                confirmEnableMoves();
                return;
            }
        }

        final HashMap dict = new HashMap();
        dict.put("btn1", btn1);
        dict.put("btn2", btn2);
        dict.put("firstView", firstView);
        dict.put("secondView", secondView);
        dict.put("direction", direction);


        int mtype = checkMovement(btn1, btn2, direction);

        // Key and Tony chips always count as a slide move
        if(mtype < 0 && (btn1.specialType(true).equals("Key") || btn2.specialType(true).equals("Key")))
                mtype = 1;

        if(mtype < 0 && (btn1.specialType(true).equals("Tony") || btn2.specialType(true).equals("Tony")))
                mtype = 1;

        // Runs after the Key and Tony overrides, so a move that inValidMove rejects is still -1
        // even with those chips.
        if(inValidMove(btn1, btn2, direction)) {
            mtype = -1;
        }

        // Set before branching so every outcome below, including the invalid one, starts with the
        // animating flag raised.
        _stillAnimating = true;
        nextUserTurn(false);

        int specialMove = isSpecialMove(btn1, btn2, direction);
        if(specialMove > 0) {
            boolean specialInvalid = false;
            // A special swap with no swaps left is played as a plain swap (mtype 0), while a
            // special move with no moves left becomes -2.
            if(direction < 4) {
                if (_swapCount < 1) {
                    mtype = 0;
                    specialInvalid = true;
                }
            }

            if(direction > 3) {
                if (_targetMove < 1) {
                    specialInvalid = true;
                    mtype = -2;
                }
            }

            // Codes 1 and 2 start the bounce animation here without returning, so the mtype branch
            // below still runs as well.
            if (!specialInvalid && specialMove < 3) {
                makingMoveForTreasure(dict, specialMove);
            }

        }

        // Applies only with Tony as btn1 and Broadway as btn2, and runs after the validity check,
        // so it forces a swap even on a move marked invalid.
        if (btn2.specialType(true).equals("Broadway") && btn1.specialType(true).equals("Tony")) {
            mtype = 0;
        }

        if (btn2.specialType(true).equals("Jail") || btn1.specialType(true).equals("Jail")){
            // A Jail and a Key in either order force a swap, also overriding an invalid result.
            if ((btn2.specialType(true).equals("Jail") ? btn1.specialType(true).equals("Key") : btn2.specialType(true).equals("Key"))){
                mtype = 0;
            }
        }

        // A forced swap in a move direction with no moves left becomes -2, which plays the
        // bounce-back animation with specialMove 1 instead of swapping.
        if(mtype == 0) {
            if(direction > 3) {
                if(_targetMove < 1) {
                    mtype = -2;
                }
            }
        }

        if(mtype > 0) {
            _revealInProcess = true;
            // _chipsMoved must already hold a map here; both nests are recorded for the slide and
            // swap outcomes only.
            _chipsMoved.put("users", new ArrayList<>(Arrays.asList(firstView, secondView)));
            slideMeOver(dict);
        }
        else if(mtype == 0) {
            _chipsMoved.put("users", new ArrayList<>(Arrays.asList(firstView, secondView)));
            prepareSwap(btn1, btn2, mtype, direction, false);
        }
        else if(mtype == -2){
            _moveDropped = 0;
            makingMoveForTreasure(dict, 1);
        }
        else {
            _moveDropped = 0;
            nextUserTurn(true);
        }
    }

    public View getViewContainer(){
        return viewContainer;
    }

    public View getMainView(){
        return mainView;
    }

    public View getTopView(){
        return topView;
    }

    private void makingMoveForTreasure(final HashMap data, int specialMove) {
        final Planet btn1 = (Planet)data.get("btn1");
        final Planet btn2 = (Planet)data.get("btn2");
        final int direction = (int)data.get("direction");
        PlanetNestView view2 = btn1.superview();

        String icoName = "";

        View dummyLayer;
        // A chip with no name is drawn as an image chosen from getButCode().
        if(btn1.getName().length() > 0) {
            dummyLayer = CommonUtility.createTextView(this, btn1, btn1.getName());
        }
        else {
            icoName = CommonUtility.getAnimalImage(getButCode());
            dummyLayer = CommonUtility.createImageView(this, btn1, icoName);
        }

        int[] loc = CommonUtility.relativeLocation(view2, viewContainer);
        FrameLayout.LayoutParams params_cur = (FrameLayout.LayoutParams) btn1.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(params_cur.width, params_cur.height,0);
        params.topMargin = loc[1];
        params.leftMargin = loc[0];
        // Unspecified gravity lets the margins alone place the copy over btn1's nest in
        // viewContainer coordinates.
        params.gravity = -1;
        dummyLayer.setLayoutParams(params);

        viewContainer.addView(dummyLayer);
        // The real chip is hidden so only the copy is seen moving; makeSpecialMove restores its
        // alpha at the end.
        btn1.setAlpha(0);

        final ImageView whiteCircle;
        HashMap dict2 = new HashMap();
        dict2.put("btn1",btn1);
        dict2.put("btn2", btn2);
        dict2.put("firstView", data.get("firstView"));
        dict2.put("secondView", data.get("secondView"));
        dict2.put("specialMove", specialMove);
        dict2.put("direction", direction);

        whiteCircle = CommonUtility.createImageView(this, btn1 ,"backglow");
        whiteCircle.setLayoutParams(params);
        viewContainer.addView(whiteCircle,params);
        // The glow is added after the copy, so the copy is brought back in front of it.
        dummyLayer.bringToFront();

        makeSpecialMove(dict2, whiteCircle, dummyLayer);
    }

    private void makeSpecialMove(HashMap data, final ImageView whiteLayer, final View imageview) {
        final Planet btn1 = (Planet)data.get("btn1");
        final Planet btn2 = (Planet)data.get("btn2");
        PlanetNestView view1 = (PlanetNestView) data.get("firstView");
        PlanetNestView view2 = (PlanetNestView) data.get("secondView");
        final int direction = (int)data.get("direction");
        //Animate
        int[] loc1 = CommonUtility.relativeLocation(view1, viewContainer);
        int[] loc2 = CommonUtility.relativeLocation(view2, viewContainer);


        // Offset from the first nest to the second in viewContainer coordinates, e.g. nests at
        // (100,200) and (180,240) give X 80 and Y 40.
        final int loc2Y = loc2[1]-loc1[1];
        final int loc2X = loc2[0]-loc1[0];

        ObjectAnimator posAnim = ObjectAnimator.ofPropertyValuesHolder(imageview,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, loc2Y),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, loc2X));

        posAnim.setDuration(1 * 160);

        ObjectAnimator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(whiteLayer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f));


        AnimatorSet animSetSwap = new AnimatorSet();

        // In the first 160 ms the copy slides onto the second nest while the glow shrinks to half
        // size and fades out.
        animSetSwap.play(alphaAnim).with(posAnim);
        animSetSwap.setDuration(1*160);

        animSetSwap.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //Enable HW layer while animating
                whiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override

            public void onAnimationEnd(Animator animation) {
                whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                MyApplication.getInstance().getSoundManager().playSound(R.raw.wrong_move);
                // Translation is absolute from the layout position, so with X 80 and Y 40 the copy
                // goes from (80,40) to (-80,-20), past its start. Y halves with integer division,
                // so 41 gives -20.
                ObjectAnimator posAnim2 = ObjectAnimator.ofPropertyValuesHolder(imageview,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, loc2Y * -1 / 2),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, loc2X * -1));

                posAnim2.setDuration(1*160);
                posAnim2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        whiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Overlays are removed and btn1 made visible again only when the return
                        // leg finishes; btn1 was hidden with alpha 0 when the copy was made.
                        whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                        whiteLayer.clearAnimation();
                        imageview.clearAnimation();
                        btn1.setAlpha(1.0f);
                        viewContainer.removeView(whiteLayer);
                        viewContainer.removeView(imageview);
                        _noRedistribute = true;

                        String message = getString(R.string.demo_invalid_move);
                        int predictedVal = btn1.getIntName() + btn2.getIntName();
                        int x = btn1.getIntName();
                        int y = btn2.getIntName();
                        String operator = "+";
                        if(direction == 4){
                            x = btn2.getIntName();
                            y = btn1.getIntName();
                            predictedVal = x - y;
                            operator = "-";
                        }

                        message = String.format(Locale.US, "%d%s%d=%d", x, operator, y, predictedVal);
                        if(predictedVal == 0) {
                            message = String.format(Locale.US, "%d%s%d= %d", x, operator, y, predictedVal);
                        }
                        message = getString(R.string.demo_invalid_sum);
                        dispatchAfterDelay(0.1f, new Runnable() {
                            @Override
                            public void run() {
                                findEmptyNests();
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                posAnim2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //Disable HW layer
                whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });

        animSetSwap.start();
        return;
    }
    /**
     * Special case for jail-break: moves the jail and key chips into the view container and animates them.
     * @param data HashMap having information about the cards swapped
     * @param specialMove the special move code
     */
    private void makingMoveForPrison(HashMap data, int specialMove) {
        Planet btn1 = (Planet)data.get("btn1");
        Planet btn2 = (Planet)data.get("btn2");
        int direction = (int)data.get("direction");
        final Planet jailChip;
        final Planet keyChip;
        // The chip whose specialType(false) is "Jail" is taken as the jail; otherwise btn2 is the
        // jail and btn1 the key.
        if(btn1.specialType(false).equals("Jail")) {
            jailChip = btn1;
            keyChip = btn2;
        }
        else {
            jailChip = btn2;
            keyChip = btn1;
        }

        PlanetNestView jailView = jailChip.superview();
        PlanetNestView keyView = keyChip.superview();
        HashMap dict2 = new HashMap();
        dict2.put("btn1", btn1);
        dict2.put("btn2", btn2);
        dict2.put("jailChip", jailChip);
        dict2.put("keyChip", keyChip);
        dict2.put("jailView", jailView);
        dict2.put("keyView", keyView);
        dict2.put("specialMove", specialMove);
        dict2.put("direction", direction);


        // A view can have only one parent, so each chip leaves its nest before being added to
        // viewContainer.
        jailChip.removeFromSuperView();
        keyChip.removeFromSuperView();

        int[] loc2 = CommonUtility.relativeLocation(jailView, viewContainer);
        FrameLayout.LayoutParams params_cur = (FrameLayout.LayoutParams) jailChip.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(params_cur.width, params_cur.height, 0);
        params.topMargin = loc2[1];
        params.leftMargin = loc2[0];
        params.gravity = -1;
        viewContainer.addView(jailChip);

        loc2 = CommonUtility.relativeLocation(keyView, viewContainer);
        params_cur = (FrameLayout.LayoutParams) jailChip.getLayoutParams();
        params = new FrameLayout.LayoutParams(params_cur.width, params_cur.height, 0);
        params.topMargin = loc2[1];
        params.leftMargin = loc2[0];
        params.gravity = -1;
        viewContainer.addView(keyChip);

        makeJailMove(dict2);
    }

    /**
     * A helper method to animate two chips and make them vanish to open the jail.
     * @param data HashMap containing information about the two cards involved in the animation
     */


    private void makeJailMove(final HashMap data) {
        final Planet jailChip = (Planet)data.get("jailChip");
        final PlanetNestView jailView = (PlanetNestView) data.get("jailView");
        final Planet btn1 = (Planet)data.get("btn1");
        final PlanetNestView keyView = (PlanetNestView) data.get("keyView");
        final int direction = (int)data.get("direction");


        final Planet keyChip = (Planet)data.get("keyChip");
        MyApplication.getInstance().getSoundManager().playSound(R.raw.freefromjail);

        ArrayList<PlanetNestView> views = new ArrayList(Arrays.asList(jailView, keyView));
        // Both chips head for the centre of the two nests. With a centre of (150,200) and the jail
        // chip at (100,200), dx1 is 50 and dy1 is 0.
        double[] center = CommonUtility.centerOfNests(views, this.viewContainer);
        int[] loc1 = CommonUtility.relativeLocation(jailChip, viewContainer);
        int[] loc2 = CommonUtility.relativeLocation(keyChip, viewContainer);
        int dx1 = (int)center[0] - loc1[0];
        int dy1 = (int)center[1] - loc1[1];
        int dx2 = (int)center[0] - loc2[0];
        int dy2 = (int)center[1] - loc2[1];

        ObjectAnimator posAnim1 = ObjectAnimator.ofPropertyValuesHolder(jailChip,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, dy1),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dx1));

        ObjectAnimator posAnim2 = ObjectAnimator.ofPropertyValuesHolder(keyChip,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, dy2),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dx2));




        posAnim1.setDuration(1*160);
        posAnim2.setDuration(1*160);


        AnimatorSet animSetSwap = new AnimatorSet();

        animSetSwap.play(posAnim1).with(posAnim2);
        animSetSwap.setDuration(1 * 160);

        animSetSwap.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both chips are hidden rather than removed, and the move is counted before the
                // prison opens toward the story tagged ")".
                jailChip.setVisibility(View.INVISIBLE);
                keyChip.setVisibility(View.INVISIBLE);

                accountForMove(direction, false);

                int[] loc = CommonUtility.relativeLocation(getStoryForTag(")"), viewContainer);
                jailView.openPrison(ColorGameActivity.this, keyView, loc,new PlanetNestView.CompletionHandler() {
                    @Override
                    public void execute(Object... args) {
                        // Any planet the nests still hold is removed before the ")" story is
                        // updated and empty nests are refilled.
                        if(jailView.getPlanet() != null)
                            jailView.getPlanet().removeFromSuperView();

                        if(keyView.getPlanet() != null)
                            keyView.getPlanet().removeFromSuperView();

                        updateStories(")");
                        dispatchAfterDelay(0.2f, new Runnable() {
                            @Override
                            public void run() {
                                findEmptyNests();
                            }
                        });
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animSetSwap.start();
    }

    /**
     * A method for helper to ask the user to enable swaps in the game in the event user runs out of swaps
     */
    private void confirmEnableSwaps() {
        // Set before the dialog so further attempts while it is up fall through instead of
        // stacking dialogs. Declining leaves the flag set.
        _promptedSwap = true;
        final int powerCode = CommonUtility.powerCode("swaps");
        String message = "You have run out of swaps! Would you like more swaps?";
        String title = "Out of Swaps";
        String busterName = CommonUtility.boosterName(powerCode);
        DialogHelper.displayConfirmationWithTitle(title, message, this, "No", "Yes", new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                // The hint timer and time bombs are paused before the purchase flow starts.
                stopHintTimer();
                pauseTimeBombs();
                goOnPurchase("swaps");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A helper method to ask the user to enable moves in the game in the event user runs out of moves.
     */
    private void confirmEnableMoves() {
        // Set before the dialog; declining leaves it set, so moves are not offered again.
        _promptedMove = true;
        final int powerCode = CommonUtility.powerCode("moves");
        String message = "You have run out of moves! Would you like more moves?";
        String title = "Out of Moves";
        String busterName = CommonUtility.boosterName(powerCode);

        DialogHelper.displayConfirmationWithTitle(title, message, this, "No", "Yes", new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                stopHintTimer();
                pauseTimeBombs();
                goOnPurchase("moves");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Cancels the invalid-move animation and clears the current message.
     * @param message the invalid-move message (not used)
     */
    private void setInvalidMessage(String message) {
        cancelInvalidAnim();
        clearMessage();
    }

    /**
     * A helper method to swap the chips in the two nests
     * @param chip1 the first planet being swapped
     * @param chip2 the second planet being swapped
     * @param mtype type of the move
     * @param direction direction of the swap
     * @param reveal when false, a glow is added behind the non-Beer chips
     */
    private void prepareSwap(Planet chip1, Planet chip2, int mtype, int direction, boolean reveal) {
        final PlanetNestView view1 = chip1.superview();
        final PlanetNestView view2 = chip2.superview();
        int[] loc1 = CommonUtility.relativeLocation(chip1, viewContainer);
        int[] loc2 = CommonUtility.relativeLocation(chip2, viewContainer);

        View dummyLayer1;
        // Only a named chip with no special type is drawn as text; special chips use their special
        // image.
        if(!chip2.getName().isEmpty() && chip2.specialType(false).equals("")) {
            dummyLayer1 = CommonUtility.createTextView(this, chip2, chip2.getName());
        }
        else {
            dummyLayer1 = CommonUtility.createImageView(this, chip2, CommonUtility.getSpecialImage(chip2.specialType(false)));
        }

        // Assumes the created view already carries FrameLayout.LayoutParams; the cast fails
        // otherwise.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dummyLayer1.getLayoutParams();
        params.leftMargin = loc2[0];
        params.topMargin = loc2[1];
        dummyLayer1.setLayoutParams(params);


        View dummyLayer2;
        if(!chip1.getName().isEmpty() && chip1.specialType(false).equals("")) {
            dummyLayer2 = CommonUtility.createTextView(this, chip1, chip1.getName());
        }
        else {
            dummyLayer2 = CommonUtility.createImageView(this, chip1, CommonUtility.getSpecialImage(chip1.specialType(false)));
        }
        params = (FrameLayout.LayoutParams) dummyLayer2.getLayoutParams();
        params.leftMargin = loc1[0];
        params.topMargin = loc1[1];
        dummyLayer2.setLayoutParams(params);

        // Both real chips are hidden while their copies animate.
        chip1.setAlpha(0);
        chip2.setAlpha(0);
        // Beer chips never get a glow. Glows are added before the copies, so the copies draw above
        // them.
        if(!reveal) {
            if(!chip1.specialType(false).equals("Beer")) {
                ImageView whiteCircle1 = CommonUtility.createImageView(this, dummyLayer2, "backglow");
                whiteCircle1.setTag("whiteCircle");
                viewContainer.addView(whiteCircle1);
            }

            if(!chip2.specialType(false).equals("Beer")) {
                ImageView whiteCircle2 = CommonUtility.createImageView(this, dummyLayer1, "backglow");
                whiteCircle2.setTag("whiteCircle");
                viewContainer.addView(whiteCircle2);
            }
        }


        viewContainer.addView(dummyLayer1);
        viewContainer.addView(dummyLayer2);


        final HashMap dict = new HashMap();
        dict.put("btn1", chip1);
        dict.put("btn2", chip2);
        dict.put("firstView", view1);
        dict.put("secondView", view2);


        dict.put("btn1", chip1);
        // The keys cross over: "dummyLayer1" holds chip1's copy (dummyLayer2) and "dummyLayer2"
        // holds chip2's copy, so swapMeOver receives each copy under the key matching its own
        // chip.
        dict.put("dummyLayer1", dummyLayer2);
        dict.put("dummyLayer2", dummyLayer1);
        dict.put("direction", direction);
        dict.put("mtype", mtype);

        dict.put("rev", reveal);

        dispatchAfterDelay(0.1, new Runnable() {
            @Override
            public void run() {
                swapMeOver(dict);
            }
        });
    }
}
