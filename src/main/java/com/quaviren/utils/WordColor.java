package com.quaviren.utils;

import android.graphics.Color;

/**
 * Utility class that creates a color derived from a word, so the same
 * word always maps to the same color.
 */
public class WordColor {

    private static final float SATURATION = 0.55f;
    private static final float LIGHTNESS  = 0.80f;

    public static int generateColor(String word) {
        int hex = 0;

        hex = generateColor(word, SATURATION, LIGHTNESS);

        return hex;
    }

    public static int generateColor(String word, float saturation, float lightness) {
        int hex = 0;

        int length = word.length();
        // Case is normalized so "apple" and "APPLE" share a color. An empty word throws here.
        String key = word.toUpperCase().charAt(0) + word.substring(1).toLowerCase();
        char[] chars = key.toCharArray();
        float sum = 0f;
        for(char c : chars)
            sum += Math.cos(c);

        // hue is taken from the sine of the cosine sum scaled by the word length
        double angle = sum * (((float) length) / 1.2);
        float hue = 360f * ( (float) Math.abs( Math.sin(angle) ) );

        float[] hsv = new float[] { hue, saturation, lightness };

        // The lightness argument fills the HSV value slot. The hue spans 0 to 360 because it comes
        // from the absolute sine.
        hex = Color.HSVToColor(hsv);
        return hex;
    }

}
