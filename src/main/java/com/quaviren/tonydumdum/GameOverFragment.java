/*
 * Shows the same win or loss result panel as the message popup, with the same drop-in animation.
 * Taps are consumed, and the panel dismisses itself instead. onStart schedules doContinue one
 * second later through a stored Handler, and onStop removes any callback still pending. doContinue
 * marks the panel done, clears the activity's popup flag, pops the fragment and asks a
 * ColorGameActivity host to hide its panels.
 */
package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviren.MyApplication;
import com.quaviren.constants.PlayConstants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.FontManager;

@SuppressLint("ValidFragment")
public class GameOverFragment extends BaseFragment implements View.OnClickListener {

    public boolean cancelledPressed = false;
    /**
     * Holds the Handler from the most recent dispatchAfterDelay call, so onStop can cancel its
     * pending callbacks.
     */
    Handler handler;
    private View layout;
    private TextView lblHeading;
    private ImageView mascotout;
    private ImageView imgBack;

    public GameOverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        layout = inflater.inflate(R.layout.fragment_gameover, container, false);
        layout.setOnClickListener(this);
        lblHeading = layout.findViewById(R.id.lblHeading);
        mascotout = layout.findViewById(R.id.mascotout);
        // imgBack is looked up with the same id as mascotout, so both fields name one view: the
        // banner goes on its background and the mascot into its image.
        imgBack = layout.findViewById(R.id.mascotout);
        lblHeading.setTypeface(FontManager.getCoolFont());
        lblHeading.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        mascotout.setOnClickListener(this);
        Resources resources = getResources();
        Bundle bundlein = getArguments();
        // With no arguments the loss banner is shown; with arguments, a missing "Win" key also
        // reads as false.
        if (bundlein == null) {
            lblHeading.setText("Game Over!");
            imgBack.setBackgroundResource(R.drawable.levelbanner_02);
            mascotout.setImageResource(R.drawable.alien_02_level);
        } else {
            boolean isWon = bundlein.getBoolean("Win");

            if (!isWon) {
                lblHeading.setText("Game Over!");
                imgBack.setBackgroundResource(R.drawable.levelbanner_02);
                mascotout.setImageResource(R.drawable.alien_02_level);
            } else {
                lblHeading.setText("Fabulous! Level Complete!");
                imgBack.setBackgroundResource(R.drawable.levelbanner_01);
                mascotout.setImageResource(R.drawable.alien_01_level);
            }
        }
        final int MESSAGE_DURATION = PlayConstants.MESSAGE_DURATION;//ms


        // Dropping in the message panel
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(layout, "rotationX", 90, 0).setDuration(MESSAGE_DURATION);
        oa1.setDuration(MESSAGE_DURATION);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(layout, "translationY", 300, 0).setDuration(MESSAGE_DURATION);
        oa2.setDuration(MESSAGE_DURATION);
        // The fade runs for half as long again as the other two animations, using integer math, so
        // a duration of 500 gives 750 ms.
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(layout, "alpha", 0, 1).setDuration(MESSAGE_DURATION * 3 / 2);
        oa3.setDuration(MESSAGE_DURATION * 3 / 2);

        animatorSet.playTogether(oa1, oa2, oa3);
        animatorSet.start();
        if (MyApplication.getInstance().HEIGHT_RATIO() > 1) {
            View headingview = this.layout.findViewById(R.id.layout_top);
            // The heading container is scaled only if the layout has one, and only when the height
            // ratio is above 1.
            if (headingview != null) {
                adjustView(headingview);
            }
        }
        adjustTextSize();

        return layout;
    }

    /**
     * Scales the pixel text size by the height ratio, so 20 px at 1.25 becomes 25 px; ratios of 1
     * or less change nothing.
     */
    protected void adjustTextSize() {
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
        if (factor > 1) {
            float size = (float) (lblHeading.getTextSize() * factor);
            lblHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Converts seconds to milliseconds, so 1 becomes 1000 ms. Each call replaces the stored
     * handler, so onStop cancels only the latest handler's callbacks.
     */
    public void dispatchAfterDelay(final double delay, final Runnable runnable) {
        handler = new Handler();
        handler.postDelayed(runnable, (long) (delay * 1000.0));
    }

    /**
     * The listeners set in onCreateView make these views consume taps, but they do nothing; the
     * panel leaves only through the timed doContinue.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroyView() {


        CleanupHelper.unbindDrawables(layout);
        System.gc();

        super.onDestroyView();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each onStart posts an auto-continue, and onStop removes any that is still pending.
        // Returning to the foreground therefore posts a fresh one.
        dispatchAfterDelay(1, new Runnable() {
            @Override
            public void run() {
                // The view argument is unused by doContinue, so null is passed.
                doContinue(null);
            }
        });

    }

    @Override
    public void onStop() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including
            // the auto-continue.
            handler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    @Override
    public void doClose(View view) {
        try{
            ((BaseActivity) getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException ex2) {
        }
    }

    public void doContinue(View view) {
        // setWindowPopped runs outside the try block, unlike the pop and panel hiding below, whose
        // exceptions are swallowed.
        cancelledPressed = true;
        ((BaseActivity) getActivity()).setWindowPopped(false);

        try {
            getActivity().getSupportFragmentManager().popBackStack();

            if (getActivity() instanceof ColorGameActivity) {
                final ColorGameActivity activity = (ColorGameActivity) (getActivity());
                // Posting defers the panel hiding until after the pop queued above.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {

                            activity.keepThePanelsHiddenAnimated();
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }


}
