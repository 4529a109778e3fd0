/*
 * Shared request path for the migration view models. Each call posts its values under the
 * migration prefix of the sign-in service, and the reply becomes either a success or an NUIError.
 * The response type makes every path's fields optional, so each view model reads only the ones it
 * needs.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.request.NXPAuthRequest

/**
 * The sign-in service's answer on its migration paths: a code, and what the path answers (the
 * notice's account data, the signed-up member, the guid an account is already linked to).
 */
data class NUIMigrationResponse(
    val errorCode: Int = 0,
    val errorText: String? = null,
    val email: String? = null,
    val lastAccessDate: String? = null,
    val noticeUrl: String? = null,
    val memberID: String? = null,
    val linkedGuid: String? = null,
) : NXPResponse

/**
 * Calls a migration path of the sign-in service with isLoading set while it runs; an error code
 * or a failed call is set in error, a success is handed to onSuccess.
 */
internal fun requestMigration(
    path: String,
    values: Map<String, Any?>,
    isLoading: ObservableBoolean,
    error: ObservableField<NUIError>,
    onSuccess: (NUIMigrationResponse) -> Unit,
) {
    // The flag is set before enqueue, and both callbacks clear it before reporting, so observers
    // never see an error or a result while loading is still on.
    isLoading.set(true)
    // path is appended to "/migration", so "/signUp" becomes "/migration/signUp".
    NXPBoltRequestManager().enqueue(NXPAuthRequest("/migration$path", values), NUIMigrationResponse::class.java,
        object : NXPNetworkCallback<NUIMigrationResponse> {
            override fun onSuccess(response: NUIMigrationResponse) {
                isLoading.set(false)
                // A reply that arrives with a non-zero code is treated as an error; only code 0
                // reaches onSuccess.
                if (response.errorCode == 0) onSuccess(response)
                else error.set(NUIError(response.errorCode, response.errorText.orEmpty()))
            }

            override fun onFailure(e: NXPError) {
                isLoading.set(false)
                error.set(NUIError(e.errorCode, e.errorText.orEmpty(), e.errorDetail))
            }
        })
}
