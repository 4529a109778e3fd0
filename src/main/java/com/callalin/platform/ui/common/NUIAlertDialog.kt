/*
 * A centered alert dialog whose content is one of four layouts, chosen by the light-theme and
 * auto-sizeable-button flags; the root of that layout must be an NUIAlertViewBase. The content
 * view is built in the constructor, so the title, message and button setters work before the
 * dialog is shown. The view is attached as content in onCreate. Each button first runs the
 * caller's listener and then dismisses the dialog. Cancel and dismiss listeners are only stored in
 * fields and are invoked through wrappers that onCreate registers with the base dialog.
 */
package com.callalin.platform.ui.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.text.Spannable
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIAlertViewBase

open class NUIAlertDialog : AlertDialog {
    protected var cancelListener: DialogInterface.OnCancelListener? = null
    protected var dismissListener: DialogInterface.OnDismissListener? = null
    protected var alertView: NUIAlertViewBase? = null

    private val dialogGravity = Gravity.CENTER

    protected var positiveBtnClickListener: View.OnClickListener? = null
    protected var negativeBtnClickListener: View.OnClickListener? = null

    private val forceLightUI: Boolean
    /**
     * Every constructor ends in the four-argument one. The defaults are ToyDialogTheme, fixed-size
     * buttons and no forced light layout.
     */
    constructor(context: Context) : this(context, R.style.ToyDialogTheme, false)
    constructor(context: Context, themeResId: Int) : this(context, themeResId, false)
    constructor(context: Context, themeResId: Int, withAutoSizeableButton: Boolean) : this(context, themeResId, withAutoSizeableButton, false)
    constructor(activity: Activity, withAutoSizeableButton: Boolean) : this(activity, R.style.ToyDialogTheme, withAutoSizeableButton)

    /**
     * @param forceLightUI true이면 라이트 테마 레이아웃을 사용한다. (기본값 false)
     */
    constructor(activity: Activity, withAutoSizeableButton: Boolean, forceLightUI: Boolean) : this(activity, R.style.ToyDialogTheme, withAutoSizeableButton, forceLightUI)

    constructor(context: Context, themeResId: Int, withAutoSizeableButton: Boolean, forceLightUI: Boolean) : super(context, themeResId) {
        // Must be assigned before createAlertView runs, because the layout choice reads this
        // field.
        this.forceLightUI = forceLightUI
        alertView = createAlertView(context, withAutoSizeableButton)
    }

    open fun createAlertView(context: Context, withAutoSizeableButton: Boolean): NUIAlertViewBase {
        //Gravity
        if (window != null) {
            window!!.setGravity(dialogGravity)
        }

        val inflater = LayoutInflater.from(context)
        // The light flag is checked first. For example, forceLightUI=false with
        // withAutoSizeableButton=true selects nui_alert_dialog_with_auto_sizeable_button, and both
        // false selects nui_alert_dialog.
        val layoutResId =
            if (forceLightUI && withAutoSizeableButton) {
                R.layout.nui_alert_dialog_with_auto_sizeable_button_light
            } else if (forceLightUI) {
                R.layout.nui_alert_dialog_light
            } else if (withAutoSizeableButton) {
                R.layout.nui_alert_dialog_with_auto_sizeable_button
            } else {
                R.layout.nui_alert_dialog
            }
        val inflatedView = inflater.inflate(layoutResId, null, false)

        // The inflated root must be an NUIAlertViewBase, or this cast throws ClassCastException.
        val alertView = inflatedView as NUIAlertViewBase

        // Confirm 버튼에 리스너 설정
        alertView.setPositiveButtonClickListener {
            // 외부에서 설정한 버튼 클릭 메시지 수행
            positiveBtnClickListener?.onClick(it)
            // 최종적으로 Dialog 종료
            dismiss()
        }

        // Cancel 버튼에 리스너 설정
        alertView.setNegativeButtonClickListener {
            // 외부에서 설정한 버튼 클릭 메시지 수행
            negativeBtnClickListener?.onClick(it)
            // 최종적으로 Dialog 종료
            dismiss()
        }

        return alertView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        alertView?.let {
            setContentView(it)
        }

        // Registered through super because the overrides below only store the listener. The
        // wrapper forwards to whatever listener is stored when the cancel happens.
        super.setOnCancelListener { dialog ->
            if (null != cancelListener) {
                cancelListener?.onCancel(dialog)
            }
        }

        super.setOnDismissListener { dialog ->
            if (null != dismissListener) {
                dismissListener?.onDismiss(dialog)
            }
        }

        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false)
    }

    fun setTitle(title: String) {
        alertView?.setTitle(title)
    }

    fun setMessage(message: String) {
        alertView?.setMessage(message)
    }

    fun setSpannable(spannable: Spannable) {
        alertView?.setSpannable(spannable)
    }

    fun setNegativeButtonText(negativeText: String?) {
        alertView?.let {
            // A null text is shown as an empty string.
            it.setNegativeButtonText(negativeText ?: "")
        }
    }

    fun setNegativeButtonClickListener(listener: View.OnClickListener?) {
        negativeBtnClickListener = listener
    }

    fun setNegativeButton(text: String?, listener: View.OnClickListener?) {
        setNegativeButtonText(text)
        setNegativeButtonClickListener(listener)
    }

    fun setPositiveButton(text: String?, listener: View.OnClickListener?) {
        setPositiveButtonText(text)
        setPositiveButtonClickListener(listener)
    }

    fun setPositiveButtonText(positiveText: String?) {
        alertView?.let {
            it.setPositiveButtonText(positiveText ?: "")
        }
    }

    fun setPositiveButtonClickListener(listener: View.OnClickListener?) {
        positiveBtnClickListener = listener
    }

    fun hideSoftNavigation() {
        // Looks up the platform bool config_showNavigationBar. getIdentifier returns 0 when it is
        // absent, and the check below then skips that condition.
        val hasSoftwareKeys = Resources.getSystem().getIdentifier("config_showNavigationBar", "bool", "android")
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        val hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
        // The window is made not focusable when the soft navigation bar is configured as shown, or
        // when the device reports both back and home keys.
        if ((hasSoftwareKeys != 0 && Resources.getSystem().getBoolean(hasSoftwareKeys)) || (hasBackKey && hasHomeKey)) {
            window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * Only stores the listener, which runs through the wrapper installed in onCreate, so a
     * listener set after the dialog is created still fires.
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        cancelListener = listener
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }
}
