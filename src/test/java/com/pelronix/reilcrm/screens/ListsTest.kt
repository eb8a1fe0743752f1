/*
 * Robolectric tests of the module list screens in the main activity, run on the data the first
 * sync writes to the app database. Each test opens a module's TKDynamicTabController through
 * TKFragmentManager, with the module in its bundle. It then picks the TKDynamicList page of the
 * ViewPager's current tab and clicks views on it. It checks the rows, the filters, the lookup
 * pickers and the screens that open. Extra rows go straight into TKDbHelper before a screen opens,
 * so the screen reads them when it loads. Background loads are waited for with idle(). Teardown
 * destroys every activity main() started, then stops the server.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.syncedServer
import com.pelronix.reilcrm.startMainScreen
import com.pelronix.reilcrm.topScreen
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The module list screens on the data the first sync brings from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ListsTest {

    /**
     * The application context that the database helper, the popup shadow and the
     * LocalBroadcastManager all share.
     */
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: StubCrmServer

    @Before
    fun logInAndSync() {
        // The server comes from syncedServer() and is kept so that teardown can stop it.
        server = syncedServer()
        // no background sync loop while the screens are tested
        TKPrefs.putBoolean("fore_sync_switch_state", false)
    }

    /**
     * Every controller main() starts is recorded here, so teardown can pause, stop and destroy
     * each one.
     */
    private val activities = ArrayList<ActivityController<TKMainActivity>>()

    @After
    fun stop() {
        // its receivers stay registered with the LocalBroadcastManager the next test reuses
        activities.forEach { it.pause().stop().destroy() }
        // The server is stopped only after every recorded activity has been destroyed.
        server.stop()
    }

    /** Runs the main looper while the lists load their rows in the background. */
    private fun idle() = repeat(10) {
        // Each of the ten rounds runs the posted main-looper tasks and then sleeps 20 ms. This
        // gives background loads about 200 ms in all to post their results back before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    private fun main(): TKMainActivity {
        // The controller is recorded before its activity is returned, so teardown also reaches
        // activities that a failing test leaves open.
        activities.add(startMainScreen())
        return activities.last().get()
    }

    private val db by lazy { TKDbHelper(ctx) }

    /** The main screen, then the module's screen opened as the drawer opens it. */
    private fun open(internalName: String): TKDynamicTabController {
        val main = main()
        val bundle = Bundle()
        // single() fails the test unless exactly one module row has that internal name.
        bundle.putSerializable("pass_Module", db.getModuleInfo("Module").single { it.internalName == internalName })
        // The new tab controller replaces the main container's content with this bundle, the same
        // way the drawer opens a module.
        TKFragmentManager(main).updateContent(TKDynamicTabController(), "TKDynamicTabController", bundle)
        idle()
        // After idle(), the fragment in main_container is expected to be the controller that was
        // just added.
        return screen(main) as TKDynamicTabController
    }

    /**
     * Returns the fragment currently in main_container, or null if it is empty. The tests read it
     * again after each navigation.
     */
    private fun screen(main: androidx.fragment.app.FragmentActivity) = main.supportFragmentManager.findFragmentById(R.id.main_container)

    private fun page(tabs: TKDynamicTabController): TKDynamicList {
        idle()
        // Indexes the child TKDynamicList fragments by the ViewPager's current item. This relies
        // on the pages being in the child manager's fragment list in tab order.
        return tabs.childFragmentManager.fragments.filterIsInstance<TKDynamicList>()[tabs.mView.findViewById<ViewPager>(R.id.viewpager).currentItem]
    }

    /**
     * The contact_list_RV id is used for the page's flat RecyclerView in every module.
     */
    private fun list(page: Fragment): RecyclerView = layout(page.requireView().findViewById(R.id.contact_list_RV))

    private fun layout(list: RecyclerView): RecyclerView = list.apply {
        // Robolectric does not lay views out by itself. Without an exact 480×800 measure and
        // layout, the RecyclerView binds no holders and findViewHolderForAdapterPosition returns
        // null.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    /** Taps the record's grid (every row has one click listener on its grid). */
    private fun tap(row: View) {
        // A depth-first search that returns the first GridLayout with a click listener, checking
        // the row itself before its children.
        fun grid(v: View): View? = if (v is GridLayout && v.hasOnClickListeners()) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { grid(g.getChildAt(it)) } }
        // The !! fails the test if the row has no clickable grid.
        grid(row)!!.performClick()
        idle()
    }

    /**
     * Inserts count active, undeleted SalesOrder rows with ids O1 to Ocount. Names are zero-padded
     * to two digits, so order 2 becomes "Order 02", and "der 02" matches only that order when
     * there are three orders.
     */
    private fun orders(count: Int) = db.dbInsertData("SalesOrder", ArrayList((1..count).map {
        hashMapOf("SalesOrderID" to "O$it", "SalesOrderName" to "Order %02d".format(it), "IsDeleted" to "0", "IsActive" to "1")
    }))

    @Test
    fun aModuleShowsItsViewsAndTabsAndSwitchesBetweenThem() {
        // Adds a second tab T2 to the contacts view with its filter shown. SortOrder "2" places it
        // after the view's existing "All" tab, as the strip check below expects.
        db.insertMobileViewTabData(listOf(MobileViewTab().apply {
            MobileViewTabID = "T2"; MobileViewID = CONTACTS_VIEW; TabName = "Flat"; IsFilterVisible = "1"; IsFilterPinned = "0"; SortOrder = "2" }))
        // List L2 gives tab T2 a list of type "1".
        db.insertMobileViewListData(listOf(MobileViewList().apply { MobileViewListID = "L2"; MobileViewTabID = "T2"; ListType = "1"; SortByFieldID = NONE }))
        // V2 is a second, non-default Contacts view with no tabs of its own. The header should
        // show it only after it is picked from the menu.
        db.insertMobileViewData(listOf(MobileView().apply {
            MobileViewID = "V2"; ModuleID = CONTACTS; ViewName = "Second view"; IsDefault = "0"; AssociatedMobileFormID = "F" }))
        val tabs = open("Contact")
        val strip = tabs.mView.findViewById<TabLayout>(R.id.tabs)
        assertEquals(View.VISIBLE, strip.visibility)
        // With two tabs, the strip is expected to be visible and to list them in sort order.
        assertEquals(listOf("All", "Flat"), (0 until strip.tabCount).map { strip.getTabAt(it)!!.text })

        strip.getTabAt(1)!!.select()
        // Each page's arguments carry its MobileViewTab under "mobile_view_tab", so the selected
        // page should be the one for T2.
        assertEquals("T2", (page(tabs).requireArguments().getSerializable("mobile_view_tab") as MobileViewTab).mobileViewTabID)
        assertEquals(1, tabs.mView.findViewById<ViewPager>(R.id.viewpager).currentItem)

        tabs.mView.findViewById<View>(R.id.common_nav_more_img).performClick()
        // The more icon opens a popup whose content is a RecyclerView of the module's views. It is
        // laid out here so that its holders exist.
        val menu = shadowOf(ctx).latestPopupWindow.contentView as RecyclerView
        layout(menu)
        // An item view is either the TextView itself or a group whose first child is the text.
        // Position 1 is expected to be V2.
        menu.findViewHolderForAdapterPosition(1)!!.itemView.let { (it as? TextView ?: (it as ViewGroup).getChildAt(0)) }.performClick()
        idle()
        assertEquals("Second view", tabs.mView.findViewById<TextView>(R.id.txt_default_view_name).text.toString())
        // V2 has no tab or list rows, so the no-data view is expected after switching to it.
        assertEquals(View.VISIBLE, tabs.mView.findViewById<View>(R.id.no_data_found).visibility)
    }

    @Test
    fun aGroupedTabShowsTheRecordsOfItsDefaultFilterUnderTheirGroup() {
        val page = page(open("Contact"))
        val groups = page.requireView().findViewById<ExpandableListView>(R.id.expandableListView).expandableListAdapter
        // the tab's default filter keeps the VIP contacts: Ada, a customer
        assertEquals(1, groups.groupCount)
        // There is one VIP group, and Ada is its only child.
        assertEquals(1, groups.getChildrenCount(0))
        assertEquals("Ada", (groups.getChild(0, 0) as Map<*, *>)["FirstName"])
    }

    @Test
    fun aFlatTabShowsOnePageAndTheNextOnScrolling() {
        // 25 new orders are added to the one order that the sync brings.
        orders(25)
        val page = page(open("SalesOrder"))
        val rows = list(page)
        // The first page loads 20 rows.
        assertEquals(20, page.dynamicList.size)

        // Scrolling to position 19, the last loaded row, and laying out again is expected to start
        // loading the next page. 25 inserted orders plus the synced one give 26 distinct ids.
        rows.scrollToPosition(19)
        list(page)
        idle()
        assertEquals(26, page.dynamicList.map { it["SalesOrderID"] }.distinct().size)
    }

    @Test
    fun theFilterPanelFiltersClearsAndIsRememberedForTheViewList() {
        orders(3)
        val tabs = open("SalesOrder")
        // page is a var because the module is opened again below, which creates new page
        // fragments.
        var page = page(tabs)
        // the tab's view shows the filter (IsFilterVisible "1"): its icon opens the panel
        val icon = tabs.requireActivity().topScreen().findViewById<View>(R.id.common_nav_search_img)
        assertEquals(View.VISIBLE, icon.visibility)
        icon.performClick()
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.rl_filter).visibility)
        // The text goes into the dynamic filter's edit field. With three orders, "der 02" keeps
        // only "Order 02", which is O2.
        page.requireView().findViewById<ViewGroup>(R.id.ll_dynamic_filter).findViewById<EditText>(R.id.form_add_EDT).setText("der 02")
        page.requireView().findViewById<Button>(R.id.btn_search).performClick()
        idle()
        assertEquals(listOf("O2"), page.dynamicList.map { it["SalesOrderID"] })

        // A freshly opened screen is expected to apply the remembered filter again for this view
        // list.
        page = page(open("SalesOrder"))
        assertEquals(listOf("O2"), page.dynamicList.map { it["SalesOrderID"] })
        page.requireView().findViewById<Button>(R.id.btn_clear).performClick()
        idle()
        // Clearing the filter shows all rows again: 3 inserted orders plus the synced one make 4.
        assertEquals(4, page.dynamicList.size)
    }

    @Test
    fun aRememberedLookupFilterShowsTheNamePicked() {
        // Collects every EditText under a view, depth-first.
        fun edits(v: View): List<EditText> = if (v is EditText) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { edits(g.getChildAt(it)) } } ?: emptyList()
        // The Customer filter field is found by its FormTag. single() fails if it is missing or
        // appears twice.
        fun customer(page: Fragment) = edits(page.requireView().findViewById(R.id.ll_dynamic_filter)).single { (it.tag as? FormTag)?.internalName == "Customer" }
        var page = page(open("SalesOrder"))
        // Tapping the lookup field opens a dialog that lists the customers, each with a radio
        // button.
        customer(page).performClick()
        ShadowDialog.getLatestDialog().run {
            // The dialog's list is laid out so that its child rows exist before they are read.
            val picks = layout(findViewById(R.id.list_item))
            (0 until picks.childCount).map { picks.getChildAt(it).findViewById<RadioButton>(R.id.single_selection_RD) }.single { it.text == "Charles Babbage" }.performClick()
            findViewById<View>(R.id.ok_TXT).performClick()
        }
        // Running the search is what stores the picked customer with the filter.
        page.requireView().findViewById<Button>(R.id.btn_search).performClick()
        idle()

        page = page(open("SalesOrder"))
        // When the screen reopens, the field is expected to show the customer's name, not the
        // stored id.
        assertEquals("Charles Babbage", customer(page).text.toString())
    }

    @Test
    fun aRowOpensTheEditFormAndTheAddButtonTheAddForm() {
        val tabs = open("SalesOrder")
        val main = tabs.requireActivity()
        val rows = list(page(tabs))
        // Tapping the first row's grid is expected to replace the list with the edit form for that
        // order.
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        val edit = screen(main)!!
        assertTrue(edit is TkEditFormTabController)
        // The edit form receives the order's id under "pass_id".
        assertEquals(ORDER, edit.requireArguments().getString("pass_id"))

        // Going back re-creates the list screen, so its page is looked up again below.
        main.onBackPressed()
        idle()
        page(screen(main) as TKDynamicTabController).requireView().findViewById<View>(R.id.add_business).performClick()
        idle()
        assertTrue(screen(main) is TkAddFormTabController)
    }

    @Test
    fun aLookupPickerListsTheOtherModuleAndHandsThePickBack() {
        val main = main()
        val picks = ArrayList<LookUpPassData>()
        // The receiver collects each LookUpPassData that the picker sends in a local broadcast
        // with this action.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                picks.add(intent.getBundleExtra("Look_up_passing_bundle")!!.getSerializable("Look_up_passing_value") as LookUpPassData)
            }
        }, IntentFilter("com.pelronix.tkv2.project.action.lookup_full"))
        val bundle = Bundle()
        bundle.putSerializable("pass_Module", db.getModuleInfo("Module").single { it.internalName == "Contact" })
        // The picker needs the Customer field's details and its lookup ids. The form's saved
        // values are empty here.
        bundle.putSerializable("Field", db.getFieldDetails("Field", CUSTOMER_FIELD))
        bundle.putSerializable("mLookupList", db.getFiledLookupIDList("FieldLookup", CUSTOMER_FIELD))
        bundle.putSerializable("CommonForm", ArrayList<CommonSaveValue>())
        // "0" makes this a single-select picker, so one tap is expected to send the pick at once.
        bundle.putSerializable("multi_select", "0")
        TKFragmentManager(main).updateContent(TKDynamicLookupTabController(), "TKDynamicLookupTabController", bundle)
        idle()
        val picker = screen(main) as TKDynamicLookupTabController
        // single() fails unless the picker has exactly one lookup list page.
        val page = picker.childFragmentManager.fragments.filterIsInstance<TKDynamicLookupList>().single()
        // the contacts' view groups them by category: one contact in each
        val groups = page.requireView().findViewById<ExpandableListView>(R.id.expandableListView)
        // Two category groups are expected, each holding one contact.
        assertEquals(listOf(1, 1), (0 until groups.expandableListAdapter.groupCount).map { groups.expandableListAdapter.getChildrenCount(it) })

        // getChildView builds the row for group 1, child 0 outside the list, and tapping its grid
        // is expected to send the pick.
        tap(groups.expandableListAdapter.getChildView(1, 0, true, null, groups))
        // Exactly one broadcast is expected, carrying that contact's id as the selected id.
        assertEquals(listOf("5EED0050-0000-0000-0000-000000000002"), picks.single().getSelectedId())
    }

    @Test
    fun aMultiPickLookupKeepsThePicksMadeBeforeASearch() {
        // Flattens a view and all its descendants into one list, depth-first.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // the Checklist form's Notify field picks several users
        val tabs = open("Checklist")
        val main = tabs.requireActivity()
        page(tabs).requireView().findViewById<View>(R.id.add_business).performClick()
        idle()
        // The lookup runs again on each call, because the top screen is replaced while the picker
        // is open.
        val notify = { views(main.topScreen()).single { (it.tag as? FormTag)?.internalName == "Notify" } as TextView }
        notify().performClick()
        idle()
        val picker = (screen(main) as TKDynamicLookupTabController).childFragmentManager.fragments.filterIsInstance<TKDynamicLookupList>().single()
        fun pick(name: String) {
            // The list is laid out before its adapter is read, so that rows can be built against
            // it.
            val users = picker.requireView().findViewById<ExpandableListView>(R.id.expandableListView).apply { layout(0, 0, 480, 800) }
            val adapter = users.expandableListAdapter
            // Builds the row of every child in every group and keeps the one row that shows
            // exactly this text. It fails if no row or more than one row matches.
            tap((0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).map { adapter.getChildView(g, it, true, null, users) } }
                .single { row -> views(row).any { it is TextView && it.text.toString() == name } })
        }
        pick("Alex")
        // The search narrows the users to Jane and reloads the list. The earlier pick of Alex must
        // still be counted.
        picker.requireView().findViewById<ViewGroup>(R.id.ll_dynamic_filter).findViewById<EditText>(R.id.form_add_EDT).setText("Jane")
        picker.requireView().findViewById<Button>(R.id.btn_search).performClick()
        idle()
        pick("Jane")
        // The done button hands all the picks back to the add form and closes the picker.
        picker.requireView().findViewById<View>(R.id.action_done_btn).performClick()
        idle()
        // The field shows the full names joined by commas. They are sorted because the order of
        // the picks is not fixed.
        assertEquals(listOf("Alex Admin", "Jane Sales"), notify().text.split(",").map { it.trim() }.sorted())
    }

    private companion object {
        const val CONTACTS = "15100000-0000-0000-0000-151000000101"
        const val CONTACTS_VIEW = "5EED0023-0000-0000-0000-000000000001"
        const val CUSTOMER_FIELD = "5EED0014-0000-0000-0000-000000000033"
        const val NONE = "00000000-0000-0000-0000-000000000000"
        const val ORDER = "5EED0051-0000-0000-0000-000000000001"
    }
}
