/*
 * Builds the NotificationCompat.Action for one notification button. Upstream buttons, and every
 * button below Android 9, get a broadcast PendingIntent whose intent carries the button, message
 * and notification id. Every other button gets an activity PendingIntent that starts the target
 * from getActionIntent together with the base intent. pendingIntentFlag is computed once when the
 * object is first used and is shared by both kinds.
 */
package com.callalin.platform.ui.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

object NUINotificationActionBuilder {

    // Android 12 이상에서는 mutability 플래그를 반드시 지정해야 한다.
    private val pendingIntentFlag =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

    /**
     * requestCode separates the PendingIntents of different buttons; two buttons with equal codes
     * and matching intents would share one PendingIntent under FLAG_UPDATE_CURRENT.
     */
    fun build(
        context: Context,
        buttonInfo: NUINotificationButtonInfo,
        message: NUINotificationMessage,
        notificationId: Int,
        requestCode: Int
    ): NotificationCompat.Action {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
            buttonInfo.actionInfo.action == NUINotificationActionInfo.Action.Upstream
        ) {
            val broadcastIntent = NUINotificationIntentBuilder.getBroadcastIntent(context)
            NUINotificationIntentBuilder.setActionInformationBundleExtra(broadcastIntent, buttonInfo, message, notificationId)

            val broadcastPendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    broadcastIntent,
                    pendingIntentFlag
                )
            // Icon 0 gives the action no icon; only the button name is shown.
            NotificationCompat.Action.Builder(0, buttonInfo.name, broadcastPendingIntent).build()
        } else {
            // The base intent gets the same action information extras that the broadcast intent
            // gets in the other branch.
            val backActivityIntent = with(NUINotificationIntentBuilder) {
                getBaseIntent(context).apply {
                    setActionInformationBundleExtra(this, buttonInfo, message, notificationId)
                }
            }

            // getActivities starts the array in order, so the base intent, being last, ends up on
            // top with the action's target beneath it; when getActionIntent returns null, only the
            // base intent is started.
            val pendingIntent =
                PendingIntent.getActivities(
                    context,
                    requestCode,
                    listOfNotNull(getActionIntent(context, buttonInfo, message), backActivityIntent).toTypedArray(),
                    pendingIntentFlag
                )

            NotificationCompat.Action.Builder(0, buttonInfo.name, pendingIntent).build()
        }
    }

    /**
     * WebLink opens through getOpenWebIntent, and DeepLink and AppLink both through
     * getOpenAppIntent. AppLaunch uses the app's launching intent plus message and click extras.
     * Any other action, or a missing launch intent, gives null.
     */
    private fun getActionIntent(context: Context, buttonInfo: NUINotificationButtonInfo, message: NUINotificationMessage): Intent? {
        return when (buttonInfo.actionInfo.action) {
            NUINotificationActionInfo.Action.WebLink -> {
                NUINotificationIntentBuilder.getOpenWebIntent(buttonInfo.actionInfo.url).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            NUINotificationActionInfo.Action.DeepLink -> {
                NUINotificationIntentBuilder.getOpenAppIntent(buttonInfo.actionInfo.url).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            NUINotificationActionInfo.Action.AppLink -> {
                NUINotificationIntentBuilder.getOpenAppIntent(buttonInfo.actionInfo.url).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            NUINotificationActionInfo.Action.AppLaunch -> {
                with(NUINotificationIntentBuilder) {
                    getLaunchingIntent(context)?.apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        setNotificationMessageBundleExtra(this, message)
                        setClickInformationBundleExtra(this, message, isPushIntent = true)
                    }
                }
            }
            else -> null
        }
    }
}
