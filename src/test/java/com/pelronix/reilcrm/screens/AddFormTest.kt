/*
 * Drives the add-record form from the Contact list to the database, under Robolectric, against a
 * stub server synced before each test. Fields are found by walking the view tree for the FormTag
 * carrying their internal name. They are filled through their own widgets, pickers or dialogs,
 * then saved with the form's save icon. Each click is followed by idling the main looper so posted
 * work and dialogs settle before the next step. Saved rows are read straight from the Contact
 * table and from MobileLibraries and IMWall. After each test the main screen is destroyed and the
 * server stopped.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.syncedServer
import com.pelronix.reilcrm.startMainScreen
import com.pelronix.reilcrm.topScreen
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * The add-record form as the Contact list's add button opens it, on the stand-in server's
 * structure pulled by a first sync: the Contact form has a field of each kind.
 */
@RunWith(RobolectricTestRunner::class)
class AddFormTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: StubCrmServer
    private lateinit var activity: TKMainActivity
    /**
     * Stays null until openAddForm starts the screen, so stop skips the teardown if the start
     * never happened.
     */
    private var main: ActivityController<TKMainActivity>? = null
    /**
     * Lazy, so the helper is opened only when a test reads rows, after setUp has synced.
     */
    private val db by lazy { TKDbHelper(ctx) }

    @Before
    fun logInAndSync() {
        server = syncedServer()
        // AsyncTasks run inline on the calling thread, so their results are in place when idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun stop() {
        // the main screen's receivers outlive the test unless it is destroyed
        main?.pause()?.stop()?.destroy()
        server.stop()
    }

    /**
     * Runs the tasks queued on the paused main looper, including those posted by clicks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen (it opens the Contact list) and the list's add button. */
    private fun openAddForm() {
        main = startMainScreen()
        activity = main!!.get()
        activity.findViewById<View>(R.id.add_business).performClick()
        idle()
    }

    /** The views carrying the field's FormTag (the row's layout for two-option fields). */
    private fun tagged(name: String, root: View = activity.topScreen(), out: ArrayList<View> = ArrayList()): ArrayList<View> {
        // Checks the node before its children, so first() gives the outermost tagged view, such as
        // the row layout of a two-option field.
        if ((root.tag as? FormTag)?.internalName == name) out.add(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) tagged(name, root.getChildAt(i), out)
        return out
    }

    private fun field(name: String) = tagged(name).first()
    private fun text(name: String) = field(name) as TextInputEditText

    private fun save() {
        (activity.supportFragmentManager.fragments.last { it is TkAddFormTabController } as TkAddFormTabController)
            .mView.findViewById<View>(R.id.common_nav_save_img).performClick()
        idle()
    }

    /** The save's "Saved successfully" alert: its Ok logs copy data and goes back to the list. */
    private fun ok() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Keeps only IsLocal "1" rows, so contacts pulled by the sync are excluded.
     */
    private fun contacts() = db.getAnyTableValues("Contact").filter { it["IsLocal"] == "1" }

    @Test
    fun eachKindOfFieldIsSavedAsALocalRecord() {
        openAddForm()
        text("FirstName").setText("Ann")
        text("Email").setText("ann@example.com")
        text("Notes").setText("Met at the fair")
        text("Age").setText("42")
        field("IsVIP").findViewById<SwitchCompat>(R.id.form_switch).isChecked = true
        field("Subscribed").findViewById<AppCompatCheckBox>(R.id.form_checkbox).isChecked = true
        val gender = field("Gender").findViewById<RadioGroup>(R.id.form_radio_group)
        // The second option is checked; the row stores it as "0".
        gender.check(gender.getChildAt(1).id)
        // the date and time through their pickers, the fixed list through its dialog
        generateSequence(field("LastVisit")) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.edit_calender_Icon) }.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2024, 4, 17); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(9, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        field("CategoryID").performClick()
        idle()
        ShadowDialog.getLatestDialog().run {
            // Measuring and laying out makes the RecyclerView bind its rows; without this the view
            // holder lookup returns null.
            val list = findViewById<RecyclerView>(R.id.list_item).apply { measure(0, 0); layout(0, 0, 480, 800) }
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.single_selection_RD).performClick()
            findViewById<View>(R.id.ok_TXT).performClick()
        }
        idle()
        // the signature pad: its Save puts the drawing on the field
        tagged("Sign").first { it.hasOnClickListeners() }.performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_inflate_signature_BTN_save).performClick()
        save()

        // single fails if the save wrote no local row or more than one.
        val row = contacts().single()
        assertEquals("Ann", row["FirstName"])
        assertEquals("ann@example.com", row["Email"])
        assertEquals("Met at the fair", row["Notes"])
        assertEquals("42", row["Age"])
        assertEquals("1", row["IsVIP"])
        assertEquals("1", row["Subscribed"])
        assertEquals("0", row["Gender"])
        assertTrue(row["LastVisit"]!!.startsWith("2024-05-17 09:30"))
        assertEquals("5EED0012-0000-0000-0000-000000000009", row["CategoryID"])
        val id = row["ContactID"]
        // The signature is stored as a MobileLibraries row linked to the record by RecordID.
        assertEquals(listOf("Signature"), db.getAnyTableValues("MobileLibraries").filter { it["RecordID"] == id }.map { it["FileType"] })
        // The save also writes one IMWall comment naming the module and the first name.
        assertEquals(listOf("Contact \" Ann \" Created"), db.getAnyTableValues("IMWall").filter { it["RecordID"] == id }.map { it["Comments"] })
        ok()
    }

    @Test
    fun aContactPickedThroughTheLookupFieldIsSavedWithTheTypedRecord() {
        openAddForm()
        text("FirstName").setText("Ann")
        field("ReferredBy").performClick()
        idle()
        // the lookup screen over the form lists the contacts grouped by category, one in each
        val picker = activity.supportFragmentManager.findFragmentById(R.id.main_container) as TKDynamicLookupTabController
        val groups = picker.childFragmentManager.fragments.filterIsInstance<TKDynamicLookupList>().single().requireView()
            .findViewById<ExpandableListView>(R.id.expandableListView)
        // Builds the view for the first child of the second group, as the adapter would render it.
        val charles = groups.expandableListAdapter.getChildView(1, 0, true, null, groups)
        // Depth-first search for the first GridLayout with a click listener, which is the row's
        // pick target.
        fun grid(v: View): View? = if (v is GridLayout && v.hasOnClickListeners()) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { grid(g.getChildAt(it)) } }
        grid(charles)!!.performClick()
        idle()
        // Returning from the lookup keeps what was already typed in the form.
        assertEquals("Ann", text("FirstName").text.toString())
        save()

        // ReferredBy holds the picked contact's id, not its name.
        assertEquals(listOf("Ann", "5EED0050-0000-0000-0000-000000000002"), contacts().single().let { listOf(it["FirstName"], it["ReferredBy"]) })
    }

    @Test
    fun anEmptyRequiredFieldStopsTheSaveWithItsMessage() {
        openAddForm()
        text("Email").setText("ann@example.com")
        save()

        // The alert names the empty field, and no local row is written.
        assertEquals("Please enter first name", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
        assertTrue(contacts().isEmpty())
    }

    @Test
    fun aMultiSelectFieldStoresExactlyTheTickedValues() {
        openAddForm()
        text("FirstName").setText("Ann")
        text("Interests").performClick()
        idle()
        ShadowDialog.getLatestDialog().run {
            val list = findViewById<RecyclerView>(R.id.list_item)
            // Lays the list out again on every call, because the search below changes which rows
            // are bound.
            fun boxes() = list.run { measure(0, 0); layout(0, 0, 480, 800); (0 until childCount).map { getChildAt(it).findViewById<CheckBox>(R.id.multi_selection_CH) } }
            // Matched by prefix, because the box text carries padding that is trimmed above.
            fun box(name: String) = boxes().single { it.text.startsWith(name) }
            assertEquals(listOf("Hardware", "Software", "Services"), boxes().map { it.text.toString().trim() })
            // the list's default starts ticked; Software is ticked, then Services found by a search
            assertTrue(box("Hardware").isChecked)
            box("Software").performClick()
            // The search filters the list, and box then finds Services among the filtered rows.
            findViewById<EditText>(R.id.item_search_EDT).setText("Serv")
            box("Services").performClick()
            findViewById<View>(R.id.ok_TXT).performClick()
        }
        idle()
        // The field shows the names joined by commas, and the row stores the matching ids in the
        // same order.
        assertEquals("Hardware,Software,Services", text("Interests").text.toString())
        save()

        assertEquals("$INTERESTS1,$INTERESTS2,$INTERESTS3", contacts().single()["Interests"])
        ok()
    }

    /**
     * Ids of the three Interests options in the stub server's data, in list order.
     */
    private companion object {
        const val INTERESTS1 = "5EED0012-0000-0000-0000-000000000011"
        const val INTERESTS2 = "5EED0012-0000-0000-0000-000000000012"
        const val INTERESTS3 = "5EED0012-0000-0000-0000-000000000013"
    }
}
