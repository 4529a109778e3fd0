package com.navercorp.nid.profile.data

/** Stand-in (stubs/): the Naver profile of the signed-in account. */
class NidProfileResponse(val profile: NidProfile?)

/**
 * Keeps only id and email, where Naver's profile carries more fields.
 */
class NidProfile(val id: String?, val email: String?)
