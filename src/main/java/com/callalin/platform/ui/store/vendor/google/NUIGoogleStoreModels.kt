/*
 * Wraps Play Billing's ProductDetails and Purchase in the vendor-neutral product and purchase
 * types. One-time products take their price from the one-time offer. Subscriptions take price,
 * period and introductory offers from the pricing phases of their first offer. Purchases expose
 * the Play token and original JSON, and the stamp id comes from the profile id in the account
 * identifiers.
 */
package com.callalin.platform.ui.store.vendor.google

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIPeriodUnit
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreDiscount
import com.callalin.platform.ui.store.model.NUIStorePeriod
import com.callalin.platform.ui.store.model.NUIStorePrice
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase

open class NUIGoogleStoreProduct(val details: ProductDetails) : NUIVendorProduct {
    override val productId: String get() = details.productId
    override val productType: NUIProductType get() = NUIProductType.Consumable
    override val localizedTitle: String? get() = details.title
    override val localizedDescription: String? get() = details.description
    override val localizedPrice: String? get() = details.oneTimePurchaseOfferDetails?.formattedPrice
    /**
     * A product with no one-time offer, such as a subscription read through this class, reports 0
     * micros and null price strings.
     */
    override val priceAmountMicros: Long get() = details.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0
    override val priceCurrencyCode: String? get() = details.oneTimePurchaseOfferDetails?.priceCurrencyCode
}

/**
 * A subscription: its price is the last pricing phase of its first offer, the phases before it
 * are the introductory offers.
 */
class NUIGoogleStoreSubscriptionProduct(details: ProductDetails) : NUIGoogleStoreProduct(details) {
    /**
     * This is read once, when the wrapper is built. A product with no offer gives an empty list,
     * which leaves the price null, micros at 0 and no introductory map.
     */
    private val phases = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList.orEmpty()

    override val productType: NUIProductType get() = NUIProductType.AutoRenewable
    override val localizedPrice: String? get() = phases.lastOrNull()?.formattedPrice
    override val priceAmountMicros: Long get() = phases.lastOrNull()?.priceAmountMicros ?: 0
    override val priceCurrencyCode: String? get() = phases.lastOrNull()?.priceCurrencyCode
    override val subscriptionPeriod: NUIStorePeriod? get() = phases.lastOrNull()?.billingPeriod?.let(::period)
    /**
     * Every phase except the last becomes an entry keyed by its payment mode. With the phases [P1W
     * free, P1M 4990000 micros], the map is {FreeTrial: (1 Week, its cycle count, price 0)} and
     * the shown price is the P1M phase. If two phases share a mode, only the later one is kept.
     */
    override val subscriptionIntroductory: Map<NUIPaymentMode, NUIStoreDiscount>?
        get() = phases.dropLast(1).takeIf { it.isNotEmpty() }?.associate { phase ->
            val mode = when {
                // The zero-price check comes first, so a free phase with several cycles is still
                // FreeTrial. A paid phase over more than one cycle is PayAsYouGo, and a single
                // paid cycle is PayUpFront.
                phase.priceAmountMicros == 0L -> NUIPaymentMode.FreeTrial
                phase.billingCycleCount > 1 -> NUIPaymentMode.PayAsYouGo
                else -> NUIPaymentMode.PayUpFront
            }
            mode to NUIStoreDiscount(
                period(phase.billingPeriod) ?: NUIStorePeriod(0, NUIPeriodUnit.Day),
                phase.billingCycleCount,
                NUIStorePrice(phase.formattedPrice, phase.priceAmountMicros, phase.priceCurrencyCode)
            )
        }

    /** An ISO 8601 period such as P1M or P2W. */
    private fun period(iso: String): NUIStorePeriod? {
        // Only a single number and unit match: P1M gives (1, Month) and P2W gives (2, Week), while
        // a compound value such as P1Y6M gives null.
        val match = Regex("P(\\d+)([DWMY])").matchEntire(iso) ?: return null
        val unit = when (match.groupValues[2]) {
            "D" -> NUIPeriodUnit.Day
            "W" -> NUIPeriodUnit.Week
            "M" -> NUIPeriodUnit.Month
            else -> NUIPeriodUnit.Year
        }
        return NUIStorePeriod(match.groupValues[1].toInt(), unit)
    }
}

class NUIGoogleStorePurchase(val productType: String, val purchase: Purchase) : NUIVendorPurchase {
    override val productId: String get() = purchase.products.firstOrNull().orEmpty()
    override val purchaseToken: String get() = purchase.purchaseToken
    override val purchaseData: String get() = purchase.originalJson
    /**
     * The stamp id is the profile id set in the account identifiers, and it is null when the
     * purchase has none.
     */
    override val stampId: String? get() = obfuscatedProfileId
    override val quantity: Int get() = purchase.quantity
    val orderId: String? get() = purchase.orderId
    val obfuscatedAccountId: String? get() = purchase.accountIdentifiers?.obfuscatedAccountId
    val obfuscatedProfileId: String? get() = purchase.accountIdentifiers?.obfuscatedProfileId
}
