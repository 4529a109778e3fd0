/*
 * Checks how NUIFcmUtil starts push messaging on the game's activity and how
 * NUINotificationManager picks notification channels. Before each test the Play services check is
 * set to succeed and Firebase's init provider is run by hand. After each test the default
 * FirebaseApp is deleted, so the next test can initialise it again. The main test follows a stored
 * token through the notification permission prompt to its registration on the test server, first
 * under key "0" and then under the signed-in user's npsn. It then shows that after the token is
 * deleted, a new start reports a failure and no token.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.google.android.gms.common.ConnectionResult
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** FCM's start on the game's activity, with Play services on the device but no Google servers. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesOnDevice::class])
class NUIFcmUtilTest : SdkTestBase() {
    /**
     * A getter, so the context is read from game each time it is used rather than once at
     * construction.
     */
    private val context: Context get() = game.get().applicationContext
    /**
     * Collects every code passed to initializeFCM's callback; each test clears or reads it on its
     * own.
     */
    private val codes = mutableListOf<Int>()

    @Before
    fun startFirebase() {
        // Reset here because result is a static field, and the missing-services test changes it.
        PlayServicesOnDevice.result = ConnectionResult.SUCCESS
        // What Android does for the manifest's provider when the app's process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.callalin.platform.ui.firebaseinitprovider")
    }

    @After
    fun stopFirebase() = FirebaseApp.getInstance().delete()

    @Test
    fun storedTokenIsReportedAndRegisteredNotificationsAskedOnceAndADeletedTokenIsNotReported() {
        val fcm = NUIFcmUtil()
        fcm.storeRegistrationToken(context, "token-1")
        // With a token already stored, initializeFCM returns true and reports 0 at once, before
        // any looper idle.
        assertTrue(fcm.initializeFCM(game.get(), false) { codes += it })
        assertEquals(listOf(0), codes)

        // The notification permission's explanation dialog is posted to the main looper, so the
        // looper is idled before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as NUIAlertDialog).findViewById<TextView>(R.id.alert_btn_positive)!!.performClick()
        val request = shadowOf(game.get()).peekNextStartedActivityForResult().intent
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
        EngineHostExample.answerPermissionRequest(game.get(), PackageManager.PERMISSION_GRANTED)
        // Before sign-in the token is expected under key "0"; awaitMain is needed because the
        // registration reaches the server asynchronously.
        EngineHostExample.awaitMain { server.pushTokens["0"] == "token-1" }

        // Sign-in stores a session: the token is registered for the user.
        NXToySessionManager.getInstance().updateSession("""{"userId":"7007","npsn":1001}""")
        // The same token is registered again, now under the npsn from the stored session.
        EngineHostExample.awaitMain { server.pushTokens["1001"] == "token-1" }

        // deleteInstanceId drops the token, so the next start has none stored to report.
        NUIFcmUtil.deleteInstanceId(false)
        codes.clear()
        assertTrue(fcm.initializeFCM(game.get(), false) { codes += it })
        // Firebase is asked now; without Google's servers its answer is a failure.
        EngineHostExample.awaitMain { codes.isNotEmpty() }
        assertEquals(listOf(NXToyErrorCode.CODE_PUSH_UNKNOWN_ERROR.code), codes)
        // takeIf ignores the earlier, dismissed dialog that may still be the latest recorded, so
        // only a dialog that is showing fails this check.
        assertNull(ShadowDialog.getLatestDialog().takeIf { it.isShowing })
    }

    @Test
    fun withoutPlayServicesOrTheStoreTheStartEnds() {
        PlayServicesOnDevice.result = ConnectionResult.SERVICE_MISSING
        // With SERVICE_MISSING the start returns false and passes that same ConnectionResult code
        // to the callback.
        assertFalse(NUIFcmUtil().initializeFCM(game.get(), false) { codes += it })
        assertEquals(listOf(ConnectionResult.SERVICE_MISSING), codes)
    }

    @Test
    fun theChannelFollowsTheSoundNameAndCarriesTheSound() {
        val notifications = context.getSystemService(NotificationManager::class.java)!!
        // The channel must exist once getChannelId has returned, because the lookup below reads
        // its sound and importance.
        assertEquals("kartdrift_general_default_two", NUINotificationManager.getChannelId(context, "custom_sound_2"))
        val channel = notifications.getNotificationChannel("kartdrift_general_default_two")
        assertEquals(Uri.parse("android.resource://com.callalin.platform.ui/raw/custom_sound_2"), channel.sound)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        // silent_sound gets its own channel id rather than a numbered one.
        assertEquals("kartdrift_general_default_silent", NUINotificationManager.getChannelId(context, "silent_sound"))
        // A sound the app does not ship keeps the default channel and its default sound.
        assertEquals("kartdrift_general_default", NUINotificationManager.getChannelId(context, "fanfare"))
        // The default channel's sound must not point into the app's raw resources.
        assertFalse(notifications.getNotificationChannel("kartdrift_general_default").sound.toString().contains("/raw/"))
    }
}
