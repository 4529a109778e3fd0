/*
 * Shows a dialog that lists the terms needing the user's consent and reports the outcome to a
 * caller through `Callback`. `newInstance` puts the theme and the cancel-alert flag into the
 * arguments and sets the terms list directly on the field. `onViewCreated` attaches one shared
 * observer to the view model's observable fields, initializes the view model with that list, and
 * wires up the list and the two buttons. Button clicks call `agree()` on the view model. The
 * observer turns progress, error, result and link changes into UI actions. Each result goes
 * through a dispatch method that notifies the callback once, clears it and dismisses; observers
 * are removed in `onDestroyView` and the view model is cleared in `onDestroy`.
 */
package com.callalin.platform.ui.auth.terms.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.util.NUIToastUtil
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.view.adapter.NUISimpleListHeaderAdapter
import com.callalin.platform.ui.auth.terms.view.adapter.NUITermsAdapter
import com.callalin.platform.ui.auth.terms.viewmodel.NUIObservableTermsItem
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiRichContentTermsAgreementViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.legacy.NUIWebInfo

internal class NUIRichContentTermsAgreementDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    companion object {
        const val TAG = "NUIRichContentTermsAgreementDialog"
        private const val KEY_TICKET = "nxpTicketKey"
        private const val KEY_ALERT_WHEN_CANCEL = "nxpAlertWhenCancel"

        @JvmStatic
        fun newInstance(
            activity: Activity,
            termsList: List<NXToyTerm>,
            alertWhenCancel: Boolean,
            ticket: String?
        ): NUIRichContentTermsAgreementDialog {
            // `termsList` is assigned to the field rather than put in the `Bundle`, so only the
            // theme, the cancel flag and the ticket are held in `arguments`.
            return NUIRichContentTermsAgreementDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    putBoolean(KEY_ALERT_WHEN_CANCEL, alertWhenCancel)
                    putString(KEY_TICKET, ticket.orEmpty())
                }
                this.termsList = termsList
            }
        }
    }

    /**
     * Context used for every user-visible string in this dialog. The view model gets its own
     * context in `onViewCreated`.
     */
    private val localizedContext by lazy {
        NUILocaleManager.localizedContext(applicationContext)
    }

    /**
     * Set in `createView` and cleared in `onDestroyView`. Every use goes through `?.`, so observer
     * events that arrive after the view is gone do nothing.
     */
    private var binding: NuiRichContentTermsAgreementViewBinding? = null
    /**
     * Full-size overlay that starts as `GONE`. `createView` adds it to the root only when the root
     * is a `ViewGroup`.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    /**
     * The same localized cancel string fills both message arguments, paired with the user-canceled
     * login code. It is reused by the back-press path and the cancel-alert path.
     */
    private val cancelError: NUIError by lazy {
        localizedContext.run {
            with(getString(R.string.npres_logincancel)) {
                NUIError(NXToyErrorCode.LOGIN_USER_CANCELED.code, this, this)
            }
        }
    }

    /**
     * Nulled after the first success or failure dispatch, so at most one result reaches the caller
     * even if later events fire.
     */
    var callback: Callback? = null
    /**
     * Created with the dialog instance and cleared only in `onDestroy`, so it outlives view
     * recreation.
     */
    private val termsViewModel = NUITermsAgreementViewModel()

    private var alertWhenCancel = false
    private var termsList: List<NXToyTerm> = emptyList()

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        return DataBindingUtil.inflate<NuiRichContentTermsAgreementViewBinding>(
            inflater,
            R.layout.nui_rich_content_terms_agreement_view,
            parent,
            false
        ).apply {
            // Kept so later steps can reach the views. The root then gets the progress overlay
            // added as its last child, drawing above the layout.
            binding = this
        }.root.apply {
            (this as? ViewGroup)?.addView(progressView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        alertWhenCancel = arguments.getBoolean(KEY_ALERT_WHEN_CANCEL, false)

        binding?.apply {
            // One observer serves all seven fields and tells them apart by object identity in
            // `propertyChangeObserver`. It is registered before `initialize`, so changes made
            // during initialization are already delivered.
            termsViewModel.didAgreeAllRequiringTerms.addOnPropertyChangedCallback(propertyChangeObserver)
            termsViewModel.listOfRequiringConsent.addOnPropertyChangedCallback(propertyChangeObserver)
            termsViewModel.isInProgress.addOnPropertyChangedCallback(propertyChangeObserver)
            termsViewModel.error.addOnPropertyChangedCallback(propertyChangeObserver)
            termsViewModel.agreementResult.addOnPropertyChangedCallback(propertyChangeObserver)
            termsViewModel.clickedTermsID.addOnPropertyChangedCallback(propertyChangeObserver)
            termsViewModel.clickedLinkUrl.addOnPropertyChangedCallback(propertyChangeObserver)

            // The view model gets a context pinned to `KO_KR` rather than `localizedContext`. The
            // same list is passed for both terms parameters, filtered for sign-in.
            termsViewModel.initialize(
                NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.KO_KR),
                NUILocaleManager.getCountry(),
                termsList,
                termsList,
                NUITermsAgreementViewModel.FILTER_FOR_SIGN_IN
            )
            // Bound after `initialize`, so layout expressions first see the initialized state.
            viewModel = termsViewModel

            headerView.setCommonTitleBarInfo(
                NUICommonTitleBarInfo(
                    localizedContext.getString(R.string.npterms_terms_header),
                    View.INVISIBLE,
                    clickListener = clickHandler
                )
            )

            termsRecyclerView.run {
                layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                // The header row comes first, then the terms rows, in one vertical list.
                adapter = ConcatAdapter(
                    simpleHeaderAdapter,
                    termsAdapter,
                )
            }
            simpleHeaderAdapter.submitList(
                arrayListOf(localizedContext.getString(R.string.npres_terms_description_text))
            )

            outlinedButton.run {
                text = localizedContext.getString(R.string.npterms_start_btn)
                // Reads the initial state once; later changes reach the button through the
                // `didAgreeAllRequiringTerms` branch of the observer.
                isEnabled = termsViewModel.didAgreeAllRequiringTerms.get()
                setOnClickListener(clickHandler)
            }

            filledButton.run {
                text = localizedContext.getString(R.string.npterms_agree_all_and_start_btn)
                setOnClickListener(clickHandler)
            }
        }
    }

    /**
     * Back presses are ignored while progress is showing. Otherwise the dialog asks for
     * confirmation when `alertWhenCancel` is set, or fails immediately with `cancelError`.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) {
            return
        }

        if (alertWhenCancel) {
            showCancelConfirmAlert()
            return
        }

        dispatchFailureResult(cancelError)
    }

    private fun showCancelConfirmAlert() {
        NUIAlertDialog(activity).apply {
            setMessage(localizedContext.getString(R.string.npres_term_cancel_confirm_msg))
            // Only the positive button ends the dialog with `cancelError`. The negative button has
            // no listener, so the terms dialog stays open.
            setPositiveButton(localizedContext.getString(R.string.confirm), object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    dispatchFailureResult(cancelError)
                }
            })
            setNegativeButton(localizedContext.getString(R.string.npres_cancel), null)
        }.show()
    }

    /**
     * The callback is notified and cleared before `dismiss()`, so anything `dismiss()` triggers
     * cannot deliver a second result.
     */
    private fun dispatchFailureResult(error: NUIError) {
        callback?.onFailure(error)
        callback = null

        dismiss()
    }

    private fun dispatchSuccessResult(termsList: List<NXToyTerm>, resultMessage: String) {
        callback?.onComplete(termsList, resultMessage)
        callback = null

        dismiss()
    }

    private val simpleHeaderAdapter: NUISimpleListHeaderAdapter = NUISimpleListHeaderAdapter()
    private val termsAdapter = NUITermsAdapter()
    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(v: View) {
            when (v.id) {
                R.id.closeBtn -> onBackPressed()
                // Input is turned off before `agree()`. It is turned back on only when
                // `isInProgress` reports false.
                R.id.outlinedButton -> {
                    setUserInteractionEnabled(false)
                    termsViewModel.agree()
                }

                // Marks every required term as checked. It then re-reads the view model's flag, so
                // `agree()` runs only if that flag reports all required terms agreed; otherwise a
                // toast is shown. A null list makes the click do nothing.
                R.id.filledButton -> {
                    val list = termsViewModel.listOfRequiringConsent.get() ?: return
                    for (term in list) {
                        term.checked = true
                    }

                    if (termsViewModel.didAgreeAllRequiringTerms.get()) {
                        setUserInteractionEnabled(false)
                        termsViewModel.agree()
                    } else {
                        showToast(localizedContext.getString(R.string.need_terms_agree))
                    }
                }
            }
        }
    }

    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, propertyId: Int) {
            // Each branch compares the changed observable with the view model's field by identity.
            // The casts match the declared field types.
            when (observable) {
                termsViewModel.didAgreeAllRequiringTerms -> {
                    binding?.outlinedButton?.isEnabled = (observable as ObservableBoolean).get()
                }

                termsViewModel.listOfRequiringConsent -> {
                    termsAdapter.submitList((observable as ObservableField<List<NUIObservableTermsItem>>).get() ?: emptyList())
                }

                termsViewModel.isInProgress -> {
                    // Showing progress leaves input as it is. Hiding it also re-enables input,
                    // which ends both agree paths started by the buttons.
                    return if ((observable as ObservableBoolean).get()) {
                        showProgress()
                    } else {
                        hideProgress()
                        setUserInteractionEnabled(true)
                    }
                }

                // Network errors only show a toast and keep the dialog open for a retry. Any other
                // error ends the dialog through `dispatchFailureResult`. A null value is ignored.
                termsViewModel.error -> {
                    (observable as ObservableField<NUIError>).get()?.run {
                        if (NXPNetworkUtil.isNetworkError(code)) showToast(localizedContext.getString(R.string.npres_check_network))
                        else dispatchFailureResult(this)
                    }
                }

                termsViewModel.agreementResult -> {
                    (observable as ObservableField<Pair<List<NXToyTerm>, String>>).get()?.run {
                        dispatchSuccessResult(first, second)
                    }
                }

                // A non-null URL from a tapped link in a term opens in the web screen.
                termsViewModel.clickedLinkUrl -> {
                    (observable as ObservableField<String>).get()?.run {
                        showWeb(this)
                    }
                }
            }
        }
    }

    /**
     * Mirrors the registrations in `onViewCreated`, so the view model no longer calls back into
     * this dialog after its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        binding = null

        termsViewModel.didAgreeAllRequiringTerms.removeOnPropertyChangedCallback(propertyChangeObserver)
        termsViewModel.listOfRequiringConsent.removeOnPropertyChangedCallback(propertyChangeObserver)
        termsViewModel.isInProgress.removeOnPropertyChangedCallback(propertyChangeObserver)
        termsViewModel.error.removeOnPropertyChangedCallback(propertyChangeObserver)
        termsViewModel.agreementResult.removeOnPropertyChangedCallback(propertyChangeObserver)
        termsViewModel.clickedTermsID.removeOnPropertyChangedCallback(propertyChangeObserver)
        termsViewModel.clickedLinkUrl.removeOnPropertyChangedCallback(propertyChangeObserver)
    }

    override fun onDestroy() {
        // The view model is cleared before the base class finishes destruction.
        termsViewModel.onCleared()
        super.onDestroy()
    }

    /**
     * Uses the application context and defaults to a long toast.
     */
    private fun showToast(message: String, duration: Int = Toast.LENGTH_LONG) {
        NUIToastUtil.show(applicationContext, message, duration)
    }

    /**
     * Receives exactly one of these calls at most once per dialog, because both dispatch methods
     * null `callback` after calling it.
     */
    interface Callback {
        fun onFailure(error: NUIError)
        fun onComplete(termsList: List<NXToyTerm>, ticket: String)
    }

    /**
     * Only toggles `isEnabled` on `termsVisibleLayout`; `clickHandler` and the button states are
     * not changed here.
     */
    private fun setUserInteractionEnabled(enabled: Boolean) {
        binding?.termsVisibleLayout?.isEnabled = enabled
    }

    private fun showWeb(url: String) {
        NUIWeb.showWeb(activity, NUIWebInfo(url, false), true, null)
    }
}
