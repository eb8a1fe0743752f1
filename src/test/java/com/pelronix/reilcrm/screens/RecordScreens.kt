package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.logInAsAdmin
import com.pelronix.reilcrm.runSync
import android.os.Looper
import androidx.core.content.FileProvider
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.retrofitOnMainThread
import com.pelronix.reilcrm.stubserver.StubCrmServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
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
    private lateinit var controller: ActivityController<TKMainActivity>

    @Before
    fun logInAndSync() {
        retrofitOnMainThread()
        // FileProvider keeps each authority's roots for the process; each test has other folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server = StubCrmServer.start(0)
        logInAsAdmin(server)
        runSync(true)
        controller = Robolectric.buildActivity(TKMainActivity::class.java).setup()
        activity = controller.get()
        // it reads its menu in the background, then clears the screens and shows its first list
        waitFor("the first list") { activity.supportFragmentManager.findFragmentById(R.id.main_container) != null }
    }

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
