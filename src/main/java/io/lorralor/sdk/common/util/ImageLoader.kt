/*
 * load runs onStart on the caller's thread. It fetches and decodes the image on one of two pool
 * threads, then posts the result to the main looper. There the bitmap is set and onComplete runs,
 * or onFailed runs. One lazily created instance serves every caller.
 */
package io.lorralor.sdk.common.util

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.Executors

/** Loads an image from its URL off the main thread and shows it in an ImageView. */
class ImageLoader private constructor() {
    private val executor = Executors.newFixedThreadPool(2)
    private val main = Handler(Looper.getMainLooper())

    fun load(url: String?, imageView: ImageView, onStart: (() -> Unit)?, onComplete: (() -> Unit)?, onFailed: (() -> Unit)?) {
        onStart?.invoke()
        executor.execute {
            val bitmap = try {
                // A bad or null URL, a network error, and data that BitmapFactory cannot decode
                // all end as null, so they all lead to onFailed. use closes the stream in every
                // case.
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            // The ImageView and both result callbacks are touched only on the main thread.
            main.post {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                    onComplete?.invoke()
                } else {
                    onFailed?.invoke()
                }
            }
        }
    }

    companion object {
        private val instance by lazy { ImageLoader() }

        fun get(context: Context): ImageLoader = instance
    }
}
