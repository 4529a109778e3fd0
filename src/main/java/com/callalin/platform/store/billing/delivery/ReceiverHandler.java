/*
 * Handler bound to the main looper that passes every Message it dispatches straight to one
 * PollingReceiver, so the receiver runs on the main thread whichever thread sent the message.
 */
package com.callalin.platform.store.billing.delivery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

/** Hands the polling results to their receiver on the main thread. */
public class ReceiverHandler extends Handler {
    private final PollingReceiver receiver;

    public ReceiverHandler(@NonNull PollingReceiver receiver) {
        super(Looper.getMainLooper());
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        receiver.onReceiveEvent(msg);
    }
}
