/*
 * Wraps either a single question or a grid of questions as one survey item. Its inherited
 * objectId, createdAt, updatedAt and className come from the single question when there is one,
 * and otherwise from the first grid question. The init block copies question settings into this
 * object, while answer state such as answers, gridAnswers, recordings and images stays mutable for
 * callers to fill. Equality and hashing use only the two wrapped inputs, so filling answers never
 * changes either.
 */
package io.lorralor.sharedmodule.model

class KmmSurveyQuestion(
    val question: KmmQuestion?,
    val gridQuestions: List<KmmQuestion>?
): KmmParseObject(
    objectId = question?.objectId ?:gridQuestions?.firstOrNull()?.objectId,
    createdAt = question?.createdAt ?: gridQuestions?.firstOrNull()?.createdAt,
    updatedAt = question?.updatedAt ?: gridQuestions?.firstOrNull()?.updatedAt,
    className = question?.className ?: gridQuestions?.firstOrNull()?.className) {
    var answers: List<Any>? =null
    var gridAnswers: Map<String, List<Any>>?= null
    var localRecording: KmmLocalRecording? = null
    var localImages: List<Map<String, Any>>? = null
    var questionNumber: Int? = null

    /**
     * Stays true when neither a question nor a non-empty grid is given.
     */
    var isRequired: Boolean = true
        private set

    var questionType: String? = null
        private set
    private var branchLogic: List<KmmBranchLogic>? = null
    private var sectionId: String? = null
    // grid multiple questions
    var gridRule: KmmRule? = null
        private set

    var customQuestionNumber: String? = null
        private set

    private var lastObjectId: String? = null

    var indexInDataObjects: Int? = null

    private var attachedImageURL: String? = null
    private var attachedImageSize: List<Int>? = null
    private var attachedVideoURL: String? = null

    init {
        question?.let {
            this.questionType = it.questionType
            this.isRequired = it.required
            this.branchLogic = it.branchLogic
            this.sectionId = it.section?.objectId
            this.customQuestionNumber = it.customQuestionNumber
            this.attachedImageURL = it.attachedImageURL
            this.attachedImageSize = it.attachedImageSize
            this.attachedVideoURL = it.attachedVideoURL
        }
        // This runs after the single-question block, so when both inputs are given the grid values
        // win, and takeIf skips an empty grid list, leaving the earlier values in place. Most
        // settings come from the first grid question, but branchLogic and lastObjectId come from
        // the last, so for grid [A, B, C] the branch logic is C's. The first grid question must
        // have a section, or the !! throws.
        gridQuestions?.takeIf { it.isNotEmpty()}?.let {
            this.questionType = it.first().questionType
            this.isRequired = it.first().required
            this.sectionId = it.first().section!!.objectId
            this.gridRule = it.first().gridRule
            this.customQuestionNumber = it.first().customQuestionNumber
            this.branchLogic = it.last().branchLogic
            this.lastObjectId = it.last().objectId
            this.attachedImageURL = it.first().attachedImageURL
            this.attachedImageSize = it.first().attachedImageSize
            this.attachedVideoURL = it.first().attachedVideoURL
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmSurveyQuestion) return false

        if (question != other.question) return false
        if (gridQuestions != other.gridQuestions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (question?.hashCode() ?: 0)
        result = 31 * result + (gridQuestions?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmSurveyQuestion(question=$question, gridQuestions=$gridQuestions)"
    }


}
