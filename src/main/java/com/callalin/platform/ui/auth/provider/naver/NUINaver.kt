/*
 * Connects the Naver login SDK to the app's sign-in and OAuth interfaces. The constructor
 * initializes the SDK from app config, login runs Naver authentication and then the profile call,
 * and signIn turns that profile bundle into provider authentication info. Results go to
 * NPAuthListener callbacks; login's are posted on the main dispatcher, while the other methods
 * call back inside the SDK callback or straight away. Connection state and the access token come
 * from NaverIdLoginSDK itself, so this class keeps none of its own.
 */
package com.callalin.platform.ui.auth.provider.naver

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.platform.auth.NXPOAuth
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

class NUINaver(applicationContext: Context) : NPAuthPlugin(applicationContext), NXPSignIn,
    NXPOAuth {

    /**
     * Runs once per instance; if any of the three config values is empty the constructor throws,
     * so no instance exists until all are set.
     */
    init {
        val clientID =
            NXPApplicationConfigManager.getInstance().getNaverOAuthClientId()
        val clientSecret =
            NXPApplicationConfigManager.getInstance().getNaverOAuthClientSecret()
        val clientName =
            NXPApplicationConfigManager.getInstance().getNaverOAuthClientName()

        if (clientID.isEmpty() || clientSecret.isEmpty() || clientName.isEmpty()) {
            throw Exception("Naver OAuth Client ID, Client Secret, Client Name must be set in AndroidManifest.xml")
        }

        // Set before initialize so the SDK starts with the market link hidden.
        NaverIdLoginSDK.setShowMarketLink(false)

        NaverIdLoginSDK.initialize(
            context = applicationContext,
            clientId = clientID,
            clientSecret = clientSecret,
            clientName = clientName
        )

        // The secret is masked in the log, while the client ID and name are read again from config
        // and printed in full.
        ToyLog.it(
            Authentication.AUTHENTICATION,
            NXPIntegrationTestCode.ActivateNaverLogin,
            "NXPNaver(), clientID:${NXPApplicationConfigManager.getInstance().getNaverOAuthClientId()}, clientSecret:****, clientName:${NXPApplicationConfigManager.getInstance().getNaverOAuthClientName()}"
        )
    }

    override fun getProviderCode(): Int {
        return NXPLoginType.LoginTypeNaver.value
    }

    override fun login(activity: Activity, listener: NPAuthListener?) {
        NaverIdLoginSDK.authenticate(activity, object : OAuthLoginCallback {
            override fun onSuccess() {
                ToyLog.dd("NaverIdLoginSDK authenticate onSuccess")

                // The lambda acts as the NPAuthListener, so a login only succeeds once the profile
                // call also succeeds, and the caller gets the bundle that getUserInfo builds.
                getUserInfo(activity) { resultCode, errorDetail, infoBundle ->
                    if (NXToyErrorCode.SUCCESS.code == resultCode) {
                        dispatchResult(resultCode, "", infoBundle)
                    } else {
                        ToyLog.e(
                            Authentication.AUTHENTICATION,
                            "Naver getUserInfo failed when login. resultCode: $resultCode, errorDetail: $errorDetail"
                        )
                        // The profile failure's detail is only logged; the caller gets a generic
                        // login failure with an empty detail.
                        dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, "", null)
                    }
                }
            }

            override fun onFailure(httpStatus: Int, message: String) {
                handleErrorResult()
            }

            override fun onError(errorCode: Int, message: String) {
                handleErrorResult()
            }

            // Ignores the callback arguments and reads the SDK's last error code and description
            // instead, so both failure paths map the same way.
            fun handleErrorResult() {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorMessage = NaverIdLoginSDK.getLastErrorDescription()

                ToyLog.dd("NaverIdLoginSDK authenticate onFailure errorCode:$errorCode, errorDesc:$errorMessage")

                // Built as "naver errcode: <code>, errdesc: <description>" and sent as the detail
                // for every failure branch.
                val errorDesc = "naver errcode: $errorCode, errdesc: $errorMessage"

                // Either a user cancel or a server access-denied counts as a user cancel.
                if (errorCode == NidOAuthErrorCode.CLIENT_USER_CANCEL.code || errorCode == NidOAuthErrorCode.SERVER_ERROR_ACCESS_DENIED.code) {
                    dispatchResult(
                        NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.code,
                        errorDesc,
                        null
                    )
                } else if (errorCode == NidOAuthErrorCode.ACTIVITY_IS_SINGLE_TASK.code) {
                    // 네이버 토큰 요청 진행 후 AndroidManifest의 launchMode를 singleTask로 등록한 경우 발생할 수 있습니다.
                    dispatchResult(
                        NXToyErrorCode.NAVERCHN_FORCE_DESTROYED.code,
                        errorDesc,
                        null
                    )
                } else {
                    dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, errorDesc, null)
                }
            }

            fun dispatchResult(
                resultCode: Int,
                errorDetail: String,
                infoBundle: Bundle?
            ) {
                // A new main-dispatcher scope is made per call, so the inherited sendResult
                // reaches the listener on the main thread after this callback has returned.
                CoroutineScope(Dispatchers.Main).launch {
                    sendResult(
                        listener,
                        resultCode,
                        errorDetail,
                        infoBundle
                    )
                }
            }
        })
    }

    override fun logout(context: Context, listener: NPAuthListener?) {
        // Token is deleted. Need to Connect again
        NaverIdLoginSDK.logout()
        // Reports success at once; the SDK logout call's outcome is not checked.
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
    }

    override fun getUserInfo(context: Context, listener: NPAuthListener?) {
        // Without an OK login state it reports an expired token and skips the network call.
        if (!isConnected()) {
            listener?.onResult(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code, "", null)
            return
        }

        NidOAuthLogin().callProfileApi(object : NidProfileCallback<NidProfileResponse> {
            override fun onSuccess(response: NidProfileResponse) {
                ToyLog.dd("NaverIdLoginSDK callProfileApi onSuccess result:$response")
                // With a null listener a successful profile response is dropped without a
                // callback.
                listener?.let {
                    val resultCode = NXToyErrorCode.SUCCESS.code
                    val infoBundle = Bundle()
                    // A missing token still gives the prefix alone, "Bearer ", rather than null.
                    infoBundle.putString(
                        "KEY_ACCESSTOKEN",
                        BEARER_AUTHENTICATION_PREFIX + (NaverIdLoginSDK.getAccessToken() ?: "")
                    )
                    // Missing profile fields are stored as empty strings, so signIn reads ""
                    // rather than null for them.
                    infoBundle.putString("KEY_ID", response.profile?.id ?: "")
                    infoBundle.putString("KEY_EMAIL", response.profile?.email ?: "")

                    listener.onResult(resultCode, "", infoBundle)
                }
            }

            // Every profile failure is reported as an expired token, whatever the HTTP status; the
            // detail joins the SDK's last error code and description with a space.
            override fun onFailure(httpStatus: Int, message: String) {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorMessage = NaverIdLoginSDK.getLastErrorDescription()

                listener?.onResult(
                    NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code,
                    errorCode + " " + errorMessage,
                    null
                )
            }

            override fun onError(errorCode: Int, message: String) {
                // Passes the error code in the httpStatus position, which onFailure ignores
                // anyway.
                onFailure(errorCode, message)
            }
        })
    }

    override fun getAccessToken(context: Context, listener: NPAuthListener?) {
        // The return inside run leaves getAccessToken after success, so the failure line below
        // runs only when there is no token or no listener.
        NaverIdLoginSDK.getAccessToken()?.let {
            listener?.run {
                val resultCode = NXToyErrorCode.SUCCESS.code
                val infoBundle = Bundle()
                // Uses the same "Bearer " prefix and key as getUserInfo, so callers get one token
                // format from either path.
                infoBundle.putString("KEY_ACCESSTOKEN", "$BEARER_AUTHENTICATION_PREFIX$it")

                onResult(resultCode, "", infoBundle)
                return
            }
        }

        listener?.onResult(NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED.code, null, null)
    }

    override fun getFriends(context: Context, flag: Boolean, listener: NPAuthFriendsListener?) {
        // Always answers with this fixed code, the text "not supported", false and no data,
        // whatever the flag.
        listener?.onResult(
            90200,
            "not supported",
            false,
            null
        )
    }


    /**
     * Uses the same state check as isConnected but reports through the listener with a null
     * detail.
     */
    override fun isConnect(context: Context, listener: NPAuthListener?) {
        if (NaverIdLoginSDK.getState() == NidOAuthLoginState.OK) {
            listener?.onResult(NXToyErrorCode.SUCCESS.code, null, null)
        } else {
            listener?.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, null, null)
        }
    }

    override fun isConnected(): Boolean {
        return NaverIdLoginSDK.getState() == NidOAuthLoginState.OK
    }

    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        // Adapts the plugin listener to the provider listener; the keys read here must match the
        // ones getUserInfo writes.
        val internalListener =
            NPAuthListener { resultCode, errorDetail, infoBundle ->
                if (NXToyErrorCode.SUCCESS.code == resultCode) {
                    val uid = infoBundle?.getString("KEY_ID")
                    // The "password" is the Bearer-prefixed access token, passed on as a char
                    // array.
                    val password = infoBundle?.getString("KEY_ACCESSTOKEN", "")
                    val email = infoBundle?.getString("KEY_EMAIL")
                    // Prints the literal "pw" in place of the token and masks the email.
                    ToyLog.d(
                        Authentication.AUTHENTICATION,
                        "naver id:$uid , pw:pw, email:${NXPStringUtil.getMaskedEmail(email.orEmpty())}"
                    )

                    listener.onSuccess(
                        NXPProviderAuthenticationInfo(
                            NXPLoginType.LoginTypeNaver.value,
                            uid,
                            password?.toCharArray(),
                            email
                        )
                    )
                } else {
                    // The same errorDetail fills both text fields of the error.
                    listener.onFailure(
                        NXPAuthError(
                            resultCode,
                            errorDetail,
                            errorDetail
                        )
                    )
                }
            }

        // Starts the Naver flow; internalListener is called after authentication and the profile
        // call finish.
        login(activity, internalListener)
    }

    override fun refreshAccessToken(
        applicationContext: Context,
        callback: NXPOAuth.RefreshAccessTokenCallback
    ) {
        // Launched on a new main-dispatcher scope, so this method returns before the refresh
        // completes and the callback is invoked from that coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            refreshAccessTokenInternal(callback)
        }
    }

    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    companion object {
        /**
         * Includes the trailing space, so tokens read as "Bearer <token>".
         */
        private const val BEARER_AUTHENTICATION_PREFIX = "Bearer "
        private const val SERVICE_NAME = "naver"
    }
}
