/*
 * Both pages are the Bolt server URL, then "/auth", then the page path; a base B gives
 * B/auth/arena/terms. @JvmStatic lets Java call them without INSTANCE.
 */
package kr.co.callalin.android.sns.nxarena.util

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager

/** The Arena membership's pages, which the sign-in service serves. */
object NXPArenaUtil {
    @JvmStatic
    fun getTermURL(): String = authURL() + "/arena/terms"

    @JvmStatic
    fun getPolicyURL(): String = authURL() + "/arena/policy"

    private fun authURL() =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt) + "/auth"
}
