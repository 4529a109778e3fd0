/*
 * Handles FCM callbacks for the SDK. A new token is stored and passed to NUIPush for registration.
 * A received message is parsed, its body cached per style and acknowledged, posted as a
 * notification under a fresh id, then sent as JSON to the Unity and Unreal bridges. Local pushes
 * take the same posting path, and clicks on a notification body are reported from the launch
 * intent's extras.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.push.NXPPush
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.interfaces.FcmInterface
import com.callalin.platform.ui.push.interfaces.NUIPushService
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.toJsonForEngine
import kotlinx.coroutines.runBlocking

/**
 * Receives the FCM token and messages (declared in the manifest). A message is acknowledged to
 * the push server, posted as a notification and forwarded to the game engine.
 */
class NUIFirebaseMessagingService : FirebaseMessagingService(), NUIPushService, FcmInterface {

    override fun onNewToken(token: String) {
        // The token is stored before registering, and the empty callback drops the registration's
        // result.
        NUIFcmUtil().storeRegistrationToken(applicationContext, token)
        registerPush(applicationContext, token, PUSH_TYPE_FCM) { }
    }

    /** Runs on FCM's worker thread, which waits until the notification is posted. */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val message = NUINotificationMessage.from(applicationContext, remoteMessage.data, remoteMessage.messageId)
        handlePushReceiveEvent(applicationContext, message)
        // Posting blocks this thread. The intent's extras default to an empty bundle, which
        // notifyNotification does not read.
        notifyNotification(applicationContext, message, remoteMessage.toIntent().extras ?: Bundle())

        val engineMessage = message.toJsonForEngine().toString()
        // Each bridge forwards only inside its engine: Unity's player or Unreal's game activity.
        NUIUnity.INSTANCE.unitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, engineMessage)
        if (NUIUnreal.unrealClass != null) {
            NUIUnreal.forwardNotification(engineMessage)
        }
    }

    override fun registerPush(context: Context, pushToken: String, tokenType: String, callback: (NUIError) -> Unit) {
        // The context and token type only shape the log; the token and callback go to NUIPush.
        ToyLog.d(Push.PUSH, "Register the $tokenType token")
        NUIPush.instance.registerPush(pushToken, callback)
    }

    /** Keeps the message's body under its style for hasCache and acknowledges the message. */
    override fun handlePushReceiveEvent(context: Context, message: NUINotificationMessage) {
        context.getSharedPreferences(RECEIVED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(message.styleInfo?.styleType?.name, message.body).apply()
        @Suppress("UNCHECKED_CAST")
        NXPPush.sendAck(message.asMap().filterValues { it != null } as Map<String, Any>)
    }

    /** Sends the click of a push notification's body, from the launcher intent's extras. */
    override fun handlePushClickEvent(context: Context, extras: Bundle) {
        val click = extras.getBundle(NUINotificationIntentBuilder.TOY_PUSH_CLICK_EVENT_EXTRA) ?: return
        // A missing id is sent as an empty string instead of skipping the report.
        NXPPush.sendClickEventAck(click.getString("pushId").orEmpty(), click.getString("google.message_id").orEmpty(),
            object : NXPNetworkCallback<NXPEmptyResponse> {
                override fun onSuccess(result: NXPEmptyResponse) {}
                override fun onFailure(error: NXPError) {
                    ToyLog.e(Push.PUSH, "Fail to send the push click: ${error.errorText}")
                }
            })
    }

    override fun hasCache(context: Context, type: String, messageBody: String): Boolean =
        context.getSharedPreferences(RECEIVED_PREFERENCE, Context.MODE_PRIVATE).getString(type, null) == messageBody

    /**
     * Local and received messages share one posting path and differ only in isPush; neither reads
     * the bundle.
     */
    override fun onLocalPush(context: Context, bundle: Bundle, data: NUINotificationMessage) = post(context, data, false)

    override fun notifyNotification(context: Context, data: NUINotificationMessage, bundle: Bundle) = post(context, data, true)

    /**
     * runBlocking holds the calling thread until the notification is built and posted.
     */
    private fun post(context: Context, message: NUINotificationMessage, isPush: Boolean) = runBlocking {
        // The id also keys the buttons' intents, which dismiss this notification.
        val notificationId = NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context)
        val builder = NUINotificationBuilder(context)
        // The group goes on the builder before build, so the notification is created in that
        // group.
        message.group?.let { builder.setGroup(it) }
        val notification = builder.build(context, message, isPush, notificationId)
        NUINotificationManager.notify(context, notification, notificationId)
    }

    companion object {
        const val PUSH_TYPE_FCM = "FCM"
        private const val RECEIVED_PREFERENCE = "NUIPushReceived"
        private const val UNITY_GAME_OBJECT = "NUIPush"
        private const val UNITY_METHOD = "OnReceivePushNotification"
    }
}
