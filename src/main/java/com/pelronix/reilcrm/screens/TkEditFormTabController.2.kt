package com.pelronix.reilcrm.screens

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKSecurityRole

class TkEditFormTabController : Fragment(), videointerface {

    lateinit var mView: View
    lateinit var mDBHelper: TKDbHelper
    lateinit var aObjectModule: Module
    private var mFragmentManager: TKFragmentManager? = null

    // Sets up the toolbar icons, title and notification count; the save button depends on
    // the user type and the module's form security role.
    private fun setToolbar() {
        // A count of 1 means this is the bottom screen: it shows the drawer icon instead of back.
        // mFragmentManager must be set before this runs, or the !! throws.
        if (mFragmentManager!!.mBackStackCount == 1) {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            // A null module name shows an empty title.
            val toolBarTitle = aObjectModule.moduleName ?: ""
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).setText(toolBarTitle)
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                (activity as TKMainActivity).openDrawer()
            }
        } else {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.VISIBLE
            // Search is hidden only here; the root branch leaves it as it was.
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            val toolBarTitle = aObjectModule.moduleName ?: ""
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).setText(toolBarTitle)
        }


        // Runs after the back-stack branch, so it decides the save icon's final state. For this
        // one user type (compared ignoring case) save is always shown, even on the root screen,
        // and the form role is not checked.
        if (!TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            setSecurityRole()
        } else {
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.VISIBLE
        }

        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
        TKHelper().setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)

    }
    private fun setSecurityRole() {
        // Throws if the fragment is not attached to an activity.
        val aObjectSecurityClass = TKSecurityRole(this.activity!!)
        // Only the first returned role counts: save shows when its isEditable is "1". A null or
        // empty result hides save.
        val aArraySecFormRole = aObjectSecurityClass.setFormRole(aObjectModule.moduleID!!, "2")
        if (!aArraySecFormRole.isNullOrEmpty() && aArraySecFormRole.size > 0) {
            // Editable
            if (aArraySecFormRole[0].isEditable == "1") {
                mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.VISIBLE
            } else {
                mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            }
        } else {
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        }
    }
}
