/*
 * Same shape as NXPEventListener, but a separate type for a separate stream of events.
 */
package com.callalin.livestream.listener

/**
 * Gets the livestream events that the native side sends to the SDK, by name, with their message.
 */
interface NXPSdkTargetListener {
    fun onMessage(name: String, message: String)
}
