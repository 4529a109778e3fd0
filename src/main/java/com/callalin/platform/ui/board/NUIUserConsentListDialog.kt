/*
 * Builds a full-screen list from a JSON string in its arguments and hands the adapter the shared
 * item list plus two callbacks. createView reads the arguments, so the dialog must come from
 * newInstance. A switch change reaches setDataConsentState, which sends the request on the main
 * dispatcher, writes the reply's state into items and redraws that one row.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.board.adapter.NUIUserConsentListAdapter
import com.callalin.platform.ui.util.NUIToastUtil
import com.callalin.platform.ui.web.legacy.NUIWebInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The user's consents, listed from the meta JSON (an array of UserConsentInfo): a switch sends the
 * consent's new state, a link opens its page in the web dialog.
 */
class NUIUserConsentListDialog : NUIDialogBase() {
    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_META = "meta"

        fun newInstance(activity: Activity, title: String, meta: String): NUIUserConsentListDialog =
            NUIUserConsentListDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_THEME, R.style.ToyDialogThemeFullScreen)
                    putString(KEY_TITLE, title)
                    putString(KEY_META, meta)
                }
            }
    }

    /**
     * agreement starts as Unknown's value, and setDataConsentState later swaps in Agree's or
     * Disagree's value.
     */
    data class UserConsentInfo(
        val externalLink: String = "",
        val placementCode: String = "",
        val description: String = "",
        val buttonType: Int = 0,
        val agreement: Int = NXPUserConsentAgreementStatus.Unknown.value,
        val buttonName: String = ""
    )

    /**
     * This is the same list the adapter reads, so changing an entry here and then notifying the
     * adapter is how a row gets redrawn.
     */
    private val items = mutableListOf<UserConsentInfo>()
    private lateinit var adapter: NUIUserConsentListAdapter

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_user_consent_list, container, false)
        // A missing meta argument falls back to an empty JSON array, and a null parse result falls
        // back to an empty list, so the dialog opens empty instead of failing.
        items.addAll(NXPJsonUtil.fromObject<List<UserConsentInfo>>(arguments.getString(KEY_META, "[]")).orEmpty())
        adapter = NUIUserConsentListAdapter(items, ::openExternalLink, ::setDataConsentState)
        // A missing title gives null, which the TextView shows as empty.
        view.findViewById<TextView>(R.id.consent_list_title)!!.text = arguments.getString(KEY_TITLE)
        // Closing allows state loss, so it still works after the activity has saved its state.
        view.findViewById<View>(R.id.consent_list_close)!!.setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<RecyclerView>(R.id.consent_list)!!.also {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
        return view
    }

    private fun openExternalLink(url: String) {
        NUIWeb.showWeb(activity, NUIWebInfo(url, false), true)
    }

    /** Sends the new state; the item keeps it on success and shows its old one again on failure. */
    private fun setDataConsentState(placementCode: String, isChecked: Boolean, index: Int) {
        // Runs on the main dispatcher, so the list and the adapter are only touched on the UI
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            NUIOperate.setUserConsentState(placementCode, isChecked).onSuccess {
                // A null isConsent counts as Disagree; only true gives Agree.
                val agreement = if (it.isConsent == true) NXPUserConsentAgreementStatus.Agree else NXPUserConsentAgreementStatus.Disagree
                items[index] = items[index].copy(agreement = agreement.value)
            }.onFailure {
                NUIToastUtil.show(activity, NUIOperate.getUserConsentStateErrorResult(activity, it as NXPError).message)
            }
            // Called for success and failure alike, because the switch has already moved.
            // Redrawing the row from items is what settles it.
            adapter.notifyItemChanged(index)
        }
    }
}
