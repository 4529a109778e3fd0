/*
 * Checks the account models: the interface style's integer codes in both directions and its
 * conversion to and from the platform style type, and the printed form of the in-app account info.
 */
package kr.co.callalin.npaccount

import com.callalin.platform.ui.util.NUIUserInterfaceStyle
import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo
import kr.co.callalin.npaccount.util.NPUserInterfaceStyle
import org.junit.Assert.assertEquals
import org.junit.Test

class NPAccountModelsTest {

    @Test
    fun userInterfaceStyleConvertsByItsFixedCodes() {
        assertEquals(listOf(0, 1, 2), NPUserInterfaceStyle.values().map { it.toInt() })
        // The codes are 0, 1 and 2, so 7 matches none of them and valueOf falls back to LIGHT.
        assertEquals(listOf(NPUserInterfaceStyle.SYSTEM, NPUserInterfaceStyle.DARK, NPUserInterfaceStyle.LIGHT),
            listOf(0, 2, 7).map { NPUserInterfaceStyle.valueOf(it) })
        assertEquals(NUIUserInterfaceStyle.DARK, NPUserInterfaceStyle.DARK.toNUIUserInterfaceStyle())
        assertEquals(NPUserInterfaceStyle.SYSTEM, NPUserInterfaceStyle.valueOf(NUIUserInterfaceStyle.SYSTEM))
    }

    @Test
    fun inAppAccountInfoPrintsItsSixFields() {
        // toString prints all six constructor values with their field names, in constructor order,
        // with the email not masked.
        val info = NPInAppAccountInfo("1001", "token-1", "ace@kart.example", "a**@kart.example", 103, "g-55")
        assertEquals("NPInAppAccountInfo(guid=1001, npToken=token-1, email=ace@kart.example, maskedEmail=a**@kart.example, " +
            "loginType=103, platformUserID=g-55)", info.toString())
    }
}
