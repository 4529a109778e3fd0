/*
 * Holds the RTC client's error, which carries only its message as given, and a debug log that
 * writes every line under the one tag "MTKRTC".
 */
package io.lorralor.sdk.mtk_client_rtc;

/** The RTC client's error and log. */
public final class Util {
    private Util() {
    }

    /** What went wrong, as the room server or WebRTC told it. */
    public static class MTKError {
        public final String message;

        public MTKError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class Log {
        private Log() {
        }

        public static void d(String message) {
            android.util.Log.d("MTKRTC", message);
        }
    }
}
