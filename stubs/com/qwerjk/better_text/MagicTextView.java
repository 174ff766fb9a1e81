/*
 * Stand-in for MagicTextView (com.qwerjk.better_text; not served by any registry here): a TextView
 * that takes shadows and a stroke. The outer shadow is drawn with the TextView's own shadow layer;
 * a TextView has no inner shadow or stroke, so those are taken and not drawn.
 */
package com.qwerjk.better_text;

import android.content.Context;
import android.widget.TextView;

public class MagicTextView extends TextView {

    public MagicTextView(Context context) {
        super(context);
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        // Replaces the single shadow layer; MagicTextView draws every added outer shadow.
        setShadowLayer(radius, dx, dy, color);
    }

    public void addInnerShadow(float radius, float dx, float dy, int color) {
    }

    public void setStroke(float width, int color) {
    }
}
