/*
 * The companion builds its instance lazily around an NXPTermsImpl: the first getInstance call
 * creates it and later calls return the same object. Kotlin's lazy is synchronized by default, so
 * concurrent first calls still share one instance.
 */
package com.callalin.platform.ui.auth.terms.interfaces

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.auth.terms.impl.NUIGDPRTerms
import com.callalin.platform.ui.auth.terms.impl.NXPTermsImpl
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

/**
 * The terms of the sign-in service: their list, the agreement, and the dialogs that ask for it.
 * getInstance() gives the SDK's terms, whose dialogs are the GDPR ones.
 */
interface NXPTerms {
    /** Answers an NXToyTermListResult with the terms of the signed-in user. */
    fun getTermsList(listener: NUILegacyListener?)

    fun show(
        activity: Activity,
        termsList: MutableList<NXToyTerm>,
        showTermsOfPolicy: Boolean,
        nexonId: String?,
        listener: NUILegacyListener?,
        updateCallback: NXPUpdateNpTokenCallback?,
    )

    /**
     * Like getTermsList, but the request carries the given npToken.
     */
    fun getTermsListByGameToken(npToken: String, listener: NUILegacyListener?)

    /**
     * Only terms with isAgree set count as agreed in NXPTermsImpl.
     */
    fun agree(termsList: MutableList<NXToyTerm>, nexonId: String?, npToken: String?, listener: NXPAgreeTermsListener?)

    fun showTermsAgreementDialogForPolicy(
        activity: Activity,
        policyTermsList: List<NXToyTerm>,
        signUpTermsList: MutableList<NXToyTerm>,
        listener: NUILegacyListener?,
    )

    /**
     * Asks for no new token, so the listener gets only the result.
     */
    fun agreeTermsWithoutUpdateToyToken(termsList: MutableList<NXToyTerm>, listener: NUILegacyListener?)

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface NXPUpdateNpTokenCallback {
        fun onUpdate(npToken: String)
    }

    /** The agreement's result and, when it succeeded, the token the service issued with it. */
    fun interface NXPAgreeTermsListener {
        fun onResult(result: NXToyResult, npToken: String?)
    }

    companion object {
        private val terms: NXPTerms by lazy { NUIGDPRTerms(NXPTermsImpl()) }

        /**
         * JvmStatic lets Java call NXPTerms.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): NXPTerms = terms
    }
}
