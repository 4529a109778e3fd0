/*
 * Distinct codes let a permission result be matched to the request that asked for it.
 */
package com.callalin.platform.ui.policy.permission

/** Request codes of the permission requests the SDK makes itself. */
enum class NUIPermissionRequestCodes(val code: Int) {
    REQUEST_PUSH_NOTIFICATION(10001),
    REQUEST_PERMISSIONS_FILE_CHOOSER(10002)
}
