/*
 * Single-callback listener; errorCode is an HTTP status, not an NXPErrorCode value.
 */
package com.callalin.core.util;

/**
 * Told when the web application firewall in front of the game's servers turned a request away,
 * with the HTTP status it answered.
 */
public interface NXWAFErrorObserver {
    void onWafError(int errorCode);
}
