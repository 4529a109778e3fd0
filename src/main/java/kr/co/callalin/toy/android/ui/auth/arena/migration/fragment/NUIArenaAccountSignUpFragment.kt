/*
 * Runs the account sign-up screen of the Arena migration flow and drives it from the observable
 * fields of NUIArenaSignUpViewModel. A tap on the create button checks the network, reads the
 * converted email and password, caches them on the fragment, validates them and calls signUp. The
 * view model reports back through five observables that one shared callback watches. That callback
 * shows or hides progress, opens email verification, calls linkAccount for a pending user, opens
 * the completion screen or shows a cannot-link message. The callback is attached in onViewCreated
 * and detached in onDestroyView, and binding is non-null only between onCreateView and
 * onDestroyView.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiArenaAccountSignUpViewBinding
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIMigrationNoticeInfo
import kr.co.callalin.toy.android.ui.auth.arena.migration.setErrorMessage
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaSignUpViewModel
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIPendingSignUpUser

class NUIArenaAccountSignUpFragment : NUIFragment() {
    companion object {
        /**
         * Every value goes into the arguments Bundle rather than into fields, so all of it can be
         * read back from arguments later; currentUser is split into its provider code and its
         * email.
         */
        fun newInstance(
            prevGuid: String,
            prevMemberID: String,
            currentUser: NUIMigrationNoticeInfo.NUICurrentUser,
        ): NUIArenaAccountSignUpFragment {
            val fragment = NUIArenaAccountSignUpFragment().apply {
                arguments = Bundle().apply {
                    putString("prevGuid", prevGuid)
                    putString("prevMemberID", prevMemberID)
                    // currentUser goes in the arguments too, so a fragment that the system rebuilds
                    // still has it when migration completes.
                    putInt("currentProviderCode", currentUser.providerCode)
                    putString("currentEmail", currentUser.email)
                }
            }
            return fragment
        }
    }

    /**
     * Rebuilt from the arguments on every read. A missing provider code reads as 0, the default of
     * Bundle.getInt, and a missing email reads as an empty string.
     */
    private val currentUser: NUIMigrationNoticeInfo.NUICurrentUser
        get() = NUIMigrationNoticeInfo.NUICurrentUser(
            arguments.getInt("currentProviderCode"), arguments.getString("currentEmail") ?: ""
        )

    /**
     * Set in onCreateView and reset to null in onDestroyView, so each use outside that window
     * checks for null first.
     */
    private var binding: NuiArenaAccountSignUpViewBinding? = null

    /**
     * Created together with the fragment object, so its state outlives any single view that
     * onCreateView makes.
     */
    private val signUpViewModel = NUIArenaSignUpViewModel()
    /**
     * A single listener object for the create button; it reaches back into the fragment for the
     * binding, the caches and the view model.
     */
    private val clickHandler = ClickHandler(this@NUIArenaAccountSignUpFragment)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return DataBindingUtil.inflate<NuiArenaAccountSignUpViewBinding>(
            inflater,
            R.layout.nui_arena_account_sign_up_view,
            container,
            false
        ).also {
            // The binding is kept before its root is returned, so onViewCreated and the click
            // handler can reach the views.
            binding = it
        }?.root
    }

    /**
     * Both caches are filled on each create tap before validation runs, so they can hold values
     * that failed it. The email-verification retry reads both, and the completion screen receives
     * emailCache.
     */
    var emailCache: String? = null
    var encryptedPasswordCache: String? = null

    private class ClickHandler(
        private val fragment: NUIArenaAccountSignUpFragment,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Connectivity is checked before anything else, so with no network nothing is read,
            // cached or validated. Only create_btn is handled, and taps on other views do nothing.
            if (NUINetworkUtils.isNetworkConnected(v.context).not()) {
                showNetworkErrorAlert()
                return
            }

            when (v.id) {
                R.id.create_btn -> {
                    // Both values are read through the NUIEditTextUtils converters, and the email
                    // is also passed through removeSpaces. Either value is null only when the
                    // binding or its input component is missing.
                    val inputEmail = fragment.binding?.emailComponent?.inputEditText?.let {
                        NUIEditTextUtils.convertToEncryptedEmail(it).removeSpaces()
                    }

                    val encryptedMigratedPassword = fragment.binding?.passwordComponent?.inputEditText?.let {
                        NUIEditTextUtils.convertToEncryptedPassword(it)
                    }

                    fragment.emailCache = inputEmail
                    fragment.encryptedPasswordCache = encryptedMigratedPassword

                    val validator = NUIValidator(v.context)
                    // Each result is null when its input is null. A null result does not count as
                    // a failure below, but the isNullOrBlank checks still catch the null input.
                    val emailValidResult = inputEmail?.let { validator.isValidEmailFormat(it) }
                    val passwordValidResult =
                        encryptedMigratedPassword?.let { validator.isValidPassword(it) }

                    // Both checks run before any return, so one tap can show the email tooltip and
                    // the password tooltip together.
                    var allValid = true

                    if (inputEmail.isNullOrBlank() || emailValidResult?.isFailure == true) {
                        // If the binding or its input view is gone, the elvis return leaves
                        // onClick at once, so the later checks and signUp are skipped.
                        NUIEditTextUtils.showErrorTooltip(
                            anchorView = fragment.binding?.emailComponent?.inputView ?: return,
                            message = fragment.getNestedString(fragment.activity, R.string.npres_auth_arena_input_email_notice)
                        )
                        allValid = false
                    }
                    if (encryptedMigratedPassword.isNullOrBlank() || passwordValidResult?.isFailure == true) {
                        NUIEditTextUtils.showErrorTooltip(
                            anchorView = fragment.binding?.passwordComponent?.inputView ?: return,
                            message = fragment.getNestedString(fragment.activity, R.string.npres_alert_nexon_account_input_password_prompt_text)
                        )
                        allValid = false
                    }
                    if (allValid.not()) {
                        return
                    }


                    // Both checks above set allValid to false when either value is null or blank,
                    // and that case returns above. So the two non-null assertions hold here.
                    fragment.signUpViewModel.signUp(inputEmail!!, encryptedMigratedPassword!!)
                }
            }
        }

        private fun showNetworkErrorAlert() {
            // No existing dialog and an empty dismiss callback are passed, and the message is the
            // text for a network failure during account creation.
            NUINetworkUtils.showNetworkErrorAlert(
                alertDialog = null,
                binding = fragment.binding,
                message = fragment.getNestedString(
                    fragment.activity,
                    R.string.npres_nexon_account_creation_fail_network_error_text
                ),
                onDismiss = {}
            )
        }
    }

    /**
     * Opens the URL through NXBoardManager with the title bar turned off; the terms link and the
     * privacy link both call it.
     */
    fun showWeb(urlString: String) {
        val webInfo =
            NXPWebInfo(urlString).apply {
                setTitleBar(false)
            }
        NXBoardManager.getInstance()
            .showWeb(activity, webInfo, true, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a binding from onCreateView the screen is left unset and no observer is
        // registered.
        val binding = binding ?: return

        // The same propertyChangeObserver object is added to all five observables, and
        // onDestroyView removes that same object, so these two lists must stay in step.
        val signUpViewModel = signUpViewModel.also {
            it.isLoading().addOnPropertyChangedCallback(propertyChangeObserver)
            it.error.addOnPropertyChangedCallback(propertyChangeObserver)
            it.pendingSignUpUser.addOnPropertyChangedCallback(propertyChangeObserver)
            it.didCompleteMigration.addOnPropertyChangedCallback(propertyChangeObserver)
            it.arenaAccountLinkedGuid.addOnPropertyChangedCallback(propertyChangeObserver)
        }

        binding.also {
            // Lets the layout's data-binding expressions read the view model.
            it.viewModel = signUpViewModel
        }

        val localeManager = NXToyLocaleManager.getInstance(applicationContext)

        // Every visible text comes from the locale manager. The email field takes focus and uses
        // IME_ACTION_NEXT, the password field uses IME_ACTION_DONE, and both force ASCII and turn
        // off the extract UI.
        binding.also {
            // Top title
            it.titleTextView.text =
                localeManager.getString(R.string.npres_account_creation_text)

            // Sub title
            it.subTitleTextView.text =
                localeManager.getString(R.string.npres_nexon_account_creation_label_text)

            // Email component
            binding.emailComponent.inputEditText.also { emailInput ->
                emailInput.hint = localeManager.getString(R.string.npres_auth_arena_email_hint)

                // Set email input type
                emailInput.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                // Set IME options
                emailInput.imeOptions =
                    EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_FORCE_ASCII

                // Set focus
                emailInput.requestFocus()
            }

            // Password component
            binding.passwordComponent.inputEditText.also { passwordInput ->
                passwordInput.hint =
                    localeManager.getString(R.string.npres_auth_arena_signup_password_hint)

                // Set password input type
                passwordInput.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Set IME options
                passwordInput.imeOptions =
                    EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_FORCE_ASCII
            }

            // Sign up button
            binding.createBtn.setOnClickListener(clickHandler)
            binding.createBtn.text =
                localeManager.getString(R.string.npres_create_account_and_play_button_text)

            // Terms of use and privacy policy notice
            binding.termsNoticeTextView.apply {
                // LinkMovementMethod is what passes taps on this text view to the ClickableSpans
                // set below; without it the links would not react.
                movementMethod = LinkMovementMethod.getInstance()
                text = SpannableString(
                    localeManager.getString(R.string.npres_auth_arena_terms_privacy_policy_text)
                ).apply {
                    val termsOfUseLinkText =
                        localeManager.getString(R.string.npres_auth_arena_terms_of_use_link)
                    // indexOf finds the first occurrence of the link text inside the full notice,
                    // so the notice string has to contain it. For example, the notice "Agree to
                    // Terms and Privacy" with the link "Terms" gives start 9 and end 14.
                    val termsOfUseLinkTextStartIndex = indexOf(termsOfUseLinkText)
                    val termsOfUseLinkTextEndIndex = termsOfUseLinkTextStartIndex + termsOfUseLinkText.length
                    // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the link,
                    // while text inserted at its end does not.
                    setSpan(
                        createClickableSpan { showWeb(NXPArenaUtil.getTermURL()) },
                        termsOfUseLinkTextStartIndex,
                        termsOfUseLinkTextEndIndex,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    val privacyPolicyLinkText =
                        localeManager.getString(R.string.npres_auth_arena_privacy_policy_link)
                    // This is the same lookup as for the terms link, so the same rule holds: the
                    // privacy link text must appear within the notice.
                    val privacyPolicyLinkTextStartIndex = indexOf(privacyPolicyLinkText)
                    val privacyPolicyLinkTextEndIndex = privacyPolicyLinkTextStartIndex + privacyPolicyLinkText.length
                    setSpan(
                        createClickableSpan { showWeb(NXPArenaUtil.getPolicyURL()) },
                        privacyPolicyLinkTextStartIndex,
                        privacyPolicyLinkTextEndIndex,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    /**
     * Wraps a lambda in a ClickableSpan so each link can carry its own action.
     */
    private fun createClickableSpan(onClick: (View) -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.invoke(widget)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The binding is cleared first, so the cannot-link branch returns early instead of
        // touching a view that is gone.
        binding = null

        // Removes the exact callback added in onViewCreated. The view model lives as long as the
        // fragment, so a callback left attached would keep reacting after the view is destroyed.
        signUpViewModel.also {
            it.isLoading().removeOnPropertyChangedCallback(propertyChangeObserver)
            it.error.removeOnPropertyChangedCallback(propertyChangeObserver)
            it.pendingSignUpUser.removeOnPropertyChangedCallback(propertyChangeObserver)
            it.didCompleteMigration.removeOnPropertyChangedCallback(propertyChangeObserver)
            it.arenaAccountLinkedGuid.removeOnPropertyChangedCallback(propertyChangeObserver)
        }
    }

    /**
     * Declared below the lifecycle methods but set up while the fragment is constructed, so it
     * exists before onViewCreated registers it. The when block compares the changed observable
     * with each view-model field in turn.
     */
    private val propertyChangeObserver =
        object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(observable: Observable, id: Int) {
                when (observable) {
                    signUpViewModel.isLoading() -> {
                        // With no progress controller, the change in loading state is ignored.
                        when (val progressController = progressController) {
                            null -> return
                            else -> {
                                when ((observable as ObservableBoolean).get()) {
                                    true -> progressController.showProgress()
                                    false -> progressController.hideProgress()
                                }
                            }
                        }
                    }

                    signUpViewModel.error -> {
                        // Only the email-verification error code is handled; a null error or any
                        // other code leaves this branch with nothing done.
                        val nuiError = (observable as ObservableField<NUIError>).get() ?: return
                        if (nuiError.code == AuthErrorCode.ArenaAuthNeedEmailVerification.value) {
                            // Move to need email verification

                            ToyLog.dd("move to NUIArenaAccountEmailVerificationFragment: $this")
                            // The completion block reads the caches when it runs, not when it is
                            // built. If either cache is null by then, signUp is not called.
                            val emailVerificationFragment = NUIArenaAccountEmailVerificationFragment.newInstance(
                                email = emailCache ?: "",
                                completionBlock = {
                                    val email = emailCache
                                    val encryptedPassword = encryptedPasswordCache
                                    if (email != null && encryptedPassword != null) {
                                        signUpViewModel.signUp(email, encryptedPassword)
                                    }
                                }
                            )

                            // With no navigation controller, the navigation is skipped but the
                            // branch still returns.
                            navigationController?.navigate(emailVerificationFragment)
                            return
                        }
                    }

                    signUpViewModel.pendingSignUpUser -> {
                        val pendingSignUpUser =
                            (observable as ObservableField<NUIPendingSignUpUser>).get() ?: return

                        // The password cache is cleared as soon as a pending sign-up user arrives.
                        // After that, the email-verification retry finds a null password
                        // and no longer calls signUp again.
                        encryptedPasswordCache = null

                        // Missing arguments become empty strings and are still passed on to
                        // linkAccount.
                        val prevGuid = arguments.getString("prevGuid") ?: ""
                        val prevMemberID = arguments.getString("prevMemberID") ?: ""
                        signUpViewModel.linkAccount(
                            pendingSignUpUserMemberID = pendingSignUpUser.memberID,
                            prevGuid = prevGuid,
                            prevMemberID = prevMemberID
                        )
                    }

                    signUpViewModel.didCompleteMigration -> {
                        val didCompleteMigration =
                            (observable as ObservableBoolean).get()
                        // A change to false is ignored; only true leads to the completion screen.
                        if (didCompleteMigration) {

                            // The account ID comes from the last create tap, or an empty string if
                            // there was none; the email and provider code come from the arguments
                            // through currentUser.
                            val accountMigrationCompletionFragment =
                                NUIArenaAccountMigrationCompletionFragment.newInstance(
                                    emailAccountID = emailCache ?: "",
                                    tpaEmail = currentUser.email,
                                    currentProviderCode = currentUser.providerCode
                                )

                            navigationController?.navigate(accountMigrationCompletionFragment)
                        }
                    }

                    signUpViewModel.arenaAccountLinkedGuid -> {
                        // Any non-null guid shows the cannot-link message; the guid itself is not
                        // used in that message.
                        val arenaAccountLinkedGuid =
                            (observable as ObservableField<String?>).get() ?: return
                        val binding = binding ?: return
                        setErrorMessage(
                            textview = binding.errorTextView,
                            message = NXToyLocaleManager.getInstance(applicationContext)
                                .getString(R.string.npres_auth_arena_account_can_not_link_error_message)
                        )
                    }

                    else -> {
                        // Changes from any other observable are ignored.
                        return
                    }
                }
            }
        }
}
