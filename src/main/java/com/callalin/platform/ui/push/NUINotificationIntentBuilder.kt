/*
 * Builds the intents used by push notifications and fills in their extras under the key constants
 * defined here, which the broadcast receiver and other push classes read back. The get functions
 * create the target intents: the app's launcher activity, a video, web or app link opened with
 * ACTION_VIEW, the action receiver, or NUINotificationOpenActivity. The set functions then attach
 * the payload. The notification id and group go in as plain extras, while the Parcelable button
 * info and message go inside one nested Bundle.
 */
package com.callalin.platform.ui.push

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.net.toUri

import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

object NUINotificationIntentBuilder {
    const val TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra"
    const val TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA = "toy_local_push_click_event_extra"
    const val TOY_NOTIFICATION_BUNDLE_EXTRA = "toy_notification_bundle_extra"
    const val TOY_PUSH_NOTIFICATION_ID = "TOY_NOTIFICATION_ID"
    const val TOY_PUSH_NOTIFICATION_GROUP = "TOY_NOTIFICATION_GROUP"
    /**
     * The receiver also uses these two as the keys of the job's PersistableBundle.
     */
    const val TOY_PUSH_NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE"
    const val TOY_PUSH_ACTION_BUTTON_INFO = "BUTTON_INFO"

    /**
     * Returns null when the package has no launch intent or its activity class cannot be loaded.
     * Otherwise it returns an explicit intent to that class with no action or flags of its own.
     */
    fun getLaunchingIntent(context: Context): Intent? {
        var mainActivityIntent: Intent? = null
        try {
            val launchComponent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
            if (launchComponent != null) {
                val mainActivity = Class.forName(launchComponent.className)
                mainActivityIntent = Intent(context, mainActivity)
                mainActivityIntent.setExtrasClassLoader(context.classLoader)
            }
        } catch (e: ClassNotFoundException) {
            ToyLog.d(Push.PUSH, "Intent is null. catch ClassNotFoundException")
        }

        return mainActivityIntent
    }

    fun getVideoIntent(
        context: Context,
        videoUrl: String,
        videoUrlType: NUINotificationMessage.NUINotificationVideoUrlType,
    ): Intent {
        val intent = Intent(Intent.ACTION_VIEW)

        val targetUrl = Uri.parse(videoUrl)

        when (videoUrlType) {
            NUINotificationMessage.NUINotificationVideoUrlType.Normal -> {
                intent.setDataAndType(targetUrl, "video/*")
            }

            NUINotificationMessage.NUINotificationVideoUrlType.Youtube -> {
                intent.data = targetUrl

                // Route youtu.be links to the YouTube app when it is enabled
                if (targetUrl.toString().contains("youtu.be")) {
                    val packagename = "com.google.android.youtube"
                    // The match is a substring test on the whole URL string, so a link without
                    // that text, or a disabled app, leaves the intent implicit.
                    val enabled = NXPackageUtil.isAppEnabled(context.packageManager, packagename)

                    if (enabled) {
                        intent.component =
                            ComponentName(packagename, "com.google.android.youtube.UrlActivity")
                    }
                }
            }

            else -> {}
        }

        return intent
    }

    fun getOpenWebIntent(webUrl: String): Intent {
        val targetUrl = webUrl.toUri()
        val openWebIntent = Intent(Intent.ACTION_VIEW)
        openWebIntent.data = targetUrl
        return openWebIntent
    }

    fun getOpenAppIntent(appUrl: String): Intent {
        val targetUrl = appUrl.toUri()
        val openAppIntent = Intent(Intent.ACTION_VIEW)
        openAppIntent.data = targetUrl
        return openAppIntent
    }

    fun getBroadcastIntent(context: Context): Intent {
        return Intent(context, NUINotificationBroadcastReceiver::class.java)
    }

    /**
     * SINGLE_TOP together with CLEAR_TOP reuses a running NUINotificationOpenActivity instead of
     * stacking a new one, and that instance then receives the intent through onNewIntent.
     */
    fun getBaseIntent(context: Context): Intent {
        return Intent(
            context,
            NUINotificationOpenActivity::class.java,
        ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    fun setActionInformationBundleExtra(
        intent: Intent,
        buttonInfo: NUINotificationButtonInfo,
        message: NUINotificationMessage,
        notificationId: Int,
    ) {
        intent.putExtra(TOY_PUSH_NOTIFICATION_ID, notificationId)
        intent.putExtra(TOY_PUSH_NOTIFICATION_GROUP, message.group)

        // The receiver reads these two Parcelables back from this nested bundle, not from the
        // top-level extras. The id, by contrast, stays a top-level int extra.
        val extrasBundle = Bundle()
        extrasBundle.putParcelable(TOY_PUSH_ACTION_BUTTON_INFO, buttonInfo)
        extrasBundle.putParcelable(
            TOY_PUSH_NOTIFICATION_MESSAGE,
            message,
        )
        intent.putExtra(TOY_NOTIFICATION_BUNDLE_EXTRA, extrasBundle)
    }

    fun setNotificationMessageBundleExtra(
        intent: Intent,
        message: NUINotificationMessage,
    ) {
        val extrasBundle = Bundle()
        extrasBundle.putParcelable(TOY_PUSH_NOTIFICATION_MESSAGE, message)
        intent.putExtra(TOY_NOTIFICATION_BUNDLE_EXTRA, extrasBundle)
    }

    /**
     * Only the message id and the push id are copied. isPushIntent picks which of the two
     * click-event keys carries them, so a reader must check the matching key.
     */
    fun setClickInformationBundleExtra(
        intent: Intent,
        message: NUINotificationMessage,
        isPushIntent: Boolean,
    ) {
        val extrasForEvent = Bundle()
        extrasForEvent.putString("google.message_id", message.messageId)
        extrasForEvent.putString("pushId", message.pushId)

        if (isPushIntent) {
            intent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, extrasForEvent)
        } else {
            intent.putExtra(TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA, extrasForEvent)
        }
    }
}
