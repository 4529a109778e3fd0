/*
 * Passes a push notification's raw text to a native method, but only while the flag here is on;
 * `unrealClass` holds the named activity class, or null when it is not on the classpath.
 */
package com.callalin.platform.ui.push

object NUIUnreal {
    val unrealClass = try {
        Class.forName("com.epicgames.ue4.GameActivity")
    } catch (e: ClassNotFoundException) {
        null
    }

    var enableReceivePushNotificationForForeground = false

    external fun OnReceivePushNotification(rawNotification: String)

    fun forwardNotification(message: String) {
        try {
            if (enableReceivePushNotificationForForeground) {
                OnReceivePushNotification(message)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
