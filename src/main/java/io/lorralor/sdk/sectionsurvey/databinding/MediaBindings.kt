/*
 * Holds the views of the voice recording dialog's layout, each looked up by id with view while the
 * binding is built, and inflates that layout with no parent.
 */
package io.lorralor.sdk.sectionsurvey.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import io.lorralor.sdk.common.databinding.LayoutBinding
import io.lorralor.sdk.sectionsurvey.R

class DialogVoiceBottomSheetBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvCancel: View = view(R.id.tv_cancel)
    val tvSubmit: View = view(R.id.tv_submit)
    val pbSubmit: View = view(R.id.pb_submit)
    val tvStatus: TextView = view(R.id.tv_status)
    val pbRecord: ProgressBar = view(R.id.pb_record)
    val tvRecordSec: TextView = view(R.id.tv_record_sec)
    val ivRecordBtn: View = view(R.id.iv_record_btn)
    val ivStopRecord: View = view(R.id.iv_stop_record)
    val ivStartAudio: View = view(R.id.iv_start_audio)
    val ivRefreshBtn: View = view(R.id.iv_refresh_btn)

    companion object {
        // With a null parent and false, the root gets no parent and no layout params from one. The
        // result is the binding that the mapper makes for this layout's root tag.
        fun inflate(inflater: LayoutInflater): DialogVoiceBottomSheetBinding =
            DataBindingUtil.inflate(inflater, R.layout.dialog_voice_bottom_sheet, null, false)
    }
}
