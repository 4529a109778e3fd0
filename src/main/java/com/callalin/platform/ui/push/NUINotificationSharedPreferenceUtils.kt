/*
 * Persists two pieces of notification state across restarts: a counter that hands out request
 * codes, and a JSON map from group summary ids to group names. Both are written with commit, so
 * the next read sees them.
 */
package com.callalin.platform.ui.push

import android.content.Context
import org.json.JSONObject

/**
 * Keeps the push notifications' request codes and their groups' summary ids in a private
 * preference file.
 */
object NUINotificationSharedPreferenceUtils {
    private const val PREFERENCE_NAME = "NUINotificationPref"
    private const val KEY_REQUEST_CODE = "requestCode"
    private const val KEY_GROUPS = "groups"

    /**
     * A new code on every call, from NOTIFICATION_DEFAULT_ID upwards, so no two PendingIntents
     * (and no two notifications) share one and none meets a group summary id.
     */
    @Synchronized
    fun getCurrentRequestCode(context: Context): Int {
        val preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        // For example, a stored 41 returns 41 and stores 42; with nothing stored, the first call
        // returns NOTIFICATION_DEFAULT_ID. After Int.MAX_VALUE, the next code wraps back to that
        // default.
        val code = preferences.getInt(KEY_REQUEST_CODE, NUINotificationManager.NOTIFICATION_DEFAULT_ID)
        val next = if (code == Int.MAX_VALUE) NUINotificationManager.NOTIFICATION_DEFAULT_ID else code + 1
        // commit inside the lock writes the next code before another caller can read it.
        preferences.edit().putInt(KEY_REQUEST_CODE, next).commit()
        return code
    }

    /** Each group's summary notification id and the group's name. */
    fun getGroupsInfo(context: Context): MutableMap<Int, String> {
        val stored = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_GROUPS, "{}")
        val groups = JSONObject(stored ?: "{}")
        // JSON keys are strings, so {"7":"news"} comes back as 7 mapped to news.
        return groups.keys().asSequence().associateTo(mutableMapOf()) { it.toInt() to groups.getString(it) }
    }

    fun setGroupsInfo(context: Context, groups: MutableMap<Int, String>) {
        // Keys become strings for JSON, and the whole stored map is replaced.
        val json = JSONObject(groups.mapKeys { it.key.toString() })
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_GROUPS, json.toString()).commit()
    }
}
