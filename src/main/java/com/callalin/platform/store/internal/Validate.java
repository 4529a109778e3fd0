/*
 * Precondition checks run before the store starts: a null argument throws a NullPointerException
 * that names it, and a permission the manifest does not declare throws an IllegalStateException.
 */
package com.callalin.platform.store.internal;

import android.Manifest;
import android.content.Context;

import com.callalin.platform.ui.policy.permission.NUIRuntimePermission;

/**
 * Checks what the store needs before it starts; each check throws when it is not met.
 */
public class Validate {
    /**
     * The billing permission string, checked the same way as INTERNET.
     */
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void hasInternetPermissions(Context context) {
        hasPermission(context, Manifest.permission.INTERNET);
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, BILLING_PERMISSION);
    }

    /** Install-time permissions are granted when the manifest declares them. */
    private static void hasPermission(Context context, String permission) {
        // Only the manifest is checked; no runtime request is made here.
        if (!NUIRuntimePermission.INSTANCE.isPermissionFromManifest(context, permission)) {
            throw new IllegalStateException("The app's manifest must declare " + permission + ".");
        }
    }
}
