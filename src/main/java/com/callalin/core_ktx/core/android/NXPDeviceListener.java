/*
 * Callback pair that receives either an app set ID with its scope, or an error code with a
 * message.
 */
package com.callalin.core_ktx.core.android;

public interface NXPDeviceListener {
    void onSuccessGetAppSetId(int scope, String appSetId);
    void onFailureGetAppSetId(int errorCode, String errorMsg);
}
