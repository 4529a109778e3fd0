/*
 * Routes activity results to one-shot callbacks keyed by request code, kept in a concurrent map so
 * registration and delivery can run on different threads.
 */
package com.callalin.core_ktx.core.android

import android.content.Intent
import com.callalin.core_ktx.core.log.ToyLog
import java.util.concurrent.ConcurrentHashMap

object NXPActivityResultManager {

    fun interface ActivityResultCallback {

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    private val activityResultCallbacks: ConcurrentHashMap<Int, ActivityResultCallback> = ConcurrentHashMap()

    /**
     * A null callback is ignored, and registering the same code again replaces the earlier
     * callback.
     */
    fun registerActivityResultCallback(requestCode: Int, callback: ActivityResultCallback?) {
        callback?.let {
            activityResultCallbacks[requestCode] = it
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Removing before invoking makes each callback fire at most once; an unknown code only
        // logs a null callback.
        activityResultCallbacks.remove(requestCode).also {
            ToyLog.d(message = "onActivityResult(). requestCode :$requestCode, callback :$it")
            it?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
