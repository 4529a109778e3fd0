/*
 * Bridges one OkHttp WebSocket connection to native code. initialize stores the native handle, URL
 * and headers, and connect opens the socket asynchronously with this object as its own listener.
 * Open, close, failure and each incoming message are then reported through the external functions,
 * each carrying that handle. Because it is a singleton, the socket reference and connected flag
 * are shared by all callers. They are set in onOpen and cleared in onClosed and onFailure, so send
 * and disconnect only act after a connection has opened.
 */
package com.callalin.livestream

import com.callalin.livestream.log.NXPLivestreamLog
import com.callalin.livestream.network.NXPOkHttpClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object NXPWebSocketAndroid: WebSocketListener() {
    private val TAG = "NXPWebSocketAndroid"
    /**
     * Passed back to every native callback; stays -1 until initialize runs.
     */
    private var nativePtr: Long = -1
    private var url: String = ""
    private var headers: HashMap<Any?,Any?> = HashMap<Any?,Any?>()
    private var webSocket: WebSocket? = null
    private var isConnected: Boolean = false

    private const val NORMAL_CLOSURE_STATUS = 1000
    private const val NO_STATUS_CODE = 1005

    fun isConnected(): Boolean{
        return isConnected
    }
    fun initialize(nativePtr: Long, url: String, headers: HashMap<Any?, Any?>){
        this.nativePtr = nativePtr
        this.url = url
        this.headers = headers
    }


    /**
     * Requires initialize first: with the default empty url, Request.Builder.url throws. The
     * socket opens asynchronously, so webSocket stays null until onOpen.
     */
    fun connect(){
        NXPLivestreamLog.dd("WebSocket try Connect")

        val client: OkHttpClient = NXPOkHttpClient().build()
        val builder = Request.Builder().url(url)
        // Keys and values go through toString, so a null key or value becomes the text "null".
        headers.forEach { (name, value) -> builder.addHeader(name.toString(), value.toString()) }
        val request: Request = builder.build()
       client.newWebSocket(request, this)
        client.dispatcher.executorService.shutdown()
    }
    fun disconnect(): Boolean{
        var ret: Boolean = false
        try{
            NXPLivestreamLog.dd("WebSocket try disconnect")
            // False when webSocket is null, or when OkHttp refuses because the socket is already
            // closing or closed.
            ret = webSocket?.close(NORMAL_CLOSURE_STATUS, "") == true
        }
        catch (e: Exception){
            NXPLivestreamLog.dd("WebSocket try Connect exception $e")
            ret = false
        }
        return ret
    }
    fun send(text: String):Boolean {
         // False whenever webSocket is null, which is before onOpen and after onClosed or
         // onFailure; otherwise OkHttp's own result.
         return  webSocket?.send(text) ?: false
    }
    //region WebSocketListener override
    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        NXPLivestreamLog.dd("onOpen $response")
        ConnectComplete(nativePtr)
        this.webSocket = webSocket
        isConnected = true
    }
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        NXPLivestreamLog.dd("onClosed : $reason($code)")
        CloseComplete(nativePtr, code)
        this.webSocket = null
        isConnected = false
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        NXPLivestreamLog.dd("onClosing $code $reason")
        // Echoes the peer's close code (a close without a status, 1005, may not be sent: it is
        // answered with a normal closure). Once the answer is written, onClosed ends the
        // connection; cancelling here would drop it before then, ending in onFailure instead.
        webSocket.close(if (code == NO_STATUS_CODE) NORMAL_CLOSURE_STATUS else code, reason)
    }
    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        // Only the exact texts "ping" and "pong" are routed separately; all other text, the empty
        // string included, goes to MessageReceived.
        if(text == "ping")
            PingReceived(nativePtr)
        else if (text == "pong")
            PongReceived(nativePtr)
        else
            MessageReceived(nativePtr, text)
    }
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        NXPLivestreamLog.dd("onFailure Exception $t")
        NXPLivestreamLog.dd("Response is ${response?.toString() ?: "null"}")
        // -1 marks a failure that has no HTTP response, such as a network error before the
        // handshake.
        val statusCode = response?.code ?: -1
        ConnectFailed(nativePtr, statusCode)
        this.webSocket = null
        isConnected = false
    }
    //endregion

    external fun ConnectComplete(nativePtr: Long)
    external fun CloseComplete(nativePtr: Long, code: Int)
    external fun ConnectFailed(nativePtr: Long, code: Int)
    external fun MessageReceived(nativePtr: Long, message: String)
    external fun PingReceived(nativePtr: Long)
    external fun PongReceived(nativePtr: Long)
}
