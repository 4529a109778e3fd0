package com.callalin.platform.ui.common.model

import android.view.View

/** A title bar: its title, the back and close buttons' visibility, and their click listener. */
data class NUICommonTitleBarInfo(
    val title: String,
    val backButtonVisibility: Int,
    val closeButtonVisibility: Int = View.VISIBLE,
    val clickListener: View.OnClickListener? = null,
)
