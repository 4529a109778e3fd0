/*
 * Binds the Finish api, a ServerApi rather than an SdkApi, to /finish.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampFinishRequest(api: NXPStampApi<NXPStampApi.ServerApi.Finish>) : NXPStampRequestBase(api, "/finish")
