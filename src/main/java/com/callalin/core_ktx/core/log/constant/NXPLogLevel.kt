/*
 * Each priority is the android.util.Log constant that ToyLog hands straight to Log.println.
 */
package com.callalin.core_ktx.core.log.constant

import android.util.Log

/**
 * Log levels, each with the android.util.Log priority it is written at.
 */
enum class NXPLogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR)
}
