package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm

/** The terms the sign-in service lists, each with whether the user agreed to it. */
class NXToyTermListResult(val terms: List<NXToyTerm> = emptyList()) : NXToyResult()
