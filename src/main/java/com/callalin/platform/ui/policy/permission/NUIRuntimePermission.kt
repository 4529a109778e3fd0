/*
 * Runs Android runtime permission requests. A caller passes a set of permissions, a request code
 * and a callback. Each entry is filled with its current grant state, group label and description.
 * If runtime checks do not apply, or everything is already granted, the callback is answered at
 * once. Otherwise the callback and request info are stored under the request code, and either an
 * explanation dialog or the system prompt follows. The host activity must forward
 * onRequestPermissionsResult and onActivityResult, which write the results back into the stored
 * info before invoking the callback.
 */
package com.callalin.platform.ui.policy.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUINXLogDelegate
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager.Companion.getString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NUIRuntimePermission {
    /**
     * Group codes returned by getPermissionGroupCode; a permission outside every group gets -1,
     * which makes both its group name and default description empty.
     */
    private const val GROUP_CALENDAR = 0
    private const val GROUP_CAMERA = 1
    private const val GROUP_CONTACTS = 2
    private const val GROUP_LOCATION = 3
    private const val GROUP_MICROPHONE = 4
    private const val GROUP_PHONE = 5
    private const val GROUP_SENSORS = 6
    private const val GROUP_SMS = 7
    private const val GROUP_STORAGE = 8
    private const val GROUP_NOTIFICATIONS = 9

    /**
     * Holds only the code of the most recent request that reached the storing step; both result
     * handlers ignore any other code, so an earlier still-pending request never gets its callback.
     */
    private var permissionRequestCode: Int = 0
    /**
     * Stripped from every request by excludeUnsupportedPermission whenever isHpePlatform reports
     * true for the application context.
     */
    private val NOT_SUPPORTED_GPG_PERMISSION_LIST = arrayOf(
        Manifest.permission.FOREGROUND_SERVICE,
        Manifest.permission.INSTALL_PACKAGES,
        Manifest.permission.READ_PHONE_STATE,
        "android.permission.USE_CREDENTIALS",
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_SETTINGS,
        Manifest.permission.REQUEST_INSTALL_PACKAGES,
        Manifest.permission.SYSTEM_ALERT_WINDOW,
        Manifest.permission.READ_CONTACTS,
        "com.google.android.gms.permission.ACTIVITY_RECOGNITION",
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.CALL_PRIVILEGED,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.WRITE_CALL_LOG,
        Manifest.permission.MODIFY_PHONE_STATE,
        Manifest.permission.PROCESS_OUTGOING_CALLS,
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.RECEIVE_MMS,
        Manifest.permission.RECEIVE_WAP_PUSH,
        Manifest.permission.SEND_SMS,
        Manifest.permission.WRITE_APN_SETTINGS
    )
    /**
     * Callbacks keyed by request code; a null callback can be stored, and every invoke on it is
     * null-safe.
     */
    private val permissionResultCallbackArray = SparseArray<((Int, Array<out String>, IntArray)->Unit)?>()
    /**
     * Request info per code; result handlers update each entry's grantResult in place, so
     * callbacks always receive the full requested list, even when the system returns fewer names.
     */
    private val permissionsData = HashMap<Int, NUIRequestPermissionInfo>()

    // internal 정책 요청 코드 목록
    internal val internalRequestCodes = ArrayList<Int>()

    /**
     * Works on a mutable copy so the caller's array is untouched; remove drops only the first
     * match. For example, on API 33 [CAMERA, READ_EXTERNAL_STORAGE] becomes [CAMERA], and on the
     * isHpePlatform platform CAMERA is removed too, leaving an empty array.
     */
    private fun excludeUnsupportedPermission(activity: Activity, permissions: Array<out String>): Array<out String> {
        val supportedPermissions = mutableListOf(*permissions)
        // From API 33 (TIRAMISU) these four names are removed before asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            supportedPermissions.remove(Manifest.permission.GET_TASKS)
            supportedPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            supportedPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
            supportedPermissions.remove(Manifest.permission.PROCESS_OUTGOING_CALLS)
        }
        if (NXPGooglePlayGamesUtil.isHpePlatform(activity.applicationContext)) {
            NOT_SUPPORTED_GPG_PERMISSION_LIST.forEach { permission ->
                supportedPermissions.remove(permission)
            }
        }
        return supportedPermissions.toTypedArray()
    }

    /**
     * Public entry that shows the explanation dialog before the system prompt, unless the
     * shortcuts in preparePermissionsDataAndRequest answer first.
     */
    fun requestPermissions(activity: Activity, permissionInfo: NUIRequestPermissionInfo, requestCode: Int, callback: ((Int, Array<out String>, IntArray)->Unit)?) {
        preparePermissionsDataAndRequest(activity, permissionInfo, requestCode, callback, requestPermissionsCallback(permissionInfo, activity, requestCode, callback))
    }

    /**
     * Wraps plain names into a fresh info with no title or descriptions; this path skips the
     * dialog.
     */
    fun requestPermissionsWithoutExplanation(activity: Activity, permissions: Array<String>, requestCode: Int, callback: ((Int, Array<out String>, IntArray)->Unit)?) {
        val info = NUIRequestPermissionInfo()
        permissions.forEach { info.addPermission(it) }
        preparePermissionsDataAndRequest(activity, info, requestCode, callback, requestPermissionsWithoutExplanationCallback(info, activity, callback, requestCode))
    }

    /**
     * Takes the same dialog-then-prompt path as requestPermissions.
     */
    fun requestPermissionsInternal(activity: Activity, permissionInfo: NUIRequestPermissionInfo, requestCode: Int, callback: ((Int, Array<out String>, IntArray)->Unit)?) {
        preparePermissionsDataAndRequest(activity, permissionInfo, requestCode, callback, requestPermissionsInternalCallback(permissionInfo, activity, callback, requestCode))
    }

    // Shows the explanation dialog first, then asks the system for the permissions
    private fun requestPermissionsCallback(
        permissionInfo: NUIRequestPermissionInfo,
        activity: Activity,
        requestCode: Int,
        callback: ((Int, Array<out String>, IntArray)->Unit)?
    ): () -> Unit = {
        showPermissionConfirmDialogInternal(activity, permissionInfo) {
            // Runs only after the user presses confirm; the NXToyResult the dialog passes is not
            // inspected.
            requestPermissions(activity, permissionInfo.toArrayRequestPermissions(), requestCode)
        }
    }

    // Asks the system for the permissions directly
    private fun requestPermissionsWithoutExplanationCallback(
        info: NUIRequestPermissionInfo,
        activity: Activity,
        callback: ((Int, Array<out String>, IntArray)->Unit)?,
        requestCode: Int
    ): () -> Unit = {
        requestPermissions(activity, info.toArrayRequestPermissions(), requestCode)
    }

    // Shows the explanation dialog first, then asks the system for the permissions
    private fun requestPermissionsInternalCallback(
        permissionInfo: NUIRequestPermissionInfo,
        activity: Activity,
        callback: ((Int, Array<out String>, IntArray)->Unit)?,
        requestCode: Int
    ): () -> Unit = {
        showPermissionConfirmDialogInternal(activity, permissionInfo) {
            requestPermissions(activity, permissionInfo.toArrayRequestPermissions(), requestCode)
        }
    }

    /**
     * The filtered list goes to the system prompt. If filtering leaves nothing, no system result
     * will ever arrive, so the stored callback is invoked here with the stored names and their
     * current results. A missing stored info yields empty arrays.
     */
    internal fun requestPermissions(activity: Activity, permissions: Array<out String>, requestCode: Int) {
        val supportedPermissionList = excludeUnsupportedPermission(activity, permissions)
        if (supportedPermissionList.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, supportedPermissionList, requestCode)
            // Records the array as passed in, before filtering;
            // shouldShowRequestPermissionRationale reads this history through
            // isFirstTimeAskingPermission.
            NXToyCommonPreferenceController.getInstance().saveRequestedPermissions(permissions)
        } else {
            val callback = permissionResultCallbackArray.get(requestCode)
            val data = permissionsData[requestCode]
            callback?.invoke(requestCode, data?.toArrayRequestPermissions() ?: arrayOf(), data?.toArrayRequestPermissionResults() ?: intArrayOf())
        }
    }

    /**
     * Merges system results into the stored info by permission name. Names that were never
     * requested are skipped by the safe call. If no info was stored, the system arrays pass
     * straight through after an error log.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != permissionRequestCode) return
        val callback = permissionResultCallbackArray.get(requestCode)
        val permissionsData = this.permissionsData[requestCode]

        if (permissionsData == null) {
            ToyLog.e(Policy.REQUEST_PERMISSION, "$requestCode Permission permissionInfo Empty")
            callback?.invoke(requestCode, permissions, grantResults)
        } else {
            val permissionMap = permissionsData.requestPermissionsHashMap
            // An empty grantResults array leaves every entry with the state read before the
            // request; the callback still fires with those values.
            if (grantResults.isNotEmpty()) {
                // Walks grantResults' indices and reads permissions at the same index, so both
                // arrays must be the same length.
                for (i in grantResults.indices) {
                    permissionMap[permissions[i]]?.grantResult = grantResults[i]
                }
            }
            // Logs the raw system arrays, not the merged stored ones.
            sendPermissionResultNXLog(permissions, grantResults)
            callback?.invoke(requestCode, permissionsData.toArrayRequestPermissions(), permissionsData.toArrayRequestPermissionResults())
        }
    }

    /**
     * Ignores any result data and re-reads every stored permission with checkSelfPermission. If no
     * info is stored for the code, nothing is invoked.
     */
    fun onActivityResult(activity: Activity, requestCode: Int) {
        if (requestCode != permissionRequestCode) return

        val callback = permissionResultCallbackArray.get(requestCode)
        permissionsData[requestCode]?.let { info ->
            info.requestPermissionsHashMap.values.forEach {
                it.grantResult = ContextCompat.checkSelfPermission(activity.applicationContext, it.name)
            }
            callback?.invoke(requestCode, info.toArrayRequestPermissions(), info.toArrayRequestPermissionResults())
        }
    }

    /**
     * The order matters. Runtime checks are tested first, then the entries are filled and the
     * all-granted shortcut is taken. Only after that is state stored, and it must be stored before
     * any request, because the empty-filter branch of requestPermissions and both result handlers
     * look it up by code.
     */
    private fun preparePermissionsDataAndRequest(
        activity: Activity,
        info: NUIRequestPermissionInfo,
        requestCode: Int,
        callback: ((Int, Array<out String>, IntArray)->Unit)?,
        requestAction: () -> Unit
    ) {
        // Before API 23, or with a target below 23, results come from the manifest: a declared
        // permission is reported as GRANTED and anything else as DENIED. No state is stored and no
        // log is sent.
        if (!needCheckRuntimePermission(activity)) {
            val permissions = info.toArrayRequestPermissions()
            callback?.invoke(requestCode, permissions, getGrantResultsFromManifest(activity, permissions))
            return
        }

        settingPermissionsData(activity, info.requestPermissionsHashMap.values)
        // For example, with CAMERA and RECORD_AUDIO both already granted, the callback fires
        // immediately with no dialog, no log and no stored state. An empty info also lands here,
        // since all() on an empty collection is true.
        if (isGrantsAllPermission(info.requestPermissionsHashMap.values)) {
            callback?.invoke(requestCode, info.toArrayRequestPermissions(), info.toArrayRequestPermissionResults())
            return
        }

        this.permissionRequestCode = requestCode
        this.permissionResultCallbackArray.put(requestCode, callback)
        this.permissionsData[requestCode] = info

        sendPermissionRequestNXLog(info)

        // On the isHpePlatform platform the dialog is skipped. If the info holds no permissions,
        // neither a request nor the callback happens.
        if (NXPGooglePlayGamesUtil.isHpePlatform(activity.applicationContext)) {
            val permissions = info.toArrayRequestPermissions()
            if (permissions.isNotEmpty()) {
                requestPermissions(activity, permissions, requestCode)
            }
            return
        }

        requestAction()
    }

    /**
     * grantResult and groupName are always overwritten, while a description supplied by the caller
     * is kept and only a missing or empty one gets the group default.
     */
    private fun settingPermissionsData(activity: Activity, infoList: MutableCollection<NUIPermission>) {
        for (info in infoList) {
            val name = info.name
            info.grantResult = ContextCompat.checkSelfPermission(activity, name)
            info.groupName = getRequestPermissionsGroupName(activity.applicationContext, name)
            if (info.description.isNullOrEmpty()) {
                info.description = getRequestPermissionsGroupDescription(activity.applicationContext, name)
            }
        }
    }

    /**
     * Launches on the main dispatcher so the dialog can be requested from any thread; the call
     * returns before the dialog appears.
     */
    internal fun showPermissionConfirmDialogInternal(
        activity: Activity,
        data: NUIRequestPermissionInfo,
        callback: (NXToyResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            showPermissionConfirmDialog(activity, data, callback)
        }
    }

    /**
     * The explanation dialog: the request's title and, for each permission, its group's name and
     * what it is for. It can't be cancelled; confirming hands a success result to the callback.
     */
    private fun showPermissionConfirmDialog(activity: Activity, data: NUIRequestPermissionInfo, callback: (NXToyResult) -> Unit) {
        // Each permission yields a "group: description" line, with empty parts dropped. Empty
        // lines and duplicates are then removed. For example, READ_CONTACTS and GET_ACCOUNTS with
        // default descriptions collapse into a single contacts line, and a permission with no
        // group or description adds nothing.
        val message = data.requestPermissionsHashMap.values.map { permission ->
            listOf(permission.groupName, permission.description).filter { !it.isNullOrEmpty() }.joinToString(": ")
        }.filter { it.isNotEmpty() }.distinct().joinToString("\n")
        NUIAlertDialog(activity).apply {
            setTitle(data.title.orEmpty())
            setMessage(message)
            setPositiveButton(getString(activity, R.string.confirm)) { callback(NXToyResult()) }
            setCancelable(false)
        }.show()
    }

    /**
     * True when any listed permission is not granted and is either being asked for the first time
     * according to stored preferences or flagged for rationale by the system. An empty array gives
     * false.
     */
    fun shouldShowRequestPermissionRationale(activity: Activity, permissions: Array<out String>): Boolean {
        val prefs = NXToyCommonPreferenceController.getInstance()
        return permissions.any { permission ->
            ContextCompat.checkSelfPermission(activity.applicationContext, permission) != PackageManager.PERMISSION_GRANTED &&
                    (prefs.isFirstTimeAskingPermission(permission) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        }
    }

    fun checkGrantedPermission(applicationContext: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(applicationContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Queries the package manager on every call; if the lookup fails the list is empty and the
     * answer is false.
     */
    fun isPermissionFromManifest(context: Context, permission: String): Boolean {
        val manifestEntries = getPermissionListFromManifest(context)
        return manifestEntries.isNotEmpty() && manifestEntries.any { it == permission }
    }

    private fun getPermissionListFromManifest(context: Context): ArrayList<String> {
        val permissionList = ArrayList<String>()
        try {
            // GET_PERMISSIONS is what fills requestedPermissions in the returned package info.
            val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_PERMISSIONS
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, flags)
            // requestedPermissions is null when the app declares none; the list then stays empty.
            packageInfo.requestedPermissions?.forEach { permission ->
                ToyLog.d(Policy.REQUEST_PERMISSION, "PERM : $permission")
                permissionList.add(permission)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            ToyLog.d(Policy.REQUEST_PERMISSION, "failed getPermissionListFromManifest. exception:${e.message}")
            e.printStackTrace()
        }
        return permissionList
    }

    /**
     * Used only on the pre-API-23 path, where declared permissions are granted at install time.
     * Each name costs a separate package manager lookup.
     */
    private fun getGrantResultsFromManifest(activity: Activity, permissions: Array<out String>): IntArray {
        return IntArray(permissions.size) { i ->
            if (isPermissionFromManifest(activity, permissions[i])) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
    }

    /**
     * Both the device API level and the app's target SDK must be at least 23 (M) for runtime
     * checks to apply.
     */
    private fun needCheckRuntimePermission(context: Context): Boolean {
        val targetSdkVersion = NXPackageUtil.getTargetSdkVersion(context)
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M
    }

    /**
     * A null collection gives false, while an empty one gives true because all() holds vacuously.
     */
    private fun isGrantsAllPermission(permissions: MutableCollection<NUIPermission>?): Boolean {
        return permissions?.all { it.grantResult == PackageManager.PERMISSION_GRANTED } ?: false
    }

    fun isGrantsAllPermission(permissions: IntArray?): Boolean {
        // Null gives false and an empty array gives true.
        return permissions?.all { it == PackageManager.PERMISSION_GRANTED } ?: false
    }

    /**
     * Maps a permission name to its group code by exact string match. For example,
     * ACCESS_COARSE_LOCATION gives GROUP_LOCATION (3), and a name missing from every branch gives
     * -1.
     */
    private fun getPermissionGroupCode(permission: String): Int {
        return when (permission) {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR -> GROUP_CALENDAR
            Manifest.permission.CAMERA -> GROUP_CAMERA
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS -> GROUP_CONTACTS
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> GROUP_LOCATION
            Manifest.permission.RECORD_AUDIO -> GROUP_MICROPHONE
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_PHONE_NUMBERS, "com.android.voicemail.permission.ADD_VOICEMAIL" -> GROUP_PHONE
            Manifest.permission.BODY_SENSORS -> GROUP_SENSORS
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS -> GROUP_SMS
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> GROUP_STORAGE
            Manifest.permission.POST_NOTIFICATIONS -> GROUP_NOTIFICATIONS
            else -> -1
        }
    }

    /**
     * Localized group label resolved through NUILocaleManager; unknown groups give an empty
     * string, which the dialog message filter drops.
     */
    private fun getRequestPermissionsGroupName(context: Context, permission: String): String {
        return when (getPermissionGroupCode(permission)) {
            GROUP_CALENDAR -> getString(context, R.string.npres_runtime_permission_group_calendar)
            GROUP_CAMERA -> getString(context, R.string.npres_runtime_permission_group_camera)
            GROUP_CONTACTS -> getString(context, R.string.npres_runtime_permission_group_contacts)
            GROUP_LOCATION -> getString(context, R.string.npres_runtime_permission_group_location)
            GROUP_MICROPHONE -> getString(context, R.string.npres_runtime_permission_group_microphone)
            GROUP_PHONE -> getString(context, R.string.npres_runtime_permission_group_phone)
            GROUP_SENSORS -> getString(context, R.string.npres_runtime_permission_group_sensors)
            GROUP_SMS -> getString(context, R.string.npres_runtime_permission_group_sms)
            GROUP_STORAGE -> getString(context, R.string.npres_runtime_permission_group_storage)
            GROUP_NOTIFICATIONS -> getString(context, R.string.npres_runtime_permission_group_notifications)
            else -> ""
        }
    }

    private fun getRequestPermissionsGroupDescription(context: Context, permission: String): String {
        return when (getPermissionGroupCode(permission)) {
            GROUP_CALENDAR -> getString(context, R.string.npres_runtime_permission_group_calendar_description)
            GROUP_CAMERA -> getString(context, R.string.npres_runtime_permission_group_camera_description)
            GROUP_CONTACTS -> getString(context, R.string.npres_runtime_permission_group_contacts_description)
            GROUP_LOCATION -> getString(context, R.string.npres_runtime_permission_group_location_description)
            GROUP_MICROPHONE -> getString(context, R.string.npres_runtime_permission_group_microphone_description)
            GROUP_PHONE -> getString(context, R.string.npres_runtime_permission_group_phone_description)
            GROUP_SENSORS -> getString(context, R.string.npres_runtime_permission_group_sensors_description)
            GROUP_SMS -> getString(context, R.string.npres_runtime_permission_group_sms_description)
            // Storage is the only group split by permission: READ_EXTERNAL_STORAGE gets the read
            // text, and every other storage name gets the write text.
            GROUP_STORAGE -> if (permission == Manifest.permission.READ_EXTERNAL_STORAGE)
                getString(context, R.string.npres_runtime_permission_group_read_storage_description)
            else
                getString(context, R.string.npres_runtime_permission_group_write_storage_description)
            GROUP_NOTIFICATIONS -> getString(context, R.string.npres_runtime_permission_group_notifications_description)
            else -> ""
        }
    }

    /**
     * Request log with permissiontype "1". Every requested name carries the same timestamp, taken
     * once before the loop. Nothing is sent when no log delegate is set.
     */
    private fun sendPermissionRequestNXLog(info: NUIRequestPermissionInfo) {
        val requestDatetime: String = NXPDateUtil.changeHour("", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
        val arrayRequestPermissions = info.toArrayRequestPermissions()
        val arrayNameType = ArrayList<Map<String, String>>()
        for (i in arrayRequestPermissions.indices) {
            arrayNameType.add(mapOf("name" to arrayRequestPermissions[i], "time" to requestDatetime))
        }
        val logObject = mapOf("permissiontype" to "1", "permissioninfoarray" to arrayNameType)
        NUINXLogDelegate.nxLogDelegate?.sendNXLog("TOY_AppLaunch", NXPJsonUtil.toJsonString(logObject))
    }

    /**
     * Result log with permissiontype "2". status is the raw PackageManager value (0 granted, -1
     * denied), and grantResult is indexed by permissions' indices, so the lengths must match.
     */
    private fun sendPermissionResultNXLog(permissions: Array<out String>, grantResult: IntArray) {
        val permissionResultArray = ArrayList<Map<String, Any>>()
        for (i in permissions.indices) {
            permissionResultArray.add(mapOf("name" to permissions[i], "status" to grantResult[i]))
        }
        val logObject = mapOf("permissiontype" to "2", "permissioninfoarray" to permissionResultArray)
        NUINXLogDelegate.nxLogDelegate?.sendNXLog("TOY_AppLaunch", NXPJsonUtil.toJsonString(logObject))
    }
}
