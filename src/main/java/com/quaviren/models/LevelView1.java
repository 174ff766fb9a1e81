/*
 * Builds the same kind of level tile as LevelView, but in code on a FrameLayout: an image for the
 * star rating and a centered text label of the level number, both sized from the graypebble_01
 * bitmap. The current-level flag is not kept in a field. setMyCurrent creates it on demand with
 * tag 1999888, and setNotCurrent finds it by that tag and removes it. setLevelName must be called
 * first, because the rating and current setters read level.
 */
package com.quaviren.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.quaviren.tonydumdum.R;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;

import java.util.List;
import java.util.Locale;

public class LevelView1 extends FrameLayout {
    Context myContext;
    Integer level;
    Integer episode;
    Integer stars;
    TextView textView;
    ImageView bgView;
    boolean _conquered;
    boolean current;

    public LevelView1(Context context) {
        super(context);
        this.myContext = context;
        // The cast needs graypebble_01 to load as a BitmapDrawable, whose pixel size then sets the
        // children's dimensions.
        BitmapDrawable db = (BitmapDrawable)this.getResources().getDrawable(R.drawable.graypebble_01);
        // For a 200x100 bitmap both are 100, so the children are 200x100 with margins of 50 on top
        // and left.
        int bitmapHeight = db.getBitmap().getHeight();
        // Halving then doubling drops an odd pixel: a 201-wide bitmap gives 100 here and children
        // 200 wide.
        int halfBitmapWidth = db.getBitmap().getWidth()/2;

        bgView = new ImageView(context);
        this.addView(bgView);
        // The cast only works after addView, which gives the child FrameLayout layout params; a
        // freshly made view has none, so getLayoutParams would return null before that.
        LayoutParams params = (LayoutParams) bgView.getLayoutParams();
        params.width = halfBitmapWidth *2;
        params.height = bitmapHeight;
        params.topMargin = bitmapHeight/2;
        params.leftMargin = halfBitmapWidth/2;
        bgView.setImageDrawable(db);
        bgView.setLayoutParams(params);

        textView = new TextView(context);
        textView.setTextSize(25);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        Typeface typeface = ResourcesCompat.getFont(this.myContext, R.font.jotione);
        textView.setTypeface(typeface);

        this.addView(textView);
        // Same geometry as bgView, so the label sits exactly over the pebble image.
        LayoutParams params1  = (LayoutParams)textView.getLayoutParams();
        params1.width = halfBitmapWidth *2;
        params1.height = bitmapHeight;
        params1.topMargin = bitmapHeight/2;
        params1.leftMargin = halfBitmapWidth/2;
        textView.setLayoutParams(params1);
        LayoutParams lparam = new LayoutParams(halfBitmapWidth,bitmapHeight);
        lparam.leftMargin = 0;
        lparam.topMargin = 0;
        // The frame itself is sized halfBitmapWidth by bitmapHeight, 100x100 in the example above.
        this.setLayoutParams(lparam);
    }


    public void setLevelName(int levelName) {
        level = levelName;
        textView.setText(level.toString());
        textView.setTextColor(Color.TRANSPARENT);
        episode = JsonUtils.findMyEpisode(levelName);
    }

    public int getLevelName() {
        return level;
    }
    public void setConquered(boolean flag, int star) {
        _conquered = flag;
        textView.setText(level.toString());
        stars = star;
        textView.setVisibility(VISIBLE);
        changeRating(star);
        textView.setEnabled(true);
        textView.setTextColor(Color.WHITE);
    }
    public void changeRating(int star) {
        // For star 2 the name is "star_02"; it is looked up as a drawable name and set on bgView,
        // replacing the pebble.
        String starStr = String.format("star_%02d", star);
        int id = CommonUtility.getResourceId(myContext, starStr,"drawable");
        bgView.setImageResource(id);
    }
    public void setNotCurrent() {
        current = false;
        // the current-level flag sprite is tagged with 1999888
        ImageView flagView = (ImageView) this.findViewWithTag(1999888);
        // The flag is removed, not hidden, so a later setMyCurrent builds it again. The red
        // background that came with it goes too.
        if(flagView!=null) {
            this.removeView(flagView);
            this.setBackground(null);
        }
        bgView.setVisibility(VISIBLE);
    }

    public void setMyCurrent(int rating) {
        current = false;
        textView.setText(level.toString());
        stars = rating;

        changeRating(rating);
        textView.setVisibility(VISIBLE);
        // The tag lookup keeps repeated calls from adding more than one flag: tags are compared
        // with equals, so the boxed 1999888 matches.
        ImageView flagView = (ImageView) this.findViewWithTag(1999888);
        if(null==flagView) {
            String myPrivateImage = String.format(Locale.US,"currentlevelsprite_01");
            // Only the first bitmap of the returned sprite list becomes the flag image.
            List<?> bmpArr = CommonUtility.getSprites(this.getContext(), myPrivateImage, 1, 3, 0, 2);
            Bitmap bmFlag = (Bitmap) bmpArr.get(0);
            flagView = new ImageView(this.myContext);
            flagView.setImageBitmap(bmFlag);
            flagView.setTag(1999888);
            // Index 0 puts the flag first in drawing order, behind the pebble and the label.
            this.addView(flagView, 0);
            LayoutParams params = (LayoutParams) flagView.getLayoutParams();
            flagView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            LayoutParams ownParams = (LayoutParams) this.getLayoutParams();
            params.topMargin -= params.height;
            flagView.setLayoutParams(params);
            // The whole tile turns red while it is current.
            this.setBackgroundColor(getResources().getColor(cn.pedant.SweetAlert.R.color.red_btn_bg_color));
        }
        bgView.setVisibility(VISIBLE);

    }
}
