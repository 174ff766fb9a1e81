/*
 * Draws a stroked path revealed in proportion to a progress value. setPath copies and measures the
 * path, then each setPhase call installs a dash effect sized to that length and redraws, so
 * setPath must run first for the reveal to match the shape.
 */
package com.quaviren.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

public class PathView extends View
{
    Paint mPaint;
    Path mPath;

    float mProgress = 0;
    float mLength = 0;
    float mTotal;

    int mStrokeColor = Color.RED;
    float mStrokeWidth = 18;


    public PathView(Context context)
    {
        this(context, null);
        init();
    }

    public PathView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        init();
    }

    public PathView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        mPaint = new Paint();
        mPaint.setColor(mStrokeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        mPath = new Path();
    }

    public void setColor(int color)
    {
        mStrokeColor = color;
        mPaint.setColor(mStrokeColor);
        invalidate();
    }

    /**
     * Measures the copy as an open path and does not redraw; the new shape appears on the next
     * invalidate, such as the one in setPhase.
     */
    public void setPath(Path path)
    {
        mPath.set(path);

        PathMeasure measure = new PathMeasure(mPath, false);

        mLength = measure.getLength();
    }

    public void setPhase(float phase)
    {
        mPaint.setPathEffect(createPathEffect(mLength, phase, 0.0f));

        invalidate();//will call onDraw
    }

    /**
     * Uses one dash and one gap, each as long as the whole path, shifted by phase times length.
     * With length 200 and phase 0.25 the shift is 50, so the first 150 units are drawn and the
     * rest fall in the gap; phase 0 draws all of it and phase 1 draws none.
     */
    private static PathEffect createPathEffect(float pathLength, float phase, float offset)
    {
        return new DashPathEffect(new float[]{pathLength, pathLength},
                Math.max(phase * pathLength, offset));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.drawPath(mPath, mPaint);
    }
}
