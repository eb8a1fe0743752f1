/*
 * Does all of its work in onCreateView. It reads the arguments, loads the view and its tabs by the
 * passed view ID, fills the toolbar, and builds one linked-subgrid page per tab into mPages, which
 * backs the pager adapter. The add and edit forms must be set before the view is created, because
 * they are copied into each page as it is built. The pager opens on the tab named by Pass_tab.
 * mSearchIconBool is shared by two pieces of code: showSearchIcon resets it for each tab, and the
 * search icon's click handler flips it.
 */
package com.pelronix.reilcrm.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

/**
 * Picks the records a Linked subgrid links to: the tabs of the linked module's view, one
 * TKLinkedSubgridList each, which hand the picked records to the add or edit form that opened
 * this screen. Arguments: pass_Module (the linked module), mobile_view (its view), Pass_tab (the
 * tab to open), pass_subgrid, multi_select, is_ShowCommonItems, pass_id (the form's record).
 */
class TKSubgridTabController : Fragment() {
    lateinit var mView: View
    /**
     * Both form references are handed unchanged to every page, and either may be null.
     */
    private var tKAddFormFragment: TKAddFormFragment? = null
    private var tKEditFormFragment: TKEditFormFragment? = null
    private lateinit var mFragmentManager: TKFragmentManager
    /**
     * Pages in tab order; the adapter serves them by position.
     */
    private val mPages = ArrayList<TKLinkedSubgridList>()
    private var mSearchIconBool = false

    fun setAddFragment(aFragment: TKAddFormFragment?) {
        tKAddFormFragment = aFragment
    }

    fun setEditFragment(aFragment: TKEditFormFragment?) {
        tKEditFormFragment = aFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.business_tab_controller, container, false)
        // Published through the companion so the pages can reach this screen's search icon.
        mViews = mView
        mFragmentManager = TKFragmentManager(requireActivity())
        val mDBHelper = TKDbHelper(requireContext())
        // Missing arguments are treated as an empty bundle.
        val aBundle = arguments ?: Bundle()
        val aModule = aBundle.getSerializable("pass_Module") as Module
        val aViewID = aBundle.getSerializable("mobile_view") as String?
        val aPassTab = aBundle.getSerializable("Pass_tab") as String?
        val aSubgrid = aBundle.getSerializable("pass_subgrid") as MobileSubgrid?
        val aMultiSelect = aBundle.getSerializable("multi_select") as String?
        val aShowCommonItems = aBundle.getSerializable("is_ShowCommonItems") as String?
        val aPassID = aBundle.getSerializable("pass_id") as String?
        val aMobileView = mDBHelper.getcurrentModuleView(aViewID, "MobileView")
        // The tabs are looked up by the same view ID as the view itself.
        val aTabs: ArrayList<MobileViewTab> = mDBHelper.getMobileViewTab("MobileViewTab", aViewID)

        mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener { mFragmentManager.onBackPress() }
        mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = aModule.moduleName ?: ""
        // The label is shown even when the view has no name, in which case its text is empty.
        mView.findViewById<TextView>(R.id.txt_default_view_name).visibility = View.VISIBLE
        mView.findViewById<TextView>(R.id.txt_default_view_name).text = aMobileView.viewName ?: ""

        val viewPager = mView.findViewById<ViewPager>(R.id.viewpager)
        val tabLayout = mView.findViewById<TabLayout>(R.id.tabs)
        // With no tabs, the pager, the tab listener and the search icon's click handler are never
        // set up.
        if (aTabs.isEmpty()) {
            viewPager.visibility = View.GONE
            tabLayout.visibility = View.GONE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.VISIBLE
            return mView
        }
        // Each page starts with no earlier pick (Type 0) and lists all records of the linked module.
        mPages.clear()
        for (aTab in aTabs) {
            val aPage = TKLinkedSubgridList().newInstance(
                ArrayList<ArrayList<ListValue>>(), aModule, aTab.mobileViewTabID, aMobileView, aPassID ?: "", "", 0,
                aMultiSelect ?: "0", true, true, aViewID, aSubgrid, aTab
            )
            // These are set on each page after newInstance, so the form references and options
            // reach the page before the pager attaches it.
            aPage.setAddFragment(tKAddFormFragment)
            aPage.setEditFragment(tKEditFormFragment)
            aPage.setShowCommonItems(aShowCommonItems)
            aPage.setPassID(aPassID)
            mPages.add(aPage)
            // Tabs are added in the same order as mPages, so a tab's position and a page's index
            // match.
            tabLayout.addTab(tabLayout.newTab().setText(aTab.tabName))
        }
        viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = mPages[position]
            override fun getCount(): Int = mPages.size
        }
        // A swipe selects the matching tab, which runs onTabSelected and updates the search icon.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                showSearchIcon(aTabs[tab.position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // A single tab needs no strip and is hidden.
        tabLayout.visibility = if (aTabs.size > 1) View.VISIBLE else View.GONE
        // indexOfFirst gives -1 when no tab has the Pass_tab ID, so the pager falls back to tab 0.
        // Example: with tabs A, B and C and Pass_tab B, it opens at index 1.
        val aFirst = aTabs.indexOfFirst { it.mobileViewTabID == aPassTab }.coerceAtLeast(0)
        viewPager.currentItem = aFirst
        tabLayout.getTabAt(aFirst)?.select()
        // Selecting tab 0 when it is already selected fires only onTabReselected, which does
        // nothing, so the icon is set here directly.
        showSearchIcon(aTabs[aFirst])

        // The search icon opens and closes the filter of the page shown.
        mView.findViewById<ImageView>(R.id.common_nav_search_img).setOnClickListener {
            // instantiateItem on the state adapter returns the fragment already attached at that
            // position, so the tap reaches the page on screen rather than a new one.
            mSearchIconBool = !mSearchIconBool
            mView.findViewById<ImageView>(R.id.common_nav_search_img)
                .setImageResource(if (mSearchIconBool) R.drawable.ic_close_search else R.drawable.ic_file_search)
            (viewPager.adapter?.instantiateItem(viewPager, viewPager.currentItem) as? TKLinkedSubgridList)
                ?.searchOption(mSearchIconBool, false)
        }
        return mView
    }

    /** The search icon shows for tabs whose filter is visible, open when the filter is pinned. */
    private fun showSearchIcon(aTab: MobileViewTab) {
        val aSearch = mView.findViewById<ImageView>(R.id.common_nav_search_img)
        if (aTab.isFilterVisible == "1") {
            aSearch.visibility = View.VISIBLE
            // The pinned setting resets the flag on every tab change, so an open filter on the
            // previous tab does not carry over.
            mSearchIconBool = aTab.isFilterPinned == "1"
            aSearch.setImageResource(if (mSearchIconBool) R.drawable.ic_close_search else R.drawable.ic_file_search)
        } else {
            aSearch.visibility = View.GONE
        }
    }

    companion object {
        /** The view of the picker shown last; its pages show or hide its search icon. */
        lateinit var mViews: View
    }
}
