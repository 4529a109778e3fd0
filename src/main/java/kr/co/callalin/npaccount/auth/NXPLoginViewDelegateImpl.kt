/*
 * Implements the login view delegate by passing login, account change, sign-out and credential
 * removal to the NXToyAuthManager singleton. It also opens the ban popup, the terms or policy web
 * page, the login history dialog and the account migration dialog. Every manager call that takes a
 * listener wraps that listener in a lambda which unwraps the manager's nullable result. The
 * migration flow shares state with the session manager: it sets a credential before showing its
 * dialog and discards it when the dialog finishes.
 */
package kr.co.callalin.npaccount.auth

import android.app.Activity

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.npaccount.services.NXPBanUserHandler
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationDialog
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog

internal class NXPLoginViewDelegateImpl: NUILoginViewDelegate {

    override fun loginWithType(
        activity: Activity,
        type: Int,
        loginListener: (result: NXToyResult) -> Unit
    ) {
        // The manager's callback result is nullable. `!!` makes a null result throw
        // NullPointerException inside the callback instead of reaching loginListener.
        NXToyAuthManager.getInstance().loginWithType(
            activity,
            type,
            { result ->
                loginListener.invoke(result!!)
            }
        )
    }

    override fun signInWithPendingAuthenticationInfo(
        activity: Activity,
        loginListener: (result: NXToyResult) -> Unit
    ) {
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(
            activity,
            { result ->
                loginListener.invoke(result!!)
            }
        )
    }

    override fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        // A new handler is built for each call and given the result at once. No handler instance
        // is kept afterwards.
        NXPBanUserHandler(activity, null).onResult(result)
    }

    override fun showTermsAndPrivacyPolicyWeb(activity: Activity, clickedText: String, termsLinkText: String) {
        // Plain string equality picks the terms URL only when clickedText exactly matches
        // termsLinkText. Any other text, including one that differs only in letter case, opens the
        // policy URL.
        val url = if (clickedText == termsLinkText) {
            NXPArenaUtil.getTermURL()
        } else {
            NXPArenaUtil.getPolicyURL()
        }

        val info = NXPWebInfo(url).apply {
            titleBar = false
        }

        NXBoardManager.getInstance().showWeb(activity, info, true, null)
    }

    override fun showLoginHistoryDialog(activity: Activity) {
        // Every call builds a new dialog with the AGREE alert type and shows it under the tag
        // "NPDialogBase".
        NXPLoginHistoryDialog.newInstance(activity,
            NXPLoginHistoryAlertType.AGREE
        )
            .showDialog(activity, "NPDialogBase")
    }

    override fun showArenaMigrationDialog(
        activity: Activity,
        result: NXToyResult,
        type: Int,
        successCallback: () -> Unit,
        failCallback: (errorCode: Int, errorMessage: String?) -> Unit
    ) {
        // Only a ToyLoginResult carries the guid, token and previous-account fields the dialog
        // needs. Any other result is only logged, and neither successCallback nor failCallback is
        // invoked, so the caller gets no answer.
        if (result is ToyLoginResult) {
            val info = result.result
            // The new guid and token are set as the session credential before the dialog is
            // created. Both callback paths below discard that credential again.
            NXToySessionManager.getInstance().onUpdateCredential(
                NXPAuthRequestCredential(
                    info.guid,
                    info.token
                )
            )
            val migrationDialog = NUIArenaAccountMigrationDialog.newInstance(
                activity,
                info.prevGuid,
                info.prevMemberId,
                info.prevMemberType,
                info.token,
                type
            )
            // Each outcome discards the credential before notifying the caller. The caller's
            // callback therefore runs with the credential already cleared.
            migrationDialog.callback = object : NUIArenaAccountMigrationDialog.Callback {
                override fun onComplete() {
                    NXToySessionManager.getInstance().onDiscardCredential()
                    successCallback.invoke()
                }

                override fun onFailure(errorCode: Int, errorMessage: String?) {
                    NXToySessionManager.getInstance().onDiscardCredential()
                    failCallback.invoke(errorCode, errorMessage)
                }
            }
            migrationDialog.showDialog(activity, "NUIArenaAccountMigrationDialog")
        } else {
            ToyLog.e("[LoginSelector] signInResult type is unexpected. resultClass:${result::class.java.name}")
        }
    }

    override fun signOut(activity: Activity, listener: NUILegacyListener?) {
        // The listener is optional. With null, logout still runs and its result is dropped.
        NXToyAuthManager.getInstance().logout(
            activity,
            { result ->
                listener?.onResult(result!!)
            }
        )
    }

    override fun internalSignOut(listener: NUILegacyListener?) {
        // Unlike signOut, this call takes no Activity. As there, a null listener simply drops the
        // result.
        NXToyAuthManager.getInstance().internalSignOut(
            { result ->
                listener?.onResult(result!!)
            }
        )
    }

    override fun changeAccount(activity: Activity, type: Int, loginListener: (result: NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().changeAccount(
            activity,
            type,
            { result ->
                loginListener.invoke(result!!)
            }
        )
    }

    override fun deleteLocalCredential(activity: Activity) {
        // Only the activity's application context is handed to the manager.
        NXToyAuthManager.getInstance().deleteLocalCredential(activity.applicationContext)
    }

    override fun deleteGuestUserId() {
        NXToyAuthManager.getInstance().deleteGuestUserId()
    }

    override fun disconnectAuthProvider(type: Int) {
        NXToyAuthManager.getInstance().disconnectAuthProvider(type, null)
    }
}
