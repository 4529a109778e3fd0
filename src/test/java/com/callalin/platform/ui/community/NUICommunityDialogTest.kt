/*
 * Walks the community dialog through one session against the server's community and board tables.
 * It opens on the region's community and lists the board's threads, then loads a thread page on
 * the home tab. Last it changes region, first through the game's listener and then through the
 * built-in picker. Each step waits on the main thread for the load it starts before it checks the
 * WebView's last URL.
 */
package com.callalin.platform.ui.community

import android.app.AlertDialog
import android.net.Uri
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.NUICommunityDialog.NUICommunityTab
import com.callalin.platform.ui.community.interfaces.NUICommunityRegionChangeButtonClickListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NUICommunityDialogTest : SdkTestBase() {

    @Test
    fun communityShowsItsHomeAndThreadsAndChangesItsRegion() {
        // Community 7 serves KR and 9 serves JP; board 7 holds the two threads.
        server.communities[7L] = listOf("KR")
        server.communities[9L] = listOf("JP")
        server.boards[7L] = listOf("Season 3 patch", "Kart tuning tips")
        // Opened for KR, the dialog must pick community 7.
        val dialog = NUICommunityDialog.newInstance("KR")
        dialog.showDialog(game.get(), "community")
        EngineHostExample.awaitMain { dialog.community != null }
        val webView = dialog.currentWebView.webView
        assertEquals("${server.url()}/community/7", shadowOf(webView).lastLoadedUrl)
        // The community opened is remembered as the last one accessed.
        assertEquals(7L, NXPCommunity.lastAccessCommunityId)

        dialog.changeTab(NUICommunityTab.BOARD)
        val threads = dialog.dialog.findViewById<LinearLayout>(R.id.community_threads)!!
        EngineHostExample.awaitMain { threads.childCount == 2 }
        assertEquals(listOf("Season 3 patch", "Kart tuning tips"), (0..1).map { (threads.getChildAt(it) as TextView).text.toString() })

        // Handling a page with parameters switches back to the HOME tab and loads the URL with
        // threadId as a query.
        dialog.handlePage("${server.url()}/community/7", hashMapOf("threadId" to 2))
        assertEquals(NUICommunityTab.HOME, dialog.selectedTab)
        assertEquals("${server.url()}/community/7?threadId=2", shadowOf(webView).lastLoadedUrl)

        // The game's own region screen gets the community; without one the other regions are offered.
        var regionOf: Long? = null
        // While a listener is set, a region click hands it the current community id instead of
        // opening the picker.
        dialog.regionChangeButtonClickListener = NUICommunityRegionChangeButtonClickListener { regionOf = it }
        dialog.dialog.findViewById<TextView>(R.id.community_region)!!.performClick()
        assertEquals(7L, regionOf)
        dialog.regionChangeButtonClickListener = null
        dialog.dialog.findViewById<TextView>(R.id.community_region)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With no listener a picker opens; JP is the only other region, so item 0 moves to
        // community 9.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        EngineHostExample.awaitMain { dialog.community?.communityId == 9L }
        assertEquals(Uri.parse("${server.url()}/community/9"), Uri.parse(shadowOf(webView).lastLoadedUrl))
    }
}
