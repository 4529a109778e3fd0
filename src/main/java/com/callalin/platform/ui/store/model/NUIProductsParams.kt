/*
 * Holds the product ids for a products request; it is created only through Builder, whose build()
 * turns a null system type into Universal.
 */
package com.callalin.platform.ui.store.model

data class NUIProductsParams private constructor(
    val productIds: List<String>,
    var systemType: NUIStoreSystemType
) {

    class Builder(
        private val productIds: List<String>,
        private var systemType: NUIStoreSystemType?
    ) {

        fun build(): NUIProductsParams {
            return NUIProductsParams(
                productIds = productIds,
                systemType = systemType ?: NUIStoreSystemType.Universal
            )
        }
    }
}
