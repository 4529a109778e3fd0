/*
 * Splits the operator string into its first three characters and the rest, asking TelephonyManager
 * again on every call.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The mobile network the device is on, from its network operator ("45005": MCC 450, MNC 05).
 */
object NXPTelephonyUtil {
    /** The mobile country code, or null when the device has no network operator. */
    @JvmStatic
    fun getMcc(context: Context): String? = networkOperator(context)?.takeIf { it.length >= 3 }?.substring(0, 3)

    /** The mobile network code, or null when the operator has none. */
    @JvmStatic
    fun getMnc(context: Context): String? = networkOperator(context)?.takeIf { it.length > 3 }?.substring(3)

    /**
     * A null service gives null. For example, "310260" splits into MCC "310" and MNC "260", while
     * "450" gives MCC "450" and MNC null.
     */
    private fun networkOperator(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperator
}
