/*
 * Shows a server-defined consent pop-up and sends the user's answer. requestUserConsentPopup
 * fetches the pop-up info for a placement, stores it as JSON in the fragment arguments, and sets
 * the placement code and callbacks as plain fields before showing the dialog. onCreate parses the
 * JSON back, activityCreated binds it and labels the buttons, and orientation changes resize the
 * content area. A button press launches handleSwallowClick on the main thread, which sends the
 * answer through NUIOperate.setUserConsentState while the progress view is up.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.operate.userconsent.NXPUserConsent
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiUserConsentViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class NUIUserConsentDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    companion object {
        const val TAG = "NUIUserConsentDialog"
        private const val KEY_CONSENT_POPUP_INFO = "consentPopupInfo"
        /**
         * When the result set's button_type equals this value, only the positive button is shown,
         * labelled with the single-button name.
         */
        private const val BUTTON_TYPE_SINGLE = "1"

        fun newInstance(
            activity: Activity, consentPopupInfo: String
        ): NUIUserConsentDialog {
            return NUIUserConsentDialog().apply {
                this.arguments = Bundle().apply {
                    putInt(
                        KEY_THEME,
                        getToyDefaultTheme(activity)
                    )
                    // The result set travels as a JSON string; onCreate parses it back into
                    // userConsentResultSet and asserts the result with !!.
                    putString(KEY_CONSENT_POPUP_INFO, consentPopupInfo)
                }
            }
        }

        /**
         * Asks the server for the placement's pop-up and shows it; a failed request goes to
         * failedCallback.
         */
        suspend fun requestUserConsentPopup(
            placementCode: String,
            session: NXToySession,
            userConsentStateCallback: (Int?, String?) -> Unit,
            activity: Activity,
            failedCallback: (NUIError) -> Unit
        ) {
            NXPUserConsent.getConsentPopupInfo(
                NXPApplicationConfigManager.getInstance().serviceId,
                NUILocaleManager.getCountry().getCountryCode(),
                NUILocaleManager.getLocale().getLocaleCode(),
                placementCode,
                session.userId
            ).onSuccess { response ->
                val resultSet = response.result_set ?: NXPGetConsentPopupResponse.ResultSet()
                // A missing result_set becomes an empty ResultSet, and a null JSON string falls
                // back to "{}", so onCreate always has text to parse.
                newInstance(activity, NXPJsonUtil.toJsonString(resultSet) ?: "{}").apply {
                    // These three values live only on this instance, not in the arguments bundle.
                    this.placementCode = placementCode
                    this.userConsentStateCallback = userConsentStateCallback
                    this.failedCallback = failedCallback
                }.showDialog(activity, TAG)
            }.onFailure {
                // The failure is treated as an NXPError; getUserConsentStateErrorResult turns HTTP
                // 401 into the auth error and passes other codes through.
                failedCallback(NUIOperate.getUserConsentStateErrorResult(activity, it as NXPError))
            }
        }

        /**
         * Sends the answer of the pressed button (positive agrees, negative disagrees), then hands
         * the state and the pop-up's content hash on and closes the pop-up; a failure keeps it open.
         */
        private suspend fun handleSwallowClick(view: View, dialog: NUIUserConsentDialog) {
            // A press on any other view returns here, before progress is shown or a request is
            // sent.
            val isAgree = when (view.id) {
                R.id.btn_positive -> true
                R.id.btn_negative -> false
                else -> return
            }
            // The click listener ignores presses while isShowingProgress() is true, so only one
            // answer is in flight at a time.
            dialog.showProgress()
            val result = NUIOperate.setUserConsentState(dialog.placementCode, isAgree)
            dialog.hideProgress()
            result.onSuccess {
                // Only isConsent == true reports Agree; false and null both report Disagree.
                val state = if (it.isConsent == true) NXPUserConsentAgreementStatus.Agree else NXPUserConsentAgreementStatus.Disagree
                // The content hash comes from the pop-up info parsed in onCreate, not from the
                // send response.
                dialog.userConsentStateCallback?.invoke(state.value, dialog.userConsentResultSet.content_hash)
                dialog.dismissAllowingStateLoss()
            }.onFailure {
                // On failure the dialog stays open, and the buttons respond again because progress
                // was already hidden.
                dialog.failedCallback?.invoke(NUIOperate.getUserConsentStateErrorResult(dialog.activity, it as NXPError))
            }
        }
    }

    /**
     * Assigned in onCreate; reading it before then throws.
     */
    internal lateinit var userConsentResultSet: NXPGetConsentPopupResponse.ResultSet
    var placementCode: String? = null
    var userConsentStateCallback: ((Int?, String?) -> Unit)? = null
    var failedCallback: ((NUIError) -> Unit)? = null

    /**
     * Starts GONE and fills the whole root; binding adds it to the root layout the first time
     * binding is accessed.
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
     * Inflated once with no parent; createView returns its root, and the orientation code edits
     * the same views.
     */
    private val binding by lazy {
        NuiUserConsentViewBinding.inflate(LayoutInflater.from(activity), null, false).apply {
            (this.root as ViewGroup).addView(progressView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userConsentResultSet = NXPJsonUtil.fromObject(
            arguments.getString(KEY_CONSENT_POPUP_INFO, "{}"),
            NXPGetConsentPopupResponse.ResultSet::class.java
        )!!
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun activityCreated() {
        binding.apply {
            this.consentPopupResultSet = userConsentResultSet
            this.setOnClickListener(clickListener)

            // With any other button_type the negative button keeps its layout label and the
            // positive one shows confirm_button_name.
            if (userConsentResultSet.button_type == BUTTON_TYPE_SINGLE) {
                this.btnNegative.visibility = View.GONE
                this.btnPositive.text =
                    userConsentResultSet.contents_info?.single_button_name ?: ""
            } else {
                this.btnPositive.text =
                    userConsentResultSet.contents_info?.confirm_button_name ?: ""
            }

            // Applies the current orientation at setup; onConfigurationChanged reapplies it on
            // each rotation.
            setChangedOrientation(resources.configuration.orientation)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setChangedOrientation(newConfig.orientation)
    }

    /**
     * Portrait gives 30dp bottom padding, a 394dp maximum content height and a 36dp title top
     * margin; landscape gives 20dp, 300dp and 24dp. Top padding stays 12dp in both.
     */
    private fun setChangedOrientation(orientation: Int) {
        val isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT)
        binding.apply {
            scrollViewContents.setPadding(
                0,
                12f.dpToPx().toInt(),
                0,
                (if (isPortrait) 30f.dpToPx() else 20f.dpToPx()).toInt()
            )
            scrollViewContents.apply {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintMaxHeight =
                    (if (isPortrait) 394f.dpToPx() else 300f.dpToPx()).toInt()
                // The params are assigned back so the view is laid out again with the new maximum
                // height.
                layoutParams = params
            }
            tvTitle.apply {
                val marginLayoutParams = (layoutParams as ConstraintLayout.LayoutParams)
                marginLayoutParams.topMargin = (if (isPortrait) 36f.dpToPx() else 24f.dpToPx()).toInt()
                layoutParams = marginLayoutParams
            }
        }
    }

    private val clickListener = object : NUIClickListener() {
        override fun onSwallowClick(v: View) {
            if (this@NUIUserConsentDialog.isShowingProgress()) {
                return
            }

            // Launched on the main dispatcher because handleSwallowClick suspends on the network
            // call and then updates views and dismisses the dialog.
            CoroutineScope(Dispatchers.Main).launch {
                handleSwallowClick(v, this@NUIUserConsentDialog)
            }
        }
    }
}
