/*
 * Binds the SubscriptionIssue api to /subscription/issue; the base supplies everything else.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampSubscriptionIssueRequest(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionIssue>) : NXPStampRequestBase(api, "/subscription/issue")
