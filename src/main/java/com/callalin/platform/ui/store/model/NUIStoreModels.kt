package com.callalin.platform.ui.store.model

import com.callalin.platform.ui.store.NUIStoreError

/**
 * The market a vendor sells in; rawValue is the store type in the settings and the market type
 * the stamp server knows.
 */
enum class NUIMarketType(val rawValue: String) {
    Google("google"),
    One("onestore"),
    Samsung("galaxy")
}

enum class NUIVendorType {
    GOOGLE,
    ONESTORE,
    SAMSUNG,
    UNKNOWN
}

/**
 * Universal asks the vendor alone; Gamania checks ids against the market's product list first.
 */
enum class NUIStoreSystemType {
    Universal,
    Gamania
}

enum class NUIProductType {
    Unknown,
    Consumable,
    AutoRenewable
}

enum class NUIBillingPlan {
    Inapp,
    Subscription
}

enum class NUIPaymentMode {
    PayAsYouGo,
    PayUpFront,
    FreeTrial
}

enum class NUIPeriodUnit {
    Day,
    Week,
    Month,
    Year
}

data class NUIStorePeriod(val numberOfPeriods: Int, val unit: NUIPeriodUnit)

data class NUIStorePrice(val localizedPrice: String?, val priceAmountMicros: Long, val priceCurrencyCode: String?)

data class NUIStoreDiscount(val period: NUIStorePeriod, val cycles: Int, val price: NUIStorePrice?)

/**
 * A product as the store returned it; one the store did not return has only its id and is not
 * valid.
 */
data class NUIStoreProduct(
    val productId: String,
    val type: NUIProductType = NUIProductType.Unknown,
    val valid: Boolean = false,
    val localizedTitle: String? = null,
    val localizedDescription: String? = null,
    val localizedPrice: String? = null,
    val priceAmountMicros: Long = 0,
    val priceCurrencyCode: String? = null,
    val subscriptionPeriod: NUIStorePeriod? = null,
    val subscriptionIntroductory: Map<NUIPaymentMode, NUIStoreDiscount>? = null,
)

data class NUIStoreItem(val itemCode: String?, val isPurchasable: Boolean)

data class NUIRestoreParams(
    val userId: String,
    val systemType: NUIStoreSystemType = NUIStoreSystemType.Universal,
    val characterId: String? = null,
    val byLoginSuccess: Boolean = false,
)

/**
 * The values follow the purchase's progress.
 */
enum class NUIStoreTransactionStatus(val rawValue: Int) {
    Initialized(0),
    RecoverInitialized(1),
    VendorChecked(5),
    Issued(10),
    VendorPurchased(15),
    Purchased(20),
    Verified(40),
    Finished(50),
    Failed(99)
}

/**
 * A transaction as it ended, handed to the game.
 */
data class NUIStoreTransaction(
    val status: NUIStoreTransactionStatus,
    val requestedProducts: List<NUIPaymentProduct>,
    val error: NUIStoreError? = null,
    val type: NUIBillingPlan = NUIBillingPlan.Inapp,
    val stampId: String? = null,
    val stampToken: String? = null,
    val servicePayload: String? = null,
)

/**
 * A transaction while its order runs.
 */
class NUIStoreMutableTransaction(var status: NUIStoreTransactionStatus) {
    var paymentParams: NUIPaymentParams? = null
    var products: List<NUIPaymentProduct> = emptyList()
    var type: NUIBillingPlan = NUIBillingPlan.Inapp
    var stampId: String? = null
    var stampToken: String? = null
    var purchaseData: String? = null
    var purchaseToken: String? = null
    var userId: String? = null
    var needToCheckDelivery: Boolean = false
    var error: NUIStoreError? = null

    fun get(): NUIStoreTransaction = NUIStoreTransaction(
        status, paymentParams?.products ?: products, error, type, stampId, stampToken, paymentParams?.servicePayload
    )

    override fun toString(): String = get().toString()
}
