/*
 * Builds the account-menu page that shows the current session's login type and lets the user
 * switch accounts or link a Beanfun account. createView registers one observer on the dialog
 * model's loading flag and login result, takes the dialog's login delegate and result listener,
 * then inflates the view and fills it from the session. A sign-in started from the link button
 * reports back through that observer, which toggles the dialog's progress indicator and, when a
 * result arrives, passes it to the listener and closes the dialog. createView must run before the
 * other methods, since they use the lateinit view and dialog.
 */
package com.callalin.platform.ui.auth.accountmenu.implement

import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core_ktx.auth.NXPLoginType as NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.accountmenu.util.NUIAccountMenuDialogModel
import com.callalin.platform.ui.auth.accountmenu.view.NUIAccountMenuGamaniaView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

internal class NUIAccountMenuGamaniaState: NUIAccountMenuState {
    private lateinit var gamaniaView: NUIAccountMenuGamaniaView
    private lateinit var accountMenuDialog: NUIAccountMenuDialog
    private val dialogModel = NUIAccountMenuDialogModel()
    /**
     * Copied from the dialog in createView; while it is null, dispatchResult drops results without
     * notice.
     */
    private var listener: NUILegacyListener? = null

    override fun createView(dialog: NUIAccountMenuDialog): View {
        accountMenuDialog = dialog

        dialogModel.isLoading.addOnPropertyChangedCallback(propertyChangeObserver)
        dialogModel.loginResult.addOnPropertyChangedCallback(propertyChangeObserver)
        dialogModel.loginViewDelegate = accountMenuDialog.loginViewDelegate
        listener = accountMenuDialog.toyResultListener

        gamaniaView = dialog.supportLayoutInflater.inflate(R.layout.nui_account_menu_gamania, null) as NUIAccountMenuGamaniaView
        gamaniaView.setOnClickListener {
            // Chooses by the clicked view's id; any id other than the two buttons does nothing.
            when(it.id) {
                R.id.account_menu_change_account_btn -> {
                    accountMenuDialog.changeState(NUIAccountMenuChangeState())
                }
                R.id.account_menu_link_beanfun_account_btn -> {
                    // Progress and the outcome of this request arrive later through
                    // propertyChangeObserver, not here.
                    dialogModel.requestSignIn(accountMenuDialog.activity, NXToyLoginType.LoginTypeBeanfun)
                }
            }
        }

        val session = NXToySessionManager.getInstance().session
        val loginType = session.type
        val isBindBeanfunAccount = session.isBindBeanfun
        // A guest account bound to Beanfun is shown as a Beanfun login
        val showType = when {
            NXToyLoginType.LoginTypeGuest.value == loginType && isBindBeanfunAccount -> NXToyLoginType.LoginTypeBeanfun.value
            NXToyLoginType.LoginTypeGuest.value == loginType && !isBindBeanfunAccount -> NXToyLoginType.LoginTypeGuest.value
            else -> loginType
        }
        gamaniaView.setLoginType(showType)
        gamaniaView.setIsBindBeanfunAccount(session.isBindBeanfun)
        return gamaniaView
    }

    override fun setCloseButtonClickListener(listener: View.OnClickListener) {
        gamaniaView.setCloseButtonClickListener(listener)
    }

    override fun onBackPressed(dialog: NUIAccountMenuDialog) {
        dialog.dismissDialog()
    }

    fun dispatchResult(result: NXToyResult) {
        listener?.onResult(result)
        // Runs even when no listener is set, so every dispatched result closes the menu.
        accountMenuDialog.dismiss()
    }

    fun onDestroyView() {
        // Removes the same observer instance added in createView, so model changes after teardown
        // no longer reach the dialog or view.
        dialogModel.isLoading.removeOnPropertyChangedCallback(propertyChangeObserver)
        dialogModel.loginResult.removeOnPropertyChangedCallback(propertyChangeObserver)
        gamaniaView.onDestroyView()
    }

    private val propertyChangeObserver = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            dialogModel.run {
                when(sender) {
                    isLoading -> {
                        if((sender as ObservableBoolean).get()) {
                            accountMenuDialog.showProgress()
                        } else {
                            accountMenuDialog.hideProgress()
                        }
                    }

                    loginResult -> {
                        with(sender as ObservableField<ToyLoginResult?>) {
                            get()?.let { dispatchResult(it) }
                        }
                    }
                }
            }
        }
    }
}
