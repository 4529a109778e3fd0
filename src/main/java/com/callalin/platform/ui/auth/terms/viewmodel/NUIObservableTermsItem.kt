/*
 * Wraps a term with changeable checked state for data binding and the terms row adapter.
 */
package com.callalin.platform.ui.auth.terms.viewmodel

import androidx.databinding.BaseObservable
import com.callalin.core.session.model.NXToyTerm

/**
 * A term as its row shows it: checked is the user's choice, which onCheckedChange hands to the
 * view model; showContents asks for the term's page.
 */
class NUIObservableTermsItem(
    val term: NXToyTerm,
    private val onCheckedChange: () -> Unit,
    private val onShowContents: (String) -> Unit,
) : BaseObservable() {
    /**
     * Starts from the term's isAgree, but changing it never writes isAgree back;
     * NUITermsAgreementViewModel copies it over when agreeing.
     */
    var checked: Boolean = term.isAgree
        set(value) {
            // An equal value returns early, so neither the change listeners nor onCheckedChange
            // fire.
            if (field == value) return
            field = value
            notifyChange()
            onCheckedChange()
        }

    fun showContents() {
        // Does nothing for a term with no contents URL.
        term.contentsURL?.let(onShowContents)
    }
}
