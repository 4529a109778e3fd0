/*
 * Produces one store UUID per process: the companion's uuid is computed once, reusing the value
 * saved in NXPStorePreference or else creating a random one and saving it.
 * NXPStorePreference.initialize must run before the companion is first touched. Otherwise the
 * stored value reads as empty, a fresh random UUID is made, the save fails, and that unsaved value
 * is kept for the whole process.
 */
package com.callalin.core_ktx.store

import com.callalin.core_ktx.core.log.ToyLog
import java.util.UUID

internal class NXPStoreUUID {
    private fun getNexonStoreUUID(): String {
        var uuid: String?
        if (getPreferenceUUID().also { uuid = it } != null) {

            // An existing stored UUID is saved again unchanged.
            uuid?.let {
                save(it)
            }

        } else {
            uuid = getRandomUUID()
            uuid?.let {
                save(it)
            }
        }

        return uuid ?: ""
    }

    private fun getPreferenceUUID(): String? {
        val uuid = NXPStorePreference.getUuid()

        // An empty stored string is taken to mean no UUID has been saved yet.
        if (uuid.isEmpty()) {
            return null
        } else {
            ToyLog.dd("get storeUUID form Preference.")
            return uuid
        }
    }

    private fun getRandomUUID(): String {
        ToyLog.dd("create storeUUID.")
        return UUID.randomUUID().toString()
    }

    private fun save(value: String) {
        if (value.isNotEmpty()) {
            val result = setValue(value)
            ToyLog.dd("Save StoreUUID for Preference. result:$result")
        }
    }

    private fun setValue(value: String): Boolean {
        return NXPStorePreference.setUUID(value)
    }

    companion object {
        val uuid: String = NXPStoreUUID().getNexonStoreUUID().also {
            ToyLog.dd("storeUUID:$it")
        }
    }
}
