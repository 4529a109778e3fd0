/*
 * Static readers of device facts: build strings, the default locale, the stored advertising id,
 * the configured store, free memory, and battery from the sticky broadcast. The battery readers
 * take the intent from getBatteryIntent, so one snapshot feeds both state and level, and each maps
 * a missing value to -1.
 */
package com.callalin.pub.bar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import java.util.Locale;

/**
 * What the device tells about itself, read for {@link DeviceInfo}.
 */
class DeviceInfoHelper {

    interface AdIdCallback {
        void onAdId(String adId);
    }

    /** Hands on the advertising id that the SDK keeps, or null when it keeps none. */
    static void requestAdId(Context context, AdIdCallback callback) {
        String adId = NXToyCommonPreferenceController.getInstance().getAdvertisingId();
        // An empty stored id counts as none, and the callback runs at once on the calling thread.
        callback.onAdId(adId == null || adId.isEmpty() ? null : adId);
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The store that the SDK's settings name (such as google). */
    static String getMarket(Context context) {
        return NXPApplicationConfigManager.getInstance().getStoreType();
    }

    static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The last battery broadcast (sticky), or null when there is none. */
    static Intent getBatteryIntent(Context context) {
        // With a null receiver nothing is registered; only the sticky intent comes back, so
        // nothing needs unregistering.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** A BatteryManager.BATTERY_STATUS_* value, or -1 when unknown. */
    static int getBatteryState(Intent battery) {
        // -1 comes back both for a null intent and for an intent that lacks the status extra.
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    /** The charge from 0 to 1, or -1 when unknown. */
    static float getBatteryLevel(Intent battery) {
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 with scale 100 gives 0.45, while a missing level or a scale of 0 gives -1
        // instead of a division.
        return level < 0 || scale <= 0 ? -1f : level / (float) scale;
    }

    /** The bytes of memory the system has free. */
    static long getFreeMemory(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        return memory.availMem;
    }
}
