package com.pelronix.reilcrm.fragmentsmanager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.screens.TkAddFormTabController
import com.pelronix.reilcrm.screens.TkEditFormTabController

/**
 * Shows the app's screens in the main container of the activity, one back-stack entry per screen.
 * It keeps no state of its own, so every instance made for the same activity sees the same stack.
 */
class TKFragmentManager(private val mActivity: FragmentActivity) {

    /** Number of screens on the back stack; 1 means the first screen is showing. */
    val mBackStackCount: Int
        @JvmName("backStackCount") get() = getMBackStackCount()

    fun getMBackStackCount(): Int = mActivity.supportFragmentManager.backStackEntryCount

    /**
     * Shows [aFragment], given [aArgs], in place of the shown screen and keeps that one to go back to.
     * A form (add or edit) stays alive under it, hidden, as its pickers hand their picks to the live
     * form and it keeps what was typed; any other screen is rebuilt when back shows it again.
     */
    fun updateContent(aFragment: Fragment, aTag: String, aArgs: Bundle?) {
        aFragment.arguments = aArgs
        val aShown = mActivity.supportFragmentManager.findFragmentById(R.id.main_container)
        val aTransaction = mActivity.supportFragmentManager.beginTransaction()
        if (aShown is TkAddFormTabController || aShown is TkEditFormTabController) aTransaction.hide(aShown)
        else if (aShown != null) aTransaction.remove(aShown)
        aTransaction.add(R.id.main_container, aFragment, aTag)
            .addToBackStack(aTag)
            .commit()
    }

    /** Goes back to the previous screen. */
    fun onBackPress() {
        mActivity.supportFragmentManager.popBackStack()
    }

    /** Removes every screen from the back stack now, so the next screen hides none of them. */
    fun clearAllFragments() {
        mActivity.supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
