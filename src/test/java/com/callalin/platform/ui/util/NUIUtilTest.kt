/*
 * Checks SDK utilities on a game activity bound to a fresh GameServer in each test: the toast
 * queue, NUILocaleManager's stored locale and country and its localized strings, the light or dark
 * interface style, and the theme parameter added to colour-system URLs. The toast test advances
 * the main looper's clock to walk the queue, and it leaves the queue empty at the end because the
 * queue is shared. The style test reads the UiModeManager shadow to see which night mode each
 * style applies.
 */
package com.callalin.platform.ui.util

import android.app.UiModeManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.ContextThemeWrapper
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.example.EngineHostExample
import com.callalin.platform.ui.R
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NUIUtilTest {
    private val server = GameServer.start()
    private val activity = EngineHostExample.startGame().get().also { EngineHostExample.startSdk(it, server) }

    @After
    fun stop() = server.close()

    @Test
    fun toastsAreShownOneAfterAnother() {
        NUIToastUtil.show(activity, "Saved")
        NUIToastUtil.show(activity, "Synced")
        shadowOf(Looper.getMainLooper()).idle()
        // Two show calls in a row put only the first toast on screen, and the second waits behind
        // it.
        assertEquals(1, ShadowToast.shownToastCount())
        // Moving the clock by 2600 ms is enough for the first toast's hold to end and the second
        // toast to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Synced", ShadowToast.getTextOfLatestToast())
        // The last toast's hold runs out, so that the shared queue is free for the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
    }

    @Test
    fun localeAndCountryAreKeptAndStringsComeInTheirLocale() {
        NUILocaleManager.setLocale(NXPLocale.LOCALE.KO_KR)
        NUILocaleManager.setCountry(NXPLocale.COUNTRY.KR)
        assertEquals(NXPLocale.LOCALE.KO_KR, NUILocaleManager.getLocale())
        assertEquals(NXPLocale.COUNTRY.KR, NUILocaleManager.getCountry())
        // getString follows the stored KO_KR locale, and an explicit locale argument overrides it.
        assertEquals("확인", NUILocaleManager.getString(activity, R.string.confirm))
        assertEquals("OK", NUILocaleManager.getString(activity, R.string.confirm, "en_US"))
        assertEquals("확인", NUILocaleManager.localizedContext(activity).getString(R.string.confirm))

        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setNetworkOperator("44010")
        var located: String? = null
        // The callback's error code and country are joined into one string; with this operator
        // set, "0 JP" is expected.
        NUILocaleManager.loadLocatedCountry(activity) { error, country, _ -> located = "${error.errorCode} $country" }
        // The country arrives asynchronously, so the test waits on the main thread until located
        // is set.
        EngineHostExample.awaitMain { located != null }
        assertEquals("0 JP", located)
    }

    @Test
    fun styleComesFromTheManifestUntilTheAppSetsIt() {
        val uiMode = shadowOf(activity.getSystemService(UiModeManager::class.java))
        // Before the app sets any style, init gives SYSTEM and applies MODE_NIGHT_AUTO.
        initNUIUserInterfaceStyle(activity)
        assertEquals(NUIUserInterfaceStyle.SYSTEM, getCurrentNUIUserInterfaceStyle(activity))
        assertEquals(UiModeManager.MODE_NIGHT_AUTO, uiMode.applicationNightMode)

        // A style the app sets is kept and wins on the next init, which then applies
        // MODE_NIGHT_YES.
        setCurrentNUIUserInterfaceStyle(activity, NUIUserInterfaceStyle.DARK)
        initNUIUserInterfaceStyle(activity)
        assertEquals(NUIUserInterfaceStyle.DARK, getCurrentNUIUserInterfaceStyle(activity))
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiMode.applicationNightMode)
    }

    @Test
    fun colourSystemUrlsAskForTheDarkThemeInDarkMode() {
        val url = "https://notice.example/batch-notice?gid=kartdrift"
        // In the activity's own configuration the URL comes back unchanged.
        assertEquals(url, url.toCurrentColorSystemUrl(activity))
        // Forces night mode on a ContextThemeWrapper over the activity, so the activity's own
        // configuration is left as it is.
        val night = ContextThemeWrapper(activity, R.style.ToyTheme).apply {
            applyOverrideConfiguration(Configuration().apply { uiMode = Configuration.UI_MODE_NIGHT_YES })
        }
        assertEquals(NUIColorSystem.DARK, getCurrentColorSystem(night))
        // The URL already has a query, so the theme is appended after an ampersand.
        assertEquals("$url&theme=dark", url.toCurrentColorSystemUrl(night))
        assertEquals("$url&theme=dark", Uri.parse(url).toCurrentColorSystemUri(night).toString())
    }
}
