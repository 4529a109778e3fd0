/*
 * Records a media upload tied to a question by its id, together with a media type string, and is
 * serializable with both properties defaulting to null. Equality and hashing use just these two
 * fields, and a null field hashes as 0.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmUserImageUpload(
    private val questionId: String? = null,
    private val mediaType: String? = null
): KmmParseObject() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmUserImageUpload) return false

        if (questionId != other.questionId) return false
        if (mediaType != other.mediaType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (questionId?.hashCode() ?: 0)
        result = 31 * result + (mediaType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmUserImageUpload(questionId=$questionId, mediaType=$mediaType)"
    }


}
