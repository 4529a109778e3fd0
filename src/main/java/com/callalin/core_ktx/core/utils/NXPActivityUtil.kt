/*
 * Routes work to the main thread, creating the shared Handler on first use.
 */
package com.callalin.core_ktx.core.utils

import android.os.Handler
import android.os.Looper

object NXPActivityUtil {
    /**
     * Posts to the main thread.
     */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs on the main thread: at once when called there, else posted to it.
     */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // Looper.myLooper() is null on threads without a looper, so those threads always post. On
        // the main thread, the runnable finishes before this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }
}
