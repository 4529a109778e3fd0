/*
 * Process-wide holders; reading app before initContext sets it throws.
 */
package io.lorralor.android.apptest

import android.content.Context

/** The application the module runs in, and the app-test session it belongs to. */
object MTKApplicationTracker {
    lateinit var app: Context
    var sessionId: String? = null
}
