package com.callalin.core.push;

/**
 * A policy that the push settings show (push, phone or email); named by the settings' delegates.
 */
public class NXPPolicy {
}
