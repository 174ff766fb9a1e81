/*
 * Stand-in for SuperToasts 2.x's SuperActivityToast (not served by any registry here; the served
 * 1.3.4 has another package): a toast that can be dismissed. Nothing here shows one, so dismiss
 * has nothing to take away.
 */
package com.github.johnpersano.supertoasts.library;

public class SuperActivityToast {

    /**
     * Empty here, unlike SuperToasts, where dismiss removes the toast that is showing.
     */
    public void dismiss() {
    }
}
