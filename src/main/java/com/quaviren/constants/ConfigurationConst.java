/*
 * Holds the two fixed divisors for screen scaling; for example, a screen 411 dp wide gives a width
 * ratio of about 1.14.
 */
package com.quaviren.constants;

/**
 * Reference screen the layouts are sized for, in dp (a 1080x1920 screen at density 3 is 360x640
 * dp). MyApplication divides the real size in dp by these to get its width and height ratios.
 */
public class ConfigurationConst {

    public static final int STD_WIDTH = 360;
    public static final int STD_HEIGHT = 640;
}
