/*
 * Adapts OneStore's ProductDetail and PurchaseData to the vendor-neutral types. Products carry
 * only id, title and price, so the description stays null, micros stay 0 and every product reads
 * as Consumable.
 */
package com.callalin.platform.ui.store.vendor.one

import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.PurchaseData

class NUIOneStoreProduct(val detail: ProductDetail) : NUIVendorProduct {
    override val productId: String get() = detail.productId
    override val productType: NUIProductType get() = NUIProductType.Consumable
    override val localizedTitle: String? get() = detail.title
    override val localizedPrice: String? get() = detail.price
}

class NUIOneStorePurchase(val purchase: PurchaseData) : NUIVendorPurchase {
    override val productId: String get() = purchase.productId
    override val purchaseToken: String get() = purchase.purchaseToken
    override val purchaseData: String get() = purchase.originalJson
    /**
     * The stamp id travels in the purchase's developer payload.
     */
    override val stampId: String? get() = purchase.developerPayload
    override val quantity: Int get() = purchase.quantity
}
