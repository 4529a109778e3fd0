/*
 * Adapts the NUIStore billing layer to the NPStoreForAndroid interface, which reports results
 * through NXToy result models. The public entry points first check the session's login state and
 * inputs. They then build store params from the session user id and the system type, which comes
 * from the authentication environment. Finally they launch a main-dispatcher coroutine that calls
 * the matching Async function, and that function receives the caller's callback. The createBy
 * helpers and makeBillingResult turn NUIStore products, items and transactions into NXToy models.
 * The object keeps no mutable fields of its own; login type and user id are read from the session
 * manager on every call.
 */
package kr.co.callalin.npaccount.store

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.auth.NXPLoginType as NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreServerlessInterface
import com.callalin.platform.ui.store.model.NUIBillingPlan
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import com.callalin.platform.ui.store.model.NUIStoreTransaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingDiscount
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPeriod
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPrice
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingSubscriptionIntroductory
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPPaymentProduct
import kr.co.callalin.npaccount.billing.NXPRestoreInfo

object NPStoreAndroidImpl: NPStoreForAndroid {
    override fun initializeIAP(context: Context) {
        NUIStore.initializeIAP(context)
    }

    override fun requestProduct(
        context: Context,
        productIds: List<String>,
        callback: (NXToyRequestProductsResult) -> Unit
    ) {
        // Each call builds a fresh CoroutineScope that no lifecycle owns, so nothing here cancels
        // the launched work if the caller goes away.
        CoroutineScope(Dispatchers.Main).launch {
            requestProductAsync(productIds, callback)
        }
    }

    override fun checkPurchasableItem(
        itemCode: String,
        callback: (NXToyBillingCheckPurchasableItemResult) -> Unit
    ) {
        // The login guard runs before the empty-item check, so a logged-out caller passing an
        // empty itemCode gets TOYSERVER_AUTH_NOT_VALID, not PARAMETER_INVALID_ERR; returning the
        // callback's Unit ends the method there.
        if (loginType == NXToyLoginType.LoginTypeNotLogined.value) {
            return callback.invoke(
                NXToyBillingCheckPurchasableItemResult(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                    "not logged in user",
                    "not logged in user"
                )
            )
        }
        if (itemCode.isEmpty()) {
            return callback.invoke(
                NXToyBillingCheckPurchasableItemResult(
                    NXToyErrorCode.PARAMETER_INVALID_ERR.code,
                    "Parameter is invalid.",
                    "Parameter is invalid."
                )
            )
        }

        // The user id is read only after both guards pass, so it comes from a session whose type
        // is not the not-logged-in value.
        val userId = NXToySessionManager.getInstance().getSession().userId

        CoroutineScope(Dispatchers.Main).launch {
            checkPurchasableItemAsync(userId, itemCode, callback)
        }
    }

    override fun requestPayment(
        activity: Activity,
        paymentInfo: NXPPaymentInfo,
        callback: (NXToyBillingResult) -> Unit
    ) {
        if (loginType == NXToyLoginType.LoginTypeNotLogined.value) {
            return callback.invoke(
                NXToyBillingResult(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                    "not logged in user",
                    "not logged in user",
                    NXToyRequestTag.BillingPayment.value
                )
            )
        }

        val userId = NXToySessionManager.getInstance().getSession().userId

        // Because of the non-null assertion, a null from createPaymentParams throws
        // NullPointerException to the caller instead of reaching the callback.
        val params = paymentInfo.createPaymentParams(userId, systemType)!!

        // This resolves to the NUIPaymentParams overload, so requestPayment and requestPaymentV2
        // share one launch path once their params are built.
        requestPayment(activity, params, callback)
    }

    override fun requestPaymentV2(
        activity: Activity,
        paymentInfo: NXPPaymentInfoV2,
        callback: (NXToyBillingResult) -> Unit
    ) {
        if (loginType == NXToyLoginType.LoginTypeNotLogined.value) {
            return callback.invoke(
                NXToyBillingResult(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                    "not logged in user",
                    "not logged in user",
                    NXToyRequestTag.BillingPayment.value
                )
            )
        }

        val userId = NXToySessionManager.getInstance().getSession().userId

        val params = paymentInfo.createPaymentParams(userId, systemType)!!

        requestPayment(activity, params, callback)
    }

    /**
     * This overload has no login guard of its own; callers that build NUIPaymentParams directly
     * skip the session check.
     */
    override fun requestPayment(
        activity: Activity,
        params: NUIPaymentParams,
        callback: (NXToyBillingResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            requestPaymentAsync(activity, params, callback)
        }
    }

    internal fun createBy(product: NUIStoreProduct): NXToyBillingProduct {
        return NXToyBillingProduct().apply {
            // The store product type maps to a string: AutoRenewable gives "subscription",
            // Consumable gives "inapp", and any other type gives "unknown".
            this.type = when (product.type) {
                NUIProductType.AutoRenewable -> "subscription"
                NUIProductType.Consumable -> "inapp"
                else -> "unknown"
            }
            // The Boolean becomes an Int flag: true is 1 and false is 0.
            this.valid = if (product.valid) 1 else 0
            this.productId = product.productId
            this.localizedTitle = product.localizedTitle
            this.localizedDescription = product.localizedDescription
            this.localizedPrice = product.localizedPrice
            this.priceAmountMicros = product.priceAmountMicros
            this.priceCurrencyCode = product.priceCurrencyCode
            // The period keeps its count and stores the unit as its enum name string; a product
            // with no subscription period keeps null.
            this.subscriptionPeriod = product.subscriptionPeriod?.let { NXToyBillingPeriod(it.numberOfPeriods, it.unit.name) }
            // Each introductory entry pairs a payment mode with an offer and becomes one discount
            // holding its period, cycle count and optional price; a missing price stays null
            // rather than zero.
            this.subscriptionIntroductory = product.subscriptionIntroductory?.let { src ->
                NXToyBillingSubscriptionIntroductory().also { intro ->
                    src.forEach { (mode, item) ->
                        val discount = NXToyBillingDiscount(
                            NXToyBillingPeriod(item.period.numberOfPeriods, item.period.unit.name),
                            item.cycles,
                            item.price?.let { NXToyBillingPrice(it.localizedPrice, it.priceAmountMicros, it.priceCurrencyCode) }
                        )
                        // Modes other than the three listed are dropped, so an input holding only
                        // such modes still yields a non-null but empty introductory object; if two
                        // entries share a mode, the later one overwrites the earlier.
                        when (mode) {
                            NUIPaymentMode.PayAsYouGo -> intro.payAsYouGo = discount
                            NUIPaymentMode.PayUpFront -> intro.payUpFront = discount
                            NUIPaymentMode.FreeTrial -> intro.freeTrial = discount
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    override fun restore(
        activity: Activity?,
        info: NXPRestoreInfo?,
        byLoginSuccess: Boolean,
        callback: (NXToyBillingResult) -> Unit
    ) {
        // This is the same login guard as the payment paths, but the error result carries the
        // BillingRestore tag.
        if (loginType == NXToyLoginType.LoginTypeNotLogined.value) {
            return callback.invoke(
                NXToyBillingResult(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                    "not logged in user",
                    "not logged in user",
                    NXToyRequestTag.BillingRestore.value
                )
            )
        }

        val userId = NXToySessionManager.getInstance().getSession().userId
        // A null info falls back to a default NXPRestoreInfo, so a restore can start with no
        // caller details; byLoginSuccess is passed through to the params unchanged.
        val params = (info ?: NXPRestoreInfo())
            .createRestoreParams(userId, byLoginSuccess, systemType)!!

        restore(activity, params, callback)
    }

    /**
     * Like the params overload of requestPayment, this path does no login check.
     */
    override fun restore(
        activity: Activity?,
        params: NUIRestoreParams,
        callback: (NXToyBillingResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            restoreAsync(activity, params, callback)
        }
    }

    override fun setOutOfAppPurchaseObserver(
        context: Context,
        observer: NXPBillingOutOfAppPurchasesObserver
    ) {
        // Registration runs inside the launched coroutine, so the observer may not yet be set when
        // this method returns.
        CoroutineScope(Dispatchers.Main).launch {
            setOutOfAppPurchaseObserverAsync(observer)
        }
    }

    /**
     * A null productId is passed straight through to the store.
     */
    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        NUIStore.store.openSubscriptionManagement(activity, productId)
    }

    override fun openPaymentMethodsManagement(activity: Activity) {
        NUIStore.store.openPaymentMethodsManagement(activity)
    }

    override fun requestStoreReview(activity: Activity) {
        NUIStore.store.requestStoreReview(activity)
    }

    override fun finish(
        stampToken: String,
        callback: (NXToyBillingResult) -> Unit
    ) {
        // The cast result is kept, so the coroutine works on the very store instance that passed
        // the support check; a store without the serverless interface gets
        // BILLING_STORE_NOT_SUPPORT_ERR with an empty description.
        val store = NUIStore.store as? NUIStoreServerlessInterface
        // Check Support
        if(store == null) return callback.invoke(NXToyBillingResult(
            NXToyErrorCode.BILLING_STORE_NOT_SUPPORT_ERR.code,
            "Not support.",
            "",
            NXToyRequestTag.BillingFinish.value
        ))
        CoroutineScope(Dispatchers.Main).launch {
            finishAsync(store, stampToken, callback)
        }
    }

    override fun dispose() {
        NUIStore.dispose()
    }

    override fun setActivityForDebug(activity: Activity?) {
        NUIStore.setActivityForDebug(activity)
    }

    /**
     * A getter, not a stored value, so a login or logout between calls is seen by the next guard
     * check.
     */
    private val loginType
        get(): Int {
            return NXToySessionManager.getInstance().getSession().type
        }

    internal fun createBy(item: NUIStoreItem): NXToyBillingStoreItem {
        return NXToyBillingStoreItem().apply {
            this.isPurchasable = item.isPurchasable
            this.itemCode = item.itemCode
        }
    }

    private fun createBy(transaction: NUIStoreTransaction): NXToyBillingTransaction {
        return NXToyBillingTransaction().apply {
            // The state is looked up from the transaction status's raw value.
            this.state = NXToyBillingTransaction.State.getStateFromValue(transaction.status.rawValue)
            this.products = transaction.requestedProducts.map { product ->
                NXPPaymentProduct().apply {
                    this.productId = product.productId
                    this.quantity = product.quantity
                }
            }

            // The products list always holds every requested product, but the single productId and
            // quantity fields are filled only for exactly one product. For example, A×1 plus B×2
            // gives a two-entry products list, productId "" and quantity 0; an empty request gives
            // the same 0 and "".
            if (transaction.requestedProducts.size == 1) {
                val product = transaction.requestedProducts.first()

                this.quantity = product.quantity
                this.productId = product.productId
            } else {
                this.quantity = 0
                this.productId = ""
            }

            // Any plan other than Subscription, including one the when does not list, is reported
            // as Inapp.
            this.type = when (transaction.type) {
                NUIBillingPlan.Subscription -> NXToyBillingTransaction.Type.Subscription
                else -> NXToyBillingTransaction.Type.Inapp
            }
            this.stampId = transaction.stampId
            this.stampToken = transaction.stampToken
            this.servicePayload = transaction.servicePayload

            // The error fields are written only when the transaction carries an error; message
            // takes errorDescription, and description takes the error's full toString text.
            val error = transaction.error
            if (error != null) {
                this.error.code = error.code
                this.error.message = error.errorDescription
                this.error.description = error.toString()
            }
        }
    }

    /**
     * The value is recomputed on every read: the GAMANIA environment gives Gamania, and every
     * other environment gives Universal.
     */
    internal val systemType: NUIStoreSystemType
        get() {
            return when (NXPService.getAuthenticationEnvironment()) {
                NXPAuthenticationEnvironment.GAMANIA -> NUIStoreSystemType.Gamania
                else -> NUIStoreSystemType.Universal
            }
        }

    /**
     * Transactions are converted one by one in list order; an empty list still gives a result
     * whose tag is set and whose billingTransactions list is empty.
     */
    internal fun makeBillingResult(list: List<NUIStoreTransaction>, tag: NXToyRequestTag): NXToyBillingResult {
        return NXToyBillingResult().apply {
            this.requestTag = tag.value
            this.result.billingTransactions = list.map { createBy(it) }
        }
    }
}
