/*
 * Each constructor passes straight to AutoResizeButton, so attributes and styles from a layout are
 * handled there and the label adds no state or behaviour of its own.
 */
package com.quaviren.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text label that shrinks its text to fit its bounds. The fitting is AutoResizeButton's, which
 * already draws with the plain text view style (android.R.attr.textViewStyle), so this only gives
 * the label its own name for the layouts.
 */
public class AutoResizeTextView extends AutoResizeButton {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
