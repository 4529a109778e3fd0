/*
 * Two helpers. A static keyed digest returns hex text, and an instance encrypt hands the work to
 * CipherUtil and turns a null from it into an empty array.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.util.CipherUtil;
import com.callalin.core_ktx.core.networking.NXPCryptoType;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NXCrypto {

    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * HMAC-SHA256 of data under key, as lower-case hex.
     */
    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        // Key and data are both read as UTF-8 bytes, so the same strings always give the same
        // digest.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // "%02x" pads each byte and prints it unsigned, e.g. byte -1 as "ff", so a 32-byte
            // digest gives 64 chars.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * data encrypted with the key of type (a PRIVATE key derived from primaryId); empty when it
     * can't be.
     */
    public byte[] encrypt(byte[] data, NXPCryptoType type, long primaryId) {
        byte[] encrypted = CipherUtil.Companion.encrypt(data, type, primaryId);
        return encrypted == null ? new byte[0] : encrypted;
    }
}
