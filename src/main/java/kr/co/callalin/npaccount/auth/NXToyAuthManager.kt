/*
 * Sign-in runs in two steps: authenticate gets an account from the login provider, then
 * requestLogin sends it to the sign-in service. On success, the answered session goes to
 * NXToySessionManager and the login type is added to a history in private preferences. A failed
 * answer that still carries a guid is kept as pendingAccount, which
 * signInWithPendingAuthenticationInfo and the Arena login type reuse; any success clears it.
 * Account calls such as logout and disconnect go through requestAccountCall. The single instance
 * comes from getInstance, so every caller shares pendingAccount.
 */
package kr.co.callalin.npaccount.auth

import android.app.Activity
import android.content.Context
import beanfun.BeanfunSignIn
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog
import com.callalin.platform.ui.auth.provider.line.NUILineWebOAuthDataHandler
import com.callalin.platform.ui.auth.provider.line.NUILineWebOAuthHelper
import com.callalin.platform.ui.auth.provider.naver.NUINaver
import com.callalin.platform.ui.auth.provider.nexonplay.NUINexonPlay
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.auth.request.NXPAuthRequest
import kr.co.callalin.npaccount.auth.request.NXPAuthResponse
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * The login engine: it signs the user in with a provider (guest, Naver, Line, NexonPlay,
 * Beanfun), hands the provider's account to the sign-in service and keeps the session it answers.
 * When the service asks for more (a pending account), the pending account is kept for
 * signInWithPendingAuthenticationInfo and the Arena sign-in after a migration. Results reach the
 * listener on the main thread.
 */
class NXToyAuthManager private constructor() {
    /**
     * Set only when the service answers an error with a non-empty guid, and cleared by any
     * successful login. Transport failures and errors with an empty guid leave it as it was.
     */
    private var pendingAccount: ToyLoginResult.ResultSet? = null

    /**
     * Shows the login selector with a button for each login type of membershipList; the listener
     * gets the login's result, or a cancel.
     */
    fun showLoginSelector(activity: Activity, membershipList: List<Int>, listener: NUILegacyListener) {
        // A new dialog is built on each call and shown under NUILoginSelectDialog.TAG.
        NUILoginSelectDialog.newInstance(
            activity, membershipList, loginViewDelegate = NXPLoginViewDelegateImpl(), resultListener = listener
        ).showDialog(activity, NUILoginSelectDialog.TAG)
    }

    /**
     * Provider sign-in first, then the /login call. The listener may be null.
     */
    fun loginWithType(activity: Activity, type: Int, listener: ((NXToyResult?) -> Unit)?) =
        signIn(activity, type, PATH_LOGIN, listener)

    /** Signs in with another account of the type, in place of the signed-in one. */
    fun changeAccount(activity: Activity, type: Int, listener: ((NXToyResult?) -> Unit)?) =
        signIn(activity, type, PATH_CHANGE_ACCOUNT, listener)

    fun signInWithPendingAuthenticationInfo(activity: Activity, listener: ((NXToyResult?) -> Unit)?) {
        val pending = pendingAccount
        // Without a pending account, the call answers TOYSERVER_AUTH_NOT_VALID at once and
        // contacts no service.
        if (pending == null) {
            listener?.invoke(
                ToyLoginResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, "No pending sign-in", "", NXToyRequestTag.Login.value)
            )
            return
        }
        // Sends the pending guid and token to /pending, using the login type the service answered
        // earlier. On success, requestLogin clears pendingAccount.
        requestLogin(PATH_PENDING, pending.loginType, mapOf("guid" to pending.guid, "token" to pending.token), listener)
    }

    fun logout(activity: Activity, listener: ((NXToyResult?) -> Unit)?) {
        // The session is reset to "{}" whatever the service answers, failures included, before the
        // listener runs.
        requestAccountCall(PATH_LOGOUT, mapOf()) { result ->
            NXToySessionManager.getInstance().updateSession("{}")
            listener?.invoke(result)
        }
    }

    /** Signs out on this device only, with no call to the service. */
    fun internalSignOut(listener: ((NXToyResult?) -> Unit)?) {
        NXToySessionManager.getInstance().updateSession("{}")
        // No service call, so the listener gets a default NXToyResult.
        listener?.invoke(NXToyResult())
    }

    /** Drops the session on this device and asks the service to drop its token. */
    fun deleteLocalCredential(context: Context) {
        // The service's answer is only logged; the caller gets nothing back.
        requestAccountCall(PATH_DELETE_CREDENTIAL, mapOf()) { result ->
            ToyLog.d(Authentication.AUTHENTICATION, "deleteLocalCredential: ${result.errorCode}")
        }
        // Runs right after the request is enqueued and does not wait for the service's answer.
        NXToySessionManager.getInstance().updateSession("{}")
    }

    /** Forgets this device's guest id, so the next guest login is a new guest. */
    fun deleteGuestUserId() {
        // With the id removed, guestUserId creates and stores a new UUID on the next guest login.
        preferences().edit().remove(KEY_GUEST_USER_ID).apply()
    }

    fun disconnectAuthProvider(type: Int, listener: ((NXToyResult?) -> Unit)?) {
        requestAccountCall(PATH_DISCONNECT, mapOf("loginType" to type)) { listener?.invoke(it) }
    }

    /** The logins of this device, latest first: each its login type and time (ms). */
    fun getLoginHistory(): List<Pair<Int, Long>> {
        // A missing key gives "[]" and an empty list. For example, [{"loginType":1,"time":5}]
        // gives [(1, 5)]. An entry without these keys throws JSONException.
        val history = JSONArray(preferences().getString(KEY_LOGIN_HISTORY, "[]"))
        return (0 until history.length()).map {
            history.getJSONObject(it).let { entry -> entry.getInt("loginType") to entry.getLong("time") }
        }
    }

    private fun signIn(activity: Activity, type: Int, path: String, listener: ((NXToyResult?) -> Unit)?) {
        authenticate(activity, type, object : NXPProviderAuthenticationListener {
            override fun onSuccess(info: NXPProviderAuthenticationInfo) {
                // The provider's password chars become the token string, or null when there are
                // none. For a guest, memberId is the stored UUID and token and email are null.
                val values = mapOf(
                    "loginType" to type,
                    "memberId" to info.memberId,
                    "token" to info.password?.let { String(it) },
                    "email" to info.email
                )
                requestLogin(path, type, values, listener)
            }

            override fun onFailure(error: NXPAuthError) {
                // A provider failure is answered directly; no service call is made, and session
                // and pendingAccount are unchanged.
                listener?.invoke(
                    ToyLoginResult(error.code, error.message.orEmpty(), error.detail.orEmpty(), NXToyRequestTag.Login.value)
                )
            }
        })
    }

    /** Signs in with the provider of the type, which answers the provider's account. */
    private fun authenticate(activity: Activity, type: Int, listener: NXPProviderAuthenticationListener) {
        // Types without a branch here, including any that valueOrNullOf does not map, fall to
        // notSupported.
        when (NXPLoginType.valueOrNullOf(type)) {
            // No provider UI: the device's stored or newly created guest id is the account.
            NXPLoginType.LoginTypeGuest ->
                listener.onSuccess(NXPProviderAuthenticationInfo(type, guestUserId(), null, null))
            // Only exceptions thrown while starting the Naver sign-in are caught; they become
            // NAVERCHN_LOGIN_FAILED with the message and toString as detail.
            NXPLoginType.LoginTypeNaver -> try {
                NUINaver(activity.applicationContext).signIn(activity, listener)
            } catch (e: Exception) {
                listener.onFailure(NXPAuthError(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, e.message, e.toString()))
            }
            NXPLoginType.LoginTypeNexonPlay -> NUINexonPlay().signIn(activity, listener)
            NXPLoginType.LoginTypeBeanfun -> BeanfunSignIn.signIn(activity, listener)
            // After migration, the Arena sign-in takes over the sign-in the service left pending.
            NXPLoginType.LoginTypeNXArena -> pendingAccount?.let {
                listener.onSuccess(NXPProviderAuthenticationInfo(type, it.guid, it.token.toCharArray(), null))
            } ?: notSupported(type, listener)
            // doLineLogin suspends, so it runs in a new MainScope coroutine, and authenticate
            // returns before the listener is called.
            NXPLoginType.LoginTypeLine -> MainScope().launch {
                val (resultCode, account) = NUILineWebOAuthHelper(type).doLineLogin(activity)
                when (resultCode) {
                    // A missing access token passes a null password, so requestLogin sends a null
                    // token.
                    NUILineWebOAuthHelper.SUCCESS -> listener.onSuccess(
                        NXPProviderAuthenticationInfo(
                            type,
                            account.getString(NUILineWebOAuthDataHandler.KEY_USER_ID),
                            account.getString(NUILineWebOAuthDataHandler.KEY_ACCESS_TOKEN)?.toCharArray(),
                            null
                        )
                    )
                    // A user cancel is reported as LOGIN_USER_CANCELED; any other code is
                    // LINE_LOGIN_FAILED.
                    NUILineWebOAuthHelper.CANCEL ->
                        listener.onFailure(NXPAuthError(NXToyErrorCode.LOGIN_USER_CANCELED.code, "Line login canceled", null))
                    else -> listener.onFailure(NXPAuthError(NXToyErrorCode.LINE_LOGIN_FAILED.code, "Line login failed", null))
                }
            }
            else -> notSupported(type, listener)
        }
    }

    private fun notSupported(type: Int, listener: NXPProviderAuthenticationListener) = listener.onFailure(
        NXPAuthError(NXToyErrorCode.LOGIN_TYPE_NOT_SUPPORTED.code, "Login type $type is not supported", null)
    )

    private fun requestLogin(path: String, type: Int, values: Map<String, Any?>, listener: ((NXToyResult?) -> Unit)?) {
        val request = NXPAuthRequest(path, values)
        // A new request manager for each call; the reply is decoded as NXPAuthResponse.
        NXPBoltRequestManager().enqueue(request, NXPAuthResponse::class.java, object : NXPNetworkCallback<NXPAuthResponse> {
            override fun onSuccess(response: NXPAuthResponse) {
                // Built for every service answer, errors included. A loginType of 0 falls back to
                // the requested type; for example, a reply of 0 for a type-5 request stores 5.
                val account = ToyLoginResult.ResultSet(
                    guid = response.userId.orEmpty(),
                    token = response.npToken.orEmpty(),
                    npsn = response.npsn,
                    loginType = if (response.loginType != 0) response.loginType else type,
                    prevGuid = response.prevGuid.orEmpty(),
                    prevMemberId = response.prevMemberId.orEmpty(),
                    prevMemberType = response.prevMemberType
                )
                // Only SUCCESS writes the session JSON and the login history; pendingAccount is
                // cleared first.
                if (response.errorCode == NXToyErrorCode.SUCCESS.code) {
                    pendingAccount = null
                    NXToySessionManager.getInstance().updateSession(
                        NXPJsonUtil.toJsonString(
                            mapOf(
                                "userId" to account.guid, "npsn" to account.npsn, "npToken" to account.token, "type" to account.loginType,
                                "isBindBeanfun" to response.isBindBeanfun, "displayName" to response.displayName
                            )
                        )
                    )
                    addLoginHistory(account.loginType)
                } else if (account.guid.isNotEmpty()) {
                    pendingAccount = account
                }
                // The listener gets the account with both success and error answers.
                listener?.invoke(
                    ToyLoginResult(response.errorCode, response.errorText.orEmpty(), "", NXToyRequestTag.Login.value, account)
                )
            }

            override fun onFailure(error: NXPError) {
                // Transport failures carry no account and leave the session and pendingAccount
                // unchanged.
                listener?.invoke(
                    ToyLoginResult(error.errorCode, error.errorText.orEmpty(), error.errorDetail.orEmpty(), NXToyRequestTag.Login.value)
                )
            }
        })
    }

    /** A call on the signed-in account (the guid header names it); answers its result. */
    private fun requestAccountCall(path: String, values: Map<String, Any?>, answer: (NXToyResult) -> Unit) {
        // Both the service's error codes and transport failures reach answer. A service answer
        // carries no detail text.
        NXPBoltRequestManager().enqueue(NXPAuthRequest(path, values), NXPAuthResponse::class.java,
            object : NXPNetworkCallback<NXPAuthResponse> {
                override fun onSuccess(response: NXPAuthResponse) =
                    answer(NXToyResult(response.errorCode, response.errorText.orEmpty()))

                override fun onFailure(error: NXPError) =
                    answer(NXToyResult(error.errorCode, error.errorText.orEmpty(), error.errorDetail.orEmpty()))
            })
    }

    /**
     * The first call stores a random UUID, and later calls return it until deleteGuestUserId
     * removes it.
     */
    private fun guestUserId(): String = preferences().getString(KEY_GUEST_USER_ID, null)
        ?: UUID.randomUUID().toString().also { preferences().edit().putString(KEY_GUEST_USER_ID, it).apply() }

    private fun addLoginHistory(type: Int) {
        // The new entry goes first, followed by at most MAX_LOGIN_HISTORY - 1 older ones. With 10
        // stored entries, the new one plus the first 9 are kept, and the oldest is dropped.
        val history = JSONArray().put(JSONObject().put("loginType", type).put("time", System.currentTimeMillis()))
        val older = JSONArray(preferences().getString(KEY_LOGIN_HISTORY, "[]"))
        for (i in 0 until minOf(older.length(), MAX_LOGIN_HISTORY - 1)) history.put(older.get(i))
        preferences().edit().putString(KEY_LOGIN_HISTORY, history.toString()).apply()
    }

    /**
     * A private preference file shared by the guest id and the login history.
     */
    private fun preferences() =
        NXPApplicationManager.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCE_NAME = "NXToyAuth"
        private const val KEY_GUEST_USER_ID = "guestUserId"
        private const val KEY_LOGIN_HISTORY = "loginHistory"
        private const val MAX_LOGIN_HISTORY = 10
        private const val PATH_LOGIN = "/login"
        private const val PATH_PENDING = "/pending"
        private const val PATH_CHANGE_ACCOUNT = "/changeAccount"
        private const val PATH_LOGOUT = "/logout"
        private const val PATH_DELETE_CREDENTIAL = "/deleteCredential"
        private const val PATH_DISCONNECT = "/disconnect"

        // Created with the companion object. The private constructor makes it the only instance.
        private val instance = NXToyAuthManager()

        @JvmStatic
        fun getInstance(): NXToyAuthManager = instance
    }
}
