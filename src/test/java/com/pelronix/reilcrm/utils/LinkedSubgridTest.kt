/*
 * Tests the Order form's OrderContact subgrid, whose rows link an order to Contacts chosen on a
 * separate picker screen. Each test opens the add or edit form, presses the subgrid's add icon,
 * taps a contact in the picker's expandable list and comes back to the form, then saves and reads
 * the OrderContact table. The helpers search the top screen's view tree depth-first and lay out
 * the subgrid list so its rows are bound. link() turns a one-digit contact suffix into a ContactID
 * and returns each link's order id and IsLocal.
 */
package com.pelronix.reilcrm.utils

import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.GridLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.topScreen
import com.pelronix.reilcrm.screens.TKLinkedSubgridList
import com.pelronix.reilcrm.screens.TKSubgridTabController
import com.pelronix.reilcrm.screens.TkAddFormTabController
import com.pelronix.reilcrm.screens.TkEditFormTabController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The Order form's linked subgrid OrderContact: its rows pick Contacts. */
@RunWith(RobolectricTestRunner::class)
class LinkedSubgridTest : SubgridScreens() {

    /**
     * A getter, so each access builds a new TKDbHelper on the current activity.
     */
    private val db get() = TKDbHelper(activity)
    private val orderForm = "5EED0019-0000-0000-0000-000000000002"
    private val order1 = "5EED0051-0000-0000-0000-000000000001"

    private fun open(controller: Fragment, recordID: String) = openForm(controller, "15100000-0000-0000-0000-151000000102", orderForm, recordID)

    /**
     * Depth-first, returning the first match in child order, or null when nothing matches.
     */
    private fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }

    /** The form row holding the named subgrid, on the screen on top. */
    private fun section(name: String) = find(activity.topScreen()) {
        // The subgrid title's grandparent is the row that also holds the subgrid's list and add
        // icon.
        it.id == R.id.tvSubgrInternalName && (it as TextView).text.toString() == name
    }!!.parent.parent as View

    /**
     * Measuring and laying out the list at 480 by 1600 makes it bind its view holders, which
     * findViewHolderForAdapterPosition needs.
     */
    private fun rows(name: String = "OrderContact"): RecyclerView =
        section(name).findViewById<RecyclerView>(R.id.rvSubgrid).apply { measure(0, 0); layout(0, 0, 480, 1600) }

    /**
     * rows() is called again for each position, laying the list out each time; each row's label
     * value is the linked contact's shown name.
     */
    private fun shown() = (0 until rows().adapter!!.itemCount).map {
        rows().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_Lable_value).text.toString()
    }

    private fun field(name: String, root: View = activity.topScreen()) = find(root) { (it.tag as? FormTag)?.internalName == name } as TextView

    /** The subgrid's add icon: it opens the record picker over the form. */
    private fun picker(): TKLinkedSubgridList {
        section("OrderContact").findViewById<View>(R.id.ivSubGridAdd).performClick()
        idle()
        // The picker replaces the form in main_container; the contact list is a child fragment
        // inside it, and exactly one is expected.
        val picker = activity.supportFragmentManager.findFragmentById(R.id.main_container) as TKSubgridTabController
        return picker.childFragmentManager.fragments.filterIsInstance<TKLinkedSubgridList>().single()
    }

    /** Taps the contact whose first name is [name]. */
    private fun TKLinkedSubgridList.tap(name: String) {
        val groups = requireView().findViewById<ExpandableListView>(R.id.expandableListView)
        // Builds the first child view of every group outside the list and keeps the single one
        // that contains a TextView with exactly that text.
        val contact = (0 until groups.expandableListAdapter.groupCount).map { groups.expandableListAdapter.getChildView(it, 0, true, null, groups) }
            .single { find(it) { v -> (v as? TextView)?.text.toString() == name } != null }
        // The clickable GridLayout in that view selects the contact, and the click takes the app
        // back to the form.
        find(contact) { it is GridLayout && it.hasOnClickListeners() }!!.performClick()
        idle()
    }

    private fun save() {
        activity.topScreen().findViewById<View>(R.id.common_nav_save_img).performClick()
        idle()
    }

    /**
     * Appends the one-digit suffix to the shared id prefix, so "2" selects the contact whose id
     * ends in 2.
     */
    private fun link(contact: String) = db.getAnyTableValues("OrderContact").filter { it["ContactID"] == "5EED0050-0000-0000-0000-00000000000$contact" }
        .map { listOf(it["SalesOrderID"], it["IsLocal"]) }

    @Test
    fun aPickedContactJoinsTheTypedOrderAndIsStoredWithIt() {
        open(TkAddFormTabController(), "")
        field("SalesOrderName").text = "Third order"
        section("OrderLine").findViewById<View>(R.id.ivSubGridAdd).performClick()
        idle()
        field("Product", rows("OrderLine").findViewHolderForAdapterPosition(0)!!.itemView).text = "Bolt"
        picker().tap("Charles")
        // back on the form: what was typed is still there, with the pick
        assertEquals("Third order", field("SalesOrderName").text.toString())
        assertEquals(listOf("Charles Babbage"), shown())
        save()

        val orderID = db.getAnyTableValues("SalesOrder").single { it["SalesOrderName"] == "Third order" }["SalesOrderID"]
        // The picked contact is stored as a single link to the new order, marked local.
        assertEquals(listOf(listOf(orderID, "1")), link("2"))
        // The line added before the picker opened is saved with the same order, so leaving the
        // form for the picker lost nothing.
        assertEquals(listOf(orderID, "1"), db.getAnyTableValues("OrderLine").single { it["Product"] == "Bolt" }.let { listOf(it["SalesOrderID"], it["IsLocal"]) })
        // the synced link of another order (the server sends it without IsLocal) is kept
        assertEquals(listOf(listOf(order1, "")), link("1"))
    }

    @Test
    fun theEditFormRefusesAContactAlreadyLinkedAndStoresAnother() {
        open(TkEditFormTabController(), order1)
        assertEquals(listOf("Ada Lovelace"), shown())
        field("SalesOrderName").text = "Renamed order"
        val page = picker()
        page.tap("Ada")
        // Tapping a contact already in the subgrid only shows this alert; the stored link stays as
        // the sync left it.
        assertEquals("The selected record has already existed in the sub-grid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(listOf(listOf(order1, "")), link("1"))
        page.tap("Charles")
        assertEquals(listOf("Ada Lovelace", "Charles Babbage"), shown())
        save()
        // After the save the newly picked contact is linked to the edited order and marked local,
        // and the rename is written too.
        assertEquals(listOf(listOf(order1, "1")), link("2"))
        assertEquals("Renamed order", db.getAnyTableValues("SalesOrder").single { it["SalesOrderID"] == order1 }["SalesOrderName"])
    }
}
