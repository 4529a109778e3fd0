package com.gaa.sdk.base;

/**
 * Stand-in for the OneStore SDK's logger (the OneStore billing service is not rebuilt here): it
 * only keeps the level.
 */
public final class Logger {
    private static int level;

    private Logger() {
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }
}
