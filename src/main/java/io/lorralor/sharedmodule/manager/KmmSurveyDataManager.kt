/*
 * Holds the state of the survey section on screen and turns server payloads into it. A section,
 * its completion record and an ordered list of questions and assets are decoded from JSON, and
 * later calls read that list. getSurveySection and surveySectionCompletion fetch a section by the
 * system type and fill the state; the section must be decoded before the questions, because the
 * layout that orders them comes from the section. Answers are stored on the question objects in
 * dataObjects and are read back to build the final answer map and to choose the next section by
 * branch rules. Recording and image uploads go to S3 first, then register the file with a cloud
 * call.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmRecording
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyCompletion
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.model.KmmUserImageUpload
import io.lorralor.sharedmodule.model.ParseCloudCallObjectResponse
import io.lorralor.sharedmodule.utils.KmmUploader
import io.lorralor.sharedmodule.utils.KmmUtility

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Single shared instance, so every screen reads and changes the same section, list and timer;
 * loading a new section replaces the state of the previous one.
 */
object KmmSurveyDataManager {
    // DataClass-----------------------
    var section: KmmSurveySection? = null
    /**
     * Set from a "completion" payload or from a whole result that has a "className";
     * resetCompletionClass clears it.
     */
    private var completion: KmmSurveyCompletion? = null
    // ---------------------------------

    var dataObjects: List<Any>? = null

    var currentSurveyPack: KmmSurveyPack? = null
        private set

    /**
     * Set only through setInvalidQuestionCheckMode, and reset to false each time a section or its
     * data objects are rebuilt, so the mode never carries over to a new section.
     */
    private var invalidQuestionCheckMode = false
    /**
     * Started when a section arrives and stopped in surveySectionCompletion, which sends its
     * length as sectionDuration.
     */
    private var sectionTimeDuration: SurveyTimeDuration? = null

    // JSON Configuration
    private val json = Json { ignoreUnknownKeys = true }

    fun buildCompletionObjectFromPayload(surveyCompletion: JsonElement){
        // The Json instance ignores unknown keys, so extra server fields don't make decoding fail.
        completion = json.decodeFromJsonElement<KmmSurveyCompletion>(surveyCompletion)
    }

    /**
     * Rebuilds dataObjects in the order of section.sectionLayout, so a section must already be
     * decoded. When the section or its layout is null, nothing is rebuilt and dataObjects keeps
     * its old value.
     */
    fun buildDataObjectsFromPayload(questionArray: JsonArray?, assetArray: JsonArray?) {
        invalidQuestionCheckMode = false
        val questions: List<KmmQuestion>? = questionArray?.map {
            json.decodeFromJsonElement<KmmQuestion>(it)
        }
        val sectionAssets: List<KmmSectionAsset>? = assetArray?.map {
            json.decodeFromJsonElement<KmmSectionAsset>(it)
        }

        // One layout entry can add up to three objects, in this order: a single question, a grid
        // group of questions, then an asset. An id that matches nothing in the payload is skipped.
        section?.sectionLayout?.let { sectionLayout ->

            // (2) Re-arrange questions
            val surveyQuestions = mutableListOf<Any>()
            sectionLayout.forEach { layout ->

                // (2^) Question that contain questionId
                layout.question?.let { questionId ->
                    questions?.find { it.objectId == questionId }?.let { question ->
                        if (question.shouldShowProfileQuestionToUser() != false) {
                            // A null result from shouldShowProfileQuestionToUser counts as
                            // visible; only an explicit false hides the question.
                            surveyQuestions.add(KmmSurveyQuestion(question, null))
                        }
                    }
                }

                // (2^2) Question that contain grids
                layout.grids?.let { grids ->
                    val draggableQuestions: MutableList<KmmQuestion> = mutableListOf<KmmQuestion>().apply {
                        grids.forEach { gridId ->
                            questions?.find {
                                (it.objectId == gridId && it.shouldShowProfileQuestionToUser() != false)
                            }?.let {
                                add(it)
                            }
                        }
                    }
                    if (draggableQuestions.isNotEmpty()){
                        // Grid members that are all hidden or missing add no empty group.
                        surveyQuestions.add(KmmSurveyQuestion(null, draggableQuestions))
                    }
                }

                // (2^3) Question that contain item
                layout.item?.let { item ->
                    sectionAssets?.find {
                        it.objectId == item
                    }?.let {
                        surveyQuestions.add(it)
                    }
                }
            } // End: for

            // The list holds KmmSurveyQuestion and KmmSectionAsset objects mixed, so callers check
            // the type of each element.
            dataObjects = surveyQuestions.toList()

            // DEBUG
            KmmUtility.printLog("!!!DATA OBJECTS UPDATED: ${dataObjects?.count() ?: 0}")

            // (4) Add [index] to every data objects
            var i = 0
            // indexInDataObjects counts every object, while questionNumber counts only questions,
            // and a grid group takes one number. For example, [question, asset, grid] gets indexes
            // 0, 1 and 2 and numbers 1, none and 2.
            var questionNumber  = 1
            // apply changes each object in place and returns it, so the mapped list holds the same
            // objects.
            dataObjects = dataObjects?.map {
                it.apply {
                    when (this) {
                        is KmmSurveyQuestion -> {
                            indexInDataObjects = i
                            // "this." sets the property, while the right side is the local
                            // counter.
                            this.questionNumber = questionNumber
                            questionNumber += 1
                        }
                        is KmmSectionAsset -> indexInDataObjects = i
                    }
                    i += 1
                }
            }
        }
    }

    // [Start - Survey]
    fun buildSectionFromPayload(rawSection: JsonElement){
        section = json.decodeFromJsonElement<KmmSurveySection>(rawSection)
        invalidQuestionCheckMode = false
    }

    fun canShowConfirmButtonOnScrollSurvey(): Boolean {
        // Only the last required, non-info question decides
        val lastRequiredQuestion = dataObjects?.reversed()?.find {
            when(it) {
                is KmmSurveyQuestion -> it.questionType != "info" && it.isRequired
                else -> false
            }
        } as KmmSurveyQuestion? ?: return true
        return !(lastRequiredQuestion.answers.isNullOrEmpty() && lastRequiredQuestion.gridAnswers.isNullOrEmpty())
    }

    fun didEngageAnyQuestions(): Boolean {
        dataObjects?.let { mDataObjects ->
            if (mDataObjects.isNotEmpty()) {
                // Only answers is checked, so a question answered only through gridAnswers doesn't
                // count as engaged.
                return mDataObjects.find {
                    when (it) {
                        is KmmSurveyQuestion -> it.answers != null
                        else -> false
                    }
                } != null
            } else {
                return false
            }
        } ?: run {
            return false
        }
    }

    fun getAllQuestionCount(): Int = dataObjects?.filterIsInstance<KmmSurveyQuestion>()?.count() ?: 0

    /**
     * An object that isn't a question, such as an asset, maps to the nearest question before it.
     * If there is none, the first question after it is used. Example: in [asset0, Q1, asset2,
     * asset3], asset3 checks index 2, then index 1, and returns Q1.
     */
    fun getClosestQuestion(obj: Any): KmmSurveyQuestion? {
        return when {
            obj is KmmSurveyQuestion -> obj
                else -> {
                // If obj isn't in the list, indexOf gives -1, so the backward search is skipped
                // and the forward search starts at index 0.
                var tempIndex = dataObjects?.indexOf(obj) ?: 0
                while (tempIndex > 0) {
                    tempIndex -= 1
                    val tempDataObject = dataObjects?.get(tempIndex)
                    if (tempDataObject is KmmSurveyQuestion) {
                        return tempDataObject
                    }
                }

                tempIndex = dataObjects?.indexOf(obj) ?: 0
                tempIndex += 1
                while (tempIndex < (dataObjects?.count() ?: 0)) {
                    val tempDataObject = dataObjects?.get(tempIndex)
                    if (tempDataObject is KmmSurveyQuestion) {
                        return tempDataObject
                    }
                    tempIndex += 1
                }

                null
            }
        }
    }

    fun getCurrentQuestionNumber(question: KmmSurveyQuestion?): String {
        // customQuestionNumber wins over the counted number. For a null question, toString of the
        // null gives the text "null".
        return question?.customQuestionNumber ?: question?.questionNumber.toString()
    }

    /**
     * Builds the answer map keyed by question id. Grid questions contribute their gridAnswers
     * entries under their own keys, and a later entry with the same key overwrites an earlier one.
     */
    fun getFinalAnswersFromQuestionObjects(): Map<String, List<Any>> {
        val finalAnswers = mutableMapOf<String, List<Any>>()
        dataObjects?.forEach {
            when (it) {
                is KmmSurveyQuestion -> {
                    if(it.answers != null || it.gridAnswers != null){
                        if(it.questionType == "grid") {
                            // Get [gridAnswers]
                            it.gridAnswers?.forEach { (key, value) ->
                                finalAnswers[key] = value
                            }
                        } else {
                            // Get [answers]
                            it.answers?.let { answers ->
                                val filteredValues = answers.filter { value ->
                                    if (value is String) {
                                        // Blank strings are dropped, so a question whose answers
                                        // are all blank still adds an entry with an empty list.
                                        !value.isBlank()
                                    } else {
                                        true
                                    }
                                }

                                // The !! throws if a non-grid question that has answers has a null
                                // objectId.
                                finalAnswers[it.objectId!!] = filteredValues
                            }
                        }
                    }
                }
            }
        }

        return finalAnswers.toMap()
    }

    fun getNextSectionId(): String? {
        // (1) Find section-branch
        var nextSectionId: String? = null
        // Each question overwrites nextSectionId, including with null, so only the last question
        // in the list decides the branch. The section's default nextSectionId is used when that
        // gives null.
        dataObjects?.forEach {
            when (it) {
                is KmmSurveyQuestion -> {
                    nextSectionId = nextSectionIdOn(it)
                }
            }
        }

        // (2) Return if there is any
        nextSectionId = nextSectionId ?: section?.nextSectionId
        return nextSectionId
    }

    /**
     * Makes two passes: first a direct id match over all questions, then a match against grid
     * members. A grid member match returns the group question that contains it, not the member.
     */
    fun getSurveyQuestionWithId(surveyQuestionId: String?): KmmSurveyQuestion? {
        surveyQuestionId?.let {
            dataObjects?.forEach {
                if(it is KmmSurveyQuestion && it.objectId == surveyQuestionId){
                    return it
                }
            }
            dataObjects?.forEach {
                if (it is KmmSurveyQuestion) {
                    it.gridQuestions?.forEach { gridQuestion ->
                        gridQuestion.objectId?.let { gridQuestionId ->
                            if(gridQuestionId == surveyQuestionId) {
                                return it
                            }
                        } // End: gridQuestion.objectId?.let
                    }
                }
            }
        }

        return null
    }

    /**
     * Picks the transport by system type. Only a JsonObject result is processed; anything else and
     * any thrown error reach the callback as an error.
     */
    suspend fun getSurveySection(input: Map<String, Any>?, clientKey: String?, callback: ((error: Throwable?) -> Unit)) {
        try {
            val result: Any? = when(KmmIdentityManager.systemType){
                KmmSystemType.APP -> {
                    val params = KmmParseCloud.notNullParams(input)
                    KmmNetworkManager.parseCloudKMM("getSurveySection", params, KmmParseResponseType.JSON_OBJECT)
                }
                KmmSystemType.APP_TEST_PATCHER, KmmSystemType.APP_TEST_SDK -> {
                    val params = input ?: emptyMap()
                    // The locale is added only on the SDK paths; the APP path sends the input with
                    // nulls removed.
                    val newParams = params + mapOf("locale" to KmmIdentityManager.nexon_toy_locale)
                    KmmNetworkManager.sdkCall<ParseCloudCallObjectResponse>("/getSurveySection", newParams).result
                }
                else -> {
                    val params = input ?: emptyMap()
                    val newParams = params + mapOf("locale" to KmmIdentityManager.nexon_toy_locale)
                    KmmNetworkManager.sdkCall("/getSurveySection", newParams)
                }
            }
            when(result){
                is JsonObject -> {
                    // The section is built before the questions because
                    // buildDataObjectsFromPayload reads the new section's layout.
                    val section = result["section"] as? JsonObject
                    if(section != null) {
                        buildSectionFromPayload(section)
                        // SurveyTimeDuration
                        val timeDuration = SurveyTimeDuration(this.section?.objectId, Clock.System.now().epochSeconds)
                        sectionTimeDuration = timeDuration
                    }

                    val questions = result["questions"] as? JsonArray
                    val assets = result["assets"] as? JsonArray
                    // Without a questions array, dataObjects keeps its previous contents.
                    if(questions != null) {
                        buildDataObjectsFromPayload(questions, assets)
                    }

                    val completion = result["completion"] as? JsonObject
                    if(completion != null) {
                        buildCompletionObjectFromPayload(completion)
                    }

                    // Success is reported even when the result had none of the section, questions
                    // or completion keys.
                    callback(null)
                }
                else -> {
                    callback(Throwable("getSurveySection - no result"))
                }
            }
        } catch (error: Throwable){
            KmmParseCloud.printError(error)
            callback(error)
        }
    }

    fun isInvalidQuestionCheckMode(): Boolean = invalidQuestionCheckMode

    /**
     * Compares with == against the last element only. A null input, a section object, or a null or
     * empty list gives false.
     */
    fun isLastSurveyItem(input: Any?): Boolean {
        return when {
            input == null -> false
            input is KmmSurveySection -> false
            else -> {
                var lastObject = dataObjects?.lastOrNull()
                if(lastObject == input){
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Uploads the recording to S3, then registers it through a cloud call with the S3 info. The
     * result is delivered on the UI thread.
     */
    suspend fun makeRecordingObject(questionId: String?, type: String?, recordingUrl: String?, duration: Double,
                                    deviceType: String?, transcription: String?, clientKey: String?,
                                    onProgress: (bytesWrote: Long, bytesTotal: Long) -> Unit): KmmRecording {
        try {
            // [Upload]: Amazon S3
            val s3info = KmmUploader.uploadFileToS3(recordingUrl, "surveyAnswer", true, onProgress)
            val transcriptionText = when {
                // A null or empty transcription sends a fixed placeholder; any other text is sent
                // with a "(Transcription)" prefix.
                transcription.isNullOrEmpty() -> "NO TRANSCRIPTION AVAILABLE"
                else -> "(Transcription) $transcription"
            }

            val params = with(KmmParseCloud) { mapOf(
                "questionId" to questionId, "type" to type, "duration" to duration,
                "deviceType" to deviceType, "transcription" to transcriptionText, "s3Info" to s3info).filterNotNullValues() }

            val result = when (KmmIdentityManager.systemType) {
                KmmSystemType.APP -> {
                    val params = KmmParseCloud.notNullParams(params)
                    KmmNetworkManager.parseCloudKMM("makeRecordingS3Object", params, KmmParseResponseType
                        .JSON_OBJECT) as? JsonObject
                }
                else -> {
                    // Outside the APP system type, the routed call returns a JSON string whose
                    // result field holds the object.
                    val remoteResult = KmmRemoteAppTestNetwork.routeCall("makeRecordingS3Object", params, clientKey) as? String
                    remoteResult?.let {
                        KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(it).result
                    }
                }
            }
            if(result != null) {
                return suspendCoroutine { continuation ->
                    Platform().runOnUiThread {
                        continuation.resume(json.decodeFromJsonElement<KmmRecording>(result))
                    }
                }
            } else {
                // This throw is caught by the catch below, which logs it and rethrows it to the
                // caller through the continuation.
                throw Throwable("makeRecordingObject - no result")
            }
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            return suspendCoroutine { continuation ->
                Platform().runOnUiThread {
                    continuation.resumeWithException(error)
                }
            }
        }
    }

    suspend fun makeUserUploadImage(questionId: String?, contentType: String?, imageUrl: String?,
                                    sizes: List<Int>, EXIF: Map<String, String>, sequenceNumber: Int, clientKey: String,
                                    onProgress: (bytesWrote: Long, bytesTotal: Long) -> Unit): KmmUserImageUpload? {
        // A null questionId returns null at once, with no upload or network call.
        return when(questionId){
            null -> null
            else -> {
                // [Upload]: Amazon S3
                val s3info = KmmUploader.uploadFileToS3(imageUrl, "surveyAnswer", onProgress = onProgress)
                val params = with(KmmParseCloud) { mapOf("questionId" to questionId, "mediaType" to contentType, "s3Info" to s3info,
                    "size" to sizes, "EXIFData" to EXIF, "sequence" to sequenceNumber).filterNotNullValues() }
                val result: JsonObject? = when (KmmIdentityManager.systemType){
                    KmmSystemType.APP -> {
                        KmmNetworkManager.parseCloudKMM("makeUserUploadS3Image", params,
                            KmmParseResponseType.JSON_OBJECT) as? JsonObject
                    }
                    // The TOY_SDK response is the object itself, while the other non-APP types
                    // wrap it in a result field.
                    KmmSystemType.TOY_SDK -> {
                        val response = KmmRemoteAppTestNetwork.routeCall("makeUserUploadS3Image", params, clientKey) as String
                        KmmNetworkManager.json.parseToJsonElement(response).jsonObject
                    }
                    else -> {
                        val response = KmmRemoteAppTestNetwork.routeCall("makeUserUploadS3Image", params, clientKey) as String
                        KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(response).result
                    }
                }

                if (result != null) {
                    suspendCoroutine<KmmUserImageUpload?> { continuation ->
                        Platform().runOnUiThread {
                            continuation.resume(json.decodeFromJsonElement<KmmUserImageUpload>(result))
                        }
                    }
                } else {
                    // Resuming with null on the UI thread keeps both outcomes on the same thread
                    // for the caller.
                    suspendCoroutine<KmmUserImageUpload?> { continuation ->
                        Platform().runOnUiThread {
                            continuation.resume(null)
                        }
                    }
                }

            }
        }
    }

    /**
     * Looks up the question's answers in the full answer map, so grid answers are found only if
     * one of their keys equals the question's own objectId.
     */
    fun nextSectionIdOn(currentSurveyQuestion: KmmSurveyQuestion?): String? {
        return currentSurveyQuestion?.run {
            var nextSectionId: String? = null
            val questionType = this.questionType
            val finalAnswers: List<Any>? = getFinalAnswersFromQuestionObjects()[objectId]

            if(question?.sectionBranchLogic != null && finalAnswers?.isNotEmpty() == true) {
                if(questionType == "multipleChoice"){
                    question?.multipleChoiceRule
                }

                if(questionType == "multipleChoice"){
                    question?.multipleChoiceRule
                }

                // Branch logic for smiley & range
                if (questionType == "range" || questionType == "smiley") {
                    question?.sectionBranchLogic
                        ?.takeIf { it.isNotEmpty() }
                        ?.find { sectionBranch ->
                            sectionBranch.items?.contains(finalAnswers[0]) == true
                        }?.let {
                            nextSectionId = it.sectionId
                        }
                }
            }

            nextSectionId
        }
    }

    /**
     * Clears every answer field and any local media, then writes the question back into
     * dataObjects by id.
     */
    fun removeAnswer(question: KmmSurveyQuestion?) {
        question?.answers = null
        question?.gridAnswers = null
        question?.localRecording = null
        question?.localImages = null
        updateSurveyQuestionWith(question)
    }

    /**
     * Keeps only the entries in input that appear in the question's choiceTextArray, and returns
     * the same list after changing it. Example: choices [A, B] and input [A, X] leave [A]. A null
     * question or a null input returns a new empty list instead.
     */
    fun removeCustomAnswerFromTempAnswers(input: MutableList<String>?, question: KmmSurveyQuestion?): MutableList<String> {
        when {
            question == null -> return mutableListOf()
            input == null -> return mutableListOf()
            else -> {
                // Iterates over a copy, so removing entries from input doesn't disturb the loop.
                input.toList().forEach {
                    question.question?.choiceTextArray?.let { choiceTextArray ->
                        if (!choiceTextArray.contains(it)) {
                            input.remove(it)
                            null
                        }
                    } ?: run {
                        // Runs only when choiceTextArray is null, which removes every entry.
                        input.remove(it)
                    }
                }

                return input
            }
        }
    }

    /**
     * Does nothing when packId is null or nothing is stored for the current user id.
     */
    fun removeSectionInProgress(context: Any?, packId: String?) {
        packId?.let {
            Platform().getPersistentStringObjectOnDevice(context, "MTK_SURVEY_SECTION_IN_PROGRESS", KmmIdentityManager.myUserId)
                ?.let { persistentData ->
                    val newData = persistentData.toMutableMap()
                    // Only the entry of this pack is removed. When the map becomes empty, the
                    // whole stored entry for the user is deleted.
                    if (newData["packId"] == packId) listOf("packId", "sectionId", "sequence").forEach(newData::remove)

                    if (newData.isNotEmpty()) {
                        Platform().setPersistentStringObjectOnDevice(context, "MTK_SURVEY_SECTION_IN_PROGRESS", KmmIdentityManager.myUserId, newData)
                    } else {
                        Platform().removePersistentDataOnDevice(context, "MTK_SURVEY_SECTION_IN_PROGRESS", KmmIdentityManager.myUserId)
                    }
                }
        }
    }

    fun resetCompletionClass(){
        completion = null
    }

    fun setInvalidQuestionCheckMode(input: Boolean) {
        this.invalidQuestionCheckMode = input
    }

    /**
     * The stored map has room for one pack per user, so the old entry for this pack is cleared
     * before the new one is saved. The sequence is stored as text because the map holds only
     * strings.
     */
    fun setSectionInProgress(context: Any?, packId: String?, sectionId: String, sequenceNumber: Int) {
        when {
            packId == null -> return
            else -> {
                // DEBUG: Make sure to remove the previous data first
                removeSectionInProgress(context, packId)

                val map = mapOf("packId" to packId, "sectionId" to sectionId, "sequence" to sequenceNumber.toString())
                Platform().setPersistentStringObjectOnDevice(context, "MTK_SURVEY_SECTION_IN_PROGRESS", KmmIdentityManager.myUserId, map)
            }
        }
    }

    /**
     * Maps an ordinal back to its enum value. Null or an unknown number falls back to
     * HORIZONTAL_PAGING.
     */
    fun surveyScrollTypeForIntent(input: Int?): KmmSurveyScrollType {
        return when(input) {
            KmmSurveyScrollType.HORIZONTAL_PAGING.ordinal -> KmmSurveyScrollType.HORIZONTAL_PAGING
            KmmSurveyScrollType.VERTICAL_SCROLL.ordinal -> KmmSurveyScrollType.VERTICAL_SCROLL
            KmmSurveyScrollType.SINGLE.ordinal -> KmmSurveyScrollType.SINGLE
            else -> KmmSurveyScrollType.HORIZONTAL_PAGING
        }
    }

    suspend fun surveySectionCompletion(params: Map<String, Any>?, clientKey: String?, callBack: ((completion: KmmSurveyCompletion?, error: Throwable?) -> Unit)) {
        try {
            // Get the base map from input params or create a new mutable one
            val mutableParams: MutableMap<String, Any?> = params?.toMutableMap() ?: mutableMapOf<String, Any?>()

            // Add section duration if time data is available
            sectionTimeDuration?.let {
                // Stopping the timer here makes the reported duration the time from section load
                // to this call.
                it.setEnd()
                mutableParams["sectionDuration"] = it.getDuration()
            }

            // Extract participant ID
            val participantId = params?.get("participantId") as? String

            // Make the network call based on system configuration
            val systemType = KmmIdentityManager.systemType
            val result: Any? = when (systemType) {
                KmmSystemType.APP -> {
                    KmmNetworkManager.parseCloudKMM(
                        "surveySectionCompletion",
                        KmmParseCloud.notNullParams(mutableParams),
                        KmmParseResponseType.JSON_OBJECT
                    )
                }
                KmmSystemType.APP_TEST_PATCHER, KmmSystemType.APP_TEST_SDK -> {
                    // Construct the full parameters with locale
                    val apiParams = (params ?: emptyMap()) +
                            mapOf("locale" to KmmIdentityManager.nexon_toy_locale)

                    val filteredParams = KmmParseCloud.notNullParams(apiParams)
                    val jsonObject = KmmNetworkManager.convertMapToJson(filteredParams)
                    KmmNetworkManager.sdkCall<ParseCloudCallObjectResponse>("/surveySectionCompletion", jsonObject).result
                }
                else -> {
                    // Construct the full parameters with locale
                    val apiParams = (params ?: emptyMap()) +
                            mapOf("locale" to KmmIdentityManager.nexon_toy_locale)

                    val filteredParams = KmmParseCloud.notNullParams(apiParams)
                    val jsonObject = KmmNetworkManager.convertMapToJson(filteredParams)
                    KmmNetworkManager.sdkCall("/surveySectionCompletion", jsonObject)
                }
            }

            // Process the result
            when (result) {
                is JsonObject -> {
                    // [Section] - Process section data if present
                    result["section"]?.let { sectionObj ->
                        buildSectionFromPayload(sectionObj)
                        // Record section start time
                        sectionTimeDuration = SurveyTimeDuration(this.section?.objectId, Clock.System.now().epochSeconds)
                    }

                    // [Questions & Assets] - Process questions and assets
                    val questions = result["questions"] as? JsonArray
                    val assets = result["assets"] as? JsonArray
                    // Unlike getSurveySection, this runs even without a questions array. With a
                    // layout present, the list is then rebuilt from assets alone.
                    buildDataObjectsFromPayload(questions, assets)

                    // [Completion] - Process completion information
                    result["completion"]?.let { obj ->
                        // Decode completion object
                        completion = KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyCompletion>(obj)

                        // Process completion status if finished
                        completion?.let { comp ->
                            if (comp.isFinished && KmmIdentityManager.systemType == KmmSystemType.APP) {
                                try {
                                    // For a finished completion under APP, the participant object
                                    // is refetched. Its callback is empty, and errors thrown here
                                    // are ignored so they don't fail the completion.
                                    participantId?.let { id ->
                                        KmmParseCloud.getCampaignParticipantObject(id) {  }
                                    }
                                } catch (error: Throwable) {
                                    // Ignore errors during participant update
                                }
                            }
                        }
                    }

                    // Process class name if present
                    result["className"]?.let {
                        // A result that has a className is itself a completion record, and it
                        // replaces any completion decoded above.
                        completion = KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyCompletion>(result)
                        completion?.let { comp ->
                            if (comp.isFinished) {
                                try {
                                    participantId?.let { id ->
                                        KmmParseCloud.getCampaignParticipantObject(id) {  }
                                    }
                                } catch (error: Throwable) {
                                    // Ignore errors during participant update
                                }
                            }
                        }
                    }

                    // Return completion object, may be null if no completion was processed
                    callBack(completion, null)
                }
                else -> {
                    callBack(null, Throwable("surveySectionCompletion - no result"))
                }
            }
        } catch (error: Throwable) {
            // Handle any errors
            KmmParseCloud.printError(error)
            callBack(null, error)
        }
    }


    /**
     * Replaces every question in the list whose objectId matches the given one. A null argument or
     * a null list changes nothing.
     */
    fun updateSurveyQuestionWith(surveyQuestion: KmmSurveyQuestion?) {
        surveyQuestion?.let {
            dataObjects = dataObjects?.map {
                if(it is KmmSurveyQuestion && it.objectId == surveyQuestion.objectId) {
                    surveyQuestion
                } else {
                    it
                }
            }
        }
    }

    /**
     * Measures how long a section is open, in whole epoch seconds. equals and hashCode use only
     * sectionId and startTime, so the end time doesn't affect equality.
     */
    @Serializable
    class SurveyTimeDuration (
        private val sectionId: String? = null,
        private val startTime: Long = -1
    ) {
        private var endTime: Long = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SurveyTimeDuration) return false

            if (sectionId != other.sectionId) return false
            if (startTime != other.startTime) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines the two fields with the usual 31 multiplier; a null sectionId counts as 0.
            return (sectionId?.hashCode() ?: 0) * 31 + startTime.hashCode()
        }

        override fun toString(): String {
            return "SurveyTimeDuration(sectionId=$sectionId, startTime=$startTime)"
        }

        /**
         * Gives end minus start in seconds. Example: start 100 and end 160 give 60. It gives 0 if
         * setEnd was never called, if startTime isn't positive (the default is -1), or if end
         * isn't after start.
         */
        fun getDuration(): Int {
            return if(endTime > 0 && endTime - startTime > 0 && startTime > 0) {
                (endTime - startTime).toInt()
            } else {
                0
            }
        }

        /**
         * Can be called again; each call moves the end time to now.
         */
        fun setEnd() {
            endTime = Clock.System.now().epochSeconds
        }
    }

}
