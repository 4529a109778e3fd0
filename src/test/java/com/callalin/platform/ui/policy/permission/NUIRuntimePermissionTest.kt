/*
 * Runs the SDK's runtime-permission requests on a game activity under Robolectric and checks what
 * reaches the caller's callback. Each test gets its own GameServer and an activity already bound
 * to it by startSdk, and the server is closed afterwards. The callback keeps only the latest
 * delivery in answer. One test walks the explanation dialog, the system request and the recheck
 * after a settings screen returns, and the other covers requests that are answered without any
 * dialog or system request.
 */
package com.callalin.platform.ui.policy.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.callalin.core_ktx.core.utils.NXPNXLogDelegate
import com.callalin.example.EngineHostExample
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUINXLogDelegate
import com.callalin.platform.ui.common.NUIAlertDialog
import gameserver.GameServer
import kr.co.callalin.mdev.android.permission.NPRequestPermissionInfo
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NUIRuntimePermissionTest {
    private val server = GameServer.start()
    private val activity = EngineHostExample.startGame().get().also { EngineHostExample.startSdk(it, server) }
    private var answer: Pair<List<String>, List<Int>>? = null
    /**
     * The request code is ignored, and the arrays become lists so that assertEquals on the Pair
     * compares contents rather than array identity.
     */
    private val callback = { _: Int, permissions: Array<out String>, results: IntArray -> answer = permissions.toList() to results.toList() }

    @After
    fun stop() = server.close()

    @Test
    fun explainsAsksAndAnswersWithTheFullList() {
        val logs = mutableListOf<String>()
        // Collects the SDK's log lines so that the permission-type entries written during the flow
        // can be checked afterwards.
        NUINXLogDelegate.nxLogDelegate = NXPNXLogDelegate { _, log -> logs += log }
        val info = NUIRequestPermissionInfo(title = "KartDrift needs").apply {
            addPermission(Manifest.permission.CAMERA)
            addPermission(Manifest.permission.RECORD_AUDIO, "Talk to your team.")
            addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        NUIRuntimePermission.requestPermissions(activity, info, 7, callback)
        // The explanation dialog is posted to the main looper, so it exists only after the looper
        // has been idled.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as NUIAlertDialog
        assertEquals("KartDrift needs", dialog.findViewById<TextView>(R.id.alert_dialog_title)!!.text.toString())
        // There is one line per permission in the order added, and a text passed to addPermission
        // replaces the default description, as on the microphone line.
        assertEquals(
            "Camera: Used to take photos and videos in the game.\nMicrophone: Talk to your team.\nStorage: Used to read files you choose.",
            dialog.findViewById<TextView>(R.id.alert_text_contents)!!.text.toString()
        )
        dialog.findViewById<TextView>(R.id.alert_btn_positive)!!.performClick()
        // Android 13 has no storage permission to ask for: the system is asked for the other two.
        val request = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
        // The answers follow the order of the system request: camera granted, microphone denied.
        EngineHostExample.answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)

        val all = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
        // All three permissions come back in the order added, with 0 for PERMISSION_GRANTED and -1
        // for PERMISSION_DENIED, so storage, which was never asked, is reported like the denied
        // microphone.
        assertEquals(all to listOf(0, -1, -1), answer)
        // substring(1, 21) drops each log's first character and keeps the next 20, which must be
        // the permissiontype field, type 1 and then type 2.
        assertEquals(listOf("\"permissiontype\":\"1\"", "\"permissiontype\":\"2\""), logs.map { it.substring(1, 21) })

        // Back from the app's settings, where the microphone was allowed: the states are read again.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        activity.startActivityForResult(settings, 7)
        // The settings result comes back under request code 7, the same code as the request above.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
        assertEquals(all to listOf(0, 0, -1), answer)
    }

    @Test
    fun allGrantedAnswersAtOnceAndUnsupportedAreNotAsked() {
        // Everything asked is already granted, so the answer is expected without idling the looper
        // and without any dialog.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val np = NPRequestPermissionInfo("KartDrift needs").apply { addPermission(Manifest.permission.CAMERA, "Photos.") }
        // The info is parsed from an NPRequestPermissionInfo's toString output, so
        // NUIRequestPermissionInfo.from must read that format.
        NUIRuntimePermission.requestPermissions(activity, NUIRequestPermissionInfo.from(np.toString()), 8, callback)
        assertEquals(listOf(Manifest.permission.CAMERA) to listOf(0), answer)
        assertNull(ShadowDialog.getLatestDialog())

        NUIRuntimePermission.requestPermissionsWithoutExplanation(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 9, callback)
        // This permission is answered -1 at once, and no request activity is started for it.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) to listOf(-1), answer)
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }
}
