package com.callalin.platform.ui.common

import com.callalin.platform.ui.listener.NUITextViewChangeListener

/**
 * An input view that tells a listener each time its text changes; layouts set the listener through
 * the inputTextChangeListener binding adapter.
 */
interface NUICommonInputTextView {
    fun setTextViewChangeListener(listener: NUITextViewChangeListener?)
}
