/*
 * Drives a Contact record's checklists through the real screens on a seeded template: the record's
 * list, picking a template, the tabbed editor, and the tables a save writes. openNewEntry and
 * acceptNotes are the shared steps, and most tests start with both, because an entry is only
 * created once its notes are accepted. The editor's pages are reached by index in mFragmentList: 0
 * holds the core fields, 1 the questions, 2 the comments, 3 the notes and 4 the signers. Frames
 * are paused and driven by the test clock, so every wait goes through settle.
 */
package com.pelronix.reilcrm.screens.checklist

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntry
import com.pelronix.reilcrm.screens.RecordScreens
import com.simplify.ink.InkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The checklists of a Contact record, as its form's menu opens them, on the seed's checklist. */
@RunWith(RobolectricTestRunner::class)
class ChecklistTest : RecordScreens() {

    private val ctx = RuntimeEnvironment.getApplication()
    private val contact = "15100000-0000-0000-0000-151000000101"
    /**
     * This is the same record openRecord shows, so entries inserted with this RecordID appear in
     * its list.
     */
    private val record = recordID
    private val checklist = "5EED0056-0000-0000-0000-000000000001"

    @Before
    fun frames() {
        // Frames every 16 ms of the test clock, as on a device: a text field hidden inside its
        // TextInputLayout makes every frame ask for the next one.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // The editor keeps the entry id in a companion field; clearing it means the id compared
        // after a save can only come from that save.
        TKCheckListTabController.checklistEntryID = ""
    }

    private fun settle() {
        // Ten rounds move the paused clock 400 ms in all, about 25 frames at 16 ms, so chains of
        // posted work and fragment transactions can finish; the real sleep between rounds lets
        // other threads run before the next idle.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            Thread.sleep(10)
        }
        // A final idle runs whatever is due at the clock's current time without moving it further.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun current(): Fragment = top()

    private fun openRecordChecklists() {
        fromMenu(openRecord(), "Checklists")
        settle()
    }

    /**
     * Walks the whole view tree below the receiver and keeps only the views of type T.
     */
    private inline fun <reified T : View> View.all(): List<T> = tree(this).filterIsInstance<T>()

    private fun texts(v: View) = v.all<TextView>().map { it.text.toString() }

    /**
     * Only the most recent dialog is read, so each check sees the alert the last step raised.
     */
    private fun alertMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** button1 is the positive button of an alert, button2 the negative one. */
    private fun alertButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(id).performClick()

    /**
     * Returns the table's rows as maps keyed by column name, as the assertions index them; use
     * closes the helper afterwards.
     */
    private fun table(name: String) = TKDbHelper(ctx).use { it.getAnyTableValues(name) }

    /** J2: the record's list, add, the template; the editor opens for a new entry on the Notes tab. */
    private fun openNewEntry(): TKCheckListTabController {
        openRecordChecklists()
        // Add swaps the record's list for the list of templates.
        current().requireView().findViewById<View>(R.id.add_checklist).performClick()
        settle()
        val aTemplates = current().requireView().findViewById<RecyclerView>(R.id.rv_checklist)
        // The first template row must show both texts of the seeded template before it is tapped.
        assertTrue(texts(aTemplates.getChildAt(0)).containsAll(listOf("Site visit", "CL-001")))
        aTemplates.getChildAt(0).findViewById<View>(R.id.rl_view_checklist).performClick()
        settle()
        // The tapped template replaces the template list with the editor, which is then the top
        // fragment.
        return current() as TKCheckListTabController
    }

    /** J3b: accept the notes and save; the entry is created. */
    private fun acceptNotes(editor: TKCheckListTabController) {
        // Index 3 is the notes page; its checkbox must be ticked before the save below creates the
        // entry.
        editor.mFragmentList[3].requireView().findViewById<CheckBox>(R.id.cb_accept).performClick()
        editor.requireView().findViewById<View>(R.id.common_nav_save_img).performClick()
        settle()
        assertEquals("Checklist Created", alertMessage())
        // button1 dismisses the confirmation so the next steps see the editor again.
        alertButton(android.R.id.button1)
        settle()
    }

    /**
     * Collects the bound children of every RecyclerView on the questions page and returns the
     * first whose question text starts with the given text; only rows already laid out can be
     * found, and first throws when none matches.
     */
    private fun questionRow(editor: TKCheckListTabController, text: String): View =
        editor.mFragmentList[1].requireView().all<RecyclerView>().flatMap { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
            .first { it.findViewById<TextView>(R.id.tv_questions)?.text.toString().startsWith(text) }

    private fun fillCore(editor: TKCheckListTabController) {
        // The core page's fields are picked by the start of their hints.
        val aCore = editor.mFragmentList[0].requireView().all<TextInputLayout>()
        aCore.first { it.hint.toString().startsWith("Single Line field") }.editText!!.setText("core value")
        aCore.first { it.hint.toString().startsWith("Integer field") }.editText!!.setText("42")
    }

    @Test
    fun recordChecklistsListShowsItsEntries() {
        // The entry is written straight to the table without the editor, so only the list's
        // rendering of it is checked.
        TKInsertHelper(ctx).use {
            it.insertChecklistEntryData(listOf(ChecklistEntry().apply {
                ChecklistEntryID = "E1"; ChecklistID = checklist; ModuleID = contact; RecordID = record
                IsCompleted = "1"; CompletedOn = "2024-02-03 10:00:00"; CreatedBy = "5EED0004-0000-0000-0000-000000000001"
            }), "0")
        }
        openRecordChecklists()
        val aList = current().requireView().findViewById<RecyclerView>(R.id.rv_checklist)
        // Only the inserted entry is listed, showing the template's name, its completed state and
        // the completion day in day/month/year order.
        assertEquals(1, aList.adapter!!.itemCount)
        assertTrue(texts(aList.getChildAt(0)).containsAll(listOf("Site visit", "Completed", "03/02/2024")))
    }

    @Test
    fun addPicksATemplateAndAcceptingTheNotesCreatesTheEntry() {
        val aEditor = openNewEntry()
        // Saving before the notes are accepted only asks for them.
        aEditor.requireView().findViewById<View>(R.id.common_nav_save_img).performClick()
        settle()
        assertEquals("Please accept the notes", alertMessage())
        alertButton(android.R.id.button1)
        // The refused save wrote no entry.
        assertTrue(table("ChecklistEntry").isEmpty())

        acceptNotes(aEditor)
        val aEntry = table("ChecklistEntry").single()
        // The id the editor stored in its companion field is the one the new row carries.
        assertEquals(TKCheckListTabController.checklistEntryID, aEntry["ChecklistEntryID"])
        // The new row ties the seeded checklist to the record, has its notes accepted, is not yet
        // completed and is marked local.
        assertEquals(listOf(checklist, record, "1", "0", "1"), listOf(aEntry["ChecklistID"], aEntry["RecordID"], aEntry["IsNotesAccepted"], aEntry["IsCompleted"], aEntry["IsLocal"]))
    }

    @Test
    fun answeredCommentedSignedChecklistIsStoredLocallyAndShownCompleted() {
        val aEditor = openNewEntry()
        acceptNotes(aEditor)
        fillCore(aEditor)
        // The header opens its questions.
        aEditor.mFragmentList[1].requireView().findViewById<View>(R.id.lin_expand).performClick()
        settle()
        val aRow = questionRow(aEditor, "Single Line question?")
        // Typing into the row's answer field is enough; the stored AnswerText is checked after the
        // save.
        aRow.findViewById<EditText>(R.id.checklistque_EDT).setText("fine")
        aRow.findViewById<ImageView>(R.id.img_comments).performClick()
        // The comment icon opens a dialog with one text field and a Save button; the typed text
        // becomes the answer's CommentsText.
        val aCommentDialog = ShadowDialog.getLatestDialog()
        aCommentDialog.window!!.decorView.all<EditText>().single().setText("looked at it")
        aCommentDialog.window!!.decorView.all<Button>().first { it.text == "Save" }.performClick()

        val aComments = aEditor.mFragmentList[2].requireView()
        // Each add appends an empty comment row; the first row's text becomes the single stored
        // comment.
        aComments.findViewById<View>(R.id.add_comments).performClick()
        settle()
        aComments.findViewById<RecyclerView>(R.id.rv_comments_list).getChildAt(0).findViewById<EditText>(R.id.edt_comments).setText("all good")

        val aSigners = aEditor.mFragmentList[4].requireView().findViewById<RecyclerView>(R.id.rv_signature_list)
        // Picking the first signer's attachment opens the signature dialog holding the ink view.
        aSigners.getChildAt(0).findViewById<View>(R.id.rl_attachment_pick).performClick()
        settle()
        val aSignDialog = ShadowDialog.getLatestDialog() as Dialog
        val aInk = aSignDialog.findViewById<InkView>(R.id.layout_inflate_signature_ink)
        // Three events make one stroke from (5,5) through (40,40) to (60,60), so the ink view has
        // something drawn before its Save.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 60f)) {
            aInk.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x, 0))
        }
        aSignDialog.findViewById<View>(R.id.layout_inflate_signature_BTN_save).performClick()

        aEditor.requireView().findViewById<View>(R.id.common_nav_save_img).performClick()
        settle()
        assertEquals("Are you sure to save the checklist?", alertMessage())
        // On this confirmation the second button is the one that goes on to store the entry as
        // completed, as the checks below show.
        alertButton(android.R.id.button2)
        settle()

        val aEntry = table("ChecklistEntry").single()
        assertEquals(listOf("1", "1"), listOf(aEntry["IsCompleted"], aEntry["IsLocal"]))
        val aAnswers = table("ChecklistEntryQuesAns")
        // The save writes 14 answer rows although only one question was typed in, and every one is
        // tied to the new entry and marked local.
        assertEquals(14, aAnswers.size)
        assertTrue(aAnswers.all { it["IsLocal"] == "1" && it["ChecklistEntryID"] == aEntry["ChecklistEntryID"] })
        val aAnswer = aAnswers.single { it["ChecklistQuestionID"] == "5EED0065-0000-0000-0000-000000000001" }
        assertEquals(listOf("fine", "looked at it"), listOf(aAnswer["AnswerText"], aAnswer["CommentsText"]))
        assertEquals("core value", table("ChecklistEntryCoreValues").single { it["ChecklistFieldID"] == "5EED0061-0000-0000-0000-000000000001" }["CoreValue"])
        assertEquals("42", table("ChecklistEntryCoreValues").single { it["ChecklistFieldID"] == "5EED0061-0000-0000-0000-000000000003" }["CoreValue"])
        assertEquals(listOf("all good"), table("ChecklistEntryComments").map { it["Comments"] })
        // The drawn signature is written to a file whose path the local signature row keeps; the
        // file must exist.
        assertTrue(File(table("ChecklistEntrySignatures").single { it["IsLocal"] == "1" }["SignatureImageURL"]!!).exists())

        // Back on the record's list the entry shows completed, on the day it was completed.
        assertTrue(current() is TKViewCheckListFragment)
        // CompletedOn starts with a year-month-day date; its first ten characters are split on
        // dashes and the list must show them as day/month/year.
        val (y, m, d) = aEntry["CompletedOn"]!!.substring(0, 10).split("-")
        assertTrue(texts(current().requireView().findViewById<RecyclerView>(R.id.rv_checklist).getChildAt(0)).containsAll(listOf("Completed", "$d/$m/$y")))
    }

    @Test
    fun unansweredRequiredQuestionStopsCompletion() {
        val aEditor = openNewEntry()
        acceptNotes(aEditor)
        fillCore(aEditor)
        aEditor.requireView().findViewById<View>(R.id.common_nav_save_img).performClick()
        settle()
        // The first required question left blank is named in the alert, and the save stops there:
        // no answers are written and the entry is not completed.
        assertEquals("Please enter Single Line question?", alertMessage())
        assertTrue(table("ChecklistEntryQuesAns").isEmpty())
        assertEquals("0", table("ChecklistEntry").single()["IsCompleted"])
    }

    /** Each page is handed the page list in its arguments, so every page must parcel. */
    @Test
    fun theOpenEditorSurvivesTheAppGoingToTheBackground() {
        openNewEntry()
        val aState = Bundle()
        // controller comes from RecordScreens; pausing and stopping the activity makes the
        // fragment manager save every page's state into the bundle.
        controller.pause().stop().saveInstanceState(aState)
        // Writing the bundle into a parcel is where a page argument that cannot be parceled makes
        // the test fail; nothing else is asserted.
        Parcel.obtain().writeBundle(aState)
    }

    @Test
    fun aYesAnswerAddsItsWeightageToTheKPI() {
        val aEditor = openNewEntry()
        acceptNotes(aEditor)
        val aQuestions = aEditor.mFragmentList[1].requireView()
        aQuestions.findViewById<View>(R.id.lin_expand).performClick()
        settle()
        // A lambda, so each call reads the page's texts afresh after the switch changes them.
        val aKPI = { texts(aQuestions).first { it.startsWith("KPI") } }
        val aSwitch = questionRow(aEditor, "Yes/No question?").findViewById<View>(R.id.checklistque_YesNo_SwitchCompat)
        assertEquals("KPI : 0", aKPI())
        aSwitch.performClick()
        // Switching the question to yes adds its weightage of 10 to the KPI; switching it back
        // takes the 10 away again.
        assertEquals("KPI : 10", aKPI())
        aSwitch.performClick()
        assertEquals("KPI : 0", aKPI())
    }

    @Test
    fun typedCommentsStayWithTheirRowsWhenTheListScrolls() {
        val aEditor = openNewEntry()
        acceptNotes(aEditor)
        val aPage = aEditor.mFragmentList[2] as TKCommentsFragment
        // Twelve empty rows make the list long enough that scrolling by 3000 pixels can take the
        // first row off screen and rebind its view to another row.
        repeat(12) { aPage.requireView().findViewById<View>(R.id.add_comments).performClick() }
        settle()
        val aList = aPage.requireView().findViewById<RecyclerView>(R.id.rv_comments_list)
        aList.getChildAt(0).findViewById<EditText>(R.id.edt_comments).setText("first")
        aList.scrollBy(0, 3000)
        settle()
        // The typed text must be held in the page's model list at index 0, not only in the view
        // that was scrolled away.
        assertEquals("first", aPage.checkListEntryCommentsList[0].comments)
    }
}
