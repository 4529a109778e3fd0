/*
 * Wraps an MTKEditText in a tappable ConstraintLayout and reports what the user types to a single
 * callback. setupTextEdit must run first: it registers this view as the field's TextWatcher, loads
 * the starting text through HtmlUtil and picks a hint. Each edit then reaches afterTextChanged,
 * which passes the full current text on only while the field has focus. Tapping the surrounding
 * layout moves focus into the field.
 */
package io.lorralor.sdk.common.custom.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.databinding.MtkExpandingEditTextBinding
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.Util

class MTKExpandingEditText(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs), TextWatcher {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this view.
     */
    val binding = MtkExpandingEditTextBinding
        .inflate(LayoutInflater.from(context), this, true)

    /**
     * Receives the whole current text after each change, not just the changed part.
     */
    var callBack: ((String)->Unit)? = null

    fun getText(): String {
        return binding.editText.text.toString()
    }

    val editText: MTKEditText
        get() {
            return binding.editText
        }

    @SuppressLint("ClickableViewAccessibility")
    fun setupTextEdit(
        text: String?, hint: String?, callBack: ((String) -> Unit)?
    ) {
        // Removed first, so a view set up again (a rebound cell) reports each edit once.
        binding.editText.removeTextChangedListener(this)
        binding.editText.addTextChangedListener(this)
        binding.editText.isFocusableInTouchMode = true
        this.callBack = callBack
        // A null text leaves whatever the field already shows.
        if (text != null) {
            val htmlText = HtmlUtil.INSTANCE.getHTMLTextFromText(text)
            binding.editText.setText(htmlText)
        }

        if(hint != null){
            binding.editText.hint = hint
        }
        else{
            binding.editText.hint = context.resources.getString(R.string.common_text_write_your_answer)
        }

        binding.baseLayout.setOnClickListener { view ->
            Util.addHaptic(view)
            binding.editText.requestFocus()
        }
    }

    /**
     * This reaches afterTextChanged too, so the callback sees "" when the field has focus and
     * nothing when it doesn't.
     */
    fun clearTextEdit() {
        binding.editText.setText("")
    }

    override fun afterTextChanged(editable: Editable?) {
        // The focus check keeps text set by code while the field is unfocused, such as the initial
        // text in setupTextEdit, from reaching the callback.
        if(binding.editText.hasFocus()) {
            callBack?.invoke(editable.toString())
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }


    fun setInputType(getType: Int) {
    }

    companion object {

        enum class KeyBoardType {
            email, number, decimal, general
        }

        private var keyboardType = KeyBoardType.general
    }
}
