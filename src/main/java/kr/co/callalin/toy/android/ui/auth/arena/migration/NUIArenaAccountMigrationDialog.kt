/*
 * A navigation dialog that runs the arena account migration flow and reports one result to a
 * Callback. newInstance stores the previous account's data, the migration token and the provider
 * code in the arguments, with a theme. The root notice fragment is built from those arguments.
 * Each NUIFragment shown through navigate shares one fragment callback. Showing the completion
 * fragment sets didCompleteMigration. That flag decides whether closing the dialog or pressing
 * back reports success or a user cancel.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import com.callalin.core.auth.AuthErrorCode
import com.callalin.npaccount.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.base.NUIFragmentCallback
import com.callalin.platform.ui.base.NUINavigationDialogBase
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.fragment.NUIArenaAccountMigrationCompletionFragment
import kr.co.callalin.toy.android.ui.auth.arena.migration.fragment.NUIArenaAccountMigrationNoticeFragment

internal class NUIArenaAccountMigrationDialog: NUINavigationDialogBase() {
    companion object {
        const val TAG = "NUIArenaAccountMigrationDialog"

        const val KEY_PREV_GUID = "prevGuid"
        const val KEY_PREV_MEMBER_ID = "prevMemberID"
        const val KEY_PREV_MEMBER_TYPE = "prevMemberType"
        const val KEY_MIGRATION_TOKEN = "migrationToken"
        const val KEY_CURRENT_PROVIDER_CODE = "currentProviderCode"

        const val KEY_ACCOUNT_EMAIL = "accountEmail"
        const val KEY_TPA_EMAIL = "tpaEmail"


        @JvmStatic
        fun newInstance(activity: Activity,
                        prevGuid: String,
                        prevMemberID: String,
                        prevMemberType: Int,
                        token: String,
                        currentProviderCode: Int
        ): NUIArenaAccountMigrationDialog {
            // The arguments bundle is where onCreateRootFragment later reads these values, through
            // the same KEY_ constants.
            return NUIArenaAccountMigrationDialog().apply {
                arguments = Bundle().apply {
                    putInt(
                        "android:theme",
                        NUIDialogBase.getToyDefaultTheme(activity)
                    )

                    putString(KEY_PREV_GUID, prevGuid)
                    putString(KEY_PREV_MEMBER_ID, prevMemberID)
                    putInt(KEY_PREV_MEMBER_TYPE, prevMemberType)
                    putString(KEY_MIGRATION_TOKEN, token)
                    putInt(KEY_CURRENT_PROVIDER_CODE, currentProviderCode)
                }
            }
        }
    }


    // 마이그레이션 진행 여부를 판단하기 위한 변수, AccountCompletion 화면으로 이동 시 true로 변경
    private var didCompleteMigration: Boolean = false

    /**
     * Set by the caller. It is cleared after the first result, so later dispatches do nothing.
     */
    var callback: Callback? = null

    override fun onCreateRootFragment(bundle: Bundle?): NUIFragment {
        // Missing arguments fall back to "" for strings and 0 for ints, so the notice fragment is
        // always created.
        val args = bundle ?: Bundle.EMPTY
        val prevGuid = args.getString(KEY_PREV_GUID) ?: ""
        val prevMemberID = args.getString(KEY_PREV_MEMBER_ID) ?: ""
        val prevMemberType = args.getInt(KEY_PREV_MEMBER_TYPE)
        val migrationToken = args.getString(KEY_MIGRATION_TOKEN) ?: ""
        val currentProviderCode = args.getInt(KEY_CURRENT_PROVIDER_CODE)

        // The order here differs from newInstance: the token comes before the member type.
        return NUIArenaAccountMigrationNoticeFragment.newInstance(
            prevGuid,
            prevMemberID,
            migrationToken,
            prevMemberType,
            currentProviderCode
        )
    }

    /**
     * Closing before the completion screen reports a cancel using AuthErrorCode.UserCancel and the
     * localized npres_logincancel text. Closing after it reports success.
     */
    override fun willCloseDialog(source: CloseEventSource, closingFragment: Fragment?) {
        if (didCompleteMigration) {
            dispatchSuccessResult()
        } else {
            dispatchFailResult(
                AuthErrorCode.UserCancel.value,
                NUILocaleManager.getString(
                    applicationContext,
                    R.string.npres_logincancel
                )
            )
        }
    }

    override fun navigate(fragment: Fragment, withAnimation: Boolean) {
        // The callback is attached before super.navigate, so the fragment has it when it is shown.
        if (fragment is NUIFragment) {
            fragment.setFragmentCallback(fragmentCallback)
        }

        // The flag is set as soon as the completion fragment is navigated to. Nothing here resets
        // it.
        if (fragment is NUIArenaAccountMigrationCompletionFragment) {
            didCompleteMigration = true
        }

        super.navigate(fragment, withAnimation)
    }

    /**
     * Both outcomes report first and then dismiss. If willCloseDialog runs afterwards, the cleared
     * callback keeps a second result from reaching the caller.
     */
    private val fragmentCallback = object : NUIFragmentCallback {
        override fun onSuccess(result: Any) {
            dispatchSuccessResult()
            dismiss()
        }
        override fun onFailure(error: NUIError) {
            dispatchFailResult(error.code, error.message)
            dismiss()
        }
    }
    /**
     * After completion, back reports success and closes instead of running the default back
     * handling.
     */
    override fun onBackPressed() {
        if (didCompleteMigration){
            dispatchSuccessResult()
            dismiss()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The callback is cleared after the call, so the caller gets at most one result however many
     * close paths run.
     */
    private fun dispatchSuccessResult() {
        callback?.onComplete()
        callback = null
    }

    private fun dispatchFailResult(code: Int, message: String?) {
        callback?.onFailure(code, message)
        callback = null
    }

    /**
     * Implemented by the caller: onComplete on success, or onFailure with an AuthErrorCode value
     * or a fragment's error code and its message.
     */
    interface Callback {
        fun onComplete()
        fun onFailure(errorCode: Int, errorMessage: String?)
    }
}
