/*
 * Pins small rules of the core helpers: how a session's userId is chosen while deserializing, how
 * a JSON null is read, what log masking hides, how strings are joined and checked as numbers, and
 * how dates are parsed, reformatted and shifted. Each test calls a helper directly, with no server
 * or activity.
 */
package com.callalin.core_ktx.core.utils

import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.logger.maskPersonalDataInObject
import com.callalin.core_ktx.core.networking.NXPNetworkManagerDeserializeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CoreHelpersTest {

    data class Login(val email: String, val password: String, val attempts: Int)

    /**
     * Uses the network manager's own deserialize rule, so the session takes the same path as a
     * server response; !! fails the test if the rule yields null.
     */
    private fun session(json: String) = NXPNetworkManagerDeserializeRule().deserialize(json, NXToySession::class.java)!!

    @Test
    fun sessionDeserializerTakesTheUserIdThenTheNpsn() {
        // A present, non-empty userId wins. A missing or empty userId falls back to the npsn as
        // text, and with neither of them userId stays null.
        assertEquals("user-1", session("""{"userId":"user-1","npsn":5}""").userId)
        assertEquals("5", session("""{"npsn":5}""").userId)
        assertEquals("6", session("""{"userId":"","npsn":6}""").userId)
        assertEquals(null, session("""{"npToken":"t"}""").userId)
    }

    @Test
    fun jsonNullReadsAsAMissingKey() {
        val json = NXPJsonUtil.fromJsonString("""{"title":null,"action":null}""")!!

        // A null value reads like an absent key: the string getter gives an empty string and the
        // int getter gives -1.
        assertEquals("", NXPJsonUtil.getStringFromJsonObject(json, "title"))
        assertEquals(-1, NXPJsonUtil.getIntFromJsonObject(json, "action"))
    }

    @Test
    fun logMaskingHidesSecretsAndEmails() {
        // A data class comes back as a map of its properties, so each one can be checked. The
        // password is replaced, the Int attempts keeps its type and value, and the email no longer
        // contains the part before @.
        val masked = Login("john.doe@mail.com", "secret", 3).maskPersonalDataInObject() as Map<*, *>

        assertEquals("hidden", masked["password"])
        assertEquals(3, masked["attempts"])
        assertFalse((masked["email"] as String).contains("john.doe"))
        // Emails are masked inside free text too, not only in named fields.
        val text = "reach me at jane.roe@mail.com".maskPersonalDataInObject() as String
        assertFalse(text.contains("jane.roe"))
        // The key Token is hidden as well, and a null value becomes the text null instead of
        // staying null.
        assertEquals(mapOf("Token" to "hidden", "n" to "null"), mapOf("Token" to "t", "n" to null).maskPersonalDataInObject())
    }

    @Test
    fun stringRules() {
        assertEquals("a, b, c", NXPStringUtil.convertStringArrayToString(arrayOf("a", "b", "c"), ", "))
        // A null separator joins the items with nothing between them, and an empty array gives an
        // empty string.
        assertEquals("ab", NXPStringUtil.convertStringArrayToString(arrayOf("a", "b"), null))
        assertEquals("", NXPStringUtil.convertStringArrayToString(arrayOf(), ","))
        // isDecimal accepts a sign and a fraction but rejects the empty string and trailing
        // letters.
        assertTrue(NXPStringUtil.isDecimal("1.5"))
        assertTrue(NXPStringUtil.isDecimal("-1"))
        assertFalse(NXPStringUtil.isDecimal(""))
        assertFalse(NXPStringUtil.isDecimal("1.5a"))
    }

    @Test
    fun datesAreFormattedAndShifted() {
        // Setting the default zone to UTC makes the offset check below give 0 whatever zone the
        // machine uses.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        assertEquals("15/12/2026", NXPDateUtil.formattedDate("2026-12-15", "yyyy-MM-dd", "dd/MM/yyyy", Locale.US))
        // 3,600,000 ms is one hour after the epoch, and Asia/Seoul is nine hours ahead of UTC, so
        // this prints 10:00. A time of 0 gives an empty string instead of the epoch.
        assertEquals("1970-01-01 10:00", NXPDateUtil.formattedMillisTime(3_600_000, "yyyy-MM-dd HH:mm", "Asia/Seoul"))
        assertEquals("", NXPDateUtil.formattedMillisTime(0, "yyyy-MM-dd HH:mm", "Asia/Seoul"))
        // changeHour parses with the pattern, adds 3 hours and formats the result back, so 10:00
        // becomes 13:00.
        assertEquals("2026-12-15 13:00", NXPDateUtil.changeHour("2026-12-15 10:00", "yyyy-MM-dd HH:mm", 3))
        assertEquals("0", NXPDateUtil.getCurrentTimeZoneOffset())
    }
}
