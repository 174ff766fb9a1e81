/*
 * Shows one level tile from the inflated mylevel layout: a text label holding the level number, an
 * image whose drawable reflects the star rating, and a flag image that marks the current level.
 * setLevelName must run before the other setters, because they all read level and would throw on a
 * null Integer. The label stays transparent until setConquered paints it white, while setMyCurrent
 * and setNotCurrent only toggle the flag's visibility.
 */
package com.quaviren.models;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.tonydumdum.R;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;

public class LevelView extends RelativeLayout {
    Context myContext;
    Integer level;
    Integer episode;
    Integer stars;
    LayoutInflater mInflater;
    ImageView flagView;
    ImageView bgView;
    TextView textView;
    boolean _conquered;
    boolean current;


    public LevelView(Context context) {
        super(context);
        this.myContext = context;
        mInflater = LayoutInflater.from(myContext);
        init();
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.myContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.myContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Attaches the inflated layout to this view, so the three lookups search it. The flag starts
     * GONE and takes no space until setMyCurrent shows it.
     */
    public void init() {
        View myObj = mInflater.inflate(R.layout.mylevel, this, true);
        textView = (TextView) myObj.findViewById(R.id.ltitle);
        bgView = (ImageView) myObj.findViewById(R.id.lvlImg);
        flagView = (ImageView) myObj.findViewById(R.id.flgView);
        flagView.setVisibility(GONE);
    }

    public void setLevelName(int levelName) {
        level = levelName;
        textView.setText(level.toString());
        // Transparent text keeps the number in place for layout but unseen until the level is
        // conquered.
        textView.setTextColor(Color.TRANSPARENT);
        episode = JsonUtils.findMyEpisode(levelName);
    }

    /**
     * Unboxes level, so calling this before setLevelName throws NullPointerException.
     */
    public int getLevelName() {
        return level;
    }
    public void setConquered(boolean flag, int star){
        _conquered = flag;
        textView.setText(level.toString());
        stars = star;
        textView.setVisibility(VISIBLE);
        changeRating(star);
        textView.setEnabled(true);
        textView.setTextColor(Color.WHITE);
    }
    public void changeRating(int star) {
        // For star 3 this builds "star_03", which is then resolved by name to a drawable id; the
        // two-digit padding means 10 gives "star_10".
        String starStr = String.format("star_%02d", star);
        int id = CommonUtility.getResourceId(myContext,starStr,"drawable");
        bgView.setImageResource(id);
    }
    public void setNotCurrent() {
        current = false;
        flagView.setVisibility(GONE);
        bgView.setVisibility(VISIBLE);
    }
    public void setMyCurrent(int rating) {
        current = false;
        textView.setText(level.toString());
        stars = rating;
        changeRating(rating);
        flagView.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        bgView.setVisibility(VISIBLE);

    }
}
