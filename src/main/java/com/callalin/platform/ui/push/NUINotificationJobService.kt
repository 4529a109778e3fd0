/*
 * Rebuilds the message and the button from JSON strings in the job's extras and hands them to
 * NUINotificationActionProcessor.process, which logs the click and runs the action.
 */
package com.callalin.platform.ui.push

import android.app.job.JobParameters
import android.app.job.JobService
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * Runs a notification button's action that NUINotificationBroadcastReceiver scheduled (Android 8
 * up to 9, and Upstream buttons), from the message and button it got as JSON.
 */
class NUINotificationJobService : JobService() {
    /**
     * Runs on the main thread, so the action runs there too.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        try {
            val message = NXPJsonUtil.fromObject(
                params.extras.getString(NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_MESSAGE),
                NUINotificationMessage::class.java,
            )
            val buttonInfo = NXPJsonUtil.fromObject(
                params.extras.getString(NUINotificationIntentBuilder.TOY_PUSH_ACTION_BUTTON_INFO),
                NUINotificationButtonInfo::class.java,
            )
            // A null value skips the action, and any exception from parsing or from the action is
            // logged, not thrown.
            if (message != null && buttonInfo != null) {
                NUINotificationActionProcessor.process(applicationContext, message, buttonInfo)
            }
        } catch (e: Exception) {
            ToyLog.e(Push.PUSH, "Cannot run the notification action: $e")
        }
        // The action is done here; nothing goes on in the background.
        return false
    }

    /**
     * False because the job does no lasting work, so there is nothing to reschedule if it is
     * stopped.
     */
    override fun onStopJob(params: JobParameters): Boolean = false
}
