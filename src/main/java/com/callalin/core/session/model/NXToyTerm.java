package com.callalin.core.session.model;

/**
 * A term that the user agreed to at sign-in; named by the push settings' delegates.
 */
public class NXToyTerm {
}
