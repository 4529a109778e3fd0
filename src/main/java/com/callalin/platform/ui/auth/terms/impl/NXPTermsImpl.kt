/*
 * Every public call goes into request(), which enqueues one NXPAuthRequest on a new
 * NXPBoltRequestManager. request() turns the reply into an NXToyAgreeTermResult and, only on
 * success, passes the parsed NXPTermsResponse along. Listing maps that response to an
 * NXToyTermListResult. Agreeing sends the IDs of the terms marked isAgree, then either returns the
 * issued npToken or ignores it. Both dialog methods throw, so callers must use an NXPTerms that
 * supplies its own dialogs.
 */
package com.callalin.platform.ui.auth.terms.impl

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.platform.ui.auth.terms.interfaces.NXPTerms
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.auth.request.NXPAuthRequest
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult
import kr.co.callalin.npaccount.auth.result.NXToyTermListResult

/**
 * The terms calls of the sign-in service (its /terms paths): the user's terms and the agreement to
 * the agreed ones of a list, with or without a new token. Its own dialogs are NUIGDPRTerms'.
 */
internal class NXPTermsImpl : NXPTerms {
    override fun getTermsList(listener: NUILegacyListener?) = requestList(null, listener)

    override fun getTermsListByGameToken(npToken: String, listener: NUILegacyListener?) = requestList(npToken, listener)

    override fun agree(termsList: MutableList<NXToyTerm>, nexonId: String?, npToken: String?, listener: NXPTerms.NXPAgreeTermsListener?) {
        // The two extra entries stay in the body map even when null; the listener gets a token
        // only from a successful response, since request passes null otherwise.
        request(PATH_AGREE, agreement(termsList, true) + mapOf("nexonId" to nexonId, "npToken" to npToken)) { result, response ->
            listener?.onResult(result, response?.npToken)
        }
    }

    override fun agreeTermsWithoutUpdateToyToken(termsList: MutableList<NXToyTerm>, listener: NUILegacyListener?) {
        // updateToken is false here, and any token in the response is dropped.
        request(PATH_AGREE, agreement(termsList, false)) { result, _ -> listener?.onResult(result) }
    }

    override fun show(
        activity: Activity, termsList: MutableList<NXToyTerm>, showTermsOfPolicy: Boolean, nexonId: String?,
        listener: NUILegacyListener?, updateCallback: NXPTerms.NXPUpdateNpTokenCallback?,
    ) = throw UnsupportedOperationException("NUIGDPRTerms shows the terms")

    override fun showTermsAgreementDialogForPolicy(
        activity: Activity, policyTermsList: List<NXToyTerm>, signUpTermsList: MutableList<NXToyTerm>, listener: NUILegacyListener?,
    ) = throw UnsupportedOperationException("NUIGDPRTerms shows the terms")

    /**
     * Only checked terms are sent: with term 1 agreed, term 2 not and term 3 agreed, termIDs is
     * [1, 3]. An all-unchecked list still sends an empty list.
     */
    private fun agreement(termsList: List<NXToyTerm>, updateToken: Boolean) =
        mapOf("termIDs" to termsList.filter { it.isAgree }.map { it.termID }, "updateToken" to updateToken)

    private fun requestList(npToken: String?, listener: NUILegacyListener?) {
        // On failure the listener gets the error result itself; on success it gets a list result
        // built from the response's terms, or an empty list when the service sent none.
        request(PATH_LIST, mapOf("npToken" to npToken)) { result, response ->
            listener?.onResult(
                if (response == null) result else NXToyTermListResult(response.terms.orEmpty())
            )
        }
    }

    /** Answers the result, and the service's answer when it succeeded. */
    private fun request(path: String, values: Map<String, Any?>, answer: (NXToyResult, NXPTermsResponse?) -> Unit) {
        NXPBoltRequestManager().enqueue(NXPAuthRequest(path, values), NXPTermsResponse::class.java,
            object : NXPNetworkCallback<NXPTermsResponse> {
                // A reply that arrives with a non-zero errorCode is a failure too: the caller gets
                // that code and text, and a null response.
                override fun onSuccess(response: NXPTermsResponse) = if (response.errorCode == 0) {
                    answer(NXToyAgreeTermResult(), response)
                } else {
                    answer(NXToyAgreeTermResult().apply { errorCode = response.errorCode; errorText = response.errorText.orEmpty() }, null)
                }

                // Transport errors pass on their code, text and detail, with nulls turned into
                // empty strings.
                override fun onFailure(error: NXPError) = answer(
                    NXToyAgreeTermResult().apply {
                        errorCode = error.errorCode; errorText = error.errorText.orEmpty(); errorDetail = error.errorDetail.orEmpty()
                    }, null
                )
            })
    }

    /** The service's answer: a code, the terms it lists, the token it issues with an agreement. */
    data class NXPTermsResponse(
        val errorCode: Int = 0,
        val errorText: String? = null,
        val terms: List<NXToyTerm>? = null,
        val npToken: String? = null,
    ) : NXPResponse

    /**
     * The paths are relative and go into NXPAuthRequest, which the Bolt request manager sends.
     */
    companion object {
        private const val PATH_LIST = "/terms/list"
        private const val PATH_AGREE = "/terms/agree"
    }
}
