/*
 * newInstance puts the theme and the overlay flag into the fragment's arguments and keeps the
 * NUIWebInfo in a field. createView builds the title bar and the WebView and ties page loads to
 * the title. The page loads once the activity exists. onStart then sizes the window and removes
 * the dim when the dialog is not an overlay.
 */
package com.callalin.platform.ui.web.legacy

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.legacy.interfaces.NUIWebViewListener
import com.callalin.platform.ui.model.NUIError

/**
 * The SDK's web dialog: the page of its NUIWebInfo under a title bar with the page's title and a
 * close button. Full screen or a floating window, as the info says; as an overlay it dims what is
 * behind it.
 */
class NUIWebDialog : NUIWebDialogBase() {
    companion object {
        private const val KEY_OVERLAY = "isOverlay"

        @JvmStatic
        fun newInstance(activity: Activity, webInfo: NUIWebInfo, isOverlay: Boolean): NUIWebDialogBase =
            NUIWebDialog().apply {
                arguments = Bundle().apply {
                    // Full-screen info picks the full-screen theme; otherwise the dialog uses
                    // getToyDefaultTheme's theme for the activity.
                    putInt(KEY_THEME, if (webInfo.isFullScreen) R.style.ToyDialogThemeFullScreen else getToyDefaultTheme(activity))
                    putBoolean(KEY_OVERLAY, isOverlay)
                }
                info = webInfo
            }
    }

    private lateinit var info: NUIWebInfo
    private lateinit var titleView: TextView

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_web_dialog, container, false)
        titleView = view.findViewById(R.id.web_title)!!
        setWebInfo(info)
        currentWebView = view.findViewById(R.id.web_view)!!
        (currentWebView.webViewClient as NUIWebViewClient).webViewListener = object : NUIWebViewListener {
            override fun onStartedLoading(url: String?) {}

            // The title shown is the page's own, updated each time a load finishes.
            override fun onFinishedLoading(url: String?) {
                titleView.text = currentWebView.webView.title
            }

            override fun onReceivedError(error: NUIError?) {}
        }
        view.findViewById<View>(R.id.web_title_bar)!!.visibility = if (info.hasTitleBar) View.VISIBLE else View.GONE
        // Dismissing with state loss allowed means a close after the activity saved its state does
        // not throw.
        view.findViewById<View>(R.id.web_close)!!.setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    override fun activityCreated() {
        super.activityCreated()
        loadURL(info.url)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        val metrics = resources.displayMetrics
        if (info.isFullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            // A floating dialog takes 90% of the width and 85% of the height: on a 1080 by 2400
            // screen that is 972 by 2040 pixels.
            window.setLayout((metrics.widthPixels * 0.9f).toInt(), (metrics.heightPixels * 0.85f).toInt())
        }
        // Without the overlay flag the dim behind the dialog is cleared, so the content under it
        // stays at full brightness.
        if (!arguments.getBoolean(KEY_OVERLAY)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }
}
