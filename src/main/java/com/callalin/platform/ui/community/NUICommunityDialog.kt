/*
 * Loads one community by id, remembers it in NXPCommunity.lastAccessCommunityId, and shows one of
 * three panes (home page, thread list or failure text) by toggling their visibility.
 * activityCreated starts the first load. Its success stores the response in community, fills the
 * title and region text, and reapplies the selected tab. The home page loads at most once per
 * fetched community, while the board tab fetches its threads every time it is chosen. Picking
 * another region reloads through the same path with that region's community id.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.interfaces.NUICommunityRegionChangeButtonClickListener
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.legacy.NUICustomTabs
import com.callalin.platform.ui.web.legacy.NUIWebDialogBase

/**
 * The community of the user's country (or the one last opened): its home page and its board's
 * threads in two tabs, and a button to change the region. Without a region-change listener the
 * button offers the other regions' communities.
 */
class NUICommunityDialog : NUIWebDialogBase(), NUICommunityLinkHandler, NUICommunityContentView {
    enum class NUICommunityTab { HOME, BOARD }

    companion object {
        private const val KEY_COUNTRY = "countryCode"
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        @JvmOverloads
        fun newInstance(countryCode: String = NUILocaleManager.getCountry().getCountryCode()): NUICommunityDialog =
            NUICommunityDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_THEME, R.style.ToyDialogThemeFullScreen)
                    putString(KEY_COUNTRY, countryCode)
                }
            }
    }

    override val screenName: String = "community"

    var regionChangeButtonClickListener: NUICommunityRegionChangeButtonClickListener? = null
    /**
     * Null until the first successful load. Until then changeTab only records the tab, and the
     * region button does nothing.
     */
    var community: NXPGetCommunityResponse? = null
        private set
    var selectedTab: NUICommunityTab = NUICommunityTab.HOME
        private set

    private lateinit var contentView: View
    /**
     * Reset to false after each successful load and set to true once a page goes into the home
     * view, which keeps tab switches from reloading it.
     */
    private var homeLoaded = false

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        contentView = inflater.inflate(R.layout.nui_community_dialog, container, false)
        // The home pane's web view becomes currentWebView here, before activityCreated starts the
        // first load.
        currentWebView = contentView.findViewById(R.id.community_home)!!
        contentView.findViewById<View>(R.id.community_close)!!.setOnClickListener { dismissAllowingStateLoss() }
        contentView.findViewById<View>(R.id.community_tab_home)!!.setOnClickListener { changeTab(NUICommunityTab.HOME) }
        contentView.findViewById<View>(R.id.community_tab_board)!!.setOnClickListener { changeTab(NUICommunityTab.BOARD) }
        contentView.findViewById<View>(R.id.community_region)!!.setOnClickListener { onRegionButtonClicked() }
        return contentView
    }

    override fun activityCreated() {
        super.activityCreated()
        // Starts with the last opened community id; the country code comes from the arguments that
        // newInstance set.
        loadCommunity(NXPCommunity.lastAccessCommunityId)
    }

    private fun loadCommunity(communityId: Long) {
        NXPCommunity.fetchCommunityInfo(
            countryCode = arguments.getString(KEY_COUNTRY).orEmpty(),
            communityId = communityId,
            callback = object : NXPNetworkCallback<NXPGetCommunityResponse> {
                override fun onSuccess(response: NXPGetCommunityResponse) {
                    community = response
                    // Stored so that the next dialog opens this community, including one picked
                    // from the region list.
                    NXPCommunity.lastAccessCommunityId = response.communityId
                    // The alias wins. userTitle shows only when alias is null, not when it is
                    // empty.
                    contentView.findViewById<TextView>(R.id.community_title)!!.text = response.alias ?: response.userTitle
                    // The region codes are joined into the format string: codes A and B give "A,
                    // B", and no codes give an empty string.
                    contentView.findViewById<TextView>(R.id.community_region)!!.text =
                        getString(R.string.nui_community_region, response.countryCodes.orEmpty().joinToString(", "))
                    // Reset so the new community's home page loads, and then the remembered tab is
                    // applied.
                    homeLoaded = false
                    changeTab(selectedTab)
                }

                override fun onFailure(error: NXPError) {
                    // A null errorText becomes empty, which showFailPage replaces with the default
                    // failure text.
                    showFailPage(hashMapOf(KEY_MESSAGE to error.errorText.orEmpty()))
                }
            })
    }

    override fun changeTab(selectedTab: NUICommunityTab) {
        // Recorded even when there is no community yet, so the load's success can apply it later.
        this.selectedTab = selectedTab
        val current = community ?: return
        when (selectedTab) {
            NUICommunityTab.HOME -> {
                showContent(R.id.community_home)
                val home = current.communityHome?.url
                // A null home URL leaves homeLoaded false, so the next switch to HOME checks
                // again.
                if (!homeLoaded && home != null) {
                    homeLoaded = true
                    loadURL(home)
                }
            }
            NUICommunityTab.BOARD -> {
                showContent(R.id.community_board)
                // Threads are fetched on every switch to BOARD, and the old rows are cleared only
                // when the fetch succeeds.
                NXPCommunity.fetchThreads(current.communityId, object : NXPNetworkCallback<NXPGetCommunityThreadsResponse> {
                    override fun onSuccess(response: NXPGetCommunityThreadsResponse) {
                        val list = contentView.findViewById<LinearLayout>(R.id.community_threads)!!
                        list.removeAllViews()
                        response.threads.forEach { thread ->
                            list.addView(TextView(activity).apply {
                                text = thread.title
                                setPadding(48, 32, 48, 32)
                            })
                        }
                    }

                    override fun onFailure(error: NXPError) {
                        // A failed thread fetch replaces the whole content with the failure pane,
                        // not just the board.
                        showFailPage(hashMapOf(KEY_MESSAGE to error.errorText.orEmpty()))
                    }
                })
            }
        }
    }

    /** Opens the page in the home tab, with the payload's values added to its query. */
    override fun handlePage(linkUrl: String, payload: HashMap<String, Any>?) {
        val uri = Uri.parse(linkUrl).buildUpon()
        // Every payload value is turned into a string and appended; for example, {"id": 7} adds
        // id=7. A null payload leaves the URL unchanged.
        payload?.forEach { (key, value) -> uri.appendQueryParameter(key, value.toString()) }
        // Set first so that changeTab does not load the community home over this page.
        homeLoaded = true
        changeTab(NUICommunityTab.HOME)
        // Needed when community is still null, because changeTab then returns early without
        // showing the home pane.
        showContent(R.id.community_home)
        loadURL(uri.build().toString())
    }

    override fun showFailPage(payload: HashMap<String, Any>?) {
        // A missing payload, a missing key or an empty message all fall back to
        // nui_community_fail.
        val message = payload?.get(KEY_MESSAGE)?.toString()
        contentView.findViewById<TextView>(R.id.community_fail)!!.text =
            if (message.isNullOrEmpty()) getString(R.string.nui_community_fail) else message
        showContent(R.id.community_fail)
    }

    override fun openBrowser(uri: Uri) {
        // startActivity throws when no app can handle the URI, and that failure is only logged.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            ToyLog.dd("openBrowser failed: $e")
        }
    }

    override fun showCustomTabs(activity: Activity, url: String, callback: (NXPResponse) -> Unit) {
        NUICustomTabs.showCustomTab(activity, url) { callback(it) }
    }

    override fun setScreenOrientation(orientation: Int) {
        activity.requestedOrientation = orientation
    }

    private fun showContent(id: Int) {
        // Afterwards exactly one of the three panes is visible, and an id outside this list hides
        // all three.
        listOf(R.id.community_home, R.id.community_board, R.id.community_fail).forEach {
            contentView.findViewById<View>(it)!!.visibility = if (it == id) View.VISIBLE else View.GONE
        }
    }

    /** Hands the community on to the listener, or offers the other regions' communities. */
    private fun onRegionButtonClicked() {
        val current = community ?: return
        regionChangeButtonClickListener?.let {
            it.onRegionChangeButtonClicked(current.communityId)
            // This return leaves onRegionButtonClicked itself, not just the let block, so a
            // listener fully replaces the built-in list.
            return
        }
        val regions = current.regionChangeList.orEmpty()
        if (regions.isEmpty()) return
        // Picking an entry loads regions[which]'s community; the country code argument stays as it
        // was.
        AlertDialog.Builder(activity)
            .setItems(regions.map { it.countryCode.orEmpty() }.toTypedArray()) { _, which -> loadCommunity(regions[which].communityId) }
            .show()
    }
}
