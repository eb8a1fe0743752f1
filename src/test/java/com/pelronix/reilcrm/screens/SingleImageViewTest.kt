package com.pelronix.reilcrm.screens

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.github.chrisbanes.photoview.PhotoView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ImagesVideos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

/**
 * The full-screen image as the Images grid opens it: a one-item list of a downloaded image of the
 * record's module (img_type "img_uri").
 */
@RunWith(RobolectricTestRunner::class)
class SingleImageViewTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun openAScreenToComeBackTo() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_container })
        TKFragmentManager(activity).updateContent(Fragment(), "list", null)
    }

    private fun show(fileURL: String): SingleImageView {
        val image = ImagesVideos().apply { FileURL = fileURL; FileName = "Photo"; ModuleName = "Contact" }
        val args = Bundle()
        args.putSerializable("img_paths", arrayListOf(image))
        args.putString("img_type", "img_uri")
        args.putInt("img_pos", 0)
        val screen = SingleImageView()
        TKFragmentManager(activity).updateContent(screen, "TKImageViewer", args)
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun aDownloadedImageIsShownFullScreen() {
        val folder = File(TKHelper().getExternalPathDirectory(activity), "Contact").apply { mkdirs() }
        File(folder, "site.png").writeBytes(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC"))

        val screen = show("https://crm.example/files/site.png")

        assertEquals("site.png", screen.requireView().findViewById<TextView>(R.id.toolbar_nav_header_txt).text.toString())
        assertNotNull(screen.requireView().findViewById<PhotoView>(R.id.photo_view).drawable)
    }

    @Test
    fun anImageNotOnTheDeviceGivesFileErrorAndOkGoesBack() {
        show("https://crm.example/files/missing.png")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("File Error", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("list", activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.tag)
    }
}
