/*
 * Runs and logs a tapped notification button. sendActionClickLog builds a flat parameter map from
 * the message's non-empty fields plus button data and sends it, with the message map, through
 * NXPPush.sendPushLog. handleAction switches on the same action enum to start an activity or send
 * an upstream request. Both use the Context given at construction; each intent started here
 * carries FLAG_ACTIVITY_NEW_TASK, which lets startActivity work from a non-Activity context.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.content.Intent

import com.callalin.core_ktx.core.extensions.isDigitsOnly
import com.callalin.core_ktx.push.NXPPush
import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

class NUINotificationActionExecutor(val context: Context) {
    fun sendActionClickLog(message: NUINotificationMessage, buttonInfo: NUINotificationButtonInfo) {
        // Optional message fields are added only when non-null and non-empty, so the log omits
        // them instead of sending blanks; e.g. a pushId of "" leaves no "pushid" key.
        val additionalLog = mutableMapOf<String, Any?>(
            "pushlogtype" to "1"
        ).let { params ->
            if (!message.svcId.isNullOrEmpty()) {
                params["toyserviceid"] = message.svcId
            }
            if (!message.pushId.isNullOrEmpty()) {
                params["pushid"] = message.pushId
            }
            if (!message.metaString.isNullOrEmpty()) {
                params["meta"] = message.metaString
            }
            if (!message.body.isNullOrEmpty()) {
                params["body"] = message.body
            }
            if (!message.subject.isNullOrEmpty()) {
                params["subject"] = message.subject
            }
            if (!message.bigContentText.isNullOrEmpty()) {
                params["bigcontenttext"] = message.bigContentText
            }
            if (!message.bigContentTitle.isNullOrEmpty()) {
                params["bigcontenttitle"] = message.bigContentTitle
            }
            if (!message.url.isNullOrEmpty()) {
                params["contenturl"] = message.url
            }
            if (!message.sound.isNullOrEmpty()) {
                params["push_sound"] = message.sound
            }
            if (!message.iconUrl.isNullOrEmpty()) {
                params["iconurl"] = message.iconUrl
            }
            if (!message.console.isNullOrEmpty()) {
                params["console"] = message.console
            }
            message.bigPictureImageInfo?.imgUrl?.let {
                if (it.isNotEmpty()) {
                    params["thumbnail"] = it
                }
            }
            // abgroup is sent as an Int only when the text is all digits, e.g. "3" becomes 3 and
            // "B" is left out.
            message.abGroup?.let {
                if (it.isDigitsOnly()) {
                    params["abgroup"] = it.toInt()
                }
            }
            // toString on a null chain yields the text "null", so contenttype is always present
            // even without style information.
            params["contenttype"] = message.styleInfo?.styleType?.type.toString()
            params["pushactiontype"] = buttonInfo.actionInfo.action.value.toString()
            params["actionname"] = buttonInfo.name
            params["localpushflag"] = "0"
            params["pushsourcetype"] = "toy"
            params
        }

        val params = additionalLog.toMutableMap()
        // DeepLink adds actiontype and actionurl; WebLink, AppLink and Upstream add only
        // actionurl; AppLaunch adds nothing; any other action sends no log at all.
        when (buttonInfo.actionInfo.action) {
            NUINotificationActionInfo.Action.DeepLink -> {
                params["actiontype"] = buttonInfo.actionInfo.actionType.type
                params["actionurl"] = buttonInfo.actionInfo.url
                NXPPush.sendPushLog(params, messageMap = message.asMap())
            }
            NUINotificationActionInfo.Action.WebLink,
            NUINotificationActionInfo.Action.AppLink,
            NUINotificationActionInfo.Action.Upstream -> {
                params["actionurl"] = buttonInfo.actionInfo.url
                NXPPush.sendPushLog(params, messageMap = message.asMap())
            }
            NUINotificationActionInfo.Action.AppLaunch -> {
                NXPPush.sendPushLog(params, messageMap = message.asMap())
            }
            else -> {}
        }
    }

    /**
     * Only these five actions do anything; any other value is ignored. DeepLink and AppLink share
     * the same intent builder.
     */
    fun handleAction(message: NUINotificationMessage, buttonInfo: NUINotificationButtonInfo) {
        when (buttonInfo.actionInfo.action) {
            NUINotificationActionInfo.Action.DeepLink -> {
                handleDeepLinkAction(info = buttonInfo.actionInfo)
            }
            NUINotificationActionInfo.Action.WebLink -> {
                handleWebLinkAction(info = buttonInfo.actionInfo)
            }
            NUINotificationActionInfo.Action.AppLink -> {
                handleAppLinkAction(info = buttonInfo.actionInfo)
            }
            NUINotificationActionInfo.Action.Upstream -> {
                handleUpstreamAction(message, buttonInfo)
            }
            NUINotificationActionInfo.Action.AppLaunch -> {
                handleAppLaunchAction(message)
            }
            else -> {}
        }
    }

    private fun handleAppLaunchAction(message: NUINotificationMessage) {
        with(NUINotificationIntentBuilder) {
            // When getLaunchingIntent returns null, nothing is started.
            getLaunchingIntent(context)?.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setNotificationMessageBundleExtra(this, message)
                setClickInformationBundleExtra(this, message, isPushIntent = true)
                context.startActivity(this)
            }
        }
    }

    private fun handleDeepLinkAction(info: NUINotificationActionInfo) {
        val intent = NUINotificationIntentBuilder.getOpenAppIntent(info.url).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    private fun handleWebLinkAction(info: NUINotificationActionInfo) {
        val intent = NUINotificationIntentBuilder.getOpenWebIntent(info.url).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    private fun handleAppLinkAction(info: NUINotificationActionInfo) {
        val intent = NUINotificationIntentBuilder.getOpenAppIntent(info.url).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * No activity is started; the button's map and the message map are sent to the button's URL.
     */
    private fun handleUpstreamAction(message: NUINotificationMessage, info: NUINotificationButtonInfo) {
        NXPPush.sendUpstream(url = info.actionInfo.url, parameters = info.asMap(), messageMap = message.asMap())
    }
}
