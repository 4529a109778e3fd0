/*
 * Binds the MarketProducts api to /market/products; NXPStampRequestBase does everything else.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampMarketProductsRequest(api: NXPStampApi<NXPStampApi.SdkApi.MarketProducts>) : NXPStampRequestBase(api, "/market/products")
