package com.pelronix.reilcrm.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FilterQueryList
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SecurityFormRole
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKAdvanceFilterFunction
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.pelronix.reilcrm.utils.TKUiFields
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.floatingactionbutton.FloatingActionButton

class TKDynamicList : Fragment(),CommonValues, TKDynamicExpandListAdapter.ChildListener,onFormUpdatedAndEditListener {

    var mPassScreen: String = ""
    lateinit var mPassObject: Module
    var mEntityContext: String = ""
    var aTaskContext: String = ""
    var runnable: Runnable? = null
    lateinit var mView: View
    private lateinit var listofTitleList: ArrayList<ListValue>
    private var mPassID: String = ""
    private var tkUIFields: TKUiFields? = null
    lateinit var mFragmentManager: TKFragmentManager
    private var mModuleName: String = ""
    private var mModuleID: String = ""
    private var mobileViewListList: ArrayList<MobileViewList> = ArrayList()
    var mMultiSelect: Boolean = false
    private var mLoginInfo: LoginResponse.Logins? = null
    private var passTabId: String = ""
    private var mTaskModule: Module? = null
    private var mEntityModule: Module? = null
    private val passedDateKey = ""
    private val tabId = ""
    private var mFromModule: Module = Module()
    var isFormContext: Boolean = false
    private var mTextLableName: TextView? = null
    private var mAdvanceFilterFunction: TKAdvanceFilterFunction? = null
    lateinit var mMobileViewTab: MobileViewTab
    var isTask: Boolean = false
    var aSaveFilterList: ArrayList<CommonSaveValue> = ArrayList()
    private var mActionBuilder: TKActionBuilder? = null
    var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>? = ArrayList()
    private var mFilterFunction: TKFilterFunction? = null
    private var mgProgressDialog: TKProgressDialog? = null
    lateinit var mMobileView: MobileView
    /**
     * A LinkedHashMap keeps the list groups in insertion order for the expandable list.
     */
    lateinit var mListData: LinkedHashMap<ListValue, ArrayList<HashMap<String, String>>>
    var mFilterID: String = ""
    var mSubFilter: String = ""
    val aUnCAtArray: ArrayList<LinkedHashMap<String, String>> = ArrayList()
    var mFilterQueryList: ArrayList<FilterQueryList> = ArrayList()
    var mActionbuilderID: String = ""
    var mFilterHashmap: HashMap<String, CommonSaveValue> = HashMap()


    private var mAddBusinessBTN: FloatingActionButton? = null
    private var mSearchView: SearchView? = null
    private var aFromSubGRid: Boolean=false
    private var mBusinessList: ExpandableListView?=null
    var aSimpleListTotalCount: Int = 0

    internal var mContactList: RecyclerView?=null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Views must be inflated before init(), which looks them up by ID and reads them while
        // loading the bundle.
        mView = inflater.inflate(R.layout.screen_business_list, container, false)

        setHasOptionsMenu(true)

        init(mView)

        return mView
    }

    private fun getBundleValue() {

        // Without arguments no field is filled and mPassObject stays uninitialised, so the later
        // reads in init() throw; callers must always pass a bundle.
        if (this.arguments != null) {
            mMobileView = MobileView()
            val bundle = arguments!!
            // The "SCREEN" branch fills only the module, mobile form ID, screen, tab and view tab;
            // mPassID and the task and entity contexts keep their defaults.
            if (bundle.containsKey("SCREEN")) {
                mPassObject = bundle.getSerializable("pass_Module") as Module
                mModuleName = mPassObject.moduleName ?: ""
                mModuleID = mPassObject.moduleID ?: ""
                // Each "as String" cast throws if its key is missing, so every one of these keys
                // is required.
                mMobileView.associatedMobileFormID = bundle.getString("AssociatedMobileFormID") as String
                mMobileView.associatedTabletFormID = ""
                mPassScreen = bundle.getString("pass_screen") as String
                passTabId = bundle.getString("Pass_tab") as String
                mMobileViewTab = bundle.getSerializable("mobile_view_tab") as MobileViewTab


            } else {

                mPassObject = bundle.getSerializable("pass_Module") as Module

                listofTitleList = bundle.getSerializable(passedDateKey) as ArrayList<ListValue>

                (activity as TKMainActivity).setHeaderTitle(mPassObject.moduleName ?: "")

                mModuleName = mPassObject.moduleName ?: ""
                mModuleID = mPassObject.moduleID ?: ""
                mMobileView = bundle.getSerializable("pass_form") as MobileView
                passTabId = bundle.getString(tabId) as String
                mPassID = bundle.getString("pass_id") as String
                mPassScreen = bundle.getString("pass_screen") as String
                aTaskContext = bundle.getString("Task") as String
                mEntityContext = bundle.getString("EntityContext") as String
                mMobileViewTab = bundle.getSerializable("mobile_view_tab") as MobileViewTab

                // The task and entity modules are read only when their context flag matches, so
                // those keys may be absent otherwise.
                if (aTaskContext.equals("Task")) {
                    mTaskModule = bundle.getSerializable("Task Module") as Module
                }
                if (mEntityContext.equals("EntityContext")) {
                    mEntityModule = bundle.getSerializable("EntityModule") as Module
                }


            }

            // Bundle.getBoolean returns false when the key is missing.
            aFromSubGRid=bundle.getBoolean("_FRom_SubGrid")

            // A non-empty screen means this list sits inside a form: the label shows the business
            // name, and "from_Module" is then required.
            if (mPassScreen != "") {

                isFormContext = true
                mTextLableName?.visibility = View.VISIBLE
                val mFormNameID = mPassID
                val mFormName: String = mDBHelper.getBusinessName(mPassScreen, mFormNameID)
                mFromModule = bundle.getSerializable("from_Module") as Module
                mTextLableName?.text = mFormName


            } else {
                isFormContext = false
                mTextLableName?.visibility = View.GONE

            }

        }

        // Other user types get the add button from the form's security role
        if (!TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            setAddButton(

                TKSecurityRole(mContext).setFormRole(mModuleID, "1")
            )
        } else
            mAddBusinessBTN!!.show()
    }

    private fun setAddButton(aFormRole: ArrayList<SecurityFormRole>) {
        // Only the first role decides; a null or empty role list hides the button.
        if (!aFormRole.isNullOrEmpty() && aFormRole.size > 0) {
            if (aFormRole.get(0).getIsInsertable() == "1")
                mAddBusinessBTN!!.show()
            else
                mAddBusinessBTN!!.hide()
        } else
            mAddBusinessBTN!!.hide()
    }

    private fun init(mView: View) {

        mFilterFunction = TKFilterFunction(activity!!)
        mAdvanceFilterFunction = TKAdvanceFilterFunction(activity!!)
        mActionBuilder = TKActionBuilder(activity!!)
        mActionBilderFromLoad = ArrayList()
        mgProgressDialog = TKProgressDialog(activity!!)
        mFragmentManager = TKFragmentManager(activity!!)

        // Views are bound before getBundleValue() runs, since it shows or hides mAddBusinessBTN
        // with !! and sets the label text.
        mBusinessList=mView.findViewById(R.id.expandableListView) as  ExpandableListView
        mContactList=mView.findViewById(R.id.contact_list_RV) as RecyclerView
        mAddBusinessBTN = mView.findViewById(R.id.add_business)
        mSearchView = mView.findViewById(R.id.searchViewSearch) as SearchView
        mTextLableName = mView.findViewById(R.id.text_lable_name)
        mListData = LinkedHashMap()
        mLoginInfo = TKPrefs.getObject("Login_object", LoginResponse.Logins::class.java)

        clickListener()

        // getBundleValue() sets passTabId and mPassObject, which the view list lookup and filter
        // setup below depend on.
        getBundleValue()
        taskModule()

        tkUIFields = null
        mSubFilter = ""
        // At least one view list must exist for the tab; index 0 is read here and again in
        // applyDefaultFilter().
        mobileViewListList = mDBHelper.getMobileViewList("MobileViewList", passTabId)
        val mlinearLayout =
            mView.findViewById(R.id.ll_dynamic_filter) as LinearLayout

        tkUIFields = TKUiFields(activity!!, mPassObject, mlinearLayout, "", "", mobileViewListList.get(0).getMobileViewListID() ?:"")


        mFilterQueryList.clear()
        // The returned list replaces the cleared one, so only the default filter queries remain.
        mFilterQueryList = applyDefaultFilter()

        setToolbar()
        createAdvanceSearchView()


    }

    private fun applyDefaultFilter(): ArrayList<FilterQueryList> {

        // internalName must not be null here, or the !! throws.
        val filterQueryList = TKFilterFunction(mContext).getFilterViewList(
            mobileViewListList[0],
            mPassObject.internalName!!
        )
        // mSubFilter stays empty when no default filter query exists for the first view list.
        if (filterQueryList.isNotEmpty()) {
            mSubFilter = filterQueryList[0].aFinalQuery
        }

        // Loads the list for the current tab
        getViewListByTab(passTabId, mPassObject, false)

        return filterQueryList
    }


}
