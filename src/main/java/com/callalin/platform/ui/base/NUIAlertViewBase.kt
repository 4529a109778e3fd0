package com.callalin.platform.ui.base

import android.content.Context
import android.util.AttributeSet
import com.callalin.platform.ui.interfaces.NUIAlertViewInterface

/**
 * Root view of the nui_alert_dialog layouts, which NUIAlertDialog controls through
 * NUIAlertViewInterface. initView runs once the layout's children are inflated.
 */
abstract class NUIAlertViewBase @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NUIRelativeLayout(context, attrs, defStyleAttr), NUIAlertViewInterface
