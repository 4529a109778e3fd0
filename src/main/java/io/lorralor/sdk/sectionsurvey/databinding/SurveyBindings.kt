/*
 * Holds the typed views of four survey layouts: the section's button row, the smiley row, the
 * video answer cell and the multiple-choice cell. Each field is looked up by id with view while
 * the binding is built, in declaration order, so the views stay fixed for the binding's life. Each
 * inflate helper passes parent and attach through to DataBindingUtil, which gets its binding from
 * this module's mapper by the layout's root tag.
 */
package io.lorralor.sdk.sectionsurvey.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.google.android.material.progressindicator.CircularProgressIndicator
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.databinding.LayoutBinding
import io.lorralor.sdk.sectionsurvey.R

class ButtonContainerForSectionBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val prevButton: Button = view(R.id.prev_button)
    val skipButton: Button = view(R.id.skip_button)
    val nextButton: Button = view(R.id.next_button)
    val completeButtonContainer: View = view(R.id.complete_button_container)
    val completeButton: Button = view(R.id.complete_button)
    val completeLoadingSpinnerContainer: View = view(R.id.complete_loading_spinner_container)
    val completeLoadingSpinner: ProgressBar = view(R.id.complete_loading_spinner)

    companion object {
        // With attach false the parent only supplies layout params; with true the root is added to
        // it at once.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ButtonContainerForSectionBinding =
            DataBindingUtil.inflate(inflater, R.layout.button_container_for_section, parent, attach)
    }
}

class ItemSmileyViewHolderBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val smileyContainer: LinearLayout = view(R.id.smiley_container)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ItemSmileyViewHolderBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_smiley_view_holder, parent, attach)
    }
}

/**
 * The before-record and recorded groups are separate views, and only the recorded group has the
 * thumbnail, play and refresh buttons.
 */
class ItemVideoViewHolderBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val llBeforeRecord: View = view(R.id.ll_before_record)
    val llRecorded: View = view(R.id.ll_recorded)
    val ivThumbnail: ImageView = view(R.id.iv_thumbnail)
    val ivRecordBtnVideo: ImageView = view(R.id.iv_record_btn_video)
    val ivStartVideo: ImageView = view(R.id.iv_start_video)
    val ivRefreshBtn: ImageView = view(R.id.iv_refresh_btn)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ItemVideoViewHolderBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_video_view_holder, parent, attach)
    }
}

/**
 * The same cell layout carries a check box, a radio button and a rank box. The rank cell reaches
 * rankNumber through a choice box's binding and empties it for a choice that has no rank.
 */
class ItemMultipleChoiceCellBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val mainContainer: MTKRoundCornerLayout = view(R.id.main_container)
    val checkbox: CheckBox = view(R.id.checkbox)
    val radioButton: RadioButton = view(R.id.radio_button)
    val rankBoxLayout: MTKRoundCornerLayout = view(R.id.rank_box_layout)
    val rankNumber: TextView = view(R.id.rank_number)
    val imageAndChoiceContainer: View = view(R.id.image_and_choice_container)
    val choiceImageView: ImageView = view(R.id.choice_image_view)
    val circularLoading: CircularProgressIndicator = view(R.id.circular_loading)
    val choiceText: TextView = view(R.id.choice_text)
    val lastTextEntry: EditText = view(R.id.last_text_entry)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ItemMultipleChoiceCellBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_multiple_choice_cell, parent, attach)
    }
}
