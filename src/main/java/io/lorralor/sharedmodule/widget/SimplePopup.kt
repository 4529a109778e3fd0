package io.lorralor.sharedmodule.widget

import io.lorralor.sdk.common.custom.widget.MTKPopup

/** The shared module's pop-up is the SDK's. */
typealias SimplePopup = MTKPopup
