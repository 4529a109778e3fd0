/*
 * Data classes for replies from the survey server. Every model extends KmmParseObject for the id,
 * class name and timestamps, and all fields default so that missing keys decode.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/** The fields every object of the survey server carries. */
@Serializable
open class KmmParseObject(
    val objectId: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val className: String? = null
)

/**
 * One text per language key; either one stays null when the reply lacks it.
 */
@Serializable
class _LocalizedStrings(val en: String? = null, val ko: String? = null)

/**
 * A numeric code and message text, both null when absent.
 */
@Serializable
class _ParseError(val code: Int? = null, val error: String? = null)

/**
 * Carries only the base fields; any other reply keys are left undecoded.
 */
@Serializable
class KmmUser : KmmParseObject()

@Serializable
class KmmSurveyPack : KmmParseObject()

/**
 * completed is false when the key is missing. campaign keeps only the base fields, which
 * getCampaignObject answers.
 */
@Serializable
class KmmCampaignParticipant(val campaign: KmmParseObject? = null, val completed: Boolean = false) : KmmParseObject()

@Serializable
class KmmRecording(val url: String? = null, val duration: Double? = null) : KmmParseObject()

class KmmLocalRecording(val url: String?)

@Serializable
class KmmChoice(val localizedChoiceText: String? = null, val localizedImageUrl: String? = null)

/** One entry of a section's layout: a question, a group of grid rows or an asset. */
@Serializable
class SectionLayout(val question: String? = null, val grids: List<String>? = null, val item: String? = null)

/** Answers that lead to another question or, for a section branch, to another section. */
@Serializable
class KmmBranchLogic(val items: List<String>? = null, val questionId: String? = null, val sectionId: String? = null)

/** A question type's settings; each type reads the fields it needs. */
@Serializable
class KmmRule(
    val type: String? = null,
    val min: Int? = null,
    val max: Int? = null,
    val hasOther: Boolean = false,
    val labels: List<String>? = null
)

/** An asset of a section: a text, image or video shown between the questions. */
@Serializable
class KmmSectionAsset(
    val type: String? = null,
    val text: String? = null,
    val url: String? = null,
    var indexInDataObjects: Int? = null
) : KmmParseObject()

/**
 * required defaults to true when the key is missing. Validation reads rangeRule for fillBlank and
 * multipleChoiceRule for other types. showToUser is private and read only through
 * shouldShowProfileQuestionToUser, which answers null when the key was absent.
 */
@Serializable
class KmmQuestion(
    val questionType: String? = null,
    val required: Boolean = true,
    val question: String? = null,
    val branchLogic: List<KmmBranchLogic>? = null,
    val sectionBranchLogic: List<KmmBranchLogic>? = null,
    val section: KmmParseObject? = null,
    val customQuestionNumber: String? = null,
    val attachedImageURL: String? = null,
    val attachedImageSize: List<Int>? = null,
    val attachedVideoURL: String? = null,
    val gridRule: KmmRule? = null,
    val multipleChoiceRule: KmmRule? = null,
    val rangeRule: KmmRule? = null,
    val recordingRule: KmmRule? = null,
    val openEndRule: String? = null,
    val choices: List<KmmChoice>? = null,
    val choiceTextArray: List<String>? = null,
    private val showToUser: Boolean? = null
) : KmmParseObject() {
    /** A profile question the user already answered comes with showToUser false. */
    fun shouldShowProfileQuestionToUser(): Boolean? = showToUser
}
