package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * A change of the community's region: the community that serves the country.
 */
data class NXPRegionChange(
    val communityId: Long = 0,
    val countryCode: String? = null
)
