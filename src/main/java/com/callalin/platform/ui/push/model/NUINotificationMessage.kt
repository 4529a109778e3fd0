package com.callalin.platform.ui.push.model

import org.json.JSONObject

private const val KEY_SENDER = "senderNPSN"
private const val KEY_TOY = "toy"

/**
 * Null fields become empty strings, so all three keys are always present.
 */
fun NUINotificationMessage.toJsonForEngine(): JSONObject = JSONObject().apply {
    put("title", subject.orEmpty())
    put("message", body.orEmpty())
    put("meta", metaString.orEmpty())
}
