/*
 * signIn needs an Activity to run from and answers through the listener.
 */
package com.callalin.platform.auth

import android.app.Activity

/** A provider that signs the user in and answers the provider's account. */
interface NXPSignIn {
    fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener)
}
