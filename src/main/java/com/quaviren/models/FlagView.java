/*
 * A frame sized to the pixel dimensions of one separator bitmap, showing that image in a child
 * view; setUnlocked switches it to a second separator image. The integer passed in becomes the
 * view's name, which getName returns as text.
 */
package com.quaviren.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviren.tonydumdum.R;

public class FlagView extends FrameLayout {

    ImageView bgView;
    boolean _conquered;
    String name;
    Context myContext;

    public FlagView(final Context context, Integer num) {
        super(context);
        myContext = context;
        // The cast requires this drawable to be a bitmap. Its pixel width and height become the
        // frame's size.
        BitmapDrawable bitmap = (BitmapDrawable) myContext.getResources().getDrawable(R.drawable.episode_separator_02);

        int height = bitmap.getBitmap().getHeight();
        int width = bitmap.getBitmap().getWidth();

        setLayoutParams(new LayoutParams(width, height));
        bgView = new ImageView(context);
        bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bgView.setAdjustViewBounds(true);
        bgView.setImageResource(R.drawable.episode_separator_02);

        FrameLayout.LayoutParams bgViewLayoutParams = new FrameLayout.LayoutParams(width, height);
        bgViewLayoutParams.leftMargin = 0;
        bgViewLayoutParams.topMargin = 0;
        bgViewLayoutParams.gravity = Gravity.CENTER;
        // These params replace the ones set above on the frame itself and center it in a parent
        // FrameLayout, while bgView is added with default params.
        setLayoutParams(bgViewLayoutParams);
        // A null num throws here.
        this.name = num.toString();
        addView(bgView);

    }

    public String getName() {
        return name;
    }

    public void setUnlocked(boolean conquered) {
        this._conquered = conquered;
        bgView.setImageResource(R.drawable.episode_separator_01);
    }
}
