/*
 * Shares the end of a button tap between two paths. processFromContext serves the open-activity
 * path and only cancels the notification and logs the click. process serves the job and service
 * paths, logging the click and then running the action through NUINotificationActionExecutor.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.content.Intent
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * Finishes the tap on a notification button: the notification is dismissed, the click is logged
 * and, where no intent of the button's own ran yet, its action is performed.
 */
object NUINotificationActionProcessor {
    /**
     * From NUINotificationOpenActivity (Android 9 and later). The button's own intent was started
     * under this activity in the same stack, so only the dismissal and the click log are left.
     */
    fun processFromContext(context: Context, intent: Intent) {
        // Extras are unparceled with the app's class loader so that the SDK's Parcelable types
        // resolve.
        intent.setExtrasClassLoader(context.classLoader)
        val notificationId = intent.getIntExtra(NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_ID, -1)
        // The default of -1 for a missing id, and any other non-positive value, cancels nothing.
        if (notificationId > 0) {
            NUINotificationManager.cancel(context, notificationId)
        }
        // Without the bundle the notification is still cancelled, but no click is logged.
        val extras = intent.getBundleExtra(NUINotificationIntentBuilder.TOY_NOTIFICATION_BUNDLE_EXTRA) ?: return
        extras.classLoader = context.classLoader
        val message = extras.getParcelable<NUINotificationMessage>(NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_MESSAGE)
        val buttonInfo = extras.getParcelable<NUINotificationButtonInfo>(NUINotificationIntentBuilder.TOY_PUSH_ACTION_BUTTON_INFO)
        // Both must unparcel for the log to be sent; if either is missing, it is skipped.
        if (message != null && buttonInfo != null) {
            NUINotificationActionExecutor(context).sendActionClickLog(message, buttonInfo)
        }
    }

    /**
     * From the job or the service that the broadcast receiver started: logs the click and
     * performs the action.
     */
    fun process(context: Context, message: NUINotificationMessage, buttonInfo: NUINotificationButtonInfo) {
        val executor = NUINotificationActionExecutor(context)
        executor.sendActionClickLog(message, buttonInfo)
        executor.handleAction(message, buttonInfo)
    }
}
