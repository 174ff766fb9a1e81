/*
 * Shows a level result banner, win or loss, chosen from the "Win" argument. The panel drops in
 * with rotation, slide and fade animations that run together. The first tap on any of its views
 * plays the click sound and calls doContinue. doContinue pops the fragment and has a
 * ColorGameActivity host hide its panels.
 */
package com.quaviren.tonydumdum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.FontManager;

@SuppressLint("ValidFragment")
public class GameMessageFragment extends BaseFragment implements View.OnClickListener {

    public boolean cancelledPressed = false;
    private Button btnClose;
    private View layout;
    private TextView lblHeading;
    private ImageView imgBack;
    private ImageView imgMascot;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_game_message, container, false);
        btnClose = layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        layout.setOnClickListener(this);
        lblHeading = layout.findViewById(R.id.lblHeading);
        imgBack = layout.findViewById(R.id.imgBack);
        imgMascot = layout.findViewById(R.id.imageMascot);
        lblHeading.setTypeface(FontManager.getCoolFont());
        lblHeading.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgMascot.setOnClickListener(this);

        Resources resources = getResources();
        Bundle bundlein=getArguments();
        if (bundlein != null) {
            // getBoolean returns false for a missing key, so arguments without "Win" show the loss
            // banner. With no arguments at all, the inflated layout's own texts and images stay.
            boolean isWon = bundlein.getBoolean("Win");
            if (!isWon) {
                lblHeading.setText("Game Over!");
                imgBack.setImageResource(R.drawable.levelbanner_02);
                imgMascot.setImageResource(R.drawable.alien_02_level);
            } else {
                lblHeading.setText("Fabulous! Level Complete!");
                imgBack.setImageResource(R.drawable.levelbanner_01);
                imgMascot.setImageResource(R.drawable.alien_01_level);
            }
        }

        final int MESSAGE_DURATION = PlayConstants.MESSAGE_DURATION;//ms

        // Dropping in the message panel
        AnimatorSet animatorSet = new AnimatorSet();
        // Rotation and slide share MESSAGE_DURATION, while the fade lasts half as long again in
        // integer milliseconds, so a duration of 500 gives a 750 ms fade.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(layout, "rotationX", 90, 0).setDuration(MESSAGE_DURATION);
        oa1.setDuration(MESSAGE_DURATION);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(layout, "translationY", 300, 0).setDuration(MESSAGE_DURATION);
        oa2.setDuration(MESSAGE_DURATION);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(layout, "alpha", 0, 1).setDuration(MESSAGE_DURATION * 3 / 2);
        oa3.setDuration(MESSAGE_DURATION * 3 / 2);

        animatorSet.playTogether(oa1, oa2, oa3);
        animatorSet.start();
        if (MyApplication.getInstance().HEIGHT_RATIO() > 1) {
            View headingview = this.layout.findViewById(R.id.layout_top);
            adjustView(headingview);
        }
        adjustTextSize();
        return layout;
    }


    /**
     * getTextSize is in pixels, so the size is set back with COMPLEX_UNIT_PX to keep the units. A
     * 20 px heading at a ratio of 1.25 becomes 25 px. Ratios of 1 or less leave it unchanged.
     */
    protected void adjustTextSize() {
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
        if (factor > 1.0) {
            float size = (float) (lblHeading.getTextSize() * factor);
            lblHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void onClick(View v) {

        // Once cancelledPressed is true, taps do nothing. The first tap sets it.
        if (cancelledPressed) return;
        cancelledPressed = true;
        Constants.PLAY_SOUND_CLICK();
        // The whole layout, the close button, the heading, the banner and the mascot all lead
        // here, so any tap continues.
        doContinue(v);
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

    /**
     * An IllegalStateException from popping after the host saved its state is swallowed.
     */
    @Override
    public void doClose(View view) {
        try{
            ((BaseActivity) getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException ex) {
        }
    }

    public void doContinue(View view) {
        if (getActivity() instanceof ColorGameActivity) {
            final ColorGameActivity activity = (ColorGameActivity) (getActivity());
            // The panel hiding is posted to the view, so it runs after the back-stack pop below
            // has been queued.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {

                        activity.keepThePanelsHiddenAnimated();
                    }
                }
            });
        }
        getActivity().getSupportFragmentManager().popBackStack();

    }

}
