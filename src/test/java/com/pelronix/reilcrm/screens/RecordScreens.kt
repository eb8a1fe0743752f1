package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.startMainScreen
import com.pelronix.reilcrm.logInAsAdmin
import com.pelronix.reilcrm.runSync
import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.retrofitOnMainThread
import com.pelronix.reilcrm.stubserver.StubCrmServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * A record's screens (the server's first Contact) in the main activity, logged in as the login
 * screen leaves the prefs, after the first sync (with the input TKMainActivity.startSync gives).
 */
@Config(instrumentedPackages = ["retrofit2"])
abstract class RecordScreens {

    protected val recordID = "5EED0050-0000-0000-0000-000000000001"
    protected lateinit var server: StubCrmServer
    protected lateinit var activity: TKMainActivity
    protected lateinit var controller: ActivityController<TKMainActivity>

    @Before
    fun logInAndSync() {
        retrofitOnMainThread()
        // FileProvider keeps each authority's roots for the process; each test has other folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server = StubCrmServer.start(0)
        logInAsAdmin(server)
        runSync(true)
        // The user has allowed the camera and the storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller = startMainScreen()
        activity = controller.get()
    }

    /** The screen on top of the main container. */
    protected fun top(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!

    /** The record's form, as a tap on its row in the Contacts list (the screen the app opens on) opens it. */
    protected fun openRecord(): TkEditFormTabController {
        // the main screen opens the list once it has read the menu's modules in the background
        waitFor("the contacts") { activity.supportFragmentManager.findFragmentById(R.id.main_container) is TKDynamicTabController }
        val contacts = top() as TKDynamicTabController
        val groups = { contacts.childFragmentManager.fragments.filterIsInstance<TKDynamicList>().firstOrNull()?.view?.findViewById<ExpandableListView>(R.id.expandableListView) }
        waitFor("the contacts") { (groups()?.expandableListAdapter?.groupCount ?: 0) > 0 }
        val list = groups()!!
        // the tab's default filter keeps the VIP contacts: the record alone
        tree(list.expandableListAdapter.getChildView(0, 0, true, null, list)).first { it is GridLayout && it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return top() as TkEditFormTabController
    }

    /** The screen the item of the form's "more" menu opens. */
    protected fun fromMenu(form: TkEditFormTabController, item: String): Fragment {
        form.requireView().findViewById<View>(R.id.common_nav_more_img).performClick()
        val menu = shadowOf(activity.application).latestPopupWindow.contentView as RecyclerView
        menu.measure(0, 0)
        menu.layout(0, 0, 1000, 4000)
        (0 until menu.adapter!!.itemCount).map { menu.findViewHolderForAdapterPosition(it)!!.itemView as TextView }
            .first { it.text.toString() == item }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return top()
    }

    protected fun tree(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())

    @After
    fun stop() {
        controller.destroy()
        server.stop()
    }

    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
