package com.navercorp.nid.oauth

import android.os.Handler
import android.os.Looper
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse

/** Stand-in (stubs/): reads the profile of the account that signed in. */
class NidOAuthLogin {
    /**
     * Makes no network call, unlike the SDK: it answers the profile that NaverIdLoginSDK holds.
     */
    fun callProfileApi(callback: NidProfileCallback<NidProfileResponse>) {
        val profile = NaverIdLoginSDK.profile
        Handler(Looper.getMainLooper()).post {
            if (profile == null) callback.onFailure(401, "not signed in")
            else callback.onSuccess(NidProfileResponse(profile))
        }
    }
}
