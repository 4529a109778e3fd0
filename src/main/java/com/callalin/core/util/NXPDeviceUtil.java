/*
 * Starts an asynchronous App Set ID lookup. On success it stores scope and id in NXPDevice before
 * telling the listener. On failure only the listener hears, with -1 and the exception's message.
 */
package com.callalin.core.util;

import android.content.Context;

import com.callalin.core_ktx.core.android.NXPDevice;
import com.callalin.core_ktx.core.android.NXPDeviceListener;
import com.google.android.gms.appset.AppSet;

/**
 * Looks up the device's App Set ID, keeps it in NXPDevice for the requests' headers and tells the
 * listener.
 */
public class NXPDeviceUtil {

    /** The code a failed lookup reports. */
    public static final int APP_SET_ID_NOT_AVAILABLE = -1;

    public static void processGetAppSetId(Context context, NXPDeviceListener listener) {
        AppSet.getClient(context.getApplicationContext()).getAppSetIdInfo()
                .addOnSuccessListener(info -> {
                    // Stored first, so the listener's code already sees the new values in
                    // NXPDevice.
                    NXPDevice.INSTANCE.setAppSetIdInfo(info.getScope(), info.getId());
                    listener.onSuccessGetAppSetId(info.getScope(), info.getId());
                })
                .addOnFailureListener(e -> listener.onFailureGetAppSetId(APP_SET_ID_NOT_AVAILABLE, e.getMessage()));
    }
}
