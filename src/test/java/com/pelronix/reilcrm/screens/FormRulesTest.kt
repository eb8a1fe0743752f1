/*
 * Robolectric tests of the form rules the synced seed defines, driven through the UI. Each test
 * starts from a first sync against a local CRM server and opens a module's list as the drawer
 * would. It then taps the add button or a row, fills fields and saves. Assertions read locally
 * saved rows, the dialogs a save shows and, after a further sync, the server's store. The
 * activity's controller is kept so tear-down can pause, stop and destroy it before stopping the
 * server.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.syncedServer
import com.pelronix.reilcrm.startMainScreen
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.runSync
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.topScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The form rules the stand-in server's seed gives the Contact and Order forms (action-builder rules,
 * the Contact module's auto task, the Contact form's copy of VIP contacts), run by the forms a list's
 * add button and rows open, after the first sync.
 */
@RunWith(RobolectricTestRunner::class)
class FormRulesTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: StubCrmServer
    private var main: ActivityController<TKMainActivity>? = null
    /**
     * main stays null until openList starts the screen, so reading activity earlier throws.
     */
    private val activity get() = main!!.get()
    private val db by lazy { TKDbHelper(ctx) }
    /**
     * Today in the stored yyyy-MM-dd form, computed on every read, for date columns a rule fills
     * with the current day.
     */
    private val today get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @Before
    fun logInAndSync() {
        server = syncedServer()
        // Set after the first sync, so the screens the tests open run their AsyncTasks inline.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun stop() {
        // Does nothing to the activity when no screen was opened; the server is stopped
        // afterwards.
        main?.pause()?.stop()?.destroy()
        server.stop()
    }

    /**
     * Ten looper passes with 20 ms sleeps, about 200 ms, to let posted work and rule updates
     * finish.
     */
    private fun idle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /** The main screen and the module's list, opened as the drawer opens it. */
    private fun openList(module: String) {
        main = startMainScreen()
        // The list gets only the stored module, under the same pass_Module key the edit form's
        // bundle uses.
        TKFragmentManager(activity).updateContent(TKDynamicTabController(), "TKDynamicTabController",
            Bundle().apply { putSerializable("pass_Module", db.getModuleByInternalName(internalName = module)) })
        idle()
    }

    /** The list's add button. */
    private fun add() {
        activity.topScreen().findViewById<View>(R.id.add_business).performClick()
        idle()
    }

    /**
     * Depth-first search returning the first view, the root included, for which hit is true, or
     * null when there is none.
     */
    private fun find(root: View, hit: (View) -> Boolean): View? {
        if (hit(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), hit)?.let { return it }
        return null
    }

    /** The view carrying the field's FormTag (the row's layout for two-option fields). */
    private fun field(name: String, root: View = activity.topScreen()) = find(root) { (it.tag as? FormTag)?.internalName == name }

    /**
     * Only for text fields. A two-option field's tag sits on its row layout, so this cast would
     * fail there, and field() is used for it instead.
     */
    private fun text(name: String) = field(name) as TextInputEditText

    private fun save() {
        activity.topScreen().findViewById<View>(R.id.common_nav_save_img).performClick()
        idle()
    }

    /** The save's "Saved successfully" alert: its Ok logs copy data and goes back to the list. */
    private fun ok() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Rows from a local save carry IsLocal "1"; after a sync the tests expect "" on them.
     */
    private fun local(table: String) = db.getAnyTableValues(table).filter { it["IsLocal"] == "1" }

    @Test
    fun aNewContactsLastVisitIsNowFromTheLoadRule() {
        openList("Contact")
        add()
        // Checked before anything is typed, since the load rule fills LastVisit as the form opens.
        // The display form is dd/MM/yyyy; the stored value below is checked in yyyy-MM-dd form.
        assertTrue(text("LastVisit").text.toString().startsWith(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())))
        text("FirstName").setText("Ann")
        save()

        assertTrue(local("Contact").single()["LastVisit"]!!.startsWith(today))
    }

    @Test
    fun typingTheSurnameJoinsTheNamesIntoTheContactName() {
        openList("Contact")
        add()
        text("FirstName").setText("Ann")
        text("Surname").setText("Lee")
        // The join runs as Surname is typed and puts one space between the names: Ann and Lee give
        // Ann Lee.
        assertEquals("Ann Lee", text("ContactName").text.toString())
        save()

        assertEquals("Ann Lee", local("Contact").single()["ContactName"])
    }

    @Test
    fun savingJoinsTheNamesAsTheyAreThen() {
        openList("Contact")
        add()
        text("Surname").setText("Lee")
        // the surname's rule ran before the first name was there
        text("FirstName").setText("Ann")
        // Typing FirstName afterwards does not rerun the join, so the field still shows only Lee.
        // The save joins both values and stores Ann Lee.
        assertEquals("Lee", text("ContactName").text.toString())
        save()

        assertEquals("Ann Lee", local("Contact").single()["ContactName"])
    }

    @Test
    fun aNewContactGetsItsAutoTaskWhichTheNextSyncPosts() {
        openList("Contact")
        add()
        text("FirstName").setText("Ann")
        save()
        ok()

        // The auto task is the one whose RecordID is the new contact's ID. It must be local,
        // marked auto, filed under the Contact module and named after the first name, and its
        // status's field-list name must be Pending.
        val id = local("Contact").single()["ContactID"]
        val task = db.getAnyTableValues("Task").single { it["RecordID"] == id }
        assertEquals(listOf("1", "1", CONTACT, "Ann", "Pending"),
            listOf(task["IsLocal"], task["IsAutoTask"], task["ModuleID"], task["TaskName"], db.getFieldListName(id = task["TaskStatusID"])))
        runSync(false, "A")
        // The same task comes back with IsLocal "", showing the sync posted it.
        assertEquals("", db.getAnyTableValues("Task").single { it["RecordID"] == id }["IsLocal"])
    }

    @Test
    fun aVipContactIsLoggedForCopyAndTheNextSyncPostsTheLog() {
        openList("Contact")
        add()
        text("FirstName").setText("Ann")
        // The switch is reached through the row view that carries the IsVIP tag, by its
        // form_switch ID.
        field("IsVIP")!!.findViewById<SwitchCompat>(R.id.form_switch).isChecked = true
        save()
        ok()
        val id = local("Contact").single()["ContactID"]
        // Exactly one copy log is expected, linking the new contact to the Order module.
        assertEquals(listOf(id to ORDER), db.getAnyTableValues("ModuleCopyDataLogs").map { it["RecordID"] to it["CopyToModuleID"] })

        runSync(false, "A")

        // the contact comes back from the server with the name its rules joined
        val contact = db.getAnyTableValues("Contact").single { it["ContactID"] == id }
        // Only the first name was typed, so the joined name the server sends back is Ann. The
        // server must also hold exactly one copy log, for this contact.
        assertEquals(listOf("", "Ann"), listOf(contact["IsLocal"], contact["ContactName"]))
        assertEquals(id, server.store.copyDataLogs.single().asJsonObject["RecordID"].asString)
    }

    @Test
    fun pickingTheOrderDateSetsTheShipDateAWeekLater() {
        openList("SalesOrder")
        add()
        text("SalesOrderName").setText("Bolts")
        // Climbs from the OrderDate field through its parents to the first that holds the calendar
        // icon, and taps that icon to open the date picker.
        generateSequence(field("OrderDate")) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.edit_calender_Icon) }.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2024, 4, 17); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        // DatePicker months start at 0, so updateDate(2024, 4, 17) means 17 May 2024. The rule
        // adds seven days: shown as 24/05/2024 and stored as 2024-05-24.
        assertEquals("24/05/2024", text("ShipDate").text.toString())
        save()

        val order = local("SalesOrder").single()
        assertEquals(listOf("2024-05-17", "2024-05-24"), listOf(order["OrderDate"], order["ShipDate"]))
    }

    @Test
    fun aSavedOrderShowsTheFormsPopupWhoseOkGoesBackToTheList() {
        openList("SalesOrder")
        add()
        text("SalesOrderName").setText("Bolts")
        save()

        assertEquals("Bolts", local("SalesOrder").single()["SalesOrderName"])
        // The order form's save shows its own dialog rather than an AlertDialog. It has a WebView
        // whose loaded HTML contains Thank you, and a status text ending in a space. Its own OK
        // view returns to the list.
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(shadowOf(popup.findViewById<WebView>(R.id.webview_popup)).lastLoadDataWithBaseURL.data.contains("Thank you"))
        assertEquals("Saved successfully ", popup.findViewById<TextView>(R.id.tv_htmltag_save).text.toString())
        popup.findViewById<View>(R.id.txt_html_ok).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is TKDynamicTabController)
        // and totals the order's (no) lines into its Total field
        assertEquals("0", local("SalesOrder").single()["Total"])
    }

    @Test
    fun anOrderWhoseLinesChangeIsDatedTodayAndTotalledOnSave() {
        openList("SalesOrder")
        // the list's row opens the stored order in the edit form
        val list = activity.topScreen().findViewById<RecyclerView>(R.id.contact_list_RV).apply { measure(0, 0); layout(0, 0, 480, 800) }
        find(list.findViewHolderForAdapterPosition(0)!!.itemView) { it is GridLayout && it.hasOnClickListeners() }!!.performClick()
        idle()
        // Finds the subgrid label reading OrderLine and goes up two parents to the section that
        // holds the lines' RecyclerView.
        val section = find(activity.topScreen()) { it.id == R.id.tvSubgrInternalName && (it as TextView).text.toString() == "OrderLine" }!!.parent.parent
        // 1600 pixels tall so that both line rows get view holders.
        val lines = (section as View).findViewById<RecyclerView>(R.id.rvSubgrid).apply { measure(0, 0); layout(0, 0, 480, 1600) }
        (field("Quantity", lines.findViewHolderForAdapterPosition(0)!!.itemView) as TextView).text = "9"
        (field("Price", lines.findViewHolderForAdapterPosition(0)!!.itemView) as TextView).text = "0.1"
        (field("Price", lines.findViewHolderForAdapterPosition(1)!!.itemView) as TextView).text = "0.2"
        save()

        // Changing the lines dates the order with today on save. Total is the sum of the prices
        // alone: row 0's quantity of 9 does not multiply its price, and 0.1 plus 0.2 must give
        // exactly 0.3.
        assertEquals(today, local("SalesOrder").single()["OrderDate"])
        // OK on the save popup sets the Total field to the exact sum of the lines' prices
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_html_ok).performClick()
        idle()
        assertEquals("0.3", local("SalesOrder").single()["Total"])
    }

    /**
     * Module IDs from the synced seed, expected as a task's ModuleID and a copy log's
     * CopyToModuleID.
     */
    private companion object {
        const val CONTACT = "15100000-0000-0000-0000-151000000101"
        const val ORDER = "15100000-0000-0000-0000-151000000102"
    }
}
