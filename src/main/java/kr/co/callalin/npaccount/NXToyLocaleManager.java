/*
 * Each getInstance builds a new object holding the application context, and getString looks the
 * resource up through NUILocaleManager with that context.
 */
package kr.co.callalin.npaccount;

import android.content.Context;

import com.callalin.platform.ui.util.NUILocaleManager;

/**
 * The SDK's strings in the user's locale.
 */
public class NXToyLocaleManager {
    private final Context context;

    private NXToyLocaleManager(Context context) {
        // The application context, so no activity is held.
        this.context = context.getApplicationContext();
    }

    public static NXToyLocaleManager getInstance(Context context) {
        return new NXToyLocaleManager(context);
    }

    public String getString(int resId) {
        return NUILocaleManager.Companion.getString(context, resId);
    }
}
