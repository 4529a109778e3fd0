/*
 * Adapts Galaxy Store value objects to the vendor-neutral types. The purchase id serves as the
 * token, the JSON string as the purchase data and the pass-through parameter as the stamp id.
 * Products give only id, name and price text, and quantity keeps its default of 1.
 */
package com.callalin.platform.ui.store.vendor.samsung

import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

class NUISamsungStoreProduct(val vo: ProductVo) : NUIVendorProduct {
    override val productId: String get() = vo.itemId
    override val productType: NUIProductType get() = NUIProductType.Consumable
    override val localizedTitle: String? get() = vo.itemName
    override val localizedPrice: String? get() = vo.itemPriceString
}

open class NUISamsungStorePurchase(val vo: PurchaseVo) : NUIVendorPurchase {
    override val productId: String get() = vo.itemId
    override val purchaseToken: String get() = vo.purchaseId
    override val purchaseData: String get() = vo.jsonString
    override val stampId: String? get() = vo.passThroughParam
}

/**
 * Owned products reuse the purchase mapping, since OwnedProductVo is accepted as a PurchaseVo.
 */
class NUISamsungStoreOwnedPurchase(vo: OwnedProductVo) : NUISamsungStorePurchase(vo)
