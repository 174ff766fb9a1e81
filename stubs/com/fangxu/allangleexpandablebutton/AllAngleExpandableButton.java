/*
 * Stand-in for AllAngleExpandableButton (com.fangxu.allangleexpandablebutton; not served by any
 * registry here): a plain view with the XML constructors.
 */
package com.fangxu.allangleexpandablebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AllAngleExpandableButton extends View {

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAngleExpandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
