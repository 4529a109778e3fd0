package com.callalin.core_ktx.core.utils

import android.os.Handler
import android.os.Looper

object NXPActivityUtil {
    /**
     * Posts to the main thread.
     */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
