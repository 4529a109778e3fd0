/*
 * A single callback taking the event name and its message as strings.
 */
package com.callalin.livestream.listener

/**
 * Gets the livestream events that the native side sends, by name, with their message.
 */
interface NXPEventListener {
    fun onMessage(name: String, message: String)
}
