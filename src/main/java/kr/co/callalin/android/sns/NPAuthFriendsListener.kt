/*
 * A fun interface, so a Kotlin lambda taking the four values can act as the listener.
 */
package kr.co.callalin.android.sns

import android.os.Bundle

/** Receives a provider's friend list: the code, its detail, whether more follow, and the list. */
fun interface NPAuthFriendsListener {
    fun onResult(resultCode: Int, errorDetail: String, hasNext: Boolean, friends: Bundle?)
}
