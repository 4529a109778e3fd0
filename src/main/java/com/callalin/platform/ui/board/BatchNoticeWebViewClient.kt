/*
 * Configures the shared web client for one notice URL in its constructor, so the dialog only has
 * to create it.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.net.Uri
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.legacy.NUIWebURLRequest
import com.callalin.platform.ui.web.legacy.interfaces.NUIWebViewListener

/**
 * The batch notice's client: pages of the notice's server stay in the dialog and other links open
 * the browser; a page that fails to load closes the dialog after the error is shown.
 */
internal class BatchNoticeWebViewClient(
    url: String,
    dialog: NUIBatchNoticeDialog,
    activity: Activity
) : NUIWebViewClient(activity) {
    init {
        val start = Uri.parse(url)
        urlRequest = NUIWebURLRequest(url).apply { inAppWebLinkURLs.add("${start.scheme}://${start.authority}/") }
        webViewListener = object : NUIWebViewListener {
            override fun onStartedLoading(url: String?) {}

            override fun onFinishedLoading(url: String?) {}

            // Page start and finish are ignored, and only an error ends the dialog. State loss is
            // allowed because the error may arrive after the activity saved its state.
            override fun onReceivedError(error: NUIError?) {
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
