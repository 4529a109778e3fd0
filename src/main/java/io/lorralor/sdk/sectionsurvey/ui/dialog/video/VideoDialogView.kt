package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import androidx.fragment.app.DialogFragment

/** The video recording dialog, known to the survey cells by its tag. */
class VideoDialogView : DialogFragment() {
    companion object {
        const val TAG = "VideoDialogView"
    }
}
