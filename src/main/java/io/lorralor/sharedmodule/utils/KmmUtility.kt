/*
 * Passes the module's log lines unchanged to KmmIdentityManager's debug-message output.
 */
package io.lorralor.sharedmodule.utils

import io.lorralor.sharedmodule.manager.KmmIdentityManager

object KmmUtility {
    /** The module's log goes to the host's debug-message block. */
    fun printLog(message: String) {
        KmmIdentityManager.printToyDebugMessage(message)
    }
}
