/*
 * Thin wrapper over Log.println: every overload funnels into write with a level and a category,
 * and write applies no level check of its own. The message-only overloads are @JvmStatic for Java
 * callers and fall back to DefaultCategory: NONE for v and dd, COMMON for d and e.
 */
package com.callalin.core_ktx.core.log

import android.util.Log
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.NXPLogCategory

/**
 * The SDK's log. Each line is written to android.util.Log under the tag "ToyLog", prefixed with
 * its category. dd is the developer-detail level.
 */
object ToyLog {
    private const val TAG = "ToyLog"

    @JvmStatic
    fun v(message: String) = write(NXPLogLevel.VERBOSE, DefaultCategory.NONE, message)

    @JvmStatic
    fun dd(message: String) = write(NXPLogLevel.DEBUG, DefaultCategory.NONE, message)

    @JvmStatic
    fun d(message: String) = write(NXPLogLevel.DEBUG, DefaultCategory.COMMON, message)

    fun d(category: NXPLogCategory, message: String, feature: Map<String, Any?>? = null) =
        write(NXPLogLevel.DEBUG, category, message, feature)

    fun i(category: NXPLogCategory, message: String, feature: Map<String, Any?>? = null) =
        write(NXPLogLevel.INFO, category, message, feature)

    @JvmStatic
    fun e(message: String) = write(NXPLogLevel.ERROR, DefaultCategory.COMMON, message)

    fun e(category: NXPLogCategory, message: String, feature: Map<String, Any?>? = null) =
        write(NXPLogLevel.ERROR, category, message, feature)

    /** A line that an integration test looks for, tagged with its code. */
    fun it(category: NXPLogCategory, code: NXPIntegrationTestCode, message: String) =
        write(NXPLogLevel.INFO, category, "[${code.name}] $message")

    /**
     * A feature map, when given, follows the message.
     */
    private fun write(level: NXPLogLevel, category: NXPLogCategory, message: String, feature: Map<String, Any?>? = null) {
        // E.g. d(Push.PUSH, "hi", mapOf("a" to 1)) writes "[PUSH] hi {a=1}" at DEBUG.
        Log.println(level.priority, TAG, "[${category.name}] $message" + (feature?.let { " $it" } ?: ""))
    }
}
