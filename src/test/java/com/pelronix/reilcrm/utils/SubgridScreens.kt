package com.pelronix.reilcrm.utils

import com.pelronix.reilcrm.startMainScreen
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.logInAsAdmin
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.runSync
import com.pelronix.reilcrm.stubserver.StubCrmServer
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * The main activity, logged in as admin as the login screen leaves the prefs, after the first sync has
 * brought the stand-in server's structure and records: where the subgrid tests open their forms.
 */
abstract class SubgridScreens {

    protected lateinit var server: StubCrmServer
    protected lateinit var screen: ActivityController<TKMainActivity>
    protected val activity: TKMainActivity get() = screen.get()

    @Before
    fun syncAndLogIn() {
        server = StubCrmServer.start(0)
        logInAsAdmin(server)
        TKPrefs.putString("login_username", "admin")
        TKPrefs.putString("login_password", "Admin@123")
        runSync(true)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        screen = startMainScreen()
    }

    @After
    fun stopServer() {
        screen.pause().stop().destroy()
        server.stop()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens [form] (the add or the edit form's tab controller) on [formID] of [moduleID] for [recordID], as a list does. */
    protected fun openForm(form: Fragment, moduleID: String, formID: String, recordID: String, name: String = "") {
        TKFragmentManager(activity).updateContent(form, form.javaClass.simpleName, Bundle().apply {
            putSerializable("pass_Module", TKDbHelper(activity).getModule("Module", moduleID))
            putString("type", "1")
            putString("AssociatedMobileFormID", formID)
            putString("AssociatedTabletFormID", formID)
            putString("pass_id", recordID)
            putString("pass_record_name", name)
            putString("Pass_tab", "")
            putSerializable("EntityContext", "")
            putSerializable("Task", "")
            putBoolean("_FRom_SubGrid", false)
        })
        idle()
    }
}
