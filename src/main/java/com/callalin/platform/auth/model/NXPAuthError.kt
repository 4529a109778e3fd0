package com.callalin.platform.auth.model

/** Why a provider sign-in failed: a code from NXToyErrorCode, a text and a detail. */
class NXPAuthError(val code: Int, val message: String?, val detail: String?)
