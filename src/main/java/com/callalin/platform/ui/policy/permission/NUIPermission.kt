/*
 * Describes a single permission entry, rendered as JSON by toString.
 */
package com.callalin.platform.ui.policy.permission

import com.callalin.core_ktx.core.utils.NXPJsonUtil

data class NUIPermission @JvmOverloads constructor(
    var name: String,
    var description: String? = null,
    var groupName: String? = null,
    var grantResult: Int = -1
) {

    override fun toString(): String {
        // Falls back to "{}" when the utility returns null.
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }
}
