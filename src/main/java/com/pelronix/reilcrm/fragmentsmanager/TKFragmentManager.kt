package com.pelronix.reilcrm.fragmentsmanager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.pelronix.reilcrm.R

/**
 * Shows the app's screens in the main container of the activity, one back-stack entry per screen.
 * It keeps no state of its own, so every instance made for the same activity sees the same stack.
 */
class TKFragmentManager(private val mActivity: FragmentActivity) {

    /** Number of screens on the back stack; 1 means the first screen is showing. */
    val mBackStackCount: Int
        @JvmName("backStackCount") get() = getMBackStackCount()

    fun getMBackStackCount(): Int = mActivity.supportFragmentManager.backStackEntryCount

    /** Replaces the shown screen with [aFragment], given [aArgs], and keeps the old one to go back to. */
    fun updateContent(aFragment: Fragment, aTag: String, aArgs: Bundle?) {
        aFragment.arguments = aArgs
        mActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, aFragment, aTag)
            .addToBackStack(aTag)
            .commit()
    }

    /** Goes back to the previous screen. */
    fun onBackPress() {
        mActivity.supportFragmentManager.popBackStack()
    }

    /** Removes every screen from the back stack. */
    fun clearAllFragments() {
        mActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
