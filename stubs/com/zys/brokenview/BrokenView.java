/*
 * Stand-in for BrokenView (com.zys.brokenview; not served by any registry here): a view laid over the
 * activity's window that hands out one BrokenAnimator per view. It draws no shards: each animator
 * runs for its config's durations and leaves its view hidden at the end.
 */
package com.zys.brokenview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class BrokenView extends View {

    /** The animator of each view, from createAnimator until its end. */
    final Map<View, BrokenAnimator> animators = new HashMap<>();

    private BrokenView(Context context) {
        super(context);
    }

    public static BrokenView add2Window(Activity activity) {
        BrokenView brokenView = new BrokenView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(brokenView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return brokenView;
    }

    /**
     * The animator made for view and not yet ended, or null.
     */
    public BrokenAnimator getAnimator(View view) {
        return animators.get(view);
    }

    /**
     * center (where the view breaks) and impulse (which way the pieces fly; may be null) only place
     * the pieces, which the stand-in does not draw.
     */
    public BrokenAnimator createAnimator(View view, Point center, BrokenConfig config, Point impulse) {
        BrokenAnimator animator = new BrokenAnimator(this, view, config);
        animators.put(view, animator);
        return animator;
    }
}
