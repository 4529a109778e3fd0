/*
 * Builds the callbacks that end a section load, a section submit and an interview load, each
 * switching to the UI thread before touching the presenter's view. A success goes through
 * showSection, which records the section in progress, hides the loading indicator and has the view
 * start the survey. Any error finishes the survey with that error.
 */
package io.lorralor.sdk.sectionsurvey.ui

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.manager.KmmParseCloud
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyCompletion

/** The section shown now is remembered as the pack's section in progress. */
private fun MTKSectionSurveyPresenter.showSection(sectionId: String?) {
    // The loaded section's id wins, and sectionId is used only when no section is loaded. Nothing
    // is stored when both are null, and a section without sectionSequence is stored at 0.
    currentSectionId = KmmSurveyDataManager.section?.objectId ?: sectionId
    currentSectionId?.let {
        KmmSurveyDataManager.setSectionInProgress(view.context, packId, it, KmmSurveyDataManager.section?.sectionSequence ?: 0)
    }
    view.hideLoadingIndicator()
    view.initViewAndStartSurvey()
}

/** A loaded section is shown; a failed load ends the survey with its error. */
fun surveySectionCallback(presenter: MTKSectionSurveyPresenter, sectionId: String?): (Throwable?) -> Unit = { error ->
    Platform().runOnUiThread {
        if (error != null) presenter.view.finishSurveyWithError(error) else presenter.showSection(sectionId)
    }
}

/**
 * A finished pack forgets its section in progress and ends the survey; otherwise the next section,
 * which came with the reply, is shown.
 */
fun surveySectionCompletionCallback(presenter: MTKSectionSurveyPresenter, nextSectionId: String?): (KmmSurveyCompletion?, Throwable?) -> Unit = { completion, error ->
    Platform().runOnUiThread {
        when {
            error != null -> presenter.view.finishSurveyWithError(error)
            // A pack also counts as finished when no data objects are left.
            completion?.isFinished == true || KmmSurveyDataManager.dataObjects.isNullOrEmpty() -> {
                KmmSurveyDataManager.removeSectionInProgress(presenter.view.context, presenter.packId)
                presenter.view.finishSectionSurveys("finished")
            }
            else -> presenter.showSection(nextSectionId)
        }
    }
}

/** Loads the one question of an interview. */
suspend fun interviewSurveyQuestions(params: HashMap<String, Any>, presenter: MTKSectionSurveyPresenter, sectionId: String?) {
    KmmParseCloud.getSingleInterviewQuestion(params) { _, error ->
        Platform().runOnUiThread {
            if (error != null) presenter.view.finishSurveyWithError(error) else presenter.showSection(sectionId)
        }
    }
}
