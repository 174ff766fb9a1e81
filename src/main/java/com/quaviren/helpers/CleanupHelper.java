/*
 * Breaks the links from discarded views to their drawables. unbindDrawables walks a view tree
 * depth-first, clearing background callbacks and emptying groups, and cleanupDrawable does the
 * same for an ImageView's image.
 */
package com.quaviren.helpers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of the drawables of views that are being thrown away, so their bitmaps can be collected
 * (the screens call System.gc() right after).
 */
public class CleanupHelper {

    /**
     * Detaches the background of the view and of every view below it, and empties each view group.
     * The view must not be used afterwards. Adapter views keep their children, which their
     * adapter owns and which removeAllViews does not support.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // A drawable keeps a reference to its callback view; setting the callback to null
            // breaks that link, so neither side keeps the other reachable.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are handled before removeAllViews, since afterwards getChildCount is 0 and
            // they could no longer be reached.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /**
     * Detaches the image's drawable and clears it, so the view no longer holds it.
     */
    public static void cleanupDrawable(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
    }
}
