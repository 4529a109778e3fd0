/*
 * Builds the UI library's restore params from the kept character ID plus the user, the system type
 * and whether a login success set off the restore; a null user goes as an empty string.
 */
package kr.co.callalin.npaccount.billing

import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreSystemType

/**
 * What a restore is for.
 */
class NXPRestoreInfo @JvmOverloads constructor(var characterId: String? = null) {
    fun createRestoreParams(userId: String?, byLoginSuccess: Boolean, systemType: NUIStoreSystemType): NUIRestoreParams? =
        NUIRestoreParams(userId.orEmpty(), systemType, characterId, byLoginSuccess)
}
