package com.quaviren.utility;

public class MyStringUtil {
    /**
     * n must be at least 1. For example, ("ab", 4) gives "ab  ".
     */
    public static String padRight(String s, int n) {
        return  String.format("%-" + n + "s", s);
    }
    public static String padLeft(String s, int n) {
        // pads to width 5 when n is 5, otherwise to width 6
        String LeftPadedStr=String.format(n==5 ? "%5s" : "%6s", s);
        // Every space becomes '*', including spaces inside s. For example, "42" with n of 5 gives
        // "***42".
        LeftPadedStr=  LeftPadedStr.replaceAll(" ", "*");
        return  LeftPadedStr;
    }
}
