/*
 * Checks the survey data manager directly on JSON payloads parsed with kotlinx.serialization, with
 * no screen involved. load builds the section and then the questions and assets laid out by that
 * section. The tests cover layout order, numbering and grid grouping, then validation, answer
 * collection and section branching, and finally the per-user section-in-progress preference.
 */
package io.lorralor.sharedmodule.manager

import android.content.Context
import org.robolectric.RuntimeEnvironment
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The section's data built from the server's payload, its answers, checks and the section in progress. */
@RunWith(RobolectricTestRunner::class)
class KmmSurveyDataManagerTest {
    private fun load(section: String, questions: String, assets: String = "[]") {
        KmmSurveyDataManager.buildSectionFromPayload(Json.parseToJsonElement(section))
        KmmSurveyDataManager.buildDataObjectsFromPayload(Json.parseToJsonElement(questions) as JsonArray, Json.parseToJsonElement(assets) as JsonArray)
    }

    private fun q(id: String) = KmmSurveyDataManager.getSurveyQuestionWithId(id)!!

    @Test
    fun payloadIsLaidOutInLayoutOrderWithGridsGroupedAndHiddenProfileQuestionsLeftOut() {
        val s = ""","section":{"objectId":"s1"}"""
        load("""{"objectId":"s1","title":"T","sectionLayout":[{"item":"a1"},{"question":"q1"},{"question":"hidden"},{"grids":["g1","g2"]},{"question":"q2"}]}""",
            """[{"objectId":"q2","questionType":"openEnd","customQuestionNumber":"B"$s},{"objectId":"q1","questionType":"smiley"$s},
               {"objectId":"hidden","questionType":"smiley","showToUser":false$s},{"objectId":"g1","questionType":"grid","gridRule":{"type":"single"}$s},
               {"objectId":"g2","questionType":"grid"$s}]""", """[{"objectId":"a1","text":"Hi"}]""")
        val objects = KmmSurveyDataManager.dataObjects!!
        // The order follows the layout, not the payload: q2 is first in the payload but last here,
        // the hidden question is dropped, and both grid rows become one entry under g1.
        assertEquals(listOf("a1", "q1", "g1", "q2"), objects.map { (it as io.lorralor.sharedmodule.model.KmmParseObject).objectId })
        // Indexes run 0 to 3 over the kept objects, with no gap where the hidden question was.
        assertEquals(listOf(0, 1, 2, 3), objects.map { (it as? KmmSurveyQuestion)?.indexInDataObjects ?: (it as KmmSectionAsset).indexInDataObjects })
        // Numbering counts questions only, so q1 is 1, the grid is 2, and q2 shows its custom
        // number B.
        assertEquals(listOf("1", "2", "B"), objects.filterIsInstance<KmmSurveyQuestion>().map { KmmSurveyDataManager.getCurrentQuestionNumber(it) })
        // Looking up the second row g2 returns the grouped grid, whose rule comes from g1 because
        // only g1 declares one.
        val grid = q("g2")
        assertEquals(listOf("g1", "g2"), grid.gridQuestions!!.map { it.objectId })
        assertEquals("single", grid.gridRule!!.type)
        // For the asset a1, the closest question is q1, the next entry in the layout.
        assertEquals("q1", KmmSurveyDataManager.getClosestQuestion(objects[0])!!.objectId)
    }

    @Test
    fun answersAreCheckedThenCollectedWithBlanksDroppedAndGridRowsByTheirIds() {
        val s = ""","section":{"objectId":"s1"}"""
        load("""{"objectId":"s1","nextSectionId":"s9","sectionLayout":[{"question":"mc"},{"question":"sum"},{"grids":["g1","g2"]},{"question":"opt"},{"question":"r"}]}""",
            """[{"objectId":"mc","questionType":"multipleChoice","multipleChoiceRule":{"min":2,"max":3}$s},
               {"objectId":"sum","questionType":"fillBlank","rangeRule":{"max":10}$s},{"objectId":"g1","questionType":"grid"$s},
               {"objectId":"g2","questionType":"grid"$s},{"objectId":"opt","questionType":"openEnd","required":false$s},
               {"objectId":"r","questionType":"range","required":false,"sectionBranchLogic":[{"items":["5"],"sectionId":"s5"}]$s}]""")
        // With no answers yet, the required questions mc, sum and g1 are invalid, while opt and r
        // are marked not required.
        assertEquals(listOf("mc", "sum", "g1"), KmmSurveyValidationManager.invalidQuestionObjects()!!.map { it.objectId })
        assertTrue(KmmSurveyDataManager.isInvalidQuestionCheckMode())

        q("mc").answers = listOf("A")
        assertFalse(KmmSurveyValidationManager.validateOnSurveyQuestion(q("mc")))
        q("mc").answers = listOf("A", " ", "B")
        // A blank entry does not count, so A, blank, B gives the two answers the minimum needs.
        assertTrue(KmmSurveyValidationManager.validateOnSurveyQuestion(q("mc")))
        q("sum").answers = listOf("4", "5")
        // The values must add up to the max of 10: 4 and 5 make 9 and fail, while 4 and 6 pass.
        assertFalse(KmmSurveyValidationManager.validateOnSurveyQuestion(q("sum")))
        q("sum").answers = listOf("4", "6")
        q("g1").gridAnswers = mapOf("g1" to listOf("Yes"))
        // A grid is valid only when every row has an answer.
        assertFalse(KmmSurveyValidationManager.validateOnSurveyQuestion(q("g1")))
        q("g1").gridAnswers = mapOf("g1" to listOf("Yes"), "g2" to listOf("No"))
        assertEquals(emptyList<KmmSurveyQuestion>(), KmmSurveyValidationManager.invalidQuestionObjects())

        // Blanks are dropped, grid rows are keyed by their own ids, and the unanswered optional
        // questions are absent.
        assertEquals(mapOf("mc" to listOf("A", "B"), "sum" to listOf("4", "6"), "g1" to listOf("Yes"), "g2" to listOf("No")),
            KmmSurveyDataManager.getFinalAnswersFromQuestionObjects())
        // With no branch matched, nextSectionId applies, and r's answer 5 matches its branch item
        // and leads to s5.
        assertEquals("s9", KmmSurveyDataManager.getNextSectionId())
        q("r").answers = listOf("5")
        assertEquals("s5", KmmSurveyDataManager.getNextSectionId())

        KmmSurveyDataManager.removeAnswer(q("mc"))
        assertNull(q("mc").answers)
    }

    @Test
    fun theSectionInProgressIsRememberedPerUserAndRemovedForItsPack() {
        val context = RuntimeEnvironment.getApplication()
        KmmIdentityManager.userId = "u7"
        val prefs = context.getSharedPreferences("MTK_SURVEY_SECTION_IN_PROGRESS", Context.MODE_PRIVATE)
        // Stored as a JSON string under the current user id, with the sequence 2 written as the
        // string "2".
        KmmSurveyDataManager.setSectionInProgress(context, "p1", "s2", 2)
        val stored = Json.parseToJsonElement(prefs.getString("u7", null)!!).jsonObject
        assertEquals("""{"packId":"p1","sectionId":"s2","sequence":"2"}""", stored.toString())
        // Removal happens only when the pack id matches the stored one, so p9 leaves the entry in
        // place.
        KmmSurveyDataManager.removeSectionInProgress(context, "p9")
        assertTrue(prefs.contains("u7"))
        KmmSurveyDataManager.removeSectionInProgress(context, "p1")
        assertFalse(prefs.contains("u7"))
    }
}
