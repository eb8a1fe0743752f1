/*
 * Shows a module's records as a row of tabs, one per tab row stored for the chosen mobile view,
 * each page backed by a TKDynamicList inside a ViewPager. onCreateView reads the arguments, sets
 * up the toolbar and click handlers, and registers a local broadcast receiver for the search icon
 * state. getBundleValue picks the views, setMobileViewMenu chooses the view to show and fills the
 * dropdown, getMobileTabLists loads that view's tabs into mobileViewTabList, and setupViewPager
 * rebuilds the tab strip and adapter from that list. mSearchIconBool is shared by the receiver,
 * the search button and the tab listener, and enableSearch pushes it to the page at index aPage.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.RefreshListener
import com.pelronix.reilcrm.pojo.ContextMenu
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.CategoryDropdownAdapter
import com.pelronix.reilcrm.utils.CategoryDropdownMenu
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.google.android.material.tabs.TabLayout

/**
 * As a RefreshListener, onRefreshUpdate rebuilds the pager and reloads the views and tabs from the
 * database.
 */
class TKDynamicTabController : Fragment(), RefreshListener {
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    lateinit var mDBHelper: TKDbHelper
    private lateinit var dynamicTabAdapter: DynamicTabAdapter
    private var mobileViewList: ArrayList<MobileView> = ArrayList()
    private var mobileViewTabList: ArrayList<MobileViewTab> = ArrayList()
    lateinit var mMobileView: MobileView
    lateinit var mView: View
    /**
     * Index of the selected tab, written by the tab listener and read by
     * DynamicTabAdapter.getCurrentFragment; it is 0 until a tab is selected.
     */
    var aPage: Int = 0
    /**
     * Index in mobileViewList of the view whose isDefault is "1"; it is only used while aTabBool
     * is true.
     */
    var aViewPos: Int = 0
    private var mContext: Context? = null
    private var mFragmentManager: TKFragmentManager? = null
    /**
     * Expanded or collapsed state of the search panel. The receiver, the search button and
     * checkFilterExpandCollapse all write it, and enableSearch hands it to the current page.
     */
    private var mSearchIconBool = false
    private lateinit var aObjectModule: Module
    private lateinit var mFromModule: Module
    private var mModuleInternalName: String? = null
    private lateinit var mModuleID: String
    /**
     * Set only when the arguments hold "SCREEN"; the single-view branch of getViewAndTabList reads
     * it.
     */
    private var mMobileViewId = ""
    var mPassID = ""
    var mPassScreen: String = ""
    /**
     * "1" lists every view of the module; getBundleValue sets "2" when opened with "SCREEN", which
     * selects the single-view branch.
     */
    var mPassType: String = "1"
    var mSearchIconLocalBroadcastManager: LocalBroadcastManager? = null
    private val mSearchIntentFilter = IntentFilter()
    /**
     * Set by setMobileViewMenu when a default view is found; nothing here sets it back to false.
     */
    var aTabBool: Boolean = false
    var aTaskContext: String = ""
    var mEntityContext: String = ""
    val mLogger = Logger()
    private var aTaskModule: Module? = null
    private var mEntityModule: Module? = null
    /**
     * Passed to every TKDynamicList the adapter builds.
     */
    private var mFROM_SUBGRID: Boolean = false

    /**
     * Handles the search broadcast. Extra "0" sets the applied icon and clears the flag, "1" sets
     * the close icon and sets the flag, and other or empty values are ignored. Only the icon and
     * flag change; enableSearch is not called here.
     */
    private var mSearchIconBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action == "com.pelronix.tkv2.project.action.search") {
                    val aSearchIcon = intent.getStringExtra("searchiconvale")
                    if (aSearchIcon != null && aSearchIcon.isNotEmpty()) {
                        if (aSearchIcon == "0") {
                            mSearchIconBool = false
                            mView.findViewById<ImageView>(R.id.common_nav_search_img).setImageResource(R.drawable.ic_search_applied)
                        } else if (aSearchIcon == "1") {
                            mSearchIconBool = true
                            mView.findViewById<ImageView>(R.id.common_nav_search_img).setImageResource(R.drawable.ic_close_search)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * The order of steps matters. mView, mDBHelper and mFragmentManager must exist before
     * getBundleValue and setToolbar run, because both read them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.business_tab_controller, container, false)
        // Copies the root view into the companion field, so the view of the most recently created
        // instance can be reached without an instance.
        mViews = mView
        mContext = activity
        // The fragment must be attached to an activity here, or the !! throws.
        mDBHelper = TKDbHelper(mContext!!)
        mFragmentManager = TKFragmentManager(activity!!)
        viewPager = mView.findViewById<View>(R.id.viewpager) as ViewPager
        tabLayout = mView.findViewById<View>(R.id.tabs) as TabLayout
        // getBundleValue runs before setToolbar, because setToolbar reads aObjectModule.moduleName
        // for the title.
        getBundleValue()
        setToolbar()
        clickListener()
        //To update search icon status
        mSearchIconLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext!!)
        mSearchIntentFilter.addAction("com.pelronix.tkv2.project.action.search")
        // onResume unregisters this receiver before registering it again, so this first
        // registration is not doubled.
        mSearchIconLocalBroadcastManager!!.registerReceiver(mSearchIconBroadcastReceiver, mSearchIntentFilter)
        return mView
    }

    /**
     * this method to get the module details from parent activity
     */
    private fun getBundleValue() {
        // Defaults keep the lateinit fields initialised even when there are no arguments or no
        // "SCREEN" key.
        aObjectModule = Module()
        mFromModule = Module()
        mMobileView = MobileView()
        val bundle = this.arguments
        if (bundle != null) {
            // The "SCREEN" key marks an open from another record. "business_ID", "mobile_view",
            // "pass_Module" and "from_Module" must then be present too, because a missing string
            // cast with as String throws.
            if (bundle.containsKey("SCREEN")) {
                aObjectModule = bundle.getSerializable("pass_Module") as Module
                mModuleID = aObjectModule.moduleID ?: ""
                mModuleInternalName = aObjectModule.internalName ?: ""
                mPassID = bundle.getString("business_ID") as String
                mPassScreen = bundle.getString("SCREEN") as String
                mMobileViewId = bundle.getString("mobile_view") as String
                // "2" makes the getViewAndTabList call below take the single-view branch.
                mPassType = "2"
                mFromModule = bundle.getSerializable("from_Module") as Module

                if (bundle.containsKey("Task")) {
                    aTaskModule = bundle.getSerializable("Task Module") as Module
                    aTaskContext = bundle.getString("Task") as String
                }

                if (bundle.containsKey("EntityContext")) {
                    mEntityModule = bundle.getSerializable("EntityModule") as Module
                    mEntityContext = bundle.getString("EntityContext") as String
                }
                // Builds the pager for the module's default view first. getViewAndTabList then
                // replaces it with the tabs of "mobile_view" if that ID has tabs. Users whose type
                // equals the fixed ID get every stored view; all others get the list returned by
                // TKSecurityRole.
                mobileViewList = if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                    mDBHelper.getModuleView(mModuleID, "MobileView")
                } else {
                    val securityRole = TKSecurityRole(mContext!!)
                    securityRole.setViewSecurityRole(mModuleID)
                }
                setMobileViewMenu(mobileViewList)
                getViewAndTabList(mModuleID)
            } else {
                // Without "SCREEN", the list is cleared and getViewAndTabList in "1" mode loads
                // the views and builds the pager.
                aObjectModule = bundle.getSerializable("pass_Module") as Module
                mModuleID = aObjectModule.moduleID ?: ""
                mModuleInternalName = aObjectModule.internalName ?: ""
                mobileViewList.clear()
                mPassType = "1"
                getViewAndTabList(mModuleID)
            }
            // Only the key's presence matters; its value is not read.
            if (bundle.containsKey("_FRom_SubGrid")) {
                mFROM_SUBGRID = true
            }
        }
    }

    private fun getViewAndTabList(mModuleID: String) {
        // "1" loads every view of the module along with the dropdown. Any other value shows only
        // the view named in the arguments, with the module name as the title. That branch reloads
        // the tab list and rebuilds the pager.
        if (mPassType == "1") {
            // Handling views
            mobileViewList = if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                // Uses the same user-type check as getBundleValue: the fixed ID reads every view
                // from the database, and any other type takes the TKSecurityRole list.
                mDBHelper.getModuleView(mModuleID, "MobileView")
            } else {
                val securityRole = TKSecurityRole(mContext!!)
                securityRole.setViewSecurityRole(mModuleID)
            }
            setMobileViewMenu(mobileViewList)
        } else {
            //  Handling Single View
            mView.findViewById<TextView>(R.id.txt_default_view_name).visibility = View.VISIBLE // View Name
            // Reads the view row for the ID passed in the arguments, so its name can be shown
            // under the module title.
            val mModuleViewObject = mDBHelper.getcurrentModuleView(mMobileViewId, "MobileView")
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = aObjectModule.moduleName// Module Name(Page title)
            mView.findViewById<TextView>(R.id.txt_default_view_name).text = mModuleViewObject.viewName //View name
            // An ID with no tabs of its own (the subgrid's task list passes a form ID) keeps the
            // pager setMobileViewMenu built.
            if (mDBHelper.getMobileViewTab("MobileViewTab", mMobileViewId).isNotEmpty()) {
                getMobileTabLists("MobileViewTab", mMobileViewId)
                setupViewPager(viewPager!!)
            }
        }
    }

    private var viewMenuList = ArrayList<ContextMenu>()
    private fun setMobileViewMenu(mobileViewList: ArrayList<MobileView>) {
        viewMenuList.clear()
        // With more than one view, the dropdown gets one entry per view. If several views have
        // isDefault "1", the last one wins: for [A "0", B "1", C "1"], aViewPos ends at 2.
        if (mobileViewList.size > 1) {
            mView.findViewById<TextView>(R.id.txt_default_view_name).visibility = View.VISIBLE // View Name
            for (view in mobileViewList.indices) {
                if (mobileViewList[view].isDefault == "1") {
                    aViewPos = view
                    aTabBool = true
                }
                val menu = ContextMenu()
                menu.id = mobileViewList[view].mobileViewID
                menu.iconRes = R.drawable.ic_business
                menu.category = mobileViewList[view].viewName
                menu.diaplayType = "0"
                viewMenuList.add(menu)
            }
        } else if (mobileViewList.size > 0) {
            mView.findViewById<TextView>(R.id.txt_default_view_name).visibility = View.VISIBLE // View Name
            mView.findViewById<TextView>(R.id.txt_default_view_name).text = mobileViewList[0].viewName //View name
            getMobileTabLists("MobileViewTab", mobileViewList[0].mobileViewID!!) // Get Mobile Tab Details
            mMobileView = mobileViewList[0]
            val menu = ContextMenu()
            menu.id = mobileViewList[0].mobileViewID
            menu.iconRes = R.drawable.ic_business
            menu.category = mobileViewList[0].viewName
            menu.diaplayType = "0"
            viewMenuList.add(menu)
        } else {
            mView.findViewById<TextView>(R.id.txt_default_view_name).visibility = View.GONE // Gone view name
        }

        // aTabBool and aViewPos may remain from an earlier call, so the index is checked against
        // the current size. For example, aViewPos 3 with a list of 2 falls through to the first
        // view.
        if (aTabBool && aViewPos < mobileViewList.size) {
            mMobileView = mobileViewList[aViewPos]
            mView.findViewById<TextView>(R.id.txt_default_view_name).text = mobileViewList[aViewPos].viewName // View name
            getMobileTabLists("MobileViewTab", mobileViewList[aViewPos].mobileViewID!!)
            setupViewPager(viewPager!!)
        } else if (mobileViewList.size > 0) {
            mMobileView = mobileViewList[0]
            mView.findViewById<TextView>(R.id.txt_default_view_name).text = mobileViewList[0].viewName
            getMobileTabLists("MobileViewTab", mobileViewList[0].mobileViewID!!)
            setupViewPager(viewPager!!)
        }
    }

    /**
     * To get mobile tab list
     */
    private fun getMobileTabLists(table_name: String, aMobileViewId: String) {

        // Must run before setupViewPager, because the adapter reads both mobileViewTabList and
        // mMobileView. The call overwrites mMobileView with the database row for the ID, replacing
        // whatever the caller set.
        mobileViewTabList.clear()
        //get current module view
        mMobileView = mDBHelper.getcurrentModuleView(aMobileViewId, "MobileView")
        mobileViewTabList = mDBHelper.getMobileViewTab(table_name, aMobileViewId)
    }

    /**
     * this method will set the title and change the navigation back icon while adding fragments in backstack
     */
    private fun setToolbar() {
        // A back stack count of 1 means this is the root screen: it shows the drawer icon and the
        // module title. Deeper screens show the back icon, and the title is left to
        // getViewAndTabList.
        if (mFragmentManager!!.mBackStackCount == 1) {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    (activity as TKMainActivity).openDrawer()
                }
            })
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = aObjectModule.moduleName ?: ""
        } else {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        }
        //to load the notification count based on login user
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
        val THelper = TKHelper()
        // Refreshes the notification badge each time the toolbar is set up.
        THelper.setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)
    }

    /**
     * Define the tablayout based on number of tabs
     */
    private fun setupViewPager(viewPager: ViewPager) {
        // Tab IDs are collected in tab order, so index i in the adapter matches tab position i.
        val aModuleViewID = ArrayList<String>()
        if (mobileViewTabList.size > 0) {
            viewPager.visibility = View.VISIBLE
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.GONE
            // The tabs are cleared first because this runs again on every refresh and every view
            // change, along with the listeners of the pager built before.
            tabLayout?.clearOnTabSelectedListeners()
            tabLayout?.removeAllTabs()
            // Stays empty; the same list is passed to every page.
            val mDataList = ArrayList<ArrayList<ListValue>>()
            for (i in mobileViewTabList.indices) {
                aModuleViewID.add(mobileViewTabList[i].mobileViewTabID)
                tabLayout?.addTab(tabLayout!!.newTab().setText(mobileViewTabList[i].tabName))
            }

            //get the number of tabs
            val tabCount = tabLayout!!.tabCount
            val fragmentList = ArrayList<Fragment>()
            // A new adapter, with new page fragments, is built on every call. The fragment list
            // passed in is replaced inside init.
            dynamicTabAdapter = DynamicTabAdapter(childFragmentManager, tabCount, fragmentList, mDataList, aObjectModule, aModuleViewID, aTaskContext, aTaskModule, mEntityContext, mEntityModule, mobileViewTabList, mView.findViewById(R.id.common_nav_search_img))
            viewPager.adapter = dynamicTabAdapter
            // Keeps one page on each side of the current one alive.
            viewPager.offscreenPageLimit = 1
            // This links pager swipes to the tabs. Tab taps reach the pager through the listener
            // added below.
            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            // Exactly two tabs share the width; any other count scrolls.
            if (tabLayout?.tabCount == 2) {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            } else {
                tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
            }


            // aPage is set before enableSearch, so getCurrentFragment returns the newly selected
            // page. checkFilterExpandCollapse sets mSearchIconBool from the tab's settings before
            // that value is applied.
            tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewPager.currentItem = tab.position
                    aPage = tab.position
                    val aCurrentTab = mobileViewTabList[tab.position]
                    //checkif Search need to visible or gone
                    checkFilterExpandCollapse(aCurrentTab, mView.findViewById(R.id.common_nav_search_img))
                    enableSearch(mSearchIconBool)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
            // A single tab hides the strip, but its page still shows in the pager.
            if (mobileViewTabList.size > 1) {
                tabLayout?.visibility = View.VISIBLE
            } else {
                tabLayout?.visibility = View.GONE
            }
        } else {
            // With no tabs, the pager and strip are cleared and a no-data text with the module
            // name is shown. The progress bar is hidden because no page will load.
            tabLayout?.visibility = View.GONE
            viewPager.visibility = View.GONE
            viewPager.adapter = null
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).visibility = View.VISIBLE
            tabLayout?.removeAllTabs()
            (activity as TKMainActivity).hideProgressBar()
            mView.findViewById<AppCompatTextView>(R.id.no_data_found).text = TKHelper().showText("${aObjectModule.moduleName}")
        }

    }

    /**
     * Inner class, so init reads mMobileView, mPassID, mPassScreen, mFromModule and mFROM_SUBGRID
     * from the fragment as they are at construction.
     */
    inner class DynamicTabAdapter(fm: FragmentManager, private var tabCount: Int,
                                  private var fragmentposition: ArrayList<Fragment>, dataList: ArrayList<ArrayList<ListValue>>,
                                  aObjectModule: Module, mobilViewIdList: ArrayList<String>, aTaskContext: String,
                                  aTaskModule: Module?, aEntityContext: String, aEntityModule: Module?,
                                  mobileViewTabList: ArrayList<MobileViewTab>, commonNavSearchImg: ImageView
    ) : FragmentStatePagerAdapter(fm) {

        /**
         * Builds one TKDynamicList per tab up front. mobilViewIdList and mobileViewTabList need at
         * least tabCount entries, which holds because setupViewPager adds one tab for each entry.
         */
        init {
            this.fragmentposition = ArrayList()
            if (tabCount > 0) {
                for (count in 0 until tabCount) {
                    val tabs = TKDynamicList()
                    fragmentposition.add(tabs.newInstance(dataList, aObjectModule, mobilViewIdList[count], mMobileView, mPassID, mPassScreen, aTaskContext, aTaskModule, aEntityContext, aEntityModule, mobileViewTabList[count], mFromModule, mFROM_SUBGRID))
                }
            }
        }

        /**
         * Returns the instance built in init rather than creating a new one.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentposition[position]
        }

        fun getCurrentFragment(): Fragment {
            return fragmentposition.get(aPage)
        }

        override fun getCount(): Int {
            return tabCount
        }

        /**
         * Changes only the reported count; fragmentposition stays as it was built in init.
         */
        fun update(aTabCount: Int) {
            tabCount = aTabCount
            notifyDataSetChanged()
        }
    }

    /**
     * Set Click listener
     */
    private fun clickListener() {
        // Toggles between the collapsed and expanded icon, then tells the current page.
        mView.findViewById<ImageView>(R.id.common_nav_search_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    if (mSearchIconBool) {
                        mSearchIconBool = false
                        mView.findViewById<ImageView>(R.id.common_nav_search_img).setImageResource(R.drawable.ic_file_search)
                    } else {
                        mSearchIconBool = true
                        mView.findViewById<ImageView>(R.id.common_nav_search_img).setImageResource(R.drawable.ic_close_search)
                    }
                    enableSearch(mSearchIconBool)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        })
        // Opens the view dropdown anchored to the toolbar.
        mView.findViewById<ImageView>(R.id.common_nav_more_img).setOnClickListener {
            //category Menu
            val anchorView = mView.findViewById<Toolbar>(R.id.common_toolbar_nav)
            showCategoryMenu(anchorView)
        }
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener { mFragmentManager!!.onBackPress() }
    }

    //show contextMenu Category Dropdown Menu
    private fun showCategoryMenu(aToolbar: Toolbar) {
        // The popup lists viewMenuList, which the last setMobileViewMenu call filled.
        val categoryMenu = CategoryDropdownMenu(activity, viewMenuList)
        categoryMenu.height = ViewGroup.LayoutParams.WRAP_CONTENT
        categoryMenu.width = ViewGroup.LayoutParams.WRAP_CONTENT
        categoryMenu.isOutsideTouchable = true
        categoryMenu.isFocusable = true
        categoryMenu.elevation = 5f
        categoryMenu.isClippingEnabled = true
        categoryMenu.setBackgroundDrawable(null)
        // On API 24 and above, the popup's left edge is the toolbar's right edge minus this offset
        // after TKHelper.pxFromDp, and its top is just below the toolbar. If pxFromDp returned 390
        // for a toolbar at x 0 that is 1080 px wide, the popup would start at x 690.
        val button_xoff = 130
        // show the popup window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val location = IntArray(2)
            // Get toolbar on screen location
            aToolbar.getLocationInWindow(location)
            // Show the popup window based on the toolbar position and offset.
            categoryMenu.showAtLocation(activity!!.window.decorView, Gravity.NO_GRAVITY, location[0] + (aToolbar.width - TKHelper.pxFromDp(activity!!, button_xoff)), location[1] + aToolbar.height)
        } else {
            // On older versions, the popup drops below the toolbar instead.
            categoryMenu.showAsDropDown(aToolbar)
        }
        categoryMenu.setOverlapAnchor(true)
        categoryMenu.update()
        categoryMenu.setCategorySelectedListener(object : CategoryDropdownAdapter.CategorySelectedListener {
            //On view dropdown item selected, set this item as default item
            override fun onCategorySelected(position: Int, Category: ContextMenu) {
                categoryMenu.dismiss()
                mView.findViewById<TextView>(R.id.txt_default_view_name).text = Category.category // View name
                for (i in mobileViewList.indices) { // For Changing isDefault while View dropdown is selected.
                    if (mobileViewList[i].mobileViewID == Category.id) {
                        mobileViewList[i].isDefault = "1"
                        mMobileView = mobileViewList[i]
                    } else {
                        mobileViewList[i].isDefault = "0"
                    }
                }
                setMobileViewMenu(mobileViewList)
            }
        })
    }

    /**
     * this method will be get the current fragment and pass the boolean value
     */
    private fun enableSearch(aBool: Boolean) {
        // dynamicTabAdapter is lateinit, so this needs setupViewPager to have built an adapter
        // first. The second argument to searchOption is always false here.
        if (dynamicTabAdapter.getCurrentFragment() is TKDynamicList) {
            (dynamicTabAdapter.getCurrentFragment() as TKDynamicList).searchOption(aBool, false)
        }
    }

    /**
     * Paired with the unregister and register in onResume.
     */
    override fun onPause() {
        super.onPause()
        //To unRegister broadcast receiver
        if (mSearchIconLocalBroadcastManager != null) {
            mSearchIconLocalBroadcastManager!!.unregisterReceiver(mSearchIconBroadcastReceiver)
        }
    }

    //show and hide search icon and hide Search Icon IsFilterVisible = 0
    private fun checkFilterExpandCollapse(mCurrentTab: MobileViewTab, commonNavSearchImg: ImageView) {
        // The icon shows only when isFilterVisible is "1". isFilterPinned "1" starts the panel
        // expanded; any other value starts it collapsed.
        if (mCurrentTab.isFilterVisible == "1") { // Search option visible = 1 search icon if 0 no search icon
            commonNavSearchImg.visibility = View.VISIBLE
            if (mCurrentTab.isFilterPinned == "1") {
                //expand
                mSearchIconBool = true
                commonNavSearchImg.setImageResource(R.drawable.ic_close_search)
            } else {
                //collapse
                mSearchIconBool = false
                commonNavSearchImg.setImageResource(R.drawable.ic_file_search)
            }

            //Modify the Search Icon Color if filter has been applied.
            try {
                // A non-empty stored preference under the first list row's ID marks a filter as
                // applied, which sets the applied icon and the flag. An empty list throws on index
                // 0; the catch then leaves the pinned or collapsed state set above.
                val mobileViewList = mDBHelper.getMobileViewList("MobileViewList", mCurrentTab.mobileViewTabID ?: "")
                if (TKPrefs.getStringRetain(mobileViewList[0].mobileViewListID!!, "") != "") {
                    mSearchIconBool = true
                    commonNavSearchImg.visibility = View.VISIBLE
                    commonNavSearchImg.setImageResource(R.drawable.ic_search_applied)
                }
            } catch (Ex: Exception) {
                Ex.printStackTrace()
            }
        } else {
            // A hidden icon leaves mSearchIconBool as it was.
            commonNavSearchImg.visibility = View.GONE
        }
    }

    /**
     * First rebuilds the pager from the current tab list, then reloads views and tabs, which can
     * rebuild it again. The parameters are not read.
     */
    override fun onRefreshUpdate(passTabId: String, mPassObject: Module) {
        setupViewPager(viewPager!!)
        getViewAndTabList(mModuleID)
    }

    /**
     * Does the same rebuild as onRefreshUpdate, for callers that hold this fragment directly.
     */
    fun onResumeFragment() {
        setupViewPager(viewPager!!)
        getViewAndTabList(mModuleID)
    }

    /**
     * Unregistering first keeps the receiver from being added twice, since onCreateView already
     * registered it before the first onResume.
     */
    override fun onResume() {
        super.onResume()
        val THelper = TKHelper()
        THelper.setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)
        mSearchIconLocalBroadcastManager?.let {
            it.unregisterReceiver(mSearchIconBroadcastReceiver)
            it.registerReceiver(mSearchIconBroadcastReceiver, mSearchIntentFilter)
        }
    }

    /**
     * Updates the count with the two-argument helper, without the fragment manager the navigation
     * variant takes.
     */
    fun setNotificationCount() {
        val THelper = TKHelper()
        THelper.setNotificationCount(mDBHelper, mView)
    }

    /**
     * Shared by all instances; it holds the root view of whichever instance ran onCreateView last.
     */
    companion object {
        lateinit var mViews: View
    }
}
