/*
 * Models one numbered planet tile as a non-clickable Button whose text is its number and whose
 * background is the matching planet_0N drawable, or is hidden when the name is "Z". Tags kept in
 * specialTags (rings, key, jail, Tony, beer, flower, umbrella) swap the background for a static
 * image or a looping sprite animation, and specialType turns the first matching tag into a type
 * name, falling back to the parent PlanetNestView. getMap and makePlanet save a planet to a map
 * and rebuild it from one. onLayout shrinks the text to fit and stores the chosen size in the
 * shared PlayConstants.PLANET_ADJUSTED_SIZE, which later planets and relabels start from.
 */
package com.quaviren.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.PlayConstants;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.GameDefaults;
import com.quaviren.tonydumdum.R;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Planet extends Button {

    Color color;
    public String name;
    /**
     * Butterfly variant: 0 means unset. tagButterfly and makePlanet set it, and setAnimal turns 0
     * into 1 before building the drawable name.
     */
    int _butterflyType = 0;

    /**
     * Both constructors fill these lists the same way: ten planet names ending with planet_00,
     * eight glow names, and the digits 1 to 9.
     */
    ArrayList<String> planetImages;
    ArrayList<String> planetGlowImages;
    ArrayList<String> planets;

    //MARK: - The Basics ---------------------------------------------
    public String myType;
    /**
     * getMap saves origtype and origname, and makePlanet rebuilds from origname rather than from
     * the current name. setDisplay overwrites origtype with its argument.
     */
    String origtype;
    String origname;
    /**
     * Set only by tagSingle for tag "T", which changes neither specialTags nor the background.
     * getMap exports it, but makePlanet does not restore it.
     */
    String tagForNest;
    String tagValue;

    String specialValue;
    /**
     * Null until the constructor assigns it. In this class every add in tagSingle comes right
     * after a clear, so the list holds at most one tag.
     */
    ArrayList<String> specialTags; //any and all types of a normal element.

    // running sprite animation of the current ring or special tag
    private AnimationDrawable myAnimation;

    //MARK:- Doing stuff ------------------------------------------
    private  ImageView myImageview; //a "picture", so to speak, of this planet's image

    //Adjusting text size
    private float mMaxTextSize = 0;
    /**
     * Floor, in pixels, for the shrink loop in resizeText. An mMaxTextSize of 0 means the starting
     * size is not capped.
     */
    private float mMinTextSize = 14;

    /**
     * Passed to every StaticLayout used for measuring and to setLineSpacing, so measured and drawn
     * heights agree.
     */
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;

    /**
     * Stays false in this class, so the ellipsis-trimming branch of resizeText is skipped.
     */
    private boolean mAddEllipsis = false;
    /**
     * Makes onLayout resize even when the bounds did not change. resizeText clears it.
     */
    private boolean mNeedsResize = false;

    /**
     * Starting size for resizeText, where 0 disables resizing. The first constructor and
     * setMyLabel set it. The Integer constructor leaves it at 0, so its planets are not resized
     * until setMyLabel runs.
     */
    private float mTextSize;
    private static final String mEllipsis = "...";

    /**
     * Numeric value of name, or 0 for "Z" or a blank name.
     */
    int intName;

    /**
     * Any name other than "Z" must parse as an integer, because it is passed to Integer.parseInt.
     * For example, "5" gives background "planet_05" and text "5", while "Z" gives a view with no
     * background that is GONE.
     */
    public Planet(Context context,
                  AttributeSet attrs,
                  FrameLayout.LayoutParams lp,
                  String myName,
                  Integer t) {
        super(context, attrs);

        planetImages = new ArrayList<>(Arrays.asList(
            "planet_01", "planet_02", "planet_03", "planet_04", "planet_05",
            "planet_06", "planet_07", "planet_08", "planet_09", "planet_00"));

        planetGlowImages = new ArrayList<>(Arrays.asList(
            "pglow_01", "pglow_02", "pglow_03", "pglow_04",
            "pglow_05", "pglow_06", "pglow_07", "pglow_08"));

        planets = new ArrayList<>(Arrays.asList("1", "2", "3",
            "4", "5", "6", "7", "8", "9"));

        // This changes the caller's params object itself before it is applied to this view.
        lp.gravity = Gravity.CENTER;
        this.setLayoutParams(lp);

        name = myName;

        // The format pads with one literal zero, so 5 gives "planet_05". Names longer than one
        // digit would produce a three-digit suffix.
        if (!name.equals("Z")) {
            intName = Integer.parseInt(name.trim());
            int resId;
            resId = CommonUtility.getResourceId(context,
                String.format(Locale.US, "planet_0%d",intName), "drawable");

            this.setBackgroundResource(resId);
        }

        // Recomputes intName so that "Z" ends at 0. For numeric names the value matches the one
        // parsed above.
        if (!name.equals("Z") && name.trim().length() > 0) {
            intName = Integer.parseInt(name.trim());
        } else {
            intName = 0;
        }

        origname = name;
        myType = "1";
        origtype = myType;

        if (!name.equals("Z")) {
            this.setText(myName);
            this.setGravity(Gravity.CENTER);
            this.setPadding(0,4,0,4);

            // The shared adjusted size wins once any planet has been shrunk, so new planets start
            // at the size that last fitted.
            if (PlayConstants.PLANET_ADJUSTED_SIZE != 0) {
                mTextSize = PlayConstants.PLANET_ADJUSTED_SIZE;
            } else {
                mTextSize = PlayConstants.PLANET_TEXTSIZE;
            }

            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

            //color it
            String tagValue = null;

            if (specialTags != null) {
                tagValue = TextUtils.join("",specialTags);
            }

            this.setTextColor(CommonUtility.myColorElement( name.trim(), tagValue ));

            this.setTypeface(FontManager.getNUMFont());
            this.setVisibility(View.VISIBLE);

        } else {
            // The planet is hidden here and hidden again after setDisplay, because setDisplay's
            // first case sets INVISIBLE, which would otherwise override GONE.
            this.setVisibility(View.GONE);
        }

        this.specialValue = "0";

        // Resets the type through the GameDefaults type table. This also overwrites origtype with
        // "1".
        this.setDisplay(myType);
        // Must exist before any tagSpecial or tagSingle call. makePlanet tags the planet right
        // after construction and relies on it.
        this.specialTags = new ArrayList<>();
        this.setClickable(false);

        if (this.name.equals("Z")) {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a planet from an integer without layout params, without text size or color, and
     * without calling setDisplay. The text size stays at the XML or theme default, and the bottom
     * padding is 10.
     */
    public Planet(Context context,
                  AttributeSet attrs,
                  Integer t) {

        super(context, attrs);

        planetImages = new ArrayList<>(Arrays.asList(
            "planet_01", "planet_02", "planet_03", "planet_04", "planet_05",
            "planet_06", "planet_07", "planet_08", "planet_09", "planet_00"));

        planetGlowImages = new ArrayList<>(Arrays.asList(
            "pglow_01", "pglow_02", "pglow_03", "pglow_04",
            "pglow_05", "pglow_06", "pglow_07", "pglow_08"));

        planets = new ArrayList<>(Arrays.asList("1", "2", "3",
            "4", "5", "6", "7", "8", "9"));

        // The name comes from Integer.toString, so the "Z" and blank checks below never match
        // here. Any t therefore leads to a planet_0N lookup.
        name = t.toString();
        origname = name;
        myType = "1";
        origtype = myType;

        int resId;

        if (!name.equals("Z") && name.trim().length() > 0) {
            intName = Integer.parseInt(name.trim());
            resId = CommonUtility.getResourceId(context, String.format(Locale.US, "planet_0%d",intName), "drawable");
            this.setBackgroundResource(resId);
        } else {
            intName = 0;
        }

        this.setText(t.toString());
        this.specialValue = "0";
        this.specialTags = new ArrayList<>();
        this.setVisibility(View.VISIBLE);
        this.setClickable(false);
        this.setTypeface(FontManager.getNUMFont());
        this.setGravity(Gravity.CENTER);
        this.setPaddingRelative(0,0,0,10);
    }

    // 플레이 데이터 종류별 배열에 담기
    public Map getMap() {
        Map map = new HashMap();
        map.put("name", this.name);
        map.put("origtype", this.origtype);
        map.put("origname", this.origname);
        map.put("myType", this.myType);
        map.put("specialValue", this.specialValue);
        map.put("tagForNest", this.tagForNest);
        map.put("specialTags", this.specialTags);
        map.put("butterflyType", this._butterflyType);
        return map;
    }

    /**
     * Replaces the params outright, so margins set through setTopCorner are lost.
     */
    public void resetLayoutParms(int width, int height) {
        this.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    // rebuilds a planet from a map made by getMap()
    @SuppressWarnings("all")
    public static Planet makePlanet(Context mContext, FrameLayout.LayoutParams slotRect, Map map) {

        String name = (String)map.get("origname");
        // Parsing through a Double string accepts the value whether it was stored as 2 or as 2.0.
        // Both give 2, and a missing value throws NumberFormatException.
        int butterflyType = (int)Double.parseDouble(String.valueOf(map.get("butterflyType")));
        ArrayList<String> tagsAry = (ArrayList<String>) map.get("specialTags");
        String specialTagValues = null;
        int tagsCount = tagsAry.size();

        if (tagsCount > 0) {
            specialTagValues = tagsAry.get(0);
        }

        Planet p;

        // A tagged planet is rebuilt with its saved name. Only the first saved tag
        // is restored, and specialTags must be a non-null list.
        if (tagsCount == 0) {
            p = new Planet(mContext, null, slotRect, name, 1);
            p.setDisplay("1");
        } else {
            p = new Planet(mContext, null, slotRect, name, 1);
            String tagValue = specialTagValues;

            p.setDisplay("1");

            // The butterfly type is set before tagSpecial so that it is already in place if the
            // tag starts a sprite.
            p._butterflyType = butterflyType;
            p.tagSpecial(tagValue);
        }

        return p;
    }

    //MARK:- Basic Calls --------------------------------------------
    public void setNewNumber(String num) {

        // An empty special value makes revealNewNumber re-apply the tags already on the planet.
        this.revealNewNumber(num, "");
    }

    /**
     * Requires FrameLayout params. Returns {leftMargin, topMargin}, the pair setTopCorner expects
     * back.
     */
    public int[] getTopCorner() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        int[] result = new int[2];
        result[0] = lp.leftMargin;
        result[1] = lp.topMargin;

        return result;
    }

    /**
     * Maps "1".."9" to 0..8, and anything above 9 to 9, the index of planet_00 in planetImages.
     * For example, "10" gives 10-1 = 9, which stays 9. Non-numeric names throw.
     */
    private int getImageIndex() {
        int n = Integer.parseInt( this.name );
        n--;

        if (n > 8) {
            n = 9;
        }

        return n;
    }

    public String getName() {
        return this.name.trim();
    }

    public int getIntName() {
        return intName;
    }

    public void setRowCol(int r, int c) {
    }

    public String specialType(boolean withRecursion) {
        //return the special type of the slot. here, the superview kicks this ball around.

        if (name.equals("?")) {
            return "?";
        }   //what's special about this type? absolutely nothing. :)

        // Tags are checked in a fixed order and the first match wins. Both M and R count as Beer.
        // The three ring names all end in "ring", which isSpecial relies on.
        if (this.specialTags.contains("M") || this.specialTags.contains("R")) {
            return "Beer";

        } else if ( this.specialTags.contains("6") ) {
            return "Rubyring";

        } else if ( this.specialTags.contains("7") ) {
            return "Diamondring";

        } else if ( this.specialTags.contains("8") ) {
            return "Firering";

        } else if ( this.specialTags.contains("(") ) {
            return "Key";
        } else if ( this.specialTags.contains(")") ) {
            return "Jail";
        } else if ( this.specialTags.contains(">") ) {
            return "Tony";
        } else if ( this.specialTags.contains("U") ) {
            return "Umbrella";
        }

        // The parent is asked with recursion off, so the lookup goes up one level and does not
        // bounce back down.
        if (withRecursion) {
            PlanetNestView parentView = this.superview();

            if (parentView != null) {
                return parentView.specialType(false);
            }
        }

        return "";
    }

    /**
     * Returns the live list, so callers that change it change this planet's tags.
     */
    public List<String> allTags() {
        return specialTags;
    }

    public String getTagsValue() {
        // For example, ["7"] gives "7" and an empty list gives "".
        return TextUtils.join("", specialTags);
    }

   /**
    * tp must hold at least two entries, {left, top}. Reapplying the params requests a new layout.
    */
   public void setTopCorner(int[] tp) {
       FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
       lp.leftMargin = tp[0];
       lp.topMargin = tp[1];
       this.setLayoutParams(lp);
   }

    /**
     * Treats any parent as a PlanetNestView, so a parent of another type causes a
     * ClassCastException. Returns null when the planet is detached.
     */
    public PlanetNestView superview() {
        if (this.getParent() != null) {
            return (PlanetNestView)this.getParent();
        }

        return null;
    }

    public void removeFromSuperView() {
        if (this.getParent() != null) {
            ViewGroup vg = (ViewGroup)this.getParent();
            vg.removeView(this);
        }
    }

    /**
     * Expects myAnimation to hold the ring sprite started by tagSingle. It stops the sprite,
     * clears the background, and then lets revealNewNumber redraw the plain planet.
     */
    public void breakRing() {
        //this time, kill all the ring tags to turn it into a normal planet.
        specialTags.remove("6");
        specialTags.remove("7");
        specialTags.remove("8");

        myAnimation.stop();
        myAnimation = null;
        this.setBackground(null);

        // The tags are now free of rings and the special value is empty, so revealNewNumber
        // restores the planet_0N background and the number color.
        this.revealNewNumber(name, "");
    }


    // text color by number (1~9), or the ring color when tagged with a ring
    private int myColorElement1() {
        // Picks the color by number, with 0 or 10 and above falling to pcolor_0. A joined ring tag
        // of 6, 7 or 8 then overrides it. For example, name "3" with tags ["7"] gives tagcolor_7.
        int i = Integer.parseInt(name);
        int result = 0x000000;

        switch (i) {
            case 1: result = (getResources().getColor(R.color.pcolor_1)); break;
            case 2: result = (getResources().getColor(R.color.pcolor_2)); break;
            case 3: result = (getResources().getColor(R.color.pcolor_3)); break;
            case 4: result = (getResources().getColor(R.color.pcolor_4)); break;
            case 5: result = (getResources().getColor(R.color.pcolor_5)); break;
            case 6: result = (getResources().getColor(R.color.pcolor_6)); break;
            case 7: result = (getResources().getColor(R.color.pcolor_7)); break;
            case 8: result = (getResources().getColor(R.color.pcolor_8)); break;
            case 9: result = (getResources().getColor(R.color.pcolor_9)); break;
            default: result = (getResources().getColor(R.color.pcolor_0));
        }

        // 기본 tag(ring)인 경우
        if (this.specialTags != null && this.specialTags.isEmpty() == false) {

            String str = TextUtils.join("", this.specialTags);

            // The joined tags must parse as an integer unless they are "Z". Values other than 6, 7
            // or 8 keep the number color.
            if (str != null && !str.equals("") && str.equals("Z") == false) {

                switch (Integer.parseInt(str)) {
                    case 6: result = getResources().getColor(R.color.tagcolor_6); break;
                    case 7: result = getResources().getColor(R.color.tagcolor_7); break;
                    case 8: result = getResources().getColor(R.color.tagcolor_8); break;
                }
            }

        }

        return result;
    }

    /**
     * Stores the variant before tagging M, so the beer sprite and any later setAnimal call see it.
     */
    public void tagButterfly(int n) {
        _butterflyType = n;
        tagSpecial("M");
    }

    // 글자수에 맞춰서 동적 폰트크기 변경기능 추가
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The limits are the inner content box after compound paddings. Resizing runs before
        // super.onLayout so the new size is used in this pass.
        if (changed || mNeedsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Starts at mTextSize, capped by mMaxTextSize if one is set, and steps down 2 px until the
     * measured height fits or the floor is reached. For example, a start of 19 with text that
     * never fits goes 19, 17, 15, 14.
     */
    public void resizeText(int width, int height) {
        CharSequence text = getText();

        // Do not resize if the view does not have dimensions or there is no
        // text
        // or if mTextSize has not been initialized
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
            || mTextSize == 0) {
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = getPaint();
        // Measures the text as displayed, for example after any transformation such as all-caps.
        if(getTransformationMethod() != null)
            text = getTransformationMethod().getTransformation(text, this);

        // Store the current text size
        float oldTextSize = textPaint.getTextSize();

        float targetTextSize = mMaxTextSize > 0 ? Math.min(mTextSize,
            mMaxTextSize) : mTextSize;
        int textHeight = getTextHeight(text, textPaint, width, targetTextSize);

        while ((textHeight > height) && targetTextSize > mMinTextSize) {
            targetTextSize = Math.max(targetTextSize - 2, mMinTextSize);
            textHeight = getTextHeight(text, textPaint, width, targetTextSize);
        }

        // Reached only when the floor is hit and the text still overflows.
        if (mAddEllipsis && targetTextSize == mMinTextSize
            && textHeight > height) {
            // Make a copy of the original TextPaint object for measuring
            TextPaint paintCopy = new TextPaint(textPaint);
            // Measure using a StaticLayout instance
            StaticLayout staticLayout = new StaticLayout(text, paintCopy,
                width, Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);
            // Check that we have a least one line of rendered text
            if (staticLayout.getLineCount() > 0) {
                // Since the line at the specific vertical position would be cut
                // off,
                // we must trim up to the previous line
                int lastLine = staticLayout.getLineForVertical(height) - 1;
                // If the text would not even fit on a single line, clear it
                if (lastLine < 0) {
                    setText("");
                }
                // Otherwise, trim to the previous line and add an ellipsis
                else {
                    int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = textPaint.measureText(mEllipsis);
                    // Trim characters off until we have enough room to draw the
                    // ellipsis
                    while (width < lineWidth + ellipseWidth) {
                        lineWidth = textPaint.measureText(text.subSequence(
                            start, end).toString());
                        end--;
                    }
                    setText(text.subSequence(0, end) + mEllipsis);
                }
            }
        }

        // Some devices try to auto adjust line spacing, so force default line
        // spacing
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);

        // Every planet shares this value. A shrink on one planet sets the starting size for all
        // later constructions and relabels, and nothing in this class raises it again.
        PlayConstants.PLANET_ADJUSTED_SIZE = targetTextSize;
        setLineSpacing(mSpacingAdd, mSpacingMult);

        mNeedsResize = false;
    }

    /**
     * Measures on a copy so that the view's own paint keeps its size. includePad is true here,
     * unlike the ellipsis layout.
     */
    private int getTextHeight(CharSequence text, TextPaint textPaint,
                              int width, float textSize) {
        // Make a copy of the original TextPaint object for measuring
        TextPaint paintCopy = new TextPaint(textPaint);
        // Update the text paint object
        paintCopy.setTextSize(textSize);
        // Draw using a static layout
        StaticLayout staticLayout = new StaticLayout(text, paintCopy, width,
            Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);

        return staticLayout.getHeight();
    }

    //MARK:- Visual stuff -------------------------------------------
    public void setDisplay(String type) {

        this.myType = type;
        this.origtype = type;

        // The type's position in GameDefaults.planetTypes decides the case. Index 0 blanks the
        // slot: name " ", type "0", no background, invisible. Indexes 1 to 3 become type "1", and
        // an unknown type (-1) is kept as given.
        switch (GameDefaults.getInstance().planetTypes().indexOf(this.myType)) {
            case 0: {
                name = " ";
                myType = "0";
                this.setBackgroundResource(0);
                this.setText(" ");
                setVisibility(View.INVISIBLE);
                break;
            }

            case 1:
            case 2:
                myType = "1";
                break;

            // This case has no break and falls into default, which does nothing more.
            case 3: {
                myType = "1";
            }

            default:
                break;
        }

        this.invalidate();
    }

    /**
     * Fades from opaque to clear over 300 ms. With a repeat count of 0 the REVERSE mode never
     * takes effect. Because fillAfter is not set, the view returns to full opacity when the fade
     * ends.
     */
    public void glowOnce() {
        // glow in 0.3 seconds
        AlphaAnimation glow = new AlphaAnimation(1.0f, 0.0f);
        glow.setDuration(300);
        glow.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        glow.setRepeatCount(0); // Repeat animation 0 times
        glow.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

        this.startAnimation(glow);
    }

    //MARK:- "Re-"training on something ----------------------------
    //sets number and color based on slot type.
    public void revealNewNumber(String num, String newSpecialValue) {

        // When myType is "1", num must parse as an integer, since the background lookup parses it
        // again.
        this.name = num;

        if (!name.equals("Z") && name.trim().length() > 0) {
            intName = Integer.parseInt(name.trim());
        } else {
            intName = 0;
        }

        // An empty or "1" special value puts the planet back to the normal type before the
        // background is chosen.
        if (newSpecialValue.equals("1") || newSpecialValue.equals("")) {
            myType = "1";
        }

        // This plain background can be replaced right away if tagSpecial below starts a sprite.
        if (myType.equals("1")) {
            intName = Integer.parseInt(name.trim());
            String resName = String.format(Locale.US, "planet_0%d",intName);
            int resId = CommonUtility.getResourceId(this.getContext(), resName, "drawable");
            setBackgroundResource(resId);
        }

        // The planet must be attached to a PlanetNestView, because resetTransform calls methods on
        // its parent.
        this.resetTransform((PlanetNestView)(this.getParent()));

        // With no new special value and no tags, only the number color is applied. For example,
        // revealNewNumber("4", "") on an untagged planet shows planet_04 with the color for 4.
        if (newSpecialValue.equals("") && ((this.specialTags == null) || (this.specialTags.isEmpty()))) {
            this.setTextColor(CommonUtility.myColorElement(name, newSpecialValue));
            this.setTypeface(FontManager.getNUMFont());
            this.invalidate();

            return;
        }

        String newValue = "";

        // An empty value re-applies the existing tags. For example, ["6"] gives tagSpecial("6"),
        // which puts the ruby sprite back over the planet_0N background.
        if (newSpecialValue.equals("")) {
            newValue = TextUtils.join("", specialTags);
        } else {
            newValue = newSpecialValue;
        }

        this.tagSpecial(newValue);
        this.setTextColor(CommonUtility.myColorElement(name, newValue));
        this.setTypeface(FontManager.getNUMFont());
        this.invalidate();
    }

    //used in revealNewNumber to revert back to normal button text, etc
    private void resetTransform(PlanetNestView other) {

        // The label is hidden while the parent reports Treasure, Broadway or Stone. Otherwise the
        // text and size are reset and the planet is shown.
        if (other.specialType(false).equals("Treasure") ||
            other.specialType(false).equals("Broadway") ||
            other.specialType(false).equals("Stone")) {
            this.setVisibility(View.INVISIBLE);

        } else {

            this.setMyLabel();
            this.setVisibility(View.VISIBLE);
        }
        other.invalidate();
    }

    // 새로운 숫자로 교체 시 사용됨.
    private void setMyLabel() {
        // Padding here is 0 on every side, unlike the 4 px top and bottom padding set by the first
        // constructor.
        this.setText(this.name);

        if (PlayConstants.PLANET_ADJUSTED_SIZE != 0) {
            mTextSize = PlayConstants.PLANET_ADJUSTED_SIZE;
        } else {
            mTextSize = PlayConstants.PLANET_TEXTSIZE;
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        this.setGravity(Gravity.CENTER);
        this.setPadding(0,0,0,0);
    }

    //MARK:- Hazard calls -------------------------------------------
    //define the rings and the special OBJECTS
    public void tagSpecial(String newR) {

        // Split before the empty check, so CommonUtility.breakToArray also receives "".
        String[] separated = CommonUtility.breakToArray(newR);
        String tagValue;
        String tagValues = "";

        if(newR.equals(""))
            return;

        char firstTagCharacter = newR.charAt(0);

        // a lowercase first character stands for a single tag: g/h/i are the rings, others map to uppercase
        if (firstTagCharacter > 96) {

            switch (firstTagCharacter) {
                case 103:
                    tagValue = "6";
                    tagValues = "6";
                    separated = new String[1];
                    separated[0] = tagValue;
                    break;
                case 104:
                    tagValue = "7";
                    tagValues = "7";
                    separated = new String[1];
                    separated[0] = tagValue;
                    break;
                case 105:
                    tagValue = "8";
                    tagValues = "8";
                    separated = new String[1];
                    separated[0] = tagValue;
                    break;

                default:
                    int c = firstTagCharacter-32;
                    String firstTagValue = Character.toString ((char) c);
                    tagValues = firstTagValue;
                    separated = new String[1];
                    separated[0] = tagValues;
                    break;
            }

        }

        // Each tagSingle call clears the list before adding, so when several tags are given the
        // last one that adds a tag wins. "T" and unknown tags leave the list as it was.
        for(String v: separated) {
            this.tagSingle( v );
        }

        String str = null;

        if (specialTags != null) {
            str = TextUtils.join("", this.specialTags);
        }

        // The color is recomputed from the tags that ended up stored, not from newR.
        this.setTextColor(CommonUtility.myColorElement(this.name.trim(), str));
    }

    public boolean isSpecial(boolean withRecursion) {

        // Any stored tag whose type is not a ring counts as special. For example, ["("] gives Key,
        // so true, while ["6"] gives Rubyring, so false. A tag that specialType does not know
        // gives "", which counts as special.
        if ((specialTags != null) && (specialTags.size() > 0)) {
            return (!specialType(false).endsWith("ring"));
        }

        // With no tags, the parent decides, so the planet must then be attached to a
        // PlanetNestView.
        if (withRecursion == true) {
            return ((PlanetNestView)this.getParent()).isSpecial(false);
        }

        return false;
    }

    // sets the background and the tag for a single special tag
    public void tagSingle(String tag) {

        // Character codes 48 to 58 (the digits and ':') are parsed as numbers, so "6" matches case
        // 6. Other tags match by character code, so "(" is 40, ")" is 41 and ">" is 62.
        int c = (int) tag.charAt(0);

        if (c >= 48 && c <= 58) { // 0 ~9
            c = Integer.parseInt(tag);
        }

        switch (c) {

            // 6
        case (6):
            String filename6 = String.format(Locale.US, "swordsprite_02");

            List<Bitmap> rings6 = CommonUtility.getSprites(this.getContext(), filename6,2,3,0,5);
            AnimationDrawable rankAnimation2File6 = new AnimationDrawable();

            for(int i = 0; i<rings6.size(); i++){
                Bitmap bm = rings6.get(i);
                BitmapDrawable frame = new BitmapDrawable(getContext().getResources(), bm);
                rankAnimation2File6.addFrame(frame, 60);
            }

            // Loops endlessly. Calling setVisible with restart set to true rewinds to the first
            // frame before start.
            rankAnimation2File6.setOneShot(false);
            rankAnimation2File6.setVisible(true, true);

            this.setBackground(rankAnimation2File6);
            rankAnimation2File6.start();
            // Kept so that breakRing can stop it. The static-image cases below leave this field
            // unchanged.
            myAnimation = rankAnimation2File6;

            this.specialTags.clear();
            this.specialTags.add(tag);

            break;

            // 7
        case (7):
            String filename7 = String.format(Locale.US, "diamondsprite_02");

            List<Bitmap> rings7 = CommonUtility.getSprites(this.getContext(), filename7,2,3,0,5);
            AnimationDrawable rankAnimation2File7 = new AnimationDrawable();

            for(int i = 0; i < rings7.size(); i++){
                Bitmap bm = rings7.get(i);
                BitmapDrawable frame = new BitmapDrawable(getContext().getResources(), bm);
                rankAnimation2File7.addFrame(frame, 60);

            }

            rankAnimation2File7.setOneShot(false);
            rankAnimation2File7.setVisible(true, true);

            this.setBackground(rankAnimation2File7);
            rankAnimation2File7.start();
            myAnimation = rankAnimation2File7;

            this.specialTags.clear();
            this.specialTags.add(tag);

            break;

            // 8
        case (8):
            String filename8 = String.format(Locale.US, "firesprit_02");

            List<Bitmap> rings8 = CommonUtility.getSprites(this.getContext(), filename8,2,3,0,4);
            AnimationDrawable rankAnimation2File8 = new AnimationDrawable();

            for(int i = 0; i < rings8.size(); i++){
                Bitmap bm = rings8.get(i);
                BitmapDrawable frame = new BitmapDrawable(getContext().getResources(), bm);
                rankAnimation2File8.addFrame(frame, 60);
            }

            rankAnimation2File8.setOneShot(false);
            rankAnimation2File8.setVisible(true, true);

            this.setBackground(rankAnimation2File8);
            rankAnimation2File8.start();
            myAnimation = rankAnimation2File8;

            this.specialTags.clear();
            this.specialTags.add(tag);

            break;

            // (
        case (40):
        // K, P and C are aliases for (, ) and >, and the symbol is what gets stored. That is why
        // specialType only checks the symbols.
        case ('K'):
            this.setBackgroundResource(R.drawable.key_01);

            this.specialTags.clear();
            this.specialTags.add("(");
            break;

            // )
        case (41):
        case ('P'):
            this.setBackgroundResource(R.drawable.bars2);
            this.specialTags.clear();
            this.specialTags.add(")");
            break;

            // >
        case (62):
        case ('C'):
            this.setBackgroundResource(R.drawable.tony_01); // <--tony
            this.specialTags.clear();
            this.specialTags.add(">");
            break;

            // M
        case ('M'):
            String filenameName = String.format(Locale.US, "beersprite_02");

            List<Bitmap> beers = CommonUtility.getSprites(this.getContext(), filenameName,2,3,0,5);
            AnimationDrawable rankAnimationFile = new AnimationDrawable();

            for (int i = 0; i<beers.size(); i++) {
                Bitmap bm = beers.get(i);
                BitmapDrawable frame = new BitmapDrawable(getContext().getResources(), bm);
                rankAnimationFile.addFrame(frame, 60); //duration in between
            }

            rankAnimationFile.setOneShot(false);
            rankAnimationFile.setVisible(true, true);
            this.setBackground(rankAnimationFile);
            rankAnimationFile.start();
            myAnimation = rankAnimationFile;

            this.specialTags.clear();
            this.specialTags.add(tag);

            break;

            // R
        case ('R'):
            String filenameName2 = String.format(Locale.US, "flowersprite_02");

            List<Bitmap> fs = CommonUtility.getSprites(this.getContext(), filenameName2,3,3,0,8);
            AnimationDrawable rankAnimation2File = new AnimationDrawable();

            for(int i = 0; i<fs.size(); i++){
                Bitmap bm = fs.get(i);
                BitmapDrawable frame = new BitmapDrawable(getContext().getResources(), bm);
                rankAnimation2File.addFrame(frame, 60); //duration in between
            }

            rankAnimation2File.setOneShot(false);
            rankAnimation2File.setVisible(true, true);

            this.setBackground(rankAnimation2File);
            rankAnimation2File.start();
            myAnimation = rankAnimation2File;

            this.specialTags.clear();
            this.specialTags.add(tag);

            break;

            // U
        case ('U'):
            this.setBackgroundResource(R.drawable.treasuretgt);

            this.specialTags.clear();
            this.specialTags.add("U");
            break;

            // T
        case ('T'):
            // Marks the planet for its nest only, without touching the background or specialTags.
            this.tagForNest = "T";
            break;

        // Unknown tags change nothing.
        default:
            break;
        }
    }

    public void setAnimal() {

        // For animal 0, the stored butterfly variant becomes the drawable name, with 0 treated as
        // 1. For example, 3 gives "butterfly_03". For animal 2 the cat animation is used, and
        // other values keep the current background.
        switch (AnimalConfig.getInstance().getCurrentANIMAL()) {

            case 0:

                if (_butterflyType == 0) {
                    _butterflyType = 1;
                }

                String filenameName = String.format(Locale.US, "butterfly_%02d", _butterflyType);
                int resId = CommonUtility.getResourceId(this.getContext(), filenameName, "drawable");
                this.setBackgroundResource(resId);
                break;

            case 2:
                this.setBackgroundResource(R.drawable.cat_anim);
                break;
        }

        // For any animal above 0, the current background must be an AnimationDrawable. It is
        // stopped if running, marked not visible, and then started again from its current state.
        if(AnimalConfig.getInstance().getCurrentANIMAL() > 0) {
            AnimationDrawable animation = (AnimationDrawable)this.getBackground();

            if (animation.isRunning()) {
                animation.stop();
            }

            animation.setVisible(false, false);
            animation.start();
        }
    }
}
