/*
 * Code that works with numbers should use value, since reordering the entries changes ordinal but
 * not value.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model

/**
 * The user's answer to a consent, as the consent screens read and report it.
 */
enum class NXPUserConsentAgreementStatus(val value: Int) {
    Unknown(0),
    Agree(1),
    Disagree(2)
}
