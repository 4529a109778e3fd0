/*
 * Decides pass or fail per question by its questionType, and collects the failing survey questions
 * from KmmSurveyDataManager.dataObjects.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/** Whether a question's answer lets the survey move on. */
object KmmSurveyValidationManager {
    /**
     * An optional or info question always passes. A grid needs an answer for each row; a
     * multiple choice at least the rule's min answers and at most its max; a constant sum answers
     * that add up to the rule's max; any other type one answer that is not blank.
     */
    fun validateOnSurveyQuestion(question: KmmSurveyQuestion): Boolean {
        if (!question.isRequired || question.questionType == "info") return true
        if (question.questionType == "grid") {
            // A grid with no row list fails. Rows without an objectId are skipped, and an empty
            // row list passes because all() is true on nothing.
            val rows = question.gridQuestions?.mapNotNull { it.objectId } ?: return false
            return rows.all { !question.gridAnswers?.get(it).isNullOrEmpty() }
        }
        // Only blank strings are dropped, so ["", "a"] counts as one answer, and non-string
        // answers always count.
        val answers = question.answers?.filter { it !is String || it.isNotBlank() }
        if (answers.isNullOrEmpty()) return false
        // A fillBlank question reads rangeRule and every other type reads multipleChoiceRule. With
        // no question data, the rule is null, and multipleChoice then needs at least one answer
        // and has no upper cap.
        val rule = question.question?.let { if (question.questionType == "fillBlank") it.rangeRule else it.multipleChoiceRule }
        // For example, with min 2 and max 3, four choices fail. For fillBlank with max 100, "60"
        // and "40" sum to 100.0 and pass, while "60" and "abc" sum to 60.0 and fail, because
        // non-numeric text counts as 0.
        return when (question.questionType) {
            "multipleChoice" -> answers.size >= (rule?.min ?: 1) && answers.size <= (rule?.max ?: answers.size)
            "fillBlank" -> rule?.max == null || answers.sumOf { it.toString().toDoubleOrNull() ?: 0.0 } == rule.max.toDouble()
            else -> true
        }
    }

    /** The questions that fail, in order; from now on the cells show which ones they are. */
    fun invalidQuestionObjects(): List<KmmSurveyQuestion>? {
        // Check mode is switched on before filtering and stays on even when dataObjects is null
        // and the call answers null.
        KmmSurveyDataManager.setInvalidQuestionCheckMode(true)
        return KmmSurveyDataManager.dataObjects?.filterIsInstance<KmmSurveyQuestion>()?.filterNot { validateOnSurveyQuestion(it) }
    }
}
