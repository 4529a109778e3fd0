/*
 * Dialog that shows one NUIAccountMenuState at a time inside a FrameLayout it builds in code. show
 * puts the theme and the membership list into the arguments and sets the login delegate and
 * listener before the dialog is displayed. createView picks the first state from the
 * authentication environment. After that, states swap in through changeState, which also keeps the
 * shared progress bar on top. Closing gives the listener a single user-canceled result.
 */
package com.callalin.platform.ui.auth.accountmenu

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuChangeState
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuGamaniaState
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.NXPLoginViewDelegateImpl

/**
 * The account menu: it shows one state's screen at a time (the Gamania account screen in the
 * GAMANIA environment, else the change-account screen); results of its sign-ins reach
 * toyResultListener, and closing it answers a cancel.
 */
class NUIAccountMenuDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    companion object {
        const val TAG = "NUIAccountMenuDialog"
        private const val KEY_MEMBERSHIP_INFO = "membershipInfo"

        /** Shows the account menu; membershipList is the login types the change screen offers. */
        @JvmStatic
        fun show(activity: Activity, membershipList: List<Int>, listener: NUILegacyListener?) {
            // The list is copied into an ArrayList because putIntegerArrayList accepts only that
            // type.
            NUIAccountMenuDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", getToyDefaultTheme(activity))
                    putIntegerArrayList(KEY_MEMBERSHIP_INFO, ArrayList(membershipList))
                }
                loginViewDelegate = NXPLoginViewDelegateImpl()
                toyResultListener = listener
            }.showDialog(activity, TAG)
        }
    }

    lateinit var loginViewDelegate: NUILoginViewDelegate
    var toyResultListener: NUILegacyListener? = null
    /**
     * Read from the arguments on each access; a missing list gives an empty one.
     */
    val membershipList: List<Int> get() = arguments.getIntegerArrayList(KEY_MEMBERSHIP_INFO).orEmpty()

    private lateinit var state: NUIAccountMenuState
    private lateinit var container: FrameLayout
    /**
     * Built once and reused across states; it starts hidden and fills the container.
     */
    override val progressView by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            visibility = View.GONE
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The container has to exist before changeState runs, because changeState adds views to
        // it.
        this.container = FrameLayout(activity)
        changeState(
            if (NXPService.getAuthenticationEnvironment() == NXPAuthenticationEnvironment.GAMANIA) NUIAccountMenuGamaniaState()
            else NUIAccountMenuChangeState()
        )
        return this.container
    }

    /** Shows the state's screen in place of the current one. */
    fun changeState(newState: NUIAccountMenuState) {
        // The old state gets onDestroyView only if it is the state type cast here; the
        // isInitialized check skips this step on the first call from createView.
        if (::state.isInitialized) (state as? NUIAccountMenuGamaniaState)?.onDestroyView()
        state = newState
        container.removeAllViews()
        container.addView(newState.createView(this))
        // Every state's close button goes through dismissDialog, so the listener hears a cancel.
        newState.setCloseButtonClickListener { dismissDialog() }
        (progressView.parent as? ViewGroup)?.removeView(progressView)
        // The progress bar is detached from any earlier parent first, since a view can have only
        // one, and it is added last so it draws over the state's screen.
        container.addView(progressView)
    }

    override fun onBackPressed() {
        // Back is ignored while the progress bar is showing; otherwise the current state handles
        // it.
        if (isShowingProgress()) return
        state.onBackPressed(this)
    }

    /** Closes the menu with a cancel for the listener. */
    fun dismissDialog() {
        val text = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_logincancel)
        // The listener is cleared after its one answer, so a second dismissDialog sends nothing.
        toyResultListener?.onResult(NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.code, text, text))
        toyResultListener = null
        dismiss()
    }

    /**
     * Lets the current state release its views before the dialog's own teardown.
     */
    override fun onDestroyView() {
        (state as? NUIAccountMenuGamaniaState)?.onDestroyView()
        super.onDestroyView()
    }
}
