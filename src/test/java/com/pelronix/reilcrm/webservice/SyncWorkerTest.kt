/*
 * Robolectric tests of the sync path against a StubCrmServer started with port 0. Setup logs in
 * through logInAsAdmin, stores the credentials and registers a local receiver for the sync status
 * broadcast. Broadcasts marked isSyncActive add their progress text to messages, and any other
 * becomes result, which sync() reads after runSync. The tests then check the tables, files and
 * prefs a run fills, and the periodic test also checks WorkManager's scheduled work.
 */
package com.pelronix.reilcrm.webservice

import com.pelronix.reilcrm.logInAsAdmin
import com.pelronix.reilcrm.runSync
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.app.AppController
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.helper.TKInsertHelper
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntry
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntrySignatures
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * SyncWorker against the stand-in CRM server on 127.0.0.1, logged in as the
 * login screen leaves the prefs.
 */
@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: StubCrmServer
    /**
     * Holds the progressMessage of each broadcast sent while the sync is still active, in order of
     * arrival.
     */
    private val messages = ArrayList<String>()
    /**
     * The closing broadcast's bundle. It stays null until a run ends, so a test resets it before a
     * second run.
     */
    private var result: Bundle? = null

    @Before
    fun logIn() {
        server = StubCrmServer.start(0)
        // One external storage, as on a device (the host keeps the public directories elsewhere).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        logInAsAdmin(server)
        TKPrefs.putString("login_username", "admin")
        TKPrefs.putString("login_password", "Admin@123")
        LocalBroadcastManager.getInstance(ctx).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val bundle = intent.getBundleExtra("resultData")!!
                // A bundle with isSyncActive true is a progress step, and any other is the final
                // status. The !! makes a broadcast without resultData or progressMessage fail the
                // test.
                if (bundle.getBoolean("isSyncActive")) messages.add(bundle.getString("progressMessage")!!)
                else result = bundle
            }
        }, IntentFilter("TKV2_BROADCAST_SYNC_WORK_STATUS"))
    }

    @After
    fun stop() {
        // Stops the server so the next test starts its own.
        server.stop()
    }

    /** One run of the worker; true when its closing broadcast tells success. */
    private fun sync(first: Boolean): Boolean {
        // The bundle is read only after runSync returns, so the closing broadcast must have
        // arrived by then; otherwise result!! fails the test.
        runSync(first)
        return result!!.getBoolean("syncStatus")
    }

    @Test
    fun thePeriodicSyncTheMainActivitySchedulesRunsTheWorker() {
        // WorkManager is bound once per JVM to the first test's application: let the app's start
        // path bind it to this one.
        for ((type, name) in listOf(WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance",
                Trackers::class.java to "sInstance", AppController::class.java to "sWorkManagerInitialized"))
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name[1] == 'W') false else null)
        (ctx as AppController).onCreate()
        TKPrefs.putBoolean("login_status", true)
        // An online device: WorkManager's network constraint wants a validated network.
        val network = ctx.getSystemService(ConnectivityManager::class.java)
        network.getNetworkCapabilities(network.activeNetwork)!!.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        // A TKMainActivity built with its constructor, and never started, is enough to schedule
        // the work. The type A comes back as syncType.
        TKMainActivity().startSync("A")
        // Waits up to 60 s, idling the main looper every 100 ms so the closing broadcast posted
        // there reaches the receiver.
        val end = System.currentTimeMillis() + 60000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(result!!.getBoolean("syncStatus"))
        assertEquals("A", result!!.getString("syncType"))
        val db = TKDbHelper(ctx)
        assertEquals(2, db.getAnyTableValues("Contact").size)
        db.close()
        // The periodic work stays scheduled under its unique name.
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("SYNC_WORKER_TAG").get().size)
        // Cancelling the unique work keeps the periodic sync from outliving the test.
        WorkManager.getInstance(ctx).cancelUniqueWork("SYNC_WORKER_TAG").result.get()
    }

    /**
     * Finds the one row whose key column, the table name plus ID, equals id. single fails if no
     * row or several rows match.
     */
    private fun row(db: TKDbHelper, table: String, id: String) = db.getAnyTableValues(table).single { it[table + "ID"] == id }

    @Test
    fun firstSyncFillsTheStructureAndModuleTables() {
        assertTrue(sync(true))

        val db = TKDbHelper(ctx)
        assertEquals(10, db.getModuleInfo("Module").size)
        assertEquals(2, db.getAnyTableValues("Contact").size)
        assertEquals(1, db.getAnyTableValues("PushNotifications").size)
        db.close()
        assertTrue(TKPrefs.getBoolean("login_status", false))
        // Only the first and last progress messages are pinned, not the steps in between.
        assertEquals(listOf("Sync in progress..", "Sync successful"), listOf(messages.first(), messages.last()))
        // The module icons and the records' files come down in the background, for the menu and the forms.
        val helper = TKHelper()
        // Both the Contact file sample.pdf and the image with that ID must be on disk. The loop
        // polls every 50 ms for up to 10 s because the files arrive after the closing status.
        val downloaded = { helper.getPathFromHttpUrl("Contact", "sample.pdf", ctx).isNotEmpty() &&
                helper.checkifImageExists("5EED0013-0000-0000-0000-000000000001", ctx) }
        val end = System.currentTimeMillis() + 10000
        while (!downloaded() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(downloaded())
    }

    @Test
    fun aRecordSavedOnTheDeviceIsPostedAndComesBackFromThePull() {
        assertTrue(sync(true))
        val db = TKDbHelper(ctx)
        // One three-byte file serves as both the contact's photo and the signature image to
        // upload.
        val photo = File(ctx.filesDir, "p.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Rows inserted with IsLocal 1 are the device's unsent records for the second run to post.
        db.insertAddForm("INSERT INTO 'Contact' (ContactID,'FirstName',IsDeleted,IsLocal,IsActive) VALUES ('L1','Bob',0,1,1)")
        db.insertAddForm("INSERT INTO 'OrderLine' (OrderLineID,'Product',IsDeleted,IsLocal,IsActive) VALUES ('OL1','Nut',0,1,1)")
        // Links the file's local path to contact L1 of module CONTACT as an Image.
        db.insertMobileLibraries(arrayListOf(MobileLibraries("ML1", CONTACT, "Contact", "L1",
            "5EED0022-0000-0000-0000-000000000024", "Image", photo.path, "0")))
        val checklist = TKInsertHelper(ctx)
        checklist.insertChecklistEntryData(listOf(ChecklistEntry().apply { ChecklistEntryID = "E1"; ModuleID = CONTACT; RecordID = "L1" }), "1")
        checklist.insertChecklistEntrySignatureData(listOf(ChecklistEntrySignatures().apply {
            ChecklistEntrySignID = "S1"; ChecklistEntryID = "E1"; SignatureImageURL = photo.path }), "1")

        // Cleared so sync() reads this second run's closing bundle, not the first run's.
        result = null
        assertTrue(sync(false))

        val contact = row(db, "Contact", "L1")
        // After the push and pull, the rows come back with IsLocal empty, the photo as a URL under
        // the server's /files/, and the checklist entry marked 0.
        assertEquals("", contact["IsLocal"])
        assertTrue(contact["Photo"]!!.startsWith(server.baseUrl + "/files/"))
        assertEquals("", row(db, "OrderLine", "OL1")["IsLocal"])
        assertEquals(listOf("0"), db.getAnyTableValues("ChecklistEntry").map { it["IsLocal"] })
        assertTrue(db.getAnyTableValues("ChecklistEntrySignatures").single()["SignatureImageURL"]!!.startsWith(server.baseUrl))
        checklist.close()
        db.close()
    }

    @Test
    fun aRejectedTokenIsRefreshedAndTheRunSucceeds() {
        // A token the server refuses, so the run only succeeds if the worker gets a new one.
        TKPrefs.putString("token", "expired")

        assertTrue(sync(true))

        assertNotEquals("expired", TKPrefs.getString("token", ""))
        val db = TKDbHelper(ctx)
        assertEquals(2, db.getAnyTableValues("Contact").size)
        db.close()
    }

    @Test
    fun notificationSyncStoresTheServersNotifications() {
        // Runs only the notification sync, without the worker, and it stores the server's single
        // notification and the sync time.
        NotificationSync(ctx).callNotificationSync()

        val db = TKDbHelper(ctx)
        assertEquals(listOf("5EED0071-0000-0000-0000-000000000003"), db.getAnyTableValues("PushNotifications").map { it["NotificationID"] })
        db.close()
        assertTrue(TKPrefs.getString("NotificationSyncTime", "")!!.isNotEmpty())
    }

    private companion object {
        /**
         * Module ID given to the contact's library row and checklist entry.
         */
        const val CONTACT = "15100000-0000-0000-0000-151000000101"
    }
}
