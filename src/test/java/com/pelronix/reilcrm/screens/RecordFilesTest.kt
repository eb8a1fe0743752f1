package com.pelronix.reilcrm.screens

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.JsonObject
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.apiUtils.TKApiClient
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.stubserver.StubCrmServer
import com.pelronix.reilcrm.utils.Crypto
import com.pelronix.reilcrm.utils.TKCreateTable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The Documents and the Images & Videos screens of a Contact record, as its edit form's menu opens
 * them, with the record's library rows as the sync stores them; files come from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class RecordFilesTest {

    private val recordID = "5EED0050-0000-0000-0000-000000000001"
    private lateinit var server: StubCrmServer
    private lateinit var activity: AppCompatActivity
    private lateinit var modules: List<Module>

    @Before
    fun logInAndSync() {
        // On a device both are the root of the shared storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        server = StubCrmServer.start(0)
        TKPrefs.putString("login_siteURL", server.baseUrl)
        val json = JsonObject()
        json.addProperty("UserName", "admin")
        json.addProperty("Password", Crypto().encrypt("Admin@123", "<ENCRYPTION_KEY>"))
        val login = TKApiClient.getService().getLogin(json, HashMap()).execute().body()!!
        TKPrefs.putString("token", login.accessToken)
        TKPrefs.putObject("Login_object", login.Logins)
        val ask = JsonObject()
        ask.addProperty("UserID", login.Logins.LoginID)
        val data = TKApiClient.getService().getStructureData(ask, TKHelper.addAuthHeader(null)).execute().body()!!.Data
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_container })
        modules = data.module!!
        TKDbHelper(activity).run {
            insertModuleData(data.module); insertFieldData(data.field)
            TKCreateTable(activity).createDynamicTables()
            for (table in listOf("Documents", "ImagesVideos")) {
                val file = if (table == "Documents") "sample.pdf" else "sample.png"
                dbInsertData(table, arrayListOf(hashMapOf("'${table}ID'" to table + "1",
                    "'ModuleID'" to module("Contact").ModuleID, "'RecordID'" to recordID, "'FileName'" to file,
                    "'FileURL'" to server.baseUrl + "/files/" + file, "'IsDeleted'" to "0")))
            }
        }
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun module(name: String) = modules.first { it.InternalName == name }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun open(screen: Fragment, library: String): Fragment {
        val args = Bundle()
        args.putString("business_ID", recordID)
        args.putSerializable("from_Module", module("Contact"))
        args.putString("InternalName", library)
        args.putString("AssociatedMobileFormID", "5EED0019-0000-0000-0000-000000000001")
        args.putSerializable("pass_Module", module(library))
        TKFragmentManager(activity).updateContent(screen, library, args)
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun aDocumentIsListedDownloadedAndOpened() {
        val screen = open(TKDocumentManager(), "Documents")
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rv_doc_manager)
        assertEquals("sample.pdf", row(list, 0).findViewById<TextView>(R.id.tv_doc_title).text.toString())

        row(list, 0).findViewById<ImageView>(R.id.iv_doc_download).performClick()
        val file = File(TKHelper().getExternalPathDirectory(activity), "Contact/sample.pdf")
        waitFor("the download") { row(list, 0).findViewById<View>(R.id.pb_doc).visibility == View.GONE && file.exists() }
        row(list, 0).findViewById<ImageView>(R.id.iv_doc_type).performClick()

        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertTrue(view.data.toString().endsWith("/Contact/sample.pdf"))
    }

    @Test
    fun anImageIsDownloadedAndShownFullScreen() {
        val screen = open(TKImageVideoManager(), "ImagesVideos")
        waitFor("the Images page") { screen.childFragmentManager.fragments.isNotEmpty() }
        val grid = screen.childFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.rv_manager)
        row(grid, 0).findViewById<RelativeLayout>(R.id.root_layout).performClick()
        waitFor("the download") { row(grid, 0).findViewById<TextView>(R.id.text_manager_title).text == "sample.png" }

        row(grid, 0).findViewById<ImageView>(R.id.img_manager).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val full = activity.supportFragmentManager.findFragmentById(R.id.main_container) as SingleImageView
        assertEquals("sample.png", full.requireView().findViewById<TextView>(R.id.toolbar_nav_header_txt).text.toString())
        assertNotNull(full.requireView().findViewById<PhotoView>(R.id.photo_view).drawable)
    }
}
