/*
 * Android helpers for converting dp to pixels and scaling bitmaps, converting between JSON and
 * Kotlin maps, reading a bitmap or video frame with metadata from a content URI, haptics, toasts,
 * main-thread posting, layout spacing, hiding the keyboard and capturing views as JPEG bytes. Most
 * methods stand alone. resizeBitmapWithDP builds on convertDpToPixel, and convertJSONToMap
 * recurses into itself and into convertJSONArrayToList. Screenshots go through takeScreenShot,
 * which sends SurfaceViews to PixelCopy and draws other views on a Canvas; both paths end in
 * makeJpeg. The only state is the private currentPlatfrom field, which getCurrentPlatfrom returns.
 */
package io.lorralor.sdk.common.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.view.HapticFeedbackConstants
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import java.io.ByteArrayOutputStream

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Util {
  @JvmStatic
  fun convertDpToPixel(context: Context, dp: Float): Float {
    val resources = context.resources
    val metrics = resources.displayMetrics
    // The scale is densityDpi over the 160 dpi baseline, using float division so fractional scales
    // survive. For example, 480 dpi gives 3, so 10 dp becomes 30 px, and 240 dpi gives 1.5.
    return dp *  (metrics.densityDpi / 160f)
  }

  /**
   * A null image throws through the !! operator. Pixel sizes are truncated by toInt, and false
   * turns off bilinear filtering.
   */
  @JvmStatic
  fun resizeBitmapWithDP(context: Context, image: Bitmap?, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(image!!, convertDpToPixel(context, width.toFloat()).toInt(), convertDpToPixel(context, height.toFloat()).toInt(), false)

  private var currentPlatfrom: String? = null
  @JvmStatic
  @Throws(JSONException::class)
  fun convertJSONToMap(json: JSONObject): Map<String, Any> {
    val map = hashMapOf<String, Any>()
    json.keys().forEach {
      // Only arrays found directly under an object are converted. convertJSONArrayToList does not
      // recurse, so objects inside arrays stay JSONObject instances, and JSONObject.NULL values
      // are stored as they are.
      var value = json[it]
      when(value) {
        is JSONArray -> value = convertJSONArrayToList<Any>(value)
        is JSONObject -> value = convertJSONToMap(value)
      }
      map[it] = value
    }
    return map
  }

  fun convertMapToJSON(data: Map<*, *>): JSONObject {
    val json = JSONObject()
    data.forEach {
      // A key that is not a String throws ClassCastException, which the catch below does not
      // handle.
      val key = it.key as String
      try {
        // wrap turns collections, maps and arrays into JSON types. It returns null for values it
        // cannot convert, and putting null removes the key instead of storing it.
        json.put(key, JSONObject.wrap(it.value))
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }
    return json
  }

  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun <T> convertJSONArrayToList(values: JSONArray?): List<T> {
    var list = mutableListOf<T>()
      try {
        if (values != null) {
          for (i in 0 until values.length()) {
            // The cast is unchecked because T is erased, so a wrong element type fails later in
            // the caller, not here.
            val value = values[i] as T
            list.add(value)
          }
        }
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    return list
  }

  @JvmStatic
  @Suppress("DEPRECATION")
  fun getImageBitmapAndData(context: Context, uri: Uri?): Map<String, Any>? {
    if (uri == null) {
      return null
    }

    val data = mutableMapOf<String, Any>()

    // The URI is opened twice because ExifInterface reads from this stream, and BitmapFactory
    // needs a fresh stream from the start. Below API 24 exif stays null and the result gets an
    // empty exif map.
    val streamExif = context.contentResolver.openInputStream(uri) ?: return null
    var exif: ExifInterface? = null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      exif = ExifInterface(streamExif)
    }
    streamExif.close()
    val streamBitmap = context.contentResolver.openInputStream(uri) ?: return null
    // If decoding fails the whole method returns null, even when EXIF was read.
    val bitmap = streamBitmap.use { BitmapFactory.decodeStream(it) } ?: return null
    data["bitmap"] = bitmap
    if (exif != null) {
      val exifData = mutableMapOf<String, String>()
      val exifMaker = exif.getAttribute(ExifInterface.TAG_MAKE)
      if (exifMaker != null){
        exifData["maker"] = exifMaker
      }
      val exifModel = exif.getAttribute(ExifInterface.TAG_MODEL)
      if (exifModel != null){
        exifData["model"] = exifModel
      }
      val exifDate = exif.getAttribute(ExifInterface.TAG_DATETIME)
      if (exifDate != null){
        exifData["date"] = exifDate
      }
      data["exif"] = exifData.toMap()
    } else {
      data["exif"] = emptyMap<String, String>()
    }
    return data
  }

  @JvmStatic
  fun getThumbnailAndData(context: Context, uri: Uri?): Map<String, Any>? {
    var map: Map<String, Any>? = null
    val retriever = MediaMetadataRetriever()
    try {
      retriever.setDataSource(context, uri)
      val date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
      val mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
      val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
      val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
      // Missing metadata become empty strings, so this map always has the same four keys.
      var exif = mapOf(Pair("date", date ?: ""), Pair("mime", mime ?: ""), Pair("width", width ?: ""), Pair("height", height ?: ""))
      // When no frame can be extracted, a 1x1 placeholder bitmap is returned so that the bitmap
      // key is never absent.
      map = mapOf(Pair("exif", exif), Pair("bitmap", retriever.frameAtTime ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    } catch (ignored: Exception) {
    } finally {
      // The retriever is released on every path, whether extraction succeeded or failed.
      retriever.release()
    }
    return map
  }

  @JvmStatic
  fun getImageColorFilter(color: Int): ColorFilter? =
    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)

  @JvmStatic
  fun showPhoto(activity: Activity, uri: Uri?) {
    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    intent.setDataAndType(uri, "image/*")
    activity.startActivity(intent)
  }

  fun addHaptic(view: View?) {
    // With a null view the context is null, so hapticEnabled returns true, and the view null check
    // then stops the call.
    if (hapticEnabled(view?.context) && view != null)
      view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
  }

  /**
   * Haptics are on unless the preference is explicitly false. A null context or a missing key also
   * counts as enabled.
   */
  fun hapticEnabled(context: Context?): Boolean =
    context?.getSharedPreferences("haptic_feedback", Context.MODE_PRIVATE)?.getBoolean("haptic_feedback", true) ?: true

  @JvmStatic
  fun showToastMessage(context: Context, message: String?, longDuration: Boolean) {
    // A null or empty message shows nothing.
    message?.takeIf { it.isNotEmpty() }?.let {
      var length = if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
      // Posting to the main looper lets this be called from any thread.
      Handler(Looper.getMainLooper()).post {
        Toast.makeText(context, it, length).show()
      }
    }
  }

  fun runOnMainThread(callback: (Unit) -> Unit) {
    Handler(Looper.getMainLooper()).post { callback(Unit) }
  }

  /**
   * Adds spaces equal to [size] between views in the [LinearLayout].
   * */
  fun LinearLayout.setDivider(isVertical: Boolean, size: Int) {
    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
    dividerDrawable = GradientDrawable().apply {
      setColor(Color.TRANSPARENT)

      if (isVertical)
        // Setting the transparent drawable's height to size makes size the gap between stacked
        // children, and the fixed 20 is its width. The horizontal branch swaps the two.
        setSize(10*2, size)
      else
        setSize(size, 10*2)
    }
  }

  fun Context.getActivity(): Activity? {
    // Unwraps ContextWrapper layers recursively until an Activity is found. It returns null when
    // the chain ends in a context that is neither.
    return when(this) {
      is Activity -> this
      is ContextWrapper -> baseContext.getActivity()
      else -> null
    }
  }

  @JvmStatic
  fun getMediaPath(context: Context, uri: Uri?): String? {
    if(uri == null) {
      return null
    }
    val projection = arrayOf(MediaStore.Images.Media.DATA)
    // use closes the cursor. An empty result returns null, and a missing DATA column throws
    // IllegalArgumentException.
    context.contentResolver.query(uri, projection, null, null, null)?.use {
      val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
      if (it.moveToFirst()) return it.getString(columnIndex)
    }
    return null
  }

  @JvmStatic
  fun dismissKeyboardOnInput(context: Context?, view: View?) {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view?.windowToken, 0)
  }

  fun takeScreenShot(view: View, onSuccess: (data: ByteArray) -> Unit) {
    when (view) {
      is SurfaceView -> takeSurfaceViewScreenshot(view, onSuccess)
      else -> takeScreenShot(view)?.let(onSuccess)
    }
  }

  @TargetApi(Build.VERSION_CODES.N)
  private fun takeSurfaceViewScreenshot(view: SurfaceView, onSuccess: (data: ByteArray) -> Unit) {
    // Below API 24 this returns without ever calling onSuccess.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val handlerThread = HandlerThread("PixelCopier")
    handlerThread.start()
    // The callback runs on the PixelCopier thread, so onSuccess is invoked off the main thread.
    // The thread is quit after each result, and onSuccess is skipped unless the copy succeeds.
    PixelCopy.request(view, bitmap, { copyResult ->
      if (copyResult == PixelCopy.SUCCESS) {
        onSuccess(bitmap.makeJpeg())
      }
      handlerThread.quitSafely()
    }, Handler(handlerThread.looper))
  }

  fun takeScreenShot(view: View): ByteArray? = takeScreenShotToBitmap(view)?.makeJpeg()
  private fun Bitmap.makeJpeg(): ByteArray {
    // JPEG quality runs from 0 to 100, so 20 trades image quality for small output.
    val quality = 20
    val stream = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    return stream.toByteArray()
  }

  fun takeScreenShotToBitmap(view: View): Bitmap? {
    // Views that have not been laid out have zero size. Returning null here avoids createBitmap
    // throwing on zero dimensions.
    if (view.width == 0 || view.height == 0) return null
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    view.draw(canvas)
    return bitmap
  }

  fun getCurrentPlatfrom(): String? = currentPlatfrom

  /** Runs block only when both values are there. */
  inline fun <A, B> nullCheck(a: A?, b: B?, block: (A, B) -> Unit) {
    // The null checks let the compiler smart-cast a and b to non-null types for block.
    if (a != null && b != null) block(a, b)
  }

  inline fun <R> String.notBlankLet(block: (String) -> R): R? {
    // Blank means empty or whitespace only, so for example "  " returns null without running
    // block.
    return if (!isBlank()) block(this) else null
  }
}
