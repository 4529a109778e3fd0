/*
 * Has only two levels, unlike the Adjust SDK, whose enum also has DEBUG, WARN, ERROR, ASSERT and
 * SUPRESS.
 */
package com.adjust.sdk;

/**
 * Stand-in (see Adjust): how much the SDK logs.
 */
public enum LogLevel {
    VERBOSE,
    INFO
}
