/*
 * Binds the Subscriptions api to /subscriptions; the base supplies method and URL.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampSubscriptionsRequest(api: NXPStampApi<NXPStampApi.SdkApi.Subscriptions>) : NXPStampRequestBase(api, "/subscriptions")
