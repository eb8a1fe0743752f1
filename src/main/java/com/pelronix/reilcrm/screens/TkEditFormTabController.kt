/*
 * Shows an existing record in an edit form split into tabs, with one TKEditFormFragment page per
 * row of the form's tab list, and saves it. Start-up runs in a fixed order: the arguments are
 * read, the toolbar is set, the pager is built, and only then are the click handlers attached. A
 * save collects every tab's values into the shared aCommonEditArrayList, validates them and
 * applies the save-time action-builder rules. It then writes one UPDATE statement plus audit wall
 * entries and finishes through onSaveOk once the user confirms. The more icon builds a context
 * menu from database rows and opens the screen picked from it, parking the edited values in the
 * activity so onResume can restore them.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.TKAddFormTab
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKAutoTaskCreation
import com.pelronix.reilcrm.utils.TKCopyModuleData
import com.google.android.material.tabs.TabLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.utils.TKSecurityRole
import androidx.appcompat.widget.Toolbar
import com.pelronix.reilcrm.pojo.ContextMenu
import com.pelronix.reilcrm.utils.ExportDB
import com.pelronix.reilcrm.utils.Utility
import com.google.gson.Gson
import java.io.File
import androidx.appcompat.widget.AppCompatTextView
import com.pelronix.reilcrm.pojo.MobileForm
import android.app.AlertDialog
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import com.pelronix.reilcrm.screens.checklist.TKCheckListFragment
import com.pelronix.reilcrm.screens.checklist.TKViewCheckListFragment
import com.pelronix.reilcrm.utils.CategoryDropdownAdapter
import com.pelronix.reilcrm.utils.CategoryDropdownMenu
import android.app.Dialog
import java.text.ParseException
import android.view.Window
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.io.Serializable
import java.text.SimpleDateFormat

/**
 * Acts both as a Fragment and as the videointerface callback: updateAttachmentintoDb hands this
 * instance to TKHelper.editCompressImageVideo, and onTaskCompleted is where a save that carried
 * attachments finishes.
 */
class TkEditFormTabController : Fragment(), videointerface {

    /**
     * Finishing step for saves with attachments. In that case insertIntoDB shows no success alert
     * itself, so the libraries are inserted here and the alert is shown here; its Ok then runs
     * onSaveOk. The size logged under the tag Test is only diagnostic output.
     */
    override fun onTaskCompleted(attachmentList: ArrayList<MobileLibraries>) {
        mDBHelper.insertMobileLibraries(attachmentList)
        Log.e("Test", "" + attachmentList.size)
        showBackAlert("Updated successfully ")
    }
    /**
     * Owns the back stack for this screen. Its mBackStackCount decides the toolbar layout and is
     * the key under which edited values are parked, and onBackPress closes the screen after a
     * save.
     */
    private lateinit var mFragmentManager: TKFragmentManager
    private lateinit var mContext: Context
    lateinit var mView : View
    /**
     * Starts as an empty MobileView and is replaced from the Pass_mobile_view argument when that
     * key is present, together with mPassTabId from Pass_tab.
     */
    private lateinit var mPassMobileView: MobileView
    lateinit var mPassId: String //RecordID Object ID
    /**
     * Module handed to the update listener. It and passTabId are set only through
     * setonFormUpdateListener, and onSaveOk calls the listener only when both are present.
     */
    var mPassObject: Module? = null
    /**
     * Nullable only until init looks it up. Every later use force-unwraps it, so nothing may touch
     * it before onCreateView has run.
     */
    private var viewPager: ViewPager? = null
    private lateinit var tabLayout: TabLayout
    /**
     * Back stack depth last read in onResume or onResumeFragment. onResume uses it as the key for
     * restoring values parked before a context-menu screen opened.
     */
    var mBackstackCount: Int = 0
    lateinit var mType: String
    /**
     * Tab rows of the form. setTabView replaces this list with the rows from the database and adds
     * one page per row, and ViewPagerAdapter.getItem gives row n to page n as the Tab argument.
     */
    lateinit var mTabList: ArrayList<TKAddFormTab>
    lateinit var adapter: ViewPagerAdapter
    /**
     * Listener told that the record changed; it is registered through setonFormUpdateListener.
     */
    var onFormUpdatedAndEditListener: onFormUpdatedAndEditListener? = null
    lateinit var mPassName: String
    /**
     * Result of the last validation pass. checkValidation sets it to true at the start and to
     * false at the first failing field, and checkMinAndMaxValidation can also set it to false.
     * insertFormDetail and insertIntoDB continue only while it is true.
     */
    var abool: Boolean = true
    lateinit var mActionBuilder: TKActionBuilder
    /**
     * Passed to every tab as the ContextMenu argument; nothing in this class changes it from
     * false.
     */
    var mShowContextMenu: Boolean = false
    /**
     * Mobile form ID from AssociatedMobileFormID. It loads the form and tabs on phones, and on
     * tablets without a tablet form ID. It also keys the save-time action-builder rules, the save
     * popup, the IM Wall check and the copy-data step.
     */
    var mFormID: String = ""
    /**
     * Name of the loaded form, set by setupViewPager; it is the title of the save popup and is
     * passed to every tab.
     */
    var mFormName: String = ""
    /**
     * Tablet form ID from AssociatedTabletFormID. When it is non-empty on a tablet, it takes the
     * place of mFormID for loading the form and its tabs, with the T variant instead of M.
     */
    var mTabletID: String = ""
    /**
     * Module of the record being edited. Its internal name is the table name in the update and its
     * ID drives the security and context-menu lookups. Its Allow flags switch auditing, tasks,
     * images, documents and activity entries on or off.
     */
    lateinit var aObjectModule: Module
    /**
     * Module from from_Module, read only when the Document key is present. Its ID replaces the
     * ModuleID column value in the update when mAllowDocument is AllowDocument.
     */
    private var mModule: Module? = null
    private var mPassTabId: String = ""
    private var mIsLibrary: String = ""
    private var passTabId = ""
    /**
     * Set from the FROM argument; the back icon calls onBackPress whether it is true or not.
     */
    private var aNotificationFrom : Boolean = false
    /**
     * True when the screen was opened from a subgrid or has opened a dynamic screen from the more
     * menu. onResume restores the parked values only while it is true and the back stack is at
     * least two deep.
     */
    var mContextBool: Boolean = false
    lateinit var mDBHelper: TKDbHelper
    lateinit var mCopyModuleData: TKCopyModuleData
    lateinit var mAutoTaskCreation: TKAutoTaskCreation
    /**
     * Attachments of the last save. insertIntoDB clears this list after the update statement has
     * run, refills it from every tab and passes it to updateAttachmentintoDb.
     */
    var attachmentList = ArrayList<MobileLibraries>()
    /**
     * Page fragments in tab order. Each new ViewPagerAdapter creates this list and addFragment
     * fills it, so setTabView must have run before a save, which casts every entry to
     * TKEditFormFragment.
     */
    lateinit var mFragmentList: ArrayList<Fragment>
    /**
     * Index of the tab last picked in the form_tabs bar; currentFragment returns the page at this
     * index.
     */
    var aPage: Int = 0
    var aListItem: HashMap<String, String> = HashMap()
    /**
     * business_ID argument, read only when Document is present. In AllowDocument mode it is
     * written into the RecordID column in place of the edited value.
     */
    private var mRecordID: String = ""
    /**
     * Document argument. Only the exact value AllowDocument switches on the RecordID and ModuleID
     * overrides in insertIntoDB. It is also passed on to every tab and to the view-checklist
     * screen.
     */
    private var mAllowDocument: String = ""
    /**
     * EntityContext argument passed on to every tab; it stays empty when the key is absent.
     */
    var mEntityContext: String = ""
    /**
     * Task argument passed on to every tab; it stays empty when the key is absent.
     */
    var mTaskContext: String = ""
    val mLogger = Logger()
    /**
     * Subgrid-to-core field mappings gathered from every tab at save time. onSaveOk sends them to
     * updateSubgridValueToCoreValue after the user confirms the saved message.
     */
    var subgridFieldToCoreFieldList: ArrayList<SubgridFieldToCoreField> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Also stored in the companion's mViews, where code that holds only the class can reach
        // the view of the latest instance.
        mView = inflater.inflate(R.layout.fragment_add_form_controller, container, false)
        mViews = mView
        init()
        return mView
    }

    /**
     * Fields are created before the calls at the end. getBundleValue fills the IDs that the
     * toolbar and the pager read, and setToolbar may show the save icon. setupViewPager runs after
     * it, so its hiding of the save icon and its form-name title take effect over what setToolbar
     * set.
     */
    private fun init() {
        //Default Values
        mShowHtmlAlert = true
        //Initialize FragmentManager
        mFragmentManager = TKFragmentManager(activity!!)
        mDBHelper = TKDbHelper(activity!! as Context)
        mContext = activity!! as Context
        viewPager = mView.findViewById<View>(R.id.form_viewpager) as ViewPager
        tabLayout = mView.findViewById<View>(R.id.common_tabs) as TabLayout
        mCopyModuleData = TKCopyModuleData(activity!! as Context)
        mAutoTaskCreation = TKAutoTaskCreation(activity!! as Context)
        mTabList = ArrayList()
        // aCommonEditArrayList lives in the companion, so this replaces the list for every
        // instance, and the save path reads the new empty list from here on.
        aCommonEditArrayList = ArrayList()
        mActionBuilder = TKActionBuilder(activity!! as Context)
        getBundleValue()
        setToolbar()
        // setupViewPager needs mFormID, mTabletID and aObjectModule from getBundleValue. It also
        // creates mFragmentList and the adapter that a save click relies on.
        setupViewPager(viewPager!!)
        // Handlers are attached last, once the pager has created the page fragments that a save
        // click reads.
        clickListener()
    }

    /**
     * Reads the screen's arguments. type, pass_Module, pass_id, pass_record_name,
     * AssociatedMobileFormID and AssociatedTabletFormID are required. A missing one throws inside
     * the try, the catch only prints the trace, and every field assigned after the failing line
     * keeps its default or stays uninitialised. aObjectModule and mPassMobileView get empty
     * objects first, so they are set even then.
     */
    private fun getBundleValue() {
        try {
            aObjectModule = Module()
            mPassMobileView = MobileView()
            if (arguments != null) {
                mType = arguments!!.getString("type")!!
                aObjectModule = arguments!!.getSerializable("pass_Module") as Module
                mPassId = arguments!!.getString("pass_id")!!
                mPassName = arguments!!.getString("pass_record_name")!!
                // The tab ID and the mobile view are read as a pair, keyed on the presence of the
                // view.
                if (arguments!!.containsKey("Pass_mobile_view")) {
                    mPassTabId = arguments!!.getString("Pass_tab")!!
                    mPassMobileView = arguments!!.getSerializable("Pass_mobile_view") as MobileView
                }
                if (arguments!!.containsKey("IsLibrary")) {
                    mIsLibrary = arguments!!.getString("IsLibrary")!!
                }

                // The Document key brings three values together: the source module, the business
                // record ID and the document mode.
                if (arguments!!.containsKey("Document")) {
                    mModule = arguments!!.getSerializable("from_Module") as Module
                    mRecordID = arguments!!.getString("business_ID") as String
                    mAllowDocument = arguments!!.getString("Document") as String
                }
                if (arguments!!.containsKey("FROM")) {
                    aNotificationFrom = arguments!!.getBoolean("FROM")

                }
                mFormID = arguments!!.getString("AssociatedMobileFormID") as String
                mTabletID = arguments!!.getString("AssociatedTabletFormID") as String

                if (arguments!!.containsKey("Task")) {
                    mTaskContext = arguments!!.getString("Task") as String
                }

                // The callers put the flag as a Boolean; only true marks an open from a subgrid.
                if (arguments!!.getBoolean("_FRom_SubGrid")) {
                    mContextBool = true
                }
                if (arguments!!.containsKey("EntityContext")) {
                    mEntityContext = arguments!!.getString("EntityContext") as String

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Sets up the toolbar icons, title and notification count; the save button depends on
    // the user type and the module's form security role.
    private fun setToolbar() {
        // At the root of the back stack (depth 1) the toolbar shows the drawer icon and hides
        // save. Deeper, it shows the back icon and save and hides search. The title is the module
        // name in both cases, and setupViewPager later replaces it with the form name.
        if (mFragmentManager!!.mBackStackCount == 1) {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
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
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            val toolBarTitle = aObjectModule.moduleName ?: ""
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).setText(toolBarTitle)
        }


        // What the branches above set for the save icon is overridden here. For the one fixed
        // user-type ID the icon is always shown; for every other type setSecurityRole decides.
        if (!TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true)) {
            setSecurityRole()
        } else {
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.VISIBLE
        }

        // The notification badge is shown at every depth and then handed to
        // setNotificationCountwithNavigation together with the view and the back stack.
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
        TKHelper().setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)

    }
    /**
     * Asks TKSecurityRole for this module's form roles with the argument 2. Save is shown only
     * when at least one role row comes back and the first row's isEditable is exactly 1, so a null
     * or empty list hides it.
     */
    private fun setSecurityRole() {
        val aObjectSecurityClass = TKSecurityRole(this.activity!!)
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

    private fun clickListener() {
        mView.findViewById<ImageView>(R.id.common_nav_save_img).setOnClickListener {
            //Copy the app database to external storage in debuggable builds only
            if ((mContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                ExportDB.copyAppDbToExternalStorage(activity as Context)
            }
            val aHelper = TKHelper()
            aHelper.hideKeyboard(mContext!!)
            mView.findViewById<ImageView>(R.id.common_nav_save_img).invalidate()
            // The icon is disabled before saving so a second tap cannot start another save. It is
            // turned back on by the validation alert's Ok, a failing subgrid check, a failed
            // update, a validation exception, and onSaveOk.
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = false
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = false
            // The whole save runs synchronously inside this click, on the main thread.
            insertFormDetail()

        }

        // Builds three lists from the database each time the icon is tapped: form entries
        // (aContextmenu), activity entries (aActivityContextMenu) and view entries
        // (aViewContextmenu). It then hands them to showCategoryMenu. Each part is switched on or
        // off by a module flag and shaped by the user type.
        mView.findViewById<ImageView>(R.id.common_nav_more_img).setOnClickListener {
            var aContextmenu: ArrayList<ContextMenu>
            var aViewContextmenu: ArrayList<ContextMenu>
            // The module's FieldLookup categories; each one is used as a key for the form and view
            // lookups below.
            val aCategoryList = mDBHelper.getContextMobileForm("FieldLookup", aObjectModule.moduleID!!)
            val aSecurityRole = TKSecurityRole(activity!!).getSecurityRole()
            val aSecurityRoleID = aSecurityRole?.securityRoleID
            aContextmenu = ArrayList<ContextMenu>()
            val aActivityContextMenu = ArrayList<ContextMenu>()
            aViewContextmenu = ArrayList<ContextMenu>()

            var aFormContext: ArrayList<ContextMenu>?
            var aViewContext: ArrayList<ContextMenu>?
            val aStr = StringBuilder()

            // On tablets (the isTablet resource) each form lookup first asks for the 0 variant and
            // falls back to 1 when that comes back empty. On phones only 1 is asked.
            val includeTabs = resources.getBoolean(R.bool.isTablet)
            // For the one fixed user-type ID the lookups run per category without a security role.
            // Every other type uses a single quoted list of all categories together with its
            // security role ID.
            if(TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                for (aForm in aCategoryList) {
                    if(includeTabs) {
                        aFormContext = mDBHelper.getAdminFormContextMenu("MobileForm", aForm, "0")
                    }else{
                        aFormContext = mDBHelper.getAdminFormContextMenu("MobileForm", aForm, "1")
                        aContextmenu.addAll(aFormContext)
                    }
                    // On tablets an empty 0 result is replaced by the 1 result, and a non-empty
                    // one is kept. On phones the result was already added above, so neither branch
                    // here adds it a second time.
                    if(includeTabs && aFormContext.isEmpty()){
                        aFormContext = mDBHelper.getAdminFormContextMenu("MobileForm", aForm, "1")
                        aContextmenu.addAll(aFormContext)
                    }else if(includeTabs && aFormContext.size > 0){
                        aContextmenu.addAll(aFormContext)
                    }
                    aViewContext = mDBHelper.getViewContextMenu("MobileView",aForm)
                    aViewContextmenu.addAll(aViewContext)
                }
            } else {
                // Builds a quoted, comma-separated list: categories A and B give 'A','B', which
                // goes through removeLastChar before it is used.
                if(aCategoryList.isNotEmpty() && aCategoryList.size > 0) {
                    for (i in 0 until aCategoryList.size) {
                        aStr.append("'" + aCategoryList[i] + "'")
                        aStr.append(",")
                    }
                    val listSelection = TKHelper().removeLastChar(aStr.toString())

                    if (listSelection.isNotEmpty()) {
                        // On tablets the tab variant of the form entries is tried first, and the
                        // plain form query runs only when that gives nothing. The view entries use
                        // the same list and role on both device types.
                        if(includeTabs) {
                            aContextmenu.addAll(mDBHelper.getTabFormContextMenu("MobileForm", listSelection, aSecurityRoleID))
                            if(aContextmenu.isEmpty() && aContextmenu.size == 0){
                                aContextmenu.addAll(mDBHelper.getFormContextMenu("MobileForm", listSelection, aSecurityRoleID))
                            }
                        }else{
                            aContextmenu.addAll(mDBHelper.getFormContextMenu("MobileForm", listSelection, aSecurityRoleID))
                        }
                        aViewContextmenu.addAll(mDBHelper.getCurrentViewContextMenu("MobileView",listSelection, aSecurityRoleID))
                    }
                }
            }
            // Images and Videos entries: for every library module of type ImagesVideos the
            // matching form entries are fetched and relabelled with that module's name and
            // internal name. The menu then shows the library name, and the selection handler
            // passes it on as InternalName.
            if (aObjectModule.allowImage == "1") {
                // Add Image option in more menu
                val aLibraryModuleList = mDBHelper.getLibraryModules("Module", "ImagesVideos")
                // For the fixed user-type ID the fetched form entries do not depend on the module
                // in the loop. The containsAll check keeps an identical set from being added again
                // for a later module, as judged by ContextMenu equality.
                if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                    for (i in 0 until aLibraryModuleList.size) {
                        var aTempContext: ArrayList<ContextMenu>
                        if(includeTabs) {
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("0", "ImagesVideos")
                        }else{
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("1", "ImagesVideos")
                        }
                        if(includeTabs && aTempContext.isEmpty()){
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("1", "ImagesVideos")
                        }
                        val aLibModule = aLibraryModuleList[i]
                        var aLibModuleLayouts = aTempContext
                        // Rewrites each entry in place; the cast and the write-back leave the list
                        // holding the same objects with new names.
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout
                        }
                        aLibModuleLayouts = mDBHelper.getAdminViewLibContextMenu("ImagesVideos")
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        // The entries are added only when they are not all present already, so a
                        // repeated set is skipped as a whole.
                        if (!aContextmenu.containsAll(aTempContext)) {
                            aContextmenu.addAll(aTempContext)
                        }
                    }
                } else {
                    // Other user types ask per library module, by its module ID, with the same
                    // tablet fallback from 0 to 1.
                    for (i in 0 until aLibraryModuleList.size) {
                        var aModuleLayouts: java.util.ArrayList<ContextMenu>
                        if(includeTabs) {
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "0")
                        }else{
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "1")
                        }
                        if(includeTabs && aModuleLayouts.isEmpty()){
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "1")
                        }
                        val aLibModule = aLibraryModuleList[i]
                        for ((j, aObj) in aModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aModuleLayouts[j] = aLibModuleLayout

                        }
                        var aLibModuleLayouts: java.util.ArrayList<ContextMenu> = mDBHelper.getSecViewLibContextMenu("MobileView",aLibraryModuleList[i].moduleID!!)
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        if (!aContextmenu.containsAll(aModuleLayouts)) {
                            aContextmenu.addAll(aModuleLayouts)
                        }
                    }
                }
            }

            // When the module allows tasks, the task view entries of every task module go into the
            // view list. showCategoryMenu lists view entries whose form name is Task before all
            // the others.
            if (aObjectModule.isAllowTask == "1") {
                //Task context menu add to view context menu
                val aTaskModuleID = mDBHelper.getModuleTaskID("Module")
                for (taskModule in aTaskModuleID) {
                    aViewContextmenu.addAll(mDBHelper.getAdminTaskContextMenu2("MobileView",taskModule.moduleID!!))
                }

            }
            // Document entries follow the same steps as the image entries above, using the
            // Documents library type.
            if (aObjectModule.allowDocument == "1") {
                // Add Document option in more menu
                val aLibraryModuleList = mDBHelper.getLibraryModules("Module", "Documents")
                if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                    for (i in 0 until aLibraryModuleList.size) {
                        var aTempContext: ArrayList<ContextMenu>
                        if(includeTabs) {
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("0", "Documents")
                        }else{
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("1", "Documents")
                        }
                        if(includeTabs && aTempContext.isEmpty()){
                            aTempContext = mDBHelper.getAdminFormLibContextMenu("1", "Documents")
                        }
                        val aLibModule = aLibraryModuleList[i]
                        var aLibModuleLayouts = aTempContext
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        aLibModuleLayouts = mDBHelper.getAdminViewLibContextMenu("Documents")
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        if (!aContextmenu.containsAll(aTempContext)) {
                            aContextmenu.addAll(aTempContext)
                        }
                    }
                } else {
                    for (i in 0 until aLibraryModuleList.size) {
                        var aModuleLayouts: ArrayList<ContextMenu>
                        if(includeTabs) {
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "0")
                        }else{
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "1")
                        }
                        if(includeTabs && aModuleLayouts.isEmpty()){
                            aModuleLayouts = mDBHelper.getSecFormLibContextMenu(aLibraryModuleList[i].moduleID!!, "1")
                        }
                        val aLibModule = aLibraryModuleList[i]
                        for ((j, aObj) in aModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aModuleLayouts[j] = aLibModuleLayout
                        }
                        val aLibModuleLayouts = mDBHelper.getSecViewLibContextMenu("MobileView",aLibraryModuleList[i].moduleID!!)
                        for ((j, aObj) in aLibModuleLayouts.withIndex()) {
                            val aLibModuleLayout = aObj as ContextMenu
                            aLibModuleLayout.formName = aLibModule.moduleName
                            aLibModuleLayout.internalName = aLibModule.internalName
                            aLibModuleLayouts[j] = aLibModuleLayout

                        }
                        if (!aContextmenu.containsAll(aModuleLayouts)) {
                            aContextmenu.addAll(aModuleLayouts)
                        }
                    }
                }
            }
            // Activity entries come from the modules flagged to show in this module's context,
            // whose IDs are joined into a quoted list such as 'X','Y',. The fixed user-type ID
            // queries each module on its own; other types query only when the joined list is not
            // empty, using the security role.
            if (aObjectModule.allowActivity == "1") {
                //Lay out adding in activity
                try {
                    val aModuleShowInContext = mDBHelper.getModuleShowInContext("Module",aObjectModule.moduleID!!)
                    // aStr still holds the category list from above, so it is emptied before it is
                    // reused.
                    aStr.setLength(0)
                    for (i in 0 until aModuleShowInContext.size) {
                        aStr.append("'" + aModuleShowInContext[i].moduleID + "'")
                        aStr.append(",")
                    }
                    var listSelection = TKHelper().removeLastChar(aStr.toString())
                    if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
                        for(i in 0 until aModuleShowInContext.size){
                            val aModuleActivityContext =  mDBHelper.getIsActivityContextMenu("MobileView", aModuleShowInContext[i].moduleID!!)
                            aActivityContextMenu.addAll(aModuleActivityContext)
                        }
                    } else if(listSelection.length > 0){
                        // On tablets the tab query runs once for the whole list, and the per-ID
                        // security query runs only when that gives nothing. On phones the per-ID
                        // query runs for each ID.
                        val activityModuleIDS = TKHelper().stringToArray(listSelection,",")
                        if(includeTabs) {
                            aActivityContextMenu.addAll(mDBHelper.getTabIsActivityFormContextMenu("MobileForm", listSelection, aSecurityRoleID))
                            if(aActivityContextMenu.isEmpty() && aActivityContextMenu.size == 0){
                                for(i in 0 until activityModuleIDS.size) {
                                    aActivityContextMenu.addAll(mDBHelper.getIsActivityFormContextMenuSecurity("MobileForm", activityModuleIDS[i], aSecurityRoleID))
                                }
                            }
                        } else {
                            for(i in 0 until activityModuleIDS.size) {
                                aActivityContextMenu.addAll(mDBHelper.getIsActivityFormContextMenuSecurity("MobileForm", activityModuleIDS[i], aSecurityRoleID))
                            }
                        }
                    }

                } catch (ex: Exception) {
                    // A failure in the activity lookups is printed, and the menu still opens with
                    // whatever lists were filled so far.
                    ex.printStackTrace()
                }
            }
            // The toolbar is the anchor that showCategoryMenu positions the dropdown against.
            showCategoryMenu(mView.findViewById<Toolbar>(R.id.common_toolbar_nav),aContextmenu,aActivityContextMenu, aViewContextmenu)
        }

        // Both branches close the screen the same way, through onBackPress.
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
            if(aNotificationFrom){
                mFragmentManager!!.onBackPress()
            } else {
                mFragmentManager!!.onBackPress()
            }
        }
    }


    /**
     * Kept in the companion object, these are shared by every instance of the class. Init of any
     * new instance replaces aCommonEditArrayList and mViews and resets mShowHtmlAlert to true.
     */
    companion object {
        /**
         * Edited field values of the record. Validation, the action-builder rules, the update
         * statement, auditing, the auto-task step and the copy-data step all read or change this
         * single list.
         */
        lateinit var aCommonEditArrayList: ArrayList<CommonSaveValue>
        lateinit var mViews: View
        var mShowHtmlAlert = true

        /**
         * Returns a bare instance. The caller must set the arguments that getBundleValue expects
         * before the fragment is shown.
         */
        @JvmStatic
        fun newInstance(): TkEditFormTabController {
            return TkEditFormTabController()
        }
    }
    /**
     * The save pipeline runs in order. Each tab is given its pager and position and asked for its
     * values, and its subgrid-to-core mappings are gathered. checkValidation then decides abool.
     * Only if it passes are the subgrids checked tab by tab, the concat and subgrid-frequency
     * rules applied, and insertIntoDB run. Any exception is printed and ends the save.
     */
    private fun insertFormDetail()
    {
        try {
            for (i in 0 until mFragmentList.size) {
                // Every page is cast to TKEditFormFragment, so a page of any other type ends the
                // save in the catch.
                val fragment = mFragmentList[i] as TKEditFormFragment
                fragment.setViewPagerandPostion(viewPager, i)
                 fragment.getFormValue()

                subgridFieldToCoreFieldList.addAll(fragment.subgridFieldToCoreFieldList)
            }

            // Validation alone decides abool here; the alert it shows lets the user fix the field
            // and tap save again.
            checkValidation()

            if (abool) {
                for (i in 0 until mFragmentList.size) {
                    val fragment = mFragmentList[i] as TKEditFormFragment
                    // The first tab whose subgrid check fails re-enables the save icon and stops
                    // the save; later tabs are not checked and nothing is written.
                    if (!fragment.checkSubgridValue(mView)) {
                        mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
                        mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
                        return
                    }
                }

                // The rules run after the subgrid check and before insertIntoDB, because they
                // change values in aCommonEditArrayList that the update statement then writes.
                // insertIntoDB gets this fragment's own attachmentList.
                checkConCatActionBuilder()

                checkSubGridFrequencyActionBuilder()

                //Add Sync Data to Local
                insertIntoDB(attachmentList)
            }


        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    //This is Used to Check Concat on Save ActionBuilder
    private fun checkConCatActionBuilder()
    {
        // The action builder returns either an empty list or a field ID at position 0 and a value
        // at position 1. Every entry whose field ID matches that ID, ignoring case, gets the
        // value. For example, F1 and A-B set the value of the entry with field ID f1 to A-B.
        try {
            val abuilderarraylist: ArrayList<String> = mActionBuilder.checkConcateOnSaveActionBuilder(mFormID, aCommonEditArrayList)
            if (abuilderarraylist.size > 0) {

                aCommonEditArrayList.filter {
                    it.getFieldID().equals(abuilderarraylist.get(0), true)
                }.forEach {
                    it.setValue(abuilderarraylist.get(1))
                }

                mLogger.e("FieldId",abuilderarraylist.get(0))
                mLogger.e("value",abuilderarraylist.get(1))
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    //this function is used to check Subgrid Frequency on save
    private fun checkSubGridFrequencyActionBuilder()
    {
        // For every value marked as a subgrid (1), looks up the subgrid row and its frequency
        // rules by field ID. Each rule is applied through the first tab that reports the subgrid's
        // internal name as local: the computed value goes into every entry whose field ID matches
        // the rule's save-on field, ignoring case, and the tab loop stops. An empty result leaves
        // the values as they are and lets the next tab try.
        try {
           for (i in 0 until aCommonEditArrayList.size) {
                if ((aCommonEditArrayList[i].getIsSubgrid() == "1")) {
                    val msubGrid = mDBHelper.getSubGrid("MobileSubgrid",
                            aCommonEditArrayList[i].getFieldID()!!)
                    val arraylistActionBuilder =
                        mActionBuilder.checkSUbGridFreuquencyOnSaveActionBuilder(aCommonEditArrayList[i].getFieldID()!!)
                    if (arraylistActionBuilder!!.size > 0) {
                        for (j in 0 until arraylistActionBuilder.size) {
                            val oldFileName=msubGrid.InternalName
                            for (frafragmentposition in 0 until mFragmentList.size) {
                                val fragment = mFragmentList[frafragmentposition] as TKEditFormFragment
                                if(fragment.checkSubgridIsLocalValue(oldFileName!!)){
                                    val value = mActionBuilder.setSubGridFreuquencyOnSaveActionBuilder(arraylistActionBuilder[j], aCommonEditArrayList)
                                    if (value.isNotEmpty()) {
                                        aCommonEditArrayList.filter {
                                            it.getFieldID()!!.equals(arraylistActionBuilder[j].getSaveOnFieldID(), true)
                                        }.forEach {
                                            it.setValue(value)
                                        }
                                        break
                                    }
                                }
                            }

                        }
                    }


                }

            }
        } catch(e:Exception){
            e.printStackTrace()
        }
    }


    // Builds the update statement for the edited fields, writes an audit wall entry for each
    // changed field, then saves the record, its attachments and the automatic tasks.
    private fun insertIntoDB(attachmentList: ArrayList<MobileLibraries>) {

        // Collects 'Column'='value', pairs for the SET clause. Each pair ends with a comma, and
        // the string, which ends with a comma after ModifiedBy, goes through removeLastChar when
        // the statement is assembled.
        var StrQry = java.lang.StringBuilder()
        // Quoted once for the SQL text and written to ModifiedBy and ModifiedOn at the end of the
        // SET clause.
        val aLastUpdatedBy = "'" + TKHelper().getCurrentUser() + "'"
        val aLastUpdatedOn = "'" + TKHelper().getUTCTime() + "'"
        // Receives the new value of the module's Name field (the internal name plus Name),
        // captured only when auditing is on; saveRecordAudit puts it into the record-level entry.
        var oldSelectedID = ""
        val size = aCommonEditArrayList.size

        for (i in 0 until size) {
            // Fields whose internal name is not a column of the module's table are left out of the
            // statement and get no audit entry.
            if (mDBHelper.isColumnExists(aObjectModule.getInternalName()!!,aCommonEditArrayList.get(i).getInternalName()!!)) {
                // The modification columns and the local flag are skipped here because the
                // statement sets ModifiedOn, IsLocal and ModifiedBy itself below, and CreatedOn
                // and CreatedBy are left out entirely.
                if (("${aCommonEditArrayList[i].getInternalName()}" != "ModifiedOn") &&
                    ("${aCommonEditArrayList[i].getInternalName()}" != "ModifiedBy") &&
                    ("${aCommonEditArrayList[i].getInternalName()}" != Utility.isLocal) &&
                    ("${aCommonEditArrayList[i].getInternalName()}" != "CreatedOn") &&
                    ("${aCommonEditArrayList[i].getInternalName()}" != "CreatedBy")
                ) {
                    // A null value becomes an empty string before replaceString, and the result is
                    // wrapped in single quotes.
                    var updateValue = "'" + TKHelper().replaceString(aCommonEditArrayList[i].getValue() ?: "") + "'"
                    // In AllowDocument mode, RecordID and ModuleID take the business record ID and
                    // the source module's ID instead of the edited values; mModule was read from
                    // the same Document argument block.
                    if (mAllowDocument.isNotEmpty() && mAllowDocument == "AllowDocument") {

                        if (aCommonEditArrayList[i].getInternalName()=="RecordID") {
                            updateValue = "'" + mRecordID + "'"
                        } else if (aCommonEditArrayList[i].getInternalName()=="ModuleID") {
                            updateValue = "'" + mModule!!.getModuleID()!! +  "'"
                        }
                    }

                    // Example: internal name Phone with the value 5551234 after replaceString
                    // appends 'Phone'='5551234', to the clause.
                    StrQry.append("'" + aCommonEditArrayList[i].getInternalName() + "'" + "=" + updateValue)
                    StrQry = StrQry.append(",")

                    // Audit entries are written per changed field only when the module allows
                    // auditing and the field itself is marked for form auditing. They go through
                    // saveIMWall with the record ID mPassId.
                    if (aObjectModule.getAllowAuditing() == "1") {
                        val mFieldName: String = aCommonEditArrayList[i].getFieldName()!!
                        val mOldValues: String? = aCommonEditArrayList[i].getOldValue()
                        val mValues: String? = aCommonEditArrayList[i].getValue()
                        val mHiddenTextValue: String? = aCommonEditArrayList[i].getTextValue()
                        val mFieldInternalName: String = aCommonEditArrayList[i].getInternalName()!!
                        // Only the first matching field sets it; a later one is ignored because
                        // oldSelectedID is no longer empty.
                        if (mFieldInternalName == aObjectModule.getInternalName() + "Name" && oldSelectedID == "") {
                            oldSelectedID = mValues!!
                        }
                        if (aCommonEditArrayList[i].isFormAuditing() == "1") {
                            val mFieldType = aCommonEditArrayList[i].getFieldType()

                            // The field type chooses the values compared, the wording and the
                            // action code. Most types compare the old value with the raw new
                            // value. Radiobutton and DropdownList compare raw values but quote the
                            // text value, while LookupFull, FixedList and LookupLite compare the
                            // old value with the text value. Unlisted types fall to the else
                            // branch.
                            when (mFieldType) {
                                "DefaultInt"->{
                                    // Example: a field named Count changing from 3 to 5 writes
                                    // Count has been changed to "5"; clearing it writes Count
                                    // field is cleared.
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " has been changed to " + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "

                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }

                                }


                                "Fax", "Website", "Mobile" ,"SmallInt","TinyInt","BigInt" -> {
                                    // These contact and integer types use the same wording as
                                    // DefaultInt, with action code 121.
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " has been changed to " + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "

                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }

                                }
                                "Radiobutton", "DropdownList" -> {
                                    // The message quotes mHiddenTextValue, the text of the chosen
                                    // option, while the change test uses the stored values.
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " changed to " + "\"" + mHiddenTextValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                                "Email", "Phone" ,"SingleFreeText" ,"Decimal" ,"SmallInt"-> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " has been changed to " + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                                "TimeOnly", "DateOnly", "DateTime" -> {
                                    // Date and time changes use action code 201 and quote the text
                                    // value rather than the stored value.
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + "\"" + mHiddenTextValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }

                                        TKHelper().saveIMWall(
                                            "201",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "Checkbox", "ToggleSwitch" -> {
                                    if (!(mOldValues.equals(mValues))) {

                                        // Only 0 and 1 map to No and Yes, each with a leading
                                        // space, so the value 1 gives Name changed to " Yes". Any
                                        // other non-empty value gives empty quotes.
                                        var changeValue = ""
                                        if (mValues.equals("0"))
                                            changeValue = " No"
                                        if (mValues.equals("1"))
                                            changeValue = " Yes"

                                        val newValue = if (mValues != "") {
                                            mFieldName + " changed to " + "\"" + changeValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }

                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "Signature", "Image" -> {
                                    // An empty new value is checked against the attachments. The
                                    // old path and the path that getNewFileName finds for this
                                    // field are compared by file name without extension. Only a
                                    // difference is written: as updated, or as cleared when no
                                    // attachment matches.
                                    if (mValues == "") {
                                        val imgName = getNewFileName(attachmentList, mFieldName)
                                        var oldfile: File = File(mOldValues!!)
                                        var newFile: File = File(imgName)
                                        val newValue: String
                                        if (oldfile.nameWithoutExtension != newFile.nameWithoutExtension) {
                                            newValue = if (imgName != "") {
                                                mFieldName + " updated "
                                            } else {
                                                mFieldName + " field is cleared "
                                            }
                                            TKHelper().saveIMWall(
                                                "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    } else {
                                        // A non-empty new value is compared as text with the old
                                        // one, and the wall says only that the field was updated,
                                        // without the file name.
                                        if (!(mOldValues.equals(mValues))) {
                                            val newValue = if (mValues != "") {
                                                mFieldName + " updated "
                                            } else {
                                                mFieldName + " field is cleared "
                                            }
                                            TKHelper().saveIMWall(
                                                "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    }
                                }
                                "Document" -> {
                                    // Documents follow the image rules above, with link updated
                                    // wording.
                                    if (mValues == "") {
                                        val imgName = getNewFileName(attachmentList, mFieldName)
                                        var oldfile: File = File(mOldValues!!)
                                        var newFile: File = File(imgName)
                                        val newValue: String
                                        if (oldfile.nameWithoutExtension != newFile.nameWithoutExtension) {
                                            newValue = if (imgName != "") {
                                                mFieldName + " link updated "
                                            } else {
                                                mFieldName + " field is cleared "
                                            }
                                            TKHelper().saveIMWall(
                                                "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    } else {
                                        if (!(mOldValues.equals(mValues))) {
                                            val newValue = if (mValues != "") {
                                                mFieldName + " link updated "
                                            } else {
                                                mFieldName + " field is cleared "
                                            }
                                            TKHelper().saveIMWall(
                                                "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    }
                                }
                               "Percentage" -> {
                                    // Example: Discount changing to 15 gives Discount updated to
                                    // 15%.
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + "${mValues}%"
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "SmallMoney", "BigMoney" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        // The amount is written after the character held in
                                        // curreny and a space.
                                        val curreny = '\u20AC'
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + curreny + " ${mValues}"
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "MultiHTMLText", "MultiFreeText" -> {
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            // Long text goes on a new line after updated... and is
                                            // quoted in full.
                                            mFieldName + " updated... \n" + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }
                                "LookupFull" -> {
                                    // The change test compares the old value with the text value,
                                    // and an empty raw value still counts as cleared.
                                    if (!(mOldValues.equals(mHiddenTextValue))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " changed to " + "\"" + mHiddenTextValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                                "FixedList" -> {
                                    // Same rule as LookupFull, with updated to wording.
                                    if (!(mOldValues.equals(mHiddenTextValue))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + "\"" + mHiddenTextValue + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }


                                "Alphanumeric","Numeric" -> {
                                    // The value is appended without quotation marks, for example
                                    // Code updated to A12.
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " updated to " + mValues
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                                "LookupLite" -> {

                                    // People lookups get their own wording and action codes:
                                    // AssignedTo 103, SharedWith 104 and NotifyTo 106. Any other
                                    // LookupLite field uses the generic changed to message with
                                    // 121. The comma-separated text is joined into prose, so A,B,C
                                    // becomes A,B and C, and a single name stays as it is.
                                    if (aCommonEditArrayList[i].getInternalName()
                                            .equals("AssignedTo")
                                    ) {

                                        if (!(mOldValues.equals(mHiddenTextValue))) {
                                            var msgtxt = ""

                                            val newValue = if (mValues != "") {
                                                var splitList = mHiddenTextValue!!.split(",")
                                                val sb = java.lang.StringBuilder()
                                                for (i in splitList.indices) {
                                                    // The first name is appended bare, the last one
                                                    // after " and ", and every name in between after a
                                                    // comma.
                                                    if ((i == 0 && i == splitList.size) || i == 0)
                                                        sb.append(splitList.get(i))
                                                    else if (i == splitList.size - 1) {
                                                        sb.append(" and ")
                                                        sb.append(splitList.get(i))
                                                    }
                                                    else {
                                                        sb.append(",")
                                                        sb.append(splitList.get(i))
                                                    }
                                                }
                                                msgtxt = mFieldName + " is assigned to " + sb
                                                msgtxt
                                            } else {
                                                msgtxt = mFieldName + " field is cleared "
                                                msgtxt
                                            }


                                            TKHelper().saveIMWall("103", newValue, aObjectModule, context!!, mPassId)

                                        }
                                    } else if (aCommonEditArrayList[i].getInternalName().equals("SharedWith")) {
                                        // Same joining as for AssignedTo, with is shared with
                                        // wording and code 104.
                                        if (!(mOldValues.equals(mHiddenTextValue))) {
                                            val newValue = if (mValues != "") {



                                                var splitList = mHiddenTextValue!!.split(",")
                                                val sb = java.lang.StringBuilder()
                                                for (i in splitList.indices) {
                                                    if ((i == 0 && i == splitList.size) || i == 0)
                                                        sb.append(splitList.get(i))

                                                    else if (i == splitList.size - 1) {
                                                        sb.append(" and ")
                                                        sb.append(splitList.get(i))
                                                    }
                                                    else {
                                                        sb.append(",")
                                                        sb.append(splitList.get(i))
                                                    }
                                                }
                                                var msgtxt  = mFieldName + " is shared with " + sb
                                                msgtxt
                                            } else {
                                                var msgtxt  = mFieldName + " field is cleared "
                                                msgtxt
                                            }
                                            TKHelper().saveIMWall(
                                                "104",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    } else if (aCommonEditArrayList[i].getInternalName()
                                            .equals("NotifyTo")
                                    ) {
                                        // Same joining, with is notify to wording and code 106.
                                        if (!(mOldValues.equals(mHiddenTextValue))) {
                                            val newValue = if (mValues != "") {
                                                var splitList  = mHiddenTextValue!!.split(",")
                                                val sb = java.lang.StringBuilder()
                                                for (i in splitList.indices) {
                                                    if ((i == 0 && i== splitList.size) || i == 0)
                                                        sb.append(splitList.get(i))
                                                    else if (i == splitList.size - 1) {
                                                        sb.append(" and ")
                                                        sb.append(splitList.get(i))
                                                    }
                                                    else {
                                                        sb.append(",")
                                                        sb.append(splitList.get(i))
                                                    }
                                                }
                                               var msgtxt  =mFieldName + " is notify to " + sb
                                                    msgtxt
                                            } else {
                                                var msgtxt  =mFieldName + " field is cleared "
                                                msgtxt
                                            }

                                            TKHelper().saveIMWall(
                                                "106",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )

                                        }
                                    } else {
                                        if (!(mOldValues.equals(mHiddenTextValue))) {
                                            val newValue = if (mValues != "") {
                                                mFieldName + " changed to " + "\"" + mHiddenTextValue + "\""
                                            } else {
                                                mFieldName + " field is cleared "

                                            }
                                            TKHelper().saveIMWall(
                                                 "121",
                                                newValue,
                                                aObjectModule,
                                                context!!,
                                                mPassId
                                            )
                                        }
                                    }

                                }



                                else -> {
                                    // Fallback for every other field type: the raw values are
                                    // compared and the new one is quoted.
                                    if (!(mOldValues.equals(mValues))) {
                                        val newValue = if (mValues != "") {
                                            mFieldName + " changed to " + "\"" + mValues + "\""
                                        } else {
                                            mFieldName + " field is cleared "
                                        }
                                        TKHelper().saveIMWall(
                                            "121",
                                            newValue,
                                            aObjectModule,
                                            context!!,
                                            mPassId
                                        )
                                    }
                                }

                            }

                        }


                    }
                }
            }
        }


        // The three system columns are always appended, even when no edited field reached the
        // clause, so the SET list is never empty. IsLocal is written as the bare number 1.
        StrQry = StrQry.append("ModifiedOn" + "=" + aLastUpdatedOn)
        StrQry.append(",")
        StrQry = StrQry.append("IsLocal" + "=" + "1")
        StrQry.append(",")
        StrQry.append("ModifiedBy" + "=" + aLastUpdatedBy)
        StrQry.append(",")

        // Nothing is written unless abool is still true at this point.
        if (abool) {

            // The row is found through the column named after the module plus ID; module Contact
            // gives UPDATE Contact SET ... WHERE ContactID = 'id'.
            val aPrimaryKey: String = "" + aObjectModule.getInternalName() + "ID"

            val aViewName = aObjectModule.getInternalName()
            val aUpdQuery = "UPDATE " + aViewName + " SET " + TKHelper().removeLastChar(
                StrQry.toString()
            ) + " WHERE " + aPrimaryKey + " = " + "'" + mPassId + "'"
            mLogger.e("editFragment", aUpdQuery)
            // updateForm reports success as a Boolean. The subgrid save and the gathering of
            // attachments below run whatever it returns; only afterwards does false stop the save.
            val res = mDBHelper.updateForm(aUpdQuery)

            // Tells every tab that the form was saved, passing the values and the module; this
            // happens before the result is checked.
            setSubGridFieldSave(aCommonEditArrayList, aObjectModule)
            val size = mFragmentList.size

            // Cleared first, so only the attachments the tabs hold now are sent.
            attachmentList.clear()
            for (i in 0 until size) {

                // Every page is cast, and the attachments of all tabs are merged in tab order.
                val frag = mFragmentList[i] as TKEditFormFragment
                if (frag.attachmentList.size > 0) {
                    attachmentList.addAll(frag.attachmentList)
                }
            }
            // A failed update re-enables save and shows an alert. No audit entry, success message
            // or auto task follows.
            if (!res) {
                mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
                mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
                AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage("Unable to update the record").setPositiveButton("Ok", null).show()
                return
            } else if (attachmentList.size > 0) {
                // With attachments, the success alert is left to onTaskCompleted, and the
                // record-level audit entry is written here with code 102.
                updateAttachmentintoDb(mPassId, attachmentList)
                var s = Gson().toJson(attachmentList)
                mLogger.e("attachement list", s)
                mLogger.e("RECORDID", "" + mPassId)
                if (aObjectModule.getAllowAuditing() == "1") {
                    saveRecordAudit("102", oldSelectedID)
                }

            } else {
                // Without attachments, a save popup text set for the form is shown as HTML by
                // htmlTagValueDialog; otherwise the plain alert is shown. The Ok of either leads
                // to onSaveOk.
                if (mActionBuilder.setFormActionPopupOnSave(mFormID).isNotEmpty()) {
                    val value = mActionBuilder.setFormActionPopupOnSave(mFormID)
                    htmlTagValueDialog(mContext!!, value,"SavePopup", mFormName, "EDIT")
                } else {
                    showBackAlert("Updated successfully ")
                }

                if (aObjectModule.getAllowAuditing() == "1") {
                    saveRecordAudit("102", oldSelectedID)
                }

            }

            // Auto tasks are created after every successful update, with or without attachments,
            // when the module allows tasks and auto-creation. The last argument 2 is passed as
            // given.
            if (aObjectModule.getIsAllowTask() == "1") {
                if (aObjectModule.getIsAllowTaskAutoCreate() == "1") {
                    mAutoTaskCreation.createAutoTaskRecord(aObjectModule, aCommonEditArrayList, mPassId, null, "2")
                }
            }




        }
    }


    /**
     * Looks up the field of each attachment and returns the local file path of the last one whose
     * field internal name equals aFieldName. It returns an empty string when nothing matches or
     * the list is empty.
     */
    private fun getNewFileName(
        attachmentList: ArrayList<MobileLibraries>,
        aFieldName: String
    ): String {
        var format = ""
        for (i in 0 until attachmentList.size) {
            val data = attachmentList[i]
            val aField = mDBHelper.getFieldDetails("Field", data.MobileFormFieldID)
            if (aField.internalName == aFieldName) {
                format = data.LocalFilePath
            }
        }
        return format
    }


    /**
     * Writes one record-level wall entry when the module allows auditing. With a name value it
     * reads like Contact " Acme " Updated, with spaces inside the quotes; without one it reads
     * Contact Updated.
     */
    fun saveRecordAudit(sActionType: String, aDefValue: String) {
        if (aObjectModule.allowAuditing == "1") {
            val moduleName: String
            if (aDefValue == "") {
                moduleName = aObjectModule.internalName + " Updated"
            } else {
                moduleName = aObjectModule.internalName + " \" " + aDefValue + " \" Updated"
            }
            // The code is whatever the caller passes, 102 in this class, and the record ID and
            // module go with the message.
            TKHelper().saveIMWall(sActionType, moduleName, aObjectModule, context!!, mPassId)
        }
    }




    /**
     * Hands the attachments to TKHelper with this fragment as the videointerface and the module
     * passed twice. The save finishes when onTaskCompleted is called.
     */
    private fun updateAttachmentintoDb(
        aID: String,
        attachmentList: ArrayList<MobileLibraries>
    ) {
        TKHelper().editCompressImageVideo(
            context!!,
            attachmentList,
            this,
            aID,
            aObjectModule,
            aObjectModule
        )
    }

    /**
     * Walks aCommonEditArrayList in order and stops at the first problem. It sets abool to false,
     * shows tabChangeAlert for that field, and leaves the loop by break or return. Fields named
     * ContactName (matched with case) are skipped entirely. An exception anywhere turns abool
     * false, re-enables save and shows the generic failure alert.
     */
    private fun checkValidation() {
        abool = true
        try {
            var aAlertMsg: String
            var aObject: CommonSaveValue
            for (i in 0 until aCommonEditArrayList.size) {
                val aCustomField = aCommonEditArrayList[i]
                if (!aCustomField.internalName.equals("ContactName", false)) {
                    // The required check runs first, separately from the chain below. An empty or
                    // null required value gives Please enter followed by the field name in lower
                    // case.
                    if (aCustomField.isRequire() == "1") {
                        if (aCustomField.value == null || aCustomField.value.length == 0) {
                            abool = false
                            aAlertMsg = "Please enter " + aCustomField.fieldName.toString().lowercase()
                            aObject = aCustomField
                            // tabChangeAlert returns at once, and the break ends the loop while
                            // the alert is still open, so abool is already false when
                            // insertFormDetail checks it.
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        }
                    }
                    // For task values, a status whose display text trims to Completed or Complete,
                    // in any case, needs a non-empty DateCompleted or CompletedOn task field. The
                    // alert is tied to the status field, so the pager shows that field's tab.
                    if (aCustomField.isTask && (aCustomField.internalName.equals(
                            "Status",
                            false
                        ) || aCustomField.internalName.equals("TaskStatusID", false))
                    ) {
                        val status = aCustomField.aDisplayValue
                        if (status.trim().toString().equals("Completed", true) || status.trim()
                                .toString()
                                .equals("Complete", true)
                        ) {
                            for (j in 0 until aCommonEditArrayList.size) {
                                val aFieldCustom = aCommonEditArrayList[j]
                                if (aFieldCustom.isTask && (aFieldCustom.internalName.equals(
                                        "DateCompleted",
                                        false
                                    ) || aFieldCustom.internalName.equals("CompletedOn", false))
                                ) {
                                    // A null date value throws here, and the catch turns that into
                                    // the generic failure alert.
                                    if (aFieldCustom.value!!.isEmpty()) {
                                        abool = false
                                        aAlertMsg = "Enter " + aFieldCustom.fieldName
                                        aObject = aCustomField
                                        tabChangeAlert(aAlertMsg, aObject)
                                        return
                                    }
                                }
                            }
                        }
                    } else if (aCustomField.isTask && (aCustomField.internalName.equals(
                            "DateCompleted",
                            false
                        ) || aCustomField.internalName.equals("CompletedOn", false))
                    ) {
                        // The completion date is checked against the task's StartDate or StartOn.
                        // Both values must be non-empty for the check to run, and CheckDates
                        // returning false means the completion date is earlier than the start.
                        for (j in 0 until aCommonEditArrayList.size) {
                            val aFieldCustom = aCommonEditArrayList[j]
                            if (aFieldCustom.isTask && (aFieldCustom.internalName.equals(
                                    "StartDate",
                                    false
                                ) || aFieldCustom.internalName.equals("StartOn", false))
                            ) {
                                if (aFieldCustom.value!!.length > 0 && aCustomField.value!!.length > 0) {
                                    if (!CheckDates(
                                            aFieldCustom.value!!,
                                            aCustomField.value!!,
                                            aFieldCustom.fieldType,
                                            aCustomField.fieldType
                                        )
                                    ) {
                                        aAlertMsg = "Enter correct " + aCustomField.fieldName
                                        abool = false
                                        aObject = aCustomField
                                        tabChangeAlert(aAlertMsg, aObject)
                                        return
                                    }
                                }
                            }
                        }
                    } else if (aCustomField.isRequire() == "1" && aCustomField.fieldType!!.toString() == "Email") {
                        if (!TKHelper().isValidEmail("${aCustomField.value}")) {
                            abool = false
                            aAlertMsg = "Please enter valid email address "
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.isRequire() == "1" && aCustomField.fieldType!!.toString() == "Website") {
                        if (!TKHelper().isValidURL("${aCustomField.value}")) {
                            abool = false
                            aAlertMsg =
                                "Please enter " + "valid " + aCustomField.fieldName!!.lowercase()
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.isRequire() == "1" && (aCustomField.fieldType!!.toString() == "Mobile" || aCustomField.fieldType!!.toString() == "Phone")) {
                        // Length is the only phone rule: six characters or fewer fail, so 123456
                        // fails and 1234567 passes.
                        if (aCustomField.value!!.length <= 6) {
                            abool = false
                            aAlertMsg = "Please enter valid " + aCustomField.fieldName
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.isRequire() == "1" && (aCustomField.fieldType!!.toString() == "Decimal" || aCustomField.fieldType!!.toString() == "BigMoney" || aCustomField.fieldType!!.toString() == "SmallMoney")) {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            // Point-and-sign fragments such as . or -0.00 count as invalid
                            // numbers. Any other value goes on to the min/max check.
                            if (aCustomField.value == "." || aCustomField.value == "-." || aCustomField.value == "-.0" || aCustomField.value == "-.00" || aCustomField.value == "-0.0" || aCustomField.value == "-0.00" || aCustomField.value == "-0." || aCustomField.value == "-0") {
                                abool = false
                                aAlertMsg = "Please enter valid " + aCustomField.fieldName
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                val aMaxAlert = checkMinAndMaxValidation(aCustomField)
                                if (aMaxAlert.isNullOrEmpty()) {
                                    abool = true
                                } else {
                                    aAlertMsg = aMaxAlert
                                    aObject = aCustomField
                                    tabChangeAlert(aAlertMsg, aObject)
                                    break
                                }
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "Email") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            if (!TKHelper().isValidEmail("${aCustomField.value}")) {
                                abool = false
                                aAlertMsg = "Please enter valid email address "
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                abool = true
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "Website") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            if (!TKHelper().isValidURL("${aCustomField.value}")) {
                                abool = false
                                aAlertMsg =
                                    "Please enter " + "valid " + aCustomField.fieldName!!.lowercase()
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                abool = true
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "Mobile" || aCustomField.fieldType!!.toString() == "Phone") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            if (aCustomField.value!!.length <= 6) {
                                abool = false
                                aAlertMsg = "Please enter valid " + aCustomField.fieldName
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                abool = true
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "DateOnly" || aCustomField.fieldType!!.toString() == "TimeOnly" || aCustomField.fieldType!!.toString() == "DateTime") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            // The expected format comes from the field type plus DataBase, for
                            // example DateOnlyDataBase, and the value must match it.
                            val ActionType =
                                TKHelper().getDateTimeFormatBasedOnAction(aCustomField.fieldType!!.toString() + "DataBase")
                            if (!TKHelper().isDateValid("${aCustomField.value}", ActionType)) {
                                abool = false
                                aAlertMsg = "Please enter valid " + aCustomField.fieldName
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                abool = true
                            }
                        } else {
                            abool = true
                        }
                    } else if (aCustomField.fieldType!!.toString() == "Decimal" || aCustomField.fieldType!!.toString() == "SmallMoney" || aCustomField.fieldType!!.toString() == "BigMoney") {
                        if (aCustomField.value != null && aCustomField.value.length != 0) {
                            if (aCustomField.value == "." || aCustomField.value == "-." || aCustomField.value == "-.0" || aCustomField.value == "-.00" || aCustomField.value == "-0.0" || aCustomField.value == "-0.00" || aCustomField.value == "-0." || aCustomField.value == "-0") {
                                abool = false
                                aAlertMsg = "Please enter valid " + aCustomField.fieldName
                                aObject = aCustomField
                                tabChangeAlert(aAlertMsg, aObject)
                                break
                            } else {
                                val aMaxAlert = checkMinAndMaxValidation(aCustomField)
                                if (aMaxAlert.isNullOrEmpty()) {
                                    abool = true
                                } else {
                                    aAlertMsg = aMaxAlert
                                    aObject = aCustomField
                                    tabChangeAlert(aAlertMsg, aObject)
                                    break
                                }
                            }
                        } else {
                            abool = true
                        }
                    } else {
                        // All other types get only the min/max range check.
                        val aMaxAlert = checkMinAndMaxValidation(aCustomField)
                        if (aMaxAlert.isNullOrEmpty()) {
                            abool = true
                        } else {
                            aAlertMsg = aMaxAlert
                            aObject = aCustomField
                            tabChangeAlert(aAlertMsg, aObject)
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // abool is forced to false so insertFormDetail stops, and save is enabled again here
            // because this path shows no alert with an Ok handler.
            abool = false
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
            AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage("Unable to update the record").setPositiveButton("Ok", null).show()
        }
    }

    // Returns an error message when the value lies outside the min/max range, otherwise "".
    private fun checkMinAndMaxValidation(aCommonSaveValue: CommonSaveValue): String {

        var data = ""
        try {
            // This block writes the between message when a bound is broken. The two checks after
            // it test the same conditions and overwrite data, so the text returned is the less
            // than or greater than form. Example: max 100 and value 150 return the message ending
            // The value must be less than 100.
            if (!aCommonSaveValue.maxValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty() || !aCommonSaveValue.minValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                if (!aCommonSaveValue.maxValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                    if (aCommonSaveValue.value!!.toDouble() > aCommonSaveValue.maxValue!!.toDouble()) {
                        abool = false
                        data =
                            "You've entered wrong value of ".plus(" ").plus("${aCommonSaveValue.fieldName}".lowercase())
                                .plus(".")
                                .plus("The value must be between").plus(" ")
                                .plus(aCommonSaveValue.minValue).plus(" & ")
                                .plus(aCommonSaveValue.maxValue).plus(" ")

                    }
                }
                if (!aCommonSaveValue.minValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                    if (aCommonSaveValue.value!!.toDouble() < aCommonSaveValue.minValue!!.toDouble()) {
                        abool = false
                        data =
                            "You've entered wrong value of ".plus(" ").plus("${aCommonSaveValue.fieldName}".lowercase())
                                .plus(".")
                                .plus("The value must be between").plus(" ")
                                .plus(aCommonSaveValue.minValue).plus(" & ")
                                .plus(aCommonSaveValue.maxValue).plus(" ")

                    }
                }

            }
            if (!aCommonSaveValue.maxValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                if (aCommonSaveValue.value!!.toDouble() > aCommonSaveValue.maxValue!!.toDouble()) {
                    abool = false
                    data =
                        "You've entered wrong value of ".plus(" ").plus("${aCommonSaveValue.fieldName}".lowercase())
                            .plus(".")
                            .plus("The value must be less than")
                            .plus(" ").plus(aCommonSaveValue.maxValue).plus(" ")
                }
            }
            if (!aCommonSaveValue.minValue.isNullOrEmpty() && !aCommonSaveValue.value.isNullOrEmpty()) {
                if (aCommonSaveValue.value!!.toDouble() < aCommonSaveValue.minValue!!.toDouble()) {
                    abool = false
                    data =
                        "You've entered wrong value of ".plus(" ").plus("${aCommonSaveValue.fieldName}".lowercase())
                            .plus(".")
                            .plus("The value must be greater than ").plus(" ")
                            .plus(aCommonSaveValue.minValue).plus(" ")
                }
            }
            // Returns an empty string whenever abool is still true, so the caller treats an empty
            // string as in range.
            if (abool) {
                return ""
            } else {
                return data
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }

    }

    /**
     * Loads the form: the T form on a tablet with a tablet form ID, otherwise the M form of
     * mFormID. Its name replaces the toolbar title and becomes mFormName. Tablets always get the
     * tabs. Phones get them only when isMobileView is 1; otherwise the tabs and the save icon are
     * hidden, a message is shown, and no pages are created.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        var form: MobileForm? = null
        val mMobileViewFormMain: MobileForm
        if (resources.getBoolean(R.bool.isTablet)) {
            if (mTabletID.isNotEmpty()) {
                mMobileViewFormMain = mDBHelper.getDynamicMobileFormID(
                    "MobileForm",
                    mTabletID, "T"
                )
            } else {
                mMobileViewFormMain = mDBHelper.getDynamicMobileFormID(
                    "MobileForm",
                    mFormID, "M"
                )
            }
        } else {
            mMobileViewFormMain = mDBHelper.getDynamicMobileFormID(
                "MobileForm",
                mFormID, "M"
            )
        }
        mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
            mMobileViewFormMain.formName ?: ""
        mFormName = mMobileViewFormMain.formName ?: ""
        if (resources.getBoolean(R.bool.isTablet)) {
            // Both tablet branches do the same thing: build the tabs and hide the no-data message.
            if (mMobileViewFormMain.isMobileView == "0") {
                setTabView(mMobileViewFormMain)
                val mNoDataView = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                mNoDataView.visibility = View.GONE
            } else {
                setTabView(mMobileViewFormMain)
                val mNoDataView = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                mNoDataView.visibility = View.GONE
            }
            form = mMobileViewFormMain
        } else {
            if (mMobileViewFormMain.isMobileView == "1") {
                setTabView(mMobileViewFormMain)
                val mNoDataView = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                mNoDataView.visibility = View.GONE
                form = mMobileViewFormMain
            } else {
                // In this case mFragmentList is never created, and the hidden save icon cannot be
                // tapped.
                val mTablayout = mView.findViewById<TabLayout>(R.id.form_tabs)
                mTablayout.visibility = View.GONE
                val mNoDataView = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                mNoDataView.visibility = View.VISIBLE
                val mImageview = mView.findViewById<ImageView>(R.id.common_nav_save_img)
                mImageview.visibility = View.GONE
                val mNoDataView1 = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                mNoDataView1.text =
                    "This view is not linked to any of the mobile forms. Please contact your TK Administrator"
            }
        }
        // The context menu icon is only updated when the form is shown.
        if (form != null) {
            // The more icon follows the form's showInContextMenu flag, replacing what setToolbar
            // set for it.
            if (form.showInContextMenu == "1") {
                val mMoreImg = mView.findViewById<ImageView>(R.id.common_nav_more_img)
                mMoreImg.visibility = View.VISIBLE
            } else {
                val mMoreImg = mView.findViewById<ImageView>(R.id.common_nav_more_img)
                mMoreImg.visibility = View.GONE
            }
        }
    }

    /**
     * Loads the tab rows using the same form ID rule as setupViewPager and creates one new
     * TKEditFormFragment per row, titled with the row's tab name. The tab bar appears only when
     * there are two or more tabs.
     */
    private fun setTabView(aMobileForm: MobileForm) {
        if (resources.getBoolean(R.bool.isTablet)) {
            if (mTabletID.isNotEmpty()) {
                mTabList = mDBHelper.getMobileFormTabList(
                    "MobileFormTab",
                    mTabletID
                )
            } else {
                mTabList = mDBHelper.getMobileFormTabList(
                    "MobileFormTab",
                    mFormID
                )
            }
        } else {
            mTabList = mDBHelper.getMobileFormTabList(
                "MobileFormTab",
                mFormID
            )
        }
        // A new adapter also creates a new mFragmentList in its init block, so pages from any
        // earlier adapter are dropped.
        adapter = ViewPagerAdapter(childFragmentManager)
        if (mTabList.size > 1) {
            val mTabview = mView.findViewById<TabLayout>(R.id.form_tabs)
            mTabview.visibility = View.VISIBLE
        } else {
            val mTabview = mView.findViewById<TabLayout>(R.id.form_tabs)
            mTabview.visibility = View.GONE
        }

        for (i in 0 until mTabList.size) {
            // Pages are created without arguments; getItem supplies them when the pager asks for
            // the page.
            adapter.addFragment(TKEditFormFragment(), mTabList[i].mTabName!!)
        }

        viewPager!!.adapter = adapter
        // The first tab is shown when the screen opens.
        viewPager!!.setCurrentItem(0)
        // Keeps every page alive, not only the neighbours of the current one; with three tabs the
        // limit is 3.
        viewPager!!.offscreenPageLimit = mTabList.size
        var mCallPlannerTabScreen = mView.findViewById<TabLayout>(R.id.form_tabs)
        // Both tab bars, form_tabs and common_tabs, follow the pager.
        mCallPlannerTabScreen.setupWithViewPager(viewPager)
        tabLayout?.setupWithViewPager(viewPager)

        // Extra listener on form_tabs that records the picked tab in aPage for currentFragment.
        mView.findViewById<TabLayout>(R.id.form_tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The selected position goes to aPage before the pager moves to that page.
                aPage = tab!!.position
                viewPager!!.currentItem = tab.position
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }
        })

        // On top of what setupWithViewPager wired up, pager swipes move the form_tabs selection
        // and tab picks move the pager.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mView.findViewById<TabLayout>(R.id.form_tabs)))
        var mFormTabScreen = mView.findViewById<TabLayout>(R.id.form_tabs)
        mFormTabScreen.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        adapter.notifyDataSetChanged()
    }

    // Shows the message; on OK the save button is re-enabled and the pager moves to the saved tab.
    private fun tabChangeAlert(
        aMessage: String,
        aCommonSaveValue: CommonSaveValue
    ) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity!!.resources.getString(R.string.app_name))
        builder.setMessage(aMessage)
        builder.setPositiveButton("Ok") { di, i ->
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
            mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
            viewPager!!.currentItem = aCommonSaveValue.tab
            di.dismiss()
        }
       val dialog: AlertDialog = builder.create()
        // Taps outside the alert do not close it.
        dialog.setCanceledOnTouchOutside(false)
     dialog.show()
    }


    // Builds the category dropdown from the form, activity, view and module contexts
    // and opens the screen picked from it.
    private fun showCategoryMenu(
        aToolbar: Toolbar,
        aFormContext: ArrayList<ContextMenu>,
        aIsActivityContext: ArrayList<ContextMenu>,
        aViewContext: ArrayList<ContextMenu>
    ) {
        try {
            // Entries are appended in a fixed order: Task view entries, activity entries, the
            // Checklists entry, Documents forms, Images & Videos forms, the IM Wall entry, then
            // the remaining view entries sorted by form name. Each one gets a display name and a
            // type, and the selection handler dispatches on the type.
            val list: ArrayList<ContextMenu> = ArrayList()
            val listdocs: MutableList<ContextMenu> = ArrayList()
            var aImageFormId = ""
            var aDocsId = ""
            for (i in 0 until aViewContext.size) {
                val menu = aViewContext[i]
                // View entries named Task come first with type 1. The later sorted pass leaves
                // them out, so they are not listed twice.
                if ((menu.formName == "Task")) {
                    menu.mobileFormId.toString()
                    menu.displayName = menu.formName
                    menu.type = "1"
                    menu.diaplayType = "1"
                    list.add(menu)
                }
            }
            if ((aObjectModule.allowActivity == "1")) {
                for (i in 0 until aIsActivityContext.size) {
                    val menu = aIsActivityContext[i]
                    // Library entries, IMWallView and Task entries are left out of the activity
                    // part. Each entry kept is marked as an activity context, so its screen
                    // receives EntityContext.
                    if (!(menu.internalName.equals(
                            ("ImagesVideos")
                        )) && !(menu.internalName.equals(
                            ("Documents")
                        )) && !(menu.internalName.equals(
                            ("IMWallView")
                        )) && menu.formName != ("Task")
                    ) {
                        menu.displayName = menu.formName
                        menu.type = "1"
                        menu.diaplayType = "1"
                        menu.isActivityContext = true
                        list.add(menu)
                    }
                }
            }
            if ((aObjectModule.allowActivity == "1")) {
                // The fixed user-type ID always gets Checklists. Any other user gets it only when
                // checkAssignedToChecklist for this record returns the current user's login ID.
                if (aObjectModule.isAllowChecklist == "1") {
                    if ((TKHelper().getCurrentUserType()
                            .equals(("11100000-0000-0000-0000-111000000002"), ignoreCase = true))
                    ) {
                        val menu = ContextMenu()
                        menu.moduleId = aObjectModule.moduleID
                        menu.formName = (("Checklists"))
                        menu.internalName = aObjectModule.internalName
                        menu.displayName = (("Checklists"))
                        menu.type = "4"
                        menu.diaplayType = "1"
                        list.add(menu)
                    } else {
                        val aUserID = mDBHelper.checkAssignedToChecklist(
                            aObjectModule.internalName, mPassId
                        )
                        if (aUserID == mDBHelper.getCurrentUserIDLogins(TKHelper().getCurrentUser())) {
                            val menu = ContextMenu()
                            menu.moduleId = aObjectModule.moduleID
                            menu.formName = (("Checklists"))
                            menu.internalName = aObjectModule.internalName
                            menu.displayName = (("Checklists"))
                            menu.type = "4"
                            menu.diaplayType = "1"
                            list.add(menu)
                        }
                    }
                }
            }

            for (i in 0 until aFormContext.size) {
                val menu = aFormContext[i]
                // aDocsId and aImageFormId keep the form ID of the last matching entry, and the
                // handler uses them in place of the picked entry's own form ID.
                if ((menu.formName == "Documents")) {
                    aDocsId = if (menu.mobileFormId != null) {
                        menu.mobileFormId.toString()
                    } else {
                        menu.mobileFormId.toString()
                    }
                    menu.displayName = menu.formName
                    menu.type = "1"
                    menu.diaplayType = "1"
                    list.add(menu)
                }
            }
            for (i in 0 until aFormContext.size) {
                val menu = aFormContext[i]
                if ((menu.formName == "Images & Videos")) {
                    aImageFormId = menu.mobileFormId.toString()
                    menu.displayName = menu.formName
                    menu.type = "1"
                    menu.diaplayType = "1"
                    list.add(menu)
                }
            }
            if ((aObjectModule.allowIMWall == "1")) {


                // IM Wall is offered only when the module allows it, checkFormIMWall accepts this
                // module and form, and a module with internal name IMWall exists; the entry gets
                // type 2.
                if (mDBHelper.checkFormIMWall(aObjectModule.moduleID, mFormID)) {
                    val mModuleList = mDBHelper.getModuleID("Module")
                    for (i in mModuleList.indices) {
                        if (mModuleList[i].internalName == ("IMWall")) {
                            val menu = ContextMenu()
                            menu.moduleId = mModuleList[i].moduleID
                            menu.formName = (("IM Wall"))
                            menu.internalName = mModuleList[i].internalName
                            menu.displayName = (("IM Wall"))
                            menu.type = "2"
                            menu.diaplayType = "1"
                            list.add(menu)
                        }
                    }
                }
            }
            // A copy sorted by form name in ascending order; entries with a null form name sort
            // first.
            val lis = aViewContext.sortedWith(compareBy { it.formName })

            mLogger.e("lis", lis.toString())

            for (i in lis.indices) {
                val menu = lis[i]
                if (menu.formName != "Task") {
                    if (menu.internalName != "IMWallView") {
                        menu.displayName = menu.formName
                        menu.type = "1"
                        menu.diaplayType = "1"
                        list.add(menu)
                    }
                }
            }
            // Initialize the popup menu
            val categoryMenu = CategoryDropdownMenu(activity as Context?, list)
            categoryMenu.height = WindowManager.LayoutParams.WRAP_CONTENT
            categoryMenu.width = WindowManager.LayoutParams.WRAP_CONTENT
            categoryMenu.isOutsideTouchable = true
            categoryMenu.isFocusable = true
            categoryMenu.elevation = 5.0f
            categoryMenu.isClippingEnabled = true
            categoryMenu.setBackgroundDrawable(null)
            // From API 24 the menu is placed at an absolute position. Its left edge is the
            // toolbar's x in the window plus the toolbar width minus TKHelper.pxFromDp(activity,
            // 150), and its top is the toolbar's bottom. For a toolbar at x 0 and 1080 wide, a
            // result of 450 gives x 630.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val xOffset: Int
                val location = IntArray(2)
                aToolbar.getLocationInWindow(location)
                xOffset = location[0]
                categoryMenu.showAtLocation(
                    activity!!.window.decorView, Gravity.NO_GRAVITY,
                    xOffset + (aToolbar.width - TKHelper.pxFromDp(activity!!, 150)),
                    location[1] + aToolbar.height
                )
            } else {
                //for lower API versions.
                categoryMenu.showAsDropDown(aToolbar)
            }
            // Set after the menu is shown, so update() applies it to the window already open.
            categoryMenu.overlapAnchor = true
            categoryMenu.update()

            // Set listener
            categoryMenu.setCategorySelectedListener(object : CategoryDropdownAdapter.CategorySelectedListener {
                override fun onCategorySelected(aPosition: Int, aContextMenu: ContextMenu?) {
                    try {
                        categoryMenu.dismiss()

                        val viewModuleObject =
                            mDBHelper.getViewModule("Module", aContextMenu!!.moduleId!!)
                        // Type 0 opens TkAddFormTabController with this record as business_ID and
                        // this module as from_Module. IsLibrary is 1 when the display name
                        // contains Images or Documents.
                        if (aContextMenu.type == "0") {
                            val bundle = Bundle()
                            bundle.putString(("business_ID"), mPassId)
                            bundle.putSerializable(("from_Module"), aObjectModule)
                            bundle.putString(("SCREEN"), aObjectModule.internalName)
                            bundle.putString(("type"), "2")
                            bundle.putSerializable(("pass_Module"), viewModuleObject)
                            bundle.putString(
                                ("AssociatedMobileFormID"),
                                aContextMenu.mobileFormId
                            )
                            if (aContextMenu.displayName!!.contains("Images", ignoreCase = true)) {
                                bundle.putString(("IsLibrary"), "1")
                            } else if (aContextMenu.displayName!!.contains(
                                    "Documents",
                                    ignoreCase = true
                                )
                            ) {
                                bundle.putString(("IsLibrary"), "1")
                            } else {
                                bundle.putString(("IsLibrary"), "0")
                            }
                            mFragmentManager!!.updateContent(
                                TkAddFormTabController(),
                                ("TkAddFormTabController"),
                                bundle
                            )
                        } else if (aContextMenu.type == "1") {
                            // Type 1 is split by display name: Images opens the image screen,
                            // Documents the document screen, and anything else the dynamic tab
                            // screen. The Images test comes first, so a name containing both words
                            // goes to images.
                            if (aContextMenu.displayName!!.contains("Images", ignoreCase = true)) {
                                val bundle = Bundle()
                                bundle.putString(("business_ID"), mPassId)
                                bundle.putSerializable(
                                    ("from_Module"),
                                    aObjectModule
                                )
                                bundle.putString(("InternalName"), aContextMenu.internalName)
                                if (aImageFormId != "") {
                                    bundle.putString(("AssociatedMobileFormID"), aImageFormId)
                                } else {
                                    bundle.putString(
                                        ("AssociatedMobileFormID"),
                                        aContextMenu.mobileFormId
                                    )
                                }
                                bundle.putSerializable(("pass_Module"), viewModuleObject)
                                mFragmentManager!!.updateContent(
                                    TKImageVideoManager(),
                                    ("TKImageVideoManager"), bundle
                                )
                            } else if (aContextMenu.displayName!!.contains(
                                    "Documents",
                                    ignoreCase = true
                                )
                            ) {
                                val bundle = Bundle()
                                bundle.putString(("business_ID"), mPassId)
                                bundle.putSerializable(("from_Module"), aObjectModule)
                                bundle.putString(("InternalName"), aContextMenu.internalName)
                                if (aDocsId != "") {
                                    bundle.putString(("AssociatedMobileFormID"), aDocsId)
                                } else {
                                    bundle.putString(
                                        ("AssociatedMobileFormID"),
                                        aContextMenu.mobileFormId
                                    )
                                }
                                bundle.putSerializable(("pass_Module"), viewModuleObject)
                                mFragmentManager!!.updateContent(
                                    TKDocumentManager(),
                                    ("TKDocumentManager"), bundle
                                )
                            } else {
                                // Before leaving, the edited values are parked in the activity
                                // under the current back stack depth and mContextBool is set, so
                                // onResume restores them when the user returns. At depth 2, for
                                // example, they are stored under 2.
                                mContextBool = true
                                (activity as TKMainActivity).putEditBackStackHashMap(
                                    mFragmentManager!!.mBackStackCount.toString(),
                                    aCommonEditArrayList
                                )
                                val bundle = Bundle()
                                bundle.putString(("business_ID"), mPassId)
                                bundle.putString(("SCREEN"), aObjectModule.internalName)
                                bundle.putString(
                                    ("AssociatedMobileFormID"),
                                    aContextMenu.mobileFormId
                                )
                                bundle.putString(
                                    ("mobile_view"),
                                    aContextMenu.mobileFormId
                                )
                                bundle.putSerializable(("pass_Module"), viewModuleObject)
                                bundle.putString(("type"), "2")
                                bundle.putSerializable(("from_Module"), aObjectModule)
                                // Task forms get the Task flag and this module only when the
                                // module allows tasks and the picked form is named Task, in any
                                // case.
                                if (aObjectModule.isAllowTask == "1") {
                                    if ((aContextMenu.formName.equals(
                                            "Task",
                                            ignoreCase = true
                                        ))
                                    ) {
                                        bundle.putString(("Task"), "Task")
                                        bundle.putSerializable(("Task Module"), aObjectModule)
                                    }
                                }
                                if (aContextMenu.isActivityContext) {
                                    bundle.putString(("EntityContext"), "EntityContext")
                                    bundle.putSerializable(("EntityModule"), aObjectModule)
                                }
                                mFragmentManager!!.updateContent(
                                    TKDynamicTabController(),
                                    ("TKDynamicTabController"),
                                    bundle
                                )
                            }
                        } else if (aContextMenu.type == "2") {
                            // Type 2 opens the IM wall screen for this record.
                            val bundle = Bundle()
                            bundle.putString(("business_ID"), mPassId)
                            bundle.putSerializable(("from_Module"), aObjectModule)
                            bundle.putString(("InternalName"), aContextMenu.internalName)
                            bundle.putString(
                                ("AssociatedMobileFormID"),
                                aContextMenu.mobileFormId
                            )
                            bundle.putSerializable(("pass_Module"), viewModuleObject)
                            mFragmentManager!!.updateContent(
                                TKIMWallFragment(),
                                ("TKIMWallFragment"), bundle
                            )
                        } else if (aContextMenu.type == "3") {
                            // Type 3 opens the checklist screen with this screen's own form ID
                            // rather than the picked entry's.
                            val bundle = Bundle()
                            bundle.putString(("business_ID"), mPassId)
                            bundle.putSerializable(("from_Module"), aObjectModule)
                            bundle.putString(("InternalName"), aContextMenu.internalName)
                            bundle.putString(("AssociatedMobileFormID"), mFormID)
                            bundle.putSerializable(("pass_Module"), viewModuleObject)
                            mFragmentManager!!.updateContent(
                                TKCheckListFragment(),
                                ("TKCheckListFragment"), bundle
                            )
                        } else if (aContextMenu.type == "4") {
                            // Type 4 opens the checklist view, passing the record name and the
                            // document mode as well.
                            val bundle = Bundle()
                            bundle.putString(("business_ID"), mPassId)
                            bundle.putString(("pass_record_name"), mPassName)
                            bundle.putSerializable(("from_Module"), aObjectModule)
                            bundle.putString(("InternalName"), aContextMenu.internalName)
                            bundle.putString(
                                ("AssociatedMobileFormID"),
                                aContextMenu.mobileFormId
                            )
                            bundle.putSerializable(("pass_Module"), viewModuleObject)
                            bundle.putString(("Document"), mAllowDocument)
                            mLogger.e("RecordData", "" + TKEditFormFragment().aListItem)
                            mFragmentManager!!.updateContent(
                                TKViewCheckListFragment(),
                                ("TKViewCheckListFragment"), bundle
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registers who to tell after a save and what to pass; onSaveOk calls the listener only when
     * passTabId is not blank and mPassObject is set.
     */
    fun setonFormUpdateListener(onFormUpdatedAndEditListener: onFormUpdatedAndEditListener, passTabId: String, mPassObject: Module) {
        this.onFormUpdatedAndEditListener = onFormUpdatedAndEditListener
        this.passTabId = passTabId
        this.mPassObject = mPassObject
    }

    /**
     * Shown after a successful save that has no save popup. Ok dismisses the alert and runs
     * onSaveOk, which ends by leaving the screen.
     */
    fun showBackAlert(aMessage: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity!!.resources.getString(R.string.app_name))
        builder.setMessage(aMessage)
        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()
            onSaveOk()
        }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Returns true when the start is not later than the end. The start is first converted into the
     * format of the end field's type: yyyy-MM-dd for DateOnly, with time and milliseconds
     * otherwise. Both are then parsed with that format. A parse failure leaves the result false,
     * which the caller reports as a wrong date.
     */
    private fun CheckDates(startDate: String, endDate: String, fromfilter: String?, tofilter: String?): Boolean {
        var b = false
        var start = ""
        start = if (tofilter == "DateOnly") {
            if (fromfilter == "DateOnly") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd")
            } else if (fromfilter == "DateTime") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd")
            } else {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd")
            }
        } else if (tofilter == "DateTime") {
            if (fromfilter == "DateOnly") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
            } else if (fromfilter == "DateTime") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
            } else {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
            }
        } else {
            if (fromfilter == "DateOnly") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
            } else if (fromfilter == "DateTime") {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
            } else {
                TKHelper().convertDateTime(startDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
            }
        }
        // The end date is parsed as it is, so it must already be stored in the format its type
        // selects here.
        val sdf = if (tofilter == "DateOnly") SimpleDateFormat("yyyy-MM-dd") else SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        try {
            val d1 = sdf.parse(start)
            val d2 = sdf.parse(endDate)
            if (d1.before(d2)) {
                b = true
            } else if (sdf.parse(endDate).after(d1)) {
                b = true
            } else if (sdf.parse(start).equals(sdf.parse(endDate))) {
                b = true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return b
    }

    /**
     * Tells every page that the form was saved, passing the shared values and the module. A page
     * that is not a TKEditFormFragment ends the loop in the catch.
     */
    private fun setSubGridFieldSave(aCommonEditArrayList: ArrayList<CommonSaveValue>, aObjectModule: Module) {
        try {
            var i = 0
            val mFragmentListSize = mFragmentList.size
            while (i < mFragmentListSize) {
                val aEditFragment = mFragmentList[i]
                val aEditFormFragment = aEditFragment as TKEditFormFragment
                aEditFormFragment.setFormSavedSuccesfully(true, aCommonEditArrayList, aObjectModule)
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The steps OK runs after a save, on the plain alert and on the save popup alike. */
    private fun onSaveOk() {
        // Runs only after the user has confirmed the success message, so core fields fed by
        // subgrids are updated after the record row itself.
        if(subgridFieldToCoreFieldList.size>0) {
            val helper = TKHelper()
            helper.updateSubgridValueToCoreValue(mPassId, subgridFieldToCoreFieldList, mDBHelper)
        }

        val img_Common_Nav_save = mView.findViewById<ImageView>(R.id.common_nav_save_img)
        img_Common_Nav_save.isEnabled = true

        val img_Common_Nav_save2 = mView.findViewById<ImageView>(R.id.common_nav_save_img)
        img_Common_Nav_save2.isClickable = true
        // Before the screen closes, the listener set through setonFormUpdateListener is told which
        // tab and module changed.
        if (passTabId.isNotBlank() && mPassObject != null) {
            if (onFormUpdatedAndEditListener != null) onFormUpdatedAndEditListener!!.onFormUpdatedAndEdit(passTabId, mPassObject!!)
        }
        // The form's copy-data rules run on the saved values and record ID before leaving.
        mCopyModuleData!!.checkCopyDataFilter(mFormID, aObjectModule, aCommonEditArrayList, mPassId)

        // Closing comes last, so the steps above still see this screen's fields.
        if (mFragmentManager != null) mFragmentManager!!.onBackPress()
    }

    /**
     * Shows a full-width dialog with the value converted to HTML in a web view, titled with the
     * form name. FormPopup hides the save line; SavePopup shows Saved or Updated successfully for
     * ADD or EDIT. An empty value hides the web view and shows the no-data layout instead.
     */
    fun htmlTagValueDialog(mContext: Context, value: String, PopupType: String, mFormName: String, alertMessage: String) {
        val aDialog = Dialog(mContext)
        aDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        aDialog!!.setContentView(R.layout.dialog_htmltag)
        aDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val mWebView = aDialog!!.findViewById<WebView>(R.id.webview_popup)
        val aTextView = aDialog!!.findViewById<TextView>(R.id.tv_htmltag_value)
        val aTv_Cancel = aDialog!!.findViewById<TextView>(R.id.txt_html_cancel)
        val aTv_OK = aDialog!!.findViewById<TextView>(R.id.txt_html_ok)
        val aTv_Save = aDialog!!.findViewById<TextView>(R.id.tv_htmltag_save)
        aTv_OK.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
        val aTitle = aDialog!!.findViewById<TextView>(R.id.tv_htmltag_title)
        aTitle.text = mFormName
        val aNoPopupLayout = aDialog!!.findViewById<RelativeLayout>(R.id.no_Popup_data_found_layout)
        val mWebViewSettings = mWebView!!.settings
        mWebViewSettings.builtInZoomControls = false
        mWebViewSettings.loadWithOverviewMode = true
        mWebViewSettings.useWideViewPort = true
        val value_length = value.length
        if (value_length != 0) {
            val value_html = TKHelper().convertTextToHTML(value)
            // Loaded as UTF-8 HTML without a base URL.
            mWebView.loadDataWithBaseURL(null, value_html, null, "text/html; charset=UTF-8", null)
            mWebView.visibility = View.VISIBLE
        } else {
            mWebView.visibility = View.GONE
            aNoPopupLayout.visibility = View.VISIBLE
        }
        if (PopupType == "FormPopup") aTv_Save.visibility = View.GONE else if (PopupType == "SavePopup") {
            when (alertMessage) {
                "ADD" -> aTv_Save.text = "Saved successfully "
                "EDIT" -> aTv_Save.text = "Updated successfully "
            }
            aTv_Save.visibility = View.VISIBLE
        }
        // Cancel only closes the dialog. OK runs the same steps as the plain alert's Ok.
        aTv_Cancel.setOnClickListener { aDialog.dismiss() }
        // if Button is clicked, close the custom dialog
        aTv_OK.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                aDialog!!.dismiss()
                onSaveOk()
            }
        })
        aDialog!!.show()
    }

    /**
     * When this screen is two or more deep and mContextBool is set, the values parked under the
     * current depth replace aCommonEditArrayList; an empty map leaves the values as they are. The
     * notification count is refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        mBackstackCount = mFragmentManager!!.mBackStackCount
        if (mBackstackCount >= 2 && mContextBool) {
            val aHashMap = (activity as TKMainActivity).getEditBackStackHashMap(mBackstackCount.toString())
            if (aHashMap!!.size > 0) {
                aCommonEditArrayList.clear()
                aCommonEditArrayList.addAll(aHashMap)
            }
        }
        val helper = TKHelper()
        helper.setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)
    }

    /**
     * Reads the current depth and removes the values parked under it in the activity.
     */
    fun onResumeFragment() {
        mBackstackCount = mFragmentManager!!.mBackStackCount
        (activity as TKMainActivity).removeBackStackHashMap(mBackstackCount.toString())
    }

    /**
     * Refreshes only the notification count, without the navigation part.
     */
    fun setNotificationCount() {
        val helper = TKHelper()
        helper.setNotificationCount(mDBHelper, mView)
    }

    /**
     * Adapter over the page fragments created by setTabView. It shares mFragmentList with the
     * enclosing class and keeps the titles in step through addFragment.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentTitleList: ArrayList<String> = ArrayList()

        init {
            mFragmentList = ArrayList()
        }

        /**
         * Gives the stored page its arguments each time the pager asks for it: the modules, record
         * ID, type, tab position, tab row, form ID and name, and the context strings. The whole
         * page list is passed as Fragment.
         */
        override fun getItem(position: Int): Fragment {  // this is for fragment tabs
            val args = Bundle()
            args.putSerializable("pass_Module", aObjectModule as Serializable)
            args.putSerializable("from_Module", mModule as Serializable?)
            args.putString("pass_id", mPassId)
            args.putString("type", mType)
            args.putInt("Tabpos", position)
            args.putBoolean("ContextMenu", mShowContextMenu)
            args.putSerializable("Tab", mTabList[position] as Serializable)
            args.putSerializable("Fragment", mFragmentList as Serializable)
            args.putString("IsLibrary", mIsLibrary)
            args.putString("FormID", mFormID)
            args.putString("FormName", mFormName)
            args.putString("EntityContext", mEntityContext)
            args.putString("Task", mTaskContext)
            args.putString("Document", mAllowDocument)
            val aFragment = mFragmentList[position]
            aFragment!!.arguments = args
            return aFragment
        }

        /**
         * The page count equals the number of tab rows loaded by setTabView.
         */
        override fun getCount(): Int {
            return mFragmentList!!.size
        }

        // Each adapter brings its own new pages: without a new id per page the pager would
        // re-attach the pages the child manager kept from before this screen's view was rebuilt
        // (back from a screen of the more menu), whose arguments onPause has removed.
        override fun getItemId(position: Int): Long = System.identityHashCode(mFragmentList[position]).toLong()

        /**
         * Fragment and title are added together, so position n refers to the same tab in both
         * lists.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        /**
         * The page at aPage, the tab last selected in form_tabs.
         */
        val currentFragment: Fragment
            get() = mFragmentList[aPage]
    }
}
