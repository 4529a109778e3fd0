package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult

/** The result of a terms agreement: success, or the error code, message and detail. */
class NXToyAgreeTermResult : NXToyResult()
