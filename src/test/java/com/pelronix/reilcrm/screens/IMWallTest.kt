package com.pelronix.reilcrm.screens

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.microsoft.signalr.Action8
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.retrofitOnMainThread
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.utils.TKCreateTable
import com.vincent.filepicker.filter.entity.NormalFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Collections

/**
 * The IM wall of a Contact record against the stand-in server and its SignalR hub, logged in as
 * the login screen leaves the prefs; a second hub client (the SignalR client the app uses) stands
 * for another user's device on the same record.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["retrofit2"])
class IMWallTest {

    private val recordID = "5EED0050-0000-0000-0000-000000000001"
    private val contactModuleID = "15100000-0000-0000-0000-151000000101"
    private lateinit var server: StubCrmServer
    private lateinit var activity: AppCompatActivity
    private lateinit var other: HubConnection
    /** What the other client hears: "<ActionType> <FileURL> <Comments>". */
    private val heard = Collections.synchronizedList(ArrayList<String>())

    @Before
    fun logInAndConnectAnotherClient() {
        retrofitOnMainThread()
        server = StubCrmServer.start(0)
        TKPrefs.putString("login_siteURL", server.baseUrl)
        val json = JsonObject()
        json.addProperty("UserName", "admin")
        json.addProperty("Password", Crypto().encrypt("Admin@123", "<ENCRYPTION_KEY>"))
        val login = TKApiClient.getService().getLogin(json, HashMap()).execute().body()!!
        TKPrefs.putString("token", login.accessToken)
        TKPrefs.putObject("Login_object", login.Logins)
        TKPrefs.putObject("User_object", login.UserInfo)
        val ask = JsonObject()
        ask.addProperty("UserID", login.Logins.LoginID)
        val data = TKApiClient.getService().getStructureData(ask, TKHelper.addAuthHeader(null)).execute().body()!!.Data
        TKDbHelper(RuntimeEnvironment.getApplication()).run { insertModuleData(data.module); insertFieldData(data.field); insertLoginsData(data.logins) }
        TKCreateTable(RuntimeEnvironment.getApplication()).createDynamicTables()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_container })

        other = HubConnectionBuilder.create(server.baseUrl + "/TKv2chatHub").build()
        other.on("IMWall-" + recordID.lowercase(), Action8<String, String, String, String, String, String, String, String> { _, type, _, url, comments, _, _, _ ->
            heard.add("$type $url $comments")
        }, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java)
        other.start().blockingAwait()
    }

    @After
    fun stop() {
        other.stop().blockingAwait()
        server.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The wall as the record's "IM Wall" menu item opens it, once its hub connection is up. */
    private fun openWall(): TKIMWallFragment {
        val contact = Module().apply { ModuleID = contactModuleID; InternalName = "Contact"; AllowIMWall = "1" }
        val args = Bundle()
        args.putString("business_ID", recordID)
        args.putSerializable("from_Module", contact)
        args.putString("InternalName", "IMWall")
        args.putString("AssociatedMobileFormID", "5EED0019-0000-0000-0000-000000000001")
        args.putSerializable("pass_Module", contact)
        val wall = TKIMWallFragment()
        TKFragmentManager(activity).updateContent(wall, "TKIMWallFragment", args)
        waitFor("the wall's list") { wall.isResumed && wall.aIMWallData.isNotEmpty() }
        waitFor("the hub connection") { wall.hubConnection!!.connectionState == HubConnectionState.CONNECTED }
        return wall
    }

    private fun comments(wall: TKIMWallFragment) = wall.aIMWallData.map { it.Comments }

    @Test
    fun aTextMessageReachesAnotherClientOfTheRecordAndTheWallWhenReopened() {
        val wall = openWall()
        assertEquals(listOf("Offer sent"), comments(wall))
        wall.mView.findViewById<EditText>(R.id.txt_Msg).setText("Site visit at 10")
        wall.mView.findViewById<ImageView>(R.id.btn_Send).performClick()
        waitFor("the other client") { heard.contains("301  Site visit at 10") }
        assertEquals(2, wall.mView.findViewById<RecyclerView>(R.id.recyclerView_Chat).adapter!!.itemCount)

        assertEquals(listOf("Offer sent", "Site visit at 10"), comments(openWall()))
    }

    @Test
    fun aPickedFileIsUploadedAndReachesAnotherClient() {
        val wall = openWall()
        val file = File(activity.filesDir, "site_plan.pdf").apply { writeText("%PDF-1.1") }
        val picked = Intent().putParcelableArrayListExtra("ResultPickFILE", arrayListOf(NormalFile(file.path)))
        wall.onActivityResult(1024, Activity.RESULT_OK, picked)
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.imgView_Share).performClick()

        waitFor("the other client") { heard.any { it.startsWith("302 " + server.baseUrl + "/files/") } }
        assertEquals("%PDF-1.1", java.net.URL(heard.last().split(" ")[1]).readText())
    }

    @Test
    fun theFilterMenuShowsSystemAuditsOrEverything() {
        val wall = openWall()
        wall.mView.findViewById<ImageView>(R.id.common_nav_more_img).performClick()
        pick("System audits")
        assertEquals(listOf("Contact Created"), comments(wall))
        wall.mView.findViewById<ImageView>(R.id.common_nav_more_img).performClick()
        pick("All comments")
        assertEquals(listOf("Contact Created", "Offer sent"), comments(wall))
    }

    private fun pick(name: String) {
        val list = shadowOf(activity.application).latestPopupWindow.contentView as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val names = listOf("User comments", "System audits", "All comments")
        list.findViewHolderForAdapterPosition(names.indexOf(name))!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun whenTheNetworkIsBackTheWallReconnectsAndShowsWhatOthersSend() {
        val wall = openWall()
        val first = wall.hubConnection
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("a new connection") { wall.hubConnection !== first && wall.hubConnection!!.connectionState == HubConnectionState.CONNECTED }

        other.invoke("SendIMWallMessage", "5EED0004-0000-0000-0000-000000000002", "301", "", "", "Call me back",
            contactModuleID, recordID, "5EED0072-0000-0000-0000-0000000000AA").blockingAwait()
        waitFor("the message on the wall") { comments(wall).contains("Call me back") }
    }
}
