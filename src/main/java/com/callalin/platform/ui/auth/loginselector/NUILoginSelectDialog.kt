package com.callalin.platform.ui.auth.loginselector

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.loginselector.view.NUILoginSelectView
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiLoginSelectViewLightBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

internal class NUILoginSelectDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar>,
    NUILoginSelectView.NUILoginButtonClickListener {

    /** handle to dispatch login result */
    private lateinit var resultListener: NUILegacyListener

    /** it will take over requests of NUILoginSelectDialog routine by delegating. */
    private lateinit var loginViewDelegate: NUILoginViewDelegate

    /** The provider code that attempted to log in before. */
    private var lastTriedProviderCode: Int = 0

    /** get same view of login selector to renewal everytime */
    internal val binding: NuiLoginSelectViewLightBinding by lazy {
        // Inflated once with no parent and reused for the fragment's lifetime, so createView and
        // onConfigurationChanged work on the same root. The progress bar is added last so it draws
        // above the login buttons.
        NuiLoginSelectViewLightBinding.inflate(LayoutInflater.from(activity), null, false).also {
            (it.root as ViewGroup).addView(progressView)
        }
    }

    /**
     * Fills the root so it covers the whole selector while visible. It starts GONE, so
     * isShowingProgress gates no clicks until a login starts.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    /** Toggles the local focus state of the window. */
    override fun onResume() {
        super.onResume()
        // Enables local focus for this window with touch mode on.
        activity.window.setLocalFocus(true, true)
    }

    /**
     * login selector cancels to login when back key pressed, unless progress bar is showing.
     * Login Select : Onclick state is a state that the progress is showing during communicating with server waiting for response.
     */
    override fun onBackPressed() {
        // Back and close are ignored while a login request is in flight. Otherwise a user-canceled
        // result is sent to the listener before the dialog closes.
        if (isShowingProgress()) return
        val localizedContext = NUILocaleManager.localizedContext(applicationContext)
        dispatchSignInResult(
            ToyLoginResult(
                NXToyErrorCode.LOGIN_USER_CANCELED.code,
                localizedContext.getString(R.string.npres_logincancel),
                localizedContext.getString(R.string.npres_logincancel),
                NXToyRequestTag.Login.value
            )
        )
        super.onBackPressed()
    }

    /**
     * create login select view instance and return.
     *
     * @param inflater    [LayoutInflater] to inflate view.
     * @param container   [ViewGroup] to inflate view.
     * @return            [NUILoginSelectView] instance.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // A missing list in the arguments becomes an empty list rather than null.
        val useMembershipList =
            arguments.getIntegerArrayList(KEY_MEMBERSHIP_INFO) ?: listOf()

        val authenticationEnvironment = NXPService.getAuthenticationEnvironment()

        // The environment overrides the caller's flag: GAMANIA never shows the CI image, TPA and
        // KRPC always do. Any other environment uses the argument, which newInstance defaults to
        // true.
        val useNexonCI = when (authenticationEnvironment) {
            NXPAuthenticationEnvironment.GAMANIA -> false
            NXPAuthenticationEnvironment.TPA -> true
            NXPAuthenticationEnvironment.KRPC -> true
            else -> arguments.getBoolean(KEY_USE_NEXON_CI)
        }

        val loginSelectRootView = binding.root as NUILoginSelectView

        if (useNexonCI) {
            loginSelectRootView.setTitleTextVisibility(View.GONE)
            loginSelectRootView.setTitleImageVisibility(View.VISIBLE)
        } else {
            loginSelectRootView.setTitleText(
                NUILocaleManager.localizedContext(applicationContext).getString(R.string.nplogin_login)
            )
        }

        loginSelectRootView.setDescriptionText(
            NUILocaleManager.localizedContext(applicationContext).getString(R.string.np_login_guide_msg)
        )

        loginSelectRootView.apply {
            setMembershipList(useMembershipList)
            updateMembershipUI(activity)

            // The terms and privacy policy link is wired only in the ARENA environment.
            if (authenticationEnvironment == NXPAuthenticationEnvironment.ARENA)
                setTermsAndPrivacyPolicy(termsAndPrivacyPolicyLinkButtonClickListener)

            setOnLoginButtonClickListener(this@NUILoginSelectDialog)

            setOnCloseButtonClickListener {
                onBackPressed()
            }

            // GAMANIA hides the login history button. Everywhere else it is shown, optionally
            // right-aligned by app config.
            if (authenticationEnvironment == NXPAuthenticationEnvironment.GAMANIA) {
                setLoginHistoryButtonVisibility(View.GONE)
            } else {
                setLoginHistoryButtonVisibility(View.VISIBLE)

                if (NXPApplicationConfigManager.getInstance()
                        .loginHistoryButtonRightAlignEnabled
                ) setLoginHistoryButtonToRight()

                setOnHistoryRequestClickListener(loginHistoryClickListener)
            }
        }

        return loginSelectRootView
    }

    /** Login button click listener. */
    override fun onClick(tag: String) {
        // If other target is being processed to login targets, try again later.
        if (isShowingProgress()) {
            ToyLog.d(Authentication.AUTHENTICATION, "Another Login operation is in progress..")
            return
        }

        // The button tag is expected to hold a numeric provider code such as "9". A non-numeric
        // tag falls back to LoginTypeNotLogined and goes through the same validity check as any
        // other code.
        val loginProviderCode = try {
            tag.toInt()
        } catch (ex: Exception) {
            ToyLog.d(Authentication.AUTHENTICATION, "tag is not number type. exception:$ex")
            NXPLoginType.LoginTypeNotLogined.value
        }

        signInWithProviderCode(loginProviderCode)
    }

    /**
     * The cached binding is reused rather than re-inflated, so the membership layout is refreshed
     * here for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (binding.root as NUILoginSelectView).apply { updateMembershipUI(activity) }
    }

    /**
     * start sign in with related vender code
     * @param loginProviderCode login provider code.
     */
    private fun signInWithProviderCode(loginProviderCode: Int) {
        // An unsupported code returns before any state change. Progress stays hidden, the select
        // layout stays visible, and lastTriedProviderCode keeps its previous value.
        val isValidLoginType = NXPLoginType.isValidLoginType(loginProviderCode)
        // 지원하지 않는 로그인이 요청된 경우 Select View 유지
        if (!isValidLoginType) {
            ToyLog.d(Authentication.AUTHENTICATION, "login type is invalid!! loginType:$loginProviderCode")
            return
        }

        // 지원되는 로그인인 경우에만 progress 표시
        showProgress()

        // 로그인 버튼을 클릭한 경우 본래의 백그라운드 뷰를 모두 가린다.
        (binding.root as NUILoginSelectView).setLoginSelectLayoutVisibility(View.GONE)

        // Kept so a later NeedToCreateArenaAccount error can pass the provider that triggered it
        // to the migration dialog.
        lastTriedProviderCode = loginProviderCode

        loginViewDelegate.loginWithType(
            activity = activity,
            loginProviderCode = loginProviderCode,
            callback = loginListener
        )
    }

    /**
     * sign in with pending authentication info.
     */
    private fun signInWithPendingAuthenticationInfo(activity: Activity) {
        // Progress is shown again because loginListener hid it before routing the error here. The
        // same listener handles the retried result.
        showProgress()

        loginViewDelegate.signInWithPendingAuthenticationInfo(
            activity = activity,
            callback = loginListener
        )
    }

    private fun showErrorPopup(
        activity: Activity,
        loginResult: NXToyResult
    ) {
        val errorCode = loginResult.errorCode
        val errorMessage = loginResult.errorText
        showErrorPopup(
            activity = activity,
            errorCode = errorCode,
            errorMessage = errorMessage
        )
    }


    private fun showErrorPopup(
        activity: Activity,
        errorCode: Int,
        errorMessage: String
    ) {
        // 미인증 KRPC 유저가 아닌 경우 에러 메시지 뒤에 오류 코드를 붙인다.
        val message = when (errorCode) {
            // An unverified KRPC user sees the message alone. Every other code is appended, e.g.
            // "Login failed(1234)".
            AuthErrorCode.NotVerifiedKrpcUser.value -> {
                errorMessage
            }
            else -> {
                "$errorMessage($errorCode)"
            }
        }

        val errorAlertDialog = NUIAlertDialog(activity)
        errorAlertDialog.setMessage(message)
        errorAlertDialog.setPositiveButton(
            text = NUILocaleManager.localizedContext(applicationContext).getString(R.string.confirm),
            listener = null
        )
        errorAlertDialog.show()
    }

    /**
     * current result dispatching according to login result.
     * @param result sign in result.
     */
    fun dispatchSignInResult(result: NXToyResult) {
        // The listener is notified before dismiss, so it receives the result while the dialog
        // still exists. Every path through here closes the dialog.
        resultListener.onResult(result)
        // 결과 전송후 무조건 창을 닫는다.
        dismiss()
    }

    /**
     * handle sign in error
     *
     * @param activity currently activity that showing sign in popup.
     * @param loginResult reference of login result that contains error info of sign in.
     */
    fun handleSignInError(activity: Activity, loginResult: NXToyResult) {
        val enumErrorCode =
            AuthErrorCode.convertIntErrorCodeToEnumErrorCode(loginResult.errorCode)

        // The login buttons, hidden when the login started, are usable again after any error.
        (binding.root as NUILoginSelectView).setLoginSelectLayoutVisibility(View.VISIBLE)

        // Each error is handled one way only: retry with pending info, show the ban popup, pass
        // the result through and close, start Arena migration, or show an error popup. Unknown
        // codes get the error popup.
        when (enumErrorCode) {
            AuthErrorCode.UsingNpsnUserNeedResolve,
            AuthErrorCode.InactiveAccount,
            AuthErrorCode.WithdrawalProcessingByTheUser,
            AuthErrorCode.NeedAuth -> {
                signInWithPendingAuthenticationInfo(activity)
            }
            AuthErrorCode.NsrrsBlockIdentityVerification -> {
                showBannedUserPopup(activity, loginResult)
            }
            AuthErrorCode.NsrrsCommonBlock -> {
                dispatchSignInResult(loginResult)
            }
            // On success the migration re-enters signInWithProviderCode with the Arena type, which
            // overwrites lastTriedProviderCode.
            AuthErrorCode.NeedToCreateArenaAccount -> {
                migrateLegacyToArenaAccount(loginResult)
            }
            AuthErrorCode.AuthBannedUser,
            AuthErrorCode.NeedChannelingAgree -> {
                showErrorPopup(activity, loginResult)
            }
            // Resolver 액션을 필요로 하지 않아 아무 Action하지 않음.
            AuthErrorCode.NoActionRequired -> {
                // The dialog stays open and no result is sent to the listener.
                ToyLog.dd("No action required. errorCode:${loginResult.errorCode}")
            }

            else -> {
                showErrorPopup(activity, loginResult)
            }
        }
    }

    /**
     * 밴 유저 차단 팝업
     */
    private fun showBannedUserPopup(activity: Activity, loginResult: NXToyResult) {
        loginViewDelegate.showBannedUserPopup(
            activity = activity,
            result = loginResult
        )
    }

    /**
     * migrate user's legacy account into nexon arena account.<br>
     * it takes over sign in pending info to nexon arena login flow.
     */
    private fun migrateLegacyToArenaAccount(loginResult: NXToyResult) {
        loginViewDelegate.showArenaMigrationDialog(
            activity = activity,
            loginResult = loginResult,
            loginProviderCode = lastTriedProviderCode,
            onSuccess = {
                signInWithProviderCode(NXPLoginType.LoginTypeNXArena.value)
            },
            onError = { errorCode, errorMessage ->
                showErrorPopup(activity, errorCode, errorMessage.orEmpty())
            }
        )
    }

    companion object {

        const val TAG = "NUILoginSelectDialog"

        const val KEY_MEMBERSHIP_INFO = "useMembershipInfo"

        const val KEY_USE_NEXON_CI = "useNexonCI"

        @JvmStatic
        fun newInstance(
            activity: Activity,
            useMembershipList: List<Int>,
            useNexonCI: Boolean = true,
            loginViewDelegate: NUILoginViewDelegate,
            resultListener: NUILegacyListener
        ): NUILoginSelectDialog {
            // putIntegerArrayList requires an ArrayList, so the caller's List is copied into one.
            val safeUseMembershipList = ArrayList(useMembershipList)

            val args = Bundle().apply {
                putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                putBoolean(KEY_USE_NEXON_CI, useNexonCI)
                putIntegerArrayList(KEY_MEMBERSHIP_INFO, safeUseMembershipList)
            }

            // The delegate and listener are set as fields. Only the theme, CI flag and membership
            // list go through the arguments Bundle.
            val fragment = NUILoginSelectDialog().also {
                it.arguments = args
                it.loginViewDelegate = loginViewDelegate
                it.resultListener = resultListener
            }

            return fragment
        }
    }

    /** Callback invoked when sign in process has been done. */
    private val loginListener: (NXToyResult) -> Unit = { loginResult ->
        hideProgress()

        MainScope().launch {
            // Progress is already hidden at this point. Any code other than SUCCESS is routed
            // to handleSignInError instead of being sent to the listener.
            if (NXToyErrorCode.SUCCESS.code != loginResult.errorCode) {
                withContext(Dispatchers.Main) {
                    // Error 발생시 처리.
                    handleSignInError(activity = activity, loginResult = loginResult)
                }
            } else {
                withContext(Dispatchers.Main) {
                    dispatchSignInResult(loginResult)
                }
            }
        }
    }

    /** 약관 및 개인정보 처리방침 링크 버튼 클릭 리스너 */
    private val termsAndPrivacyPolicyLinkButtonClickListener = View.OnClickListener { v ->
        val clickedText = (v.tag as? String?).orEmpty()
        // The link's tag carries the text of the link the user tapped. A missing, non-String or
        // empty tag does nothing.
        if (clickedText.isEmpty()) {
            return@OnClickListener
        }
        val title =
            NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_terms_of_use_link)
        loginViewDelegate.showTermsAndPrivacyPolicyWeb(
            activity = activity,
            url = clickedText,
            title = title
        )
    }

    /** 접속 이력 버튼 클릭 리스너 */
    private val loginHistoryClickListener = View.OnClickListener { v ->
        loginViewDelegate.showLoginHistoryDialog(
            activity = activity
        )
    }

}
