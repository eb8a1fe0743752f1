package com.pelronix.reilcrm.utils

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.android.material.textfield.TextInputEditText
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.logInAsAdmin
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKEditFormFragment
import com.pelronix.reilcrm.screens.TKLinkedSubgridList
import com.pelronix.reilcrm.screens.TKSubgridTabController
import com.pelronix.reilcrm.screens.TkAddFormTabController
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.webservice.SyncWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.UUID

/** The Order form's linked subgrid OrderContact, whose rows pick Contacts records. */
@RunWith(RobolectricTestRunner::class)
class LinkedSubgridTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: StubCrmServer
    private lateinit var screen: ActivityController<TKMainActivity>
    private val activity get() = screen.get()
    private val order = "15100000-0000-0000-0000-151000000102"
    private val orderForm = "5EED0019-0000-0000-0000-000000000002"

    @Before
    fun syncAndLogIn() {
        server = StubCrmServer.start(0)
        logInAsAdmin(server)
        TKPrefs.putString("login_username", "admin")
        TKPrefs.putString("login_password", "Admin@123")
        val input = Data.Builder().putBoolean("isFirstSync", true).putString("syncType", "M").build()
        SyncWorker(ctx, WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            Runnable::run, WorkManagerTaskExecutor(Runnable::run), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })).doWork()
        idle()
        screen = Robolectric.buildActivity(TKMainActivity::class.java).setup()
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        idle()
    }

    @After
    fun stopServer() {
        screen.pause().stop().destroy()
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(controller: androidx.fragment.app.Fragment, tag: String, recordID: String) {
        val pass = Bundle()
        pass.putSerializable("pass_Module", TKDbHelper(activity).getModule("Module", order))
        pass.putString("type", "1")
        pass.putString("AssociatedMobileFormID", orderForm)
        pass.putString("AssociatedTabletFormID", orderForm)
        pass.putString("pass_id", recordID)
        pass.putString("pass_record_name", "First order")
        pass.putString("Pass_tab", "")
        pass.putSerializable("EntityContext", "")
        pass.putSerializable("Task", "")
        pass.putBoolean("_FRom_SubGrid", false)
        TKFragmentManager(activity).updateContent(controller, tag, pass)
        idle()
    }

    private fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun rows(): RecyclerView = find(activity.window.decorView) {
        it.id == R.id.tvSubgrInternalName && (it as TextView).text.toString() == "OrderContact"
    }!!.let { (it.parent.parent as View).findViewById<RecyclerView>(R.id.rvSubgrid) }.apply { measure(0, 0); layout(0, 0, 480, 1600) }

    /** The names the linked subgrid's rows show (the label value of their ContactName cell). */
    private fun shown() = (0 until rows().adapter!!.itemCount).map {
        rows().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_Lable_value).text.toString()
    }

    /**
     * Opens the record picker with the arguments the subgrid's add icon gives it and taps the
     * contact [name]. The picker goes over the form (add, not replace) so that the form it hands
     * the pick to is the one shown when it goes back.
     */
    private fun pick(name: String) {
        val db = TKDbHelper(activity)
        val subgrid = db.getSubGrid("MobileSubgrid", "5EED0081-0000-0000-0000-000000000014")
        val form = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!
        val picker = TKSubgridTabController()
        form.childFragmentManager.fragments.forEach {
            if (it is TKAddFormFragment) picker.setAddFragment(it) else if (it is TKEditFormFragment) picker.setEditFragment(it)
        }
        picker.arguments = Bundle().apply {
            putSerializable("pass_Module", db.getModule("Module", subgrid.LinkedModuleID ?: ""))
            putSerializable("mobile_view", subgrid.LinkedModuleViewID)
            putSerializable("Pass_tab", db.getMobileViewTab("MobileViewTab", subgrid.LinkedModuleViewID ?: "")[0].mobileViewTabID)
            putSerializable("pass_subgrid", subgrid)
            putSerializable("multi_select", subgrid.IsMultiselect)
            putSerializable("is_ShowCommonItems", subgrid.IsShowCommonItems)
            putSerializable("pass_id", "")
        }
        activity.supportFragmentManager.beginTransaction().hide(form).add(R.id.main_container, picker, "TKSubgridTabController")
            .addToBackStack("TKSubgridTabController").commit()
        idle()
        val page = picker.childFragmentManager.fragments.filterIsInstance<TKLinkedSubgridList>().single()
        val groups = page.requireView().findViewById<ExpandableListView>(R.id.expandableListView)
        val contact = (0 until groups.expandableListAdapter.groupCount).map { groups.expandableListAdapter.getChildView(it, 0, true, null, groups) }
            .single { find(it) { v -> v is TextView && v.text.toString() == name.substringBefore(" ") } != null }
        find(contact) { it is GridLayout && it.hasOnClickListeners() }!!.performClick()
        idle()
    }

    private fun save() {
        activity.findViewById<ImageView>(R.id.common_nav_save_img).performClick()
        idle()
    }

    private fun links() = TKDbHelper(activity).getAnyTableValues("OrderContact")

    @Test
    fun aPickedContactIsShownAndStoredWithTheNewOrder() {
        open(TkAddFormTabController(), "TkAddFormTabController", "")
        (find(activity.window.decorView) { (it.tag as? FormTag)?.internalName == "SalesOrderName" } as TextInputEditText).setText("Third order")
        pick("Charles Babbage")
        assertEquals(listOf("Charles Babbage"), shown())
        save()

        val orderID = TKDbHelper(activity).getAnyTableValues("SalesOrder").single { it["SalesOrderName"] == "Third order" }["SalesOrderID"]
        val link = links().single { it["ContactID"] == "5EED0050-0000-0000-0000-000000000002" }
        assertEquals(listOf(orderID, "1"), listOf(link["SalesOrderID"], link["IsLocal"]))
    }

    @Test
    fun aContactAlreadyLinkedIsRefused() {
        open(TkEditFormTabController(), "TkEditFormTabController", "5EED0051-0000-0000-0000-000000000001")
        assertEquals(listOf("Ada Lovelace"), shown())
        pick("Ada Lovelace")
        assertEquals(listOf("Ada Lovelace"), shown())
        assertEquals(1, links().size)
    }
}
