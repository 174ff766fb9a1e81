/*
 * Declares one method through which implementers expose their BroadcastReceiver.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;

public interface MessageReceiverInterface {
    public BroadcastReceiver MessageReceiver();
}
