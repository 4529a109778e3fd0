/*
 * Models one survey completion record, serializable with kotlinx.serialization, and every
 * constructor property has a default, so decoding tolerates missing keys. Equality compares all
 * six properties field by field, but the hash skips user. Equal objects still hash alike, because
 * dropping a compared field only makes the hash coarser.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmSurveyCompletion(
    private val campaignParticipant: KmmCampaignParticipant? = null,
    private var user: KmmUser? = null,
    private val surveyPack: KmmSurveyPack? = null,
    private val device: String? = null,
    val isFinished: Boolean = false,
    private val nextSectionId: String? = null
): KmmParseObject(){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmSurveyCompletion) return false

        if (campaignParticipant != other.campaignParticipant) return false
        if (user != other.user) return false
        if (surveyPack != other.surveyPack) return false
        if (device != other.device) return false
        if (isFinished != other.isFinished) return false
        if (nextSectionId != other.nextSectionId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (campaignParticipant?.hashCode() ?: 0)
        // user is left out of the hash
        result = 31 * result
        result = 31 * result + (surveyPack?.hashCode() ?: 0)
        result = 31 * result + (device?.hashCode() ?: 0)
        result = 31 * result + (isFinished?.hashCode() ?: 0)
        result = 31 * result + (nextSectionId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmSurveyCompletion(campaignParticipant=$campaignParticipant, user=$user, surveyPack=$surveyPack, device=$device, isFinished=$isFinished, nextSectionId=$nextSectionId)"
    }


}
