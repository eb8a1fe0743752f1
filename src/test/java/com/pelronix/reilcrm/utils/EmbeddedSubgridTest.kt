package com.pelronix.reilcrm.utils

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.topScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The Contact form's embedded Orders subgrid (the SalesOrder records whose Customer lookup points
 * at the contact), after the first sync has brought the stand-in server's structure and records.
 */
@RunWith(RobolectricTestRunner::class)
class EmbeddedSubgridTest : SubgridScreens() {

    private val ada = "5EED0050-0000-0000-0000-000000000001"

    /** Opens the contact's edit form as a list row does. */
    private fun open(contact: String) =
        openForm(TkEditFormTabController(), "15100000-0000-0000-0000-151000000101", "5EED0019-0000-0000-0000-000000000001", contact)

    private fun <T : View> find(root: View, hit: (View) -> Boolean): T? {
        @Suppress("UNCHECKED_CAST") if (hit(root)) return root as T
        if (root is ViewGroup) for (i in 0 until root.childCount) find<T>(root.getChildAt(i), hit)?.let { return it }
        return null
    }

    /** The form row holding the named subgrid (its title bar carries the internal name). */
    private fun section(name: String = "ContactOrders"): View = find<TextView>(activity.topScreen()) {
        it.id == R.id.tvSubgrInternalName && (it as TextView).text.toString() == name
    }!!.parent.parent as View

    private fun rows(name: String = "ContactOrders"): RecyclerView =
        section(name).findViewById<RecyclerView>(R.id.rvSubgrid).apply { measure(0, 0); layout(0, 0, 480, 1600) }

    private fun rowTexts(position: Int): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) { if (v is TextView) out.add(v.text.toString()); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(rows().findViewHolderForAdapterPosition(position)!!.itemView)
        return out
    }

    private fun field(name: String) =
        find<TextInputEditText>(activity.topScreen()) { (it.tag as? FormTag)?.internalName == name && it is TextInputEditText }!!

    /** The order's save and the Ok of the popup its form shows after saving. */
    private fun save() {
        activity.topScreen().findViewById<ImageView>(R.id.common_nav_save_img).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_html_ok).performClick()
        idle()
    }

    private fun orders() = TKDbHelper(activity).getAnyTableValues("SalesOrder")

    @Test
    fun theContactFormListsTheContactsOrdersOnly() {
        open(ada)
        assertEquals(1, rows().adapter!!.itemCount)
        assertTrue(rowTexts(0).toString(), rowTexts(0).containsAll(listOf("First order", "Ada Lovelace")))
        // another contact's form lists none of Ada's orders
        open("5EED0050-0000-0000-0000-000000000002")
        assertEquals(0, rows().adapter?.itemCount ?: 0)
    }

    @Test
    fun aListedOrderOpensFilledAndItsSaveUpdatesTheOrderAndTheList() {
        open(ada)
        rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.main_LAY).performClick()
        idle()
        assertEquals("First order", field("SalesOrderName").text.toString())
        // the opened order's own subgrid shows its stored lines
        assertEquals(2, rows("OrderLine").adapter!!.itemCount)
        field("SalesOrderName").setText("Renamed order")
        save()
        val order = orders().single()
        assertEquals(listOf("Renamed order", ada, "1"), listOf(order["SalesOrderName"], order["Customer"], order["IsLocal"]))
        assertTrue(rowTexts(0).toString(), rowTexts(0).contains("Renamed order"))
    }

    @Test
    fun anOrderAddedFromTheSubgridBelongsToTheContact() {
        open(ada)
        section().findViewById<ImageView>(R.id.ivSubGridAdd).performClick()
        idle()
        field("SalesOrderName").setText("Second order")
        save()
        assertEquals(ada, orders().single { it["SalesOrderName"] == "Second order" }["Customer"])
        assertEquals(2, rows().adapter!!.itemCount)
    }
}
