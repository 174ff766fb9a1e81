package com.quaviren.managers;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaviren.MyApplication;

/**
 * Static helpers that load typefaces from the app's assets folder through the application
 * instance. Every getter builds a new Typeface on each call, so callers that reuse a font should
 * keep the returned object.
 */
public class FontManager {

    /**
     * Walks the whole subtree depth-first, recursing into nested ViewGroups. Every TextView it
     * finds gets the getFont() typeface.
     */
    public static void setAllTextView(final ViewGroup container) {
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            final View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Recursive call.
                setAllTextView((ViewGroup)child);
            }
            else if (child instanceof TextView) {
                // Put your font in assests folder.
                // assign name of the font here (Must be case sensitive)
                ((TextView) child).setTypeface(getFont());
            }
            else if (child instanceof Button) {
                // Put your font in assests folder.
                // assign name of the font here (Must be case sensitive)
                ((Button) child).setTypeface(getFont());
            }
        }
    }

    /**
     * Asset names must match the file name exactly, including case. Otherwise createFromAsset
     * cannot find the font.
     */
    public  static Typeface getNUMFont(){
        // This one will get the font
        Typeface myNewTypeFace = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "stylus.ttf");
        return myNewTypeFace;
    }

    /**
     * Create a method to return our Typeface
     * */
    public  static Typeface getFont(){
        // This one will get the font
        Typeface myNewTypeFace = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "steelfish-rg.ttf");
        return myNewTypeFace;
    }


    public  static Typeface getAvenirFont(){
        // This one will get the font
        Typeface myNewTypeFace = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "avenir-next-bold.ttf");
        return myNewTypeFace;
    }

    public  static Typeface getDimboFont(){
        // This one will get the font
        Typeface myNewTypeFace = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "dimbo-regular.ttf");
        return myNewTypeFace;
    }

    public  static Typeface getDimboItalicFont(){
        // This one will get the font
        Typeface myNewTypeFace = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "dimbo-Italic.ttf");
        return myNewTypeFace;
    }

    public  static Typeface getCoolFont(){
        // This one will get the font
        Typeface myNewTypeFace = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "coolvetica_rg.ttf");
        return myNewTypeFace;
    }

}
