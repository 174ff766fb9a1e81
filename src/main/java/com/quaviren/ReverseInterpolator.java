/*
 * Reverses animation progress: |input - 1| maps 0..1 to 1..0.
 */
package com.quaviren;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {

    public ReverseInterpolator(){

    }

    @Override
    public float getInterpolation(float input) {
        return Math.abs(input -1);
    }
}
