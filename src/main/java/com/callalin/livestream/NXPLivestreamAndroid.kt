/*
 * Binds Kotlin to the native livestream library. The object's first use loads the library and runs
 * native Initialize, and native code then calls the private callback methods, which forward to
 * whichever listener is currently stored. Each register method stores its listener before asking
 * the native side to register, so a callback that arrives right away finds the listener set. A
 * load failure is only printed, and the external functions then throw UnsatisfiedLinkError when
 * called.
 */
package com.callalin.livestream

import com.callalin.livestream.listener.NXPChangedAuthListener
import com.callalin.livestream.listener.NXPEventListener
import com.callalin.livestream.listener.NXPSdkTargetListener
import com.callalin.livestream.log.NXPLivestreamLog

internal object NXPLivestreamAndroid {
    private const val TAG = "NXPLivestreamAndroid"

    init {
        try {
            System.loadLibrary("NexonPlatformModules")
            Initialize()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Called from native code. While no listener is stored, the event is dropped.
     */
    private fun liveStreamEventCallbackFunc(name: String, message: String) {
        eventListener?.onMessage(name, message)
    }

    private fun liveStreamSdkTargetCallbackFunc(name: String, message: String) {
        sdkTargetListener?.onMessage(name, message)
    }

    private fun liveStreamChangedAuthCallbackFunc(resultCode: Int) {
        changedAuthListener?.onChanged(resultCode)
    }

    /**
     * Native log text is routed to the livestream debug log.
     */
    private fun livestreamLogCallbackFunc(logText: String) {
        NXPLivestreamLog.dd(logText)
    }

    external fun ConfigSetup(
        url: String,
        stage: String,
        sid: String,
        locale: String,
        country: String,
        clientVersion: String
    ): Int

    external fun Connect()

    external fun Disconnect()

    external fun HasAuth(): Int

    external fun AttachAuth(id: String, token: String): Int

    external fun SubscribeStream(streamId: String, type: String): Int

    external fun UnsubscribeStream(streamId: String, type: String): Int

    external fun IsActive(): Int

    external fun NotifyConnectGame(serviceId: String, characterId: String, tokeninfo: String): Int

    external fun SubscribeStreamSdkTarget(message: String): Int
    external fun SetCountry(country: String)
    external fun SetLocale(locale: String)
    private external fun Initialize()
    private external fun RegisterListener()
    private external fun RegisterSdkTargetListener()
    private external fun RegisterChangedAuthListener()

    fun registerListener(lsnr: NXPEventListener) {
        eventListener = lsnr
        RegisterListener()
    }

    fun registerSdkTargetListener(lsnr: NXPSdkTargetListener) {
        sdkTargetListener = lsnr
        RegisterSdkTargetListener()
    }

    /**
     * Passing null stores no listener, so later auth changes are dropped, but the native
     * registration still happens.
     */
    fun registerChangedAuthListener(lsnr: NXPChangedAuthListener?) {
        changedAuthListener = lsnr
        RegisterChangedAuthListener()
    }

    private var eventListener: NXPEventListener? = null
    private var sdkTargetListener: NXPSdkTargetListener? = null
    private var changedAuthListener: NXPChangedAuthListener? = null
}
