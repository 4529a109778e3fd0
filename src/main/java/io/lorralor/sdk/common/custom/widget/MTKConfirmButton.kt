/*
 * Wraps a Button and a ProgressBar inflated from a layout. showLoadingSpinner saves the current
 * text, blanks it and disables the button; hideLoadingSpinner restores the saved text and
 * re-enables it. Spinner and enabled changes are posted to the main looper, so they apply after
 * the call returns.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout

import io.lorralor.sdk.common.R

class MTKConfirmButton: ConstraintLayout {
    private var button: Button? = null
    private var loading: ProgressBar? = null
    private var buttonTitle: CharSequence? = ""

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.mtk_bottom_confirm_botton_layout, this)
        button = findViewById(R.id.confirm_button_internal)
        loading = findViewById(R.id.loading_spinner)
        if(attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.MTKConfirmButton, 0, 0)
            // When mtk_button_title is not set, the title falls back to common_text_confirm.
            val defaultTitle = resources.getText(attributes.getResourceId(R.styleable.MTKConfirmButton_mtk_button_title, R.string.common_text_confirm))
            button?.text = defaultTitle
            buttonTitle = defaultTitle
            attributes.recycle()
        }
    }

    fun setText(str: String) {
        buttonTitle = str
        button?.text = str
    }

    fun setTextColor(color: Int) {
        button?.setTextColor(color)
    }

    fun showLoadingSpinner() {
        // A GONE button ignores the call, so no spinner state changes while hidden.
        if (visibility == GONE)
            return

        Handler(Looper.getMainLooper()).post {
            // The visibility check stops a second show from overwriting the saved title with the
            // blank text.
            if (loading?.visibility != VISIBLE) {
                loading?.visibility = VISIBLE
                buttonTitle = button?.text
                button?.text = ""
                if (button?.isEnabled == true)
                    button?.isEnabled = false
            }
        }
    }

    fun hideLoadingSpinner() {
        if (visibility == GONE)
            return

        Handler(Looper.getMainLooper()).post {
            if (loading?.visibility != GONE) {
                loading?.visibility = GONE
                button?.text = buttonTitle
                if (button?.isEnabled == false) {
                    button?.isEnabled = true
                }
            }
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        // The listener is set on the container and on the inner button, because the button takes
        // taps on its own area.
        button?.setOnClickListener(listener)
    }

    override fun setEnabled(enabled: Boolean) {
        // Posted, so isEnabled read right after this call may still hold the old value; text
        // colour follows the new state.
        Handler(Looper.getMainLooper()).post {
            super.setEnabled(enabled)
            button?.isEnabled = enabled
            if (enabled) {
                button?.setTextColor(resources.getColor(R.color.lightTextColor))
            } else {
                button?.setTextColor(resources.getColor(R.color.base2TextColor))
            }
        }
    }

}
