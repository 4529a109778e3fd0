/*
 * Describes one survey section: its layout list, the id of the section after it, its sequence
 * number, its text and its attached media. It is serializable, with a default for every property.
 * The localizedTitle and localizedDesc getters return title and desc as they are, so the two
 * localized-strings properties take part only in equality and toString.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmSurveySection (
    val sectionLayout: List<SectionLayout>? = null,
    val nextSectionId: String? = null,
    val sectionSequence: Int = 0,
    val title: String? = null,
    val desc: String? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    private val attachedImageSize: List<String>? = null,
    private var localizedTitles: _LocalizedStrings? = null,
    private var localizedDescs: _LocalizedStrings? = null
): KmmParseObject(){

    val localizedDesc: String?
        get() {
            return this.desc
        }

    val localizedTitle: String?
        get() {
            return this.title
        }

    /**
     * Compares all eleven properties, including the private localized strings, so two sections
     * that differ only in localized text are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmSurveySection) return false

        if (sectionLayout != other.sectionLayout) return false
        if (nextSectionId != other.nextSectionId) return false
        if (sectionSequence != other.sectionSequence) return false
        if (title != other.title) return false
        if (desc != other.desc) return false
        if (attachedImageURL != other.attachedImageURL) return false
        if (attachedVideoURL != other.attachedVideoURL) return false
        if (attachedVideoThumbnailURL != other.attachedVideoThumbnailURL) return false
        if (attachedImageSize != other.attachedImageSize) return false
        if (localizedTitles != other.localizedTitles) return false
        if (localizedDescs != other.localizedDescs) return false

        return true
    }

    /**
     * Hashes the first nine properties in declaration order, and the localized strings add
     * nothing. Equal sections still get equal hashes, because equals checks every field hashed
     * here and more. sectionSequence is a non-null Int, so it is hashed directly.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (sectionLayout?.hashCode() ?: 0)
        result = 31 * result + (nextSectionId?.hashCode() ?: 0)
        result = 31 * result + sectionSequence.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (attachedImageURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoThumbnailURL?.hashCode() ?: 0)
        result = 31 * result + (attachedImageSize?.hashCode() ?: 0)
        // the localized strings are left out of the hash
        result = 31 * result
        result = 31 * result
        return result
    }

    /**
     * Prints localizedTitles and localizedDescs under the labels localizedTitle and localizedDesc.
     */
    override fun toString(): String {
        return "KmmSurveySection(sectionLayout=$sectionLayout, nextSectionId=$nextSectionId, sectionSequence=$sectionSequence, title=$title, desc=$desc, attachedImageURL=$attachedImageURL, attachedVideoURL=$attachedVideoURL, attachedVideoThumbnailURL=$attachedVideoThumbnailURL, attachedImageSize=$attachedImageSize, localizedTitle=$localizedTitles, localizedDesc=$localizedDescs)"
    }


}
