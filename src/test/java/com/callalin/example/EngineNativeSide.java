/*
 * Replaces, under Robolectric, the body of KdAndroidNativeAPI.onRequestPermissionsResult;
 * EngineHostExample names this class in its @Config shadows. Each call overwrites the two static
 * fields with the arrays it received and prints them.
 */
package com.callalin.example;

import com.callalin.kdandroidnative.KdAndroidNativeAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stands in, under Robolectric, for the engine's native side of
 * {@link KdAndroidNativeAPI#onRequestPermissionsResult}: it keeps and prints what it got.
 */
@Implements(KdAndroidNativeAPI.class)
public class EngineNativeSide {

    /**
     * These are static, so they hold the last call's arrays for the rest of the JVM until the next
     * call; the arrays are stored as passed, not copied.
     */
    public static String[] lastPermissions;
    public static int[] lastGrantResults;

    @Implementation
    protected static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        lastPermissions = permissions;
        lastGrantResults = grantResults;
        System.out.println("native onRequestPermissionsResult: " + Arrays.toString(permissions)
                + " -> " + Arrays.toString(grantResults));
    }
}
