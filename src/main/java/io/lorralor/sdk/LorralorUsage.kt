/*
 * serviceAvailable is true when at least one of the three switches is on.
 */
package io.lorralor.sdk

/** Which of the module's services the game uses; with none the module stays off. */
data class LorralorUsage(val useStreaming: Boolean, val useSurvey: Boolean, val useScreenshot: Boolean) {
    fun serviceAvailable(): Boolean = useStreaming || useSurvey || useScreenshot
}
