/*
 * Binds the Enter api to /enter; NXPStampRequestBase supplies the rest.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampEnterRequest(api: NXPStampApi<NXPStampApi.SdkApi.Enter>) : NXPStampRequestBase(api, "/enter")
