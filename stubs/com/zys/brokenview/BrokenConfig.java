/*
 * Stand-in for BrokenView's config (com.zys.brokenview; not served by any registry here): how long,
 * in milliseconds, a view takes to break and its pieces to fall.
 */
package com.zys.brokenview;

public class BrokenConfig {

    public int breakDuration = 700;
    public int fallDuration = 2000;

    public BrokenConfig() {
    }
}
