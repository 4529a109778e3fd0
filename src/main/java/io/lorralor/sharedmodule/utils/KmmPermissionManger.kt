/*
 * Checks and requests Android runtime permissions, then explains any denials to the user.
 * getAllMediaUploadPermissions picks the media permissions that fit the SDK level and passes them
 * to getPermissions, which either reports that all are granted or starts a system request. The
 * activity's permission-result handler then calls handleDeniedPermissions. It collects the denied
 * entries, builds text through getRationalePermissionMessage and shows a SimplePopup. The popup's
 * confirm button calls sendUserToSettingAppDetail. All user-visible text comes from KmmStrings
 * keys, so a missing resource shows its key.
 */
package io.lorralor.sharedmodule.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.widget.SimplePopup

object KmmPermissionManger {

    fun getAllMediaUploadPermissions(context: Context?, requestCode: Int?) : Boolean {
        // From API 33 (TIRAMISU) the granular image and video permissions are asked for. Below
        // that, both storage permissions are asked for.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
            getPermissions(context, permissions, requestCode)
        } else {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            getPermissions(context, permissions, requestCode)
        }
    }

    fun getPermissions(context: Context?, permissions: Array<String>?, requestCode: Int?): Boolean {
        // A null context or a null or empty array returns true without making any request.
        if(context == null || permissions.isNullOrEmpty()) return true

        // Every entry must be granted; a single denied one sends the whole array to the request.
        val isAllGranted = permissions!!.map { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }.all { it }

        return if (isAllGranted) {
            true
        } else {
            // In this branch the context must be an Activity, or the cast throws. A null
            // requestCode falls back to a fixed default code. The false return means only that a
            // request was started, because the user's answer arrives later in the activity's
            // result callback.
            ActivityCompat.requestPermissions(context as Activity, permissions, requestCode?: 99921)
            false
        }
    }

    fun getRationalePermissionMessage(context: Context, deniedPermissions: List<String>?): String {
        // A null or empty list gives an empty string and no header.
        deniedPermissions ?: return ""
        deniedPermissions.isEmpty() && return ""

        val sb = StringBuilder()
        // The header takes the app name as its format argument and is followed by a blank line,
        // before one bullet line per denied permission.
        sb.append(
            String.format(
                KmmStrings.get(context, "android_msg_company_need_permission"),
                KmmIdentityManager.appNameString
            )
        )
        sb.append("\n\n")
        // The removals below work on a copy, so the caller's list is left unchanged. When both
        // read and write storage are denied, only the write entry remains, so the storage bullet
        // appears once.
        var filteredPermissions = deniedPermissions.toMutableList()
        if(deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            filteredPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // The image/video pair is reduced to one entry only from API 33. Below that, both denied
        // media entries would each add a bullet.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(deniedPermissions.contains(Manifest.permission.READ_MEDIA_VIDEO) && deniedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                filteredPermissions.remove(Manifest.permission.READ_MEDIA_VIDEO)
            }
        }

        val microphone = KmmStrings.get(context, "common_text_microphone")
        // Example: [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA] gives the header, one
        // storage bullet and one camera bullet. A permission that no branch lists, such as
        // ACCESS_FINE_LOCATION, adds nothing.
        for(permission in filteredPermissions){
            when(permission) {
                Manifest.permission.ACCESS_COARSE_LOCATION -> sb.append(
                    String.format("• %s : %s\n",
                        KmmStrings.get(context, "common_text_location"),
                        KmmStrings.get(context, "common_msg_android_permission_location")))

                Manifest.permission.CAMERA -> sb.append(
                    String.format("• %s : %s\n",
                        KmmStrings.get(context, "common_text_camera"),
                        KmmStrings.get(context, "common_msg_android_permission_camera")))

                Manifest.permission.RECORD_AUDIO -> sb.append(
                    String.format("• %s : %s\n",
                        microphone,
                        KmmStrings.get(context, "common_msg_android_permission_audio_recording")))

                Manifest.permission.BLUETOOTH_CONNECT -> sb.append(
                    String.format("• %s : %s\n",
                        KmmStrings.get(context, "common_text_bluetooth"),
                        KmmStrings.get(context, "common_msg_android_permission_bluetooth_connect")))

                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                    // Both storage branches use the same description message. Only the label key
                    // changes with KmmIdentityManager.isNexon.
                    if(KmmIdentityManager.isNexon) {
                        sb.append(
                            String.format(
                                "• %s : %s\n",
                                KmmStrings.get(context, "common_text_nexon_storage_desc"),
                                KmmStrings.get(context, "common_msg_android_permission_storage")
                            )
                        )
                    } else {
                        sb.append(
                            String.format(
                                "• %s : %s\n",
                                KmmStrings.get(context, "common_text_storage"),
                                KmmStrings.get(context, "common_msg_android_permission_storage")
                            )
                        )
                    }
                }

                // Media permissions always use the same label key as the flagged storage case,
                // whatever the flag says.
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO -> sb.append(
                        String.format(
                            "• %s : %s\n",
                            KmmStrings.get(context, "common_text_nexon_storage_desc"),
                            KmmStrings.get(context, "common_msg_android_permission_storage")
                        )
                    )

                else -> {}
            }
        }

        return sb.toString()
    }

    fun Activity.handleDeniedPermissions(permissions: Array<String>, grantResults: IntArray, callback: ((Boolean) -> Unit)? = null) {
        // An empty grantResults array counts as all granted, so the callback gets true.
        val isAllGranted = !grantResults.any { it != PackageManager.PERMISSION_GRANTED }
        if(!isAllGranted) {
            // 일부 권한이 거부되었을 때
            val list = mutableListOf<String>()
            // permissions and grantResults are read index by index, so both arrays must be the
            // same length and in the same order.
            permissions.forEachIndexed { index, permission ->
                if(grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission)
                }
            }
            val body = KmmPermissionManger.getRationalePermissionMessage(this, list.toList())
            SimplePopup()
                .setBodyText(body)
                .setConfirmBlock(
                    handleDeniedPermissionsConfirm(
                        this
                    )
                )
                .setConfirmButtonText(KmmStrings.get(this, "common_text_go_to_set_permissions"))
                .showWithContext(this)

            // false is reported as soon as the popup is shown, not after the user picks a button.
            callback?.invoke(false)
        } else {
            // 특정권한이 모두 승인되었을 때
            callback?.invoke(true)
        }
    }

    /** The pop-up's confirm sends the user to the app's settings. */
    fun handleDeniedPermissionsConfirm(activity: Activity): () -> Unit = { activity.sendUserToSettingAppDetail() }

    fun Activity.sendUserToSettingAppDetail(){
        // The "package" URI built from this app's package name opens this app's details page in
        // system settings. NEW_TASK lets the settings screen start in its own task.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = uri
        startActivity(intent)
    }
}
