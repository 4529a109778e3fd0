/*
 * Carries out HTTP requests for native code. sendRequest queues the request on OkHttp, and the
 * outcome goes to the native OnResponse together with the pointer given at construction, so the
 * native side can tie the reply to its request. Both callbacks run on an OkHttp worker thread, not
 * on the caller's thread.
 */
package com.callalin.livestream

import com.callalin.livestream.log.NXPLivestreamLog
import com.callalin.livestream.network.NXPRequest
import com.callalin.livestream.network.asOKHttpCall
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.net.HttpURLConnection

internal class NXPHttpClientAndroid(private val nativePtr: Long, private val url: String) {
    private val TAG = "NXPHttpClientAndroid"
    fun getNativePtr() = nativePtr
    fun getUrl() = url

    fun sendRequest(method: String, header: HashMap<String, String>?, data: String) {
        NXPLivestreamLog.dd("Httpclient request url $url")
        NXPLivestreamLog.dd("Httpclient sendRequest ${method} ${data}")
        val request = NXPRequest(url, method, header, data)
        request.asOKHttpCall().enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                NXPLivestreamLog.dd("Httpclient onFailure $e")
                // A transport failure is reported with code -1, the exception text as the body,
                // and no headers.
                OnResponse(getNativePtr(), -1, e.toString(), null)
            }

            override fun onResponse(call: Call, response: Response) {
                // For any status other than 200, the body passed on is the response's toString
                // summary rather than the server's body. A 200 with no body gives the text "null".
                var body: String = response.toString()
                if (response.code == HttpURLConnection.HTTP_OK) {
                    body = response.body?.string() ?: "null"
                }
                OnResponse(getNativePtr(), response.code, body, response.headers.toMap())
                // Closing after the native call releases the connection, since the body has
                // already been read into a string.
                response.close()
            }
        })
    }

    external fun OnResponse(nativePtr: Long, code: Int, body: String, headers: Map<String, String>?)
}
