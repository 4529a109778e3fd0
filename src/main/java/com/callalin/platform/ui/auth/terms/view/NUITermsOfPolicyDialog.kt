/*
 * Shows a dialog listing the terms a user must agree to, built from a signup list and a policy
 * list, and reports either the agreed terms or an error through Callback. The view model holds
 * observable properties, and one observer in this dialog turns their changes into list updates,
 * progress display, web pages and results. The lists must be set through newInstance before the
 * view is created, because onViewCreated passes them to the view model. Observers are added in
 * onViewCreated and removed in onDestroyView, and the view model is cleared in onDestroy.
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
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.view.adapter.NUISimpleListHeaderAdapter
import com.callalin.platform.ui.auth.terms.view.adapter.NUITermsAdapter
import com.callalin.platform.ui.auth.terms.viewmodel.NUIObservableTermsItem
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiRichContentTermsAgreementViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.legacy.NUIWebInfo

class NUITermsOfPolicyDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    /**
     * Both dispatch methods clear callback after calling it, so only the first result reaches the
     * receiver unless a new callback is assigned.
     */
    interface Callback {
        fun onComplete(listOfRequiringConsent: List<NXToyTerm>)
        fun onFailure(error: NUIError)
    }

    companion object {
        const val TAG: String = "NUITermsOfPolicyDialog"

        /**
         * Only the theme goes into the arguments Bundle; the two term lists are assigned straight
         * to fields, so they exist only on this instance.
         */
        fun newInstance(activity: Activity, signupTermsList: List<NXToyTerm>, termsOfPolicyList: List<NXToyTerm>): NUITermsOfPolicyDialog {
            val dialog = NUITermsOfPolicyDialog()
            dialog.arguments = Bundle().apply {
                this.putInt("android:theme", getToyDefaultTheme(activity))
            }
            dialog.signupTermsList = signupTermsList
            dialog.termsOfPolicyList = termsOfPolicyList
            return dialog
        }
    }

    /**
     * Set in createView and cleared in onDestroyView; helpers reach it with safe calls, so they do
     * nothing once the view is gone.
     */
    private var binding: NuiRichContentTermsAgreementViewBinding? = null
    private var signupTermsList: List<NXToyTerm> = emptyList()
    private var termsOfPolicyList: List<NXToyTerm> = emptyList()
    /**
     * Created and owned by this dialog rather than obtained elsewhere, so this dialog also calls
     * onCleared on it in onDestroy.
     */
    private val termsViewModel = NUITermsAgreementViewModel()
    /**
     * Placed ahead of termsAdapter in the ConcatAdapter, so its single description row shows above
     * the terms.
     */
    private val simpleHeaderAdapter = NUISimpleListHeaderAdapter()
    private val termsAdapter = NUITermsAdapter()

    /**
     * Supplies every string shown in the dialog's own widgets; the view model gets a separate
     * context fixed to KO_KR.
     */
    private val localizedContext by lazy { NUILocaleManager.localizedContext(applicationContext) }
    /**
     * Covers the whole root at MATCH_PARENT and starts hidden; isInProgress changes show or hide
     * it.
     */
    override val progressView by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            visibility = View.GONE
        }
    }

    /**
     * Shared by the disagree button and back press, with the same localized text for both message
     * fields.
     */
    private val cancelError by lazy {
        val errorMessage = localizedContext.getString(R.string.npres_logincancel)
        NUIError(NXToyErrorCode.LOGIN_USER_CANCELED.code, errorMessage, errorMessage)
    }

    var callback: Callback? = null

    /**
     * The filled button checks consent with validate(false); if it passes, input is disabled
     * before the agreement request starts, and if not, a toast asks for agreement and nothing is
     * sent.
     */
    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            when (view.id) {
                R.id.outlinedButton -> {
                    dispatchFailureResult(cancelError)
                }
                R.id.filledButton -> {
                    termsViewModel.run {
                        if (validate(false)) {
                            // Re-enabled only when isInProgress later turns false.
                            setUserInteractionEnabled(false)
                            agreeWithoutTokenUpdate()
                        } else {
                            showToast(localizedContext.getString(R.string.need_terms_agree))
                        }
                    }
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * Handles every observed property in one place, picking the branch by which view-model
     * property sent the change.
     */
    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            when (sender) {
                termsViewModel.listOfRequiringConsent -> {
                    @Suppress("UNCHECKED_CAST")
                    (sender as ObservableField<List<NUIObservableTermsItem>>).get()?.run {
                        termsAdapter.submitList(this)
                    } ?: run {
                        termsAdapter.submitList(emptyList())
                    }
                    return
                }
                // Ending progress also re-enables input that the agree button disabled.
                termsViewModel.isInProgress -> {
                    (sender as ObservableBoolean).let {
                        if (it.get()) {
                            showProgress()
                        } else {
                            hideProgress()
                            setUserInteractionEnabled(true)
                        }
                    }
                    return
                }
                // Null values are ignored, so resetting error does not close the dialog.
                termsViewModel.error -> {
                    (sender as ObservableField<NUIError>).get()?.run {
                        dispatchFailureResult(this)
                    }
                    return
                }
                // Only the term list from the pair is reported; the String half is dropped.
                termsViewModel.agreementResult -> {
                    (sender as ObservableField<Pair<List<NXToyTerm>, String>>).get()?.run {
                        dispatchSuccessResult(first)
                    }
                    return
                }
                termsViewModel.clickedLinkUrl -> {
                    (sender as ObservableField<String>).get()?.run {
                        showWeb(this)
                    }
                    return
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * Inflates with attachToRoot false; the base class decides where the returned view goes.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.nui_rich_content_terms_agreement_view,
            container,
            false
        )

        // The progress bar is added only if the root is a ViewGroup, as the last child so it draws
        // over the content.
        return binding!!.root.apply {
            (this as? ViewGroup)?.addView(progressView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers go on before initialize, so any property changes made while initializing
        // already reach this dialog.
        binding?.run {
            termsViewModel.run {
                listOfRequiringConsent.addOnPropertyChangedCallback(propertyChangeObserver)
                isInProgress.addOnPropertyChangedCallback(propertyChangeObserver)
                error.addOnPropertyChangedCallback(propertyChangeObserver)
                agreementResult.addOnPropertyChangedCallback(propertyChangeObserver)
                clickedTermsID.addOnPropertyChangedCallback(propertyChangeObserver)
                clickedLinkUrl.addOnPropertyChangedCallback(propertyChangeObserver)
                // The list is filtered with FILTER_FOR_POLICY, and the view model receives the
                // country from NUILocaleManager.
                initialize(
                    NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.KO_KR),
                    NUILocaleManager.getCountry(),
                    signupTermsList,
                    termsOfPolicyList,
                    NUITermsAgreementViewModel.FILTER_FOR_POLICY
                )
            }
            // Gives the layout's binding expressions the same view model this dialog observes.
            viewModel = termsViewModel
            // Both INVISIBLE values keep the title bar's views in the layout but hidden.
            headerView.commonTitleBarInfo = NUICommonTitleBarInfo(
                localizedContext.getString(R.string.npterms_terms_header),
                View.INVISIBLE,
                View.INVISIBLE
            )

            // Vertical, not reversed, so header then terms run top to bottom.
            termsRecyclerView.run {
                layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                adapter = ConcatAdapter(simpleHeaderAdapter, termsAdapter)
            }
            simpleHeaderAdapter.submitList(listOf(localizedContext.getString(R.string.npres_terms_description_text)))

            outlinedButton.run {
                text = localizedContext.getString(R.string.npterms_disagree_btn)
                setOnClickListener(clickHandler)
            }
            filledButton.run {
                text = localizedContext.getString(R.string.npterms_agree_btn)
                setOnClickListener(clickHandler)
            }
        }
    }

    /**
     * Back is ignored while progress shows, so a running agreement is not cut off by a cancel.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) return

        dispatchFailureResult(cancelError)
    }

    /**
     * Reports the error, drops the callback, then dismisses, so later events cannot report a
     * second result.
     */
    private fun dispatchFailureResult(error: NUIError) {
        callback?.onFailure(error)
        callback = null

        dismiss()
    }

    /**
     * Removes the same observer from all six properties it was added to in onViewCreated, so no
     * view code runs after the binding is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null

        termsViewModel.run {
            listOfRequiringConsent.removeOnPropertyChangedCallback(propertyChangeObserver)
            isInProgress.removeOnPropertyChangedCallback(propertyChangeObserver)
            error.removeOnPropertyChangedCallback(propertyChangeObserver)
            agreementResult.removeOnPropertyChangedCallback(propertyChangeObserver)
            clickedTermsID.removeOnPropertyChangedCallback(propertyChangeObserver)
            clickedLinkUrl.removeOnPropertyChangedCallback(propertyChangeObserver)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after onDestroyView, so observers are already detached when the view model is
        // cleared.
        termsViewModel.onCleared()
    }

    /**
     * Uses the application context, so the toast does not depend on this dialog's view.
     */
    private fun showToast(message: String, duration: Int = Toast.LENGTH_LONG) {
        NUIToastUtil.show(applicationContext, message, duration)
    }

    /**
     * Only termsVisibleLayout's enabled flag changes.
     */
    private fun setUserInteractionEnabled(isEnabled: Boolean) {
        binding?.run {
            termsVisibleLayout.isEnabled = isEnabled
        }
    }

    /**
     * Same order as the failure path: notify, clear callback, dismiss.
     */
    private fun dispatchSuccessResult(listOfRequiringConsent: List<NXToyTerm>) {
        callback?.onComplete(listOfRequiringConsent)
        callback = null

        dismiss()
    }

    /**
     * Opens the URL in a non-fullscreen web view over the hosting activity.
     */
    private fun showWeb(url: String) {
        NUIWeb.showWeb(
            activity,
            NUIWebInfo(
                url,
                isFullScreen = false
            ),
            true,
            null
        )
    }
}
