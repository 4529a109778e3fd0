/*
 * Puts a market-registration check in front of another billing system. Products and payments are
 * first filtered against the product ids that the stamp server reports for this market. For
 * products, only the registered ids are passed to the wrapped system, and the others are added
 * back as bare products. For payments, the first requested product must be registered before the
 * call is delegated. Restore is passed straight through.
 */
package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import org.json.JSONArray
import java.util.Locale

internal class NUIBillingGamaniaSystem(
    private val system: NUIBillingUniversalSystem
) : NUIBillingSystem {

    private suspend fun requestMarketProducts(
        productIds: List<String>
    ): Result<List<String>> {
        // The requested ids are sent as a JSON array, base64-encoded by the extension. The device
        // country comes from the default locale, and the market country is the vendor's code or
        // empty when it is null.
        val marketProductsRequest = NXPStampApi.SdkApi.MarketProducts(
            ticket = NUIStore.ticket,
            marketType = NUIStore.marketType,
            clientId = NUIStore.clientId,
            pids = JSONArray(productIds).base64EncodeStr(),
            deviceCountry = Locale.getDefault().country,
            marketCountry = NUIVendorHolder.get.vendor.countryCode.orEmpty()
        )

        // `fold` is inline, so each `return` inside its lambdas returns from
        // `requestMarketProducts` itself.
        return NXPStampApiService().marketProducts(api = NXPStampApi.Sdk(marketProductsRequest))
            .fold(
                onSuccess = { response ->
                    NUIStoreLog.dd("[market products - success] responseObject:${response}")
                    return Result.success(response.pids)
                },
                onFailure = { throwable ->
                    val error = throwable as NXPError
                    NUIStoreLog.e(
                        Store.BILLING,
                        "[market products - fail]",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString()),
                    )
                    return Result.failure(NUIStoreErrors.stampError(error))
                }
            )
    }

    override suspend fun requestProducts(ids: List<String>): Result<List<NUIStoreProduct>> {
        // [requestProducts] => [requestMarketProducts] => [galaxy requestProducts]

        val marketProductsResult = requestMarketProducts(ids)

        // When the server lookup fails, its error is returned and the wrapped system is never
        // called.
        marketProductsResult.exceptionOrNull()?.let {
            return Result.failure(it as NUIStoreError)
        }

        val marketProductIds = marketProductsResult.getOrThrow()
        // If the server returns no ids, every requested id comes back as a product holding only
        // its `productId`, and the wrapped system is not asked.
        if (marketProductIds.isEmpty()) {
            return Result.success(ids.map { NUIStoreProduct(productId = it) })
        }

        // For example, ids [a, b, c] with server ids [a, c] give unregistered [b]. `minus` drops
        // every occurrence of a registered id, so duplicates are removed too.
        val unRegisteredProductIds = ids.minus(marketProductIds.toSet())
        val unRegisteredProducts = unRegisteredProductIds.map {
            NUIStoreProduct(
                productId = it
            )
        }
        // The server's list is passed as it stands, so any id it returns that was not requested is
        // still queried.
        val requestProductResult = system.requestProducts(marketProductIds)

        // If the wrapped system fails, the unregistered placeholders are dropped and only the
        // failure is returned.
        return requestProductResult.exceptionOrNull()?.let {
            Result.failure(it)
        } ?: run {
            Result.success(requestProductResult.getOrThrow() + unRegisteredProducts)
        }
    }

    override suspend fun requestPayment(
        activity: Activity,
        params: NUIPaymentParams
    ): NUIStoreTransaction {
        // [requestPayment] => [request market product w/ id] => [galaxy requestPayment]

        val productId = params.products.firstOrNull()?.productId ?: run {
            // With no products, the payment fails before any server call is made.
            return NUIStoreTransaction(
                status = NUIStoreTransactionStatus.Failed,
                requestedProducts = params.products,
                error = NUIStoreErrors.billingParameterInvalidError("ProductId is empty.")
            )
        }

        // Only the first product is checked; any further products in `params` are not verified
        // here.
        val marketProductsResult = requestMarketProducts(listOf(productId))
        marketProductsResult.exceptionOrNull()?.let {
            return NUIStoreTransaction(
                status = NUIStoreTransactionStatus.Failed,
                requestedProducts = params.products,
                error = it as NUIStoreError
            )
        }

        val marketProductIds = marketProductsResult.getOrThrow()
        // For example, a request for "x" where the server returns ["y"] fails as unregistered.
        if (marketProductIds.contains(productId).not()) {
            return NUIStoreTransaction(
                status = NUIStoreTransactionStatus.Failed,
                requestedProducts = params.products,
                error = NUIStoreErrors.vendorUnregisteredProductError("Product is unregistered in galaxy system.")
            )
        }

        // The untouched `params`, including all of its products, go to the wrapped system.
        return system.requestPayment(activity, params)
    }

    /**
     * Restore skips the market check entirely.
     */
    override suspend fun restore(params: NUIRestoreParams): List<NUIStoreTransaction> = system.restore(params)
}
