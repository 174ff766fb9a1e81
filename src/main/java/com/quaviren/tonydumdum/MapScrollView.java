/*
 * Pans the map with a GestureDetector for drags and flings and an OverScroller that carries a
 * fling on over later frames. A touch starts in onInterceptTouchEvent, which lets a child keep a
 * tap but claims the gesture once it passes the touch slop, after which onTouchEvent feeds the
 * detector. Every move, whether from a drag, a fling step, fullScroll or Scrollto, ends in the
 * clamped scrollTo, whose limits come from the children's extent.
 */
package com.quaviren.tonydumdum;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * The episode map: a FrameLayout larger than the screen that scrolls both ways. EpisodeActivity
 * adds the backdrop first and then the flags and level buttons, placed by their margins, as
 * direct children. A drag or fling moves the map; a tap still reaches the button under it.
 */
public class MapScrollView extends FrameLayout {

    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private float mDownX, mDownY;

    public MapScrollView(Context context) {
        super(context);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling still running, so the map halts under the finger.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last position minus the new one, so adding it moves the map
                // with the finger: dragging left by 30 gives distanceX 30 and scrolls 30 further
                // right.
                scrollTo(getScrollX() + (int) distanceX, getScrollY() + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the scroll offset moves opposite to the finger; the
                // min and max bound the fling to the map.
                mScroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                        0, maxScrollX(), 0, maxScrollY());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    /**
     * Width of the map: the right edge of the child that reaches furthest.
     */
    private int contentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: a 2000-wide backdrop at 0 and a button ending at 1500 with rightMargin 20
            // give 2000.
            width = Math.max(width, child.getRight() + ((LayoutParams) child.getLayoutParams()).rightMargin);
        }
        return width;
    }

    private int contentHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            height = Math.max(height, child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin);
        }
        return height;
    }

    private int maxScrollX() {
        // Example: a 2000-wide map in a 1080-wide view can scroll 920; a map narrower than the
        // view gives 0, so it cannot scroll.
        return Math.max(0, contentWidth() - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight() - getHeight());
    }

    /**
     * Keeps the map covering the view: the scroll never goes past an edge of the map.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Example with maxScrollX 920: x -50 becomes 0 and x 1000 becomes 920.
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; while the fling has steps left, each frame moves the map and asks
        // for another.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Takes the touch from a child button once the finger has moved further than a tap would.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // The detector must see the down, which the child keeps, to scroll from it later.
                mGestureDetector.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the child gets a cancel, so its click never fires, and
                // the rest of the gesture comes to onTouchEvent.
                return Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down on empty map reaches here, and onDown returning true keeps the later events
        // coming.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Scrolls to an edge of the map at once: vertical is View.FOCUS_UP or View.FOCUS_DOWN,
     * horizontal View.FOCUS_LEFT or View.FOCUS_RIGHT.
     */
    public void fullScroll(int vertical, int horizontal) {
        // Any value other than FOCUS_RIGHT or FOCUS_DOWN means the start edge, 0.
        int x = (horizontal == View.FOCUS_RIGHT) ? maxScrollX() : 0;
        int y = (vertical == View.FOCUS_DOWN) ? maxScrollY() : 0;
        mScroller.forceFinished(true);
        scrollTo(x, y);
    }

    /**
     * Scrolls so that the button of this level (the child tagged "Level" + level) is in the middle
     * of the view, as far as the edges of the map allow. An unknown level leaves the map as it is.
     */
    public void Scrollto(int level) {
        View levelView = findViewWithTag("Level" + level);
        if (levelView == null) {
            return;
        }
        // Example: a button at left 1000, 100 wide, in a 1080-wide view gives x 1050 - 540 = 510,
        // which scrollTo then clamps.
        int x = levelView.getLeft() + levelView.getWidth() / 2 - getWidth() / 2;
        int y = levelView.getTop() + levelView.getHeight() / 2 - getHeight() / 2;
        mScroller.forceFinished(true);
        scrollTo(x, y);
    }
}
