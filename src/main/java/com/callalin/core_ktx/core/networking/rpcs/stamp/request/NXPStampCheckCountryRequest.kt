/*
 * Binds the CheckCountry api to /check/country; everything else comes from NXPStampRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampCheckCountryRequest(api: NXPStampApi<NXPStampApi.SdkApi.CheckCountry>) : NXPStampRequestBase(api, "/check/country")
