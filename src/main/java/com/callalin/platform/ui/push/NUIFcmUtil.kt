/*
 * Sets up Firebase Cloud Messaging. It checks Google Play services, asks once for the notification
 * permission on Android 13 and above, and then either reports a cached registration token or
 * requests a new one from Firebase. The token is kept in a private SharedPreferences file together
 * with the app version code it was stored under, and getRegistrationToken treats a token from
 * another version as absent, so an app update forces a fresh request. The companion object clears
 * and can regenerate the token, builds the default channel id from the service id, and creates
 * high-importance notification channels with an optional raw-resource sound.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NUIFcmUtil {

    /**
     * Keys in the preference file from getFcmPreferences; storeRegistrationToken always writes
     * both together so the version check in getRegistrationToken matches the token beside it.
     */
    private val PROPERTY_REG_TOKEN = "registration_id"
    private val PROPERTY_APP_VERSION = "appVersion"

    /**
     * Returns false only when Play services are unavailable, and then the listener gets a
     * ConnectionResult code. Otherwise it returns true once a valid cached token exists or a token
     * request has been started, so true does not mean a token is already stored; the outcome of a
     * request reaches the listener later as an NXToyErrorCode code.
     */
    fun initializeFCM(
        activity: Activity,
        turnOnForce: Boolean,
        responseListener: ((Int) -> Unit)?
    ): Boolean {
        // This runs before any early return, so the session observer is added even when Play
        // services turn out to be unavailable.
        NUIPush.instance.addSessionObserver(activity.applicationContext)

        //Google Play 지원여부 체크
        val errorCode = checkPlayServicesAvailability(activity, false)
        // SERVICE_MISSING with the Play Store package installed falls through to the general
        // failure branch below, which can offer a dialog; without the store it fails at once with
        // no dialog.
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            try {
                activity.packageManager.getApplicationInfo("com.android.vending", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                ToyLog.d(Push.PUSH, "Google init fail, Android market is not installed.")
                responseListener?.invoke(errorCode)
                return false
            }
        }

        // The second availability query only decides the dialog: with turnOnForce true, showDialog
        // is false and the failure is reported silently.
        if (errorCode != ConnectionResult.SUCCESS) {
            ToyLog.d(Push.PUSH, "Google sign-in not available.")
            checkPlayServicesAvailability(activity, !turnOnForce)
            responseListener?.invoke(errorCode)
            return false
        }

        val context = activity.applicationContext

        // The permission request does not block token retrieval, which continues below without
        // waiting for the user's answer; the callback only records that the permission was asked,
        // so later calls skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val preferenceController = NXToyCommonPreferenceController.getInstance()
            if (preferenceController.isFirstTimeAskingPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                val info = NUIRequestPermissionInfo().apply {
                    addPermission(Manifest.permission.POST_NOTIFICATIONS)
                }
                NUIRuntimePermission.requestPermissionsInternal(
                    activity,
                    info,
                    NUIPermissionRequestCodes.REQUEST_PUSH_NOTIFICATION.code
                ) { _, _, _ ->
                    preferenceController.setFirstTimeAskingPermission(Manifest.permission.POST_NOTIFICATIONS, false)
                }
            }
        }

        //Android가 제대로 세팅이 되었다면, token이 저장되어 있는지 확인
        val regId = getRegistrationToken(context)
        return if (regId.isNotEmpty()) {
            responseListener?.invoke(NXToyErrorCode.SUCCESS.code)
            true
        } else {
            ToyLog.dd("Try to make registration Token")
            // The Task listeners fire after this method has already returned true; each outcome
            // calls the listener once, with success, unknown error or canceled.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    // A failure or a cancellation is reported by its own listener below.
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    val token = task.result
                    storeRegistrationToken(context, token)
                    ToyLog.d(Push.PUSH, "Success to make registration token:$token")
                    responseListener?.invoke(NXToyErrorCode.SUCCESS.code)
                }
                .addOnFailureListener { e ->
                    ToyLog.e(Push.PUSH, "Fail to make registration Token, Error :$e")
                    responseListener?.invoke(NXToyErrorCode.CODE_PUSH_UNKNOWN_ERROR.code)
                }
                .addOnCanceledListener {
                    ToyLog.d(Push.PUSH, "canceled to make registration Token")
                    responseListener?.invoke(NXToyErrorCode.CODE_PUSH_REQUEST_TOKEN_CANCELED.code)
                }
            true
        }
    }

    /**
     * Google Play 서비스 지원여부를 체크 한다.
     *
     * @return ConnectionResult code
     */
    private fun checkPlayServicesAvailability(activity: Activity, showDialog: Boolean): Int {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(activity.applicationContext)
        // A dialog is built only for errors the user can resolve and only when showDialog is set;
        // it is shown through the Main dispatcher, so it reaches the main thread whichever thread
        // calls this.
        if (googleAPI.isUserResolvableError(result) && showDialog) {
            val dialog = googleAPI.getErrorDialog(activity, result, 9001)
            if (null != dialog) {
                CoroutineScope(Dispatchers.Main).launch {
                    dialog.show()
                }
            }
        }
        return result
    }

    /**
     * 저장되어 있는 FCM Registration Token을 반환한다.
     *
     * @param context App context
     * @return empty string if no token is stored or the app version changed
     */
    fun getRegistrationToken(context: Context): String {
        val prefs = getFcmPreferences(context)
        val registrationId = prefs.getString(PROPERTY_REG_TOKEN, "")
        // The Int.MIN_VALUE default makes a token stored without a version fail the comparison
        // below unless the current version code is also Int.MIN_VALUE.
        val registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Int.MIN_VALUE)

        if (registrationId.isNullOrEmpty()) {
            ToyLog.d(Push.PUSH, "Registration Token is empty.")
            return ""
        }

        // Check if app was updated; if so, the stored token is not used
        if (registeredVersion != NXPackageUtil.getAppVersionCode(context)) {
            ToyLog.d(Push.PUSH, "App version changed.")
            return ""
        }
        return registrationId
    }

    /**
     * FCM Registration Token을 저장.
     *
     * @param context      application's context.
     * @param registrationToken registration token
     */
    fun storeRegistrationToken(context: Context, registrationToken: String?) {
        // The version code recorded here is the one getRegistrationToken compares against later.
        val appVersion = NXPackageUtil.getAppVersionCode(context)
        ToyLog.d(Push.PUSH, "Store registrationToken, app version $appVersion")

        val editor = getFcmPreferences(context).edit()
        editor.putString(PROPERTY_REG_TOKEN, registrationToken)
        editor.putInt(PROPERTY_APP_VERSION, appVersion)
        // commit writes synchronously before returning; storing an empty token, as
        // deleteInstanceId does, makes getRegistrationToken report no token.
        editor.commit()
    }

    private fun getFcmPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("NPAccountGCMPref", Context.MODE_PRIVATE)
    }

    companion object {
        /**
         * Deletes the FCM token from a background thread, and the stored copy with it, so the next
         * initializeFCM asks Firebase again.
         */
        fun deleteInstanceId(turnOnForce: Boolean) {
            // The stored copy is cleared on the caller's thread first, so getRegistrationToken
            // returns empty immediately, before the Firebase deletion on the IO dispatcher runs.
            val context = NXPApplicationManager.getInstance()
            NUIFcmUtil().storeRegistrationToken(context, "")
            CoroutineScope(Dispatchers.IO).launch {
                FirebaseMessaging.getInstance().deleteToken()
                if (turnOnForce) {
                    recreateToken()
                }
            }
        }

        /**
         * Requests a new FCM token and stores it once it arrives.
         */
        internal fun recreateToken() {
            // Only a successful result is stored; on failure or cancellation the stored token
            // stays empty and the next initializeFCM requests one again.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                NUIFcmUtil().storeRegistrationToken(NXPApplicationManager.getInstance(), token)
            }
        }

        /**
         * If the config manager lookup throws, it is fetched again and initialized with the
         * application before use. Example: serviceId 1234 gives "1234_general_default".
         */
        fun getDefaultChannelId(): String {
            val config = try {
                NXPApplicationConfigManager.getInstance(true)
            } catch (e: Exception) {
                ToyLog.e(
                    Push.PUSH,
                    "In getDefaultChannelId, NXPApplicationConfigManager is not initialized. $e"
                )
                NXPApplicationConfigManager.getInstance().apply {
                    initialize(NXPApplicationManager.getInstance())
                }
            }
            return "${config.serviceId}_general_default"
        }

        fun createNotificationChannel(
            context: Context,
            channelId: String,
            channelName: String,
            soundName: String?
        ) {
            // Notification channels exist only from API 26, so on older versions this does
            // nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // check exist
            for (channel in notificationManager.notificationChannels) {
                if (channel.id == channelId) {
                    return
                }
            }

            // create channel
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            // custom sound
            soundName?.let { name ->
                if (name.isNotEmpty()) {
                    val soundUri = Uri.parse("android.resource://" + context.packageName + "/raw/" + name)
                    ToyLog.d(Push.PUSH, "soundUri = $soundUri")
                    val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                    channel.setSound(soundUri, audioAttributes)
                }
            }
            // Lights and vibration, like the sound, are set only when the channel is first
            // created.
            channel.enableLights(true)
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
