package com.callalin.core_ktx.core.log.model

import com.callalin.core_ktx.core.log.constant.NXPLogLevel

/**
 *
 * logLevel : 로그레벨 정보를 가지고 있음 NXP 상수 기반
 * log : 실제 로그
 *
 */
data class NXPToyLog(
    val logLevel : NXPLogLevel,
    val log : String
)
