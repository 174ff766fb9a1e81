/*
 * Maps integer power types to prompt text, SKU keys and code names, and finds which child of a
 * ViewGroup covers a point. hitTest takes the direct children from allSubViews in child order. It
 * returns the first child whose layout-params rectangle contains the point, or null if none does.
 */
package com.quaviren.helpers;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviren.managers.GameDefaults;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class PowerHelper {

    // message shown when the given power type is being applied
    public static String powerApplyMessage(int type) {
        // Type 0 returns null. Types 3 and 7, and every unlisted type such as 2, 8, 13 or anything
        // above 16, return "". A caller can therefore tell type 0 apart only by checking for null.
        String applyPower = "";
        switch (type) {
            case 0:
                applyPower = null;
                break;
            case 1:
                applyPower = "Apply Extra Moves";
                break;
            case 3:
                applyPower = "";
                break;
            case 4:
                applyPower = "Apply Extra Swaps";
                break;
            case 5:
                applyPower = "Select a skull and transform it into a planet!";
                break;
            case 6:
                applyPower = "Select a cell to explode!";
                break;
            case 7:
                applyPower = "";
                break;
            case 9:
                applyPower = "Select a line and create a space warp!";
                break;
            case 10:
                applyPower = "Apply Fire Ball";
                break;
            case 11:
                applyPower = "Apply Sword Keeper";
                break;
            case 12:
                applyPower = "Apply Diamond Crush";
                break;
            case 15:
                applyPower = "Drag to select row & press on green button to let loose!";
                break;
            case 16:
                applyPower = "Drag to select column & press on green button to fire!";
                break;
        }
        return applyPower;
    }

    /**
     * Only types 10, 11 and 12 map to the ring keys used by ActivityHelper; every other type
     * returns null. For example, 11 gives "ringb", which boosterImage turns into the sword-keeper
     * icon, matching the message "Apply Sword Keeper" for type 11.
     */
    public static String skuName(int type) {
        String powerName = null;
        switch (type) {
            case 10:
                powerName = "ringa";
                break;
            case 11:
                powerName = "ringb";
                break;
            case 12:
                powerName = "ringc";
                break;
        }
        return powerName;
    }


    public static String powerCodeName(int type) {
        return GameDefaults.getInstance().powerTypes().get(type);
    }

    public static View hitTest(ViewGroup view, Point p) {
        ArrayList<View> allSubViews = allSubViews(view);
        Iterator<View> iterator = allSubViews.iterator();

        while (iterator.hasNext()) {
            View t = iterator.next();
            // The hit area comes from the child's layout params through CommonUtility.toRect. Any
            // child whose params are not FrameLayout.LayoutParams throws ClassCastException.
            RectF originRect = CommonUtility.toRect((FrameLayout.LayoutParams) t.getLayoutParams());
            if(originRect.contains(p.x, p.y)) {
                // When children overlap, the lowest child index wins.
                return t; // Found the view.
            }
        }

        return null; // No match found.
    }

    public static ArrayList<View> allSubViews(ViewGroup v) {

        ArrayList<View> newVector = new ArrayList<>();
        Integer count = v.getChildCount();

        // Collects only direct children and does not recurse, so views nested inside a child are
        // never hit-tested.
        for (int i = 0; i < count; i++) {
            View c = v.getChildAt(i);
            newVector.add(c);
        }

        return newVector;
    }

}
