/*
 * Result classes holding the stamp replies' fields; @JvmField exposes each one as a plain public
 * field, so Java callers read it without getters.
 */
package com.callalin.platform.store.billing.result

import com.callalin.core.requestpostman.result.NXToyResult

// The stamp server's answers to the legacy store, in the server's field names.

class NXToyEnterResult(@JvmField val delivery_v2: Boolean, @JvmField val public_key_data: String?) : NXToyResult()

class NXToyCheckCountryResult(@JvmField val is_purchasable: Boolean) : NXToyResult()

class NXToyMarketProductsResult(@JvmField val pids: List<String>) : NXToyResult()

class NXPToyStampStatusResult(@JvmField val tx_status: Int) : NXToyResult()
