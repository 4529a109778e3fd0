/*
 * Acts as a process-wide facade: authentication-environment lookups go to an INXPService bound at
 * runtime, while gtable and country requests are built here and queued on a new request manager
 * for each call. bindService must run before getAuthenticationEnvironment, because reading the
 * unset lateinit delegate throws UninitializedPropertyAccessException. fetchGtable caches a
 * successful response before the caller hears of it, and a failure leaves the previous cache as it
 * was. The lambda form of getCountry wraps the callback form and turns both outcomes into one
 * three-argument call.
 */
package com.callalin.core_ktx.service

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.NXPGetCountryRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse

object NXPService : INXPService {
    private lateinit var service: INXPService

    fun bindService(iService: INXPService) {
        service = iService
    }

    override fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment? {
        return service.getAuthenticationEnvironment()
    }

    /**
     * Stays null until a fetchGtable call succeeds, and each later success overwrites it.
     */
    var gtable: NXPGtableResponse? = null
    fun fetchGtable(callback: NXPNetworkCallback<NXPGtableResponse>?) {
        // The service id is read from the app-wide config singleton on every call, so a changed
        // config applies from the next fetch.
        val serviceId = NXPApplicationConfigManager.getInstance().getServiceId()
        val manager = NXPInfaceRequestManager()
        val request = NXPGtableRequest(serviceId = serviceId)
        // Keeps the fetched gtable before handing the result to the caller
        manager.enqueue(request, NXPGtableResponse::class.java, object : NXPNetworkCallback<NXPGtableResponse> {
            override fun onSuccess(response: NXPGtableResponse) {
                gtable = response
                callback?.onSuccess(response)
            }

            override fun onFailure(exception: NXPError) {
                callback?.onFailure(exception)
            }
        })
    }

    fun getCountry(option: Int, type: Int, callback: NXPNetworkCallback<NXPGetCountryResponse>) {
        val manager = NXPBoltRequestManager()
        // option is passed unchanged, while type becomes the request's mIsBlock field.
        val request = NXPGetCountryRequest(option = option, mIsBlock = type)
        manager.enqueue(request, NXPGetCountryResponse::class.java, callback)
    }

    /**
     * The form NUILocaleManager calls: the error (SUCCESS when the country came), the country code
     * and the ping.
     */
    fun getCountry(option: Int, type: Int, callback: (error: NXPError, countryCode: String, ping: Int) -> Unit) {
        getCountry(option, type, object : NXPNetworkCallback<NXPGetCountryResponse> {
            // A default-constructed NXPError stands for success here, and a null country becomes
            // an empty string, so a caller can get an empty code even on success.
            override fun onSuccess(response: NXPGetCountryResponse) = callback(NXPError(), response.country.orEmpty(), response.ping)

            // A failure always reports an empty country code and a ping of 0.
            override fun onFailure(error: NXPError) = callback(error, "", 0)
        })
    }
}
