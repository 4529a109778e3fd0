/*
 * Runs MTKSectionSurveyActivity against the survey server on the test server. The helpers from
 * SectionSurveyTestBase publish sections and questions, start the screen, wait for a number of
 * list cells and read request bodies. A pack walks its sections in order. Confirming first checks
 * required answers, then posts each section's answers and records the next section as in progress.
 * The last confirm finishes the screen with "finished" and clears that record. The section
 * request's path depends on the system type, a start that finds no section ends with the server's
 * error, and an interview shows a single question and returns its answer.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.app.Activity
import com.callalin.example.EngineHostExample
import io.lorralor.sdk.common.R
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The section survey screen, loaded from the survey server and submitted to it. */
@RunWith(RobolectricTestRunner::class)
class MTKSectionSurveyActivityTest : SectionSurveyTestBase() {
    /**
     * The survey navigation bar, holding the next and complete buttons.
     */
    private fun navigation(activity: Activity): MTKSurveyNavigationBar = activity.findViewById(R.id.navigation_buttons)!!

    @Test
    fun sectionsAreAnsweredCheckedSubmittedAndRememberedUntilThePackEnds() {
        // A JSON fragment spliced into the question, leading comma included. hasOther adds a
        // free-text box after the two choices, at index 2.
        val other = ""","multipleChoiceRule":{"hasOther":true},"choiceTextArray":["Red","Blue"]"""
        // Section s1 leads on to s2 and holds a smiley, a multiple choice and an info object a1.
        server.survey.sections["s1"] = section("s1", "s2", question("q1", "smiley"), question("q2", "multipleChoice", other),
            JSONObject("""{"objectId":"a1","text":"Read this"}"""))
        server.survey.sections["s2"] = section("s2", null, question("q3", "openEnd"))
        // Starting without a section id opens pack p1 at s1.
        server.survey.packs["p1"] = "s1"
        val survey = start("survey").get()
        // Four cells: the header, then q1, q2 and a1.
        awaitCells(survey, 4)
        assertEquals("p1", body("/lorralor/getSurveySection").getString("packId"))
        assertEquals("u1", server.requests.last().headers["nexon-member-sn"])
        // s1 has a following section, so only next is offered.
        assertEquals(android.view.View.GONE, navigation(survey).binding.completeButtonContainer.visibility)
        assertEquals(android.view.View.VISIBLE, navigation(survey).binding.nextButton.visibility)
        // The section in progress is stored as JSON naming its sectionId.
        assertTrue(sectionInProgress(survey)!!.contains("\"sectionId\":\"s1\""))

        // Submitting with the smiley unanswered goes to it (after the header) instead.
        val requests = server.requests.size
        // The smiley is required, so confirming sends nothing and moves the bar to q1.
        survey.presenterConfirm()
        assertEquals(requests, server.requests.size)
        assertEquals("q1", (navigation(survey).currentItem as KmmSurveyQuestion).objectId)

        // The smiley's third face, index 2, is sent as "3", so the answer is the index plus one.
        cell(survey, 1).itemView.findViewById<android.view.ViewGroup>(io.lorralor.sdk.sectionsurvey.R.id.smiley_container)!!.getChildAt(2).performClick()
        val choices = cell(survey, 2)
        box(choices, 1).binding.root.performClick()
        box(choices, 2).binding.lastTextEntry.setText("Green")
        // Typing in the other box clears the choice made in box 1.
        assertTrue(!box(choices, 1).isSelected)
        // After box 0 is picked, the sent answer for q2 is only "Red", without the typed "Green".
        box(choices, 0).binding.root.performClick()
        survey.presenterConfirm()
        // s2 loads with its header and one question, two cells in all.
        awaitCells(survey, 2)
        val sent = body("/lorralor/surveySectionCompletion")
        // Answers map each question id to a list of strings.
        assertEquals("""{"q1":["3"],"q2":["Red"]}""", sent.getJSONObject("answers").toString())
        assertEquals("s1", sent.getString("sectionId"))
        assertEquals("aos", sent.getString("device"))
        assertTrue(sectionInProgress(survey)!!.contains("\"sectionId\":\"s2\""))

        val text = cell(survey, 1).itemView.findViewById<android.widget.EditText>(R.id.edit_text)!!
        // Only focused typing is reported, so the field takes focus first.
        text.requestFocus()
        text.setText("Fast karts")
        survey.presenterConfirm()
        // s2 has no next section, so this confirm submits it and finishes the screen.
        EngineHostExample.awaitMain { survey.isFinishing }
        assertEquals("""{"q3":["Fast karts"]}""", server.survey.answers["s2"].toString())
        assertEquals(Activity.RESULT_OK, shadowOf(survey).resultCode)
        assertEquals("finished", shadowOf(survey).resultIntent.getStringExtra("status"))
        assertNull(sectionInProgress(survey))
    }

    @Test
    fun everySystemTypeLoadsItsSectionAndAnUnknownOneEndsWithTheError() {
        server.survey.sections["s1"] = section("s1", null, question("q1", "info"))
        // APP loads through /lorralor/functions/getSurveySection, while APP_TEST_SDK uses
        // /lorralor/getSurveySection. The extra opens s1 directly, without a pack.
        for ((type, path) in listOf(KmmSystemType.APP to "/lorralor/functions/getSurveySection",
                KmmSystemType.APP_TEST_SDK to "/lorralor/getSurveySection")) {
            KmmIdentityManager.systemType = type
            awaitCells(start("survey") { putExtra("EXTRA_SURVEY_SECTION_ID_IN_PROGRESS", "s1") }.get(), 2)
            assertEquals("s1", body(path).getString("sectionId"))
        }
        // No pack is published in this test, so this start finds nothing. The screen ends with
        // RESULT_CANCELED and the server's "Object not found" in its error.
        KmmIdentityManager.systemType = KmmSystemType.TOY_SDK
        val missing = start("survey").get()
        EngineHostExample.awaitMain { missing.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).resultCode)
        assertTrue(shadowOf(missing).resultIntent.getStringExtra("error")!!.contains("Object not found"))
    }

    @Test
    fun anInterviewShowsItsOneQuestionAndReturnsTheAnswer() {
        server.survey.questions["iq1"] = question("iq1", "smiley")
        // An interview loads one question by id and shows it in a single cell, with no header.
        val interview = start("interview") { putExtra("EXTRA_SURVEYQUESTION_ID", "iq1") }.get()
        awaitCells(interview, 1)
        // The second face, index 1, comes back as "2".
        cell(interview, 0).itemView.findViewById<android.view.ViewGroup>(io.lorralor.sdk.sectionsurvey.R.id.smiley_container)!!.getChildAt(1).performClick()
        // Completing an interview finishes at once and returns the answers in the result.
        navigation(interview).binding.completeButton.performClick()
        assertTrue(interview.isFinishing)
        assertEquals(arrayListOf("2"), shadowOf(interview).resultIntent.getStringArrayListExtra("answers"))

        // Before its question is there, an interview offers only next.
        navigation(interview).setCurrentDataObject("interview", null)
        assertEquals(android.view.View.VISIBLE, navigation(interview).binding.nextButton.visibility)
        assertNull(navigation(interview).currentItem)
    }

    /**
     * Presses the complete button, which runs the screen's confirm step.
     */
    private fun MTKSectionSurveyActivity.presenterConfirm() {
        navigation(this).binding.completeButton.performClick()
    }
}
