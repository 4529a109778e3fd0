/*
 * Sets the shared identity fields directly and checks how cloud calls and user codes follow the
 * system type. Under APP, a campaign participant is fetched from the fake server and its campaign
 * is cached by participant id. That request carries application id and session token headers, and
 * an unknown id surfaces the server's not-found error. Under APP_TEST_SDK the user code comes from
 * preferences. Under TOY_SDK on a different platform, the guid and token become the codes, and a
 * config request goes out with member, service and locale headers and no application id.
 */
package io.lorralor.sharedmodule.manager

import android.content.Context
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Who the survey calls speak for, and the campaign participant refreshed from the server. */
@RunWith(RobolectricTestRunner::class)
class KmmIdentityAndCloudTest : SdkTestBase() {
    @Test
    fun callsCarryTheIdentityOfTheirSystemTypeAndTheParticipantIsRefreshed() = runBlocking {
        // These fields are global, so every call below uses them until one is reassigned.
        with(KmmIdentityManager) {
            serverUrlStr = server.url() + "/lorralor"
            systemType = KmmSystemType.APP
            platform = KmmPlatformType.MTK
            applicationId = "app1"
            sessionToken = "r:session"
        }
        server.survey.participants["cp1"] = JSONObject("""{"objectId":"cp1","completed":true,"campaign":{"objectId":"c1"}}""")
        var refreshed: KmmCampaignParticipant? = null
        KmmParseCloud.getCampaignParticipantObject("cp1") { refreshed = it }
        assertEquals("cp1", refreshed!!.objectId)
        // The participant's campaign is cached under cp1, and there is no entry for cp2.
        assertEquals("c1", KmmThinkerDataManager.getCampaignObject("cp1")!!.objectId)
        assertNull(KmmThinkerDataManager.getCampaignObject("cp2"))
        val parse = server.lastRequest()
        assertEquals("/lorralor/functions/getCampaignParticipantObject", parse.path)
        assertEquals("app1", parse.headers["x-parse-application-id"])
        assertEquals("r:session", parse.headers["x-parse-session-token"])
        // A missing participant throws instead of calling back, and the message carries the
        // server's not-found text.
        assertTrue(runCatching { KmmParseCloud.getCampaignParticipantObject("cp2") {} }.exceptionOrNull()!!.message!!.contains("Object not found"))
        // Under APP with no test user code set, getUserCode gives null and the forced login check
        // is false.
        assertNull(KmmIdentityManager.getUserCode())
        assertFalse(ForceNexonLogInCheck())

        val context = game.get()
        // commit writes synchronously, so getAppTestUserCode can read the value on the next line.
        context.getSharedPreferences("MTK_APP_TEST_PREFERENCE", Context.MODE_PRIVATE).edit().putString("MTK_APP_TEST_USER_CODE", "code9").commit()
        KmmIdentityManager.systemType = KmmSystemType.APP_TEST_SDK
        assertEquals("code9", KmmIdentityManager.getAppTestUserCode(context))
        KmmIdentityManager.appTestUserCode = "code9"
        assertEquals("code9", KmmIdentityManager.getUserCode())

        with(KmmIdentityManager) {
            systemType = KmmSystemType.TOY_SDK
            platform = KmmPlatformType.NEXON
            nexon_guid = "g1"
            nexon_service_id = "kartdrift"
            nexon_np_token = "np1"
        }
        // Under TOY_SDK the guid serves as the app test user code, the np token serves as the user
        // code, and the forced login check becomes true.
        assertEquals("g1", KmmIdentityManager.getAppTestUserCode(context))
        assertEquals("np1", KmmIdentityManager.getUserCode())
        assertTrue(ForceNexonLogInCheck())
        // The config request is waited for on the main thread, and the latest one is the one whose
        // headers are checked.
        EngineHostExample.awaitMain { server.requests.any { it.path == "/lorralor/functions/getConfig" } }
        val toy = server.requests.last { it.path == "/lorralor/functions/getConfig" }
        assertEquals("g1", toy.headers["nexon-member-sn"])
        assertEquals("kartdrift", toy.headers["nexon-service-id"])
        assertEquals(KmmIdentityManager.nexon_toy_locale, toy.headers["nexon-toy-locale"])
        assertNull(toy.headers["x-parse-application-id"])
    }
}
