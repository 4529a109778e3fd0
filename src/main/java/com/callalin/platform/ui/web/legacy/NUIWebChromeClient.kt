/*
 * Connects a WebView's file chooser requests, popup windows and JavaScript alert and confirm
 * dialogs to a host activity. The activity is held weakly, and file choosing and both dialogs
 * first check that it still exists and is not finishing. File requests go through NUIFileChooser
 * using the title set by setFileChooserPermissionTitle, and the string result is wrapped as a
 * one-element Uri array. Opening and closing windows is passed to delegate, and dialogs are shown
 * with NUIAlertDialog.
 */
package com.callalin.platform.ui.web.legacy

import android.app.Activity
import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import com.callalin.platform.ui.web.legacy.interfaces.NUIFileChooserListener

import java.lang.ref.WeakReference

open class NUIWebChromeClient(activity: Activity) : WebChromeClient() {
    /**
     * A weak reference does not keep the activity alive, so get() can return null once the
     * activity has been collected.
     */
    private val weakActivity: WeakReference<Activity> by lazy(WeakActivityInitializer(activity))
    /**
     * While this is null, onCreateWindow refuses new windows and onCloseWindow does nothing.
     */
    var delegate: NUIWebChromeClientDelegate? = null

    /**
     * This is passed unchanged as the permission request title and stays null until the setter is
     * called.
     */
    private var fileChooserPermissionTitle: String? = null

    fun setFileChooserPermissionTitle(fileChooserPermissionTitle: String?) {
        this.fileChooserPermissionTitle = fileChooserPermissionTitle
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        val activity = weakActivity.get()
        // Returning false tells WebView no chooser was shown, so filePathCallback is left unused.
        if (null == activity || activity.isFinishing)
            return false

        val type = fileChooserParams.acceptTypes.joinToString(" ")
        showFileChooser(activity, type, object : NUIFileChooserListener {
            override fun onReceiveResult(filePath: String?) {
                // A null or empty path is reported as null, which WebView treats as no file
                // chosen.
                val result: Array<Uri>? = if (!filePath.isNullOrEmpty()) {
                    arrayOf(Uri.parse(filePath))
                } else {
                    null
                }
                filePathCallback.onReceiveValue(result)
            }
        })
        // Returning true commits this client to delivering a value to filePathCallback later.
        return true
    }

    private fun showFileChooser(
        activity: Activity,
        type: String,
        listener: NUIFileChooserListener
    ) {
        NUIFileChooser.show(activity, fileChooserPermissionTitle, type, listener)
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val windowDelegate = delegate
        if (null == windowDelegate)
            return false

        // When the delegate supplies no container, the popup is refused.
        val webViewContainer = windowDelegate.createWindow() ?: return false

        // The message carries a WebViewTransport. The new WebView must be set on it before
        // sendToTarget so that WebView loads the popup into it.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = webViewContainer.webView
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView) {
        delegate?.closeWindow()
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        ToyLog.dd("jsAlert view:${view}, url:${url}, message:${message}")
        val activity = weakActivity.get()
        if (null == activity || activity.isFinishing) {
            // True claims the alert, so WebView shows no dialog of its own; confirming it lets the
            // page go on.
            result.confirm()
            return true
        }

        val delegate = this.delegate
        // When the container reports it was dismissed, the alert is confirmed without any UI so
        // the page does not wait on it.
        if (delegate is NUIWebChromeClientContainerChecker && delegate.didDismiss()) {
            ToyLog.d("jsAlert popup ignored. url:${url}, message:${message}")
            result.confirm()
            return true
        }

        NUIAlertDialog(activity).apply {
            setMessage(message)
            setPositiveButton(NUILocaleManager.getString(activity.applicationContext, R.string.confirm),
                JsAlertPositiveListener(result))
            // Dismissing with back or an outside tap counts as confirming, which lets the page go
            // on.
            setOnCancelListener { result.confirm() }
            create()
            show()
        }
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val activity = weakActivity.get()
        if (null == activity || activity.isFinishing) {
            // Unshown, the confirm is answered "no".
            result.cancel()
            return true
        }

        NUIAlertDialog(activity).apply {
            setMessage(message)
            setPositiveButton(NUILocaleManager.getString(activity.applicationContext, R.string.yes),
                JsConfirmPositiveListener(result))
            setNegativeButton(NUILocaleManager.getString(activity.applicationContext, R.string.no),
                JsConfirmNegativeListener(result))
            // Cancelling the dialog counts as answering "no".
            setOnCancelListener { result.cancel() }
            create()
            show()
        }
        return true
    }
}
