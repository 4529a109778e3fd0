/*
 * Asks the package manager which activities open a web link, then checks each one for the custom
 * tabs connection service.
 */
package com.callalin.platform.ui.auth.provider

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService

/**
 * Picks how a provider's web sign-in page opens: in a custom tab of a browser that offers them
 * (the default browser first), else in the SDK's web view.
 */
class NUIWebOAuthViewTypeFinder {
    enum class ViewType { WEB, CUSTOM_TAB }

    /** The view type and, for a custom tab, the browser's package. */
    fun getLaunchingViewTypeAndPackage(activity: Activity): Pair<ViewType, String?> {
        val packageManager = activity.packageManager
        // A bare https URI is enough to match browsers, because it is only resolved and never
        // opened.
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        val defaultBrowser = packageManager.resolveActivity(page, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
        val browsers = packageManager.queryIntentActivities(page, PackageManager.MATCH_ALL).map { it.activityInfo.packageName }
        // The default browser is tried first; it may appear again in the full list, which only
        // costs a second check. A package with no custom tabs service is skipped, so a resolver
        // that is not a browser falls through.
        val withCustomTabs = (listOfNotNull(defaultBrowser) + browsers).firstOrNull {
            packageManager.resolveService(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(it), 0) != null
        }
        // WEB carries no package, so callers should read the package only for CUSTOM_TAB.
        return if (withCustomTabs == null) ViewType.WEB to null else ViewType.CUSTOM_TAB to withCustomTabs
    }
}
