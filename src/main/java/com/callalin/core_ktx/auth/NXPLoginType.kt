/*
 * Maps integer login-type codes to enum constants and sorts them into groups. Every lookup goes
 * through valueOrNullOf, a linear scan of the constants. Each caller decides how an unknown code
 * is treated: convertIntLoginTypeToEnumLoginType falls back to LoginTypeNotLogined,
 * isMainProviderType answers true and isValidLoginType answers false.
 */
package com.callalin.core_ktx.auth

/**
 * Codes are sparse, with no 2 or 5, and must stay unique, since lookup returns the first constant
 * in declaration order whose value matches.
 */
enum class NXPLoginType(val value: Int) {
    LoginTypeNotLogined(-1),
    LoginTypeDefault(0),
    LoginTypeNXCom(1),
    LoginTypeNaverChannel(3),
    LoginTypeEmail(4),
    LoginTypeNXOneId(6),
    LoginTypeMapleId(7),
    LoginTypeNXNet(8),
    LoginTypeNXJapan(9),
    LoginTypeMapleUniverse(10),
    LoginTypeMapleEurope(11),
    LoginTypeFaceBook(101),
    LoginTypeTwitter(102),
    LoginTypeGoogle(103),
    LoginTypeNaver(104),
    LoginTypeNXArena(107),
    LoginTypeApple(110),
    LoginTypeKakao(9001),
    LoginTypePlayPark(9002),
    LoginTypeLine(9003),
    LoginTypeVKontakte(9004),
    LoginTypeAmazon(9005),
    LoginTypeNexonPlay(9006),
    LoginTypeBeanfun(9007),
    LoginTypePlayNowNexonUid(9995),
    LoginTypePlayNow(9996),
    LoginTypeGameCenter(9998),
    LoginTypeGuest(9999);

    companion object {
        /**
         * A null argument never matches, so the loop finds nothing and null comes back; values()
         * builds a new array on each call.
         */
        fun valueOrNullOf(integer: Int?): NXPLoginType? {
            for (value in NXPLoginType.values()) {
                if (integer != null && value.value == integer) {
                    return value
                }
            }
            return null
        }

        /** The type of the value; LoginTypeNotLogined when no type has it. */
        @JvmStatic
        fun convertIntLoginTypeToEnumLoginType(integer: Int): NXPLoginType = valueOrNullOf(integer) ?: LoginTypeNotLogined

        /**
         * LoginTypeNotLogined = -1,
         * LoginTypeDefault = 0,
         * LoginTypeGuest = 9999,
         * LoginTypePlayNow = 9996,
         *
         * 위 4개는 프로바이더가 아니기 때문에 false 이고 이 외에는 true
         * */
        fun isMainProviderType(integer: Int): Boolean {
            // Unknown codes map to null and fall into else, so 5 counts as a main provider, while
            // -1, 0, 9996 and 9999 give false.
            return when (valueOrNullOf(integer)) {
                LoginTypeNotLogined, LoginTypeDefault, LoginTypeGuest, LoginTypePlayNow -> false
                else -> true
            }
        }

        // 유효한 로그인 타입인지 판별 (아래 목록에 있는 타입만 true)
        fun isValidLoginType(integer: Int?): Boolean {
            // Null and unknown codes fall to else, and so do known but unlisted types such as
            // LoginTypeMapleEurope (11), LoginTypeAmazon and LoginTypeDefault.
            return when (valueOrNullOf(integer)) {
                LoginTypeGuest,
                LoginTypePlayNow,
                LoginTypeNXCom,
                LoginTypeNaverChannel,
                LoginTypeEmail,
                LoginTypeNXOneId,
                LoginTypeMapleId,
                LoginTypeNXNet,
                LoginTypeFaceBook,
                LoginTypeTwitter,
                LoginTypeGoogle,
                LoginTypeNaver,
                LoginTypeKakao,
                LoginTypePlayPark,
                LoginTypeGameCenter,
                LoginTypeNXArena,
                LoginTypeApple,
                LoginTypeNXJapan,
                LoginTypeLine,
                LoginTypeMapleUniverse,
                LoginTypeNexonPlay,
                -> true

                else -> false
            }
        }
    }
}
