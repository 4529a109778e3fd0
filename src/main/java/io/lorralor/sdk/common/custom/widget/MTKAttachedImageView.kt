/*
 * A ConstraintLayout that shows a remote image with a circular progress indicator. loadImageFrom
 * gives ImageLoader three callbacks. The first shows the spinner; the next two hide it, and on
 * success can resize the image view to the drawable's aspect ratio. Both success and failure make
 * the image tappable to open it through Util.showPhoto.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.progressindicator.CircularProgressIndicator

import io.lorralor.sdk.common.databinding.MtkAttachedImageViewBinding
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.Util

open class MTKAttachedImageView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) { // ConstraintLayout 을 상속 받음.

    private val binding: MtkAttachedImageViewBinding = MtkAttachedImageViewBinding.inflate(LayoutInflater.from(context), this, true)

    private val progressCircular: CircularProgressIndicator
        get() = binding.progressCircular

    private val imageView: RoundedImageView
        get() = binding.imageView

    private val imageLoader = ImageLoader.get(context)

    fun loadImageFrom(uri: String?, showAsAspectRatio: Boolean) {
        // A null or blank URI returns before the view is made visible, so its visibility stays as
        // it was.
        if (uri.isNullOrBlank()) return
        visibility = VISIBLE

        imageLoader.load(uri, imageView,
            {
                onLoadingStarted()
            },
            {
                onLoadingComplete(showAsAspectRatio, uri)
            },
            {
                onLoadingFailed(uri)
            }
        )
    }

    private fun onLoadingStarted() {
        // UI changes from the loader callbacks go through Util.runOnMainThread.
        Util.runOnMainThread {
            progressCircular.visibility = VISIBLE
            progressCircular.show()
        }
    }

    private fun onLoadingComplete(showAsAspectRatio: Boolean, uri: String?) {
        Util.runOnMainThread {
            progressCircular.hide()
            if (showAsAspectRatio) {
                imageView.drawable?.let { drawable ->
                    val ratio = drawable.intrinsicWidth.toString() + ":" + drawable.intrinsicHeight
                    val params = imageView.layoutParams as LayoutParams
                    params.height = 0
                    params.dimensionRatio = ratio
                    imageView.layoutParams = params
                }
            }
        }
        // The click handler is attached outside the main-thread block, right after the UI work is
        // queued.
        addInteractions(uri)
    }

    private fun onLoadingFailed(uri: String?) {
        Util.runOnMainThread {
            progressCircular.hide()
        }
        addInteractions(uri)
    }

    private fun addInteractions(uri: String?) {
        imageView.setOnClickListener {
            Util.addHaptic(it)
            // The context's activity is forced non-null here.
            val activity = with(Util) { context.getActivity() }!!
            Util.showPhoto(activity, Uri.parse(uri))
        }
    }


}
