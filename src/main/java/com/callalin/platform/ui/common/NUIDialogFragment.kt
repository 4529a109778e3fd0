/*
 * Dialog fragment on the framework fragment API that takes its theme from the fragment arguments
 * and sends the Back key to an overridable hook. newInstance stores the theme under the key the
 * base DialogFragment reads from saved state, and onCreate copies it there before the base class
 * runs, so the Dialog built in onCreateDialog uses that theme.
 */
package com.callalin.platform.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import com.callalin.core_ktx.core.log.ToyLog

@SuppressLint("ValidFragment")
open class NUIDialogFragment : DialogFragment() {

    companion object {

        const val KEY_THEME = "android:theme"

        fun newInstance(theme: Int): NUIDialogFragment {
            val dialogFragment = NUIDialogFragment()

            val bundle = Bundle()
            bundle.putInt(KEY_THEME, theme)

            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    open fun isLandscape(): Boolean {
        return activity.resources.configuration.orientation == ORIENTATION_LANDSCAPE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Carry the theme given in the arguments into the state passed to the base class
        val bundle = savedInstanceState ?: Bundle()
        bundle.putInt(KEY_THEME, arguments.getInt(KEY_THEME, 0))
        super.onCreate(bundle)
    }

    /**
     * Back presses call this fragment's onBackPressed instead of the Dialog default, so subclasses
     * can override what Back does.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                this@NUIDialogFragment.onBackPressed()
            }
        }
    }

    /**
     * Commits with state loss allowed and prints and drops any IllegalStateException, so on
     * failure the dialog simply does not appear.
     */
    override fun show(manager: FragmentManager, tag: String) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing while the activity is finishing.
     */
    fun showDialog(activity: Activity, tag: String) {
        if (!activity.isFinishing) {
            val manager = activity.fragmentManager
            show(manager, tag)
        }
    }

    open fun onBackPressed() {
        ToyLog.dd("${javaClass.simpleName} is dismiss")
        dismissAllowingStateLoss()
    }

    /**
     * On API 26 and later this uses the fragment's own inflater; older releases fall back to the
     * hosting activity's.
     */
    val supportLayoutInflater: LayoutInflater
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) layoutInflater else activity.layoutInflater
}
