/*
 * Wraps Android and JVM facilities behind one class: device version, time zone and locale values
 * are read once when an instance is built, and the remaining methods are independent helpers. The
 * preference helpers take an untyped object, cast it to Context and quietly do nothing or return
 * null when the cast fails. Map values are stored as a single Gson JSON string under the key and
 * read back with a TypeToken. A cached reflection lookup reports whether the libsodium initializer
 * class can be loaded.
 */
package io.lorralor.sharedmodule

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.ktor.client.HttpClient
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

class Platform {
    // Cached result of the libsodium availability lookup
    private var libsodiumAvailable: Boolean? = null

    private val platformVersion: String = "Android ${Build.VERSION.SDK_INT}"
    private val timeZoneId: String = TimeZone.getDefault().id
    private val countryCode: String? = Locale.getDefault().country
    /**
     * The display name is always in US English whatever the device language, e.g. country "DE"
     * gives "Germany".
     */
    private val countryName: String =
        countryCode?.let { Locale("en", it).getDisplayCountry(Locale("en", "US")) } ?: "Unknown"
    private val osType: String = "android"
    private val languageCode: String = Locale.getDefault().language
    val fullLocale: String = Locale.getDefault().toString()
    private val primaryColorKey: String = "primaryColor"

    fun runOnUiThread(callback: () -> Unit) {
        // Posts to the main looper's queue, so the callback runs later on the UI thread even when
        // called from that thread.
        Handler(Looper.getMainLooper()).post { callback() }
    }

    /**
     * Only a String is parsed, because other types become a null input and Gson returns null, so
     * the original object is returned. For a JSON object the non-null "result" value wins, else
     * the whole map; e.g. {"result":5} yields 5.0, since Gson reads untyped numbers as Double.
     * Malformed JSON or a non-object root throws and yields null.
     */
    fun convertHttpResponse(response: Any?): Any? {
        return try {
            val map = Gson().fromJson(response as? String, HashMap::class.java)
            if (map != null) {
                map["result"] ?: map
            } else {
                response
            }
        } catch (e: Throwable) {
            null
        }
    }

    fun setPersistentStringObjectOnDevice(obj: Any?, prefName: String?, key: String?, value: Map<String, String>?) {
        (obj as? Context)?.getSharedPreferences(prefName, Context.MODE_PRIVATE)?.let { prefs ->
            val editor = prefs.edit()
            // A null map is written as the JSON text null, which reads back as null.
            editor.putString(key, Gson().toJson(value))
            // commit writes synchronously before returning; its success flag is ignored.
            editor.commit()
        }
    }

    fun getPersistentStringObjectOnDevice(obj: Any?, prefName: String?, key: String?): Map<String, String>? {
        (obj as? Context)?.getSharedPreferences(prefName, Context.MODE_PRIVATE)?.let { prefs ->
            prefs.getString(key, null)?.let { json ->
                val typeToken = object : TypeToken<Map<String, String>>() {}.type
                // Returns from the whole function out of the lambdas; a missing key falls through
                // to the final null.
                return Gson().fromJson(json, typeToken)
            }
        }
        return null
    }

    fun getPersistentStringOnDevice(obj: Any?, prefName: String?, key: String): String? {
        (obj as? Context)?.getSharedPreferences(prefName, Context.MODE_PRIVATE)?.let { prefs ->
            return prefs.getString(key, null)
        }
        return null
    }

    fun removePersistentDataOnDevice(obj: Any?, prefName: String?, key: String?) {
        (obj as? Context)?.getSharedPreferences(prefName, Context.MODE_PRIVATE)?.let { prefs ->
            val editor = prefs.edit()
            editor.remove(key)
            editor.commit()
        }
    }

    fun getRandomGenerator(): Random {
        // Below API 33 each call creates a new generator seeded with the current millisecond time;
        // otherwise the shared Random.Default is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return Random(System.currentTimeMillis())
        }
        return Random.Default
    }

    fun httpClient(): HttpClient {
        // Builds a new client with default configuration on each call, so clients are not shared
        // between callers.
        return HttpClient { }
    }

    fun getUseLibsodium(): Boolean {
        if (libsodiumAvailable == null) {
            libsodiumAvailable = try {
                // Any Throwable from loading the class, such as it being absent, caches false.
                Class.forName("com.ionspin.kotlin.crypto.LibsodiumInitializer")
                true
            } catch (e: Throwable) {
                false
            }
        }
        return libsodiumAvailable ?: false
    }
}
