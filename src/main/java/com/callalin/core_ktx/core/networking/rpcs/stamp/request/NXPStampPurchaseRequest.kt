/*
 * Binds the Purchase api to /purchase; the type argument accepts only that api.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampPurchaseRequest(api: NXPStampApi<NXPStampApi.SdkApi.Purchase>) : NXPStampRequestBase(api, "/purchase")
