/*
 * Every result comes back asynchronously, as an NXToyResult lambda or through NUILegacyListener,
 * so callers such as NUIAccountMenuChangeState and NUIAccountMenuDialogModel keep their progress
 * shown until the callback runs.
 */
package com.callalin.platform.ui.auth.delegate

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

/**
 * What the login screens hand over to the sign-in side: logging in, the pop-ups and web pages
 * they open, and the account calls of the account menu.
 */
interface NUILoginViewDelegate {
    /**
     * loginProviderCode is an NXPLoginType value; NUIAccountMenuDialogModel passes
     * loginType.value.
     */
    fun loginWithType(activity: Activity, loginProviderCode: Int, callback: (result: NXToyResult) -> Unit)

    fun signInWithPendingAuthenticationInfo(activity: Activity, callback: (result: NXToyResult) -> Unit)

    fun showBannedUserPopup(activity: Activity, result: NXToyResult)

    /** Opens the terms page when url (the link the user tapped) is the terms link title, else the privacy policy. */
    fun showTermsAndPrivacyPolicyWeb(activity: Activity, url: String, title: String)

    fun showLoginHistoryDialog(activity: Activity)

    /**
     * Reports back through onSuccess, or through onError with an error code and an optional
     * message.
     */
    fun showArenaMigrationDialog(
        activity: Activity,
        loginResult: NXToyResult,
        loginProviderCode: Int,
        onSuccess: () -> Unit,
        onError: (errorCode: Int, errorMessage: String?) -> Unit
    )

    fun signOut(activity: Activity, listener: NUILegacyListener?)

    fun internalSignOut(listener: NUILegacyListener?)

    /**
     * type is the Int login-type tag of the tapped button; the change-account screen dismisses
     * itself whatever loginListener receives.
     */
    fun changeAccount(activity: Activity, type: Int, loginListener: (result: NXToyResult) -> Unit)

    fun deleteLocalCredential(activity: Activity)

    fun deleteGuestUserId()

    fun disconnectAuthProvider(type: Int)
}
