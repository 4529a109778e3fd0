/*
 * Collects requested permissions keyed by name, in the order they were added, and renders the
 * whole object as JSON.
 */
package kr.co.callalin.mdev.android.permission

import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.policy.permission.NUIPermission

data class NPRequestPermissionInfo(
    var title: String? = null,
    val requestPermissionsHashMap: LinkedHashMap<String, NUIPermission> = LinkedHashMap()
) {
    @JvmOverloads
    fun addPermission(name: String, permission: String? = null) {
        // Adding a name that is already present replaces its entry but keeps that name's original
        // position.
        requestPermissionsHashMap[name] = NUIPermission(name, permission)
    }

    override fun toString(): String = NXPJsonUtil.toJsonString(this) ?: "{}"
}
