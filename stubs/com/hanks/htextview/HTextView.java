/*
 * Stand-in for HTextView (com.hanks.htextview; not served by any registry here): a TextView whose
 * animateText shows the new text at once, without an animation.
 */
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateText(CharSequence text) {
        setText(text);
    }

    /** animateText runs no animation, so there is none to cancel. */
    public void cancelMyAnimation() {
    }
}
