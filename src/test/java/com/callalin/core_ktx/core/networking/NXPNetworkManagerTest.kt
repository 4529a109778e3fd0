/*
 * Covers the request manager's shared paths through NXPInfaceRequestManager against the test
 * server. It tests that enqueue and execute give the same result, URL encoding, error mapping,
 * status-code mapping, caching and body encryption, plus bitmap download. The two private request
 * classes implement the cacheable and encryptable interfaces, so the manager's optional paths can
 * be driven directly.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.interfaces.NXPCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse
import com.callalin.example.SdkTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * server and awaitCallback come from SdkTestBase.
 */
@RunWith(RobolectricTestRunner::class)
class NXPNetworkManagerTest : SdkTestBase() {

    /** The gtable request with a cache that keeps one response. */
    private class CachedGtableRequest(var cache: NXPResponse?) : NXPRequest by NXPGtableRequest("kartdrift"), NXPCacheable {
        /**
         * Returns whatever was saved, even a response of the wrong type, which the cache test
         * relies on.
         */
        override fun getCachedResponse(): NXPResponse? = cache
        override fun getIdentifier(): String = "gtable"
        override fun saveCacheIfNeeded(response: NXPResponse) {
            cache = response
        }
        /**
         * Reports whether an entry existed, then clears it.
         */
        override fun removeCacheResponse(): Boolean = (cache != null).also { cache = null }
    }

    /** A POST whose body goes out under the key derived from the npsn. */
    private class PrivateRequest(baseUrl: String) : NXPRequest, NXPEncryptable {
        /**
         * A POST, so requestValues go in the body that the test decrypts.
         */
        override val httpMethod = NXPHttpMethod.POST
        override val requestValues: Map<String, Any?> = mapOf("score" to 42)
        override val pathVariable: List<Pair<String, String>>? = null
        override val baseUrl = baseUrl
        override val path = "/inface/score"
        override val headers: MutableMap<String, Any> = mutableMapOf()
        override val additionalHeaders: Map<String, Any>? = null
        /**
         * PRIVATE crypto with this key; the test decrypts the body with the same pair through
         * CipherUtil.
         */
        override val cryptoType = NXPCryptoType.PRIVATE
        override val cryptoKey: Long? = 1234567L
    }

    /**
     * Fails the test with a cast error when the result succeeded instead.
     */
    private fun error(result: Result<*>) = result.exceptionOrNull() as NXPError

    @Test
    fun enqueueAndExecuteReachTheServerAndParseTheResponse() {
        server.gtables["kartdrift"] = mapOf("season" to "3")
        val manager = NXPInfaceRequestManager()

        val enqueued = awaitCallback<NXPGtableResponse> { manager.enqueue(NXPGtableRequest("kartdrift"), NXPGtableResponse::class.java, it) }
        // The same request through the suspend path must parse to an equal response.
        val executed = runBlocking { manager.execute(NXPGtableRequest("kartdrift"), NXPGtableResponse::class.java) }

        assertEquals(mapOf("season" to "3"), enqueued.getOrThrow().gtable)
        assertEquals(enqueued.getOrThrow(), executed.getOrThrow())
        // Gtable requests go out as GET.
        assertEquals("GET", server.lastRequest().method)
    }

    @Test
    fun getParametersGoOutUrlEncoded() {
        // Sent raw, the & and = would split the query, so the server finds this gtable only when
        // the id is encoded.
        server.gtables["cup&kart=1"] = mapOf("season" to "3")
        val fetched = runBlocking { NXPInfaceRequestManager().execute(NXPGtableRequest("cup&kart=1"), NXPGtableResponse::class.java) }

        assertEquals(mapOf("season" to "3"), fetched.getOrThrow().gtable)
    }

    @Test
    fun serverErrorsBadBodiesAndDroppedConnectionsBecomeNXPErrors() {
        val manager = NXPInfaceRequestManager()
        server.gtables["kartdrift"] = mapOf("season" to "3")
        // An unknown gtable id maps to UNKNOWN_ERROR.
        val missing = runBlocking { manager.execute(NXPGtableRequest("unknown"), NXPGtableResponse::class.java) }
        val image = object : NXPRequest by NXPGtableRequest("kartdrift") {
            override val baseUrl = server.url()
            override val path = "/images/2x2.png"
        }
        // A PNG body cannot be parsed as a gtable response, which gives PARSE_ERR1.
        val unparsable = runBlocking { manager.execute(image, NXPGtableResponse::class.java) }
        // The server is closed before the last call, so that call loses its connection.
        server.close()
        val dropped = awaitCallback<NXPGtableResponse> { manager.enqueue(NXPGtableRequest("kartdrift"), NXPGtableResponse::class.java, it) }

        assertEquals(NXPErrorCode.UNKNOWN_ERROR.code, error(missing).errorCode)
        assertEquals(NXPErrorCode.PARSE_ERR1.code, error(unparsable).errorCode)
        assertEquals(NXPErrorCode.NETWORK_CONNECTION_LOST.code, error(dropped).errorCode)
        assertEquals("The connection to the server was lost.", error(dropped).errorText)
    }

    @Test
    fun httpStatusesMapToTheirErrorCodes() {
        // One status per class: 2xx maps to success, 3xx to additional action, 404 to unknown
        // error and 503 to internal server error. 600 lies outside HTTP's range and maps to
        // invalid arguments.
        val codes = listOf(204, 302, 404, 503, 600).map { getErrorCodeByHttpStatus(it, NXPGtableResponse::class.java).errorCode }
        assertEquals(
            listOf(NXPErrorCode.SUCCESS, NXPErrorCode.NEED_ADDITIONAL_ACTION, NXPErrorCode.UNKNOWN_ERROR,
                NXPErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR, NXPErrorCode.INVALID_ARGS).map { it.code },
            codes
        )
    }

    @Test
    fun cacheableRequestIsAnsweredFromItsCacheAndAWrongEntryIsDropped() {
        server.gtables["kartdrift"] = mapOf("season" to "3")
        val manager = NXPInfaceRequestManager()
        val request = CachedGtableRequest(null)

        val first = awaitCallback<NXPGtableResponse> { manager.enqueue(request, NXPGtableResponse::class.java, it) }
        val second = awaitCallback<NXPGtableResponse> { manager.enqueue(request, NXPGtableResponse::class.java, it) }
        // The second call is answered from the cache that the first call saved, so the server saw
        // only one request.
        assertEquals(1, server.requests.size)
        assertEquals(first.getOrThrow(), second.getOrThrow())

        // This cached entry has the wrong type, so the manager drops it, fetches again and saves
        // the fresh answer.
        request.cache = NXPEmptyResponse()
        val refreshed = runBlocking { manager.execute(request, NXPGtableResponse::class.java) }
        assertEquals(2, server.requests.size)
        assertEquals(first.getOrThrow(), refreshed.getOrThrow())
        assertEquals(first.getOrThrow(), request.cache)
    }

    @Test
    fun privateRequestBodyGoesOutEncryptedUnderTheNpsnKey() {
        runBlocking { NXPInfaceRequestManager().execute(PrivateRequest(server.url()), NXPEmptyResponse::class.java) }

        val body = server.lastRequest().body
        assertEquals("POST", server.lastRequest().method)
        // The key name does not reach the server in plaintext.
        assertTrue(!String(body).contains("score"))
        assertEquals("""{"score":42}""", String(CipherUtil.decrypt(body, NXPCryptoType.PRIVATE, 1234567L)!!))
    }

    @Test
    fun downloadBitmapGetsAnImageAndFailsOnABadUrl() {
        val image = runBlocking { NXPNetworkManager.downloadBitmap(server.url() + "/images/24x16.png") }
        val bad = runBlocking { NXPNetworkManager.downloadBitmap(server.url() + "/images/none.png") }

        assertEquals(24, image.getOrThrow().width)
        assertEquals(16, image.getOrThrow().height)
        // A missing image ends in a failed Result, not an exception.
        assertNull(bad.getOrNull())
    }
}
