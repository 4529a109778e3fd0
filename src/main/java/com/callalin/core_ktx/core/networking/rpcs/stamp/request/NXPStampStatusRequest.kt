/*
 * Binds the StampStatus api to /status; the type argument accepts only that api.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampStatusRequest(api: NXPStampApi<NXPStampApi.SdkApi.StampStatus>) : NXPStampRequestBase(api, "/status")
