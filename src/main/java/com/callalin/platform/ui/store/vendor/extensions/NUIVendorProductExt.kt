/*
 * Copies a vendor product field for field into the game-facing NUIStoreProduct, so an invalid
 * vendor product stays invalid, with Unknown type and no price.
 */
package com.callalin.platform.ui.store.vendor.extensions

import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct

fun NUIVendorProduct.toStoreProduct(): NUIStoreProduct = NUIStoreProduct(
    productId = productId,
    type = productType,
    valid = valid,
    localizedTitle = localizedTitle,
    localizedDescription = localizedDescription,
    localizedPrice = localizedPrice,
    priceAmountMicros = priceAmountMicros,
    priceCurrencyCode = priceCurrencyCode,
    subscriptionPeriod = subscriptionPeriod,
    subscriptionIntroductory = subscriptionIntroductory,
)
