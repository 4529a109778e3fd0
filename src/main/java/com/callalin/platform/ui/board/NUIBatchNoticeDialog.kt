/*
 * Full-screen web dialog that loads the batch notice page, with the URL adjusted to the current
 * color system. It sizes its content box to a fixed aspect ratio that depends on the orientation.
 * The layout is applied once when the activity is created and again on every configuration change.
 * The close button dismisses the dialog even after the state has been saved.
 */
package com.callalin.platform.ui.board

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.databinding.NuiBatchNoticeBinding
import com.callalin.platform.ui.util.toCurrentColorSystemUri
import com.callalin.platform.ui.web.legacy.NUIWebDialogBase
import com.callalin.platform.ui.web.legacy.NUIWebInfo

internal class NUIBatchNoticeDialog : NUIWebDialogBase() {

    companion object {
        @JvmStatic
        fun newInstance(): NUIBatchNoticeDialog = NUIBatchNoticeDialog().apply {
            val bundle = Bundle()
            bundle.putInt(KEY_THEME, R.style.ToyDialogThemeFullScreen)
            arguments = bundle
        }
    }

    override val screenName: String = "batch_notice"

    /**
     * The first access inflates the layout and also sets the base's currentWebView, so createView
     * must run before activityCreated uses currentWebView.
     */
    private val binding: NuiBatchNoticeBinding by lazy {
        NuiBatchNoticeBinding.inflate(activity.layoutInflater, null, false)
            .apply { currentWebView = webView }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    override fun activityCreated() {
        super.activityCreated()
        val uri = NUIOperate.getBatchNoticeUri()
        // The same color-system URL feeds the web info, the web view client and the load, so all
        // three see one address.
        val urlWithColorSystem = uri.toCurrentColorSystemUri(activity).toString()
        setWebInfo(NUIWebInfo(urlWithColorSystem))

        currentWebView.webViewClient = batchNoticeWebViewClient(urlWithColorSystem)
        currentWebView.webView.settings.setSupportMultipleWindows(false)
        loadURL(urlWithColorSystem)
        // The first layout pass uses the system resources' orientation, because no configuration
        // change has arrived yet.
        updateLayoutParams(Resources.getSystem().configuration.orientation)

        binding.btnClose.apply {
            // dismissAllowingStateLoss lets the close work even after the state has been saved.
            setOnClickListener { dismissAllowingStateLoss() }
            setCloseButton(this)
        }
    }

    private fun batchNoticeWebViewClient(url: String): BatchNoticeWebViewClient =
        BatchNoticeWebViewClient(url, this@NUIBatchNoticeDialog, activity)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutParams(newConfig.orientation)
    }

    /**
     * In landscape, the box gets the ConstraintLayout ratio "600 : 320" and 80dp side margins. Any
     * other orientation gets "324 : 553" and 18dp margins. Assigning layoutParams back makes the
     * view lay itself out again.
     */
    private fun updateLayoutParams(orientation: Int) {
        ToyLog.dd(NUIBatchNoticeDialog::class.java.simpleName + " : updateLayoutParams(orientation: $orientation)")
        val horizontalRatio = "600 : 320"
        val verticalRatio = "324 : 553"

        val dimensionRatio = when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> horizontalRatio
            else -> verticalRatio
        }
        val horizontalMargin = when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> 80f.dpToPx()
            else -> 18f.dpToPx() // 18dp 지정
        }
        val layoutParams = binding.rootView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = dimensionRatio
        layoutParams.leftMargin = horizontalMargin.toInt()
        layoutParams.rightMargin = horizontalMargin.toInt()
        binding.rootView.layoutParams = layoutParams
    }

}
