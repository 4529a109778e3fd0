package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play services' App Set ID client, a device service that is not rebuilt
 * here. It stands for a device without Google Play services: each lookup fails.
 */
public final class AppSet {

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return () -> Tasks.forException(new IllegalStateException("Google Play services is not available on this device"));
    }
}
