/*
 * Enum types naming the host, platform, environment, OS, SDK, response parse shape and survey
 * scroll layout that the shared module works with.
 */
package io.lorralor.sharedmodule.enum_

/** Which host the survey module runs in; it picks the server calls. */
enum class KmmSystemType { APP, APP_TEST_PATCHER, APP_TEST_SDK, TOY_SDK }

enum class KmmPlatformType { MTK, NEXON }

enum class KmmEnvironmentType { PROD }

enum class KmmOSType { UNDEFINED }

enum class KmmSDKType { UNDEFINED }

enum class KmmParseResponseType { JSON_OBJECT }

/** Intents carry the ordinal, so the order stays. */
enum class KmmSurveyScrollType { HORIZONTAL_PAGING, VERTICAL_SCROLL, SINGLE }
