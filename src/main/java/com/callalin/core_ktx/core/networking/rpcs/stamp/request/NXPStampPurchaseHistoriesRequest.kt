/*
 * Binds the PurchaseHistories api to /purchase/histories; every other property comes from
 * NXPStampRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampPurchaseHistoriesRequest(api: NXPStampApi<NXPStampApi.SdkApi.PurchaseHistories>) : NXPStampRequestBase(api, "/purchase/histories")
