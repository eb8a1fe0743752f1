package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.logInAsAdmin
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.work.Data
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.retrofitOnMainThread
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.webservice.SyncWorker
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.util.UUID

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
        val input = Data.Builder().putBoolean("isFirstSync", true).putString("syncType", "M").build()
        SyncWorker(RuntimeEnvironment.getApplication(), WorkerParameters(UUID.randomUUID(),
            input, emptyList(), WorkerParameters.RuntimeExtras(), 0, Runnable::run, WorkManagerTaskExecutor(Runnable::run),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> SettableFuture.create() },
            { _, _, _ -> SettableFuture.create() })).doWork()
        shadowOf(Looper.getMainLooper()).idle()
        controller = Robolectric.buildActivity(TKMainActivity::class.java).setup()
        activity = controller.get()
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
