/*
 * Describes one POST to the sign-in service and the reply it gets: NXPAuthRequest fills in the
 * method, address, values and headers that the NXPRequest contract asks for, and NXPAuthResponse
 * holds the fields of the answer.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * A call to the sign-in service under the Bolt server's /auth: the values go as JSON, the signed-in
 * user (if any) in the guid header that every request carries.
 */
class NXPAuthRequest(path: String, override val requestValues: Map<String, Any?>) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val pathVariable: List<Pair<String, String>>? = null
    /**
     * Read once, when the request is built, so changing the server URL in the config afterwards
     * does not move a request that already exists.
     */
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)
    /**
     * The caller's path is appended as given, so "/login" becomes "/auth/login".
     */
    override val path: String = "/auth$path"
    /**
     * Each request gets its own new, empty, mutable map, so headers added to one request never
     * show up on another.
     */
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}

/**
 * The sign-in service's answer: a code (0 when done) and text, the account it signed in (userId,
 * npsn, npToken, whether a Beanfun account is bound and the name shown) or, when it needs more,
 * the pending account and the one it replaces.
 */
data class NXPAuthResponse(
    val errorCode: Int = 0,
    val errorText: String? = null,
    val userId: String? = null,
    val npsn: Long = 0,
    val npToken: String? = null,
    val loginType: Int = 0,
    val prevGuid: String? = null,
    val prevMemberId: String? = null,
    val prevMemberType: Int = 0,
    val isBindBeanfun: Boolean = false,
    val displayName: String? = null
) : NXPResponse
