/*
 * Binds the SubscriptionLink api to /subscription/link; NXPStampRequestBase builds the body.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampSubscriptionLinkRequest(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionLink>) : NXPStampRequestBase(api, "/subscription/link")
