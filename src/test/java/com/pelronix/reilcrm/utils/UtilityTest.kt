package com.pelronix.reilcrm.utils

import android.app.Application
import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun screensStackUpAndGoBackOneAtATime() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_container })
        val manager = TKFragmentManager(activity)
        manager.updateContent(Fragment(), "List", null)
        manager.updateContent(Fragment(), "Edit", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, manager.getMBackStackCount())
        assertEquals("Edit", activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.tag)

        // A new manager of the same activity sees the same stack.
        TKFragmentManager(activity).onBackPress()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, manager.mBackStackCount)
        assertEquals("List", activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.tag)

        manager.clearAllFragments()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, manager.mBackStackCount)
    }

}
