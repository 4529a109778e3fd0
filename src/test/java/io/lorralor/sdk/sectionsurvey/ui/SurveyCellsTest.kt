/*
 * Drives the vertical-scroll survey through the views a user touches and checks what reaches the
 * server. The first test builds one section with nine question cells plus one more cell at
 * position 0. It answers each cell through its controls, answers both grid rows in the grid
 * dialog, and then confirms and compares the submitted answers with the expected JSON. The second
 * test installs a fresh adapter with two likert rows and swaps their order. It then checks that
 * the answer callback receives the position the cell holds when answered.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.app.AlertDialog
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import com.callalin.example.EngineHostExample
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton
import io.lorralor.sdk.sectionsurvey.ui.adapter.SectionCellAdapter
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Each kind of cell takes its answer as the user gives it, in the one-list (vertical scroll) survey. */
@RunWith(RobolectricTestRunner::class)
class SurveyCellsTest : SectionSurveyTestBase() {
    @Test
    fun everyKindOfCellAnswersAndTheAnswersAreSubmittedTogether() {
        // Appended raw, it gives a question the three choices A, B and C.
        val abc = ""","choiceTextArray":["A","B","C"]"""
        val rows = listOf(question("g1", "grid", ""","choiceTextArray":["Yes","No"]"""), question("g2", "grid", ""","choiceTextArray":["Yes","No"]"""))
        val s1 = section("s1", null, question("rank", "rankOrder", abc), question("imageRank", "imageRankOrder", abc),
            question("range", "range", ""","rangeRule":{"min":1,"max":5}"""), question("likert", "likert"),
            question("sum", "fillBlank", ""","rangeRule":{"max":10},"choiceTextArray":["X","Y"]"""),
            question("info", "info"), question("wheel", "wheel", abc),
            question("multi", "multipleChoice", ""","multipleChoiceRule":{"type":"multiple","min":2}$abc"""))
        // Both grid rows go into one grids entry after the questions, so they form a single cell
        // at position 9.
        s1.getJSONObject("section").getJSONArray("sectionLayout").put(JSONObject().put("grids", JSONArray(listOf("g1", "g2"))))
        rows.forEach { s1.getJSONArray("questions").put(it) }
        server.survey.sections["s1"] = s1
        server.survey.packs["p1"] = "s1"
        val survey = start("survey", scrollType = 1).get()
        // From position 1 on, the cells are rank, imageRank, range, likert, sum, info, wheel,
        // multi and the grid.
        awaitCells(survey, 10)

        // Tapping C and then A ranks them first and second, so A's badge reads 2 and the submitted
        // rank is [C, A].
        box(cell(survey, 1), 2).binding.root.performClick()
        box(cell(survey, 1), 0).binding.root.performClick()
        assertEquals("2", box(cell(survey, 1), 0).binding.rankNumber.text.toString())
        box(cell(survey, 2), 1).binding.root.performClick()
        val seekBar = controls(cell(survey, 3)).getChildAt(1) as SeekBar
        // Two right presses move the range from its minimum of 1 to 3, which is submitted as "3";
        // clicking the fourth likert button gives "4".
        repeat(2) { seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        ((controls(cell(survey, 4)).getChildAt(0) as RadioGroup).getChildAt(3) as RadioButton).performClick()
        (controls(cell(survey, 5)).getChildAt(1) as EditText).setText("4")
        (controls(cell(survey, 5)).getChildAt(3) as EditText).setText("6")

        (controls(cell(survey, 9)).getChildAt(2)).performClick()
        val grid = ShadowDialog.getLatestDialog() as AlertDialog
        // Children 1 and 3 of the dialog's custom layout are the radio groups for g1 and g2,
        // answered Yes and No.
        val answers = grid.findViewById<ViewGroup>(android.R.id.custom)!!.getChildAt(0) as ViewGroup
        ((answers.getChildAt(1) as RadioGroup).getChildAt(0) as RadioButton).performClick()
        ((answers.getChildAt(3) as RadioGroup).getChildAt(1) as RadioButton).performClick()
        // The grid answers are taken only when the positive button is clicked.
        grid.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val wheel = controls(cell(survey, 7)).getChildAt(0) as NumberPicker
        // The private setValueInternal is called with notify set to true so the picker's
        // value-change listener runs, which the public setValue does not do; value 2 selects C.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(wheel, 2, true)
        // The rule sets a minimum of 2, so both A and B are picked.
        box(cell(survey, 8), 0).binding.root.performClick()
        box(cell(survey, 8), 1).binding.root.performClick()

        val confirm = survey.findViewById<MTKConfirmButton>(R.id.btn_confirm)!!
        EngineHostExample.awaitMain { confirm.isShown }
        confirm.performClick()
        // The confirm click submits the section and finishes the activity; the info cell adds no
        // key, and the grid rows appear under their own ids g1 and g2.
        EngineHostExample.awaitMain { survey.isFinishing }
        assertEquals(JSONObject("""{"rank":["C","A"],"imageRank":["B"],"range":["3"],"likert":["4"],"sum":["4","6"],
            "wheel":["C"],"multi":["A","B"],"g1":["Yes"],"g2":["No"]}""").toString(), JSONObject(server.survey.answers["s1"].toString()).toString())
    }

    @Test
    fun anAnswerCarriesThePositionItsCellHasNowAfterTheCellsMoved() {
        server.survey.sections["s1"] = section("s1", null, question("l1", "likert"), question("l2", "likert"))
        server.survey.packs["p1"] = "s1"
        val survey = start("survey", scrollType = 1).get()
        awaitCells(survey, 3)
        val answered = mutableListOf<Pair<String?, Int>>()
        // This adapter replaces the screen's own, and its callback records each answered
        // question's id together with the position it is given.
        val adapter = SectionCellAdapter(survey, false, null) { question, position -> answered += question.objectId to position }
        val (l1, l2) = KmmSurveyDataManager.dataObjects!!.filterIsInstance<KmmSurveyQuestion>().map { SectionCellAdapter.SurveyItem.Question(it) }
        list(survey).adapter = adapter
        adapter.submitList(listOf(l1, l2))
        // Binds l1 at position 0 before the swap.
        cell(survey, 0)
        // After the swap l1 sits at position 1, so a callback reporting the position l1 was first
        // bound at would give 0, not the expected 1.
        adapter.submitList(listOf(l2, l1))
        EngineHostExample.awaitMain { adapter.currentList.first() == l2 }

        ((controls(cell(survey, 1)).getChildAt(0) as RadioGroup).getChildAt(3) as RadioButton).performClick()
        assertEquals(listOf("l1" to 1), answered)
    }
}
