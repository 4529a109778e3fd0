/*
 * Callback whose single method, op, receives a string result.
 */
package com.callalin.core_ktx.lorralor;

public interface NXPMTKStringCallback {
    public void op(String result);
}
