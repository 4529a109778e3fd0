/*
 * Handles a tap on a notification action. It reads the notification id and the message and button
 * payloads from the intent, cancels that notification, and passes the payloads on for processing.
 * On Android O and later the payloads go as JSON strings to a scheduled job; earlier versions
 * start a service with the Parcelables as extras. The intent must use the keys written by
 * NUINotificationIntentBuilder.setActionInformationBundleExtra, and nothing is dispatched unless
 * both payloads are present.
 */
package com.callalin.platform.ui.push

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PersistableBundle

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

class NUINotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        var notificationId = -1
        var pushActionButtonInfo: NUINotificationButtonInfo? = null
        var notificationMessage: NUINotificationMessage? = null

        try {
            // Setting the app class loader lets the Parcelable payloads inside the extras be
            // unmarshalled as the app's own classes.
            intent.setExtrasClassLoader(context.classLoader)
            notificationId = intent.getIntExtra(
                NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_ID,
                -1,
            )

            intent.getBundleExtra(NUINotificationIntentBuilder.TOY_NOTIFICATION_BUNDLE_EXTRA)
                ?.also {
                    notificationMessage =
                        it.getParcelable(NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_MESSAGE)
                    pushActionButtonInfo =
                        it.getParcelable(NUINotificationIntentBuilder.TOY_PUSH_ACTION_BUTTON_INFO)
                }
        } catch (e: Exception) {
            ToyLog.e("Catch exception when getting parcelable extra. message is : ${e.message}")
        }

        if (notificationId > 0) {
            NUINotificationManager.cancel(context, notificationId)
        }

        if (notificationMessage == null) {
            return
        }

        if (pushActionButtonInfo == null) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The service class is looked up by name, so the receiver returns quietly rather than
            // scheduling work for a class that cannot be loaded.
            if (!isClassExist("com.callalin.platform.ui.push.NUINotificationJobService")) return
            val jobServiceName = ComponentName(context, NUINotificationJobService::class.java)
            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

            // A PersistableBundle cannot hold Parcelables, so both payloads travel as JSON strings
            // under the same keys the intent extras use.
            val notificationMessageOfJson = NXPJsonUtil.toJsonString(notificationMessage)
            val actionButtonInfoOfJson = NXPJsonUtil.toJsonString(pushActionButtonInfo)
            val persistableBundle = PersistableBundle()
            persistableBundle.putString(NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_MESSAGE, notificationMessageOfJson)
            persistableBundle.putString(NUINotificationIntentBuilder.TOY_PUSH_ACTION_BUTTON_INFO, actionButtonInfoOfJson)

            // An override deadline of 0 makes the job due at once; scheduling again with the same
            // job id replaces a pending job that has that id.
            val jobInfoBuilder = JobInfo.Builder(18322, jobServiceName)
            jobInfoBuilder.setOverrideDeadline(0L).setExtras(persistableBundle)
            jobScheduler.schedule(jobInfoBuilder.build())
        } else {
            if (!isClassExist("com.callalin.platform.ui.push.NUINotificationService")) return
            val notificationIntent =
                Intent(context, NUINotificationService::class.java)
            notificationIntent.setExtrasClassLoader(context.classLoader)
            notificationIntent.putExtra(
                NUINotificationIntentBuilder.TOY_PUSH_ACTION_BUTTON_INFO,
                pushActionButtonInfo,
            )
            notificationIntent.putExtra(
                NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_MESSAGE,
                notificationMessage,
            )
            context.startService(notificationIntent)
        }
    }

    private fun isClassExist(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
