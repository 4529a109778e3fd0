/*
 * Wraps another NXPTerms and forwards the fetch and agreement calls to it unchanged, while
 * supplying its own two dialog flows. show and showTermsAgreementDialogForPolicy each rebuild the
 * caller's term list from its JSON string and hand the rebuilt terms to a dialog. Results come
 * back through the dialog callback and become an NXToyAgreeTermResult for the listener, with error
 * fields filled only on failure. Only show writes anything back to the caller's list, copying
 * isAgree onto entries with matching termIDs once the dialog completes.
 */
package com.callalin.platform.ui.auth.terms.impl

import android.app.Activity
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.auth.terms.interfaces.NXPTerms
import com.callalin.platform.ui.auth.terms.view.NUIRichContentTermsAgreementDialog
import com.callalin.platform.ui.auth.terms.view.NUITermsOfPolicyDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult

internal class NUIGDPRTerms(private val terms: NXPTerms) : NXPTerms {

    override fun getTermsList(listener: NUILegacyListener?) {
        terms.getTermsList(listener)
    }

    override fun show(
        activity: Activity,
        termsList: MutableList<NXToyTerm>,
        showTermsOfPolicy: Boolean,
        nexonId: String?,
        listener: NUILegacyListener?,
        updateCallback: NXPTerms.NXPUpdateNpTokenCallback?,
    ) {
        // The round trip through JSON gives the dialog terms decoded from a string rather than the
        // caller's entries, so edits made in the dialog reach termsList only through onComplete. A
        // null decode leaves the dialog with an empty list.
        val result: ArrayList<NXToyTerm>? = NXPJsonUtil.fromObject(NXPJsonUtil.toJsonString(termsList).orEmpty())

        val safeTermsList = result ?: emptyList()

        val dialog = NUIRichContentTermsAgreementDialog.newInstance(
            activity,
            safeTermsList,
            showTermsOfPolicy,
            nexonId,
        )

        dialog.callback = object : NUIRichContentTermsAgreementDialog.Callback {
            override fun onComplete(
                agreedTermsList: List<NXToyTerm>,
                updatedNptoken: String,
            ) {
                // An empty token is treated as no change, so updateCallback fires only when the
                // dialog returns a new one.
                updatedNptoken.takeIf { it.isNotEmpty() }?.let { updateCallback?.onUpdate(it) }
                updateAgreementState(termsList, agreedTermsList.associateBy { it.termID })   // 만약 termID가 중복되면 데이터가 왜곡되는 문제 발생.
                listener?.onResult(NXToyAgreeTermResult())
            }

            override fun onFailure(error: NUIError) {
                listener?.onResult(
                    NXToyAgreeTermResult().apply {
                        errorCode = error.code
                        errorText = error.message
                        errorDetail = error.detail
                    },
                )
            }
        }
        dialog.showDialog(activity, "NUIRichContentTermsAgreementDialog")
    }

    /**
     * termsList 항목 중 termID가 일치하는 항목에 동의 여부를 반영한다.
     */
    private fun updateAgreementState(
        termsList: MutableList<NXToyTerm>,
        updatedTermsList: Map<Int, NXToyTerm>,
    ) {
        for (term in termsList) {
            // Terms without a match keep their current isAgree. For example, IDs [1, 2, 3] with a
            // map holding only ID 2 change term 2 alone.
            val agreedTerm = updatedTermsList[term.termID] ?: continue

            term.isAgree = agreedTerm.isAgree
        }
    }

    override fun getTermsListByGameToken(
        npToken: String,
        listener: NUILegacyListener?
    ) {
        terms.getTermsListByGameToken(npToken, listener)
    }

    override fun agree(
        termsList: MutableList<NXToyTerm>,
        nexonId: String?,
        npToken: String?,
        listener: NXPTerms.NXPAgreeTermsListener?,
    ) {
        terms.agree(termsList, nexonId, npToken, listener)
    }

    override fun showTermsAgreementDialogForPolicy(
        activity: Activity,
        policyTermsList: List<NXToyTerm>,
        signUpTermsList: MutableList<NXToyTerm>,
        listener: NUILegacyListener?
    ) {
        val result: ArrayList<NXToyTerm>? = NXPJsonUtil.fromObject(NXPJsonUtil.toJsonString(signUpTermsList).orEmpty())

        val safeAllTermsList = result ?: emptyList()
        // Filled from the decoded sign-up terms, not from policyTermsList, so the dialog receives
        // the same objects in both lists.
        val safePolicyTermsList = ArrayList<NXToyTerm>()
        val allTermsMap = safeAllTermsList.associateBy { it.termID } // 만약 termID가 중복되면 데이터가 왜곡되는 문제 발생.
        // Keeps the order of policyTermsList and drops policy IDs that are absent from the sign-up
        // list. For example, sign-up IDs [1, 2, 3] with policy IDs [3, 5] give a list holding term
        // 3 only.
        policyTermsList.forEach { policyTerm ->
            allTermsMap[policyTerm.termID]?.let { safePolicyTermsList.add(it) }
        }

        val termsOfPolicyDialog = NUITermsOfPolicyDialog.newInstance(
            activity,
            safeAllTermsList,
            safePolicyTermsList,
        )

        termsOfPolicyDialog.callback = object : NUITermsOfPolicyDialog.Callback {
            override fun onComplete(listOfRequiringConsent: List<NXToyTerm>) {
                listener?.onResult(NXToyAgreeTermResult())
            }

            override fun onFailure(error: NUIError) {
                listener?.onResult(
                    NXToyAgreeTermResult().apply {
                        errorCode = error.code
                        errorText = error.message
                        errorDetail = error.detail
                    },
                )
            }
        }
        termsOfPolicyDialog.showDialog(activity, "NUITermsOfPolicyDialog")
    }

    override fun agreeTermsWithoutUpdateToyToken(
        termsList: MutableList<NXToyTerm>,
        listener: NUILegacyListener?
    ) {
        terms.agreeTermsWithoutUpdateToyToken(termsList, listener)
    }
}
