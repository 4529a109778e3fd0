package com.callalin.platform.ui.store.vendor.common

import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreDiscount
import com.callalin.platform.ui.store.model.NUIStorePeriod

/**
 * A product as a vendor's store describes it.
 */
interface NUIVendorProduct {
    val productId: String
    val productType: NUIProductType
    val valid: Boolean get() = true
    val localizedTitle: String? get() = null
    val localizedDescription: String? get() = null
    val localizedPrice: String? get() = null
    val priceAmountMicros: Long get() = 0
    val priceCurrencyCode: String? get() = null
    val subscriptionPeriod: NUIStorePeriod? get() = null
    val subscriptionIntroductory: Map<NUIPaymentMode, NUIStoreDiscount>? get() = null
}

/**
 * An id that the vendor's store did not return.
 */
class NUIVendorInvalidProduct(override val productId: String) : NUIVendorProduct {
    override val productType: NUIProductType = NUIProductType.Unknown
    override val valid: Boolean = false
}

/**
 * A purchase as a vendor's store reports it: its token settles it at the vendor, its data goes to
 * the stamp server, and stampId is the stamp that the purchase was made for.
 */
interface NUIVendorPurchase {
    val productId: String
    val purchaseToken: String
    val purchaseData: String
    val stampId: String?
    val quantity: Int get() = 1
}

enum class PromotionType {
    Promo,
    PlayPoint,
    SimulatePromo,
    Unknown
}
