package com.pelronix.reilcrm.screens

import android.content.Context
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

class TkEditFormTabController : Fragment(), videointerface {

    /**
     * Saves the returned attachments before showing the confirmation.
     */
    override fun onTaskCompleted(attachmentList: ArrayList<MobileLibraries>) {
        mDBHelper.insertMobileLibraries(attachmentList)
        Log.e("Test", "" + attachmentList.size)
        showBackAlert("Updated successfully ")
    }
    private lateinit var mFragmentManager: TKFragmentManager
    private lateinit var mContext: Context
    lateinit var mView: View
    private lateinit var mPassMobileView: MobileView
    lateinit var mPassId: String
    var mPassObject: Module? = null
    private var viewPager: ViewPager? = null
    private lateinit var tabLayout: TabLayout
    var mBackstackCount: Int = 0
    lateinit var mType: String
    lateinit var mTabList: ArrayList<TKAddFormTab>
    lateinit var adapter: ViewPagerAdapter
    var onFormUpdatedAndEditListener: onFormUpdatedAndEditListener? = null
    lateinit var mPassName: String
    var abool: Boolean = true
    lateinit var mActionBuilder: TKActionBuilder
    var mShowContextMenu: Boolean = false
    var mFormID: String = ""
    var mFormName: String = ""
    var mTabletID: String = ""
    lateinit var aObjectModule: Module
    private lateinit var mModule: Module
    private var mPassTabId: String = ""
    private var mIsLibrary: String = ""
    var passTabId: String? = ""
    private var aNotificationFrom: Boolean = false
    var mContextBool: Boolean = false
    lateinit var mDBHelper: TKDbHelper
    lateinit var mCopyModuleData: TKCopyModuleData
    lateinit var mAutoTaskCreation: TKAutoTaskCreation
    var attachmentList = ArrayList<MobileLibraries>()
    lateinit var mFragmentList: ArrayList<Fragment>
    var aPage: Int = 0
    var aListItem: HashMap<String, String> = HashMap()
    private var mRecordID: String = ""
    private var mAllowDocument: String = ""
    var mEntityContext: String = ""
    var mTaskContext: String = ""
    val mLogger = Logger()
    var subgridFieldToCoreFieldList: ArrayList<SubgridFieldToCoreField> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        mView = inflater.inflate(R.layout.fragment_add_form_controller, container, false)
        mViews = mView
        init()
        return mView
    }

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
        aCommonEditArrayList = ArrayList()
        mActionBuilder = TKActionBuilder(activity!! as Context)
        // Arguments are read after the views and helpers exist and before the toolbar and pager
        // are set up.
        getBundleValue()
        setToolbar()
        setupViewPager(viewPager!!)
        clickListener()
    }

    private fun getBundleValue() {
        try {
            // Blank defaults, so these two fields hold an object even when there are no arguments
            // or a read fails.
            aObjectModule = Module()
            mPassMobileView = MobileView()
            if (arguments != null) {
                // Each required key below is unwrapped with !!, so one missing key aborts the
                // remaining reads and is only printed by the catch below. Any lateinit field not
                // yet assigned then throws UninitializedPropertyAccessException on first access.
                mType = arguments!!.getString("type")!!
                aObjectModule = arguments!!.getSerializable("pass_Module") as Module
                mPassId = arguments!!.getString("pass_id")!!
                mPassName = arguments!!.getString("pass_record_name")!!
                // The tab id is read only when a mobile view is passed, so the two are expected
                // together.
                if (arguments!!.containsKey("Pass_mobile_view")) {
                    mPassTabId = arguments!!.getString("Pass_tab")!!
                    mPassMobileView = arguments!!.getSerializable("Pass_mobile_view") as MobileView
                }
                if (arguments!!.containsKey("IsLibrary")) {
                    mIsLibrary = arguments!!.getString("IsLibrary")!!
                }

                // The source module and record id are read only when "Document" is present;
                // otherwise mModule stays uninitialized.
                if (arguments!!.containsKey("Document")) {
                    mModule = arguments!!.getSerializable("from_Module") as Module
                    mRecordID = arguments!!.getString("business_ID") as String
                    mAllowDocument = arguments!!.getString("Document") as String
                }
                if (arguments!!.containsKey("FROM")) {
                    aNotificationFrom = arguments!!.getBoolean("FROM")

                }
                // Read regardless of the other keys; a missing form id makes the String cast
                // throw, ending the reads.
                mFormID = arguments!!.getString("AssociatedMobileFormID") as String
                mTabletID = arguments!!.getString("AssociatedTabletFormID") as String

                if (arguments!!.containsKey("Task")) {
                    mTaskContext = arguments!!.getString("Task") as String
                }

                // Only the presence of this key matters; its value is never read.
                if (arguments!!.containsKey("_FRom_SubGrid")) {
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

}
