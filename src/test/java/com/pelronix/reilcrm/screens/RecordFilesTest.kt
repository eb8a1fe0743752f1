package com.pelronix.reilcrm.screens

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.FormTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The Documents and the Images & Videos screens of a Contact record, as its edit form's menu opens
 * them, after the first sync; files come from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class RecordFilesTest : RecordScreens() {

    @Before
    fun sharedStorage() {
        // On a device both are the root of the shared storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    }

    /** As the menu item opens it: the library's module and its form. */
    private fun open(screen: Fragment, library: String, form: String): Fragment {
        val db = TKDbHelper(activity)
        val args = Bundle()
        args.putString("business_ID", recordID)
        args.putSerializable("from_Module", db.getModule("Module", "15100000-0000-0000-0000-151000000101"))
        args.putString("InternalName", library)
        args.putString("AssociatedMobileFormID", "5EED0019-0000-0000-0000-00000000000$form")
        args.putSerializable("pass_Module", db.getModuleInfo("Module").first { it.internalName == library })
        TKFragmentManager(activity).updateContent(screen, library, args)
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun field(name: String, root: View = activity.window.decorView): View? {
        if ((root.tag as? FormTag)?.internalName == name) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) field(name, root.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun aDocumentIsListedDownloadedAndOpened() {
        val screen = open(TKDocumentManager(), "Documents", "5")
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
    fun aDocumentAddedOnTheLibraryFormIsListedForTheRecord() {
        val screen = open(TKDocumentManager(), "Documents", "5")
        screen.requireView().findViewById<FloatingActionButton>(R.id.add_business).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Add Documents", activity.findViewById<TextView>(R.id.toolbar_nav_header_txt).text.toString())
        (field("FileName") as TextView).text = "Site plan"
        activity.findViewById<ImageView>(R.id.common_nav_save_img).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.rv_doc_manager)
        assertEquals(listOf("sample.pdf", "Site plan"), (0..1).map { row(list, it).findViewById<TextView>(R.id.tv_doc_title).text.toString() })
    }

    @Test
    fun anImageIsDownloadedAndShownFullScreen() {
        val screen = open(TKImageVideoManager(), "ImagesVideos", "6")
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
