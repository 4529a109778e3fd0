/*
 * Binds the SdkApi.Product api to /product; the base builds the body.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampProductInfoRequest(api: NXPStampApi<NXPStampApi.SdkApi.Product>) : NXPStampRequestBase(api, "/product")
