/*
 * Reads the current survey state from KmmSurveyDataManager and KmmStrings to decide whether
 * section info exists. It also picks the guide text shown for a question, based on its
 * questionType.
 */
package io.lorralor.sharedmodule.utils

import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import kotlin.collections.listOf

object KmmSurveyUtil {
    fun hasSectionInfo(): Boolean {
        val title = KmmSurveyDataManager.section?.title
        val desc = KmmSurveyDataManager.section?.desc
        // The literal text "null" counts as missing. Example: title "null" with desc "" gives
        // false, while either field holding real text gives true.
        return (!(title.isNullOrEmpty() || title == "null") || (!(desc.isNullOrEmpty() || desc == "null")))
    }

    fun getGuideDescription(o: Any?, question: KmmSurveyQuestion?): String {
        var description = ""
        // question must not be null, or !! throws. A questionType that no branch lists keeps the
        // empty description.
        when(question!!.questionType) {
            "multipleChoice" -> description = KmmStrings.get(o,"common_text_select_one_answer")
            "imageUpload" -> description = KmmStrings.get(o,"common_msg_upload_from_device")
            "imageRankOrder", "rankOrder" -> description = KmmStrings.get(o,"common_msg_tap_in_order")

            "fillBlank" -> when(null == "decimal") {
                true -> throw NullPointerException()
                else -> description = KmmStrings.format(o,"common_aos_msg_constant_sum", listOf("0"))
            }
            "range" -> description = KmmStrings.get(o, "common_msg_move_head_to_rate")
            "likert", "smiley" -> description = KmmStrings.get(o, "common_msg_tap_to_select")
            "openEnd" -> {
                // The "noRestriction" rule below sets this same message, so any other openEndRule
                // also keeps it.
                description = KmmStrings.get(o, "common_msg_type_your_answer")
                when(question.question?.openEndRule){
                    "noRestriction" -> description = KmmStrings.get(o, "common_msg_type_your_answer")
                }
            }

            "video" -> description = KmmStrings.format(o, "common_msg_video_record_response", listOf("30"))
            "voice" -> description = KmmStrings.format(o, "common_msg_audio_record_response", listOf("30"))

            "grid" -> description = KmmStrings.get(o, "common_msg_select_1_per_row")
        }
        // The "video" and "voice" branches always pass "30" as the format argument, and
        // "fillBlank" passes "0".
        return description
    }
}
