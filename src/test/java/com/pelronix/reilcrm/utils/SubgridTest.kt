/*
 * Tests the Order form's OrderLine subgrid on the add and edit forms: adding, editing, deleting
 * and dragging rows, the totals row, cells of several field types, and what a save writes to
 * OrderLine, the wall and the Task table. Each test opens a form through openForm, finds cells by
 * the FormTag internal name on their widgets, and lays out the subgrid's RecyclerView before
 * reading its view holders. Changes are checked both on screen and in the stored rows, where
 * IsLocal "1" marks what the device changed; one test also runs a sync and reads the server's data
 * back.
 */
package com.pelronix.reilcrm.utils

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.runSync
import com.pelronix.reilcrm.screens.TkAddFormTabController
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.topScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files

/**
 * Subgrids of the Order form (its Lines subgrid keeps rows in the OrderLine table), after the
 * first sync has brought the stand-in server's structure and records.
 */
@RunWith(RobolectricTestRunner::class)
class SubgridTest : SubgridScreens() {

    private val ctx = RuntimeEnvironment.getApplication()
    private val order = "15100000-0000-0000-0000-151000000102"
    private val orderForm = "5EED0019-0000-0000-0000-000000000002"
    private val order1 = "5EED0051-0000-0000-0000-000000000001"

    private fun openAddForm() = openForm(TkAddFormTabController(), order, orderForm, "")

    /**
     * The edit form is opened with the order's name passed as the record name.
     */
    private fun openEditForm(recordID: String) = openForm(TkEditFormTabController(), order, orderForm, recordID, "First order")

    /** The widget carrying the field's FormTag. */
    private fun field(name: String, root: View = activity.topScreen()): View? {
        // Depth-first from root, returning the first widget whose FormTag carries that internal
        // name; starting from a row's view it finds that row's cell.
        if ((root.tag as? FormTag)?.internalName == name) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) field(name, root.getChildAt(i))?.let { return it }
        return null
    }

    /** The form row holding the named subgrid (its title bar carries the internal name). */
    private fun section(name: String, root: View = activity.topScreen()): View? {
        // The title text's grandparent is the row that also holds the subgrid's list, add icon and
        // totals.
        if (root.id == R.id.tvSubgrInternalName && (root as TextView).text.toString() == name) return root.parent.parent as View
        if (root is ViewGroup) for (i in 0 until root.childCount) section(name, root.getChildAt(i))?.let { return it }
        return null
    }

    private fun rows(name: String = "OrderLine"): RecyclerView =
        section(name)!!.findViewById<RecyclerView>(R.id.rvSubgrid).apply { measure(0, 0); layout(0, 0, 480, 1600) }

    /**
     * Throws if the row is not bound or the cell is not a TextInputEditText.
     */
    private fun cell(position: Int, name: String) =
        field(name, rows().findViewHolderForAdapterPosition(position)!!.itemView) as TextInputEditText

    private fun addRow() {
        section("OrderLine")!!.findViewById<ImageView>(R.id.ivSubGridAdd).performClick()
        idle()
    }

    private fun save() {
        activity.topScreen().findViewById<ImageView>(R.id.common_nav_save_img).performClick()
        idle()
    }

    private fun lines() = TKDbHelper(activity).getAnyTableValues("OrderLine")

    @Test
    fun anAddedRowIsEditedAndStoredWithTheNewOrder() {
        openAddForm()
        (field("SalesOrderName") as TextInputEditText).setText("Second order")
        addRow()
        cell(0, "Product").setText("Bolt")
        cell(0, "Quantity").setText("3")
        cell(0, "Price").setText("2.50")
        save()

        val orderID = TKDbHelper(activity).getAnyTableValues("SalesOrder").single { it["SalesOrderName"] == "Second order" }["SalesOrderID"]
        // Only the row added here is local; the lines brought by the sync are not, so single picks
        // the new one.
        val line = lines().single { it["IsLocal"] == "1" }
        assertEquals(listOf(orderID, "Bolt", "3", "2.50"), listOf(line["SalesOrderID"], line["Product"], line["Quantity"], line["Price"]))
        // the subgrid's change is audited on the order's wall
        val c = TKDbHelper(activity).readableDatabase.rawQuery("SELECT Comments FROM IMWall WHERE RecordID = ? AND ActionType = '121'", arrayOf(orderID))
        assertTrue(c.moveToNext())
        assertEquals("Order lines subgrid updated", c.getString(0).trim())
        c.close()
    }

    @Test
    fun theEditFormEditsAddsAndDeletesStoredRowsAndTheSyncPostsTheDeletion() {
        openEditForm(order1)
        assertEquals(2, rows().adapter!!.itemCount)
        // Rows are found by their Product text rather than by position; at("") finds the row just
        // added, whose Product is still blank.
        fun at(product: String) = (0 until rows().adapter!!.itemCount).first { cell(it, "Product").text.toString() == product }
        cell(at("Widget"), "Quantity").setText("5")
        addRow()
        cell(at(""), "Product").setText("Nut")
        // Deleting Gadget removes its row from the form at once; the stored row is only marked
        // deleted.
        rows().findViewHolderForAdapterPosition(at("Gadget"))!!.itemView.findViewById<ImageView>(R.id.ivDelete).performClick()
        idle()
        save()

        val stored = lines().associateBy { it["Product"] }
        assertEquals(listOf("5", "1"), listOf(stored["Widget"]!!["Quantity"], stored["Widget"]!!["IsLocal"]))
        assertEquals(listOf(order1, "1"), listOf(stored["Nut"]!!["SalesOrderID"], stored["Nut"]!!["IsLocal"]))
        // Gadget stays in the table marked deleted and local, so the next sync posts the deletion.
        assertEquals(listOf("1", "1"), listOf(stored["Gadget"]!!["IsDeleted"], stored["Gadget"]!!["IsLocal"]))
        openEditForm(order1)
        // Reopening the order shows only the rows not marked deleted.
        assertEquals(setOf("Widget", "Nut"), (0 until rows().adapter!!.itemCount).map { cell(it, "Product").text.toString() }.toSet())

        runSync(false, "A")
        // the server keeps the line as deleted, and the sync's pull brings it back as such: not to be posted again
        val pulled = TKApiClient.getService().getresponseData(JsonObject().apply { addProperty("SyncDate", "") }, TKHelper.addAuthHeader(ctx)).execute().body()!!.string()
        val onServer = JsonParser.parseString(pulled).asJsonObject["Data"].asJsonObject["OrderLine"].asJsonArray.map { it.asJsonObject }
        assertEquals("1", onServer.single { it["Product"].asString == "Gadget" }["IsDeleted"].asString)
        // After the sync the stored Gadget row is still deleted, but its IsLocal no longer reads
        // "1".
        assertEquals(listOf("1", ""), lines().single { it["Product"] == "Gadget" }.let { listOf(it["IsDeleted"], it["IsLocal"]) })
    }

    @Test
    fun theTotalsRowAddsUpTheSummedColumns() {
        openAddForm()
        addRow()
        cell(0, "Product").setText("Bolt")
        cell(0, "Quantity").setText("3")
        addRow()
        cell(1, "Quantity").setText("4")
        idle()
        // The totals list under the subgrid is laid out so its rows are bound, then read as
        // name-to-value pairs.
        val totals = section("OrderLine")!!.findViewById<RecyclerView>(R.id.rvSubTotal).apply { measure(0, 0); layout(0, 0, 480, 400) }
        val shown = (0 until totals.childCount).associate {
            totals.getChildAt(it).findViewById<TextView>(R.id.tv_total_name).text.toString() to totals.getChildAt(it).findViewById<TextView>(R.id.tv_total_value).text.toString()
        }
        // the two quantities add up; the blank prices count as nothing, shown with the field's two places
        assertEquals(mapOf("Quantity" to "7", "Price" to "0.00"), shown)
    }

    @Test
    fun aDeletedRowLeavesTheFormAndIsMarkedDeletedInItsTable() {
        openAddForm()
        addRow()
        // The added row is already in OrderLine before any save, so its id can be read and checked
        // after the delete.
        val first = lines().single { it["SalesOrderID"] == "" }["OrderLineID"]
        cell(0, "Product").setText("Bolt")
        addRow()
        // Position 0 is the first added row, the one typed into.
        rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivDelete).performClick()
        idle()

        assertEquals(1, rows().adapter!!.itemCount)
        // The deleted row leaves the list but stays in the table, marked deleted and local.
        assertEquals(listOf("1", "1"), lines().single { it["OrderLineID"] == first }.let { listOf(it["IsDeleted"], it["IsLocal"]) })
    }

    @Test
    fun aDraggedRowMovesAndItsNewSequenceIsSaved() {
        openEditForm("5EED0051-0000-0000-0000-000000000001")
        val rv = rows()
        // ItemTouchHelper attaches itself to the list as an item decoration, which is how the test
        // finds it.
        val touch = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // Its callback is a private field, read by reflection so the test can drive a drag without
        // touch events.
        val drag = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touch) as ItemTouchHelper.Callback
        val from = rv.findViewHolderForAdapterPosition(0)!!
        val moved = cell(0, "Product").text.toString()
        val other = cell(1, "Product").text.toString()
        // Non-zero movement flags mean the row can be dragged.
        assertNotEquals(0, drag.getMovementFlags(rv, from))
        assertTrue(drag.onMove(rv, from, rv.findViewHolderForAdapterPosition(1)!!))
        // clearView ends the drag, after which the moved product must show at position 1.
        drag.clearView(rv, from)
        idle()
        assertEquals(moved, cell(1, "Product").text.toString())
        save()
        // After the save the sequence numbers follow the new order: the other line is 1 and the
        // moved one 2.
        assertEquals(mapOf(other to "1", moved to "2"), lines().filter { it["SalesOrderID"] == "5EED0051-0000-0000-0000-000000000001" }.associate { it["Product"] to it["AutoSequenceNo"] })
    }

    @Test
    fun savingAChangedLineThatPassesTheRuleFilterCreatesItsTask() {
        openEditForm("5EED0051-0000-0000-0000-000000000001")
        // The order has two lines; Widget's position is looked up rather than assumed.
        val widget = (0 until 2).first { cell(it, "Product").text.toString() == "Widget" }
        // the rule asks for changed lines with a quantity over 3: the untouched Gadget gets none
        cell(widget, "Quantity").setText("5")
        save()
        val task = TKDbHelper(activity).getAnyTableValues("Task").single { it["IsAutoTask"] == "1" }
        // The auto task is local, named after the changed line, and points at a subgrid record, a
        // subgrid module and the edited order.
        assertEquals(listOf("1", "Widget", "5EED0052-0000-0000-0000-000000000001", "15100000-0000-0000-0000-151000000103", "5EED0051-0000-0000-0000-000000000001"),
            listOf(task["IsLocal"], task["TaskName"], task["SubGridRecordID"], task["SubGridModuleID"], task["RecordID"]))
    }

    @Test
    fun dateTwoOptionAndLookupCellsFillTheSavedRow() {
        openAddForm()
        (field("SalesOrderName") as TextInputEditText).setText("Third order")
        addRow()
        val row = rows().findViewHolderForAdapterPosition(0)!!.itemView
        (field("DeliveryDate", row) as TextInputEditText).setText("24/12/2026")
        // One click on the two-option cell's checkbox makes the saved value "1".
        field("GiftWrap", row)!!.findViewById<CheckBox>(R.id.form_checkbox).performClick()
        field("Packer", row)!!.performClick()
        idle()
        val pick = ShadowDialog.getLatestDialog()
        // The lookup opens a picker dialog; its list is laid out so rows are bound, and the first
        // option's radio button is chosen before Ok.
        pick.findViewById<RecyclerView>(R.id.list_item).apply { measure(0, 0); layout(0, 0, 480, 800) }
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RadioButton>(R.id.single_selection_RD).performClick()
        pick.findViewById<TextView>(R.id.ok_TXT).performClick()
        idle()
        // The name shown in the cell is read before saving, to be matched against the picked
        // user's stored values.
        val packer = (field("Packer", rows().findViewHolderForAdapterPosition(0)!!.itemView) as TextInputEditText).text.toString()
        save()
        val line = lines().single { it["IsLocal"] == "1" }
        val user = TKDbHelper(activity).getAnyTableValues("User").single { it["UserID"] == line["Packer"] }
        // The stored Packer is a UserID, and the text the cell showed must appear among that
        // user's values.
        assertTrue(packer.isNotEmpty() && packer in user.values.joinToString(" "))
        assertEquals(listOf("2026-12-24", "1"), listOf(line["DeliveryDate"], line["GiftWrap"]))
    }

    @Test
    fun aSignatureDrawnInItsCellIsSavedWithTheRow() {
        // files live under /storage on a device, which the form's save tells from a drawn signature
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage"))
        openAddForm()
        (field("SalesOrderName") as TextInputEditText).setText("Signed order")
        addRow()
        field("Signed", rows().findViewHolderForAdapterPosition(0)!!.itemView)!!.performClick()
        idle()
        // The dialog's save is pressed with nothing drawn; the row still ends up with a stored
        // picture file.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.layout_inflate_signature_BTN_save).performClick()
        idle()
        save()
        // the drawn bitmap is stored as a picture file whose path the row keeps
        assertTrue(File(lines().single { it["IsLocal"] == "1" }["Signed"]!!).isFile)
    }
}
