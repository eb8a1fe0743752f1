/*
 * Robolectric tests of a Contact record's Documents and Images & Videos screens, on top of the
 * setup in RecordScreens. Each test opens the record's edit form, reaches a files screen through
 * fromMenu, and drives its rows or its add form. ShadowActivity stands in for the file picker and
 * the camera, answering the intents the app starts with results. Each test checks the list or
 * grid, the activity started to open a file, and, after runSync(false), the row and file the
 * server store holds. Downloads and form fields appear in the background, so waitFor polls for
 * them.
 */
package com.pelronix.reilcrm.screens

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.runSync
import com.pelronix.reilcrm.topScreen
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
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
import java.net.URL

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

    /**
     * The holder must already be bound at that position, or the !! fails the test.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun field(name: String, root: View = activity.topScreen()): View? {
        // A depth-first search from the top screen for the first view whose FormTag has the given
        // internal name. It returns null if there is none.
        if ((root.tag as? FormTag)?.internalName == name) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) field(name, root.getChildAt(i))?.let { return it }
        return null
    }

    /** Taps the form's file field, whose picker or camera the app starts for a result. */
    private fun tapFileField() =
        tree(activity.topScreen()).first { it.id == R.id.rl_attachment_pick && (it.tag as? FormTag)?.internalName == "FileURL" }.performClick()

    /** Saves the add form and answers its alert; the library's list is on top again. */
    private fun save() {
        // Saving shows a confirmation alert. The looper is run so that the alert exists before its
        // positive button is pressed.
        activity.topScreen().findViewById<ImageView>(R.id.common_nav_save_img).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // This second run lets the form close and the library's list come back on top.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDocumentIsListedDownloadedAndOpened() {
        val screen = fromMenu(openRecord(), "Documents")
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rv_doc_manager)
        // The record's synced document is the first row.
        assertEquals("sample.pdf", row(list, 0).findViewById<TextView>(R.id.tv_doc_title).text.toString())

        row(list, 0).findViewById<ImageView>(R.id.iv_doc_download).performClick()
        // The downloaded file is expected under the app's external path, in a folder named for the
        // module.
        val file = File(TKHelper().getExternalPathDirectory(activity), "Contact/sample.pdf")
        // The download is done only when the progress bar is gone and the file is on disk.
        waitFor("the download") { row(list, 0).findViewById<View>(R.id.pb_doc).visibility == View.GONE && file.exists() }
        row(list, 0).findViewById<ImageView>(R.id.iv_doc_type).performClick()

        // Tapping the type icon is expected to start an ACTION_VIEW intent for the PDF at that
        // local path.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertTrue(view.data.toString().endsWith("/Contact/sample.pdf"))
    }

    @Test
    fun aDocumentAddedWithAPickedFileIsListedForTheRecordAndUploadedWithTheNextSync() {
        val screen = fromMenu(openRecord(), "Documents")
        screen.requireView().findViewById<FloatingActionButton>(R.id.add_business).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Add Documents", activity.topScreen().findViewById<TextView>(R.id.toolbar_nav_header_txt).text.toString())
        // The add form builds its fields in the background, so FileName may not exist right after
        // the form opens.
        waitFor("the add form's fields") { field("FileName") != null }
        (field("FileName") as TextView).text = "Site plan"
        tapFileField()
        // The file field starts NormalFilePickActivity for a result, and that intent is answered
        // below.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(NormalFilePickActivity::class.java.name, picker.component!!.className)
        // A small file with a PDF header stands for the file the user picks.
        val file = File(activity.filesDir, "site_plan.pdf").apply { writeText("%PDF-1.1") }
        // The picked files are handed back under "ResultPickFILE" as a list of NormalFile, here
        // with one entry.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ResultPickFILE", arrayListOf(NormalFile(file.path))))
        save()

        val list = activity.topScreen().findViewById<RecyclerView>(R.id.rv_doc_manager)
        // The new document is listed after the synced one, titled with its FileName rather than
        // its file name.
        assertEquals(listOf("sample.pdf", "Site plan"), (0..1).map { row(list, it).findViewById<TextView>(R.id.tv_doc_title).text.toString() })
        // not yet synced, it is on disk at its own path: its size shows and its icon opens it
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.tv_file_size).visibility)
        row(list, 1).findViewById<ImageView>(R.id.iv_doc_type).performClick()
        // Before any upload, the icon opens the file at its own path.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("/site_plan.pdf"))
        // After the sync, the server should hold one document named "Site plan" for this record,
        // whose URL serves the picked file's bytes.
        runSync(false)
        val stored = server.store.rows("Documents").single { it["FileName"].asString == "Site plan" }
        assertEquals(recordID, stored["RecordID"].asString)
        assertEquals("%PDF-1.1", URL(stored["FileURL"].asString).readText())
    }

    @Test
    fun anImageIsDownloadedAndShownFullScreen() {
        val screen = fromMenu(openRecord(), "Images & Videos")
        // The Images page is added to the child fragments later, so the test waits for it first.
        waitFor("the Images page") { screen.childFragmentManager.fragments.isNotEmpty() }
        val grid = screen.childFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.rv_manager)
        // Tapping a tile that has not been downloaded yet starts its download.
        row(grid, 0).findViewById<RelativeLayout>(R.id.root_layout).performClick()
        // The title changes to the file name once the download is done.
        waitFor("the download") { row(grid, 0).findViewById<TextView>(R.id.text_manager_title).text == "sample.png" }

        row(grid, 0).findViewById<ImageView>(R.id.img_manager).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the image opens SingleImageView on top, titled with the file name and with the
        // picture loaded.
        val full = top() as SingleImageView
        assertEquals("sample.png", full.requireView().findViewById<TextView>(R.id.toolbar_nav_header_txt).text.toString())
        assertNotNull(full.requireView().findViewById<PhotoView>(R.id.photo_view).drawable)
    }

    @Test
    fun aPhotoTakenOnTheLibraryFormIsListedInTheGridAndUploadedCompressedWithTheNextSync() {
        val screen = fromMenu(openRecord(), "Images & Videos")
        waitFor("the Images page") { screen.childFragmentManager.fragments.isNotEmpty() }
        screen.childFragmentManager.fragments[0].requireView().findViewById<FloatingActionButton>(R.id.add_business).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Here the add form's title uses the module name ImagesVideos.
        assertEquals("Add ImagesVideos", activity.topScreen().findViewById<TextView>(R.id.toolbar_nav_header_txt).text.toString())
        waitFor("the add form's fields") { field("FileName") != null }
        (field("FileName") as TextView).text = "photo.png"
        tapFileField()
        val options = ShadowDialog.getLatestDialog()
        // The options dialog offers video capture as well as photo capture.
        assertEquals(View.VISIBLE, options.findViewById<View>(R.id.txt_video_capture).visibility)
        options.findViewById<View>(R.id.txt_photo_capture).performClick()
        // Photo capture starts ACTION_IMAGE_CAPTURE for a result, and the app's output URI is its
        // EXTRA_OUTPUT.
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // the camera writes its picture where the app asked it to
        activity.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use {
            // A 640×480 JPEG at quality 100 is written to that URI.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        // The result has no data, because the picture is already at the URI the app gave.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        save()

        val grid = activity.topScreen().findViewById<RecyclerView>(R.id.rv_manager)
        // The grid now holds two items: the synced sample.png and the new photo.
        assertEquals(2, grid.adapter!!.itemCount)
        // not yet synced, the photo opens in the viewer
        (0..1).map { row(grid, it) }.single { it.findViewById<TextView>(R.id.text_manager_title).text == "photo.png" }
            .findViewById<ImageView>(R.id.img_manager).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Before any upload, the photo opens from its local file.
        assertNotNull((top() as SingleImageView).requireView().findViewById<PhotoView>(R.id.photo_view).drawable)
        runSync(false)
        val stored = server.store.rows("ImagesVideos").single { it["FileName"].asString == "photo.png" }
        // The stored row names the record, and its URL must point to a file whose name starts with
        // CMP_IMG_ under the server's files path.
        assertEquals(recordID, stored["RecordID"].asString)
        // the compressed copy of the photo went up
        assertTrue(stored["FileURL"].asString, stored["FileURL"].asString.startsWith(server.baseUrl + "/files/CMP_IMG_"))
    }
}
