/*
 * A single callback; the result code arrives as a plain Int.
 */
package com.callalin.livestream.listener

/**
 * Told by the native side when the livestream's authentication changes, with its result code.
 */
interface NXPChangedAuthListener {
    fun onChanged(resultCode: Int)
}
