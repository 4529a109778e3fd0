/*
 * Binds the Restore api to /restore; NXPStampRequestBase supplies the rest.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampRestoreRequest(api: NXPStampApi<NXPStampApi.SdkApi.Restore>) : NXPStampRequestBase(api, "/restore")
