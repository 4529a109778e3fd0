/*
 * Any enum can serve as a category, since its built-in name satisfies the interface; the category
 * enums are kept together here.
 */
package com.callalin.core_ktx.core.log.model

/**
 * The part of the SDK a log line belongs to; its name tags the line.
 */
interface NXPLogCategory {
    val name: String
}

/**
 * Used by ToyLog's overloads that take no category.
 */
enum class DefaultCategory : NXPLogCategory {
    COMMON,
    NONE
}

enum class Operate : NXPLogCategory {
    USER_CONSENT_POPUP
}

enum class Policy : NXPLogCategory {
    REQUEST_PERMISSION
}

enum class Push : NXPLogCategory {
    PUSH
}

enum class Web : NXPLogCategory {
    WEB_VIEW
}

enum class Store : NXPLogCategory {
    STAMP,
    BILLING,
    VENDOR,
    DELIVERY
}
