/*
 * Shows a one-shot message popup. When no arguments are given, it fills two texts and a mascot
 * image from the current animal. On creation the panel flips, slides and fades into view, and on
 * taller screens its size and text are enlarged. The first tap anywhere pops it from the back
 * stack; inside ColorGameActivity the game then continues via continueAfterPopupAlignMessage.
 */
package com.quaviren.tonydumdum;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.FontManager;
import com.quaviren.utility.CommonUtility;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * One-way guard: after the first tap, later taps are ignored, so the fragment is never popped
     * twice.
     */
    public boolean cancelledPressed = false;
    private Button btnClose;
    private View layout;
    private TextView textMessage;
    private ImageView imgMascot;
    private TextView textMessage2;

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_message, container, false);
        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        layout.setOnClickListener(this);


        textMessage = (TextView) layout.findViewById(R.id.messageText);
        textMessage2=(TextView)layout.findViewById(R.id.messageText2);
        imgMascot = (ImageView)layout.findViewById(R.id.imageMascot);

        textMessage2.setTypeface(FontManager.getCoolFont());
        textMessage.setTypeface(FontManager.getCoolFont());
        textMessage.setOnClickListener(this);
        textMessage2.setOnClickListener(this);



        Resources res = getResources();
        // Texts and the mascot are filled only when no arguments were passed; with arguments, the
        // layout's own content stays.
        if (getArguments() == null) {
            String animalname = CommonUtility.getAnimalName(res);
            String message = String.format(res.getString(R.string.message_text),animalname);
            textMessage.setText(message);

            String message2 = String.format(res.getString(R.string.message_text2));
            textMessage2.setText(message2);

            String animalimagename=CommonUtility.getAnimalImage(1);
            int drawableImageResourceID=CommonUtility.getResourceId(getActivity(),animalimagename,"drawable");
            imgMascot.setImageResource(drawableImageResourceID);

        }

        int ANIMATION_DURATION = PlayConstants.MESSAGE_DURATION;

        AnimatorSet s = new AnimatorSet();
        // All three animations start together. The flip from 90 degrees and the 300 pixel upward
        // slide share one duration, while the fade lasts half as long again with integer division,
        // so a duration of 333 gives 499 ms.
        s.playTogether(
                ObjectAnimator.ofFloat(layout, "rotationX", 90, 0).setDuration(ANIMATION_DURATION),
                ObjectAnimator.ofFloat(layout, "translationY", 300, 0).setDuration(ANIMATION_DURATION),
                ObjectAnimator.ofFloat(layout,"alpha",0f,1f).setDuration(ANIMATION_DURATION*3/2));
        s.start();
        double ratio = MyApplication.getInstance().HEIGHT_RATIO();
        // Layout resizing applies only when the height ratio is above 1, so smaller screens keep
        // the default sizes.
        if(ratio>1.0)
        {
            View v=layout.findViewById(R.id.layout_top);
            adjustView(v);
        }
        adjustTextSize();
        return layout;
    }

    protected void adjustTextSize()
    {
        double ratio = MyApplication.getInstance().HEIGHT_RATIO();
        if(ratio>1.0) {
            // getTextSize returns pixels, hence COMPLEX_UNIT_PX. Both texts take the first one's
            // scaled size, for example 20 px at ratio 1.25 becomes 25 px.
            float newfontSize=(float) (textMessage.getTextSize() * ratio);
            textMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, newfontSize);
            textMessage2.setTextSize(TypedValue.COMPLEX_UNIT_PX, newfontSize);
        }
    }



    @Override
    public void onClick(View view) {
        if (cancelledPressed)
            return;
        cancelledPressed = true;
        Constants.PLAY_SOUND_CLICK();
        doContinue(view);
    }

    @Override
    public void doClose(View view) {
        try {

            ((BaseActivity) getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();

        } catch (IllegalStateException ex) {
        }
    }

    /**
     * The activity reference is taken after popBackStack is requested. That request is queued, so
     * the fragment is still attached at this point. The continue call is posted to the layout's
     * queue, so it runs after this click handler returns.
     */
    public void doContinue(View view) {
        ((BaseActivity) getActivity()).setWindowPopped(false);
        getActivity().getSupportFragmentManager().popBackStack();
        if (getActivity() instanceof ColorGameActivity) {
            final ColorGameActivity activity = (ColorGameActivity) getActivity();
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null)
                    activity.continueAfterPopupAlignMessage();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }
}
