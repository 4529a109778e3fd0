/*
 * Plain models for store products: a product with its price and, for a subscription, its period
 * and one optional introductory discount per payment mode, each discount made of a period, a cycle
 * count and a price.
 */
package kr.co.callalin.npaccount.auth.result.model

/**
 * A store product as the game gets it; valid is 1 when the store returned it, else 0.
 */
class NXToyBillingProduct {
    var type: String = "unknown"
    /**
     * Defaults to 0, so a product never marked counts as one the store did not return.
     */
    var valid: Int = 0
    var productId: String = ""
    var localizedTitle: String? = null
    var localizedDescription: String? = null
    var localizedPrice: String? = null
    var priceAmountMicros: Long = 0
    var priceCurrencyCode: String? = null
    var subscriptionPeriod: NXToyBillingPeriod? = null
    var subscriptionIntroductory: NXToyBillingSubscriptionIntroductory? = null
}

data class NXToyBillingPeriod(val numberOfPeriods: Int, val unit: String)

data class NXToyBillingPrice(val localizedPrice: String?, val priceAmountMicros: Long, val priceCurrencyCode: String?)

data class NXToyBillingDiscount(val period: NXToyBillingPeriod, val cycles: Int, val price: NXToyBillingPrice?)

/**
 * A subscription's introductory offers, one slot a payment mode.
 */
class NXToyBillingSubscriptionIntroductory {
    var payAsYouGo: NXToyBillingDiscount? = null
    var payUpFront: NXToyBillingDiscount? = null
    var freeTrial: NXToyBillingDiscount? = null
}

/**
 * A new one reads as not purchasable, with no item code, until set.
 */
class NXToyBillingStoreItem {
    var isPurchasable: Boolean = false
    var itemCode: String? = null
}
