/*
 * Collects named permissions for one request under an optional title, keyed by name in insertion
 * order, and converts to and from JSON.
 */
package com.callalin.platform.ui.policy.permission

import com.callalin.core_ktx.core.utils.NXPJsonUtil

data class NUIRequestPermissionInfo(
    var title: String? = null,
    val requestPermissionsHashMap: LinkedHashMap<String, NUIPermission> = LinkedHashMap()
) {
    companion object {
        @JvmStatic
        fun from(npRequestPermissionInfoString: String): NUIRequestPermissionInfo {
            // A null parse result yields an empty instance instead of null.
            return NXPJsonUtil.fromObject(
                npRequestPermissionInfoString,
                NUIRequestPermissionInfo::class.java
            ) ?: NUIRequestPermissionInfo()
        }
    }

    val size: Int
        get() = requestPermissionsHashMap.size

    @JvmOverloads
    fun addPermission(name: String, description: String? = null) {
        // Adding an existing name replaces its entry but keeps its original position in the map.
        requestPermissionsHashMap.put(
            name,
            NUIPermission(
                name,
                description
            )
        )
    }

    override fun toString(): String {
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }
}
