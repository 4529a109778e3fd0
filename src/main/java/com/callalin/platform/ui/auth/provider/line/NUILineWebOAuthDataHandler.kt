/*
 * Builds the sign-in page URI from the configured Bolt server URL and turns the completion
 * redirect's query into a Bundle; the activity only supplies its package name, which becomes the
 * host of both redirect URIs.
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.NXPStringUtil

/**
 * The Line sign-in page, which the sign-in service serves: it answers by redirecting to the
 * app's nexonlineauth scheme, /complete with the Line account, or /fail.
 */
internal class NUILineWebOAuthDataHandler(private val activity: Activity) {
    fun createLoginUri(): Uri = Uri.parse(
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt) + "/auth/line/oauth"
    ).buildUpon()
        .appendQueryParameter("redirect_uri", "$SCHEME://${activity.packageName}/complete")
        .appendQueryParameter("fail_uri", "$SCHEME://${activity.packageName}/fail")
        .build()

    /** The Line account of the complete redirect's query: its user id and access token. */
    fun createLoginResult(query: String): Bundle = Bundle().apply {
        // Every pair the parser yields becomes a string entry under its own key, with no check
        // that the user id or access token is present.
        NXPStringUtil.parseQueryString(query).forEach { (key, value) -> putString(key, value) }
    }

    companion object {
        /**
         * The custom tab activity checks redirects against this same constant, so the page's
         * redirect must use it too.
         */
        const val SCHEME = "nexonlineauth"
        const val KEY_USER_ID = "userId"
        const val KEY_ACCESS_TOKEN = "accessToken"
    }
}
