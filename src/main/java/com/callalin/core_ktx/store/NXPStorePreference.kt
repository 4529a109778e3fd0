/*
 * Persists a store license key and a UUID in a private SharedPreferences file. initialize must be
 * called first, because until then every getter returns an empty string and every setter returns
 * false.
 */
package com.callalin.core_ktx.store

import android.content.Context
import android.content.SharedPreferences

internal object NXPStorePreference {
    private const val ONESTORE_LICENSE_KEY = "com.callalin.platform.store.internal.ONESTORE_LICENSE"
    private const val UUID_KEY = "com.callalin.platform.store.internal.uuid"

    private var preference: StorePreference? = null

    fun initialize(context: Context) {
        preference = StorePreference(context)
    }

    /**
     * A missing key also yields an empty string, so callers cannot tell "unset" from "not
     * initialized".
     */
    fun getLicenseKeyForOneStore(): String {
        return preference?.getString(ONESTORE_LICENSE_KEY, "") ?: ""
    }

    fun setLicenseKeyForOneStore(licenseKey: String): Boolean {
        return preference?.putString(ONESTORE_LICENSE_KEY, licenseKey) ?: false
    }

    fun getUuid(): String {
        return preference?.getString(UUID_KEY, "") ?: ""
    }

    fun setUUID(uuid: String): Boolean {
        return preference?.putString(UUID_KEY, uuid) ?: false
    }

    private class StorePreference(context: Context) {
        private val preference: SharedPreferences

        init {
            preference = context.getSharedPreferences(
                "com.callalin.platform.store.internal.preferences.APP_SETTINGS",
                Context.MODE_PRIVATE
            )
        }

        fun getString(key: String, defaultValue: String? = null): String? {
            return preference.getString(key, defaultValue)
        }

        /**
         * Null or empty values are not written and report false, so a stored value cannot be
         * cleared through these setters. commit writes synchronously and returns whether the write
         * succeeded.
         */
        fun putString(key: String, value: String?): Boolean {
            if (value != null && value.isNotEmpty()) {
                return preference.edit().putString(key, value).commit()
            }
            return false
        }
    }
}
