package com.callalin.platform.ui.board

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPUserConsentResponse
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse
import com.callalin.core_ktx.operate.batchnotice.NXPBatchNotice
import com.callalin.core_ktx.operate.userconsent.NXPUserConsent
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.HttpURLConnection

class NUIOperate {

    companion object {
        //////////// Batch Notice
        const val PATH_BATCH_NOTICE_VIEW = "batch-notice"
        const val PATH_BATCH_NOTICE_LIST = "list"
        const val BATCH_NOTICE_SCREEN_NAME = "batch_notice"
        const val BATCH_NOTICE_TAG = "NUIBatchNoticeDialog"
        //////////// Batch Notice

        /**
         * 사용자 동의 UI를 띄우는 메소드
         * @param activity 메소드를 호출한 copyActivity
         * @param placementCode 배치 코드
         * @param userConsentStateCallback 사용자 동의 상태 콜백
         * @param failedCallback 실패 콜백
         * */
        fun showUserConsentPopup(
            activity: Activity,
            placementCode: String,
            userConsentStateCallback: (type: Int?, contentHash: String?) -> Unit,
            failedCallback: (NUIError) -> Unit
        ) {
            // Without a valid session no request is made; the caller gets failedCallback with the
            // auth-not-valid code, a localized message and an empty detail.
            val session = NXToySessionManager.getInstance().validSession

            if (session != null) {
                // The popup request runs in a new Main-dispatcher scope that is not tied to the
                // activity, so finishing the activity does not cancel it.
                CoroutineScope(Dispatchers.Main).launch {
                    NUIUserConsentDialog.requestUserConsentPopup(
                        placementCode,
                        session,
                        userConsentStateCallback,
                        activity,
                        failedCallback
                    )
                }
            } else {
                val applicationContext = activity.applicationContext
                failedCallback(
                    NUIError(
                        NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                        NUILocaleManager.getString(applicationContext, R.string.npres_get_userinfo_fail),
                        ""
                    )
                )
            }
        }

        /**
         * 사용자 동의 리스트 UI를 띄우는 메소드
         * @param activity 메소드를 호출한 copyActivity
         * @param title 제목
         * @param meta 메타 정보
         */
        fun showUserConsentList(activity: Activity, title: String, meta: String) {
            // With no valid session nothing is shown, and no callback tells the caller so.
            val session = NXToySessionManager.getInstance().validSession
            if (session != null) {
                NUIUserConsentListDialog.newInstance(activity, title, meta).showDialog(
                    activity,
                    "NUIUserConsentListDialog"
                )
            }
        }

        /**
         * 배치 공지를 보여주는 메소드
         * @param activity 메소드를 호출한 copyActivity
         * @param closeCallback 팝업 닫힘 callback (시작 URL, 현재 index)
         */
        fun showBatchNotice(activity: Activity, closeCallback: (startUrl: String?, index: Int?) -> Unit) {
            val noticeDialog = NUIBatchNoticeDialog.newInstance()
            // The close listener is attached before the dialog is shown, so it is already in place
            // when the dialog opens.
            noticeDialog.setCloseListener(closeCallback)
            noticeDialog.showDialog(activity, BATCH_NOTICE_TAG)
        }

        /**
         * 배치 공지를 조회하는 메소드
         * @param noticeId 조회하고자 하는 noticeId
         * @param callback 배치 공지 응답 callback
         */
        fun fetchBatchNotice(noticeId: Long, callback: NXPNetworkCallback<NXPExistBatchNoticeResponse>) {
            NXPBatchNotice.fetchBatchNotice(noticeId, callback)
        }

        /**
         * 배치 공지 뷰 URI 얻는 메소드
         * @param path : resource path. (null or "" is mean a preferred resource.)
         * @param commId : Set preferred noticeId. (null or "" is mean a current server time.)
         */
        fun getBatchNoticeUri(path: String? = null, commId: String? = null): Uri {
            // The BatchNotice server URL from the app config is the base. With path "list" and
            // commId "42" the result is <base>/batch-notice/list?gid=<serviceId>&locale=<locale
            // code>&commId=42.
            val batchNoticeServerUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.BatchNotice)
            val serviceId = NXPApplicationConfigManager.getInstance().serviceId
            val locale = NUILocaleManager.getLocale().getLocaleCode()

            val uri = Uri.parse(batchNoticeServerUrl).buildUpon()
                .appendPath(PATH_BATCH_NOTICE_VIEW)
                .apply {
                    // A null or empty path leaves the URI ending at batch-notice.
                    if (!path.isNullOrEmpty()) {
                        appendPath(path)
                    }
                }
                .appendQueryParameter("gid", serviceId)
                .appendQueryParameter("locale", locale)
                .apply {
                    // A null or empty commId drops the parameter entirely instead of sending it
                    // empty.
                    if (commId.isNullOrEmpty() == false) {
                        appendQueryParameter("commId", commId)
                    }
                }

            return uri.build()
        }

        /**
         * 사용자 동의 상태를 조회하는 메소드
         * @param placementCode : 배치코드
         * */
        suspend fun getUserConsentState(placementCode: String?): Result<NXPUserConsentResponse>
        {
            // Without a valid session the request is still sent, with an empty userId.
            val session = NXToySessionManager.getInstance().validSession
            val serviceId = NXPApplicationConfigManager.getInstance().serviceId
            val overseaUid = session?.userId ?: ""

            return NXPUserConsent.getUserConsent(
                serviceId, NUILocaleManager.getCountry().getCountryCode(), overseaUid, placementCode
            )
        }

        /**
         * 사용자 동의와 관련된 case 별 결과를 반환해주는 메소드
         * */
        fun getUserConsentStateErrorResult(context: Context, error: NXPError): NUIError {
            // A 401 is mapped to the same auth-not-valid error that showUserConsentPopup reports
            // for a missing session. Other errors keep their code and detail, and a null text
            // becomes an empty message.
            if(error.errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Session Error, 로그인 정보가 유효하지 않습니다.
                return NUIError(
                    code = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                    message = NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail),
                    detail = ""
                )
            } else {
                return NUIError(
                    code = error.errorCode,
                    message = error.errorText ?: "",
                    detail = error.errorDetail
                )
            }
        }

        /**
         * 사용자 동의 여부를 전송하는 메소드
         * @param placementCode : 배치코드
         * @param isAgree : 동의 여부
         * */
        suspend fun setUserConsentState(placementCode: String?, isAgree: Boolean): Result<NXPUserConsentResponse>
        {
            val serviceId = NXPApplicationConfigManager.getInstance().serviceId
            val session = NXToySessionManager.getInstance().validSession
            // Same rule as the lookup: with no session, an empty userId is sent.
            val overseaUid = session?.userId ?: ""

            return NXPUserConsent.sendUserConsent(serviceId, NUILocaleManager.getCountry().getCountryCode(), overseaUid, placementCode, isAgree)
        }
    }
}
