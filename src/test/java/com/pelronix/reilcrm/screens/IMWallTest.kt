/*
 * Robolectric tests of a Contact record's IM wall over the server's SignalR hub. Before each test,
 * a second HubConnection joins the hub and listens on the record's IMWall event, keeping what it
 * hears. Tests send text or files from the wall, send from the second client, break and restore
 * connectivity, or sync, then use waitFor until both sides agree. The second connection is stopped
 * after each test.
 */
package com.pelronix.reilcrm.screens

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.microsoft.signalr.Action8
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.runSync
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Collections

/**
 * The IM wall of a Contact record against the stand-in server's SignalR hub; a second hub client
 * (the SignalR client the app uses) stands for another device on the record.
 */
@RunWith(RobolectricTestRunner::class)
class IMWallTest : RecordScreens() {

    /**
     * Module ID the second client sends with its messages, next to the record ID.
     */
    private val contactModuleID = "15100000-0000-0000-0000-151000000101"
    private lateinit var other: HubConnection
    /** What the other client hears: "<ActionType> <FileURL> <Comments>". */
    private val heard = Collections.synchronizedList(ArrayList<String>())

    @Before
    fun connectAnotherClient() {
        other = HubConnectionBuilder.create(server.baseUrl + "/TKv2chatHub").build()
        val s = String::class.java
        // The event name uses the lowercased record ID. The handler takes eight strings and keeps
        // the second, fourth and fifth. A text message has an empty URL, so it is heard with two
        // spaces, e.g. 301  Site visit at 10.
        other.on("IMWall-" + recordID.lowercase(), Action8<String, String, String, String, String, String, String, String> { _, type, _, url, comments, _, _, _ ->
            heard.add("$type $url $comments")
        }, s, s, s, s, s, s, s, s)
        // Blocks until the second client is connected, so it hears every message a test sends
        // afterwards.
        other.start().blockingAwait()
    }

    @After
    fun stopOther() {
        other.stop().blockingAwait()
    }

    /** The wall as the record's "IM Wall" menu item opens it, once its hub connection is up. */
    private fun openWall(form: TkEditFormTabController = openRecord()): TKIMWallFragment {
        val wall = fromMenu(form, "IM Wall") as TKIMWallFragment
        // Waits first for the loaded, resumed list, then for the wall's own hub connection, so
        // sends from either side are delivered.
        waitFor("the wall's list") { wall.isResumed && wall.aIMWallData.isNotEmpty() }
        waitFor("the hub connection") { wall.hubConnection!!.connectionState == HubConnectionState.CONNECTED }
        return wall
    }

    private fun comments(wall: TKIMWallFragment) = wall.aIMWallData.map { it.Comments }

    @Test
    fun aTextMessageReachesAnotherClientOfTheRecordAndTheWallWhenReopened() {
        val wall = openWall()
        // The seed gives this record one comment in the wall's default view.
        assertEquals(listOf("Offer sent"), comments(wall))
        wall.mView.findViewById<EditText>(R.id.txt_Msg).setText("Site visit at 10")
        wall.mView.findViewById<ImageView>(R.id.btn_Send).performClick()
        waitFor("the other client") { heard.contains("301  Site visit at 10") }
        // The sent message appears in the wall's list at once, making two rows.
        assertEquals(2, wall.mView.findViewById<RecyclerView>(R.id.recyclerView_Chat).adapter!!.itemCount)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Going back and reopening the wall from the same form reloads its list, now with the sent
        // message after the seeded one.
        assertEquals(listOf("Offer sent", "Site visit at 10"), comments(openWall(top() as TkEditFormTabController)))
    }

    @Test
    fun aPickedFileIsUploadedReachesAnotherClientAndIsDownloadedAndOpenedFromTheWall() {
        val wall = openWall()
        // The file holds only the text %PDF-1.1, enough to compare with what the server later
        // returns.
        val file = File(activity.filesDir, "site_plan.pdf").apply { writeText("%PDF-1.1") }
        wall.mView.findViewById<ImageView>(R.id.btn_imwall_attachment).performClick()
        // The pick-file option starts NormalFilePickActivity for a result. The result is fed back
        // with the file under ResultPickFILE, and the share icon in the next dialog sends it.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_on_pick_file).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(NormalFilePickActivity::class.java.name, picker.component!!.className)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ResultPickFILE", arrayListOf(NormalFile(file.path))))
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.imgView_Share).performClick()

        // A file message is heard with a server URL under /files/IMWall. The URL is the second
        // space-separated part, and fetching it must return the written bytes.
        waitFor("the other client") { heard.any { it.startsWith("302 " + server.baseUrl + "/files/IMWall") } }
        val url = heard.last().split(" ")[1]
        assertEquals("%PDF-1.1", java.net.URL(url).readText())

        // Uploaded as the wall's renamed copy, IMWall<time>.pdf; a name over 20 characters is shortened
        val list = wall.mView.findViewById<RecyclerView>(R.id.recyclerView_Chat)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        // For example, a 26-character file name shows its first 20 characters and then ...pdf.
        assertEquals(File(url).name.take(20) + "...pdf", row.findViewById<TextView>(R.id.imwall_doc_name).text.toString())
        row.findViewById<ImageView>(R.id.imwall_img_download).performClick()
        // Looked up again on each call because the row is rebound while the download updates it.
        val shown = { list.findViewHolderForAdapterPosition(1)!!.itemView }
        // The download is done when the file exists in the Contact folder of the external
        // directory and the row's progress bar is gone.
        waitFor("the download") { File(TKHelper().getExternalPathDirectory(activity), "Contact/" + File(url).name).exists()
            && shown().findViewById<View>(R.id.pgb_progress).visibility == View.GONE }
        shown().findViewById<View>(R.id.imwall_rel_img).performClick()
        val open = shadowOf(activity).nextStartedActivity
        // The row's image area opens the file with an ACTION_VIEW intent typed application/pdf;
        // the download mark must then do the same.
        assertEquals(Intent.ACTION_VIEW to "application/pdf", open.action to open.type)
        shown().findViewById<View>(R.id.imwall_img_download).performClick() // the downloaded mark opens it too
        val again = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", again?.action to again?.type)
    }

    @Test
    fun theFilterMenuShowsSystemAuditsOrEverything() {
        val wall = openWall()
        wall.mView.findViewById<ImageView>(R.id.common_nav_more_img).performClick()
        pick(1) // System audits
        // The audit view holds only the creation entry; the all-comments view adds the user's
        // comment after it.
        assertEquals(listOf("Contact Created"), comments(wall))
        wall.mView.findViewById<ImageView>(R.id.common_nav_more_img).performClick()
        pick(2) // All comments
        assertEquals(listOf("Contact Created", "Offer sent"), comments(wall))
    }

    private fun pick(position: Int) {
        // The popup is read from the application's shadow and laid out by hand, so the holder at
        // the given position exists.
        val list = shadowOf(activity.application).latestPopupWindow.contentView as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun whenTheNetworkIsBackTheWallReconnectsAndShowsWhatOthersSend() {
        val wall = openWall()
        val first = wall.hubConnection
        // A connectivity broadcast must make the wall build a new hub connection. The wait ends
        // once that object differs from the first one and is connected.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("a new connection") { wall.hubConnection !== first && wall.hubConnection!!.connectionState == HubConnectionState.CONNECTED }

        // The second client sends through the hub's SendIMWallMessage with the module and record
        // IDs. The message must show on the wall over the new connection.
        other.invoke("SendIMWallMessage", "5EED0004-0000-0000-0000-000000000002", "301", "", "", "Call me back",
            contactModuleID, recordID, "5EED0072-0000-0000-0000-0000000000AA").blockingAwait()
        waitFor("the message on the wall") { comments(wall).contains("Call me back") }
    }

    @Test
    fun theSyncPostsTheRecordsAuditsAndBringsDownWhatOthersSentForTheWallOffline() {
        val form = openRecord()
        val firstName = { tree(form.requireView()).firstOrNull { (it.tag as? FormTag)?.internalName == "FirstName" } as TextView? }
        waitFor("the form's fields") { firstName() != null }
        firstName()!!.text = "Augusta"
        // Saving a changed first name writes an audit entry; the alert's positive button then ends
        // the save.
        form.requireView().findViewById<View>(R.id.common_nav_save_img).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Sent while no wall is open, so only the sync can bring this message to the device.
        other.invoke("SendIMWallMessage", "5EED0004-0000-0000-0000-000000000002", "301", "", "", "Call me back",
            contactModuleID, recordID, "5EED0072-0000-0000-0000-0000000000AB").blockingAwait()

        runSync(false)
        // After the sync, the server's IMWall rows must hold the audit text. The network is then
        // reported absent, so the reopened wall has to load from local data.
        assertTrue(server.store.rows("IMWall").any { it["Comments"].asString == "First Name has been changed to \"Augusta\"" })
        shadowOf(activity.application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val wall = fromMenu(openRecord(), "IM Wall") as TKIMWallFragment
        waitFor("the wall's list") { wall.isResumed && wall.aIMWallData.isNotEmpty() }
        // Offline, the wall shows the seeded comment and then the message the sync brought down.
        assertEquals(listOf("Offer sent", "Call me back"), comments(wall))
    }
}
