/*
 * Shows toasts on the main thread one at a time. Each show call launches a coroutine that takes a
 * shared mutex, shows the toast and holds the lock for a fixed delay, so the next queued toast
 * waits its turn. getMutex exposes the same lock to other code.
 */
package com.callalin.platform.ui.util

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object NUIToastUtil {

    private const val SHORT_DELAY = 2600
    private const val LONG_DELAY = 4100

    private val mutex = Mutex()

    fun getMutex(): Mutex = mutex

    fun show(
        context: Context,
        message: CharSequence
    ) {
        show(context, message, Toast.LENGTH_SHORT)
    }

    fun show(
        context: Context,
        message: CharSequence,
        duration: Int
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // Toasts are shown one after another, each held for its display time
            mutex.withLock {
                Toast.makeText(context, message, duration).show()
                // LENGTH_LONG holds the lock 4100 ms; any other duration, including custom values,
                // holds it 2600 ms.
                delay(if (duration == Toast.LENGTH_LONG) LONG_DELAY.toLong() else SHORT_DELAY.toLong())
            }
        }
    }
}
