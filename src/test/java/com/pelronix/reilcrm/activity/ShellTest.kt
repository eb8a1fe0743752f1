/*
 * Drives the app's real activities under Robolectric against a StubCrmServer that each test starts
 * on its own. The server and the sync worker answer on other threads, so every step that waits
 * pumps the main looper through waitFor or idle until the screen shows the result. A receiver on
 * the application's LocalBroadcastManager counts sync status broadcasts that report no active
 * sync. Tests note that count before they act and then wait for it to grow. mainScreen chains
 * login, the first sync and the main activity, and most tests start from it. Every activity built
 * through start is torn down in stopServer along with the receiver and the server.
 */
package com.pelronix.reilcrm.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.notification.TKNotificationListAdapter
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.retrofitOnMainThread
import com.pelronix.reilcrm.screens.TKDynamicTabController
import com.pelronix.reilcrm.screens.TKProfileFragment
import com.pelronix.reilcrm.screens.TKSettingsFragment
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.screens.notification.TKNotificationListFragment
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.topScreen
import com.pelronix.reilcrm.utils.Crypto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors

/**
 * The start and the main screen, from the launcher against the stand-in server: login, first
 * sync, the drawer menu, manual sync, settings, profile, notifications and logout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["retrofit2"])
class ShellTest {

    /**
     * Reassigned by aManualSyncWithoutTheServerSaysItFailed, so stopServer always stops the server
     * that is current at the end of the test.
     */
    private lateinit var server: StubCrmServer
    /**
     * Every controller built by start, in order; theForegroundLoopSyncsEveryThreeMinutes relies on
     * the last one being the main activity opened by mainScreen.
     */
    private val started = ArrayList<ActivityController<*>>()
    /**
     * Only grows. Waiting for it to exceed a value read just before an action ignores syncs that
     * ended earlier.
     */
    private var syncsEnded = 0
    private val syncs = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A status broadcast without a resultData bundle would throw here; one reporting
            // isSyncActive true (a sync still running) is not counted.
            if (!intent.getBundleExtra("resultData")!!.getBoolean("isSyncActive")) syncsEnded++
        }
    }

    @Before
    fun startServer() {
        // Must run before anything in the test touches Retrofit, so that the login and sync calls
        // answer on the main thread.
        retrofitOnMainThread()
        // A device on a working network: WorkManager's CONNECTED constraint wants it validated.
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Only the validated capability is added, on whatever network the shadow reports as
        // active.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, capabilities)
        // WorkManager is set up once per process; Robolectric makes an application per test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(RuntimeEnvironment.getApplication(), Configuration.Builder().build(),
            WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())))
        // Tests change server.store (site settings, notifications) before the screens read it, so
        // each test needs a store of its own.
        server = StubCrmServer.start(0)
        // Registered before any activity exists, so the first sync started by the login screen is
        // counted too.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(syncs, IntentFilter("TKV2_BROADCAST_SYNC_WORK_STATUS"))
    }

    /** The test's activities end with it, as the app's process would (their receivers go with them). */
    @After
    fun stopServer() {
        // Pause, stop, destroy follow the lifecycle order; finished activities are included, so
        // none keeps receivers into the next test.
        started.forEach { it.pause().stop().destroy() }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(syncs)
        server.stop()
    }

    /**
     * The controller is recorded before setup, so an activity whose setup throws is still torn
     * down in stopServer.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get()

    /** Runs the main looper until [done] holds: the server and the sync worker answer on other threads. */
    private fun waitFor(done: () -> Boolean) {
        // Sixty seconds of wall time, not looper time: the first sync and server replies take real
        // time on other threads.
        val end = System.currentTimeMillis() + 60000
        while (!done()) {
            // Fails the test with an IllegalStateException that says "timed out" instead of
            // hanging.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // Lets the server and worker threads run between looper passes.
            Thread.sleep(20)
        }
    }

    /**
     * Advances Robolectric's clock and runs the tasks that fall due, so polls and sync timers of
     * minutes run at once.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * The View forms search inside one screen's view, since hidden screens under it stay in the
     * window with the same ids.
     */
    private fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** Answers the latest dialog's positive button (a posted click, so the looper runs after it). */
    private fun confirm() {
        // button1 is the dialog's positive button; a dialog without one throws here.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        idle(100)
    }

    /** Fills the login form as a user does: the site URL, then on to the user name and the password. */
    private fun loginForm(user: String, password: String, remember: Boolean = false): TKLoginScreen {
        val screen = start(TKLoginScreen::class.java)
        // The focus moves from the site URL to the user name as a user's would, and
        // aSiteWithOtpSignsInWithTheCodeItSent waits for the site's sign-in options after this,
        // before any tap.
        screen.findViewById<View>(R.id.login_site_url).requestFocus()
        screen.type(R.id.login_site_url, server.baseUrl)
        screen.findViewById<View>(R.id.login_username).requestFocus()
        screen.type(R.id.login_username, user)
        screen.type(R.id.login_password, password)
        // Set on every call, so a test that does not ask for remember leaves it unchecked.
        screen.findViewById<CheckBox>(R.id.login_remember).isChecked = remember
        return screen
    }

    private fun logIn(user: String, password: String, remember: Boolean = false): TKLoginScreen =
        loginForm(user, password, remember).also { it.tap(R.id.login_button) }

    /** Logs in, waits for the first sync, opens the main screen and lets its own sync and menu reload end. */
    private fun mainScreen(user: String = "admin", password: String = "Admin@123", remember: Boolean = false): TKMainActivity {
        // The login screen finishes only after its own first sync and the start of the main
        // activity.
        val screen = logIn(user, password, remember)
        waitFor { screen.isFinishing }
        // Read after login ended, so the wait below is for the main screen's own sync, not the
        // login's.
        val ended = syncsEnded
        // Starts the main activity with the exact intent the login screen sent, extras included.
        val main = start(TKMainActivity::class.java, shadowOf(screen).nextStartedActivity)
        // Waits for three things: a sync ended since login, mGetdata reporting no sync in
        // progress, and a first screen in the main container.
        waitFor { syncsEnded > ended && !main.mGetdata.getstaus() && screenOf(main) != null }
        return main
    }

    /**
     * Class name of the next activity that [from] started; throws when it started none.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    /**
     * The screen on top, since every screen is shown in this container.
     */
    private fun screenOf(main: TKMainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.main_container)

    private fun openMenu(main: TKMainActivity): ExpandableListView {
        main.openDrawer()
        frames(main)
        return main.findViewById(R.id.expandableMenuListView)
    }

    /** Robolectric draws no frames: the drawer slides on computeScroll, which each frame calls. */
    private fun frames(main: TKMainActivity) {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Sixty frames 16 ms apart, about one second of drawer motion.
        repeat(60) { drawer.computeScroll(); idle(16) }
    }

    /** Taps an entry of the menu's Settings group: App Settings, Profile, Sync or Logout. */
    private fun tapSettingsEntry(main: TKMainActivity, entry: String) {
        val menu = openMenu(main)
        // The Settings group is taken to be the last group of the menu.
        val settings = menu.expandableListAdapter.groupCount - 1
        if (!menu.isGroupExpanded(settings)) {
            // The group is clicked only when collapsed, since a click on an expanded group would
            // close it again.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(settings)), 0)
        }
        // Matches the entry by its title among the group's first four children; an unknown title
        // throws NoSuchElementException.
        val child = (0 until 4).first { menu.expandableListAdapter.getChild(settings, it) == entry }
        // The flat position is worked out after expanding, because expanding shifts the flat
        // positions of the children.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(settings, child)), 0)
        frames(main)
    }

    private fun menuOf(main: TKMainActivity): List<String?> {
        val menu = main.findViewById<ExpandableListView>(R.id.expandableMenuListView).expandableListAdapter
        // Every group, Settings included, is cast to Module, so a non-Module group would fail the
        // cast.
        return (0 until menu.groupCount).map { (menu.getGroup(it) as Module).moduleName }
    }

    /**
     * Gives "" when no dialog was shown or the latest has no message view.
     */
    private fun lastMessage(): String =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    private fun canLogIn(password: String): Boolean {
        val json = JsonObject()
        json.addProperty("UserName", "admin")
        json.addProperty("Password", Crypto().encrypt(password, "<ENCRYPTION_KEY>"))
        // Calls the login API directly, outside the screens, to check which password the server
        // now accepts.
        return TKApiClient.getService().getLogin(json, HashMap()).execute().body()!!.statusCode == 200
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheServersMessage() {
        val screen = logIn("admin", "Admin@124")
        waitFor { screen.text(R.id.login_message).isNotEmpty() }

        assertEquals("Invalid username or password", screen.text(R.id.login_message))
        // The login screen stays open after a refusal.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun loggingInSyncsAndOpensTheMainScreenWithTheSyncedModulesInTheMenu() {
        val main = mainScreen()

        // Order matters: the menu lists the synced modules first and Settings last.
        assertEquals(listOf("Contacts", "Orders", "Tasks", "Documents", "Images & Videos", "Checklists", "Users", "Settings"), menuOf(main))
        val first = screenOf(main) as TKDynamicTabController
        assertEquals("Contact", (first.requireArguments().getSerializable("pass_Module") as Module).internalName)
        assertTrue(TKPrefs.getBoolean("login_status", false))

        // With login_status set, a new login screen finishes at once and forwards to the main
        // screen.
        val again = start(TKLoginScreen::class.java)
        assertTrue(again.isFinishing)
        assertEquals(TKMainActivity::class.java.name, started(again))
    }

    @Test
    fun aSiteWithOtpSignsInWithTheCodeItSent() {
        // Both settings are set before the form exists, so the site's settings are read with them
        // in place.
        server.store.siteSettings.addProperty("IsOTPEnabled", "1")
        server.store.siteSettings.addProperty("IsSSOEnabled", "1")
        val screen = loginForm("admin", "Admin@123")
        // The site's Office 365 sign-in shows once its URL is entered, before any tap on Login.
        waitFor { screen.findViewById<View>(R.id.login_office365).visibility == View.VISIBLE }
        screen.tap(R.id.login_button)
        val otp = screen.findViewById<EditText>(R.id.login_otp)
        waitFor { otp.visibility == View.VISIBLE }

        // A wrong code leaves the screen open with "Invalid OTP"; only the code the server accepts
        // ends the login.
        otp.setText("000000")
        screen.tap(R.id.login_button)
        waitFor { screen.text(R.id.login_message) == "Invalid OTP" }
        otp.setText("123456")
        screen.tap(R.id.login_button)
        waitFor { screen.isFinishing }

        assertTrue(TKPrefs.getBoolean("login_status", false))
    }

    @Test
    fun backTwiceOnTheFirstScreenLeavesTheApp() {
        val main = mainScreen()
        openMenu(main)
        // The first back press only closes the drawer, so no exit toast may show yet.
        main.onBackPressed() // closes the open menu, and no more
        frames(main)
        assertFalse(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        assertNull(ShadowToast.getTextOfLatestToast())

        main.onBackPressed()
        // The second shows the exit toast and keeps the activity; only the third finishes it.
        assertEquals(main.getString(R.string.label_exit_alert), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun eachMenuEntryOpensItsScreen() {
        val main = mainScreen()
        val menu = main.findViewById<ExpandableListView>(R.id.expandableMenuListView)

        // The group index is used as the flat position, which holds while no group above it is
        // expanded; Settings, the last group, is left out here.
        for (group in 0 until menu.expandableListAdapter.groupCount - 1) {
            openMenu(main).performItemClick(null, group, 0)
            frames(main)
            val module = (screenOf(main) as TKDynamicTabController).requireArguments().getSerializable("pass_Module") as Module
            assertEquals((menu.expandableListAdapter.getGroup(group) as Module).moduleID, module.moduleID)
        }
        // Settings entries come last, as expanding that group changes no position of the module
        // groups above it.
        tapSettingsEntry(main, "App Settings")
        assertTrue(screenOf(main) is TKSettingsFragment)
        tapSettingsEntry(main, "Profile")
        assertTrue(screenOf(main) is TKProfileFragment)
    }

    @Test
    fun aManualSyncRunsAndSaysSo() {
        val main = mainScreen()
        tapSettingsEntry(main, "Sync")
        waitFor { lastMessage() == "Sync success" }

        // The default "M" makes the test fail when the key is missing; a finished sync leaves it
        // "".
        assertEquals("", TKPrefs.getString("COMMON_SYNC_TYPE", "M"))
    }

    @Test
    fun aManualSyncWithoutTheServerSaysItFailed() {
        val main = mainScreen()
        server.stop()
        // The app still points at the stopped server's URL, so the sync cannot reach any server.
        server = StubCrmServer.start(0) // on another port: the app's site is gone

        tapSettingsEntry(main, "Sync")
        waitFor { lastMessage() == "Sync failure" }
    }

    @Test
    fun theForegroundLoopSyncsEveryThreeMinutes() {
        val main = mainScreen()
        val ended = syncsEnded

        // 170 seconds pass without a sync; the next 10 seconds cross the three-minute mark.
        idle(170000)
        assertEquals(ended, syncsEnded)
        idle(10000)
        waitFor { syncsEnded > ended && !main.mGetdata.getstaus() }
        // Default "F": a foreground sync has to clear the key to "" as well.
        assertEquals("", TKPrefs.getString("COMMON_SYNC_TYPE", "F"))

        // A turn while the screen is away skips the sync, and the loop goes on once it is back.
        started.last().pause()
        // A full period passes while the main activity is paused.
        idle(180000)
        started.last().resume()
        val resumed = syncsEnded
        // One more period after resuming brings a sync, so the loop kept running.
        idle(180000)
        waitFor { syncsEnded > resumed && !main.mGetdata.getstaus() }
    }

    @Test
    fun switchingBackgroundSyncOffIsKept() {
        val main = mainScreen()
        tapSettingsEntry(main, "App Settings")

        (screenOf(main) as TKSettingsFragment).switchSync!!.performClick()
        tapSettingsEntry(main, "App Settings")

        val settings = screenOf(main) as TKSettingsFragment
        assertFalse(settings.switchSync!!.isChecked)
        // With sync off, the interval reads "3 days" and its row is disabled.
        assertEquals("3 days", settings.textSyncValue!!.text.toString())
        assertFalse(settings.syncLay!!.isEnabled)
    }

    @Test
    fun clearingTheDataReturnsToTheLoginScreenWithoutTheSyncedModules() {
        val main = mainScreen()
        val ended = syncsEnded
        // While the test holds the store's lock the server answers nothing, so Clear data is
        // confirmed while the sync is still running.
        synchronized(server.store) { // the server answers nothing meanwhile: Clear data comes while the sync runs
            tapSettingsEntry(main, "Sync")
            // The progress dialog shows that the manual sync has started.
            waitFor { main.mProgressDialog.isShowing }
            tapSettingsEntry(main, "App Settings")

            // topScreen is used because the main screen's own views with the same ids stay in the
            // window beneath.
            main.topScreen().tap(R.id.lin_data)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_html_ok).performClick()
        }

        val next = shadowOf(main).nextStartedActivity
        assertEquals(TKLoginScreen::class.java.name, next.component!!.className)
        // The module table is empty as soon as the login screen is started, before the running
        // sync ends.
        assertTrue(TKDbHelper(main).getModuleMenuInfo("Module").isEmpty())
        waitFor { syncsEnded > ended }
        val login = start(TKLoginScreen::class.java, next)
        // A login screen that did not finish at once means the session ended, whatever the late
        // sync wrote.
        assertFalse(login.isFinishing) // the session ended with the data, whatever sync ran: the user logs in again
    }

    @Test
    fun theProfileLoadsSavesAndChangesThePassword() {
        val main = mainScreen()
        tapSettingsEntry(main, "Profile")
        val profile = main.topScreen()
        val firstName = profile.findViewById<EditText>(R.id.first_name_EDT)
        // The profile fills in after a server reply, so its text is awaited.
        waitFor { firstName.text.isNotEmpty() }
        assertEquals("Alex", firstName.text.toString())

        firstName.setText("Alexa")
        profile.type(R.id.old_password_EDT, "Admin@123")
        profile.type(R.id.new_password_EDT, "Admin@789")
        profile.type(R.id.re_new_password_EDT, "Admin@789")
        profile.tap(R.id.common_nav_save_img)
        waitFor { lastMessage() == "Saved Successfully" }

        // The saved first name is written to the local User table.
        assertEquals("Alexa", TKDbHelper(main).getAssignedToUserInfo("User", "", "5EED0003-0000-0000-0000-000000000001")[0].firstName)
        assertFalse(canLogIn("Admin@123"))
        assertTrue(canLogIn("Admin@789"))

        // The token runs out: the sync's token refresh signs in with the new password.
        TKPrefs.putString("token", "expired")
        tapSettingsEntry(main, "Sync")
        // Waits for either sync result, then asserts which one it was.
        waitFor { lastMessage().startsWith("Sync") }
        assertEquals("Sync success", lastMessage())
    }

    @Test
    fun aNotificationShowsOnTheBadgeOpensItsRecordIsArchivedBySwipingAndAllAreCleared() {
        val main = mainScreen("jane", "Jane@123")
        assertEquals(listOf("Contacts", "Orders", "Tasks", "Settings"), menuOf(main)) // the modules her role may view
        val badge = screenOf(main)!!.requireView()
        // The badge counts jane's unread notifications.
        assertEquals("2", badge.findViewById<TextView>(R.id.notification_count_txt).text.toString())

        badge.tap(R.id.notification_count_layout)
        idle(1000)
        val list = (screenOf(main) as TKNotificationListFragment).mItemRecyclerView!!
        // Both the adapter count and the laid-out children are awaited, so
        // findViewHolderForAdapterPosition finds the rows.
        waitFor { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        val rows = (list.adapter as TKNotificationListAdapter).values
        // Clearing a group asks first, and Cancel keeps its notifications.
        list.findViewHolderForAdapterPosition(rows.indexOfFirst { it.isHeader == "2" })!!.itemView.tap(R.id.header_clear_img)
        // button2 is Cancel: the two notifications of the group with isHeader "2" remain.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button2).performClick()
        idle(100)
        assertEquals(2, TKDbHelper(main).getDaywiseNotificationCount("2"))
        val task = rows.indexOfFirst { it.notificationTypeID == "101" }
        // Opening a type "101" notification shows its record's edit form and marks it read, so one
        // unread remains.
        list.findViewHolderForAdapterPosition(task)!!.itemView.findViewById<View>(R.id.childLayout).performClick()
        idle(1000)

        val record = screenOf(main) as TkEditFormTabController
        assertEquals("5EED0053-0000-0000-0000-000000000001", record.requireArguments().getString("pass_id"))
        assertEquals(1, TKDbHelper(main).getNotificationCount())

        // Back returns to a new list, so its rows are awaited again.
        main.onBackPressed()
        idle(1000)
        val again = (screenOf(main) as TKNotificationListFragment).mItemRecyclerView!!
        waitFor { again.adapter!!.itemCount == 3 && again.childCount == 3 }
        val wall = (again.adapter as TKNotificationListAdapter).values.indexOfFirst { it.notificationTypeID == "131" }
        // Archiving by swipe removes the last unread one and one row of the day group.
        swipeLeft(again, wall)

        assertEquals(0, TKDbHelper(main).getNotificationCount())
        assertEquals(1, TKDbHelper(main).getDaywiseNotificationCount("2"))

        screenOf(main)!!.requireView().tap(R.id.common_nav_clear_img)
        // Clearing all asks first; after the confirm the day group is empty and the no-data layout
        // shows.
        confirm()
        assertEquals(0, TKDbHelper(main).getDaywiseNotificationCount("2"))
        assertEquals(View.VISIBLE, screenOf(main)!!.requireView().findViewById<View>(R.id.no_Contact_data_found_layout).visibility)
    }

    @Test
    fun aNewNotificationReachesTheBadgeWithTheThirtySecondPoll() {
        val main = mainScreen("jane", "Jane@123")
        server.store.addNotification(JsonParser.parseString("""{"NotificationID": "5EED0071-0000-0000-0000-000000000009", "UserID":
            "5EED0003-0000-0000-0000-000000000002", "NotificationTypeID": "101", "CreatedOn": "2024-01-02 09:00:00.000"}""").asJsonObject)

        // Thirty seconds is one poll period, after which the new notification adds to the badge.
        idle(30000)
        assertEquals("3", main.topScreen().findViewById<TextView>(R.id.notification_count_txt).text.toString())

        // On the list, archiving an unread one leaves the others on its badge; the next poll lists none twice.
        main.topScreen().tap(R.id.notification_count_layout)
        idle(1000)
        val list = (screenOf(main) as TKNotificationListFragment).mItemRecyclerView!!
        waitFor { list.adapter!!.itemCount == 4 && list.childCount == 4 }
        // Archiving an unread row lowers the badge from 3 to 2 at once, without a poll.
        swipeLeft(list, (list.adapter as TKNotificationListAdapter).values.indexOfFirst { it.notificationTypeID == "131" })
        assertEquals("2", main.topScreen().findViewById<TextView>(R.id.notification_count_txt).text.toString())
        idle(30000)
        // The next poll must not bring the archived row back or list any row twice.
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun aPollBringingTodayAndEarlierNotificationsListsEachOnce() {
        // Today's date in UTC, in the same form as the server's CreatedOn values.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        fun notify(id: String, createdOn: String) = server.store.addNotification(JsonParser.parseString("""{"NotificationID": "$id", "UserID":
            "5EED0003-0000-0000-0000-000000000002", "NotificationTypeID": "101", "CreatedOn": "$createdOn"}""").asJsonObject)
        val main = mainScreen("jane", "Jane@123")
        notify("5EED0071-0000-0000-0000-000000000011", "$today 00:00:01.000")
        idle(30000)
        main.topScreen().tap(R.id.notification_count_layout)
        idle(1000)
        val list = (screenOf(main) as TKNotificationListFragment).mItemRecyclerView!!
        // The list waits for five rows, today's new notification among them.
        waitFor { list.adapter!!.itemCount == 5 }

        notify("5EED0071-0000-0000-0000-000000000012", "$today 00:00:02.000")
        notify("5EED0071-0000-0000-0000-000000000013", "2024-01-03 09:00:00.000")
        // A poll that brings one notification from today and one from an earlier day must add each
        // only once.
        idle(30000)
        val ids = (list.adapter as TKNotificationListAdapter).values.map { it.notificationID }
        assertEquals(1, ids.count { it == "5EED0071-0000-0000-0000-000000000012" })
        assertEquals(1, ids.count { it == "5EED0071-0000-0000-0000-000000000013" })
    }

    private fun swipeLeft(list: RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val time = SystemClock.uptimeMillis()
        for (step in 0..11) {
            // Twelve events: a down, ten moves and an up.
            val action = if (step == 0) MotionEvent.ACTION_DOWN else if (step == 11) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // x goes from 95% of the list's width down by 10% per step, ending at -15% at the
            // row's vertical middle, with event times 16 ms apart.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, action, list.width * (0.95f - step / 10f), row.top + row.height / 2f, 0))
            idle(16)
        }
        // Gives the swipe's animation and its archive time to finish.
        idle(1000)
    }

    @Test
    fun loggingOutReturnsToTheLoginScreenWhichRemembersTheUserAndTheServerKnows() {
        val main = mainScreen(remember = true)

        tapSettingsEntry(main, "Logout")
        confirm()
        waitFor { main.isFinishing }

        assertEquals(TKLoginScreen::class.java.name, started(main))
        // The server recorded exactly one logout, for admin's UserID.
        assertEquals("5EED0004-0000-0000-0000-000000000001", server.store.logouts.single().get("UserID").asString)
        // Set after logout, before the new login screen reads the remembered site's settings.
        server.store.siteSettings.addProperty("IsWindowsADEnabled", "1")
        val again = start(TKLoginScreen::class.java)
        assertFalse(again.isFinishing)
        assertEquals("admin", again.text(R.id.login_username))
        assertTrue(again.findViewById<CheckBox>(R.id.login_remember).isChecked)
        // The remembered site's Windows AD sign-in shows at once.
        waitFor { again.findViewById<View>(R.id.login_windows_ad).visibility == View.VISIBLE }
    }

    @Test
    fun loggingOutAndInAgainReachesTheMainScreen() {
        val main = mainScreen()
        tapSettingsEntry(main, "Logout")
        confirm()
        // The next login waits until no sync of the old session is still running.
        waitFor { main.isFinishing && !main.mGetdata.getstaus() }

        val again = mainScreen()
        assertEquals(listOf("Contacts", "Orders", "Tasks", "Documents", "Images & Videos", "Checklists", "Users", "Settings"), menuOf(again))
    }
}
