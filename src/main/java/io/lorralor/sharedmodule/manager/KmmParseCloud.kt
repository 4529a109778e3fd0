/*
 * Calls named cloud functions through KmmNetworkManager.parseCloudKMM, decodes the JSON results
 * into models with KmmNetworkManager.json and pushes them into shared data managers. Parameters
 * have their null values stripped before sending. The participant call lets failures propagate to
 * the caller, while the question call reports every failure through its completion callback;
 * printError logs a framed message plus the stack trace.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmCommonUtil.getDisplayMessage
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object KmmParseCloud {
    /**
     * Copies into a LinkedHashMap so insertion order is kept, e.g. {a=1, b=null} becomes {a=1}.
     */
    fun <K, V: Any> Map<K, V?>.filterNotNullValues(): Map<K, V> {
        val destination = LinkedHashMap<K, V>()
        for (element in this) {
            val value = element.value
            if (value != null) {
                destination[element.key] = value
            }
        }
        return destination
    }

    fun notNullParams(params: Map<String, Any?>?): Map<String, Any>? {
        // A null map stays null rather than becoming empty.
        return params?.filterNotNullValues()
    }

    fun printError(e: Throwable?) {

        // Nothing is logged for a null error.
        e?.let {
            KmmUtility.printLog("=============================================================\n!!Error :\n" + it.getDisplayMessage() + "\n===========================================================")
            e.printStackTrace()
        }
    }

    //////////////////////////
/////// Participant //////
//////////////////////////


    suspend fun getCampaignParticipantObject(
        campaignParticipantId: String,
        completed: ((participant: KmmCampaignParticipant?) -> Unit)
    ) {
        val params = notNullParams(mapOf("objectId" to campaignParticipantId))
        try {
            val result =
                KmmNetworkManager.parseCloudKMM(function = "getCampaignParticipantObject", parameters = params, type = KmmParseResponseType.JSON_OBJECT)

            // A non-object result fails the cast and throws; the participant reaches
            // KmmThinkerDataManager before completed runs, and any failure is rethrown to the
            // caller instead of reaching the callback.
            val participant = KmmNetworkManager.json.decodeFromJsonElement<KmmCampaignParticipant>(result as JsonObject)
            KmmThinkerDataManager.updateParticipant(participant)
            completed(participant)
        } catch (e: Throwable) {
            throw e
        }
    }

    suspend fun getSingleInterviewQuestion(
        params: Map<String, Any>?,
        completed: ((question: KmmQuestion?, error: Throwable?) -> Unit)
    ) {
        try {
            val result = KmmNetworkManager.parseCloudKMM(
                function = "getSurveyQuestionObject",
                parameters = params,
                type = KmmParseResponseType.JSON_OBJECT
            )

            (result as? JsonObject)?.let {
                val question: KmmQuestion =
                    KmmNetworkManager.json.decodeFromJsonElement<KmmQuestion>(it)
                val surveyQuestion = KmmSurveyQuestion(question, null)
                // The single question is numbered 1 and replaces the whole list in
                // KmmSurveyDataManager, and the section is cleared, so any previously loaded
                // survey is discarded.
                surveyQuestion.questionNumber = 1  //update question Index
                KmmSurveyDataManager.dataObjects = listOf(surveyQuestion)
                KmmSurveyDataManager.section = null
                completed(question, null)
            } ?: run {
                // A non-object or null result is reported as an error, not as a null success.
                completed(null, Throwable("getInterviewChatSession - no result"))
            }
        } catch (e: Throwable) {
            completed(null, e)
        }
    }
}
