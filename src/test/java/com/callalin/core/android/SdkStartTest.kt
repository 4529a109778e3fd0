/*
 * Verifies the SDK's start in a fresh sandbox. Calls fail before the start. Afterwards the
 * application, config, auth environment, stored session and device uuid are ready, and a second
 * start must keep the uuid.
 */
package com.callalin.core.android

import android.content.Context
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.service.NXPService
import com.callalin.example.EngineHostExample
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// instrumentedPackages gives this class a sandbox of its own, where the SDK has not started yet.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.callalin.core_ktx.service"])
class SdkStartTest {

    @Test
    fun callsBeforeTheStartFailAndTheStartReadiesSettingsPreferencesSessionAndService() {
        // Both accessors throw because nothing has started yet in this sandbox.
        assertThrows(UninitializedPropertyAccessException::class.java) { NXPService.getAuthenticationEnvironment() }
        assertThrows(IllegalStateException::class.java) { NXPApplicationManager.getInstance() }

        val game = EngineHostExample.startGame()
        // A session that sign-in stored with no userId: the npsn stands in for it.
        game.get().getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit()
            .putString("session", """{"npsn":4711,"npToken":"token-1"}""").commit()
        // The session is written before startSdk so that the start loads it. use closes the server
        // even if an assertion fails.
        GameServer.start().use { server ->
            EngineHostExample.startSdk(game.get(), server)
            val config = NXPApplicationConfigManager.getInstance()
            val preferences = NXToyCommonPreferenceController.getInstance()
            val uuid = preferences.uuid

            assertEquals(game.get().application, NXPApplicationManager.getInstance())
            assertEquals("kartdrift", config.serviceId)
            assertEquals("google", config.storeType)
            // The Bolt URL is the test server's URL plus /bolt, so SDK calls reach that server.
            assertEquals(server.url() + "/bolt", config.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt))
            assertEquals(NXPAuthenticationEnvironment.KRPC, NXPService.getAuthenticationEnvironment())
            // With no userId stored, npsn 4711 is reported as the userId "4711" and kept as the
            // Long credential.
            assertEquals("4711", NXToySessionManager.getInstance().validSession?.userId)
            assertEquals(4711L, NXToySessionManager.getInstance().authRequestCredential.npsn)
            assertTrue(uuid.isNotEmpty())

            // A second start keeps the device's ids.
            EngineHostExample.startSdk(game.get(), server)
            assertEquals(uuid, preferences.uuid)
        }
        // Destroying the activity clears its static instance, which Get() returning null confirms.
        game.destroy()
        assertNull(com.epicgames.ue4.GameActivity.Get())
    }
}
