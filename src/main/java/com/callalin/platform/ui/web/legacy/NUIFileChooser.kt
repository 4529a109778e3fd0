/*
 * Prepares file picking for web content: it asks for runtime permissions before a chooser, creates
 * MediaStore image entries, and turns a chooser's activity result into a string for a listener.
 * show always requests CAMERA, and also WRITE_EXTERNAL_STORAGE on Android 9 and lower, then hands
 * control to NUIRuntimePermission with a FileChooserPermissionCallback.
 * registerActivityResultCallback binds a listener to REQUEST_FILECHOOSER_EX, so only activities
 * started with that code reach it.
 */
package com.callalin.platform.ui.web.legacy

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.callalin.platform.ui.R
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.legacy.interfaces.NUIFileChooserListener

import java.util.Date

import com.callalin.core_ktx.core.android.NXPActivityResultManager

internal object NUIFileChooser {
    internal const val REQUEST_FILECHOOSER_EX = 10011

    fun show(activity: Activity, fileChooserPermissionTitle: String?, type: String?, listener: NUIFileChooserListener?) {
        val requestInfo = NUIRequestPermissionInfo()
        requestInfo.title = fileChooserPermissionTitle
        requestInfo.addPermission(Manifest.permission.CAMERA, NUILocaleManager.getString(activity.applicationContext, R.string.npres_runtime_permission_group_camera_description_2))
        // P is API 28, so storage write permission is requested only up to that level.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            requestInfo.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, NUILocaleManager.getString(activity.applicationContext, R.string.npres_runtime_permission_group_read_storage_description_2))
        }

        NUIRuntimePermission.requestPermissionsInternal(
            activity, requestInfo,
            NUIPermissionRequestCodes.REQUEST_PERMISSIONS_FILE_CHOOSER.code,
            FileChooserPermissionCallback(activity, listener, type)
        )
    }

    fun createPhotoFile(context: Context): Uri? {
        // From Q on, the primary external volume is named explicitly; older releases use the
        // legacy external images URI.
        val photoCollection: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        val photoDetails = ContentValues().apply {
            // The name is built from the current time in milliseconds, so two calls within the
            // same millisecond produce the same display name.
            put(MediaStore.Images.Media.DISPLAY_NAME, "photo_${Date().time}.jpg")
        }

        // insert returns the content Uri of the new row, or null if the provider refuses it; that
        // null is passed straight to the caller.
        return context.contentResolver.insert(photoCollection, photoDetails)
    }

    fun registerActivityResultCallback(type: String?, listener: NUIFileChooserListener?) {
        NXPActivityResultManager.registerActivityResultCallback(REQUEST_FILECHOOSER_EX) { requestCode: Int, resultCode: Int, data: Intent? ->
            if (listener == null) {
                return@registerActivityResultCallback
            }

            // Any non-OK result, cancellation included, is reported as null.
            if (resultCode != Activity.RESULT_OK) {
                listener.onReceiveResult(null)
                return@registerActivityResultCallback
            }

            // When the result is OK but carries no data Uri, the type string given at registration
            // is delivered in place of a Uri.
            val uri = if (data != null && data.data != null) {
                data.dataString
            } else {
                type
            }
            listener.onReceiveResult(uri)
        }
    }
}
