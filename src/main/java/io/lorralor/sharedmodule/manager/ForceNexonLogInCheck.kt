/*
 * Reports whether the platform is NEXON, requesting the Kmm config first when it is.
 */
package io.lorralor.sharedmodule.manager

object ForceNexonLogInCheck {

    operator fun invoke(): Boolean {
        if (KmmIdentityManager.isNexon) {
            KmmThinkerDataManager.getKmmConfig()
            return true
        }

        return false
    }
}
