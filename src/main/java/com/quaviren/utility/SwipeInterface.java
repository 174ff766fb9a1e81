/*
 * Declares the swipe callbacks, one method per direction, with no arguments.
 */
package com.quaviren.utility;

/**
 * Receives the four swipe directions that GestureDetectorListener recognises.
 */
public interface SwipeInterface {
    public void onRightSwipe();

    public void onLeftSwipe();

    public void onUpSwipe();

    public void onDownSwipe();
}
