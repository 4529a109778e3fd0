/*
 * Builds the change-account screen of the account menu dialog and routes its clicks: a tagged
 * login button goes to changeAccount on the dialog's loginViewDelegate, and the back button or an
 * untagged view goes to onBackPressed. createView must run before setCloseButtonClickListener,
 * because both use the lateinit changeView and only createView sets it. The environment is read
 * once, when the state is built, and decides what shows: ARENA adds the terms links, and GAMANIA
 * hides the title image and the login history button.
 */
package com.callalin.platform.ui.auth.accountmenu.implement

import android.view.View
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.accountmenu.view.NUIAccountMenuChangeView
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The change-account screen: a tap on a login type signs in with another account of it, in place
 * of the signed-in one, and the menu closes with its result; back returns to the Gamania screen there, else closes the menu.
 */
internal class NUIAccountMenuChangeState : NUIAccountMenuState {
    private lateinit var changeView: NUIAccountMenuChangeView
    /**
     * Read once per state object, so an environment change after this screen opens is only seen by
     * a newly built state.
     */
    private val environment = NXPService.getAuthenticationEnvironment()

    override fun createView(dialog: NUIAccountMenuDialog): View {
        val activity = dialog.activity
        // Inflated with no parent, so the layout's root must be an NUIAccountMenuChangeView or the
        // cast throws.
        changeView = dialog.supportLayoutInflater.inflate(R.layout.nui_account_menu_change, null) as NUIAccountMenuChangeView
        changeView.apply {
            setAccountDescription(NXToySessionManager.getInstance().session.type)
            setTitleImageVisibility(if (environment == NXPAuthenticationEnvironment.GAMANIA) View.GONE else View.VISIBLE)
            setMembershipList(dialog.membershipList)
            updateMembershipUI(activity)
            if (environment == NXPAuthenticationEnvironment.ARENA) {
                setTermsAndPrivacyPolicy { link ->
                    val title = NUILocaleManager.localizedContext(activity).getString(R.string.npres_auth_arena_terms_of_use_link)
                    (link.tag as? String)?.let { dialog.loginViewDelegate.showTermsAndPrivacyPolicyWeb(activity, it, title) }
                }
            }
            if (environment == NXPAuthenticationEnvironment.GAMANIA) {
                setLoginHistoryButtonVisibility(View.GONE)
            } else {
                setLoginHistoryButtonVisibility(View.VISIBLE)
                // Right alignment is a config switch that applies only when the login history
                // button is shown.
                if (NXPApplicationConfigManager.getInstance().loginHistoryButtonRightAlignEnabled) setLoginHistoryButtonToRight()
                setLoginHistoryClickListener { dialog.loginViewDelegate.showLoginHistoryDialog(activity) }
            }
            setOnClickListener { button ->
                val type = button.tag as? Int
                // Login buttons carry their login type as an Int tag; a view with no Int tag, like
                // the back button, takes the back path.
                if (button.id == R.id.backBtn || type == null) onBackPressed(dialog) else changeAccount(dialog, type)
            }
        }
        return changeView
    }

    private fun changeAccount(dialog: NUIAccountMenuDialog, type: Int) {
        // Progress stays up until the delegate calls back; the callback then hides it, passes the
        // result to the listener if one is set, and dismisses the dialog, whether the change
        // succeeded or not.
        dialog.showProgress()
        dialog.loginViewDelegate.changeAccount(dialog.activity, type) { result ->
            dialog.hideProgress()
            dialog.toyResultListener?.onResult(result)
            dialog.dismiss()
        }
    }

    override fun setCloseButtonClickListener(listener: View.OnClickListener) {
        changeView.setCloseButtonClickListener(listener)
    }

    override fun onBackPressed(dialog: NUIAccountMenuDialog) {
        if (environment == NXPAuthenticationEnvironment.GAMANIA) dialog.changeState(NUIAccountMenuGamaniaState())
        else dialog.dismissDialog()
    }
}
