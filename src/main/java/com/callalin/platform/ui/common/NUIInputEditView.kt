/*
 * Text input control that wraps an EditText in a container, with a clear button and a message line
 * for errors. initView finds the children and must run before any other method, since they are
 * lateinit and throw if read earlier. Every edit passes through one watcher, which forwards the
 * change to two optional listeners and shows the clear button only while the text is non-empty.
 * Tapping the clear button empties the field and hides the button. Most public methods pass
 * straight through to the EditText, the soft keyboard or the message view.
 */
package com.callalin.platform.ui.common

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIRelativeLayout
import com.callalin.platform.ui.listener.NUITextViewChangeListener
import com.callalin.platform.ui.util.getAttributeResourceId

class NUIInputEditView(private val mContext: Context, set: AttributeSet?) :
    NUIRelativeLayout(mContext, set), NUICommonInputTextView {
    private lateinit var editTextContainer: RelativeLayout
    private lateinit var editText: EditText
    private lateinit var messageAreaTextView: TextView
    private lateinit var rightButton: ImageButton

    /**
     * Lazy, so the watcher is built when initView first uses it; it reads both listener fields on
     * every change, so listeners set later still take effect.
     */
    private val textWatcherInput: TextWatcher by lazy {
        object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                listener?.onTextChanged(s, start, before, count)
                textViewChangeListener?.onTextViewChanged(s)
                rightButton.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do Nothing
            }

            override fun afterTextChanged(s: Editable) {
                // Do Nothing
            }
        }
    }

    override fun initView() {
        editTextContainer = findViewById<View>(R.id.edit_text_container) as RelativeLayout
        messageAreaTextView = findViewById<View>(R.id.tvMessageArea) as TextView

        editText = (findViewById<View>(R.id.common_edit_text) as EditText).apply {
            addTextChangedListener(textWatcherInput)
        }

        // Starts hidden because the field starts empty; clearing the text also fires the watcher
        // with empty text, which hides the button as well.
        rightButton = (findViewById<View>(R.id.clear_btn) as ImageButton).apply {
            this.visibility = View.GONE
            this.setOnClickListener {
                editText.text?.clear()
                this.visibility = View.GONE
            }
        }
    }

    override fun setBackgroundResource(resId: Int) {
        // Restore the container padding after changing its background
        val padding = IntArray(4)
        padding[0] = editTextContainer.paddingBottom
        padding[1] = editTextContainer.paddingTop
        padding[2] = editTextContainer.paddingRight
        padding[3] = editTextContainer.paddingLeft
        editTextContainer.setBackgroundResource(resId)
        editTextContainer.setPadding(padding[3], padding[1], padding[2], padding[0])
    }

    /**
     * Gets the raw onTextChanged arguments, while the text view change listener below gets only
     * the new text.
     */
    var listener: NUITextChangedListener? = null

    private var textViewChangeListener: NUITextViewChangeListener? = null

    override fun setTextViewChangeListener(listener: NUITextViewChangeListener?) {
        textViewChangeListener = listener
    }

    /**
     * Returns a String snapshot rather than the live Editable; getEditable gives the live one.
     */
    fun getText(): CharSequence = editText.text.toString()

    fun setText(text: CharSequence) {
        editText.setText(text)
    }

    fun clearText() {
        editText.text?.clear()
    }

    fun setKeyListener(listener: View.OnKeyListener?) {
        editText.setOnKeyListener(listener)
    }

    fun setEditorActionListener(listener: TextView.OnEditorActionListener?) {
        editText.setOnEditorActionListener(listener)
    }

    fun setFocus() {
        editText.requestFocus()
    }

    fun setInputType(type: Int) {
        editText.inputType = type
    }

    fun setFilters(filters: Array<InputFilter>) {
        editText.filters = filters
    }

    fun setHint(hint: String) {
        editText.hint = hint
    }

    /**
     * Masks the input as a password; nothing in this class turns the masking off again.
     */
    fun setTransformationMethod() {
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    fun setImeOption(ime: Int) {
        editText.imeOptions = ime
    }

    fun setPrivateImeOptions(option: String) {
        editText.privateImeOptions = option
    }

    fun setSelection(index: Int) {
        editText.setSelection(index)
    }

    fun setTextColorHint(color: Int) {
        editText.setHintTextColor(color)
    }

    fun setErrorMessage(message: String?) {
        messageAreaTextView.text = message
    }

    /**
     * Uses the constructor context to get the input method service; flag 0 asks for no special
     * show or hide behaviour.
     */
    fun showSoftKeyBoard() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    fun hideSoftKeyBoard() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun addTextChangedListener(watcher: TextWatcher?) {
        editText.addTextChangedListener(watcher)
    }

    fun setMessageAreaTextViewVisibility(visibility: Int) {
        messageAreaTextView.visibility = visibility
    }

    /**
     * Null text counts as length 0.
     */
    fun getTextLength(): Int = editText.text?.length ?: 0

    fun getEditable() = editText.text

    /**
     * Switches focus and click handling for the field and the clear button together; the clear
     * button's background is set from the theme's toyActionCheckIcon attribute whether editable is
     * true or false.
     */
    fun setEditable(editable: Boolean) {
        editText.isFocusable = editable
        editText.isFocusableInTouchMode = editable
        editText.isClickable = editable

        rightButton.isClickable = editable
        rightButton.setBackgroundResource(getAttributeResourceId(mContext, R.attr.toyActionCheckIcon))
    }

    /**
     * Both autofill methods need API 26 and pass their values straight to the EditText.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setAutofillHints(vararg autofillHints: String) {
        editText.setAutofillHints(*autofillHints)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun setImportantForAutofill(importantForAutofill: Int) {
        editText.importantForAutofill = importantForAutofill
    }

    /**
     * Same shape as TextWatcher.onTextChanged: start is where the change begins, before is the
     * length replaced and count is the length inserted.
     */
    interface NUITextChangedListener {
        fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
    }
}
