/*
 * Stores livestream settings of type Int, Long, Double and String in a private preferences file
 * named "Livestream". Until initialize runs, getters return the given default and setters do
 * nothing. SharedPreferences has no double type, so doubles are written as the long holding their
 * raw bits and read back with Double.fromBits, which restores the exact value. Reading a key as a
 * different type than it was written makes SharedPreferences throw ClassCastException.
 */
package com.callalin.livestream

import android.content.Context
import android.content.SharedPreferences

internal object NXPUserPreference {
    private var preferences: SharedPreferences? = null
    fun initialize(context: Context) {
        preferences = context.getSharedPreferences("Livestream", Context.MODE_PRIVATE)
    }

    fun setValue(key: String, value: Int) = setPreference(key, value)
    fun setValue(key: String, value: Long) = setPreference(key, value)
    fun setValue(key: String, value: Double) = setPreference(key, value)
    fun setValue(key: String, value: String) = setPreference(key, value)
    fun getValue(key: String, default: Int): Int {
        var result: Int = default
        preferences?.run {
            result = getInt(key, default)
        }
        return result
    }

    fun getValue(key: String, default: Long): Long {
        var result: Long = default
        preferences?.run {
            result = getLong(key, default)
        }
        return result
    }

    fun getValue(key: String, default: Double): Double {
        var result: Double = default
        preferences?.run {
            result = Double.fromBits(getLong(key, default.toRawBits()))
        }
        return result
    }

    fun getValue(key: String, default: String): String {
        var result: String = default
        preferences?.run {
            // getString returns the non-null default when the key is absent, which is why the
            // assertion holds.
            result = getString(key, default)!!
        }
        return result
    }

    /**
     * Calls are serialized on the object's lock, so concurrent setters run one at a time.
     */
    @Synchronized
    private fun <T> setPreference(key: String, value: T) {
        val prefs = preferences ?: return
        val prefsEditor: SharedPreferences.Editor = prefs.edit()

        when (value) {
            is String -> prefsEditor.putString(key, value)
            is Int -> prefsEditor.putInt(key, value)
            is Long -> prefsEditor.putLong(key, value)
            is Float -> prefsEditor.putFloat(key, value)
            is Boolean -> prefsEditor.putBoolean(key, value)
            // Doubles are stored as their raw bit pattern in a long
            is Double -> prefsEditor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
            else -> return
        }

        prefsEditor.commit()
        prefsEditor.apply()
    }
}
