/*
 * Checks that the full-screen image viewer, given a one-item image list whose file is not on the
 * device, shows a "File Error" alert, and that the alert's positive button returns to the screen
 * below. The setup gives a bare activity a main_container and a first fragment tagged "list", so
 * the viewer is stacked over it.
 */
package com.pelronix.reilcrm.screens

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.pojo.ImagesVideos
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The full-screen image as the Images grid opens it (a one-item list, img_type "img_uri") for an
 * image not on the device; RecordFilesTest shows a downloaded one.
 */
@RunWith(RobolectricTestRunner::class)
class SingleImageViewTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun openAScreenToComeBackTo() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup runs onCreate, so AppCompat widgets inflated afterwards
        // find their attributes.
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_container })
        // This placeholder fragment tagged "list" is what the last assertion expects to be back on
        // top.
        TKFragmentManager(activity).updateContent(Fragment(), "list", null)
    }

    @Test
    fun anImageNotOnTheDeviceGivesFileErrorAndOkGoesBack() {
        val image = ImagesVideos().apply { FileURL = "https://crm.example/files/missing.png"; FileName = "Photo"; ModuleName = "Contact" }
        val args = Bundle()
        args.putSerializable("img_paths", arrayListOf(image))
        args.putString("img_type", "img_uri")
        args.putInt("img_pos", 0)
        TKFragmentManager(activity).updateContent(SingleImageView(), "TKImageViewer", args)
        // Idling runs the pending fragment transaction, the viewer's load and the alert it posts.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("File Error", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("list", activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.tag)
    }
}
