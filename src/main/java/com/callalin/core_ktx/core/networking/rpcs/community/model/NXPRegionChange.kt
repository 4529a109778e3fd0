package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * A change of the community's region.
 */
class NXPRegionChange
