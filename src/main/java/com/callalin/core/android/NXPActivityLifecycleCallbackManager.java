/*
 * Adds and removes activity lifecycle callbacks on the application that NXPApplicationManager
 * holds, through one shared instance. Both calls go through NXPApplicationManager.getInstance,
 * which throws IllegalStateException until NXPApplicationManager.initialize has run, so callbacks
 * can be added only after the SDK's start.
 */
package com.callalin.core.android;

import android.app.Application;

/**
 * Registers the SDK's activity lifecycle callbacks with the started SDK's application.
 */
public class NXPActivityLifecycleCallbackManager {

    private static final NXPActivityLifecycleCallbackManager instance = new NXPActivityLifecycleCallbackManager();

    public static NXPActivityLifecycleCallbackManager getInstance() {
        return instance;
    }

    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        NXPApplicationManager.getInstance().registerActivityLifecycleCallbacks(callbacks);
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        NXPApplicationManager.getInstance().unregisterActivityLifecycleCallbacks(callbacks);
    }
}
