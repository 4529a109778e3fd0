/*
 * Each button listener settles the JsResult it was given when it is clicked, so the page's script
 * stops waiting. The alert listener and the confirm-yes listener both confirm.
 */
package com.callalin.platform.ui.web.legacy

import android.view.View
import android.webkit.JsResult

/** Answers a page's alert: confirmed. */
class JsAlertPositiveListener(private val result: JsResult) : View.OnClickListener {
    override fun onClick(v: View?) = result.confirm()
}

/** Answers a page's confirm with yes. */
class JsConfirmPositiveListener(private val result: JsResult) : View.OnClickListener {
    override fun onClick(v: View?) = result.confirm()
}

/** Answers a page's confirm with no. */
class JsConfirmNegativeListener(private val result: JsResult) : View.OnClickListener {
    override fun onClick(v: View?) = result.cancel()
}
