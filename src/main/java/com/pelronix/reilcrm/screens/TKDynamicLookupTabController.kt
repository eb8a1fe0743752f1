/*
 * Builds the lookup picker's tabbed screen in onCreateView. It reads the caller's arguments, loads
 * the lookup module's view and that view's tabs from the local database, fills the toolbar, and
 * then fills a ViewPager with one lookup page per tab. The two subgrid properties must be set
 * before the view is created, because the page adapter copies them into each page while it is
 * built. The selected tab index aPage and the flag mSearchIconBool are shared by three pieces of
 * code: the tab listener, the search icon's click handler and checkFilterExpandCollapse.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.google.android.material.tabs.TabLayout

/**
 * The full lookup picker: the lookup module's view (the default one the user may see) with one
 * TKDynamicLookupList page per tab. The calling field's arguments (pass_Module, Field, mLookupList,
 * CommonForm, multi_select, Type and, for Type 1, Look_up_pass_value) are handed to every page. A
 * subgrid caller sets fromSubGridValue and subGridLookUpLocal before showing it, and the pages then
 * hand the pick back to the subgrid instead of broadcasting it.
 */
class TKDynamicLookupTabController : Fragment() {

    @set:JvmName("assignFromSubGridValue")
    var fromSubGridValue: Boolean = false

    /**
     * Renamed for the same clash with setSubGridLookUpLocal below. It stays null for callers that
     * are not a subgrid, and it is handed to each page as that page is built.
     */
    @set:JvmName("assignSubGridLookUpLocal")
    var subGridLookUpLocal: TKSubGridFields.SubGridLookUpLocal? = null

    /**
     * Root of the inflated layout. Every toolbar and search-icon lookup goes through it, so it is
     * assigned first in onCreateView.
     */
    lateinit var mView: View
    private lateinit var mDBHelper: TKDbHelper
    private lateinit var mFragmentManager: TKFragmentManager
    private var mContext: Context? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var mLookupTabAdapter: LookupTabAdapter? = null
    /**
     * Stays empty when there are no arguments or no view is available, which makes setupViewPager
     * show the no-data text instead of tabs.
     */
    private var mobileViewTabList: ArrayList<MobileViewTab> = ArrayList()
    private var mMobileView = MobileView()
    private var aObjectModule = Module()
    private var aField = Field()
    /**
     * The lookup list and the form values are passed unchanged to every page.
     */
    private var mLookupList = ArrayList<FiledLookUp>()
    private var mCommonFormValue = ArrayList<CommonSaveValue>()
    private var mMultiSelect = ""
    private var aType = 0
    /**
     * Read only when Type is 1. Whether it is null, not aType itself, decides which newInstance
     * overload the adapter calls.
     */
    private var mLookUpPassData: LookUpPassData? = null
    /**
     * True while the icon shows the close or the applied state. Each tap flips it, and each tab
     * change resets it in checkFilterExpandCollapse.
     */
    private var mSearchIconBool = false
    /**
     * Index of the selected tab, which getCurrentFragment uses to find the page that receives
     * search taps. It starts at 0, matching the first page shown.
     */
    private var aPage = 0

    fun setFromSubGridValue(aFromSubGrid: Boolean) {
        fromSubGridValue = aFromSubGrid
    }

    fun setSubGridLookUpLocal(aSubGridLookUpLocal: TKSubGridFields.SubGridLookUpLocal?) {
        subGridLookUpLocal = aSubGridLookUpLocal
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.business_tab_controller, container, false)
        // The pages switch this screen's search icon through the companion.
        mViews = mView
        mContext = activity
        // mContext comes from activity and is forced non-null, so the fragment must be attached
        // when its view is created.
        mDBHelper = TKDbHelper(mContext!!)
        mFragmentManager = TKFragmentManager(activity!!)
        viewPager = mView.findViewById(R.id.viewpager)
        tabLayout = mView.findViewById(R.id.tabs)
        // getBundleValue must run before setToolbar and setupViewPager, which read the module, the
        // view and the tab list it loads.
        getBundleValue()
        setToolbar()
        clickListener()
        setupViewPager()
        return mView
    }

    private fun getBundleValue() {
        // Without arguments every default stays in place, so the tab list is empty and the screen
        // shows the no-data text.
        val bundle = arguments ?: return
        aObjectModule = bundle.getSerializable("pass_Module") as Module
        aField = bundle.getSerializable("Field") as Field
        mLookupList = bundle.getSerializable("mLookupList") as ArrayList<FiledLookUp>
        mCommonFormValue = bundle.getSerializable("CommonForm") as ArrayList<CommonSaveValue>
        // A missing multi_select becomes an empty string rather than null.
        mMultiSelect = bundle.getSerializable("multi_select") as String? ?: ""
        aType = bundle.getInt("Type")
        if (aType == 1) {
            mLookUpPassData = bundle.getSerializable("Look_up_pass_value") as LookUpPassData?
        }

        // The same views as the module screen: every view for the fixed user type, else those the
        // role may see. The last view flagged default wins, else the first.
        val mobileViewList = if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            mDBHelper.getModuleView(aObjectModule.moduleID ?: "", "MobileView")
        } else {
            TKSecurityRole(mContext!!).setViewSecurityRole(aObjectModule.moduleID ?: "")
        }
        if (mobileViewList.size > 0) {
            // Example: for views flagged 0, 1, 1 the third view is taken; for 0, 0, 0 the first
            // one is.
            mMobileView = mobileViewList.lastOrNull { it.isDefault == "1" } ?: mobileViewList[0]
            // The chosen entry is reloaded by its ID before its tabs are read by the same ID.
            mMobileView = mDBHelper.getcurrentModuleView(mMobileView.mobileViewID, "MobileView")
            mobileViewTabList = mDBHelper.getMobileViewTab("MobileViewTab", mMobileView.mobileViewID)
        }
    }

    /**
     * The picker always sits on top of the calling form, so it shows the back arrow and the lookup
     * module's name.
     */
    private fun setToolbar() {
        mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = aObjectModule.moduleName ?: ""
        // The view-name label is left untouched when the view has no name, for example when no
        // view was found.
        if (!mMobileView.viewName.isNullOrEmpty()) {
            mView.findViewById<TextView>(R.id.txt_default_view_name).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.txt_default_view_name).text = mMobileView.viewName
        }
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.GONE
    }

    private fun setupViewPager() {
        // With no tabs the pager and the search icon are hidden and only the no-data text remains.
        if (mobileViewTabList.size > 0) {
            viewPager?.visibility = View.VISIBLE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
            // The tab strip is cleared so that it matches mobileViewTabList one to one. A tab's
            // position indexes both that list and the adapter's pages.
            tabLayout?.removeAllTabs()
            for (aTab in mobileViewTabList) {
                tabLayout?.addTab(tabLayout!!.newTab().setText(aTab.tabName))
            }
            mLookupTabAdapter = LookupTabAdapter(childFragmentManager)
            viewPager?.adapter = mLookupTabAdapter
            // Keeps one page on each side of the current page alive.
            viewPager?.offscreenPageLimit = 1
            // Swiping the pager selects the matching tab, which runs onTabSelected below. aPage
            // and the search icon therefore follow swipes as well as taps.
            viewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            // Exactly two tabs share the width evenly; three or more tabs scroll.
            tabLayout?.tabMode = if (mobileViewTabList.size == 2) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewPager?.currentItem = tab.position
                    aPage = tab.position
                    // Each tab change resets the flag and the icon from that tab's own filter
                    // settings, dropping whatever open state the previous tab had.
                    checkFilterExpandCollapse(mobileViewTabList[tab.position])
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
            // A single tab needs no strip, so it is hidden and only its page shows.
            tabLayout?.visibility = if (mobileViewTabList.size > 1) View.VISIBLE else View.GONE
            // TabLayout selects the first tab when it is added, before this listener exists, so
            // the first tab's icon is set here directly.
            checkFilterExpandCollapse(mobileViewTabList[0])
        } else {
            tabLayout?.visibility = View.GONE
            viewPager?.visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.VISIBLE
            // The no-data text is built by TKHelper.showText from the module name.
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).text = TKHelper().showText("${aObjectModule.moduleName}")
        }
    }

    /**
     * One lookup page per tab, each with the caller's arguments and, for a subgrid caller, the
     * subgrid to hand the pick to.
     */
    inner class LookupTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Pages in tab order, so a list index equals a tab position.
         */
        private val fragmentList = ArrayList<TKDynamicLookupList>()

        init {
            for (aTab in mobileViewTabList) {
                // Both overloads receive the same tab data. Only the first one also receives the
                // pass data that Type 1 callers supply.
                val aLookupPage = if (mLookUpPassData != null) {
                    TKDynamicLookupList().newInstance(
                        ArrayList<ArrayList<ListValue>>(), aObjectModule, aTab.mobileViewTabID, mMobileView, "", "", aField,
                        mLookUpPassData!!, aType, mMultiSelect, mLookupList, mCommonFormValue, fromSubGridValue, aTab
                    )
                } else {
                    TKDynamicLookupList().newInstance(
                        ArrayList<ArrayList<ListValue>>(), aObjectModule, aTab.mobileViewTabID, mMobileView, "", "", aField,
                        aType, mMultiSelect, mLookupList, mCommonFormValue, fromSubGridValue, aTab
                    )
                }
                // Set after newInstance on every page. A subgrid caller's page uses it to hand the
                // pick back; for other callers it is null.
                aLookupPage.setSubGridLookUpLocal(subGridLookUpLocal)
                fragmentList.add(aLookupPage)
            }
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        /**
         * When the pager restores a saved page instead of using the one built in init, the list
         * entry is replaced. getCurrentFragment then reaches the page actually on screen.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val aFragment = super.instantiateItem(container, position)
            if (aFragment is TKDynamicLookupList) {
                fragmentList[position] = aFragment
            }
            return aFragment
        }

        fun getCurrentFragment(): TKDynamicLookupList? {
            // getOrNull gives null for an index past the list, so a search tap with no page does
            // nothing.
            return fragmentList.getOrNull(aPage)
        }
    }

    private fun clickListener() {
        // Each tap flips the flag and the icon, then opens or closes the current page's filter.
        mView.findViewById<ImageView>(R.id.common_nav_search_img).setOnClickListener {
            // Example: on a tab whose filter is pinned the flag starts true. The first tap sets it
            // false, shows the file-search icon and asks the page to close its filter.
            mSearchIconBool = !mSearchIconBool
            mView.findViewById<ImageView>(R.id.common_nav_search_img)
                .setImageResource(if (mSearchIconBool) R.drawable.ic_close_search else R.drawable.ic_file_search)
            mLookupTabAdapter?.getCurrentFragment()?.searchOption(mSearchIconBool, false)
        }
        // Back goes through the app's own fragment manager, which pops the picker off the calling
        // form.
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener { mFragmentManager.onBackPress() }
    }

    /** The tab's filter settings decide the search icon, as on the module screen. */
    private fun checkFilterExpandCollapse(mCurrentTab: MobileViewTab) {
        val commonNavSearchImg = mView.findViewById<ImageView>(R.id.common_nav_search_img)
        if (mCurrentTab.isFilterVisible == "1") {
            commonNavSearchImg.visibility = View.VISIBLE
            mSearchIconBool = mCurrentTab.isFilterPinned == "1"
            commonNavSearchImg.setImageResource(if (mSearchIconBool) R.drawable.ic_close_search else R.drawable.ic_file_search)
            // A filter remembered for the tab's list shows the applied icon.
            val aMobileViewList = mDBHelper.getMobileViewList("MobileViewList", mCurrentTab.mobileViewTabID ?: "")
            // Only the tab's first list is checked. A non-empty value stored under that list's ID
            // overrides the pinned state: the flag turns true, so the next tap closes the filter.
            if (aMobileViewList.size > 0 && TKPrefs.getStringRetain(aMobileViewList[0].mobileViewListID ?: "", "") != "") {
                mSearchIconBool = true
                commonNavSearchImg.setImageResource(R.drawable.ic_search_applied)
            }
        } else {
            // Tabs without a visible filter hide the icon, so the click handler cannot be reached
            // for them.
            commonNavSearchImg.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Root view of the picker created most recently, overwritten in each onCreateView. Being
         * lateinit, it throws if it is read before any picker has built its view.
         */
        lateinit var mViews: View
    }
}
