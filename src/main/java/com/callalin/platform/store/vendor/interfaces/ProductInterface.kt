/*
 * Vendor-neutral types: a product exposes only its id, and a purchase is an opaque marker.
 */
package com.callalin.platform.store.vendor.interfaces

/** A product as a vendor's store describes it. */
interface ProductInterface {
    val productId: String
}

/** A purchase as a vendor's store reports it. */
interface PurchaseInterface
