/*
 * Sends a local file with one PUT under the server's upload path, parses the JSON reply and
 * returns it with an isAudio flag added.
 */
package io.lorralor.sharedmodule.utils

import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** Uploads an answer's file to the storage path of the survey server. */
object KmmUploader {
    /** Returns the stored file's info (bucket, key, url) as the server gives it. */
    suspend fun uploadFileToS3(url: String?, folder: String, isAudio: Boolean = false, onProgress: ((Long, Long) -> Unit)? = null): Map<String, Any>? {
        // A null path returns null before any file or network access.
        val file = File(url ?: return null)
        // The whole file is read into memory and sent as a single body.
        val bytes = file.readBytes()
        // A fresh client per upload, closed by use once the reply is read.
        val text = Platform().httpClient().use { client ->
            val response = client.put("${KmmIdentityManager.serverUrlStr}/upload/$folder/${file.name}") { setBody(bytes) }
            // Progress is reported once, after the request, with sent equal to total, for example
            // 2048 and 2048; there are no intermediate steps.
            onProgress?.invoke(bytes.size.toLong(), bytes.size.toLong())
            response.bodyAsText().also { if (!response.status.isSuccess()) throw Throwable(it) }
        }
        val info: JsonObject = KmmNetworkManager.json.parseToJsonElement(text).jsonObject
        // For example, {"key":"a"} becomes {"key":"a","isAudio":true}; a reply that is not an
        // object throws in jsonObject.
        return info + ("isAudio" to kotlinx.serialization.json.JsonPrimitive(isAudio))
    }
}
