/*
 * Euclidean distance between two points, converted to double before squaring so large int
 * differences cannot overflow.
 */
package com.quaviren.helpers;

import android.graphics.Point;

public class AnimationHelper {

    public static double distance(Point srcPoint, Point destPoint) {

        double xDist = destPoint.x - srcPoint.x;
        double yDist = destPoint.y - srcPoint.y;
        return (Math.sqrt(xDist * xDist + yDist * yDist));
    }
}
