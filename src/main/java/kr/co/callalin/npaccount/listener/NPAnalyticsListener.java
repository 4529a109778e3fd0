/*
 * Callback interface for analytics calls, handed an NPAnalyticsResult.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult;

/**
 * Receives, on the main thread, whether an NXLog call was taken.
 */
public interface NPAnalyticsListener {
    void onResult(NPAnalyticsResult result);
}
