/*
 * Adds no fields; only the shared errorCode, errorText and errorDetail remain.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

class NXPStampFinishResponse : NXPStampResponseBase()
