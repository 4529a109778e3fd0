/*
 * Public-field record of one term: its id, title, contents link, and its optional and agreed
 * flags.
 */
package com.callalin.core.session.model;

/**
 * A term that the user agrees to at sign-in, as the sign-in service lists it; named by the push
 * settings' delegates. isOptional terms may stay unagreed.
 */
public class NXToyTerm {
    public int termID;
    public String title;
    public String contentsURL;
    public boolean isOptional;
    public boolean isAgree;
}
