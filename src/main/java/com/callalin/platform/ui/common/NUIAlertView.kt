/*
 * Alert panel that fills a title, a message and two buttons from its layout and sends button taps
 * to listeners the caller supplies. initView must run first to look up the child views; until then
 * every setter does nothing, because the view fields stay null. Both buttons share one click
 * handler that picks the stored listener by view id, so listeners can be set before or after
 * initView. Setting the title also shows or hides the header row, depending on whether the title
 * is empty.
 */
package com.callalin.platform.ui.common

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIAlertViewBase
import com.callalin.platform.ui.base.NUIClickListener

class NUIAlertView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUIAlertViewBase(context, attrs, defStyleAttr) {

    private var titleTextView: TextView? = null
    private var contentsTextView: TextView? = null
    private var positiveButton: Button? = null
    private var negativeButton: Button? = null
    private var headerSeparatorView: View? = null
    private var positiveBtnClickListener: OnClickListener? = null
    private var negativeBtnClickListener: OnClickListener? = null

    /**
     * Single handler for both buttons; if the view id matches neither button, or the matching
     * listener is still null, nothing is called.
     */
    private val onSwallowClickListener: NUIClickListener = object : NUIClickListener() {
        override fun onSwallowClick(v: View) {
            when (v.id) {
                R.id.alert_btn_positive -> {
                    positiveBtnClickListener?.onClick(v)
                }

                R.id.alert_btn_negative -> {
                    negativeBtnClickListener?.onClick(v)
                }
            }
        }
    }

    override fun initView() {
        titleTextView = findViewById(R.id.alert_dialog_title)
        contentsTextView = findViewById(R.id.alert_text_contents)
        headerSeparatorView = findViewById(R.id.alert_header_line)
        positiveButton = findViewById(R.id.alert_btn_positive)
        positiveButton?.setOnClickListener(onSwallowClickListener)
        negativeButton = findViewById(R.id.alert_btn_negative)
        negativeButton?.setOnClickListener(onSwallowClickListener)
    }

    /**
     * The title and its separator line are toggled together, and GONE is used rather than
     * INVISIBLE so a hidden header takes no space.
     */
    private fun adjustHeaderView(isVisible: Boolean) {
        val headerVisibility = if (isVisible) View.VISIBLE else View.GONE
        titleTextView?.visibility = headerVisibility
        headerSeparatorView?.let {
            it.visibility = headerVisibility
        }
    }

    /**
     * An empty title such as "" hides the header, and any other title shows it; nothing happens if
     * the title view was not found.
     */
    override fun setTitle(title: String) {
        titleTextView?.let {
            it.text = title
            this.adjustHeaderView(title.isNotEmpty())
        }
    }

    override fun setMessage(message: String) {
        contentsTextView?.text = message
    }

    override fun setHeader(header: String) {}

    override fun setFooter(footer: String) {}

    override fun setSpannable(spannable: Spannable) {
        contentsTextView?.text = spannable
    }

    override fun setMessageMaxHeight(maxHeight: Int) {}

    override fun setScrollable(scroll: Boolean) {}

    /**
     * Empty text leaves the button's current text and visibility unchanged; non-empty text also
     * makes the button visible.
     */
    override fun setNegativeButtonText(buttonText: String) {
        negativeButton?.let {
            if (buttonText.isNotEmpty()) {
                it.text = buttonText
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun setNegativeButtonClickListener(onClickListener: OnClickListener) {
        negativeBtnClickListener = onClickListener
    }

    /**
     * Visibility is not touched here, and an empty string keeps the button's existing text.
     */
    override fun setPositiveButtonText(buttonText: String) {
        positiveButton?.let {
            if (buttonText.isNotEmpty()) {
                it.text = buttonText
            }
        }
    }

    override fun setPositiveButtonClickListener(onClickListener: OnClickListener) {
        positiveBtnClickListener = onClickListener
    }
}
