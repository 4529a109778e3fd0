/*
 * Acts as a translucent holder around a custom tab: onCreate launches the page once, onNewIntent
 * takes the redirect and finishes with a result, and onResume catches a return with no redirect.
 * pageOpened survives recreation through the saved state, so the page is never launched twice.
 * hasResumedBefore skips the first onResume, which follows onCreate while the tab is still
 * opening.
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.callalin.platform.ui.R

/**
 * Opens the Line sign-in page in a custom tab of the given browser (extra keyBrowserPackageName)
 * and answers the page's redirect to the app's scheme as its result: SUCCESS with the Line
 * account in the "bundle" extra, FAIL, or CANCEL when the user comes back without one.
 */
internal class NUILineWebOAuthCustomTabActivity : Activity() {
    private var pageOpened = false
    private var hasResumedBefore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.ToyTheme_AppCompat_Translucent_NoActionBar_Fullscreen)
        pageOpened = savedInstanceState?.getBoolean(KEY_PAGE_OPENED) ?: false
        if (!pageOpened) {
            pageOpened = true
            val customTab = CustomTabsIntent.Builder().build()
            // Pins the tab to the named browser; with no extra, the package is null and the system
            // picks the handler.
            customTab.intent.setPackage(intent.getStringExtra("keyBrowserPackageName"))
            customTab.launchUrl(this, NUILineWebOAuthDataHandler(this).createLoginUri())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PAGE_OPENED, pageOpened)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val redirect = intent?.data
        // Only the nexonlineauth scheme with the /complete path counts as success; any other
        // redirect, /fail included, ends as FAIL.
        if (redirect?.scheme == NUILineWebOAuthDataHandler.SCHEME && redirect.path == "/complete") {
            val account = NUILineWebOAuthDataHandler(this).createLoginResult(redirect.encodedQuery.orEmpty())
            // The query becomes a Bundle of string entries, so an empty query gives an empty
            // Bundle reported as SUCCESS.
            setResult(NUILineWebOAuthHelper.SUCCESS, Intent().putExtra("bundle", account))
        } else {
            setResult(NUILineWebOAuthHelper.FAIL)
        }
        finish()
    }

    /** Back from the custom tab with no redirect: the user closed the page. */
    override fun onResume() {
        super.onResume()
        // isFinishing keeps the resume that follows onNewIntent from overwriting its result.
        // hasResumedBefore is not saved, so after recreation the first onResume is skipped again.
        if (pageOpened && !isFinishing && hasResumedBefore) {
            setResult(NUILineWebOAuthHelper.CANCEL)
            finish()
        }
        hasResumedBefore = true
    }

    companion object {
        private const val KEY_PAGE_OPENED = "pageOpened"
    }
}
