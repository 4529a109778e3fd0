/*
 * Registers an activity and a service under org.browser in Robolectric's package manager, so that
 * web-link intents and custom-tab lookups resolve to that package.
 */
package com.callalin.example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.browser.customtabs.CustomTabsService
import org.robolectric.Shadows.shadowOf

/**
 * Installs a browser ("org.browser") that opens http and https links and offers custom tabs.
 */
fun installBrowserWithCustomTabs(activity: Activity) {
    val packages = shadowOf(activity.packageManager)
    val browser = ComponentName("org.browser", "org.browser.Main")
    // addActivityIfNotPresent lets the helper run more than once without adding a second activity.
    packages.addActivityIfNotPresent(browser)
    // ACTION_VIEW with BROWSABLE and DEFAULT, for both http and https, matches the intents used to
    // open web links.
    packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_BROWSABLE)
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme("http")
        addDataScheme("https")
    })
    val tabs = ComponentName("org.browser", "org.browser.Tabs")
    packages.addServiceIfNotPresent(tabs)
    // A service that answers ACTION_CUSTOM_TABS_CONNECTION is what marks a package as offering
    // custom tabs.
    packages.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
}
