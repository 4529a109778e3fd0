/*
 * Checks what the Bolt and inface request managers put on the wire by reading the last request the
 * game server recorded. The country test stores an advertising id and an app-set id first, so the
 * headers built from those stored values can be compared. The query test sends a value full of
 * reserved characters.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import android.content.Context
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.NXPGetCountryRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse
import com.callalin.example.SdkTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class NXPBoltRequestBaseTest : SdkTestBase() {

    @Test
    fun countryRequestCarriesTheHeadersItBuilds() {
        // commit() writes synchronously, unlike apply(), so the value is already stored when the
        // request reads it.
        game.get().getSharedPreferences("NXToyCommonPreference", Context.MODE_PRIVATE).edit()
            .putString("advertisingId", "ad-id-1").commit()
        NXPDevice.setAppSetIdInfo(1, "appset-1")

        // awaitCallback returns only after a response or an error, so the request is recorded
        // before lastRequest is read; only headers are checked, so either outcome serves.
        awaitCallback<NXPGetCountryResponse> { NXPBoltRequestManager().enqueue(NXPGetCountryRequest(5, 450), NXPGetCountryResponse::class.java, it) }

        val headers = server.lastRequest().headers
        // The expected gaid is the lowercase hex HMAC-SHA256 of the advertising id under a fixed
        // key. The 32 digest bytes become 64 characters, because %02x pads 10 as 0a and prints a
        // negative byte such as -1 as ff.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("NexonUser".toByteArray(), "HmacSHA256")) }
        val gaid = mac.doFinal("ad-id-1".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(gaid, headers["gaid"])
        assertEquals("1", headers["appset-scope"])
        assertEquals("appset-1", headers["appset-id"])
        assertEquals("kartdrift", headers["x-toy-service-id"])
        // Nothing in the setup logs a user in, and npsn goes out as 0.
        assertEquals("0", headers["npsn"])
        // The COMMON key is a placeholder, so npparams cannot be encrypted and stays empty.
        assertEquals("", headers["npparams"])
    }

    @Test
    fun queryValuesGoOutUrlEncoded() {
        // The value holds &, =, a space and #. Sent raw, these would give the server extra keys or
        // a value cut at the #, so one intact serviceId shows that each character was
        // percent-encoded.
        runBlocking { NXPInfaceRequestManager().execute(NXPGtableRequest("kart&drift=1 #2"), NXPGtableResponse::class.java) }

        assertEquals(mapOf("serviceId" to "kart&drift=1 #2"), server.lastRequest().query)
    }
}
