/*
 * Stores the SDK's device-wide preferences in one private SharedPreferences file and reads device
 * facts from the platform. initialize must run first, because it keeps the application context and
 * opens the file; before then, every getter that touches the preferences throws
 * NullPointerException. Writes go through apply, so later reads see them at once while they reach
 * disk in the background. Per-guid and per-permission values are kept under keys built by
 * appending the id to a prefix.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.callalin.core_ktx.core.utils.NXPTelephonyUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's common preferences: the user's locale and country, the device's ids, and what the
 * device and the app report about themselves.
 */
public class NXToyCommonPreferenceController {

    private static final String PREFERENCE_NAME = "NXToyCommonPreference";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_INITIAL_COUNTRY = "initialCountry";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UUID2 = "uuid2";
    private static final String KEY_ADVERTISING_ID = "advertisingId";
    /**
     * A prefix with the guid appended; for example, "g1" gives "purchaseHistories_g1".
     */
    private static final String KEY_PURCHASE_HISTORIES = "purchaseHistories_";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_USER_INTERFACE_STYLE = "userInterfaceStyle";
    private static final String KEY_USER_INTERFACE_STYLE_BY_API = "userInterfaceStyleChangedByAPI";
    /**
     * A prefix with the permission name appended, giving one key per permission.
     */
    private static final String KEY_PERMISSION_ASKED = "firstTimeAskingPermission_";
    private static final String KEY_LAST_ACCESS_COMMUNITY_ID = "lastAccessCommunityId";
    private static final String KEY_REGION_CHANGE_ALERT_SHOWN = "regionChangeAlertShown";
    private static final String KEY_USE_ARENA_CS_BY_REGION = "useArenaCSByRegion";

    private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();

    private Context context;
    private SharedPreferences preferences;

    public static NXToyCommonPreferenceController getInstance() {
        return instance;
    }

    /**
     * Opens the preferences and, on the first start, stores the device's ids and its first country.
     */
    public void initialize(Context context) {
        // The application context is kept so that the controller outlives any activity it was
        // started from.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Each id is written only when absent, so both stay the same across starts until the app's
        // data is cleared.
        if (!preferences.contains(KEY_UUID)) {
            editor.putString(KEY_UUID, UUID.randomUUID().toString());
        }
        if (!preferences.contains(KEY_UUID2)) {
            editor.putString(KEY_UUID2, UUID.randomUUID().toString());
        }
        if (!preferences.contains(KEY_INITIAL_COUNTRY)) {
            // This is the device's country at the first start, and it can be "" when the default
            // locale names no country.
            editor.putString(KEY_INITIAL_COUNTRY, Locale.getDefault().getCountry());
        }
        // A single apply covers all three writes, and their values are readable at once.
        editor.apply();
    }

    public String getLocale() {
        // Until setLocale stores a value, the default is read from the device locale on each call,
        // so it follows locale changes.
        return preferences.getString(KEY_LOCALE, Locale.getDefault().getLanguage());
    }

    public String getCountry() {
        // Works like getLocale: it gives the device's country until setCountry stores one.
        return preferences.getString(KEY_COUNTRY, Locale.getDefault().getCountry());
    }

    public String getInitialCountry() {
        return preferences.getString(KEY_INITIAL_COUNTRY, "");
    }

    /** Whether Arena's customer service follows the region (the Japan texts for Japan). */
    public boolean getUseArenaCSByRegion() {
        return preferences.getBoolean(KEY_USE_ARENA_CS_BY_REGION, false);
    }

    public String getUUID() {
        // initialize writes both ids, so the "" default shows only if the key is later removed.
        return preferences.getString(KEY_UUID, "");
    }

    public String getUUID2() {
        return preferences.getString(KEY_UUID2, "");
    }

    public String getAdvertisingId() {
        return preferences.getString(KEY_ADVERTISING_ID, "");
    }

    public void setAdvertisingId(String advertisingId) {
        // Overwrites any earlier id; getAdvertisingId answers "" until one is set.
        preferences.edit().putString(KEY_ADVERTISING_ID, advertisingId).apply();
    }

    /** The count of purchases recorded for the guid; 0 when none. */
    public int getPurchaseHistories(String guid) {
        // For example, setPurchaseHistories("g1", 3) then getPurchaseHistories("g1") answers 3,
        // while any other guid still answers 0.
        return preferences.getInt(KEY_PURCHASE_HISTORIES + guid, 0);
    }

    public void setPurchaseHistories(String guid, int count) {
        preferences.edit().putInt(KEY_PURCHASE_HISTORIES + guid, count).apply();
    }

    /**
     * The community the user last opened; 0 when none is stored.
     */
    public long getLastAccessCommunityId() {
        // removeLastAccessCommunityId returns the getter to 0, so 0 cannot be told apart from a
        // stored id of 0.
        return preferences.getLong(KEY_LAST_ACCESS_COMMUNITY_ID, 0L);
    }

    public void setLastAccessCommunityId(long communityId) {
        preferences.edit().putLong(KEY_LAST_ACCESS_COMMUNITY_ID, communityId).apply();
    }

    public void removeLastAccessCommunityId() {
        preferences.edit().remove(KEY_LAST_ACCESS_COMMUNITY_ID).apply();
    }

    /**
     * Whether the alert that the community's region changed was shown.
     */
    public boolean isRegionChangeAlertShown() {
        return preferences.getBoolean(KEY_REGION_CHANGE_ALERT_SHOWN, false);
    }

    public void setRegionChangeAlertShown() {
        preferences.edit().putBoolean(KEY_REGION_CHANGE_ALERT_SHOWN, true).apply();
    }

    public void removeRegionChangeAlertShown() {
        // After removal the flag reads false again, as on a first start.
        preferences.edit().remove(KEY_REGION_CHANGE_ALERT_SHOWN).apply();
    }

    public String getOs() {
        return "android";
    }

    public long getAppVersionCode() {
        try {
            // getLongVersionCode gives the full version code as a long; the result is 0 when the
            // package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The application id last stored by setAppId, else the package name. */
    public String getAppId() {
        return preferences.getString(KEY_APP_ID, context.getPackageName());
    }

    public void setAppId(String appId) {
        preferences.edit().putString(KEY_APP_ID, appId).apply();
    }

    /**
     * The mobile network code: the digits after the country code in the network operator.
     */
    public String getMNC() {
        String mnc = NXPTelephonyUtil.getMnc(context);
        // A null from NXPTelephonyUtil becomes "", and getMCC does the same.
        return mnc == null ? "" : mnc;
    }

    /**
     * The mobile country code: the first three digits of the network operator.
     */
    public String getMCC() {
        String mcc = NXPTelephonyUtil.getMcc(context);
        return mcc == null ? "" : mcc;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getCarrierName() {
        // A null telephony service gives "" rather than throwing.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    /** The preferences, or null before initialize. */
    public SharedPreferences getPreference() {
        return preferences;
    }

    public void setLocale(String locale) {
        preferences.edit().putString(KEY_LOCALE, locale).apply();
    }

    public void setCountry(String country) {
        preferences.edit().putString(KEY_COUNTRY, country).apply();
    }

    /** The user interface style (0 system, 1 light, 2 dark) last applied; -1 before any. */
    public int getUserInterfaceStyle() {
        return preferences.getInt(KEY_USER_INTERFACE_STYLE, -1);
    }

    public void setUserInterfaceStyle(int style) {
        preferences.edit().putInt(KEY_USER_INTERFACE_STYLE, style).apply();
    }

    /** Whether the app chose the user interface style through the API rather than the manifest. */
    public boolean isUserInterfaceStyleChangedByAPI() {
        return preferences.getBoolean(KEY_USER_INTERFACE_STYLE_BY_API, false);
    }

    public void setUserInterfaceStyleChangedByAPI(boolean changed) {
        preferences.edit().putBoolean(KEY_USER_INTERFACE_STYLE_BY_API, changed).apply();
    }

    /** True until the permission has been asked for once (saveRequestedPermissions). */
    public boolean isFirstTimeAskingPermission(String permission) {
        return preferences.getBoolean(KEY_PERMISSION_ASKED + permission, true);
    }

    public void setFirstTimeAskingPermission(String permission, boolean isFirstTime) {
        // Passing true marks the permission as not asked again.
        preferences.edit().putBoolean(KEY_PERMISSION_ASKED + permission, isFirstTime).apply();
    }

    public void saveRequestedPermissions(String[] permissions) {
        // All names go into one editor and a single apply, and an empty array writes nothing.
        SharedPreferences.Editor editor = preferences.edit();
        for (String permission : permissions) {
            editor.putBoolean(KEY_PERMISSION_ASKED + permission, false);
        }
        editor.apply();
    }
}
