/*
 * Base for requests to the Bolt server. The base URL is read from config once. Bodies and the
 * npparams header are encrypted with the COMMON crypto type, keyed by the credential's npsn. A
 * header map of device, locale and game values is built at construction. Setting npToken swaps in
 * a new credential and re-encrypts npparams, so later calls send the new token, while subclasses
 * supply method, path and values.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.util.CipherUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.service.games.NXPGames
import java.util.Locale
import kotlin.Pair

abstract class NXPBoltRequestBase(
    credential: NXPAuthRequestCredential
) : NXPRequest, NXPEncryptable {
    override val additionalHeaders: Map<String, Any> = mapOf()

    /**
     * Read once when the object is built, so a later server URL change does not reach existing
     * requests.
     */
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)

    override val pathVariable: List<Pair<String, String>>?
        get() = null

    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.COMMON

    /**
     * Reads the private credential property, not the constructor parameter, so it follows
     * updateNpToken.
     */
    override val cryptoKey: Long?
        get() = credential.getNpsn()

    /**
     * Must be declared before headers because initializers run in order, and the headers map and
     * getNpParams read this property.
     */
    private var credential = credential

    /**
     * Built during construction, so getNpParams runs before any subclass initializer; overrides of
     * cryptoType or cryptoKey that read subclass fields would see them unset here.
     */
    override var headers = mutableMapOf<String, Any>(
        "npsn" to this.credential.getNpsn(),
        "x-toy-service-id" to NXPApplicationConfigManager.getInstance().getServiceId(),
        "acceptLanguage" to NXToyCommonPreferenceController.getInstance().getLocale(),
        "acceptCountry" to NXToyCommonPreferenceController.getInstance().getCountry(),
        "initialCountry" to NXToyCommonPreferenceController.getInstance().getInitialCountry(),
        "deviceCountry" to Locale.getDefault().country,
        "uuid" to NXToyCommonPreferenceController.getInstance().getUUID(),
        "uuid2" to NXToyCommonPreferenceController.getInstance().getUUID2(),
        "charset" to "utf-8",
        "x-game-server-code" to (NXPGames.gameServerCode ?: ""),
        "npparams" to getNpParams(),
        "gaid" to getAdvertisingId("NexonUser"),
        "appset-scope" to NXPDevice.appSetScope.toString(),
        "appset-id" to NXPDevice.appSetId.orEmpty()
    )

    private fun getAdvertisingId(key: String): String {
        var advertisingIdHash: String = ""

        val advertisingId = NXToyCommonPreferenceController.getInstance().getAdvertisingId()
        // With no advertising id, or when hashing throws, the gaid header is an empty string.
        if (advertisingId.isNotEmpty()) {
            try {
                // gaid carries a hex HMAC-SHA256 value made with the given key, not the raw id;
                // npparams below still carries the raw id as adid.
                advertisingIdHash = NXCrypto.encodeHmacSha256ToHexString(key, advertisingId)

            } catch (e: java.lang.Exception) {
                ToyLog.e(DefaultCategory.COMMON, "Catch exception. message is ${e.message}")
                e.printStackTrace()
            }
        }

        return advertisingIdHash
    }

    private fun getNpParams(): String {
        val storeType = NXPApplicationConfigManager.getInstance().getStoreType()
        val map = mapOf(
            "sdkVer" to "1.6.2",
            "os" to NXToyCommonPreferenceController.getInstance().getOs(),
            "svcID" to NXPApplicationConfigManager.getInstance().getServiceId(),
            "npToken" to npToken,
            "appVersionNumber" to NXToyCommonPreferenceController.getInstance().getAppVersionCode(),
            "appId" to NXToyCommonPreferenceController.getInstance().getAppId(),
            "timeZone" to NXPDateUtil.getCurrentTimeZoneOffset(),
            "adid" to NXToyCommonPreferenceController.getInstance().getAdvertisingId(),
            "mnc" to NXToyCommonPreferenceController.getInstance().getMNC(),
            "mcc" to NXToyCommonPreferenceController.getInstance().getMCC(),
            "model" to NXToyCommonPreferenceController.getInstance().getDeviceModel(),
            "carrierName" to NXToyCommonPreferenceController.getInstance().getCarrierName(),
            "mk" to storeType
        )

        // Uses the same encryption as the body, then hex text so it fits in a header; a null
        // result from encrypt gives "".
        val jsonString = NXPJsonUtil.toJsonString(map)!!
        val data = jsonString.toByteArray()
        return CipherUtil.encrypt(data, cryptoType, cryptoKey)?.toHexString() ?: ""
    }

    // Replaces the credential with the new token and re-encrypts the npparams header
    private fun updateNpToken(token: String) {
        // Only the guid and the new token are carried over; the headers map is then updated in
        // place, so the next asOKHttpCall sends the new npparams.
        this.credential = NXPAuthRequestCredential(credential.getGuid(), token)
        this.headers["npparams"] = getNpParams()
    }

    /**
     * Gives an empty string when the credential holds no token; assigning replaces the credential
     * rather than changing it.
     */
    var npToken: String
        get() = this.credential.getNpToken() ?: ""
        set(value) {
            updateNpToken(value)
        }
}
