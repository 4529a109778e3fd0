/*
 * This is a function value that takes a request code, permissions and grant results, so it can be
 * called like a permission-result handler. It never reads requestCode.
 */
package com.callalin.platform.ui.web.legacy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import com.callalin.platform.ui.web.legacy.interfaces.NUIFileChooserListener
import java.lang.ref.WeakReference

/**
 * Runs once the file chooser's permissions are answered: opens the system's chooser for the
 * accepted types, with the camera offered when it is allowed. A photo comes back without data, so
 * its file is what the result callback then reports.
 */
class FileChooserPermissionCallback(
    activity: Activity,
    private val listener: NUIFileChooserListener?,
    private val type: String?
) : (Int, Array<out String>, IntArray) -> Unit {
    /**
     * A weak reference, so a pending callback does not keep a closed activity alive.
     */
    private val weakActivity = WeakReference(activity)

    override fun invoke(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val activity = weakActivity.get()
        // A gone or finishing activity still answers the listener, with null, and opens nothing.
        if (activity == null || activity.isFinishing) {
            listener?.onReceiveResult(null)
            return
        }

        val types = type.orEmpty().split(" ").filter { it.isNotBlank() }
        val content = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        if (types.size == 1) content.type = types[0] else content.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())

        // The camera counts only when CAMERA is among the answered permissions and is granted at
        // the same index.
        val cameraAllowed = permissions.indices.any {
            permissions[it] == Manifest.permission.CAMERA && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED
        }
        val photoUri = if (cameraAllowed) NUIFileChooser.createPhotoFile(activity) else null
        val chooser = Intent.createChooser(content, null)
        photoUri?.let {
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, it)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }

        // This is registered before the chooser starts, so the result handler has the listener and
        // the photo's uri, which is null without the camera.
        NUIFileChooser.registerActivityResultCallback(photoUri?.toString(), listener)
        activity.startActivityForResult(chooser, NUIFileChooser.REQUEST_FILECHOOSER_EX)
    }
}
