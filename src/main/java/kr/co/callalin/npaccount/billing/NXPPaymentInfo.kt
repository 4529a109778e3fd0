/*
 * Turns the game's payment request into the UI library's NUIPaymentParams. NXPPaymentInfo pays for
 * one product. NXPPaymentInfoV2 overrides the product list and the quantity-dialog flag and hands
 * its first product's ID to the base class, but createPaymentParams reads products, so every
 * listed product is sent.
 */
package kr.co.callalin.npaccount.billing

import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIPaymentProduct
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import org.json.JSONObject

/**
 * A payment of one product, as the game asks for it.
 */
open class NXPPaymentInfo @JvmOverloads constructor(
    var productId: String = "",
    var characterId: String? = null,
    var meta: JSONObject? = null,
    var servicePayload: JSONObject? = null,
    var inflowPath: String? = null,
) {
    /**
     * Built anew on each read from the current productId, as one product with the default quantity
     * of 1.
     */
    open val products: List<NXPPaymentProduct>
        get() = listOf(NXPPaymentProduct().also { it.productId = productId })

    open val quantityDialogFlag: Boolean
        get() = true

    /**
     * A null user ID is passed on as an empty string.
     */
    fun createPaymentParams(userId: String?, systemType: NUIStoreSystemType): NUIPaymentParams? =
        NUIPaymentParams.Builder(
            userId.orEmpty(),
            products.map { NUIPaymentProduct(it.productId, it.quantity) },
            systemType,
            characterId,
            meta,
            servicePayload,
            quantityDialogFlag,
            inflowPath
        ).build()
}

/**
 * A payment of products with their quantities.
 */
class NXPPaymentInfoV2 @JvmOverloads constructor(
    override val products: List<NXPPaymentProduct> = emptyList(),
    characterId: String? = null,
    meta: JSONObject? = null,
    servicePayload: JSONObject? = null,
    inflowPath: String? = null,
    override val quantityDialogFlag: Boolean = true,
) : NXPPaymentInfo(products.firstOrNull()?.productId.orEmpty(), characterId, meta, servicePayload, inflowPath)
