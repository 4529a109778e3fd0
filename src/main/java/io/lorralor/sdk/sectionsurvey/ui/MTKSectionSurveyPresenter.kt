/*
 * Runs a survey section screen, reading pack, participant, question and scroll settings from the
 * launching intent in init, then loading section questions and submitting answers in coroutines on
 * the Default dispatcher. getSurveysQuestions picks a request by pack type. onClickConfirm either
 * scrolls back to the first invalid question or finishes; for interview packs the answer goes
 * straight to the view, and for other packs onFinished posts the answers with the next section id.
 * The view must be assigned before either request runs, since both read its context.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.content.Intent
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class MTKSectionSurveyPresenter(): CoroutineScope {

    /**
     * The getter builds a fresh Job on every access, so each launch runs under its own separate
     * Job rather than a shared parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    var packType: String? = null
        private set
    var currentQuestionId: String? = null
    private var singleQuestionId: String? = null
    lateinit var view: MTKSectionSurveyContract.View
    var packId: String? = null
        private set
    private var section: KmmSurveySection? = null
    private var participantId: String? = null
    var scrollType: KmmSurveyScrollType = KmmSurveyScrollType.HORIZONTAL_PAGING
        private set
    var currentScrollPosition: Int? = null
    var currentSectionId: String? = null
    private var surveySectionInProgress: String? = null

    fun init(intent: Intent) {
        this.section = KmmSurveyDataManager.section

        this.packType = intent.getStringExtra("packType")
        this.singleQuestionId = intent.getStringExtra("EXTRA_SURVEYQUESTION_ID")
        this.participantId= intent.getStringExtra("EXTRA_PARTICIPANT_ID")
        this.packId = intent.getStringExtra("EXTRA_SURVEYPACK_ID")
        // A missing EXTRA_SCROLL_TYPE extra is read as 0 before being mapped to a scroll type.
        this.scrollType = KmmSurveyDataManager.surveyScrollTypeForIntent(intent.getIntExtra("EXTRA_SCROLL_TYPE", 0))
        this.surveySectionInProgress = intent.getStringExtra("EXTRA_SURVEY_SECTION_ID_IN_PROGRESS")

    }

    fun getSurveysQuestions(sectionId : String?){
        // Pack types outside both branches load nothing.
        when(packType){
            "preSurvey", "survey", "screener", "profile", "inapp", "postSurvey" -> {
                val params = HashMap<String, Any>()
                // A missing user id is sent as an empty string rather than leaving the key out.
                params["id"] = KmmIdentityManager.myUserId ?: ""
                this.packId?.let { params["packId"] = it }
                this.participantId?.let { params["participantId"] = it }
                // An explicit sectionId wins; only when it is null is the in-progress section from
                // the intent used, so "s2" gives "s2" while null with "s1" in progress gives "s1".
                sectionId?.let { params["sectionId"] = it } ?: this.surveySectionInProgress?.let { params["sectionId"] = it }

                launch {
                    KmmSurveyDataManager.getSurveySection(params, KmmUserCodeManager.getEncryptedUserCode(
                            KmmIdentityManager.getAppTestUserCode(view.context)), surveySectionCallback(this@MTKSectionSurveyPresenter, sectionId))
                }
            }
            "interview" -> {
                val params = HashMap<String, Any>()
                // only loads when both the user id and the question id are known
                Util.nullCheck(KmmIdentityManager.myUserId, this.singleQuestionId) { userId, questionId ->
                    params["id"] = userId
                    params["objectId"] = questionId
                    launch {
                        interviewSurveyQuestions(params, this@MTKSectionSurveyPresenter, sectionId)
                    }
                }
            }
        }
    }

    fun onClickConfirm() {
        // The return inside these inline lambdas leaves onClickConfirm itself, so no submission
        // happens once a scroll target is found.
        KmmSurveyValidationManager.invalidQuestionObjects().also {
            it?.takeIf(List<KmmSurveyQuestion>::isNotEmpty)?.run {
                first().also{ invalidQuestion ->
                    // an invalid question is still open: jump to it instead of submitting
                    invalidQuestion.indexInDataObjects?.let { index ->
                        view.scrollToPosition(index.toInt())
                        return
                    }
                }
            }

            if (packType == "interview") {
                // Only the first value of the final answers map is passed on, and nothing happens
                // when the map is empty.
                KmmSurveyDataManager.getFinalAnswersFromQuestionObjects().values.firstOrNull().also{
                    it?.let { data -> view.finishInterviewQuestion(data) }
                }
            } else {
                onFinished(KmmSurveyDataManager.getNextSectionId())
            }
        }
    }

    fun onFinished(nextSectionId: String?) {
        val params = HashMap<String, Any>()
        this.packId?.let { params["packId"] = it }
        // The device key is always sent as "aos".
        params["device"] = "aos"
        this.currentSectionId?.let { params["sectionId"] = it }
        params["answers"] = KmmSurveyDataManager.getFinalAnswersFromQuestionObjects()

        this.participantId?.let {
            params["participantId"] = it
            KmmThinkerDataManager.getCampaignObject(it)
        }
        nextSectionId?.let { params["nextSectionId"] = it }

        // The loading indicator is shown before the request is launched, so it is visible while
        // the completion call is in flight.
        view.showLoadingIndicator()
        launch {
            KmmSurveyDataManager.surveySectionCompletion(params, KmmUserCodeManager
                .getEncryptedUserCode(KmmIdentityManager.getAppTestUserCode(view.context)), surveySectionCompletionCallback(this@MTKSectionSurveyPresenter, nextSectionId))
        }
    }
}
