/*
 * Delegate that is handed a log text, together with its type string, to send.
 */
package com.callalin.core_ktx.core.utils;

public interface NXPNXLogDelegate {
   void sendNXLog(String type, String log);
}
