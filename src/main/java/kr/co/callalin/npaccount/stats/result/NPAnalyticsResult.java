/*
 * Result wraps a single success flag that stays false until a caller sets it.
 */
package kr.co.callalin.npaccount.stats.result;

/**
 * Whether the analytics client took the log or setting.
 */
public class NPAnalyticsResult {
    public final Result result = new Result();

    public static class Result {
        public boolean success;
    }
}
