/*
 * Callback that the main-thread handler calls with each delivered polling Message.
 */
package com.callalin.platform.store.billing.delivery;

import android.os.Message;

import androidx.annotation.NonNull;

/** Receives each polling result on the main thread. */
public interface PollingReceiver {
    void onReceiveEvent(@NonNull Message msg);
}
