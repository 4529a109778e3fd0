package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.auth.provider.NUIWebOAuthViewTypeFinder
import com.callalin.platform.ui.web.legacy.NUIWebDialog
import com.callalin.platform.ui.web.legacy.NUIWebInfo
import com.callalin.platform.ui.web.legacy.interfaces.NUIWebSchemeActionListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.callalin.mdev.android.activity.NPActivityResultManager

/**
 * 라인 로그인용 Web인증 클래스
 */
internal class NUILineWebOAuthHelper(private val providerCode: Int) {
    private val viewTypeFinder = NUIWebOAuthViewTypeFinder()

    /**
     * 라인 로그인
     */
    suspend fun doLineLogin(activity: Activity) : Pair<Int, Bundle> {
        // first selects WebView or Custom Tab; second is the browser package passed to the Custom
        // Tab activity.
        val launchingViewType = viewTypeFinder.getLaunchingViewTypeAndPackage(activity)
        return when (launchingViewType.first) {
            NUIWebOAuthViewTypeFinder.ViewType.WEB -> {
                doWebViewLogin(activity)
            }
            NUIWebOAuthViewTypeFinder.ViewType.CUSTOM_TAB -> {
                doCustomTabLogin(activity, launchingViewType.second)
            }
        }
    }

    /**
     * WebView를 이용한 Line 로그인
     */
    private suspend fun doWebViewLogin(activity: Activity): Pair<Int, Bundle> = suspendCancellableCoroutine { cont ->
        val loginHandler = NUILineWebOAuthDataHandler(activity)
        val loginUri = loginHandler.createLoginUri().toString()

        // Declared before the listeners so they can capture it; it is assigned at creation below,
        // before the dialog is shown and any scheme action can fire.
        var dialog: NUIWebDialog? = null

        val dialogInfo = NUIWebInfo(loginUri)
        // Both tags carry the package name, so only redirects addressed to this app end the login.
        val completeActionTag = "nexonlineauth://${activity.packageName}/complete"
        val cancelActionTag = "nexonlineauth://${activity.packageName}/fail"
        dialogInfo.hasTitleBar = false
        dialogInfo.addSchemeAction(completeActionTag, object : NUIWebSchemeActionListener {
            override fun actionPerformed(url: String?, post: String?) {
                ToyLog.dd("line login success result: $url")
                dialog?.dismiss()
                // A missing post body still reports SUCCESS, with an empty bundle.
                val result = post?.let { loginHandler.createLoginResult(post) } ?: bundleOf()
                cont.safeResume(Pair(SUCCESS, result))
            }
        })

        dialogInfo.addSchemeAction(cancelActionTag, object : NUIWebSchemeActionListener {
            override fun actionPerformed(url: String?, post: String?) {
                ToyLog.e(Authentication.AUTHENTICATION, "line login fail result: $post")
                dialog?.dismiss()
                cont.safeResume(Pair(FAIL, bundleOf()))
            }
        })

        dialog = NUIWebDialog.newInstance(activity, dialogInfo, false) as NUIWebDialog
        // 사용자가 다이얼로그를 닫으면 취소로 처리
        dialog.setCloseListener { _, _ ->
            cont.safeResume(Pair(CANCEL, bundleOf()))
        }
        dialog.showDialog(activity, "LineLogin")
    }

    /**
     * CustomTabs를 이용한 Line 로그인
     */
    private suspend fun doCustomTabLogin(activity: Activity, packageName: String?): Pair<Int, Bundle> = suspendCancellableCoroutine { cont ->
        val activityResultCallback = object : NPActivityResultManager.ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
                ToyLog.dd("line login request code: $requestCode, result code: $resultCode")
                when (requestCode) {
                    providerCode -> {
                        when (resultCode) {
                            SUCCESS -> {
                                // The login result is read from the "bundle" extra set by the
                                // custom tab activity.
                                val bundle = data.getBundleExtra("bundle")
                                bundle?.let {
                                    cont.safeResume(Pair(resultCode, bundle))
                                }
                            }
                            FAIL, CANCEL -> {
                                cont.safeResume(Pair(resultCode, bundleOf()))
                            }
                            else -> {}
                        }
                    }
                    else -> {
                        // A result for any other request code still ends this login, reported as
                        // FAIL.
                        cont.safeResume(Pair(FAIL, bundleOf()))
                    }
                }
            }

        }
        // Registered before launching so the result is routed back by providerCode, which must
        // match the request code used below.
        NPActivityResultManager.getInstance()
            .registerActivityResultCallback(providerCode, activityResultCallback)

        val intent = Intent(activity, NUILineWebOAuthCustomTabActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("keyBrowserPackageName", packageName)
        activity.startActivityForResult(intent, providerCode)
    }

    companion object {
        internal const val SUCCESS = 200
        internal const val FAIL = 400
        /**
         * Equals Activity.RESULT_CANCELED, so a custom tab activity that finishes without setting
         * a result is reported as CANCEL.
         */
        internal const val CANCEL = 0
    }
}
