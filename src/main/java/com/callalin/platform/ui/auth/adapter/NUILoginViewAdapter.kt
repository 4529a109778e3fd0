/*
 * Two RecyclerView adapters share one holder class and one binding function, so every login button
 * in either list is inflated from nui_login_button_item and set up by bindLoginButton.
 * NUILoginViewAdapter keeps the order of the membership list. The NexonPlay adapter always shows
 * exactly one button. The same click listener goes onto every button, and the listener tells login
 * types apart by the Int tag.
 */
package com.callalin.platform.ui.auth.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The login buttons of the selector's grid, one per login type of the membership list. Each
 * button has the id login_button and its login type as its tag, which the click listener reads.
 * NexonPlay has a row of its own, so it is left out here. The environment is the one the
 * selector runs in.
 */
class NUILoginViewAdapter(
    membershipList: MutableList<Int>,
    private val clickListener: NUIClickListener,
    private val environment: NXPAuthenticationEnvironment?
) : RecyclerView.Adapter<NUILoginViewAdapter.ButtonHolder>() {
    /**
     * Filtered once, into a new list, when the adapter is built, so later changes to
     * membershipList never reach it; for example, Google, NexonPlay and Email become Google and
     * Email, and getItemCount gives 2. Duplicates are kept.
     */
    private val loginTypes = membershipList.filter { it != NXPLoginType.LoginTypeNexonPlay.value }

    class ButtonHolder(val button: TextView) : RecyclerView.ViewHolder(button)

    /**
     * The item layout's root must be a TextView, since the holder casts it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonHolder =
        ButtonHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.nui_login_button_item, parent, false) as TextView
        )

    override fun getItemCount(): Int = loginTypes.size

    override fun onBindViewHolder(holder: ButtonHolder, position: Int) {
        bindLoginButton(holder.button, loginTypes[position], clickListener)
    }
}

/** The NexonPlay login row of the selector: one button of the NexonPlay login type. */
class NUILoginWithNexonPlayViewAdapter(
    private val clickListener: NUIClickListener
) : RecyclerView.Adapter<NUILoginViewAdapter.ButtonHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NUILoginViewAdapter.ButtonHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.nui_login_button_item, parent, false) as TextView
        )

    /**
     * Always one row, whether or not NexonPlay is in the membership list.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: NUILoginViewAdapter.ButtonHolder, position: Int) {
        bindLoginButton(holder.button, NXPLoginType.LoginTypeNexonPlay.value, clickListener)
    }
}

private fun bindLoginButton(
    button: TextView,
    loginType: Int,
    clickListener: NUIClickListener
) {
    // Codes that valueOrNullOf does not map, and types with no branch here, fall to the guest icon
    // and label. Several types share a pair, such as both Naver types, and LoginTypeNexonPlay
    // shares its icon with the NX types but has its own label.
    val (icon, text) = when (NXPLoginType.valueOrNullOf(loginType)) {
        NXPLoginType.LoginTypeFaceBook -> R.drawable.ic_account_facebook to R.string.nplogin_login_text_msg_facebook
        NXPLoginType.LoginTypeGoogle -> R.drawable.ic_account_google to R.string.nplogin_login_text_msg_google
        NXPLoginType.LoginTypeTwitter -> R.drawable.ic_account_x to R.string.nplogin_login_text_msg_twitter
        NXPLoginType.LoginTypeNaver, NXPLoginType.LoginTypeNaverChannel ->
            R.drawable.ic_account_naver to R.string.nplogin_login_text_msg_naver
        NXPLoginType.LoginTypeEmail -> R.drawable.ic_account_email to R.string.nplogin_login_text_msg_email
        NXPLoginType.LoginTypeGameCenter -> R.drawable.ic_account_playgame to R.string.nplogin_login_text_msg_gamecenter
        NXPLoginType.LoginTypeApple -> R.drawable.ic_account_apple to R.string.nplogin_login_text_msg_apple
        NXPLoginType.LoginTypeLine -> R.drawable.ic_account_line to R.string.nplogin_login_text_msg_line
        NXPLoginType.LoginTypeNexonPlay -> R.drawable.ic_account_nexon to R.string.nplogin_login_text_msg_nexonplay
        NXPLoginType.LoginTypeNXArena, NXPLoginType.LoginTypeNXJapan ->
            R.drawable.ic_account_nexon to R.string.nplogin_login_text_msg_arena
        NXPLoginType.LoginTypeNXCom, NXPLoginType.LoginTypeNXNet ->
            R.drawable.ic_account_nexon to R.string.nplogin_login_text_msg_nxcom
        else -> R.drawable.ic_account_guest to R.string.nplogin_login_text_msg_guest
    }
    // The tag keeps the raw code, not the mapped type, so the click handler gets back exactly the
    // Int from the list.
    button.tag = loginType
    // The label is read through NUILocaleManager's localized context, so it follows that manager's
    // locale and not the button's own.
    button.text = NUILocaleManager.localizedContext(button.context).getString(text)
    // The icon sits at the start edge, so it flips in right-to-left layouts; 0 leaves the other
    // three sides empty.
    button.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    // Rebinding a recycled holder replaces its previous listener and tag.
    button.setOnClickListener(clickListener)
}
