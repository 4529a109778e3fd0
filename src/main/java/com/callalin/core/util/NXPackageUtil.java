/*
 * Static lookups against the app's own package and PackageManager. The lookups that can miss a
 * package turn NameNotFoundException into 0 or false instead of throwing.
 */
package com.callalin.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the app's package says about itself.
 */
public class NXPackageUtil {
    public static int getTargetSdkVersion(Context context) {
        // Read from the installed ApplicationInfo, i.e. the manifest's target, not the device's
        // API level.
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** The app's version code, or 0 when the package is not found. */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Whether the package is installed and enabled. */
    public static boolean isAppEnabled(PackageManager packageManager, String packageName) {
        try {
            // A package that is installed but disabled is still found here and returns false
            // through enabled.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The application id the app is published under: its package name. */
    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }
}
