/*
 * Holds the app set ID and its scope in memory; the ID reads as empty when unset, and the scope is
 * -1.
 */
package com.callalin.core_ktx.core.android

object NXPDevice {

    /**
     * AppSet Id
     */
    var appSetId: String? = null
        get() = field.orEmpty()

    /**
     * AppSetIdScope
     */
    var appSetScope: Int = -1

    fun setAppSetIdInfo(appSetScope: Int, idValue: String) {
        this.appSetScope = appSetScope
        this.appSetId = idValue
    }
}
