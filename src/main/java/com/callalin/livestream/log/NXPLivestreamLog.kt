/*
 * Forwards log lines to ToyLog's dd function, which is looked up by reflection on first use of
 * this object. If that lookup fails, messages are silently dropped. One trailing newline is
 * removed before each call.
 */
package com.callalin.livestream.log

import com.callalin.core_ktx.core.log.ToyLog
import kotlin.reflect.KFunction
import kotlin.reflect.full.functions

internal object NXPLivestreamLog {
    private var toyLogInstance: Any? = null
    private var ddLog: KFunction<*>? = null
    init{
        try {
            toyLogInstance = ToyLog::class.objectInstance
            // If dd is overloaded, find takes the first match.
            ddLog = ToyLog::class.functions.find { it.name == "dd" }
        }
        catch (e: Exception) { e.printStackTrace() }
    }
    fun dd(message: String) {
        toyLogInstance?.let { toyLogObj ->
            val msg = if(message.endsWith('\n')) message.substring(0, message.length - 1) else message
            ddLog?.call(toyLogObj, msg) }
    }
}
