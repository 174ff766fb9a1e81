/*
 * An overlay view that darkens its whole area with translucent black and cuts transparent
 * rectangles out of it, one for each layout params entry in the holes list. Each entry's margins
 * give the rectangle's position and its width and height give its size.
 */
package com.quaviren.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class HoleView extends ImageView {
    /**
     * Read on every draw, so a null list fails in onDraw. Entries need pixel sizes, not
     * MATCH_PARENT or WRAP_CONTENT.
     */
    private List<FrameLayout.LayoutParams> m_holes = null;

    public HoleView(Context context, FrameLayout.LayoutParams layout, List holes) {
        super(context);
        setLayoutParams(layout);
        m_holes = holes;

        // software layer so the CLEAR xfermode punches real holes
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Alpha 200 out of 255 leaves the content beneath faintly visible.
        paint.setAlpha(200);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        // CLEAR erases the pixels under each rectangle instead of painting over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        if (m_holes.size() > 0) {
            for (FrameLayout.LayoutParams param : m_holes) {
                // For leftMargin 10, topMargin 20, width 100 and height 50, the cleared rectangle
                // spans 10,20 to 110,70.
                RectF rect = new RectF(param.leftMargin, param.topMargin,
                        param.leftMargin + param.width, param.topMargin + param.height);
                canvas.drawRect(rect, paint);
            }
        }
    }
}
