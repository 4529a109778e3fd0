/*
 * Data-binding adapter that forwards the inputTextChangeListener attribute, which may be null, to
 * a NUICommonInputTextView.
 */
package com.callalin.platform.ui.bindingadapter

import androidx.databinding.BindingAdapter

import com.callalin.platform.ui.common.NUICommonInputTextView
import com.callalin.platform.ui.listener.NUITextViewChangeListener

@BindingAdapter("inputTextChangeListener")
fun setInputTextChangeListener(inputText: NUICommonInputTextView, listener: NUITextViewChangeListener?) =
    inputText.setTextViewChangeListener(listener)
