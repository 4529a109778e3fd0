/*
 * A fun interface, so a lambda can receive results, as refreshAccessTokenInternal does.
 */
package kr.co.callalin.android.sns

import android.os.Bundle

/** Receives a provider call's result code (NXToyErrorCode), its detail and what it answered. */
fun interface NPAuthListener {
    fun onResult(resultCode: Int, errorDetail: String?, infoBundle: Bundle?)
}
