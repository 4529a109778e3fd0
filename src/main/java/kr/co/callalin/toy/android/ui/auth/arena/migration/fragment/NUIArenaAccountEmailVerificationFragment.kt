/*
 * Shows a screen where the user types the code sent to an email address, and runs a completion
 * callback once the code is accepted. newInstance stores the email in the arguments and keeps the
 * callback in a field. The click handler reads the email back and asks the view model to verify or
 * resend. One shared observer reacts to the view model's loading, verification and resend flags.
 * Observers are added in onViewCreated and removed in onDestroyView, so each view lifetime
 * registers them once, and a true verification result goes back and runs the callback a single
 * time.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiArenaAccountEmailVerificationViewBinding
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.common.NUIAlertDialog
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountEmailVerificationViewModel

/**
 * 이메일 인증 코드를 입력받아 검증하는 NUIFragment
 */
class NUIArenaAccountEmailVerificationFragment : NUIFragment() {

    /**
     * Nullable so it can be dropped in onDestroyView; every use goes through binding?.let, which
     * does nothing once the view is gone.
     */
    private var binding: NuiArenaAccountEmailVerificationViewBinding? = null

    // 완료 콜백, 인증 성공 시 호출됨
    private var completionBlock: (() -> Unit)? = null

    /**
     * Created with the fragment, so the same instance and its observable fields outlive each view
     * that is created and destroyed.
     */
    private val verificationViewModel = NUIArenaAccountEmailVerificationViewModel()

    // Click event handler

    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {

            // Read under the key that newInstance writes; a missing value becomes an empty string
            // and is still sent to the view model.
            val email = arguments.getString("accountEmail") ?: ""

            when (view.id) {
                R.id.verifyBtn -> {
                    // 인증 코드 확인
                    binding?.let {
                        // The code is taken exactly as typed, with no trimming or length check
                        // before the request.
                        val code = it.codeEditText.text.toString()
                        verificationViewModel.verifyCode(email, code, NXToyCommonPreferenceController.getInstance().uuid)
                        // The field is cleared right after the request is handed over, so a
                        // rejected code has to be typed again.
                        it.codeEditText.text.clear()
                    }
                }
                R.id.resendBtn -> {
                    // 인증 코드 다시 보내기

                    val preferenceController = NXToyCommonPreferenceController.getInstance()

                    // Logs the same locale and uuid values that the resend request below sends.
                    ToyLog.dd("locale:${preferenceController.locale}, " +
                            " uuid:${preferenceController.uuid} ")

                    // Unlike verifyCode, the resend request also carries the stored locale along
                    // with the email and uuid.
                    verificationViewModel.resendCode(
                        email,
                        preferenceController.locale,
                        preferenceController.uuid
                    )
                }
                R.id.cancelClickableTextView -> {
                    // 취소
                    navigationController?.close(this@NUIArenaAccountEmailVerificationFragment)
                }
            }
        }
    }

    private val propertyChangeObserver = object : Observable.OnPropertyChangedCallback() {
        // One callback serves all three observables; the branch is chosen by which observable
        // fired, and propertyId is not used.
        override fun onPropertyChanged(observable: Observable?, propertyId: Int) {
            when (observable) {
                verificationViewModel.isLoading() -> {
                    // The cast is needed because the observable arrives as the base Observable
                    // type; a true value shows progress, false hides it.
                    if ((observable as ObservableBoolean).get()) {
                        progressController?.showProgress()
                    } else {
                        progressController?.hideProgress()
                    }
                }

                verificationViewModel.verifyResult -> {
                    // Only a true result acts; a false value leaves the screen open for another
                    // attempt.
                    if ((observable as ObservableBoolean).get()) {
                        // Back to the sign-up screen, whose observers take the sign-up's answer.
                        navigationController?.back(this@NUIArenaAccountEmailVerificationFragment)
                        // The callback runs after back has been requested, and clearing it on the
                        // next line means a later true notification cannot run it a second time.
                        completionBlock?.invoke()
                        completionBlock = null
                    }
                }

                verificationViewModel.didResendCode -> {
                    if ((observable as ObservableBoolean).get()) {
                        val message = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_auth_arena_send_verification_code_success)
                        // No follow-up block is passed, so dismissing this alert only closes it.
                        showAlertMessage(message)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        val binding = DataBindingUtil.inflate<NuiArenaAccountEmailVerificationViewBinding>(inflater, R.layout.nui_arena_account_email_verification_view, parent, false)

        this.binding = binding

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            with(verificationViewModel) {
                // Each registration pairs with a removal in onDestroyView; since the view model
                // outlives the view, skipping that removal would add a further callback every time
                // the view is recreated.
                isLoading().addOnPropertyChangedCallback(propertyChangeObserver)
                verifyResult.addOnPropertyChangedCallback(propertyChangeObserver)
                didResendCode.addOnPropertyChangedCallback(propertyChangeObserver)
            }

            // Lets the layout's binding expressions read the view model directly.
            it.viewModel = verificationViewModel

            // Initialize Dynamic Content

            val localeManager = NXToyLocaleManager.getInstance(applicationContext)

            // setup description ui
            it.descriptionTextView.setText(localeManager.getString(R.string.npres_auth_arena_reset_password_verify_description))
            it.codeEditText.hint = localeManager.getString(R.string.npres_auth_arena_verify_code_hint)
            // The same clickHandler serves the resend, verify and cancel views and branches on
            // view id.
            it.resendBtn.setOnClickListener(clickHandler)
            it.resendBtn.text = localeManager.getString(R.string.npres_auth_arena_reset_password_resend)
            it.verifyBtn.setOnClickListener(clickHandler)
            it.verifyBtn.text = localeManager.getString(R.string.npres_auth_arena_email_verify)

            it.cancelClickableTextView.setOnClickListener(clickHandler)
            it.cancelClickableTextView.text = localeManager.getString(R.string.npres_auth_arena_cancel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null

        with(verificationViewModel) {
            isLoading().removeOnPropertyChangedCallback(propertyChangeObserver)
            verifyResult.removeOnPropertyChangedCallback(propertyChangeObserver)
            didResendCode.removeOnPropertyChangedCallback(propertyChangeObserver)
        }
    }

    /**
     * The completionBlock parameter shadows the fragment's field of the same name, and only the
     * parameter is used here. The positive button and the cancel listener both run it, so either
     * way of dismissing leads to the same follow-up.
     */
    private fun showAlertMessage(message: String, completionBlock: (() -> Unit)? = null) {
        val localeManager = NXToyLocaleManager.getInstance(applicationContext)

        val alertDialog = NUIAlertDialog(activity).apply {
            setMessage(message)
            setPositiveButton(localeManager.getString(R.string.confirm)) {
                if (completionBlock != null) {
                    completionBlock()
                }
            }
            setOnCancelListener {
                if (completionBlock != null) {
                    completionBlock()
                }
            }
        }

        alertDialog.show()
    }


    companion object {
        /**
         * 인증 코드 입력 화면 생성
         * @param email 인증 코드를 발송받은 이메일 주소
         * @param completionBlock 인증 성공 시 실행할 콜백
         */
        fun newInstance(email: String, completionBlock: () -> Unit): NUIArenaAccountEmailVerificationFragment {
            val fragment = NUIArenaAccountEmailVerificationFragment()
            val args = Bundle()
            args.putString("accountEmail", email)
            fragment.arguments = args
            // The callback is kept only in this field, not in the arguments bundle, so only the
            // instance built here holds it.
            fragment.completionBlock = completionBlock
            return fragment
        }
    }
}
