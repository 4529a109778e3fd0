/*
 * Holds texts, colors and callbacks in fields set through chained setters, then builds a platform
 * AlertDialog from them when the fragment creates its dialog. Button colors and outside-tap
 * behavior are applied in onStart, once the dialog's buttons exist. show adds the fragment through
 * its own transaction, and onDismiss reports every dismissal through the dismiss block. Setters
 * must be called before show, because the dialog reads the fields only when it is built.
 */
package io.lorralor.sdk.common.custom.widget

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Context
import android.app.Dialog
import android.os.Bundle
import android.text.Spanned
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util

class MTKPopup : DialogFragment() {

    @SuppressLint("VisibleForTests")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no host activity, no dialog is built and an IllegalAccessException is thrown
        // instead.
        return activity?.let {
            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(it)
            val title = _title
            if(title != null) {
                builder.setTitle(title)
            }
            // Plain body text wins over spanned text; the spanned message is used only when _text
            // is null.
            val body = _text
            if(body != null) {
                builder.setMessage(body)
            } else {
                _spannedText?.let {
                    builder.setMessage(it)
                }
            }

            // A positive button always exists; without custom text it reads the shared OK string.
            positive?.let {
                builder.setPositiveButton(it) { dialog, _ ->
                    val b = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                    Util.addHaptic(b)
                    _confirmBlock?.invoke()
                    // Explicit dismissal happens only when outside-tap dismissal is off; this is
                    // the same flag onStart passes to setCanceledOnTouchOutside.
                    if (!outsideTapToDismiss)
                        dialog.dismiss()
                }
            } ?:kotlin.run {
                builder.setPositiveButton(context?.resources?.getString(R.string.common_text_ok)) { dialog, _ ->
                    val b = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                    Util.addHaptic(b)
                    _confirmBlock?.invoke()
                    if (!outsideTapToDismiss)
                        dialog.dismiss()
                }
            }
            // Add action buttons
            negative?.let {
                val negativeText = if (it == "DEFAULT") context?.resources?.getString(R.string.common_text_cancel) else it
                builder.setNegativeButton(negativeText) { dialog, _ ->
                    _cancelBlock?.invoke()
                    if (!outsideTapToDismiss)
                        dialog.dismiss()
                }

            }


            // A null thirdText adds no neutral button; the neutral button also gives haptic
            // feedback, while the negative one doesn't.
            thirdText?.let {
                builder.setNeutralButton(it) { dialog, _ ->
                    val b = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL)
                    Util.addHaptic(b)
                    _thirdButtonBlock?.invoke()
                    if (!outsideTapToDismiss)
                        dialog.dismiss()
                }
            }


            // Create the AlertDialog object and return it
            builder.create()
        }?: throw IllegalAccessException("need")
    }

    /**
     * Runs for any dismissal, whether from a button, back press or outside tap, after the
     * fragment's own cleanup.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        _dismissBlock?.invoke()
    }

    private var _title: String? = null
    private var _text: String? = null
    private var _spannedText: Spanned? = null
    private var _confirmBlock: (()->Unit)? = null
    private var _cancelBlock: (()->Unit)? = null
    private var _thirdButtonBlock: (()->Unit)? = null
    private var _dismissBlock: (()->Unit)? = null

    private var thirdText: String? = null
    private var positive: String? = null
    private var negative: String? = null
    private var positiveColor: Int? = null
    private var negativeColor: Int? = null
    private var thirdColor: Int? = null
    /**
     * Defaults to true, so a tap outside the dialog cancels it.
     */
    private var outsideTapToDismiss = true

    /**
     * for debug feauture
     */
    private var debugFeature = false


    /**
     * Each setter returns this so calls can be chained before show.
     */
    fun setTitleText(title: String): MTKPopup
    {
        _title = title
        return this
    }

    fun setBodyText(body: String): MTKPopup {
        _text = body
        return this
    }

    fun setConfirmButtonText(text: String): MTKPopup {
        positive = text
        return this
    }

    fun setConfirmBlock(confirm: (()-> Unit)): MTKPopup {
        _confirmBlock = confirm
        return this
    }

    /**
     * commitAllowingStateLoss lets the popup be shown even after the host has saved its state, at
     * the cost that the transaction may not survive a state restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    fun showWithContext(context: Context) {
        // Any other kind of context shows nothing. The tag is an empty string.
        if (context is FragmentActivity) {
            show(context.supportFragmentManager, "")
        }
    }

    override fun onStart() {
        super.onStart()
        // Without a custom color, the positive button uses the primary color; negative and neutral
        // keep their theme color unless set.
        positiveColor?.let {
           (dialog as AlertDialog?)!!.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it)
        } ?: (dialog as AlertDialog?)!!.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.primaryColor))
        negativeColor?.let {
            (dialog as AlertDialog?)!!.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it)
        }
        thirdColor?.let {
            (dialog as AlertDialog?)!!.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(it)
        }
        (dialog as AlertDialog?)!!.setCanceledOnTouchOutside(outsideTapToDismiss)
        if(debugFeature)
        {
            val textView = dialog?.findViewById<TextView>(android.R.id.message)
            textView?.setTextIsSelectable(true)
            textView?.textSize = 22.0f
        }
    }
}
