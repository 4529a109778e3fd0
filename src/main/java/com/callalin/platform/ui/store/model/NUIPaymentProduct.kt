/*
 * Describes one product in a payment request as a mutable data class whose internal fields are
 * hidden outside the module.
 */
package com.callalin.platform.ui.store.model

data class NUIPaymentProduct(
    var productId: String = "",
    var quantity: Int = 1,
    var productType: NUIProductType = NUIProductType.Unknown,
    internal var availableQuantity: Int = 0,
    internal var multiQuantityEnabled: Boolean = false,
    internal var restricted: Boolean = false
)
