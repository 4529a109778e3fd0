package com.callalin.core.util;

import android.content.Context;

/**
 * What the app's package says about itself.
 */
public class NXPackageUtil {
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** The application id the app is published under: its package name. */
    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }
}
