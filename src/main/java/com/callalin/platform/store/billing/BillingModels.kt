/*
 * Product wraps an NUIStoreProduct and forwards each property to it; it is built either from a
 * vendor's ProductInterface or from an id alone. StoreItem, PaymentInfo and RestoreInfo are plain
 * holders for store calls. PaymentInfo's @JvmOverloads gives Java one constructor for each number
 * of trailing defaults left out.
 */
package com.callalin.platform.store.billing

import com.callalin.platform.store.vendor.interfaces.ProductInterface
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.extensions.toStoreProduct
import org.json.JSONObject

/**
 * A product as the store describes it; one the store did not return has only its id and is not
 * valid.
 */
class Product private constructor(private val product: NUIStoreProduct) {
    /**
     * Only an NUIVendorProduct can be passed; any other ProductInterface fails the cast with
     * ClassCastException before the conversion runs.
     */
    constructor(info: ProductInterface) : this((info as NUIVendorProduct).toStoreProduct())
    constructor(productId: String) : this(NUIStoreProduct(productId))

    /**
     * Each property reads the wrapped product on every call, so nothing is cached here.
     */
    val productId: String get() = product.productId
    val isValid: Boolean get() = product.valid
    val localizedTitle: String? get() = product.localizedTitle
    val localizedDescription: String? get() = product.localizedDescription
    val localizedPrice: String? get() = product.localizedPrice
    val priceAmountMicros: Long get() = product.priceAmountMicros
    val priceCurrencyCode: String? get() = product.priceCurrencyCode

    /**
     * Returns the wrapped product's own text.
     */
    override fun toString(): String = product.toString()
}

/** Whether the user may buy the item in their country. */
data class StoreItem(val itemCode: String, val isPurchasable: Boolean)

/**
 * What a payment is for: the user, the products, and what the game's server gets with it.
 */
class PaymentInfo @JvmOverloads constructor(
    val userId: String,
    val products: List<PaymentProduct>,
    val itemId: String? = null,
    val characterId: String? = null,
    val meta: JSONObject? = null,
    val servicePayload: JSONObject? = null,
    val inflowPath: String? = null,
    val quantityDialogFlag: Boolean = true,
    val isServerless: Boolean = false,
)

/** Whose purchases to restore. */
class RestoreInfo(val userId: String)
