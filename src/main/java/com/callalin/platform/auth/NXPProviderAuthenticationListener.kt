/*
 * Both callbacks have non-null parameter types, so from Kotlin, info and error always arrive set.
 */
package com.callalin.platform.auth

import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/** Receives a provider sign-in: the account that signed in, or why it didn't. */
interface NXPProviderAuthenticationListener {
    fun onSuccess(info: NXPProviderAuthenticationInfo)
    fun onFailure(error: NXPAuthError)
}
