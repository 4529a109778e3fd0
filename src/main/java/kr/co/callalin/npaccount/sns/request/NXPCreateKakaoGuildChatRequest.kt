/*
 * Builds the guild chat request from the eight values NXPKakaoSocialManager hands over; each goes
 * under its own name, and the reply is read as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.sns.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.networking.NXPHttpMethod

/**
 * Asks the game's server to create the guild's Kakao chat, with the Kakao access token of its
 * leader.
 */
class NXPCreateKakaoGuildChatRequest(
    worldId: String?, guildId: String?, guildName: String?, guildImageUrl: String?, guildDescription: String?,
    characterId: String?, characterName: String?, kakaoAccessToken: String?
) : NXToyRequest() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/kakao/guildchat"
    /**
     * A null value is sent as an empty string, so all eight names are always present in the
     * request.
     */
    override val requestValues: Map<String, Any?> = mapOf(
        "worldId" to worldId.orEmpty(), "guildId" to guildId.orEmpty(), "guildName" to guildName.orEmpty(),
        "guildImageUrl" to guildImageUrl.orEmpty(), "guildDescription" to guildDescription.orEmpty(),
        "characterId" to characterId.orEmpty(), "characterName" to characterName.orEmpty(),
        "kakaoAccessToken" to kakaoAccessToken.orEmpty())
    override val resultType = NXToyResult::class.java
}
