/*
 * Shared setup and helpers for the survey screen tests. Before each test the survey module is
 * initialized with a session for user u1. The helpers then build section payloads for the fake
 * server, launch the survey activity, and lay out its cell list so that a chosen row has a bound
 * view holder. They also read back what the server received or what was stored as the section in
 * progress. A test usually puts sections and a pack on the server, starts the screen, waits for
 * the cell count, and then acts on cells through cell, controls and box.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.session.NXToySession
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.google.gson.Gson
import io.lorralor.sdk.LorralorUsage
import io.lorralor.sdk.MTKManager
import io.lorralor.sdk.common.R
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** The survey module switched on for a signed-in user, and the survey screen as a game starts it. */
abstract class SectionSurveyTestBase : SdkTestBase() {
    @Before
    fun switchOn() {
        // Runs before every test, so each test starts with the module initialized and a session
        // whose userId u1 is also the key that sectionInProgress reads.
        MTKManager.initialize(game.get(), null, false)
        MTKManager.initMTKToySDK(Gson().fromJson("""{"userId":"u1","npsn":1,"npToken":"t1"}""", NXToySession::class.java), LorralorUsage(false, true, false))
    }

    /**
     * The extra string is spliced in raw after the section field, so it must begin with a comma:
     * passing ,"choiceTextArray":["A"] adds one more field to the same question object.
     */
    fun question(id: String, type: String, extra: String = "") =
        JSONObject("""{"objectId":"$id","questionType":"$type","question":"Question $id","section":{"objectId":"s"}$extra}""")

    /** A section of these questions and assets, in this order. */
    fun section(id: String, next: String?, vararg items: JSONObject): JSONObject {
        val layout = JSONArray()
        // An object with a questionType becomes a question entry in the layout and anything else
        // becomes an item entry, so questions and assets keep the interleaved order they were
        // passed in.
        items.forEach { layout.put(JSONObject().put(if (it.has("questionType")) "question" else "item", it.getString("objectId"))) }
        val section = JSONObject().put("objectId", id).put("title", "Section $id").put("sectionLayout", layout)
        // A null next leaves nextSectionId out of the section rather than writing it as null.
        next?.let { section.put("nextSectionId", it) }
        // The same questionType test splits the items into questions and assets, so each object
        // lands in exactly one of the two arrays.
        return JSONObject().put("section", section)
            .put("questions", JSONArray(items.filter { it.has("questionType") }))
            .put("assets", JSONArray(items.filterNot { it.has("questionType") }))
    }

    fun start(packType: String, scrollType: Int = 0, extras: Intent.() -> Unit = {}): ActivityController<MTKSectionSurveyActivity> {
        // The pack id p1 and participant id cp1 are put first and extras runs afterwards, so a
        // test can override them; setup drives the activity through its lifecycle until it is
        // visible.
        val intent = Intent(game.get(), MTKSectionSurveyActivity::class.java).putExtra("packType", packType)
            .putExtra("EXTRA_SURVEYPACK_ID", "p1").putExtra("EXTRA_PARTICIPANT_ID", "cp1").putExtra("EXTRA_SCROLL_TYPE", scrollType)
        return Robolectric.buildActivity(MTKSectionSurveyActivity::class.java, intent.apply(extras)).setup()
    }

    fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.rv_cell_list)!!

    /** The cell at an adapter position, laid out as the screen shows it. */
    fun cell(activity: Activity, position: Int): RecyclerView.ViewHolder {
        val list = list(activity)
        list.scrollToPosition(position)
        // Scrolling to the position and then laying out at 1080 by 30000 pixels makes the list
        // bind that row, so the holder lookup below finds it instead of returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 30000)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    fun controls(holder: RecyclerView.ViewHolder): ViewGroup = holder.itemView.findViewById(R.id.control_container)!!

    /**
     * Casts the child at index to a multiple-choice box; a control of any other kind throws
     * ClassCastException.
     */
    fun box(holder: RecyclerView.ViewHolder, index: Int) = controls(holder).getChildAt(index) as MTKMultipleChoiceBox

    /**
     * Waits on the main thread until the adapter reports exactly count rows; a missing adapter
     * never matches.
     */
    fun awaitCells(activity: Activity, count: Int) = EngineHostExample.awaitMain { list(activity).adapter?.itemCount == count }

    /**
     * Takes the body of the latest request made to path; if no such request was made, last throws
     * NoSuchElementException.
     */
    fun body(path: String) = JSONObject(String(server.requests.last { it.path == path }.body))

    /**
     * Gives null when no section in progress is stored for u1.
     */
    fun sectionInProgress(context: Context): String? =
        context.getSharedPreferences("MTK_SURVEY_SECTION_IN_PROGRESS", Context.MODE_PRIVATE).getString("u1", null)
}
