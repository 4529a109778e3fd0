/*
 * Opens a URL in an installed browser that supports Custom Tabs, preferring the system's default
 * handler for that URL. showCustomTab normalizes the scheme and asks getCustomTabBrowserPackage
 * for a package. When none is found, it shows an alert and reports an error through the callback.
 * Otherwise it pins the Custom Tab intent to that package and starts it for a result under a fixed
 * request code, with a result handler registered first. getCustomTabBrowserPackage keeps only
 * handlers that pass both isFullBrowser and isSupportedCustomTab.
 */
package com.callalin.platform.ui.web.legacy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build

import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

import com.callalin.core_ktx.core.android.NXPActivityResultManager

internal object NUICustomTabs {
    private const val SCHEME_HTTP = "http"
    private const val SCHEME_HTTPS = "https"

    private const val REQUEST_CODE_PLCC_BROWSER = 50425

    fun showCustomTab(activity: Activity, url: String, callback: ((NXPError) -> Unit)?) {
        val schemeUrl = if (url.startsWith("$SCHEME_HTTP://") || url.startsWith("$SCHEME_HTTPS://")) {
            url
        } else {
            "$SCHEME_HTTPS://$url"
        }
        val customTabBrowserPackage = getCustomTabBrowserPackage(activity, schemeUrl)
        // Null and empty both mean no usable browser, so nothing is launched. The user sees a
        // dialog, and the callback gets the not-supported error code with the same localized
        // message.
        if (customTabBrowserPackage.isNullOrEmpty()) {
            val errorMessage = NUILocaleManager.getString(activity.applicationContext, R.string.npres_url_call_settings_browser_not_found)
            NUIAlertDialog(activity).apply {
                setMessage(errorMessage)
                setPositiveButtonText(NUILocaleManager.getString(activity.applicationContext, R.string.confirm))
                create()
                show()
            }
            callback?.invoke(NXPError(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.code, errorMessage))
            return
        }

        val customTabsIntent = CustomTabsIntent.Builder().build()
        // Setting the package makes the tab open in the chosen browser instead of letting the
        // system pick a handler or show a chooser.
        customTabsIntent.intent.setPackage(customTabBrowserPackage)
        customTabsIntent.intent.data = Uri.parse(schemeUrl)

        // This is registered before the launch so the result is caught. The handler ignores the
        // request code, the result code and the data, so the callback gets a default NXPError
        // whatever the tab returns, cancellation included.
        NXPActivityResultManager.registerActivityResultCallback(REQUEST_CODE_PLCC_BROWSER) { _, _, _ ->
            callback?.invoke(NXPError())
        }
        activity.startActivityForResult(customTabsIntent.intent, REQUEST_CODE_PLCC_BROWSER)
    }

    /**
     * Returns the default handler if it qualifies, otherwise the last qualifying handler in query
     * order, or null if none qualifies.
     */
    internal fun getCustomTabBrowserPackage(context: Context, url: String): String? {
        val pm = context.packageManager
        // Get default VIEW intent handler.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // MATCH_ALL on M and later lists every matching handler, not only default ones.
            // GET_RESOLVED_FILTER makes each ResolveInfo carry the filter that isFullBrowser
            // inspects.
            PackageManager.MATCH_ALL or PackageManager.GET_RESOLVED_FILTER
        } else {
            PackageManager.GET_RESOLVED_FILTER
        }
        val defaultViewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val defaultInfo = pm.resolveActivity(defaultViewIntent, 0)
        var defaultHandlerPackage: String? = null
        // A null resolution leaves defaultHandlerPackage null, so no entry can match it and the
        // fallback to the last qualifying package applies.
        if (defaultInfo != null) {
            defaultHandlerPackage = defaultInfo.activityInfo.packageName
        }

        // Get all apps that can handle VIEW intents.
        val resolvedActivityList = pm.queryIntentActivities(defaultViewIntent, flag)
        var lastPackageNameFound: String? = null

        // Example: handlers [A, B, C], where A and C are full browsers with Custom Tabs and B is
        // not. If the default is A, the loop returns A on the first pass. If the default is some
        // other package D, the result is C.
        for (info in resolvedActivityList) {
            if (!isFullBrowser(info)) {
                continue
            }
            val packageName = info.activityInfo.packageName
            if (!isSupportedCustomTab(pm, packageName)) {
                continue
            }
            // If we found the default handler, use it.
            if (packageName == defaultHandlerPackage) {
                return defaultHandlerPackage
            }
            lastPackageNameFound = packageName
        }

        return lastPackageNameFound
    }

    /**
     * Accepts only filters that take VIEW with BROWSABLE, declare no host restriction, and list
     * both http and https.
     */
    private fun isFullBrowser(resolveInfo: ResolveInfo): Boolean {
        // The filter must match ACTION_VIEW, CATEGORY_BROWSEABLE, and at least one scheme.
        if (!(resolveInfo.filter.hasAction(Intent.ACTION_VIEW)
                        && resolveInfo.filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                        && resolveInfo.filter.schemesIterator() != null)) {
            return false
        }

        // The filter must not be restricted to any particular set of authorities.
        if (resolveInfo.filter.authoritiesIterator() != null) {
            return false
        }

        // The filter must support both SCHEME_HTTP and SCHEME_HTTPS.
        var supportsHttp = false
        var supportsHttps = false
        val schemeIter = resolveInfo.filter.schemesIterator()
        while (schemeIter.hasNext()) {
            val scheme = schemeIter.next()
            // The flags accumulate across iterations, so scheme order doesn't matter, and the loop
            // returns as soon as both have been seen.
            supportsHttp = supportsHttp or (SCHEME_HTTP == scheme)
            supportsHttps = supportsHttps or (SCHEME_HTTPS == scheme)
            if (supportsHttp && supportsHttps) {
                return true
            }
        }

        // at least one of HTTP or HTTPS is not supported
        return false
    }

    private fun isSupportedCustomTab(pm: PackageManager, packageName: String): Boolean {
        // The package supports Custom Tabs if it provides a service for
        // CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION.
        val serviceIntent = Intent()
        serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
        serviceIntent.setPackage(packageName)
        // resolveService returns null when the package declares no service for the connection
        // action.
        return pm.resolveService(serviceIntent, 0) != null
    }
}
