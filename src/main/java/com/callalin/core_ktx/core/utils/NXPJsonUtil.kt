package com.callalin.core_ktx.core.utils

import androidx.collection.ArrayMap

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory

import java.lang.reflect.Type

import org.json.JSONException
import org.json.JSONObject

object NXPJsonUtil {
    private val defaultGson : Gson by lazy { defaultGsonBuilder().create() }
    /**
     * This must be public because the inline reified fromObject is expanded at call sites outside
     * this object.
     */
    val serializeNullsGson : Gson by lazy { defaultGsonBuilder().serializeNulls().create() }
    private val prettyGson : Gson by lazy { defaultGsonBuilder().setPrettyPrinting().create() }

    /**
     * The JSONObject adapters make org.json objects read and write as ordinary JSON objects. With
     * HTML escaping disabled, characters such as <, > and = are written literally.
     */
    internal fun defaultGsonBuilder(): GsonBuilder {
        return GsonBuilder()
            .registerTypeAdapter(JSONObject::class.java, JSONObjectDeserializer())
            .registerTypeAdapter(JSONObject::class.java, JSONObjectSerializer())
            .disableHtmlEscaping()
    }

    /**
     * @param src : 출력할 객체
     * @return json String.
     */
    fun toDefaultJsonString(src: Any?) : String? {
        return defaultGson.toJson(src)
    }

    /**
     * Json 형식의 String을 받아서 Json.
     * @param json : Json 형식의 String
     * @return Json 형식의 String.
     */
    fun toDefaultJsonString(json: String?) : String? {
        // Arrays, primitives, malformed text and any other failure return the input unchanged.
        return try {
            val jsonObject = JsonParser().parse(json).asJsonObject
            defaultGson.toJson(jsonObject)
        } catch(e : Exception) {
            json
        }
    }

    /**
     * @param src : 출력할 객체
     * @return 개행 문자를 넣어서 출력한 json String
     */
    @JvmStatic
    fun toPrettyPrintingJsonString(src: Any?) : String {
        return prettyGson.toJson(src)
    }

    /**
     * @param json : Json 형식의 String
     * @return 개행 문자를 넣어서 출력한 json String
     */
    fun toPrettyPrintingJsonString(json: String?) : String? {
        return try {
            val jsonObject = JsonParser().parse(json).asJsonObject
            prettyGson.toJson(jsonObject)
        } catch(e : Exception) {
            json
        }
    }

    /**
     * @param src : 출력할 객체
     * @return NULL value가 있을 경우(key : null) 필드를 포함해서 출력된 json String.
     */
    @JvmStatic
    fun toJsonString(src: Any?) : String? {
        return serializeNullsGson.toJson(src)
    }

    fun toJsonString(src: Any?, typeOfSrc: Type?) : String? {
        return serializeNullsGson.toJson(src, typeOfSrc)
    }

    /**
     *
     * @param jsonString : JSON Object인 String
     * @return T Nullable
     */
    inline fun <reified T> fromObject(jsonString: String): T? =
        try {
            // The anonymous TypeToken keeps generic arguments such as List<Foo>. Any exception is
            // logged and yields null. The overloads below do not catch, so they throw on bad
            // input.
            serializeNullsGson.fromJson(jsonString, object: TypeToken<T>() {}.type)
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception " + e + "\n originalJsonString:" + jsonString)
            null
        }

    fun<T> fromObject(json: String?, clazz: Class<T>?): T {
        return serializeNullsGson.fromJson(json, clazz)
    }

    fun<T> fromObject(json: String?, typeOfT: Type?) : T {
        return serializeNullsGson.fromJson(json, typeOfT)
    }

    fun<T> fromObject(json: JsonElement, clazz: Class<T>) : T {
        return serializeNullsGson.fromJson(json, clazz)
    }

    fun<T> fromObject(json: JsonElement?, typeOfT: Type?) : T {
        return serializeNullsGson.fromJson(json, typeOfT)
    }


    /**
     * JSONString을 받아서 Gson을 이용해서 JsonElement로 변환.
     * @param jsonString : JSON Object인 String
     * @return JsonObject or Null
     */
    fun fromJsonString(jsonString: String?): JsonObject? {
        var iObject: JsonObject? = null

        val parser = JsonParser()
        try {
            val element = parser.parse(jsonString)
            // JSON arrays, primitives and unparseable text all give null.
            if (element.isJsonObject && !element.isJsonNull) {
                iObject = element.asJsonObject
            }
        } catch (e: JsonParseException) {
        }

        return iObject
    }

    /**
     * JsonObject에서 Key에 해당하는 값의 String 값을 받아온다.
     * @param jsonObject : JSONObject
     * @param key: JSONObject에서 key에 해당하는 String
     * @return 키에 해당하는 String 값 or Empty
     */
    fun getStringFromJsonObject(jsonObject: JsonObject, key : String): String {
        var value = ""

        // A JSON null reads as a missing key.
        val element = jsonObject.get(key)?.takeUnless { it.isJsonNull } ?: return value

        value = try {
            // Number and boolean values come back as their text. Objects and arrays raise
            // JsonSyntaxException and give "".
            fromObject<String>(element, String::class.java)!!
        } catch (e : JsonSyntaxException) {
            return value
        }

        return value
    }

    /**
     * JsonObject에서 Key에 해당하는 값의 Int 값을 받아온다.
     * @param jsonObject : JSONObject
     * @param key: JSONObject에서 찾을 key
     * @return 키에 해당하는 Int 값 or -1
     */
    fun getIntFromJsonObject(jsonObject: JsonObject, key : String, ): Int {
        var value = -1

        // A JSON null reads as a missing key.
        val element = jsonObject.get(key)?.takeUnless { it.isJsonNull } ?: return value

        value = try {
            // A non-numeric value gives -1, the same as a missing key. Callers cannot tell either
            // case apart from a stored -1.
            fromObject<Number>(element, Int::class.java).toInt()
        } catch (e : JsonSyntaxException) {
            return value
        }

        return value
    }

    fun isJsonString(jsonString: String): Boolean {
        try {
            JsonParser.parseString(jsonString).apply {
                // Only objects and arrays count. Bare strings, numbers and null return false.
                return isJsonObject || isJsonArray
            }
        } catch (e: JsonSyntaxException) {
            return false
        }
    }

    class JSONObjectDeserializer : JsonDeserializer<JSONObject> {
        override fun deserialize(
            jsonElement: com.google.gson.JsonElement,
            type: java.lang.reflect.Type,
            jsonDeserializationContext: JsonDeserializationContext
        ): JSONObject {
            return try {
                // Text that org.json rejects becomes an empty JSONObject instead of failing the
                // whole parse.
                JSONObject(jsonElement.toString())
            } catch (ignore: JSONException) {
                JSONObject()
            }
        }
    }

    class JSONObjectSerializer : JsonSerializer<JSONObject> {
        override fun serialize(
            jsonObject: JSONObject,
            type: Type,
            jsonSerializationContext: JsonSerializationContext
        ): JsonElement {
            return try {
                // The object is round-tripped into a map so that it serializes as its keys and
                // values. If this fails, an empty map is written instead, giving {}.
                val arrayMapType = object : TypeToken<ArrayMap<String?, Any?>?>() {}.type
                val jsonObjMap = Gson().fromJson<ArrayMap<String?, Any?>>(
                    jsonObject.toString(),
                    arrayMapType
                )
                jsonSerializationContext.serialize(jsonObjMap)
            } catch (ignore: java.lang.Exception) {
                jsonSerializationContext.serialize(ArrayMap<Any, Any>())
            }
        }
    }

    /**
     * Plain Gson() instances are used inside so that the nested parse does not re-enter this
     * deserializer.
     */
    class NXPToySessionDeserializer : JsonDeserializer<NXToySession> {
        override fun deserialize(
            jsonElement: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): NXToySession {
            ToyLog.dd("jsonElement:$jsonElement")

            if (jsonElement == null || !jsonElement.isJsonObject) {
                ToyLog.e(DefaultCategory.NONE, "jsonElement is not jsonObject.  json:$jsonElement")
                return NXToySession()
            }

            val jsonObject: JsonObject = jsonElement.asJsonObject

            val userIdElement = jsonObject.get("userId")
            // A non-empty userId wins, and the element is parsed as is.
            if (userIdElement != null && !userIdElement.isJsonNull) {
                val userId = userIdElement.asString
                if (userId.isNotEmpty()) {
                    return Gson().fromJson(jsonElement.toString(), NXToySession::class.java)
                }
            }

            // Fall back to npsn as the user id when userId is missing
            val npsnElement = jsonObject.get("npsn")
            if (npsnElement != null && !npsnElement.isJsonNull) {
                val npsn = npsnElement.asLong
                if (npsn != 0L) {
                    // A non-zero npsn is copied as text into userId, for example 12345 becomes
                    // "12345". This modifies the incoming element's object.
                    jsonObject.addProperty("userId", npsnElement.asString)
                    return Gson().fromJson(jsonObject.toString(), NXToySession::class.java)
                }
            }

            // With neither a usable userId nor a usable npsn, the session is parsed as given.
            return Gson().fromJson(jsonElement.toString(), NXToySession::class.java)
        }
    }
}
