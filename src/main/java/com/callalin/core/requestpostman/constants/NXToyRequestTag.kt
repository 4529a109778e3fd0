package com.callalin.core.requestpostman.constants

/** Which request a result answers, carried in NXToyResult.requestTag. */
enum class NXToyRequestTag(val value: Int) {
    Login(1),
    BillingPayment(2),
    BillingRestore(3),
    BillingFinish(4)
}
