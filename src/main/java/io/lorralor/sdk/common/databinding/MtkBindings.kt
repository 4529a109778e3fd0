/*
 * Three bindings over LayoutBinding, each exposing the views of one layout. The views are looked
 * up in property initializers during construction, so an id missing from the layout throws as soon
 * as the binding is created. Each inflate delegates to DataBindingUtil.inflate, and its result is
 * typed as this class, so the call only works when the layout is mapped to this binding class.
 */
package io.lorralor.sdk.common.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.google.android.material.progressindicator.CircularProgressIndicator
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.custom.widget.MTKEditText
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.custom.widget.RoundedImageView

class MtkAttachedImageViewBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * The id must exist in mtk_attached_image_view, or construction throws.
     */
    val imageView: RoundedImageView = view(R.id.image_view)
    val progressCircular: CircularProgressIndicator = view(R.id.progress_circular)

    companion object {
        // With attach false, the inflated root is not added to parent, and parent only supplies
        // layout params.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): MtkAttachedImageViewBinding =
            DataBindingUtil.inflate(inflater, R.layout.mtk_attached_image_view, parent, attach)
    }
}

class MtkRoundBulletBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val bgLayout: MTKRoundCornerLayout = view(R.id.bg_layout)
    val numLabel: TextView = view(R.id.num_label)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): MtkRoundBulletBinding =
            DataBindingUtil.inflate(inflater, R.layout.mtk_round_bullet, parent, attach)
    }
}

class MtkExpandingEditTextBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * This is the root view itself, not a child found by id.
     */
    val baseLayout: View = root
    val editText: MTKEditText = view(R.id.edit_text)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): MtkExpandingEditTextBinding =
            DataBindingUtil.inflate(inflater, R.layout.mtk_expanding_edit_text, parent, attach)
    }
}
