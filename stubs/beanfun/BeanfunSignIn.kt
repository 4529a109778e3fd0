package beanfun

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/**
 * Stand-in for Beanfun's sign-in, a sign-in service that is not rebuilt here: NXToyAuthManager
 * calls it for LoginTypeBeanfun. There is no Beanfun page here, so signIn answers as the user's
 * choice would: a cancel, unless the caller named the account that signs in with chooseAccount,
 * which answers that account's id and a token for the sign-in service.
 */
object BeanfunSignIn : NXPSignIn {
    private var chosen: String? = null

    /** The Beanfun account the user signs in with on the next signIn. */
    @JvmStatic
    fun chooseAccount(accountId: String) {
        chosen = accountId
    }

    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        val account = chosen
        chosen = null
        Handler(Looper.getMainLooper()).post {
            if (account == null) {
                listener.onFailure(NXPAuthError(NXToyErrorCode.LOGIN_USER_CANCELED.code, "Beanfun login canceled", null))
            } else {
                val token = "beanfun-$account-${System.nanoTime()}"
                listener.onSuccess(NXPProviderAuthenticationInfo(NXPLoginType.LoginTypeBeanfun.value, account, token.toCharArray(), null))
            }
        }
    }
}
