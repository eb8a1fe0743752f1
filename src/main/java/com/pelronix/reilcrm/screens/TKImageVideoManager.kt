/*
 * Shows a record's images and videos as two tabs over one ViewPager. onCreateView fills the
 * toolbar with the back arrow and the notification badge, then attaches a pager adapter whose
 * pages are TKManager fragments. The adapter copies the record ID, the from_Module and pass_Module
 * modules, InternalName and AssociatedMobileFormID from this fragment's arguments into each page's
 * arguments, and adds the tab title as file_type. setupWithViewPager takes the tab labels from
 * getPageTitle, so mTitles drives both the labels and each page's file type.
 */
package com.pelronix.reilcrm.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Module

/**
 * The "Images & Videos" screen of a record: an "Images" and a "Videos" tab, each a TKManager page
 * over the record's rows of the library module named by InternalName.
 */
class TKImageVideoManager : Fragment() {
    lateinit var mView: View
    lateinit var mDBHelper: TKDbHelper
    var mFragmentManager: TKFragmentManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.business_tab_controller, container, false)
        // Created before setToolbar, which uses it for the badge's navigation and for the back
        // arrow.
        mFragmentManager = TKFragmentManager(activity!!)
        mDBHelper = TKDbHelper(context!!)
        setToolbar()
        val aViewPager = mView.findViewById<ViewPager>(R.id.viewpager)
        aViewPager.adapter = ManagerPagerAdapter(childFragmentManager)
        // setupWithViewPager creates the tabs from the adapter's titles and keeps swipes and tab
        // taps in step.
        mView.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(aViewPager)
        return mView
    }

    private fun setToolbar() {
        mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
        mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = "Images & Videos"
        // Unlike the pickers, this screen keeps the notification badge visible.
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
        TKHelper().setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener { mFragmentManager!!.onBackPress() }
    }

    /**
     * Refreshes the badge count on the existing view. It needs onCreateView to have run, since
     * mView and mDBHelper are lateinit.
     */
    fun setNotificationCount() {
        TKHelper().setNotificationCount(mDBHelper, mView)
    }

    /** One TKManager per tab, with the arguments TKManager reads. */
    inner class ManagerPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        /**
         * Each entry is both a tab label and the file_type value that the page at that position
         * receives.
         */
        private val mTitles = arrayOf("Images", "Videos")

        /**
         * FragmentPagerAdapter calls this only when the fragment for a position does not exist
         * yet, so the caller's arguments are read then. A missing argument bundle makes the !!
         * throw.
         */
        override fun getItem(position: Int): Fragment {
            val aArgs = Bundle()
            aArgs.putString("file_type", mTitles[position])
            // The keys are renamed for TKManager: business_ID becomes RecordID and from_Module
            // becomes Module_ID.
            aArgs.putString("RecordID", arguments!!.getString("business_ID"))
            aArgs.putSerializable("Module_ID", arguments!!.getSerializable("from_Module") as Module)
            aArgs.putString("InternalName", arguments!!.getString("InternalName"))
            aArgs.putSerializable("pass_Module", arguments!!.getSerializable("pass_Module") as Module)
            aArgs.putString("AssociatedMobileFormID", arguments!!.getString("AssociatedMobileFormID"))
            val aPage = TKManager()
            aPage.arguments = aArgs
            return aPage
        }

        override fun getCount(): Int = mTitles.size

        override fun getPageTitle(position: Int): CharSequence = mTitles[position]
    }
}
