/*
 * initialize must run first: it stores the full term list and builds the observable items, and
 * every check change then recomputes didAgreeAllRequiringTerms. agree and agreeWithoutTokenUpdate
 * copy each item's checked into its term and send the whole stored list to NXPTermsImpl. When the
 * reply comes, they set agreementResult or error. After onCleared, a late reply leaves every field
 * untouched.
 */
package com.callalin.platform.ui.auth.terms.viewmodel

import android.content.Context
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.auth.terms.impl.NXPTermsImpl
import com.callalin.platform.ui.model.NUIError

/**
 * The terms dialogs' state: the terms that need consent (those of the sign-up list not agreed yet,
 * or the given policy terms), whether every required one is checked, and the agreement, whose
 * result is the terms with isAgree set and the token the service issued ("" without an update).
 */
class NUITermsAgreementViewModel {
    companion object {
        /**
         * FILTER_FOR_POLICY shows shownTermsList as given; any other value drops the terms already
         * agreed.
         */
        const val FILTER_FOR_SIGN_IN = 0
        const val FILTER_FOR_POLICY = 1
    }

    val listOfRequiringConsent = ObservableField<List<NUIObservableTermsItem>>()
    val isInProgress = ObservableBoolean(false)
    val error = ObservableField<NUIError>()
    val agreementResult = ObservableField<Pair<List<NXToyTerm>, String>>()
    val clickedTermsID = ObservableInt()
    val clickedLinkUrl = ObservableField<String>()
    val didAgreeAllRequiringTerms = ObservableBoolean(false)

    private var allTerms: List<NXToyTerm> = emptyList()
    private var cleared = false

    fun initialize(
        context: Context,
        country: NXPLocale.COUNTRY,
        termsList: List<NXToyTerm>,
        shownTermsList: List<NXToyTerm>,
        filter: Int,
    ) {
        allTerms = termsList
        // With the sign-in filter and terms A (agreed) and B (not agreed), only B is shown.
        val shown = if (filter == FILTER_FOR_POLICY) shownTermsList else shownTermsList.filter { !it.isAgree }
        listOfRequiringConsent.set(shown.map { term ->
            NUIObservableTermsItem(term, { didAgreeAllRequiringTerms.set(validate(false)) }) { url ->
                clickedTermsID.set(term.termID)
                // Set again each time, so a second tap on the same link is seen too.
                clickedLinkUrl.set(null)
                clickedLinkUrl.set(url)
            }
        })
        // With one required checked term and one optional unchecked term, validate(false) is true
        // because optional terms are skipped, while validate(true) would be false.
        didAgreeAllRequiringTerms.set(validate(false))
    }

    /** Whether the required terms (all terms when includeOptional) are checked. */
    fun validate(includeOptional: Boolean): Boolean =
        listOfRequiringConsent.get().orEmpty().all { it.checked || (!includeOptional && it.term.isOptional) }

    /** Agrees to the checked terms; the result carries the new token. */
    fun agree() = request(true)

    fun agreeWithoutTokenUpdate() = request(false)

    private fun request(updateToken: Boolean) {
        // Writes the choices into the NXToyTerm objects themselves, which are the ones in allTerms
        // when shownTermsList was taken from it; terms not shown keep their own isAgree.
        listOfRequiringConsent.get().orEmpty().forEach { it.term.isAgree = it.checked }
        isInProgress.set(true)
        // A new NXPTermsImpl calls the service directly, not through NXPTerms.getInstance().
        val terms = NXPTermsImpl()
        val answer = { result: NXToyResult, token: String? ->
            if (!cleared) {
                isInProgress.set(false)
                // On success agreementResult gets allTerms, with isAgree as set above, and the
                // token, or an empty string when none came back.
                if (result.errorCode == 0) agreementResult.set(allTerms to token.orEmpty())
                else error.set(NUIError(result.errorCode, result.errorText.orEmpty(), result.errorDetail))
            }
        }
        if (updateToken) {
            // Both calls get all of allTerms, not just the shown items; NXPTermsImpl sends the IDs
            // of those with isAgree set.
            terms.agree(allTerms.toMutableList(), null, null) { result, token -> answer(result, token) }
        } else {
            terms.agreeTermsWithoutUpdateToyToken(allTerms.toMutableList()) { answer(it, null) }
        }
    }

    fun onCleared() {
        // Only the late answer is suppressed; the request itself keeps running.
        cleared = true
    }
}
