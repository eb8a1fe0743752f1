package com.pelronix.reilcrm

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.gson.JsonObject
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.webservice.SyncWorker
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Logs admin in against the stand-in server and stores what the login screen stores for the rest of the app. */
internal fun logInAsAdmin(server: StubCrmServer) {
    TKPrefs.putString("login_siteURL", server.baseUrl)
    val json = JsonObject()
    json.addProperty("UserName", "admin")
    json.addProperty("Password", Crypto().encrypt("Admin@123", "<ENCRYPTION_KEY>"))
    val login = TKApiClient.getService().getLogin(json, HashMap()).execute().body()!!
    TKPrefs.putString("token", login.accessToken)
    TKPrefs.putObject("Login_object", login.Logins)
    TKPrefs.putObject("User_object", login.UserInfo)
}

/**
 * One run of the sync worker with the input TKMainActivity.startSync gives it (built directly: the
 * WorkManager of the app's start path stays bound to the first test's application), then the main
 * looper delivers its broadcasts.
 */
internal fun runSync(first: Boolean, syncType: String = "M") {
    val input = Data.Builder().putBoolean("isFirstSync", first).putString("syncType", syncType).build()
    SyncWorker(RuntimeEnvironment.getApplication(), WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0,
        Runnable::run, WorkManagerTaskExecutor(Runnable::run), WorkerFactory.getDefaultWorkerFactory(),
        { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })).doWork()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The view of the screen on top of the main container; the screens under it stay in the window, hidden. */
internal fun FragmentActivity.topScreen(): View = supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView()

/**
 * The main screen, as the login screen starts it. It reads its menu in the background, then clears the
 * screens and shows its first list: this waits for that list, so no screen a test opens is cleared.
 */
internal fun startMainScreen(): ActivityController<TKMainActivity> {
    val screen = Robolectric.buildActivity(TKMainActivity::class.java).setup()
    val end = System.currentTimeMillis() + 30000
    while (screen.get().supportFragmentManager.findFragmentById(R.id.main_container) == null) {
        check(System.currentTimeMillis() < end) { "the main screen showed no list" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return screen
}

/**
 * A fresh stand-in server, admin logged in to it and its first sync run. Activities of earlier tests keep
 * receivers in the process-wide LocalBroadcastManager, so each test starts a fresh one.
 */
internal fun syncedServer(): StubCrmServer {
    LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    val server = StubCrmServer.start(0)
    logInAsAdmin(server)
    runSync(true)
    return server
}
