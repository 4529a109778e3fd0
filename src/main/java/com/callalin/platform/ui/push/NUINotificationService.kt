/*
 * Takes the message and the button as Parcelable extras, hands them to
 * NUINotificationActionProcessor.process and stops itself right after.
 */
package com.callalin.platform.ui.push

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * Runs a notification button's action that NUINotificationBroadcastReceiver handed on below
 * Android 8, from the message and button in the intent.
 */
class NUINotificationService : Service() {
    /**
     * Started only, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Extras unparcel with the app's class loader so that the SDK's Parcelable types resolve.
        intent?.setExtrasClassLoader(classLoader)
        val message = intent?.getParcelableExtra<NUINotificationMessage>(NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_MESSAGE)
        val buttonInfo = intent?.getParcelableExtra<NUINotificationButtonInfo>(NUINotificationIntentBuilder.TOY_PUSH_ACTION_BUTTON_INFO)
        if (message != null && buttonInfo != null) {
            NUINotificationActionProcessor.process(applicationContext, message, buttonInfo)
        }
        // Stops only if no later start request came in, and START_NOT_STICKY keeps a killed
        // service from being restarted.
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
