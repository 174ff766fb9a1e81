/*
 * Holds one public, non-final debug flag that starts as false.
 */
package com.quaviren.constants;

public class DebugConstants {
    public static boolean DEBUGAPP = false;
}
