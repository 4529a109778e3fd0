/*
 * Holds the parameters of one payment request, which can only be built through Builder because the
 * constructor is private. The builder fills in defaults: a missing system type becomes Universal.
 * Missing meta or service payload JSON becomes an empty object, and either object is stored as the
 * string returned by base64EncodeStr.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

data class NUIPaymentParams private constructor(
    val userId: String,
    val products: List<NUIPaymentProduct>,
    val systemType: NUIStoreSystemType
) {

    /**
     * Properties declared outside the constructor take no part in this data class's equals,
     * hashCode, toString or copy. Their setters are private, so only build() assigns them.
     */
    var characterId: String? = null
        private set

    var meta: String = JSONObject().base64EncodeStr()
        private set

    var servicePayload: String = JSONObject().base64EncodeStr()
        private set

    var quantityDialogFlag: Boolean = true
        private set

    var inflowPath: String? = null
        private set

    class Builder(
        private val userId: String,
        private val products: List<NUIPaymentProduct>,
        private val systemType: NUIStoreSystemType?,
        private val characterId: String? = null,
        private val meta: JSONObject? = null,
        private val servicePayload: JSONObject? = null,
        private val quantityDialogFlag: Boolean = true,
        private val inflowPath: String? = null
    ) {

        fun build(): NUIPaymentParams {
            return NUIPaymentParams(
                userId = userId,
                products = products,
                systemType = systemType ?: NUIStoreSystemType.Universal
            ).apply {
                this.characterId = this@Builder.characterId
                // A null meta is encoded as an empty JSON object, so meta always holds an encoded
                // string and is never null.
                this.meta = (this@Builder.meta ?: JSONObject()).base64EncodeStr()
                this.servicePayload = (this@Builder.servicePayload ?: JSONObject()).base64EncodeStr()
                this.quantityDialogFlag = this@Builder.quantityDialogFlag
                this.inflowPath = this@Builder.inflowPath
            }
        }
    }
}
