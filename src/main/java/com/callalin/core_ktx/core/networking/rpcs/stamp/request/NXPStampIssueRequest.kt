/*
 * Binds the Issue api to /issue; the type argument accepts only that api.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampIssueRequest(api: NXPStampApi<NXPStampApi.SdkApi.Issue>) : NXPStampRequestBase(api, "/issue")
