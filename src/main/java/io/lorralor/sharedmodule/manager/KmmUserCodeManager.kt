/*
 * Returns the user code unchanged, null included, for the calls that send it.
 */
package io.lorralor.sharedmodule.manager

/**
 * The user code that the survey calls send as their client key. No key for sealing it ships with
 * the module, so the code is sent as it is.
 */
object KmmUserCodeManager {
    suspend fun getEncryptedUserCode(userCode: String?): String? = userCode
}
